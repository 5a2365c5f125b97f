/*
 * Reaches ForgotPasswordActivity from Splash through LoginActivity and checks three requests in
 * order against the stub server. An address refused with the empty_mail toast comes first, then an
 * address no account has, then the account's own address, which gets a new password mailed to it.
 */
package com.daltabex.application.account;

import android.widget.EditText;

import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.ForgotPasswordActivity;
import com.daltabex.application.daltabex.LoginActivity;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.stub.Store;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends AppTest {

    private ForgotPasswordActivity screen;

    /**
     * The answer arrives later, so each call is followed by awaitToast.
     */
    private void ask(String email) {
        ((EditText) screen.findViewById(R.id.kullaniciadi)).setText(email);
        click(screen, R.id.girisyap);
    }

    @Test
    public void aKnownAddressGetsANewPasswordAShortOneIsRefusedAnUnknownOneIsNamed() throws Exception {
        Store.User user = account("ayse", 0);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        LoginActivity login = open(splash, R.id.girisyap, LoginActivity.class);
        screen = open(login, R.id.btnForgotPassword, ForgotPasswordActivity.class);

        ask("a@b.co");
        awaitToast(screen.getString(R.string.empty_mail));
        ask("nobody@example.com");
        awaitToast(screen.getString(R.string.invalid_mail));
        // The unknown address must leave the stored password untouched, so the change that follows
        // can only come from the known address.
        assertEquals("secret1", user.password);

        ask("ayse@example.com");
        awaitToast(screen.getString(R.string.pass_to_the_mail));
        assertNotEquals("secret1", user.password);
        // The stub must list exactly one message for the address, and that message must carry the
        // new password the store now holds.
        JSONArray mails = otherSide("stub/giden-mesajlar", "alici", "ayse@example.com").getJSONArray("result");
        assertEquals(1, mails.length());
        assertTrue(mails.getJSONObject(0).getString("mesaj").contains(user.password));
    }
}
