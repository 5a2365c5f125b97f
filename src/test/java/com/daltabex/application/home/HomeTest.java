/*
 * Checks the home screen after log-in: the announcement and credit it shows, the screen each menu
 * button opens, and three ways a session ends: plain log-out, log-out that unlinks the account
 * from the device, and a session the server no longer knows. Outcomes are read from the stub
 * server's store and from Prefs on the device.
 */
package com.daltabex.application.home;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.FortunesActivity;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.daltabex.HelpdeskActivity;
import com.daltabex.application.daltabex.NecessaryThings.NecessaryThingsActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.ProfileActivity;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.daltabex.WallPage;
import com.daltabex.application.daltabex.WarlocksPage;
import com.daltabex.application.util.Prefs;
import com.daltabex.stub.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    @Test
    public void showsCreditAndAnnouncementOpensEachScreenAndLogsOut() {
        Store.User user = account("ayse", 25);
        NewMainActivity home = logIn(user);
        TextView announcement = home.findViewById(R.id.tvAnnouncement);
        // The announcement loads from the server, so the test waits for its text before checking
        // how it starts.
        await(() -> announcement.getText().toString().contains("Yeni falcılarımız aramıza katıldı"));
        assertTrue(announcement.getText().toString().startsWith("Hoş geldiniz"));

        // Credit bought elsewhere: the next time home opens, the server's value replaces the stored one.
        user.credit = 40;
        NewMainActivity again = start(NewMainActivity.class, new Intent(home, NewMainActivity.class));
        TextView credit = again.findViewById(R.id.tvCredit);
        await(() -> credit.getText().toString().equals("40 " + again.getString(R.string.credit_in_short)));
        // Prefs keeps the credit as text, the same number the label shows before the short credit
        // unit.
        assertEquals("40", new Prefs(again).getCredit());

        // Each pair is a home button id and the activity its tap must start; the casts in the loop
        // rely on that order.
        Object[][] buttons = {
                {R.id.btnMyFortunes, FortunesActivity.class}, {R.id.btnNewFortune, FortunesListActivity.class},
                {R.id.btnTellers, WarlocksPage.class}, {R.id.btnWall, WallPage.class},
                {R.id.btnProfile, ProfileActivity.class}, {R.id.btnNecessaryThings, NecessaryThingsActivity.class},
                {R.id.btnBuyCredit, BuyCreditPage.class}, {R.id.btnHelpdesk, HelpdeskActivity.class}};
        for (Object[] button : buttons) {
            click(again, (Integer) button[0]);
            assertEquals(((Class<?>) button[1]).getName(), awaitStarted(again).getComponent().getClassName());
        }

        // The positive button is plain log-out: Splash starts, home finishes, the stored session
        // key is emptied and the server drops the session.
        click(again, R.id.btnLogout);
        ((MaterialDialog) awaitDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        start(Splash.class, awaitStarted(again));
        assertTrue(again.isFinishing());
        assertEquals("", new Prefs(again).getSessionKey());
        assertTrue(server.store.sessions.isEmpty());
        // A plain log-out keeps the account among the device's remembered users.
        assertFalse(server.store.devices.values().iterator().next().isEmpty());
    }

    @Test
    public void logOutAndForgetMeUnlinksTheAccountFromTheDevice() {
        NewMainActivity home = logIn(account("ayse", 0));
        // The neutral button logs out and also empties the device's list of remembered accounts.
        click(home, R.id.btnLogout);
        ((MaterialDialog) awaitDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        start(Splash.class, awaitStarted(home));
        assertTrue(server.store.sessions.isEmpty());
        assertTrue(server.store.devices.values().iterator().next().isEmpty());
    }

    @Test
    public void anExpiredSessionLogsOutToSplash() {
        NewMainActivity home = logIn(account("ayse", 0));
        // With the server's sessions cleared, opening the helpdesk sends the user to Splash with
        // the expiry toast, finishes that screen and empties the stored key.
        server.store.sessions.clear();
        HelpdeskActivity helpdesk = open(home, R.id.btnHelpdesk, HelpdeskActivity.class);
        start(Splash.class, awaitStarted(helpdesk));
        awaitToast("Oturumunuzun süresi doldu, lütfen tekrar giriş yapınız.");
        assertTrue(helpdesk.isFinishing());
        assertEquals("", new Prefs(home).getSessionKey());
    }
}
