// Stand-in for the unserved CountryCodePicker library: one country of the picker, with its phone
// code.
package com.rilixtech;

import java.util.Locale;

public class Country {

    final String nameCode;
    final String phoneCode;

    Country(String nameCode, String phoneCode) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
    }

    /** The calling code without "+", e.g. "90". */
    public String getPhoneCode() {
        return phoneCode;
    }

    String displayName() {
        return new Locale("", nameCode).getDisplayCountry();
    }
}
