// Stand-in for the unserved Google Mobile Ads library: an ad request (it carries nothing here).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
