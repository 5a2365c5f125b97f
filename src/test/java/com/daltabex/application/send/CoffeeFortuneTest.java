package com.daltabex.application.send;

import android.view.View;
import android.widget.EditText;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.KahveFali2;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CoffeeFortuneTest extends SendTestBase {

    @Test
    public void sendsThreeCupPhotosAfterDeletingOneAndRefusesTwo() throws Exception {
        logInWithCredit(100);
        KahveFali2 cup = chooseTeller("1", "AyseAbla", KahveFali2.class);
        await(() -> cup.findViewById(R.id.tvTellerMessage).getVisibility() == View.VISIBLE);
        JSONObject draft = server.store.fortunes.values().iterator().next();
        assertEquals(true, draft.optBoolean("taslak"));

        pickPhoto(cup, R.id.addScreenShot1);
        pickPhoto(cup, R.id.addScreenShot2);
        await(() -> draft.optJSONArray("fal_resimleri").length() == 2);
        click(cup, R.id.sendButton);
        awaitToast(cup.getString(R.string.at_least_three_images));

        click(cup, R.id.btnDelete2);
        await(() -> draft.optJSONArray("fal_resimleri").length() == 1);
        pickPhoto(cup, R.id.addScreenShot2);
        pickPhoto(cup, R.id.addScreenShot3);
        await(() -> draft.optJSONArray("fal_resimleri").length() == 3);
        ((EditText) cup.findViewById(R.id.questionEditText)).setText("İş değişikliği olacak mı?");
        click(cup, R.id.sendButton);

        assertSent(cup, 60);
        JSONObject sent = sentFortune();
        assertEquals("İş değişikliği olacak mı?", sent.getString("mesaji"));
        assertEquals("AyseAbla", sent.getString("falci_username"));
    }
}
