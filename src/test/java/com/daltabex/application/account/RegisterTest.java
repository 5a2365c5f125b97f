/*
 * Drives the registration screen under Robolectric, opened from the splash screen's register
 * button, and checks what reaches the stub server's store in server.store. openRegister saves the
 * screen in a field that type, refusal, choose, pickBirthday and registerAndAwaitDialog all read,
 * so each test calls it before any of them. fillValidForm chains those helpers into a form that
 * passes every check. The tests then cover a successful sign-up, the order of the form's checks
 * together with the terms dialog, and the replies to a taken nick or a used mail.
 */
package com.daltabex.application.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.ForgotPasswordActivity;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.daltabex.RegisterScreen;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    /**
     * Set only by openRegister and null until then, so every helper below needs that call to have
     * run first.
     */
    private RegisterScreen screen;

    private RegisterScreen openRegister() {
        // setup() takes the splash through create, start and resume, so its views exist before the
        // register button is clicked.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        return screen = open(splash, R.id.btnRegister, RegisterScreen.class);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks register and returns the message of the check that stopped it. */
    private String refusal() {
        click(screen, R.id.kayitol);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        // Closes the alert with its negative button so the form is back in front before the next
        // field is changed.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return message;
    }

    /** Picks an entry of the list dialog a field opens. */
    private void choose(int field, int item) {
        click(screen, field);
        // Item indices count from zero, in the list's own order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void fillValidForm(String nick, String email) {
        type(R.id.kullaniciadi, nick);
        type(R.id.eposta, email);
        // Index 1 is stored as gender "2" and index 0 below as relationship "1", as the first test
        // asserts, so the stored value is one above the index.
        choose(R.id.cinsiyet, 1);
        choose(R.id.iliskidurumu, 0);
        pickBirthday();
    }

    private void pickBirthday() {
        click(screen, R.id.dogumtarihi);
        DatePickerDialog picker = awaitDialog(DatePickerDialog.class);
        // DatePicker months count from zero, so (1990, 0, 2) is 2 January 1990 and the field reads
        // 1990-01-02.
        picker.updateDate(1990, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted by the dialog's button so the date field is filled before the
        // caller reads it.
        ShadowLooper.idleMainLooper();
    }

    private MaterialDialog registerAndAwaitDialog() {
        click(screen, R.id.kayitol);
        return awaitDialog(MaterialDialog.class);
    }

    @Test
    public void registersStoresTheSessionShowsTheTemporaryPasswordAndGoesToTheFortunes() throws Exception {
        openRegister();
        fillValidForm("ayse", "ayse@example.com");
        assertEquals("1990-01-02", ((EditText) screen.findViewById(R.id.dogumtarihi)).getText().toString());

        MaterialDialog done = registerAndAwaitDialog();

        Store.User user = server.store.byName("ayse");
        assertEquals("ayse@example.com", user.email);
        assertEquals("2", user.gender);
        assertEquals("1", user.relationship);
        assertEquals("1990-01-02", user.birthday);
        // The dialog shows the temporary password the server generated, which is read here from
        // the stored user.
        assertTrue(done.getContentView().getText().toString().contains(user.password));
        String session = new Prefs(screen).getSessionKey();
        // The session key saved in Prefs must be one the store maps to this user, and Globals must
        // hold that same key and the user id as text.
        assertEquals(Integer.valueOf(user.id), server.store.sessions.get(session));
        assertEquals(session, Globals.getInstance().getSessionKey());
        assertEquals(String.valueOf(user.id), Globals.getInstance().getUserId());

        done.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(start(FortunesListActivity.class, awaitStarted(screen)));
    }

    @Test
    public void eachCheckStopsTheSendWithItsMessageAndTheTermsComeFromTheServer() throws Exception {
        openRegister();
        // With an empty form the nick check fires first, and each later step fills one more field,
        // so the messages prove the order nick, mail, gender, relationship, birthday.
        assertEquals(screen.getString(R.string.empty_nick), refusal());
        type(R.id.kullaniciadi, "ayse");
        assertEquals(screen.getString(R.string.empty_mail), refusal());
        type(R.id.eposta, "ayse@example.com");
        assertEquals(screen.getString(R.string.empty_sex), refusal());
        choose(R.id.cinsiyet, 1);
        assertEquals(screen.getString(R.string.empty_rel), refusal());
        choose(R.id.iliskidurumu, 0);
        assertEquals(screen.getString(R.string.empty_birthday), refusal());
        pickBirthday();

        // Tapping the terms box unticks it and shows the terms; only their OK ticks it again.
        CheckBox terms = screen.findViewById(R.id.chkKK);
        click(screen, R.id.chkKK);
        Dialog dialog = awaitDialog();
        TextView text = dialog.findViewById(R.id.text);
        String expected = Html.fromHtml(server.store.data("texts").getJSONObject("sabitler")
                .getString("kullanim_kosullari")).toString();
        // Polls because the terms text is fetched from the server and arrives after the dialog is
        // already shown.
        await(() -> text.getText().toString().equals(expected));
        dialog.findViewById(R.id.dialogButtonCancel).performClick();
        assertFalse(terms.isChecked());
        assertEquals(screen.getString(R.string.terms_check_error), refusal());
        // No user was created, so the unticked box stopped the request before it reached the
        // server.
        assertTrue(server.store.byName("ayse") == null);

        click(screen, R.id.chkKK);
        awaitDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(terms.isChecked());
    }

    @Test
    public void aTakenNickIsOfferedAnotherAndAUsedMailOffersLogInOrANewPassword() throws Exception {
        // An existing account named ayse makes that nick taken.
        account("ayse", 0);
        openRegister();
        fillValidForm("ayse", "yeni@example.com");
        MaterialDialog taken = registerAndAwaitDialog();
        assertEquals(screen.getString(R.string.used_nick), taken.getTitleView().getText().toString());
        taken.getActionButton(DialogAction.POSITIVE).performClick();
        String suggested = ((EditText) screen.findViewById(R.id.kullaniciadi)).getText().toString();
        // The suggestion is the nick followed by three digits, for example ayse042.
        assertTrue(suggested.matches("ayse\\d{3}"));

        type(R.id.eposta, "ayse@example.com");
        MaterialDialog used = registerAndAwaitDialog();
        assertEquals(screen.getString(R.string.registered_mail_address), used.getTitleView().getText().toString());
        // Still only the first account, so neither refused attempt created a user.
        assertEquals(1, server.store.users.size());
        used.getActionButton(DialogAction.NEUTRAL).performClick();
        assertNotNull(start(ForgotPasswordActivity.class, awaitStarted(screen)));
    }
}
