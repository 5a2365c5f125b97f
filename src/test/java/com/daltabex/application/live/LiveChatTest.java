/*
 * Tests the live chat from the user's side. A chat is started through LiveTest, the user sends
 * texts, card draws and photos, and the test checks the rows on screen, the Firestore message and
 * fortune documents, and the stub server's notices. The teller's side is played by tellerWrites,
 * and later advances the main looper so timers and delayed work run.
 */
package com.daltabex.application.live;

import android.widget.EditText;
import android.widget.TextView;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.LiveFortuneDetailActivity;
import com.daltabex.stub.Store;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Job 3: the live chat with the teller. */
public class LiveChatTest extends LiveTest {

    @Test
    public void sendsATextAndSeesTheTellersAnswerWithReadReceiptsAndTheCountdown() {
        Store.User user = account("deniz", 100);
        LiveFortuneDetailActivity chat = startChat(logIn(user));
        String falId = chat.getIntent().getStringExtra("fal_id");
        // Sending with the field still empty writes nothing, even after 100 ms of looper time.
        click(chat, R.id.llSendMessage);
        later(100);
        assertEquals(0, messages(falId).size());

        String text = "Aşk hayatımı sormak istiyorum.";
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        click(chat, R.id.llSendMessage);
        await(() -> shown(chat) == 1);
        assertEquals(text, text(row(chat, 0), R.id.tvMessage));
        Map<String, Object> mine = messages(falId).get(0).getData();
        assertEquals(String.valueOf(user.id), mine.get("from"));
        assertEquals("user", mine.get("from_type"));
        assertEquals(2L, fortuneDocument(falId).get("unread_user_message_count"));
        assertEquals((long) text.length(), fortuneDocument(falId).get("number_of_user_message_characters"));
        // The server also records the text as a notice on the fortune's "bildirimler" array.
        JSONArray notices = server.store.fortunes.get(falId).optJSONArray("bildirimler");
        await(() -> notices.length() == 1);
        assertEquals(text, notices.optJSONObject(0).optString("mesaj"));
        // The user's message_status reaches 1 here, and the teller's reaches 3 once the chat has
        // shown it.
        await(() -> status(falId, 0) == 1);

        tellerWrites(falId, "8", "Hoş geldin, kartlarını açıyorum.");
        await(() -> shown(chat) == 2);
        assertEquals("Hoş geldin, kartlarını açıyorum.", text(row(chat, 1), R.id.tvOTMessage));
        await(() -> status(falId, 1) == 3);
        // One second after the teller's first answer, the countdown shows 39 minutes left.
        later(1000);
        TextView countdown = chat.findViewById(R.id.textViewCountdown);
        await(() -> countdown.getText().toString().startsWith("Kalan Süre: 39:"));
    }

    @Test
    public void drawsACardAndSendsAPhotoThatOpenInTheImageViewer() throws Exception {
        LiveFortuneDetailActivity chat = startChat(logIn(account("deniz", 100)));
        String falId = chat.getIntent().getStringExtra("fal_id");
        click(chat, R.id.llAttachment);
        // In the attachment dialog, item 0 draws a card and item 1 picks a photo.
        chooseItem(0);
        await(() -> shown(chat) == 1);
        assertEquals("mesaj gönderildi.", ShadowToast.getTextOfLatestToast());
        assertEquals("single card", messages(falId).get(0).getData().get("type"));
        row(chat, 0).findViewById(R.id.rlContainer).performClick();
        assertEquals(1, viewerImages());

        click(chat, R.id.llAttachment);
        chooseItem(1);
        pickImage(chat);
        await(() -> shown(chat) == 2);
        Map<String, Object> photo = messages(falId).get(1).getData();
        assertEquals("single image", photo.get("type"));
        // The Firestore message's first image is the image_src the server stored for the fortune,
        // so the photo is uploaded to the server first.
        assertEquals(server.store.fortunes.get(falId).optJSONArray("fal_resimleri").optJSONObject(0).optString("image_src"),
                ((java.util.List<?>) photo.get("images")).get(0));
        row(chat, 1).findViewById(R.id.rlContainer).performClick();
        assertEquals(1, viewerImages());
    }
}
