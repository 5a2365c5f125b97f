/*
 * Walks the free-credit path by phone from the credit page. The request screen checks SMS consent
 * before the number, and the stub server's outbox supplies the code that was sent. The verify
 * screen refuses a wrong code; the right one then adds 3 credits, taking 12 to 15, and leads back
 * home.
 */
package com.daltabex.application.credit;

import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.Promotion.GetPromotionCodeActivity;
import com.daltabex.application.daltabex.Promotion.VerifyPromotionCodeActivity;
import com.daltabex.stub.Store;

import org.junit.Test;

import static com.daltabex.application.credit.CreditPageTest.credit;
import static com.daltabex.application.credit.CreditPageTest.string;
import static com.daltabex.application.credit.CreditPageTest.text;
import static org.junit.Assert.assertEquals;

/** Free credit by phone: the credit page's free-credit card, a code sent by SMS, the code entered. */
public class PhonePromotionTest extends AppTest {

    @Test
    public void aCodeSentToThePhoneAddsItsCreditAndAWrongCodeIsRefused() throws Exception {
        Store.User user = account("ayse", 12);
        NewMainActivity home = logIn(user);
        BuyCreditPage page = open(home, R.id.btnBuyCredit, BuyCreditPage.class);
        GetPromotionCodeActivity ask = open(page, R.id.trying2, GetPromotionCodeActivity.class);

        click(ask, R.id.btnSend);
        awaitToast("Lütfen sms onayı veriniz.");
        ((CheckBox) ask.findViewById(R.id.cbSMS)).setChecked(true);
        click(ask, R.id.btnSend);
        awaitToast("Lütfen geçerli bir telefon numarası giriniz.");

        ((EditText) ask.findViewById(R.id.etPhone)).setText("532 123 45 67");
        // The spaced local number is sent in international form, as the outbox lookup by
        // +905321234567 below shows.
        VerifyPromotionCodeActivity verify = open(ask, R.id.btnSend, VerifyPromotionCodeActivity.class);
        String sms = otherSide("stub/giden-mesajlar", "alici", "+905321234567").getJSONArray("result")
                .getJSONObject(0).getString("mesaj");
        // The code is the last space-separated word of the SMS; for a message ending in " 4821"
        // this gives "4821".
        String code = sms.substring(sms.lastIndexOf(' ') + 1);

        ((EditText) verify.findViewById(R.id.etCode)).setText(code + "0");
        // The code with a digit appended differs from the one sent, so it must be refused without
        // touching the credit.
        click(verify, R.id.btnSend);
        awaitToast("Geçersiz promosyon kodu.");
        assertEquals(12, user.credit, 0);

        ((EditText) verify.findViewById(R.id.etCode)).setText(code);
        click(verify, R.id.btnSend);
        awaitToast(string(R.string.success));
        ((MaterialDialog) awaitDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The success dialog's negative button closed it, and the home screen is started next.
        NewMainActivity back = start(NewMainActivity.class, awaitStarted(verify));
        // Polls because home loads the credit after it starts.
        await(() -> text(back, R.id.tvCredit).equals(credit("15")));
        assertEquals(15, user.credit, 0);
    }
}
