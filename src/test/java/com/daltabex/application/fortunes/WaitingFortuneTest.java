/*
 * Exercises the screen of a fortune still waiting for its reading: queue details and photos,
 * cancel and resend, change of teller, the pool toggle, messages with the teller, conditional
 * offers, a status change seen on resume, and problem reports. Fortunes are sent the way the app
 * sends them, the stub server's teller side acts through otherSide, and assertions read the
 * store's own record object, so server changes show in it directly. openWaiting holds each test
 * until the screen has loaded its data.
 */
package com.daltabex.application.fortunes;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.FalciDegistirFalcilar;
import com.daltabex.application.daltabex.FortuneDetailActivity;
import com.daltabex.application.daltabex.FortunesActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.ReportProblemActivity;
import com.daltabex.application.daltabex.WarlocksSelect;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.ui.GaleriDetay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WaitingFortuneTest extends FortuneTestBase {

    private FortuneDetailActivity openWaiting(JSONObject record) throws Exception {
        FortuneDetailActivity detail = openFortune(record, FortuneDetailActivity.class);
        // The screen fills in after starting, so the test waits for the waiting-status text before
        // any assertion.
        await(() -> text(detail, R.id.adurumu).equals("Yorum bekliyor"));
        return detail;
    }

    @Test
    public void questionPhotosAndGallery() throws Exception {
        logInWithCredit(100);
        JSONObject coffee = sendCoffee("Aşk hayatım nasıl olacak?");
        FortuneDetailActivity detail = openWaiting(coffee);
        assertEquals("Aşk hayatım nasıl olacak?", text(detail, R.id.tvUserFortuneQuestion));
        assertEquals("AyseAbla", text(detail, R.id.afalciadi));
        assertEquals(" (1)", text(detail, R.id.asirasi));
        ViewPager photos = detail.findViewById(R.id.fotolistesi);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // The photo pager holds one page per image uploaded by sendCoffee, three in all.
        assertEquals(3, photos.getAdapter().getCount());

        // ViewPager creates its page views only when laid out, so it is laid out before its first
        // child is tapped.
        layOut(photos);
        photos.getChildAt(0).performClick();
        Intent intent = awaitStarted(detail);
        // The gallery is opened with the fortune's FID in the falid extra and loads the same three
        // images.
        assertEquals(coffee.getString("FID"), intent.getStringExtra("falid"));
        GaleriDetay gallery = start(GaleriDetay.class, intent);
        ViewPager pages = gallery.findViewById(R.id.vpGaleriDetay);
        await(() -> pages.getAdapter().getCount() == 3);
    }

    @Test
    public void cancelThenSendAgainOrDelete() throws Exception {
        logInWithCredit(100);
        JSONObject coffee = sendCoffee("İşim ne olacak?");
        // The coffee fortune costs 40: 100 becomes 60.
        assertEquals(60, user.credit, 0);
        FortuneDetailActivity detail = openWaiting(coffee);
        click(detail, R.id.faliptal);
        answer(awaitDialog(), true);
        awaitToast(string(R.string.fortune_canceled));
        assertEquals(NewMainActivity.class.getName(), awaitStarted(detail).getComponent().getClassName());
        // Cancelling sets STATUS to -1 and returns all 40 credits, back to 100.
        assertEquals(-1, coffee.getInt("STATUS"));
        assertEquals(100, user.credit, 0);

        // The cancelled fortune opens the same detail screen but shows a return cause instead of
        // the waiting status, so openWaiting's wait would not end here.
        FortuneDetailActivity cancelled = openFortune(coffee, FortuneDetailActivity.class);
        await(() -> text(cancelled, R.id.tvReturnCause).equals("Falınızı iptal ettiniz."));
        click(cancelled, R.id.btnSendAgain);
        Intent again = awaitStarted(cancelled);
        // Send again hands the old fortune's type name, type code, TRCID and FID to the teller
        // chooser.
        assertEquals(WarlocksSelect.class.getName(), again.getComponent().getClassName());
        assertEquals("Kahve Falı", again.getStringExtra("faladi"));
        assertEquals("1", again.getStringExtra("faltype"));
        assertEquals(coffee.getString("TRCID"), again.getStringExtra("faltrcid"));
        assertEquals(coffee.getString("FID"), again.getStringExtra("falid"));

        click(cancelled, R.id.btnDelete);
        answer(awaitDialog(), true);
        // The deletion is confirmed on the record before the removed notice is answered.
        await(() -> coffee.optBoolean("silindi"));
        answer(awaitDialogWith(string(R.string.fortune_removed)), true);
        assertEquals(NewMainActivity.class.getName(), awaitStarted(cancelled).getComponent().getClassName());
    }

    @Test
    public void changeTeller() throws Exception {
        logInWithCredit(100);
        JSONObject coffee = sendCoffee("Yolculuk var mı?");
        FortuneDetailActivity detail = openWaiting(coffee);
        click(detail, R.id.falcidegistir);
        Intent intent = awaitStarted(detail);
        assertEquals("1", intent.getStringExtra("faltip"));
        // The change-teller intent carries the fortune's TRCID under the falid key and the type
        // under faltip.
        assertEquals(coffee.getString("TRCID"), intent.getStringExtra("falid"));
        FalciDegistirFalcilar tellers = start(FalciDegistirFalcilar.class, intent);

        ListView list = tellers.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        await(() -> adapter.getCount() == 2);
        for (int i = 0; i < adapter.getCount(); i++) {
            // ListView rows are built with getView to read each title, and the matching one is
            // clicked by its position.
            View row = adapter.getView(i, null, list);
            if (text(row, R.id.title).equals("RuyaciSelin")) {
                list.performItemClick(row, i, i);
            }
        }
        answer(awaitDialog(), true);
        awaitToast(string(R.string.change_warlock_success));
        assertEquals("RuyaciSelin", coffee.getString("falci_username"));
        // Credit goes from 100 to 60 on sending, up by the 40 paid, then down by the new teller's
        // 35: 60 + 40 - 35 = 65.
        assertEquals(65, user.credit, 0); // 40 paid, RuyaciSelin asks 35
        assertEquals(NewMainActivity.class.getName(), awaitStarted(tellers).getComponent().getClassName());
    }

    @Test
    public void poolAtMostEveryTenMinutes() throws Exception {
        logInWithCredit(100);
        JSONObject coffee = sendCoffee("Para gelecek mi?");
        FortuneDetailActivity detail = openWaiting(coffee);
        click(detail, R.id.havuzbuton);
        answer(awaitDialog(), true);
        // Sending to the pool sets byorumlasin to 1 and relabels the button for removal.
        awaitToast(string(R.string.send_pool));
        assertEquals(1, coffee.getInt("byorumlasin"));
        assertEquals(string(R.string.remove_from_pool), text(detail, R.id.havuzbuton));

        click(detail, R.id.havuzbuton);
        answer(awaitDialog(), true);
        // Removing it right after sending is refused with the ten-minute error, and byorumlasin
        // stays 1.
        awaitToast(string(R.string.pool_ten_minutes_error));
        assertEquals(1, coffee.getInt("byorumlasin"));

        // The teller side sets dakika to 11 for this fortune, past the ten minutes the error
        // names, so the next removal is accepted.
        otherSide("stub/fal-zaman", "fal_id", coffee.getString("FID"), "dakika", "11");
        click(detail, R.id.havuzbuton);
        answer(awaitDialog(), true);
        awaitToast(string(R.string.cancel_pool));
        assertEquals(0, coffee.getInt("byorumlasin"));
        assertEquals(string(R.string.send_to_pool), text(detail, R.id.havuzbuton));
    }

    @Test
    public void messagesWithTheTeller() throws Exception {
        logInWithCredit(100);
        JSONObject coffee = sendCoffee("Yeni işim nasıl olacak?");
        // A teller message is posted before the screen opens, so the list starts with one item.
        otherSide("stub/falci-mesaj", "fal_id", coffee.getString("FID"), "mesaj", "Hangi alanda çalışıyorsunuz?");
        FortuneDetailActivity detail = openWaiting(coffee);
        RecyclerView messages = detail.findViewById(R.id.rvComments);
        await(() -> messages.getAdapter().getItemCount() == 1);
        // Opening the screen marks that message okundu on the server, which the test waits for.
        await(() -> coffee.optJSONArray("mesajlar").optJSONObject(0).optBoolean("okundu"));

        write(detail.findViewById(R.id.btnMakeComment), "Bankacılıkta.");
        awaitToast(string(R.string.message_sent_success));
        await(() -> messages.getAdapter().getItemCount() == 2);
        // The reply is stored second in mesajlar with its text in fsc_message; the photos stay at
        // three and the reply button is hidden after the reply.
        assertEquals("Bankacılıkta.", coffee.getJSONArray("mesajlar").getJSONObject(1).getString("fsc_message"));
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.fotolistesi)).getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.btnMakeComment).getVisibility());
    }

    @Test
    public void conditionalOfferAcceptedOrRefused() throws Exception {
        logInWithCredit(100);
        JSONObject accepted = sendDream("Denizi gördüm");
        JSONObject refused = sendDream("Dağı gördüm");
        for (JSONObject dream : new JSONObject[]{accepted, refused}) {
            // For each dream the teller makes a conditional offer that opening the screen shows as
            // a dialog; dream == accepted compares references to pick the button.
            otherSide("stub/sartli-teklif", "fal_id", dream.getString("FID"));
            FortuneDetailActivity detail = openFortune(dream, FortuneDetailActivity.class);
            answer(awaitDialogWith(string(R.string.teller_offered_to_you_a_conditional_telling)), dream == accepted);
            String answer = string(dream == accepted ? R.string.accepted : R.string.refused);
            await(() -> text(detail, R.id.tvConditionalInfo).equals(string(R.string.conditional_fortune_telling) + " (" + answer + ")"));
        }
        // An accepted offer leaves sartli_fal at 2, a refused one at 3.
        assertEquals(2, accepted.getInt("sartli_fal"));
        assertEquals(3, refused.getInt("sartli_fal"));
    }

    @Test
    public void statusCheckedWhenTheScreenComesBack() throws Exception {
        logInWithCredit(100);
        JSONObject dream = sendDream("Uçak gördüm");
        FortunesActivity list = myFortunes();
        row(list, dream.getString("TRCID")).performClick();
        // The controller is kept instead of calling start, so the test can drive the screen
        // through pause, stop, restart and resume.
        ActivityController<FortuneDetailActivity> screen =
                Robolectric.buildActivity(FortuneDetailActivity.class, awaitStarted(list)).setup();
        await(() -> text(screen.get(), R.id.adurumu).equals("Yorum bekliyor"));

        screen.pause().stop();
        // The reading arrives while the screen is stopped; on return the screen checks the status
        // again, shows the read dialog and leads home.
        otherSide("stub/fal-yorumla", "fal_id", dream.getString("FID"), "yorum", "Yükseleceksiniz.");
        screen.restart().start().resume();
        answer(awaitDialogWith("Yorumlanmış"), true);
        assertEquals(NewMainActivity.class.getName(), awaitStarted(screen.get()).getComponent().getClassName());
    }

    @Test
    public void reportAProblem() throws Exception {
        logInWithCredit(100);
        JSONObject coffee = sendCoffee("Sınavım nasıl geçecek?");
        FortuneDetailActivity detail = openWaiting(coffee);
        click(detail, R.id.btnReportProblem);
        Intent intent = awaitStarted(detail);
        // The report screen receives the fortune type's display name in the type extra.
        assertEquals("Kahve Falı", intent.getStringExtra("type"));
        ReportProblemActivity report = start(ReportProblemActivity.class, intent);
        Spinner problems = report.findViewById(R.id.spinnerReport);
        EditText message = report.findViewById(R.id.TxtMesaj);

        // A refund: too short a message, then one the server turns down (not read yet).
        select(problems, string(R.string.fortune_problem));
        message.setText("Olmadı");
        click(report, R.id.btnReport);
        awaitToast(string(R.string.give_message_detail));
        message.setText("Falım hiç yorumlanmadı, iade istiyorum.");
        click(report, R.id.btnReport);
        awaitToast("Yalnızca yorumlanmış fallar için iade talep edilebilir.");

        // A technical problem with a screenshot goes to support.
        select(problems, string(R.string.technical_problem));
        click(report, R.id.addScreenShot);
        // pickImage answers the picker the screenshot button started; the preview turns visible
        // once the image is loaded.
        pickImage(report);
        await(() -> report.findViewById(R.id.ivScreenShot).getVisibility() == View.VISIBLE);
        message.setText("Fotoğraflar açılmıyor, bakar mısınız?");
        click(report, R.id.btnReport);
        awaitToast(string(R.string.problem_request_success));
        // A successful report closes the screen, and the first support message is this ticket,
        // tied to the fortune by TRCID in fal_no and holding a screenshot.
        assertTrue(report.isFinishing());
        JSONObject ticket = call(WebServices::getCrmMessages).getDataJson().getJSONArray("result").getJSONObject(0);
        assertEquals(coffee.getString("TRCID"), ticket.getString("fal_no"));
        assertFalse(ticket.getString("screenshot").isEmpty());
    }
}
