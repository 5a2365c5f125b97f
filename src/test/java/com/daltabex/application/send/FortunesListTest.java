/*
 * Checks the paid, live and free tabs of the new-fortune screen, and the countdown a free type
 * shows once its promotion has been used.
 */
package com.daltabex.application.send;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.fragment.FortunesListFragments.FreeFortunesFragment;
import com.daltabex.application.fragment.FortunesListFragments.LiveFortunesFragment;
import com.daltabex.application.fragment.FortunesListFragments.PaidFortunesFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FortunesListTest extends SendTestBase {

    @Test
    public void showsThePaidLiveAndFreeTypesWithTheTimeLeftOfAUsedPromotion() throws Exception {
        logInWithCredit(100);
        // The promotion end for type 8 is set in epoch seconds to 2 hours and 40 seconds from now.
        // The row should then read 02:00:40, falling toward 02:00:00, so its first six characters
        // stay 02:00: even if a few seconds pass.
        user.extra.put("promo_bitis_8", System.currentTimeMillis() / 1000 + 2 * 3600 + 40);
        FortunesListActivity list = newFortune();

        View coffee = typeRow(tab(list, PaidFortunesFragment.class), "1");
        assertEquals("Kahve Falı", ((TextView) coffee.findViewById(R.id.faladi)).getText().toString());
        // Only checks that the live tab loads and holds type 25; typeRow throws if it is missing.
        typeRow(tab(list, LiveFortunesFragment.class), "25");

        ListView free = tab(list, FreeFortunesFragment.class);
        TextView coffeeLeft = typeRow(free, "8").findViewById(R.id.leftTime);
        assertEquals(View.VISIBLE, coffeeLeft.getVisibility());
        assertEquals("02:00:", coffeeLeft.getText().toString().substring(0, 6));
        // Type 4 has no promotion end stored, so its timer stays hidden.
        assertEquals(View.GONE, typeRow(free, "4").findViewById(R.id.leftTime).getVisibility());
    }
}
