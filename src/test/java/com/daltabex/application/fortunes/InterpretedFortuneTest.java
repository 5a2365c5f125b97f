/*
 * Drives the screen of a read fortune end to end: each test sends a fortune through the shared
 * helpers, has the teller's side of the stub server act on it, then opens the detail screen from
 * the fortune list and works its buttons and dialogs. The JSONObject each helper returns is the
 * store's own record, so assertions on it see whatever the server changed after the app's calls.
 * Credit moves are checked against the user object, whose balance starts at the amount passed to
 * logInWithCredit.
 */
package com.daltabex.application.fortunes;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.InterpretedFortuneDetailActivity;
import com.daltabex.application.daltabex.NecessaryThings.FortuneHistoryActivity;
import com.daltabex.application.daltabex.NecessaryThings.NecessaryThingsActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.ReportProblemActivity;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.ui.AudioPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InterpretedFortuneTest extends FortuneTestBase {

    /** A dream the teller has read (with a voice reading at the URL, if any). */
    private JSONObject readDream(String dream, String reading, String voice) throws Exception {
        // The reading is posted under the record's FID, the server's key, while the app's list
        // later finds the row by its TRCID.
        JSONObject record = sendDream(dream);
        otherSide("stub/fal-yorumla", "fal_id", record.getString("FID"), "yorum", reading, "ses_url", voice);
        return record;
    }

    private InterpretedFortuneDetailActivity openRead(JSONObject record) throws Exception {
        // openFortune goes from home to the list, taps the row and starts the screen from the
        // intent it fired; the wait below checks that the view exists before reading its text,
        // since it is absent until the screen is built.
        InterpretedFortuneDetailActivity screen = openFortune(record, InterpretedFortuneDetailActivity.class);
        // A free type builds the screen only after its rewarded ad.
        await(() -> screen.findViewById(R.id.tvComment) != null
                && text(screen, R.id.tvComment).equals(record.optString("YORUM")));
        return screen;
    }

    /** The list's item at the position, once the list holds it. */
    private static View item(InterpretedFortuneDetailActivity screen, int list, int position) {
        RecyclerView rows = screen.findViewById(list);
        await(() -> {
            // A RecyclerView makes child views only when laid out, so each poll lays it out again
            // before counting; the position counts laid-out children.
            layOut(rows);
            return rows.getChildCount() > position;
        });
        return rows.getChildAt(position);
    }

    /** Rates with the stars dialog the button opens. */
    private static void rate(View button, int stars) {
        button.performClick();
        // The stars dialog is found by its title or text matching the vote2 string, and the helper
        // also waits until it is showing.
        MaterialDialog dialog = awaitDialogWith(string(R.string.vote2));
        MaterialRatingBar bar = dialog.getCustomView().findViewById(R.id.ratingBar);
        bar.setRating(stars); // as a touch on the bar, which also tells the listener
        bar.getOnRatingChangeListener().onRatingChanged(bar, stars);
        answer(dialog, true);
    }

    @Test
    public void readAndListen() throws Exception {
        logInWithCredit(100);
        // The voice file is stored on the stub server, and its URL is registered with
        // ShadowMediaPlayer as lasting 3000 ms so the shadow player has media for that source to
        // prepare.
        String voice = server.store.saveFile("okuma.mp3", new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        JSONObject dream = readDream("Bahçede çiçekler gördüm", "Mutlu haberler alacaksınız.", voice);

        InterpretedFortuneDetailActivity screen = openRead(dream);
        assertEquals("RuyaciSelin", text(screen, R.id.tvTellerName));
        assertEquals(dream.getString("TRCID"), text(screen, R.id.tvTrcID));
        AudioPlayer player = screen.findViewById(R.id.audioPlayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        await(() -> player.seekbar.isEnabled()); // prepared
        player.playButton.performClick();
        // After the tap the play button's label switches to the escaped two-character one, and the
        // seek bar's range equals the 3000 ms registered above.
        assertEquals("\u275A\u275A", player.playButton.getText().toString());
        assertEquals(3000, player.seekbar.getMax());
    }

    @Test
    public void voteThenCommentOnceAndDeleteIt() throws Exception {
        logInWithCredit(100);
        JSONObject dream = readDream("Yağmur gördüm", "Bolluk geliyor.", "");
        InterpretedFortuneDetailActivity screen = openRead(dream);
        // Before a vote the comment button shows the must-vote text and has no click listener, so
        // a tap could not open the writing dialog.
        assertEquals(string(R.string.you_must_first_vote), text(screen, R.id.btnMakeComment));
        assertFalse(screen.findViewById(R.id.btnMakeComment).hasOnClickListeners());

        rate(screen.findViewById(R.id.btnVote), 4);
        // A vote makes the screen start itself again; the fired intent is captured, the record's
        // ULIKE already holds the 4 stars, and a new instance built from that intent shows the
        // vote.
        Intent again = awaitStarted(screen);
        assertEquals(4, dream.getInt("ULIKE"));
        InterpretedFortuneDetailActivity voted = start(InterpretedFortuneDetailActivity.class, again);
        await(() -> text(voted, R.id.tvVoteResult).equals("Oyunuz: 4"));

        write(voted.findViewById(R.id.btnMakeComment), "Çok doğru çıktı, teşekkürler.");
        // The first row of the comments list is the comment just written; once it exists the
        // comment button is hidden.
        View comment = item(voted, R.id.rvComments, 0);
        assertEquals("Çok doğru çıktı, teşekkürler.", text(comment, R.id.yorum));
        awaitNoDialog();
        assertEquals(View.GONE, voted.findViewById(R.id.btnMakeComment).getVisibility());

        // Deleting through the row's own button leaves the record's yorumlar array empty.
        comment.findViewById(R.id.bDelete).performClick();
        awaitToast(string(R.string.comment_deleted));
        assertEquals(0, dream.getJSONArray("yorumlar").length());
    }

    @Test
    public void additionalQuestions() throws Exception {
        logInWithCredit(100);
        JSONObject dream = readDream("Kedi gördüm", "Dikkatli olun.", "");
        // Credit 100 falls to 75, so sending the dream took 25.
        assertEquals(75, user.credit, 0);
        InterpretedFortuneDetailActivity screen = openRead(dream);

        write(screen.findViewById(R.id.btnSendQuestion), "Kimden dikkatli olmalıyım?");
        awaitToast(string(R.string.message_sent_success));
        awaitNoDialog();
        // Each additional question costs 5: 75 becomes 70.
        assertEquals(70, user.credit, 0);
        write(screen.findViewById(R.id.btnSendQuestion), "Ne zaman olacak?");
        // A second question is refused while the first still waits for its answer.
        awaitToast("Cevap bekleyen bir sorunuz var.");

        // Cancelling the waiting question refunds its 5 credits, back to 75.
        item(screen, R.id.rvQuestions, 0).findViewById(R.id.btnCancel).performClick();
        awaitToast("Sorunuz iptal edildi. 5 kredi hesabınıza iade edildi.");
        awaitNoDialog();
        assertEquals(75, user.credit, 0);

        write(screen.findViewById(R.id.btnSendQuestion), "Ne zaman olacak?");
        awaitToast(string(R.string.message_sent_success));
        otherSide("stub/ek-soru-cevapla", "fal_id", dream.getString("FID"), "cevap", "Bu ay içinde.");
        InterpretedFortuneDetailActivity answered = openRead(dream);
        // The cancelled question stays in the list at position 0, so the answered one is at 1; the
        // record's ek_soru array keeps the same order, which the vote check at index 1 relies on.
        View question = item(answered, R.id.rvQuestions, 1);
        assertEquals("Bu ay içinde.", text(question, R.id.tvAnswer));
        rate(question.findViewById(R.id.btnVote), 5);
        // The vote reaches the store after the dialog closes, so the test waits for yildiz on the
        // second entry instead of asserting at once.
        await(() -> dream.optJSONArray("ek_soru").optJSONObject(1).optInt("yildiz") == 5);
    }

    @Test
    public void promotionReadingAfterTheAdAndItsQuestions() throws Exception {
        logInWithCredit(100);
        // Type 4 is sent with no teller named, straight through sendFortune rather than the dream
        // or coffee helpers; record then fetches the store's entry by that FID.
        String fid = call(h -> WebServices.sendFortune("4", "", "Bugün nasıl geçecek?", false, false, h))
                .getDataJson().getJSONObject("result").getString("fals_FID");
        JSONObject card = record(fid);
        otherSide("stub/fal-yorumla", "fal_id", fid, "yorum", "Güzel bir gün.");

        InterpretedFortuneDetailActivity screen = openRead(card);
        // For this type the reading waits on an ad, which the toast announces; openRead still
        // returns only once the reading text matches.
        awaitToast("Fal yorumunuz reklam bittikten sonra gösterilecektir.");
        write(screen.findViewById(R.id.btnSendQuestion), "Akşam ne olacak?");
        awaitToast(string(R.string.message_sent_success));
        item(screen, R.id.rvQuestions, 0).findViewById(R.id.btnCancel).performClick();
        awaitToast("Sorunuz iptal edildi. 5 kredi hesabınıza iade edildi.");
        // Questions on this type are kept under ek_soru_promo, and a cancelled one stays there
        // with its durum changed.
        assertEquals("iptal edildi", card.getJSONArray("ek_soru_promo").getJSONObject(0).getString("durum"));

        write(screen.findViewById(R.id.btnSendQuestion), "Akşam ne olacak?");
        awaitToast(string(R.string.message_sent_success));
        otherSide("stub/ek-soru-cevapla", "fal_id", fid, "cevap", "Bir misafir gelecek.");
        InterpretedFortuneDetailActivity answered = openRead(card);
        // Index 1 again, because the cancelled question still holds position 0.
        rate(item(answered, R.id.rvQuestions, 1).findViewById(R.id.btnVote), 3);
        awaitToast("Oy verdiğiniz için teşekkür ederiz.");
        assertEquals(3, card.getJSONArray("ek_soru_promo").getJSONObject(1).getInt("yildiz"));
    }

    @Test
    public void mailRefundAndDelete() throws Exception {
        logInWithCredit(100);
        JSONObject dream = readDream("Ay gördüm", "Bir dileğiniz gerçekleşecek.", "");
        // One dream is read and the other left waiting, so the history list holds two rows with
        // different mail outcomes.
        JSONObject waiting = sendDream("Güneş gördüm");

        NecessaryThingsActivity things = open(home, R.id.btnNecessaryThings, NecessaryThingsActivity.class);
        FortuneHistoryActivity history = open(things, R.id.btnFortuneHistory, FortuneHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.rvFortunes);
        // The wait for two items comes before the single layOut, since rows exist only after the
        // data has loaded and the list is laid out.
        await(() -> rows.getAdapter().getItemCount() == 2);
        layOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by TRCID text; the waiting dream's mail button only gives the
            // not-read toast.
            if (text(row, R.id.tvTRCID).equals(waiting.getString("TRCID"))) {
                row.findViewById(R.id.ivMail).performClick();
                awaitToast("Falınız henüz yorumlanmadı.");
            }
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text(row, R.id.tvTRCID).equals(dream.getString("TRCID"))) {
                row.findViewById(R.id.ivMail).performClick();
                awaitToast("Fal yorumunuz " + user.email + " adresine gönderildi.");
            }
        }
        // Mailing the read dream raised its mail_sayisi counter to 1.
        assertEquals(1, dream.getInt("mail_sayisi"));

        InterpretedFortuneDetailActivity screen = openRead(dream);
        // Reporting from the read screen with the fortune-problem item files a refund request
        // whose message the record keeps under iade_talebi.
        click(screen, R.id.btnReportProblem);
        ReportProblemActivity report = start(ReportProblemActivity.class, awaitStarted(screen));
        Spinner problems = report.findViewById(R.id.spinnerReport);
        select(problems, string(R.string.fortune_problem));
        ((EditText) report.findViewById(R.id.TxtMesaj)).setText("Yorum rüyamla ilgili değil.");
        click(report, R.id.btnReport);
        awaitToast(string(R.string.problem_request_success));
        assertEquals("Yorum rüyamla ilgili değil.", dream.getJSONObject("iade_talebi").getString("mesaj"));

        // Deleting asks for confirmation, then shows a removed notice whose button sends the user
        // home; the record's silindi flag is set by then.
        click(screen, R.id.btnDel);
        answer(awaitDialogWith(string(R.string.fortune_will_be_deleted)), true);
        answer(awaitDialogWith(string(R.string.fortune_removed)), true);
        assertTrue(dream.getBoolean("silindi"));
        assertEquals(NewMainActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
    }

}
