/*
 * Finds a Splash menu button by its exact label, because those buttons carry no id to look them up
 * by.
 */
package com.daltabex.application.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

/** Splash's menu buttons, found by their label (they have no id). */
final class SplashButtons {

    private SplashButtons() {
    }

    static View button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so the
        // loop keeps only a Button whose text equals it exactly.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                return view;
            }
        }
        // Fails the calling test and names the label that was not found.
        throw new AssertionError("no button " + label);
    }
}
