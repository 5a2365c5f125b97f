/*
 * Drives the mobile-bill screen and the SMS-code screen against the stub server, checking
 * balances, toasts and alert messages. The bill tests pick an amount and submit. They then read
 * the operator's SMS from the stub's log of sent messages, cut the reference out of it and confirm
 * that reference through otherSide. After that the balance rises and a delayed check in the app
 * shows the success toast. The SMS-code test fetches a password from the stub and submits it
 * twice, expecting the second use to be refused. awaitAlert and otherSideSent are the shared waits
 * the tests build on.
 */
package com.daltabex.application.credit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.singleton.PayByMe;
import com.daltabex.application.singleton.PayWithSms;
import com.daltabex.application.util.Prefs;
import com.daltabex.stub.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.daltabex.application.credit.CreditPageTest.credit;
import static com.daltabex.application.credit.CreditPageTest.string;
import static com.daltabex.application.credit.CreditPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mobile-bill payment (PayByMe) and the SMS-code payment (PayWithSms). The credit page hides
 * their buttons; the screens still work when opened, and PayWithSms is reached from PayByMe.
 */
public class MobilePaymentTest extends AppTest {

    /** The message of the latest alert dialog that is not a progress dialog, once it shows. */
    private static String awaitAlert() {
        // ProgressDialog is itself an AlertDialog, so without the second check the wait could end
        // on the spinner shown while a request runs and return its message instead of the
        // result's.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aMobileBillPaymentIsCreditedWhenTheOperatorConfirmsIt() throws Exception {
        Store.User user = account("ayse", 12);
        user.phone = "+905321234567";
        NewMainActivity home = logIn(user);
        PayByMe pay = start(PayByMe.class, new Intent(home, PayByMe.class));
        // The phone field is prefilled from the account's number with its first three characters
        // dropped: +905321234567 becomes 5321234567.
        await(() -> text(pay, R.id.editTPhoneNumber).equals("5321234567"));

        // Three submits in order: first with no amount chosen, then with a six-digit number, then
        // with all ten digits; only the last one reaches the operator.
        click(pay, R.id.buttonConfirm);
        awaitToast("Lütfen almak istediğiniz kredi miktarını seçiniz.");
        ((RadioButton) pay.findViewById(R.id.radioCredit_10)).setChecked(true);
        ((EditText) pay.findViewById(R.id.editTPhoneNumber)).setText("532123");
        click(pay, R.id.buttonConfirm);
        awaitToast("Lütfen telefon numaranızı giriniz.");

        ((EditText) pay.findViewById(R.id.editTPhoneNumber)).setText("5321234567");
        click(pay, R.id.buttonConfirm);
        assertEquals("Telefonunuza gelen ödeme mesajını onaylayınız. Onayınızın ardından krediniz hesabınıza "
                + "yüklenecektir.", awaitAlert());
        String sms = otherSide("stub/giden-mesajlar", "alici", "5321234567").getJSONArray("result")
                .getJSONObject(0).getString("mesaj");
        // The reference sits between "(ref " and the first closing parenthesis: for a message
        // ending "(ref 42)", the start index lands on the 4 and the cut stops before the ), giving
        // "42". This relies on no ) appearing earlier in the message.
        String refId = sms.substring(sms.indexOf("(ref ") + 5, sms.indexOf(')'));
        // Sending the SMS alone leaves the balance at 12; credit moves only when the operator
        // confirms.
        assertEquals(12, user.credit, 0);

        otherSide("stub/mobil-odeme-onayla", "refId", refId);
        // Confirming adds the 10 chosen through radioCredit_10, taking 12 to 22.
        assertEquals(22, user.credit, 0);
        // Runs a minute of the main looper so the app's delayed check fires and shows the success
        // toast.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        awaitToast(string(R.string.success));
    }

    /** Left while the payment starts, the screen shows no alert; the check a minute later still runs. */
    @Test
    public void aMobileBillPaymentLeftWhileItStartsStillGetsItsCheck() throws Exception {
        Store.User user = account("ayse", 12);
        user.phone = "+905321234567";
        PayByMe pay = start(PayByMe.class, new Intent(logIn(user), PayByMe.class));
        await(() -> text(pay, R.id.editTPhoneNumber).equals("5321234567"));
        ((RadioButton) pay.findViewById(R.id.radioCredit_10)).setChecked(true);
        // Counts the dialogs shown so far, so the loop at the end inspects only those the payment
        // opened.
        int shown = ShadowDialog.getShownDialogs().size();
        click(pay, R.id.buttonConfirm);
        // Cancels the spinner and backs out of the screen right after submitting, before any
        // result can be shown there.
        ShadowDialog.getLatestDialog().cancel();
        pay.onBackPressed();
        // The SMS still goes out after the screen was left.
        await(() -> otherSideSent("5321234567").length() == 1);
        String sms = otherSideSent("5321234567").getJSONObject(0).getString("mesaj");
        otherSide("stub/mobil-odeme-onayla", "refId", sms.substring(sms.indexOf("(ref ") + 5, sms.indexOf(')')));
        // Each poll advances the looper a minute, until the delayed check has run and toasted
        // success.
        await(() -> {
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            return string(R.string.success).equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(22, user.credit, 0);
        // Only progress dialogs may appear after the submit; any other dialog here means the left
        // screen still showed an alert.
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertTrue(dialog instanceof ProgressDialog);
        }
    }

    /** The SMS the operator sent to the number, as the server's log of sent messages holds them. */
    private org.json.JSONArray otherSideSent(String number) {
        // Turns any failure into an unchecked AssertionError, so the call fits inside an await
        // condition without a throws clause or try block.
        try {
            return otherSide("stub/giden-mesajlar", "alici", number).getJSONArray("result");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSmsPaymentFromPayByMeTakesThePasswordTheOperatorSentOnce() throws Exception {
        Store.User user = account("ayse", 12);
        NewMainActivity home = logIn(user);
        PayByMe payByMe = start(PayByMe.class, new Intent(home, PayByMe.class));
        // PayWithSms is reached by tapping tvInfo on PayByMe.
        PayWithSms pay = open(payByMe, R.id.tvInfo, PayWithSms.class);
        // On arrival, the screen shows the account's 12 credits.
        assertEquals(credit("12"), text(pay, R.id.tvCredit));
        // Asks the stub for the password the operator sends to this number for keyword TMK10;
        // mobil_key holds it.
        String password = otherSide("stub/sms-odeme", "kelime", "TMK10", "gsm_no", "5321234567")
                .getJSONObject("result").getString("mobil_key");

        ((EditText) pay.findViewById(R.id.eTextPassword)).setText(password);
        click(pay, R.id.buttonSend);
        assertEquals("Kredi Alımınız Gerçekleşmiştir.", awaitAlert());
        assertEquals(22, user.credit, 0);
        // The new balance is also stored in Prefs, as the string "22".
        assertEquals("22", new Prefs(pay).getCredit());

        // Dismissing the success alert makes the next awaitAlert wait for a newly shown dialog
        // instead of returning this message again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The same password sent a second time is refused and the balance stays at 22, so each
        // password works once.
        click(pay, R.id.buttonSend);
        assertEquals("Girdiğiniz Şifre Geçersizdir.", awaitAlert());
        assertEquals(22, user.credit, 0);
    }
}
