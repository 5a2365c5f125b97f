/*
 * Sends a palm reading through type 5. It waits for the teller's photo instructions and is refused
 * with two hand photos. It then sends with three and checks both the charge and the stored
 * question.
 */
package com.daltabex.application.send;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.ElFaliActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PalmFortuneTest extends SendTestBase {

    @Test
    public void sendsThreeHandPhotosAndRefusesTwo() throws Exception {
        logInWithCredit(100);
        ElFaliActivity palm = chooseTeller("5", "RuyaciSelin", ElFaliActivity.class);
        await(() -> text(palm, R.id.tvTellerMessage).equals("Sol avucunuzu aydınlık bir yerde, net çekin."));
        // A dialog left in front would take the taps meant for the photo slots.
        awaitNoDialog();
        JSONObject draft = server.store.fortunes.values().iterator().next();

        pickPhoto(palm, R.id.addScreenShot1);
        pickPhoto(palm, R.id.addScreenShot2);
        assertEquals(2, draft.getJSONArray("fal_resimleri").length());
        click(palm, R.id.sendButton);
        awaitToast(palm.getString(R.string.at_least_three_images));

        pickPhoto(palm, R.id.addScreenShot3);
        assertEquals(3, draft.getJSONArray("fal_resimleri").length());
        type(palm, R.id.questionEditText, "Sağlığım nasıl?");
        click(palm, R.id.sendButton);

        // Charged 35: 100 before, 65 left.
        assertSent(palm, 65);
        assertEquals("Sağlığım nasıl?", sentFortune().getString("mesaji"));
    }
}
