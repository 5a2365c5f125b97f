/*
 * Tests the support form on the splash screen for a user who has not logged in: the input checks,
 * an attached screenshot, sending, and the ticket list that follows. splashWithSupportOpen builds
 * a fresh splash each time, so opening a second one reloads the tickets from the stub server. That
 * reload is how an answer posted through otherSide becomes visible. firstTicket forces a layout so
 * list rows exist, and the second test shows the list is filtered by the installation id kept in
 * Globals.
 */
package com.daltabex.application.account;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.fragment.ShowAndSendCrmMessagesFragment;
import com.daltabex.application.model.CrmMessage;
import com.daltabex.application.util.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;

import static com.daltabex.application.account.SplashButtons.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SupportWithoutAccountTest extends AppTest {

    private static Splash splashWithSupportOpen() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        button(splash, splash.getString(R.string.support)).performClick();
        return splash;
    }

    /** The first row of the ticket list, once the tickets are loaded and laid out. */
    private static View firstTicket(Splash splash) {
        ListView list = splash.findViewById(R.id.desteklist);
        // Robolectric lays nothing out on its own, so each poll measures and lays the list out at
        // a fixed 480 by 800 until the loaded tickets produce at least one row.
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > 0;
        });
        return list.getChildAt(0);
    }

    @Test
    public void aMessageWithAScreenshotBecomesATicketWhoseReplyShowsInTheList() throws Exception {
        Splash splash = splashWithSupportOpen();
        EditText mail = splash.findViewById(R.id.TxtMail);
        EditText message = splash.findViewById(R.id.TxtMesaj);
        mail.setText("ayse.example.com");
        click(splash, R.id.btnSendSupportMessage);
        // This mail has no @, and it is refused with the same text as an empty one, set as the
        // field's error.
        assertEquals(splash.getString(R.string.empty_mail), String.valueOf(mail.getError()));
        mail.setText("ayse@example.com");
        message.setText("Yardım");
        click(splash, R.id.btnSendSupportMessage);
        // With a valid mail, a one-word message is refused as lacking detail.
        assertEquals(splash.getString(R.string.give_message_detail), String.valueOf(message.getError()));

        click(splash, R.id.addScreenShot);
        pickImage(splash);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ivScreenShot).getVisibility());
        // Picking an image shows its preview and hides the add button.
        assertEquals(View.GONE, splash.findViewById(R.id.addScreenShot).getVisibility());

        message.setText("Falım yorumlanmadı, yardım eder misiniz?");
        click(splash, R.id.btnSendSupportMessage);
        awaitToast(splash.getString(R.string.message_sent_success));
        // A successful send clears the mail field.
        assertEquals("", mail.getText().toString());

        View row = firstTicket(splash);
        assertEquals("bekliyor", ((TextView) row.findViewById(R.id.idsi)).getText().toString());
        CrmMessage ticket = (CrmMessage) ((ListView) splash.findViewById(R.id.desteklist)).getItemAtPosition(0);
        assertEquals("Falım yorumlanmadı, yardım eder misiniz?", ticket.getMessage());
        assertTrue(ticket.getImageURL().endsWith("screenshot.jpg"));
        // The screenshot was uploaded: the URL on the ticket is fetched and returns some bytes,
        // and try-with-resources closes the stream.
        try (InputStream screenshot = new URL(ticket.getImageURL()).openStream()) {
            assertTrue(screenshot.readAllBytes().length > 0);
        }

        otherSide("stub/crm-cevapla", "crm_id", ticket.getCrmID(), "mesaj", "Falınız yorumlandı.");
        // A new splash loads the tickets again, now including the reply posted above.
        Splash again = splashWithSupportOpen();
        View answered = firstTicket(again);
        assertEquals("cevaplandı", ((TextView) answered.findViewById(R.id.idsi)).getText().toString());

        answered.performClick();
        // Lets the fragment transaction started by the tap run before the fragment is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        Fragment shown = again.getFragmentManager().findFragmentByTag("ShowAndSendMessagesFragment");
        ListView thread = ((ShowAndSendCrmMessagesFragment) shown).getDialog().findViewById(R.id.lvWallComment);
        // The thread holds the ticket's own message and then the reply, at position 1.
        assertEquals(2, thread.getCount());
        assertEquals("Falınız yorumlandı.", ((CrmMessage) thread.getItemAtPosition(1)).getMessage());
    }

    @Test
    public void onlyThisInstallationsTicketsAreListed() {
        String mine = Globals.getInstance().getInstallationId();
        // Swaps the installation id so the ticket below is filed under another installation.
        Globals.getInstance().setInstallationId("another-installation");
        Splash other = splashWithSupportOpen();
        ((EditText) other.findViewById(R.id.TxtMail)).setText("ayse@example.com");
        ((EditText) other.findViewById(R.id.TxtMesaj)).setText("Başka bir cihazdan yazıyorum.");
        click(other, R.id.btnSendSupportMessage);
        awaitToast(other.getString(R.string.message_sent_success));
        // Waits until that installation's list shows its ticket, so the send has reached the
        // server.
        firstTicket(other);

        // Restored before the next splash so that its list is requested with this installation's
        // id.
        Globals.getInstance().setInstallationId(mine);
        Splash splash = splashWithSupportOpen();
        // The progress bar going away marks the end of loading, so the empty count is not read too
        // early.
        await(() -> splash.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) splash.findViewById(R.id.desteklist)).getCount());
    }
}
