/*
 * Tests ProfileActivity against the stub server. It covers loading the stored user into the form,
 * the order of save checks, refusal of another account's email, the password dialog, freezing the
 * account and switching language. Tests set Store.User fields before profileOf logs in and opens
 * the profile, so the form loads them. They act through clicks and Robolectric's dialog shadows
 * and assert on both the widgets and the server-side user. A successful save starts
 * NewMainActivity, so waiting for that start marks the end of the save.
 */
package com.daltabex.application.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.LoginActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.ProfileActivity;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.util.Prefs;
import com.daltabex.stub.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    private ProfileActivity profileOf(Store.User user) {
        return open(logIn(user), R.id.btnProfile, ProfileActivity.class);
    }

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsEditsAndSavesTheProfileWithANewPicture() throws Exception {
        Store.User user = account("ayse", 10);
        user.gender = "2";
        user.relationship = "1";
        // The stored birthday is shown as-is, while the phone shows without its leading "+90" yet
        // is saved back unchanged as "+905321234567".
        user.birthday = "1990-03-05";
        user.phone = "+905321234567";
        ProfileActivity profile = profileOf(user);
        // The form fills after the server replies, so the email arriving is the sign to read the
        // other fields.
        await(() -> text(profile, R.id.eposta).equals("ayse@example.com"));
        assertEquals("ayse", text(profile, R.id.etUsername));
        // Stored gender "2" shows as the woman string, and relationship "1" shows as rel1.
        assertEquals(profile.getString(R.string.woman), text(profile, R.id.cinsiyet));
        assertEquals(profile.getString(R.string.rel1), text(profile, R.id.iliskidurumu));
        assertEquals("1990-03-05", text(profile, R.id.dogumtarihi));
        assertEquals("5321234567", text(profile, R.id.etPhone));

        ((EditText) profile.findViewById(R.id.eposta)).setText("ayse.yeni@example.com");
        click(profile, R.id.cinsiyet);
        // Item 0 of the gender dialog is man, stored as "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(profile.getString(R.string.man), text(profile, R.id.cinsiyet));
        // Tapping the picture opens a chooser, and pickImage supplies an image to it.
        click(profile, R.id.profile_picture_image_view);
        pickImage(profile);
        click(profile, R.id.kayitol);

        // awaitStarted returns the intent the profile fired after saving, and start launches
        // NewMainActivity from it.
        start(NewMainActivity.class, awaitStarted(profile));
        assertEquals("ayse.yeni@example.com", user.email);
        assertEquals("1", user.gender);
        assertEquals("+905321234567", user.phone);
        // The compressed picture was uploaded after the save and is served back at its URL.
        File[] compressed = new File(profile.getCacheDir(), "images").listFiles();
        // Exactly one compressed file must exist for the comparison below to pick the uploaded
        // one.
        assertEquals(1, compressed.length);
        try (InputStream served = new URL(user.avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), served.readAllBytes());
        }
    }

    /**
     * The save checks run in a fixed order: email, then sex, then relationship. Each refusal shows
     * its own toast, and the fields are filled one at a time to reach the next check.
     */
    @Test
    public void refusesASaveUntilEmailSexAndRelationshipAreGiven() {
        Store.User user = account("ayse", 0);
        ProfileActivity profile = profileOf(user);
        EditText email = profile.findViewById(R.id.eposta);
        await(() -> email.getText().toString().equals("ayse@example.com"));
        // This short address is refused with the empty_mail message even though it has an @ and a
        // dot.
        email.setText("a@b.co");
        click(profile, R.id.kayitol);
        awaitToast(profile.getString(R.string.empty_mail));
        email.setText("ayse@example.com");
        click(profile, R.id.kayitol);
        awaitToast(profile.getString(R.string.empty_sex));
        click(profile, R.id.cinsiyet);
        // Positions are zero-based and the stored codes are position plus one. Gender item 1 is
        // saved as "2", and relationship item 2 shows rel3 and is saved as "3".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(profile, R.id.kayitol);
        awaitToast(profile.getString(R.string.empty_rel));
        click(profile, R.id.iliskidurumu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(profile.getString(R.string.rel3), text(profile, R.id.iliskidurumu));

        click(profile, R.id.kayitol);
        start(NewMainActivity.class, awaitStarted(profile));
        assertEquals("2", user.gender);
        assertEquals("3", user.relationship);
    }

    @Test
    public void refusesTheEmailOfAnotherAccount() {
        account("fatma", 0);
        Store.User user = account("ayse", 0);
        user.gender = "1";
        user.relationship = "1";
        ProfileActivity profile = profileOf(user);
        await(() -> text(profile, R.id.eposta).equals("ayse@example.com"));
        ((EditText) profile.findViewById(R.id.eposta)).setText("fatma@example.com");
        click(profile, R.id.kayitol);
        awaitToast("Bu e-posta adresi başka bir üyelikte kayıtlı.");
        // No started activity means the save stopped at the refusal.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void changesThePasswordOnceTheServerAcceptsIt() {
        Store.User user = account("ayse", 0);
        ProfileActivity profile = profileOf(user);
        // "abc" is under six characters, so the password stays the "secret1" the account was
        // created with.
        changePassword(profile, "abc");
        awaitToast("Şifreniz en az 6 karakter olmalıdır.");
        assertEquals("secret1", user.password);

        changePassword(profile, "yenisifre");
        awaitToast(profile.getString(R.string.password_updated));
        assertEquals("yenisifre", user.password);
    }

    /**
     * Both fields get the same text, so only the length rule can cause a refusal.
     */
    private static void changePassword(ProfileActivity profile, String password) {
        click(profile, R.id.btnChangePass);
        Dialog dialog = awaitDialog();
        ((EditText) dialog.findViewById(R.id.etNewPass)).setText(password);
        ((EditText) dialog.findViewById(R.id.etNewPass2)).setText(password);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
    }

    @Test
    public void freezesTheAccountAndTheNextLogInMeetsTheFrozenState() {
        Store.User user = account("ayse", 0);
        ProfileActivity profile = profileOf(user);
        click(profile, R.id.closeAccount);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Freezing logs out. The app lands on Splash, the server drops every session and the
        // stored session key becomes empty.
        Splash splash = start(Splash.class, awaitStarted(profile));
        assertTrue(user.frozen);
        assertTrue(server.store.sessions.isEmpty());
        assertEquals("", new Prefs(profile).getSessionKey());

        // Logging in again with the old credentials gives the frozen dialog instead of a session.
        LoginActivity login = open(splash, R.id.girisyap, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText("ayse");
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("secret1");
        click(login, R.id.btnLogin);
        MaterialDialog frozen = awaitDialog(MaterialDialog.class);
        assertEquals(login.getString(R.string.login_frozen_title), frozen.getTitleView().getText().toString());
        assertTrue(frozen.getContentView().getText().toString().startsWith("Hesabınız dondurulmuş"));
    }

    @Test
    public void changesTheLanguageAndReopensInIt() {
        ProfileActivity profile = profileOf(account("ayse", 0));
        click(profile, R.id.btnChangeLanguage);
        MaterialDialog languages = awaitDialog(MaterialDialog.class);
        ViewGroup items = languages.getRecyclerView();
        // The dialog lists three languages, with English at index 1.
        await(() -> items.getChildCount() == 3);
        assertEquals("English", ((TextView) items.getChildAt(1).findViewById(R.id.md_title)).getText().toString());
        items.getChildAt(1).performClick();

        // Choosing a language saves "en" to Prefs and finishes the profile, which then restarts
        // and shows the button in the new language.
        assertEquals("en", new Prefs(profile).getLanguage());
        assertTrue(profile.isFinishing());
        ProfileActivity reopened = start(ProfileActivity.class, awaitStarted(profile));
        assertEquals("English", ((Button) reopened.findViewById(R.id.btnChangeLanguage)).getText().toString());
    }
}
