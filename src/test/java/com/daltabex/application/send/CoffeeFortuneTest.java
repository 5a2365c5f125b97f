/*
 * Exercises the coffee-cup screen reached through type 1 and a chosen teller. Each photo picked
 * into a slot is uploaded at once onto a draft record on the test server, and each deletion
 * removes it from that record. Sending needs at least three photos. The tests read the draft
 * straight from the server's store and check the refusal toast as well as the credit and the
 * record left afterwards.
 */
package com.daltabex.application.send;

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
        awaitNoDialog();
        // Choosing the teller has already created a draft; the test takes the first stored record
        // as that draft.
        JSONObject draft = server.store.fortunes.values().iterator().next();
        assertEquals(true, draft.optBoolean("taslak"));

        pickPhoto(cup, R.id.addScreenShot1);
        pickPhoto(cup, R.id.addScreenShot2);
        assertEquals(2, draft.getJSONArray("fal_resimleri").length());
        click(cup, R.id.sendButton);
        awaitToast(cup.getString(R.string.at_least_three_images));

        // Deletion reaches the server asynchronously, so the test waits for the list to shrink to
        // one before refilling slot 2.
        click(cup, R.id.btnDelete2);
        await(() -> draft.optJSONArray("fal_resimleri").length() == 1);
        pickPhoto(cup, R.id.addScreenShot2);
        pickPhoto(cup, R.id.addScreenShot3);
        assertEquals(3, draft.getJSONArray("fal_resimleri").length());
        type(cup, R.id.questionEditText, "İş değişikliği olacak mı?");
        click(cup, R.id.sendButton);

        // The send charges 40: 100 before, 60 left.
        assertSent(cup, 60);
        JSONObject sent = sentFortune();
        assertEquals("İş değişikliği olacak mı?", sent.getString("mesaji"));
        assertEquals("AyseAbla", sent.getString("falci_username"));
    }

    @Test
    public void deletingAPhotoRemovesThatSlotsPhotoOnTheServer() throws Exception {
        logInWithCredit(100);
        KahveFali2 cup = chooseTeller("1", "AyseAbla", KahveFali2.class);
        awaitNoDialog();
        JSONObject draft = server.store.fortunes.values().iterator().next();
        pickPhoto(cup, R.id.addScreenShot2);
        // Slot 2 is filled first, so the single image at index 0 is slot 2's; its handler id marks
        // it once slot 1's photo joins the list.
        String second = draft.getJSONArray("fal_resimleri").getJSONObject(0).getString("image_handler_id");
        pickPhoto(cup, R.id.addScreenShot1);

        click(cup, R.id.btnDelete1);
        await(() -> draft.optJSONArray("fal_resimleri").length() == 1);
        // The survivor is slot 2's photo, so deleting slot 1 removed that slot's own photo and not
        // just the first entry in the list.
        assertEquals(second, draft.getJSONArray("fal_resimleri").getJSONObject(0).getString("image_handler_id"));
    }

    @Test
    public void aCupLeftWithTwoPhotosIsNotSent() throws Exception {
        logInWithCredit(100);
        KahveFali2 cup = chooseTeller("1", "AyseAbla", KahveFali2.class);
        for (int slot : new int[]{R.id.addScreenShot1, R.id.addScreenShot2, R.id.addScreenShot3}) {
            pickPhoto(cup, slot);
        }
        // Deleting slot 3 leaves two photos, one short of the minimum.
        click(cup, R.id.btnDelete3);
        JSONObject draft = server.store.fortunes.values().iterator().next();
        await(() -> draft.optJSONArray("fal_resimleri").length() == 2);
        awaitNoDialog();
        click(cup, R.id.sendButton);
        awaitToast(cup.getString(R.string.at_least_three_images));
        // A refused send must neither charge credit nor turn the draft into a sent record.
        assertEquals(100, user.credit, 0.001);
        assertEquals(true, draft.getBoolean("taslak"));
    }
}
