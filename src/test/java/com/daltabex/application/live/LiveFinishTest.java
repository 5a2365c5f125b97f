/*
 * Tests how a live fortune ends: by the user's finish button, before or after the teller answers,
 * or by the countdown running out. A chat is started through LiveTest, and the stub's
 * falci-yanitladi marks the teller as having answered, which changes the confirmation text and the
 * credit outcome. After finishing, the same chat screen turns into the fortune's detail. There the
 * test rates and comments through MaterialDialogs, and the activity restarts each time to show the
 * result.
 */
package com.daltabex.application.live;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.LiveFortuneDetailActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.stub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static org.junit.Assert.assertEquals;

/** Job 4: finishing a live fortune, then its detail with the rating and the comment. */
public class LiveFinishTest extends LiveTest {

    @Test
    public void finishesTheAnsweredFortuneThenRatesAndCommentsOnIt() throws Exception {
        Store.User user = account("deniz", 100);
        LiveFortuneDetailActivity chat = startChat(logIn(user));
        String falId = chat.getIntent().getStringExtra("fal_id");
        tellerWrites(falId, "8", "Kartların çok iyi görünüyor.");
        // Marking the fortune answered on the server is what makes finishing keep the credit.
        otherSide("stub/canli/falci-yanitladi", "fals_fid", falId);
        awaitTeller(chat);

        click(chat, R.id.btnBitir);
        AlertDialog confirm = awaitDialog(AlertDialog.class);
        assertEquals("Falınız bitirilecektir ve fal sona erecektir. Emin misiniz?", message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NewMainActivity.class.getName(), awaitStarted(chat).getComponent().getClassName());
        assertEquals("Canlı falınız tamamlandı. Falcınızı oylamayı unutmayın.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.fortunes.get(falId).optInt("STATUS"));
        // The balance goes from 100 to 55, a charge of 45, the same amount the unanswered case
        // refunds.
        assertEquals(55, user.credit, 0);
        // The chat activity is still alive after home starts, and it swaps its message bar for the
        // rating bar.
        await(() -> chat.findViewById(R.id.llOyVer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.llNewMessageContainer).getVisibility());

        click(chat, R.id.btnOyVer);
        MaterialDialog vote = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((MaterialRatingBar) vote.getCustomView().findViewById(R.id.ratingBar)).setRating(5);
        vote.getActionButton(DialogAction.POSITIVE).performClick();
        // Submitting the rating restarts the detail screen, which then shows "5.0" and hides the
        // rating button.
        LiveFortuneDetailActivity rated = start(LiveFortuneDetailActivity.class, awaitStarted(chat));
        await(() -> text(rated, R.id.tvOy).equals("5.0"));
        assertEquals(View.GONE, rated.findViewById(R.id.btnOyVer).getVisibility());

        click(rated, R.id.btnComment);
        MaterialDialog comment = (MaterialDialog) ShadowDialog.getLatestDialog();
        comment.getInputEditText().setText("Çok içten yorumladı, teşekkürler.");
        comment.getActionButton(DialogAction.POSITIVE).performClick();
        LiveFortuneDetailActivity commented = start(LiveFortuneDetailActivity.class, awaitStarted(rated));
        RecyclerView comments = commented.findViewById(R.id.comments_recycler_view);
        await(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, commented.findViewById(R.id.llCommentDetail).getVisibility());
        assertEquals("Çok içten yorumladı, teşekkürler.", server.store.fortunes.get(falId)
                .optJSONArray("yorumlar").optJSONObject(0).optString("COMMENT"));
    }

    @Test
    public void finishingBeforeTheTellerAnswersGivesTheCreditBack() {
        Store.User user = account("deniz", 100);
        LiveFortuneDetailActivity chat = startChat(logIn(user));
        String falId = chat.getIntent().getStringExtra("fal_id");
        // Without falci-yanitladi the teller counts as not having answered, so the dialog offers
        // the refund of 45.
        awaitTeller(chat);

        click(chat, R.id.btnBitir);
        AlertDialog confirm = awaitDialog(AlertDialog.class);
        assertEquals("Falcı henüz yanıt vermedi. Falı şimdi bitirirseniz 45 krediniz iade edilecek. Emin misiniz?",
                message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStarted(chat);
        JSONObject fortune = server.store.fortunes.get(falId);
        // An unanswered finish sets STATUS 9 on the server, returns the balance to 100 and writes
        // "9" as a string to the Firestore status.
        assertEquals(9, fortune.optInt("STATUS"));
        assertEquals(100, user.credit, 0);
        await(() -> "9".equals(fortuneDocument(falId).get("status")));
        await(() -> chat.findViewById(R.id.llNewMessageContainer).getVisibility() == View.GONE);
    }

    /**
     * Elapsed time runs from 1 s, when 39 minutes are left, to 36 min 1 s, past the five-minute
     * warning. It then reaches 39 min 31 s, past the one-minute warning, and 40 min 1 s, when time
     * is up, with 1 s more before the app goes home.
     */
    @Test
    public void theCountdownFromTheTellersFirstAnswerWarnsThenFinishesTheFortune() throws Exception {
        LiveFortuneDetailActivity chat = startChat(logIn(account("deniz", 100)));
        String falId = chat.getIntent().getStringExtra("fal_id");
        awaitTeller(chat);
        tellerWrites(falId, "8", "Başlayalım.");
        otherSide("stub/canli/falci-yanitladi", "fals_fid", falId);
        later(1000);
        await(() -> text(chat, R.id.textViewCountdown).startsWith("Kalan Süre: 39:"));

        later(36 * 60 * 1000);
        assertEquals("Son 5 dakika!", ShadowToast.getTextOfLatestToast());
        later(3 * 60 * 1000 + 30 * 1000);
        assertEquals("Son 1 dakika!", ShadowToast.getTextOfLatestToast());
        later(30 * 1000);
        assertEquals("Süre Tamamlandı! Fal sonlandırılıyor.", text(chat, R.id.textViewCountdown));
        later(1000);
        assertEquals(NewMainActivity.class.getName(), awaitStarted(chat).getComponent().getClassName());
        assertEquals(1, server.store.fortunes.get(falId).optInt("STATUS"));
    }

    /** Waits for the chat's toolbar to show the teller that the server's detail names. */
    private static void awaitTeller(LiveFortuneDetailActivity chat) {
        // TarotcuMert is the teller startChat picks, and the title shows once the fortune's detail
        // has loaded.
        await(() -> text(chat, R.id.tvTitle).equals("TarotcuMert"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the view that holds an AlertDialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
