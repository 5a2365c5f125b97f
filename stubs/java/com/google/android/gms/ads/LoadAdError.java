// Stand-in for the unserved Google Mobile Ads library: the error of an ad that failed to load
// (never reported here: the stand-in's ads always load).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
