/*
 * Covers the daily free fortunes. Each one is opened from the free tab with no credit and sent at
 * no charge. A second tap on the same type must then start no screen and instead show a toast with
 * the time the promotion opens again. The server keeps that time in the user's promo_bitis_ entry
 * for the type.
 */
package com.daltabex.application.send;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.daltabex.KahveFali2;
import com.daltabex.application.daltabex.TarotFali;
import com.daltabex.application.fragment.FortunesListFragments.FreeFortunesFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The free fortunes: once a day a coffee (8) and a one-card tarot (4), each after an ad. */
public class PromotionTest extends SendTestBase {

    @Test
    public void sendsTheFreeCoffeeThenShowsWhenItOpensAgain() throws Exception {
        logInWithCredit(0);
        KahveFali2 cup = start(KahveFali2.class, chooseType(newFortune(), FreeFortunesFragment.class, "8"));
        for (int slot : new int[]{R.id.addScreenShot1, R.id.addScreenShot2, R.id.addScreenShot3}) {
            pickPhoto(cup, slot);
        }
        JSONObject free = server.store.fortunes.values().iterator().next();
        assertEquals(3, free.getJSONArray("fal_resimleri").length());
        click(cup, R.id.sendButton);
        // A free send leaves the credit at zero.
        assertSent(cup, 0);
        assertEquals("8", sentFortune().getString("FTYPE"));

        assertOpensLater(newFortune(), "8");
    }

    @Test
    public void sendsTheFreeOneCardTarotThenShowsWhenItOpensAgain() throws Exception {
        logInWithCredit(0);
        TarotFali tarot = start(TarotFali.class, chooseType(newFortune(), FreeFortunesFragment.class, "4"));
        // After the one-card option is chosen, the question field holds the send_tarot text.
        click(tarot, R.id.bir);
        assertEquals(tarot.getString(R.string.send_tarot), text(tarot, R.id.questionEditText));
        click(tarot, R.id.sendButton);
        assertSent(tarot, 0);
        assertEquals(1, sentFortune().getJSONArray("tarot_kartlari").length());

        assertOpensLater(newFortune(), "4");
    }

    /** A second try opens no screen; it tells when the promotion opens again (a day after the send). */
    private void assertOpensLater(FortunesListActivity list, String faltype) {
        // Taps the same type again, now that its promotion has been used.
        typeRow(tab(list, FreeFortunesFragment.class), faltype).findViewById(R.id.card_view).performClick();
        long opens = user.extra.optLong("promo_bitis_" + faltype);
        // The stored opening time is in epoch seconds and must be about a day (86400 s) after now,
        // with 60 seconds of slack for the test's own run time.
        assertEquals(24 * 3600, opens - System.currentTimeMillis() / 1000, 60);
        // The expected toast joins the two error strings and the opening time in local time. opens
        // is in seconds, so it is multiplied by 1000 for Date. The double space and the space
        // before the newline must match exactly.
        awaitToast(list.getString(R.string.promotion_error) + "\n" + list.getString(R.string.promotion_error_date)
                + " \n" + new SimpleDateFormat("HH:mm  dd/MM/yyyy").format(new Date(opens * 1000)));
        // Nothing may have been started from the list.
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
    }
}
