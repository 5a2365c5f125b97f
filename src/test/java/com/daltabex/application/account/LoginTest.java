/*
 * Tests LoginActivity and Splash's list of accounts used on this device against the stub server's
 * store. It covers a successful log-in and what it stores, the refusals for empty fields and a
 * wrong password, and the reactivation of a frozen account. It also covers a one-tap log-in from a
 * card, which succeeds while the device link exists and is refused once the store drops that link.
 */
package com.daltabex.application.account;

import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.ForgotPasswordActivity;
import com.daltabex.application.daltabex.LoginActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /**
     * Set only by cardAfterLogIn; a test that reads it must call that method first.
     */
    private Splash splash;

    /**
     * Builds a Splash of its own, so the splash field is left unchanged.
     */
    private LoginActivity openLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        return open(splash, R.id.girisyap, LoginActivity.class);
    }

    /**
     * Fills both fields and presses btnLogin without waiting. The empty-field toasts are checked
     * right after it, while server answers need awaitDialog or awaitStarted.
     */
    private static void logInWith(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText(name);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        click(login, R.id.btnLogin);
    }

    @Test
    public void logsInWithNameAndPasswordAndKeepsTheSession() {
        Store.User user = account("ayse", 7);
        NewMainActivity home = logIn(user);

        Prefs prefs = new Prefs(home);
        // The key Prefs holds must be one that the stub store maps to this user's id, and Globals
        // must hold the same key in memory.
        assertEquals(Integer.valueOf(user.id), server.store.sessions.get(prefs.getSessionKey()));
        assertEquals(prefs.getSessionKey(), Globals.getInstance().getSessionKey());
        assertEquals("ayse", Globals.getInstance().getUserName());
        assertEquals(String.valueOf(user.id), prefs.getUserId());
        // The credit is stored as text, and parsing it back with zero tolerance checks the 7 given
        // to the account exactly.
        assertEquals(7.0, Double.parseDouble(prefs.getCredit()), 0);
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefusedWithItsMessage() {
        account("ayse", 0);
        LoginActivity login = openLogin();
        // A name made of a single space gets the empty-name toast, so blank input counts as empty.
        logInWith(login, " ", "secret1");
        assertEquals(login.getString(R.string.login_empty_username), ShadowToast.getTextOfLatestToast());
        logInWith(login, "ayse", "");
        assertEquals(login.getString(R.string.login_empty_password), ShadowToast.getTextOfLatestToast());

        // With both fields filled the request reaches the server; the refusal comes back as a
        // dialog carrying the server's text, and no session may exist afterwards.
        logInWith(login, "ayse", "wrong1");
        MaterialDialog wrong = awaitDialog(MaterialDialog.class);
        assertEquals("Kullanıcı adı veya şifre hatalı.", wrong.getContentView().getText().toString());
        assertTrue(server.store.sessions.isEmpty());

        // The dialog's "forgot password" leads to ForgotPasswordActivity.
        wrong.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNotNull(start(ForgotPasswordActivity.class, awaitStarted(login)));
    }

    @Test
    public void aFrozenAccountIsReactivatedAndThenLoggedIn() {
        Store.User user = account("ayse", 0);
        // The flag makes the log-in show the frozen dialog first; its positive button must both
        // unfreeze the account and complete the log-in.
        user.frozen = true;
        LoginActivity login = openLogin();
        logInWith(login, "ayse", "secret1");

        MaterialDialog ask = awaitDialog(MaterialDialog.class);
        assertEquals(login.getString(R.string.login_frozen_title), ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        assertNotNull(start(NewMainActivity.class, awaitStarted(login)));
        assertFalse(user.frozen);
        assertEquals(Integer.valueOf(user.id), server.store.sessions.get(Globals.getInstance().getSessionKey()));
    }

    @Test
    public void anAccountUsedOnThisDeviceLogsInFromSplashsListWithATap() {
        // A fixed ANDROID_ID gives the device a known id, under which the store's devices map is
        // checked after the log-in.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        // Before any log-in the device has no accounts, so the list button shows the no_last_users
        // toast.
        click(first, R.id.btnShowLastUsers);
        assertEquals(first.getString(R.string.no_last_users), ShadowToast.getTextOfLatestToast());

        Store.User user = account("ayse", 0);
        View card = cardAfterLogIn(user);
        assertTrue(server.store.devices.get("device-1").contains(user.id));
        assertEquals("ayse", ((TextView) card.findViewById(R.id.tvUserName)).getText().toString());

        card.findViewById(R.id.card_view).performClick();
        assertNotNull(start(NewMainActivity.class, awaitStarted(splash)));
        // Two sessions are expected: one from logIn and one from the tap on the card.
        assertEquals(2, server.store.sessions.size());
    }

    @Test
    public void aTapOnAnAccountNoLongerLinkedToTheDeviceShowsTheServersRefusal() {
        Store.User user = account("ayse", 0);
        View card = cardAfterLogIn(user);
        // Removes the user's id from every device's list. The Integer cast selects remove(Object),
        // because a plain int would remove by index instead.
        server.store.devices.values().forEach(accounts -> accounts.remove((Integer) user.id));

        card.findViewById(R.id.card_view).performClick();
        MaterialDialog refused = awaitDialog(MaterialDialog.class);
        assertEquals("Bu hesap bu cihazla eşleşmemiş, lütfen şifrenizle giriş yapınız.",
                refused.getContentView().getText().toString());
        // Only the session from the first log-in remains; the refused tap created none.
        assertEquals(1, server.store.sessions.size());
        refused.getActionButton(DialogAction.POSITIVE).performClick();
        // The refusal dialog's positive button must finish the Splash that showed the card.
        assertTrue(splash.isFinishing());
    }

    /** Logs in on this device, then opens a new Splash's list of the device's accounts: its card. */
    private View cardAfterLogIn(Store.User user) {
        // The log-in links the account to this device on the server, and the new Splash then lists
        // it.
        logIn(user);
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        RecyclerView users = splash.findViewById(R.id.rvOrders);
        // Waits for the device's accounts to load before the list is opened; a count of 1 expects
        // exactly the one linked account.
        await(() -> users.getAdapter().getItemCount() == 1);
        click(splash, R.id.btnShowLastUsers);
        assertEquals(View.VISIBLE, users.getVisibility());
        return row(users);
    }

    /** The first row of the list, once laid out. */
    private static View row(RecyclerView list) {
        // Measures and lays out the list on every poll, since rows appear only after the data has
        // arrived and a layout pass has run.
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > 0;
        });
        return list.getChildAt(0);
    }
}
