// Stand-in for the unserved libphonenumber-android library: hands parsing on to the served
// com.google.i18n.phonenumbers.PhoneNumberUtil.
package io.michaelrocks.libphonenumber.android;

import android.content.Context;

public class PhoneNumberUtil {

    private final com.google.i18n.phonenumbers.PhoneNumberUtil util;

    private PhoneNumberUtil(com.google.i18n.phonenumbers.PhoneNumberUtil util) {
        this.util = util;
    }

    /**
     * Ignores the context, which the real library uses to load its metadata assets.
     */
    public static PhoneNumberUtil createInstance(Context context) {
        return new PhoneNumberUtil(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance());
    }

    public Phonenumber.PhoneNumber parse(CharSequence numberToParse, String defaultRegion)
            throws NumberParseException {
        Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber();
        try {
            util.parse(numberToParse, defaultRegion, number);
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            throw new NumberParseException(e.getErrorType(), e.getMessage());
        }
        return number;
    }
}
