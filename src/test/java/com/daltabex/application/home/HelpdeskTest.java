/*
 * Exercises the helpdesk end to end. One test opens a ticket with a screenshot, gets the
 * operator's reply and answers in the thread; another follows links inside replies; a third
 * replies to and deletes a ticket from the list on the Splash screen. Each test logs in, sends a
 * ticket through send, then has the stub act on it with otherSide before reopening screens to read
 * what the server now holds. row forces layout on a list until the wanted child exists, and ticket
 * objects are read from row tags.
 */
package com.daltabex.application.home;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.HelpdeskActivity;
import com.daltabex.application.daltabex.KullanimKosullari;
import com.daltabex.application.daltabex.MessageDetailActivity;
import com.daltabex.application.daltabex.NecessaryThings.NecessaryThingsActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.fragment.ShowAndSendCrmMessagesFragment;
import com.daltabex.application.model.CrmMessage;
import com.daltabex.application.model.HelpdeskTitle;
import com.daltabex.application.util.Globals;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HelpdeskTest extends AppTest {

    /** The list's child at the position, once loaded and laid out. */
    private static View row(ViewGroup list, int position) {
        // A list creates its child views only during layout, so each poll measures and lays it out
        // at a fixed 480 by 800 and checks again. The position counts children, which matches the
        // adapter position only while the list sits at its top.
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }

    /**
     * Sets both fields before tapping send, so each call replaces whatever the previous call left
     * in them.
     */
    private static void send(HelpdeskActivity helpdesk, String subject, String message) {
        ((EditText) helpdesk.findViewById(R.id.etHelpdeskSubject)).setText(subject);
        ((EditText) helpdesk.findViewById(R.id.etHelpdeskMessage)).setText(message);
        click(helpdesk, R.id.btnHelpdeskSend);
    }

    @Test
    public void sendsATicketWithAScreenshotAndRepliesInItsThread() throws Exception {
        NewMainActivity home = logIn(account("ayse", 0));
        HelpdeskActivity helpdesk = open(home, R.id.btnHelpdesk, HelpdeskActivity.class);
        // A new account has no tickets, so the list first shows its empty text.
        await(() -> helpdesk.findViewById(R.id.tvHelpdeskEmpty).getVisibility() == View.VISIBLE);
        EditText subject = helpdesk.findViewById(R.id.etHelpdeskSubject);
        EditText message = helpdesk.findViewById(R.id.etHelpdeskMessage);
        // A subject of only a space is refused as empty, and the error lands on the subject field.
        send(helpdesk, " ", "Kredim yüklenmedi.");
        assertEquals(helpdesk.getString(R.string.helpdesk_empty_subject), String.valueOf(subject.getError()));
        // With a subject given, the short message "Yardım" draws the detail error on the message
        // field instead.
        send(helpdesk, "Kredi", "Yardım");
        assertEquals(helpdesk.getString(R.string.give_message_detail), String.valueOf(message.getError()));

        // The screenshot is picked before the valid send, and its preview becomes visible.
        click(helpdesk, R.id.btnHelpdeskAddScreenShot);
        pickImage(helpdesk);
        assertEquals(View.VISIBLE, helpdesk.findViewById(R.id.ivHelpdeskScreenShot).getVisibility());
        send(helpdesk, "Kredi", "Kredim yüklenmedi, bakar mısınız?");
        awaitToast(helpdesk.getString(R.string.message_sent_success));
        // The new ticket is the first row, still shown as waiting, and the row's tag carries its
        // HelpdeskTitle.
        View row = row(helpdesk.findViewById(R.id.rvHelpdesk), 0);
        assertEquals("Kredi", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Bekliyor", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        HelpdeskTitle ticket = (HelpdeskTitle) row.getTag();
        // The app keeps a compressed copy under cache/images. The uploaded image must match that
        // copy byte for byte, so what was sent is the compressed file, not the picked original;
        // compressed[0] takes the first file listed there.
        File[] compressed = new File(helpdesk.getCacheDir(), "images").listFiles();
        try (InputStream screenshot = new URL(ticket.getImageURL()).openStream()) {
            assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), screenshot.readAllBytes());
        }

        // The stub adds the operator's reply to this ticket.
        otherSide("stub/crm-cevapla", "crm_id", ticket.getCrmID(), "mesaj", "Kontrol ediyoruz.");
        // The helpdesk is opened again so the list is fetched anew with the reply in it.
        HelpdeskActivity again = open(home, R.id.btnHelpdesk, HelpdeskActivity.class);
        row(again.findViewById(R.id.rvHelpdesk), 0).findViewById(R.id.rlTop).performClick();
        // Tapping the row's top opens the thread, which holds the ticket's message and the reply,
        // 2 items.
        MessageDetailActivity thread = start(MessageDetailActivity.class, awaitStarted(again));
        RecyclerView messages = thread.findViewById(R.id.rvMessages);
        assertEquals(2, messages.getAdapter().getItemCount());

        // An empty answer only toasts; the filled one is sent and adds a third item.
        click(thread, R.id.btnSendAnswer);
        awaitToast(thread.getString(R.string.helpdesk_empty_answer));
        ((EditText) thread.findViewById(R.id.etAnswer)).setText("Teşekkürler, bekliyorum.");
        click(thread, R.id.btnSendAnswer);
        awaitToast(thread.getString(R.string.message_sent_success));
        assertEquals(3, messages.getAdapter().getItemCount());
        // Read back from a fresh list, the ticket's answers hold the user's answer at index 1,
        // after the operator's reply.
        HelpdeskActivity third = open(home, R.id.btnHelpdesk, HelpdeskActivity.class);
        HelpdeskTitle answered = (HelpdeskTitle) row(third.findViewById(R.id.rvHelpdesk), 0).getTag();
        assertEquals("Teşekkürler, bekliyorum.", answered.getAnswers().getJSONObject(1).getString("mesaj"));
    }

    /** A reply's links to the app's host carry the session key over https, and never over plain http. */
    @Test
    public void aLinkInAReplyCarriesTheSessionKeyOnlyOverHttps() throws Exception {
        NewMainActivity home = logIn(account("ayse", 0));
        HelpdeskActivity helpdesk = open(home, R.id.btnHelpdesk, HelpdeskActivity.class);
        send(helpdesk, "Kredi", "Kredim yüklenmedi, bakar mısınız?");
        awaitToast(helpdesk.getString(R.string.message_sent_success));
        HelpdeskTitle ticket = (HelpdeskTitle) row(helpdesk.findViewById(R.id.rvHelpdesk), 0).getTag();
        // The reply holds two links to the same host, the first over https and the second over
        // plain http.
        otherSide("stub/crm-cevapla", "crm_id", ticket.getCrmID(), "mesaj",
                "<a href=\"https://www.app-host.example/kredi\">a</a> <a href=\"http://www.app-host.example/kredi\">b</a>");
        HelpdeskActivity again = open(home, R.id.btnHelpdesk, HelpdeskActivity.class);
        row(again.findViewById(R.id.rvHelpdesk), 0).findViewById(R.id.rlTop).performClick();
        MessageDetailActivity thread = start(MessageDetailActivity.class, awaitStarted(again));
        TextView reply = row(thread.findViewById(R.id.rvMessages), 1).findViewById(R.id.tvMessage);
        // The spans come back in text order, so links[0] is the https link.
        ClickableSpan[] links = ((Spanned) reply.getText()).getSpans(0, reply.length(), ClickableSpan.class);
        links[0].onClick(reply);
        // awaitStarted returns the intent the click started, and its data URI must carry skey
        // equal to the current session key.
        assertEquals(Globals.getInstance().getSessionKey(), awaitStarted(thread).getData().getQueryParameter("skey"));
        links[1].onClick(reply);
        // The http link opens with no skey parameter at all.
        assertNull(awaitStarted(thread).getData().getQueryParameter("skey"));
    }

    /** Terms' back button leads a logged-in user to Splash, whose ticket list then opens the dialog. */
    @Test
    public void repliesToAndDeletesATicketFromSplashWhileLoggedIn() {
        NewMainActivity home = logIn(account("ayse", 0));
        HelpdeskActivity helpdesk = open(home, R.id.btnHelpdesk, HelpdeskActivity.class);
        send(helpdesk, "Kredi", "Kredim yüklenmedi, bakar mısınız?");
        awaitToast(helpdesk.getString(R.string.message_sent_success));
        // Reaches Splash through the necessary-things screen, the privacy terms and their back
        // button, with the ticket sent just before already on the server.
        NecessaryThingsActivity things = open(home, R.id.btnNecessaryThings, NecessaryThingsActivity.class);
        KullanimKosullari terms = open(things, R.id.btnPrivacy, KullanimKosullari.class);
        Splash splash = open(terms, R.id.gerigit, Splash.class);

        ListView tickets = splash.findViewById(R.id.desteklist);
        // Tapping the ticket opens ShowAndSendCrmMessagesFragment. Idling the looper lets pending
        // main-thread work run, so the fragment can then be found by its tag and its dialog read.
        row(tickets, 0).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((ShowAndSendCrmMessagesFragment) splash.getFragmentManager()
                .findFragmentByTag("ShowAndSendMessagesFragment")).getDialog();
        ListView thread = dialog.findViewById(R.id.lvWallComment);
        // The thread starts with only the ticket's own message.
        assertEquals(1, thread.getCount());
        // An empty comment is refused with a toast and nothing is added.
        dialog.findViewById(R.id.bYorumYap).performClick();
        awaitToast("Lütfen mesaj giriniz.");
        EditText comment = dialog.findViewById(R.id.etComment);
        comment.setText("Ek bilgi: dün yükledim.");
        dialog.findViewById(R.id.bYorumYap).performClick();
        // The field clearing marks the comment as sent; the thread then lists it second.
        await(() -> comment.getText().length() == 0);
        assertEquals(2, thread.getCount());
        assertEquals("Ek bilgi: dün yükledim.", ((CrmMessage) thread.getItemAtPosition(1)).getMessage());

        // Deleting empties Splash's list, and a newly opened helpdesk shows its empty text, so the
        // delete reached the server and not only the local list.
        dialog.findViewById(R.id.bDeleteMessage).performClick();
        await(() -> tickets.getAdapter().getCount() == 0);
        HelpdeskActivity emptied = open(home, R.id.btnHelpdesk, HelpdeskActivity.class);
        await(() -> emptied.findViewById(R.id.tvHelpdeskEmpty).getVisibility() == View.VISIBLE);
    }
}
