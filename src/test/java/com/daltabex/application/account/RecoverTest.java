/*
 * Tests account recovery reached from a wrong password on LoginActivity. RecoverMyAccountActivity
 * shows masked contact details and sends a PIN by SMS or mail through the stub server. It logs in
 * with the right PIN and refuses a wrong one or one that was already used. The PIN is read back
 * from the stub's outgoing message list by keeping only the digits of the message.
 */
package com.daltabex.application.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.LoginActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.RecoverMyAccountActivity;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.util.Globals;
import com.daltabex.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RecoverTest extends AppTest {

    /** A wrong password on LoginActivity, then its dialog's "recover my account". */
    private RecoverMyAccountActivity recoverAfterAWrongPassword() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        LoginActivity login = open(splash, R.id.girisyap, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText("ayse");
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("forgotten");
        click(login, R.id.btnLogin);
        // On the wrong-password dialog the neutral button leads to recovery, while LoginTest uses
        // the negative one for the forgotten password.
        awaitDialog(MaterialDialog.class).getActionButton(DialogAction.NEUTRAL).performClick();
        return start(RecoverMyAccountActivity.class, awaitStarted(login));
    }

    /** Asks for a PIN by the option's row and returns the PIN the server sent to the address. */
    private String askPin(RecoverMyAccountActivity recover, int option, String address) throws Exception {
        View pinField = recover.findViewById(R.id.llPin);
        // The PIN field must be hidden until a send option is chosen; the wait below lasts until
        // the answer makes it visible.
        assertEquals(View.GONE, pinField.getVisibility());
        click(recover, option);
        await(() -> pinField.getVisibility() == View.VISIBLE);
        // Takes the first message sent to the address and keeps only its digits, so any other
        // digits in the message text would be joined onto the PIN.
        return otherSide("stub/giden-mesajlar", "alici", address).getJSONArray("result").getJSONObject(0)
                .getString("mesaj").replaceAll("\\D", "");
    }

    private static void sendPin(RecoverMyAccountActivity recover, String pin) {
        ((EditText) recover.findViewById(R.id.etPin)).setText(pin);
        click(recover, R.id.btnSend);
    }

    @Test
    public void aPinSentBySmsLogsInAfterAWrongPasswordAndAWrongPinIsRefused() throws Exception {
        Store.User user = account("ayse", 0);
        user.phone = "5551234567";
        RecoverMyAccountActivity recover = recoverAfterAWrongPassword();
        // 5551234567 shows its first three and last two digits with five stars between them; the
        // mail's local part ayse shows its first two letters followed by two stars.
        assertEquals("555*****67", ((TextView) recover.findViewById(R.id.tvSMS)).getText().toString());
        assertEquals("ay**@example.com", ((TextView) recover.findViewById(R.id.tvMail)).getText().toString());

        String pin = askPin(recover, R.id.cvSMS, "5551234567");
        // The wrong PIN always differs from the real one: it is 000000, or 111111 when 000000 is
        // the real PIN.
        sendPin(recover, pin.equals("000000") ? "111111" : "000000");
        awaitToast("PIN kodu hatalı.");
        // A refused PIN must not create a session.
        assertTrue(server.store.sessions.isEmpty());

        sendPin(recover, pin);
        assertNotNull(start(NewMainActivity.class, awaitStarted(recover)));
        assertEquals(Integer.valueOf(user.id), server.store.sessions.get(Globals.getInstance().getSessionKey()));
    }

    @Test
    public void anAccountWithoutAPhoneIsOfferedOnlyTheMailAndAUsedPinIsRefused() throws Exception {
        account("ayse", 0);
        RecoverMyAccountActivity recover = recoverAfterAWrongPassword();
        // With no phone in the store the SMS option is hidden, which leaves mail as the only
        // choice.
        assertEquals(View.GONE, recover.findViewById(R.id.cvSMS).getVisibility());

        String pin = askPin(recover, R.id.cvMail, "ayse@example.com");
        sendPin(recover, pin);
        // Waiting for the home to start shows that the PIN was accepted before it is tried again.
        awaitStarted(recover);

        // The same PIN a second time: it was good for one log-in only.
        RecoverMyAccountActivity again = start(RecoverMyAccountActivity.class, recover.getIntent());
        sendPin(again, pin);
        awaitToast("PIN kodu hatalı.");
        // Only the session from the first PIN log-in exists.
        assertEquals(1, server.store.sessions.size());
    }
}
