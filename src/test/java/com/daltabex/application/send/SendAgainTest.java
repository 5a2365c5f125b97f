/*
 * Resends a returned fortune. The test sends one, has the server return it through the
 * stub/fal-iade request, opens its detail from my fortunes, taps send again, picks a different
 * teller and sends. The resend reuses the same server record: its STATUS goes back to 0 and its
 * teller changes.
 */
package com.daltabex.application.send;

import android.view.View;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.FortuneDetailActivity;
import com.daltabex.application.daltabex.KahveFali2;
import com.daltabex.application.daltabex.TarotFali;
import com.daltabex.application.daltabex.WarlocksSelect;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A returned fortune sent again from its detail screen, to another teller, with its old question and photos. */
public class SendAgainTest extends SendTestBase {

    @Test
    public void sendsAReturnedTarotAgainWithItsQuestion() throws Exception {
        logInWithCredit(100);
        JSONObject tarot = sendTarot("AyseAbla", "Bu yıl taşınacak mıyım?");
        otherSide("stub/fal-iade", "fal_id", tarot.getString("FID"), "sebep", "Kartlar net değil.");
        // The return refunded the 30 the tarot cost, so the credit is back at 100.
        assertEquals(100, user.credit, 0.001);

        TarotFali again = chooseTeller(sendAgainFrom(openDetail(tarot)), "TarotcuMert", TarotFali.class);
        // The old question is filled in; endsWith allows text placed before it.
        await(() -> text(again, R.id.questionEditText).endsWith("Bu yıl taşınacak mıyım?"));
        // The send area shows although no card was picked on this screen.
        assertEquals(View.VISIBLE, again.findViewById(R.id.sendRelativeLayout).getVisibility());
        click(again, R.id.sendButton);

        // The new teller charges 30: 100 before, 70 left.
        assertSent(again, 70);
        assertEquals(0, tarot.getInt("STATUS"));
        assertEquals("TarotcuMert", tarot.getString("falci_username"));
    }

    @Test
    public void sendsAReturnedCoffeeAgainWithItsPhotos() throws Exception {
        logInWithCredit(100);
        KahveFali2 cup = chooseTeller("1", "AyseAbla", KahveFali2.class);
        for (int slot : new int[]{R.id.addScreenShot1, R.id.addScreenShot2, R.id.addScreenShot3}) {
            pickPhoto(cup, slot);
        }
        JSONObject coffee = server.store.fortunes.values().iterator().next();
        assertEquals(3, coffee.getJSONArray("fal_resimleri").length());
        click(cup, R.id.sendButton);
        assertSent(cup, 60);
        otherSide("stub/fal-iade", "fal_id", coffee.getString("FID"));

        KahveFali2 again = chooseTeller(sendAgainFrom(openDetail(coffee)), "RuyaciSelin", KahveFali2.class);
        // The old photos show in the slots; the test waits for the resim13 view to become visible.
        await(() -> again.findViewById(R.id.resim13).getVisibility() == View.VISIBLE);
        click(again, R.id.sendButton);

        // Charged 35: the return restored 100, and 65 is left.
        assertSent(again, 65);
        assertEquals(0, coffee.getInt("STATUS"));
        assertEquals("RuyaciSelin", coffee.getString("falci_username"));
        // The same record still holds the three photos.
        assertEquals(3, coffee.getJSONArray("fal_resimleri").length());
    }

    /**
     * Waits until the send-again button is visible, then taps it and returns the teller list it
     * opens.
     */
    private static WarlocksSelect sendAgainFrom(FortuneDetailActivity detail) {
        await(() -> detail.findViewById(R.id.btnSendAgain).getVisibility() == View.VISIBLE);
        return open(detail, R.id.btnSendAgain, WarlocksSelect.class);
    }
}
