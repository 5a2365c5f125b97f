// Stand-in for the unserved libphonenumber-android library: the served libphonenumber's parse
// error under this package's name.
package io.michaelrocks.libphonenumber.android;

public class NumberParseException extends com.google.i18n.phonenumbers.NumberParseException {

    public NumberParseException(ErrorType errorType, String message) {
        super(errorType, message);
    }
}
