/*
 * Wraps one form input view with its name, InputType, required flag and baslik, and reads its
 * current answer as a string. getValue casts the view to the widget class that matches inputType,
 * so the two must agree or the cast fails.
 */
package com.daltabex.application.model;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewHolder {

    private final View view;
    private final InputType inputType;
    private final String inputName;
    private final String baslik;
    private int required;

    public ViewHolder(View view, String inputName, InputType inputType, int required, String baslik) {

        this.view = view;
        this.inputName = inputName;
        this.inputType = inputType;
        this.required = required;
        this.baslik = baslik;

    }

    /**
     * Returns the number inside the first istenen[...] match, so "istenen[7]" gives 7, and returns
     * 0 when there is no match. A non-numeric inside such as "istenen[a]" makes parseInt throw
     * NumberFormatException.
     */
    public int getInputName() {
        Pattern pattern = Pattern.compile("istenen\\[(.+)\\]");
        Matcher matcher = pattern.matcher(inputName);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        } else {
            return 0;
        }
    }

    public String getValue() {
        // A single space marks an empty answer, returned for an empty EditText and for spinner
        // position 0.
        String value = " ";

        if (inputType == InputType.EDITTEXT) {
            if (!((EditText) view).getText().toString().equals(""))
                value = ((EditText) view).getText().toString();

        } else if (inputType == InputType.RADIOBUTTON) {
            // A RadioGroup with nothing checked returns -1 from getCheckedRadioButtonId, so the
            // value becomes "-1".
            value = ((RadioGroup) view).getCheckedRadioButtonId() + "";
            //resource ID's
        } else if (inputType == InputType.SPINNER) {
            value = ((Spinner) view).getSelectedItemPosition() + "";
            if (value.equals("0"))
                value = " ";
            //only the position, not the value
        } else {
            // CHECKBOX has no reading here and always yields "-1".
            value = "-1";
        }
        return value;
    }

    /**
     * required is an int, not a boolean.
     */
    public int isRequired() {
        return required;
    }

    public String getBaslik() {
        return baslik;
    }

    public enum InputType {
        EDITTEXT,
        RADIOBUTTON,
        SPINNER,
        CHECKBOX
    }

}
