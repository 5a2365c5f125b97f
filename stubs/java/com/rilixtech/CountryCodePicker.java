// Stand-in for the unserved CountryCodePicker library: a TextView showing the chosen country and
// phone code; a tap opens a list of the countries libphonenumber knows, a choice tells the listener.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    // Turkey, the code the app's screens assume before a choice is made.
    private static final String DEFAULT_COUNTRY = "TR";

    private static List<Country> countries;

    private Country selected;
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context) {
        super(context);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        show(new Country(DEFAULT_COUNTRY, String.valueOf(util.getCountryCodeForRegion(DEFAULT_COUNTRY))));
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openList();
            }
        });
    }

    /** All regions with a calling code, by libphonenumber's table, sorted by their shown name. */
    private static synchronized List<Country> countries() {
        if (countries == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            List<Country> list = new ArrayList<>();
            for (int code : util.getSupportedCallingCodes()) {
                for (String region : util.getRegionCodesForCountryCode(code)) {
                    if (!"001".equals(region)) list.add(new Country(region, String.valueOf(code)));
                }
            }
            Collections.sort(list, (a, b) -> a.displayName().compareTo(b.displayName()));
            countries = list;
        }
        return countries;
    }

    private void openList() {
        final List<Country> list = countries();
        CharSequence[] labels = new CharSequence[list.size()];
        for (int i = 0; i < labels.length; i++) {
            Country c = list.get(i);
            labels[i] = c.displayName() + " (+" + c.phoneCode + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> select(list.get(which)))
                .show();
    }

    private void show(Country country) {
        selected = country;
        setText(country.nameCode + " +" + country.phoneCode);
    }

    private void select(Country country) {
        show(country);
        if (listener != null) listener.onCountrySelected(country);
    }

    /** Selects the main country of a calling code (e.g. 90 -> TR); unknown codes are ignored. */
    public void setCountryForPhoneCode(int phoneCode) {
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(phoneCode);
        if (region == null || "ZZ".equals(region) || "001".equals(region)) return;
        select(new Country(region, String.valueOf(phoneCode)));
    }

    /** The selected calling code without "+", e.g. "90". */
    public String getSelectedCountryCode() {
        return selected.phoneCode;
    }

    public void setOnCountryChangeListener(OnCountryChangeListener onCountryChangeListener) {
        listener = onCountryChangeListener;
    }
}
