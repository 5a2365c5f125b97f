/*
 * Tests the credit page reached from the home screen: which payment options it shows, promotion
 * codes entered in its dialog, and a gift granted through otherSide. The static helpers text,
 * visibility, string and credit are package-visible and reused by the other credit tests. Each
 * test creates an account with 12 credits. It then checks both the screen and the stored user,
 * whose credit field changes in place as the server handles each request.
 */
package com.daltabex.application.credit;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.stub.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The credit page: reached from the home, it shows the credit, takes promotion codes and gifts. */
public class CreditPageTest extends AppTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** A text of the app's resources, in the language the tests run in. */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String credit(String amount) {
        // Formats a credit as a screen shows it on opening; for example, credit("12") is 12
        // followed by a space and the short credit unit.
        return amount + " " + string(R.string.credit_in_short);
    }

    @Test
    public void theHomeCreditAndButtonOpenTheCreditPageWithTheCreditAndItsOptions() {
        NewMainActivity home = logIn(account("ayse", 12));
        assertEquals(credit("12"), text(home, R.id.tvCredit));

        // Both the credit text and the buy button open the same page.
        BuyCreditPage page = open(home, R.id.tvCredit, BuyCreditPage.class);
        assertEquals(credit("12"), text(page, R.id.tvCredit));
        for (int id : new int[]{R.id.buttonPayWithGoogle, R.id.buttonPayWithCreditCard, R.id.buttonPayWithPaypal,
                R.id.buttonPromotion, R.id.trying2}) {
            assertEquals(View.VISIBLE, visibility(page, id));
        }
        for (int id : new int[]{R.id.buttonPayWithPayByMe, R.id.buttonPayWithSms, R.id.btnEFT, R.id.cvGift}) {
            assertEquals(View.GONE, visibility(page, id));
        }
        open(home, R.id.btnBuyCredit, BuyCreditPage.class);
    }

    @Test
    public void aPromotionCodeAddsItsCreditOnceAndAnUnknownCodeShowsTheServersMessage() {
        Store.User user = account("ayse", 12);
        BuyCreditPage page = open(logIn(user), R.id.btnBuyCredit, BuyCreditPage.class);

        enterPromotionCode(page, "hosgeldin");
        awaitToast(string(R.string.credit_success));
        // The code adds 5 credits, taking 12 to 17, and after the update the field holds the bare
        // number without the unit.
        assertEquals("17", text(page, R.id.tvCredit));
        // A delta of 0 asks for an exact match of the floating-point credit.
        assertEquals(17, user.credit, 0);

        // The same code in capitals counts as already used, so codes are matched regardless of
        // case.
        enterPromotionCode(page, "HOSGELDIN");
        awaitToast("Bu promosyon kodunu daha önce kullandınız.");
        enterPromotionCode(page, "YOKBOYLEKOD");
        awaitToast("Geçersiz promosyon kodu.");
        assertEquals(17, user.credit, 0);
    }

    private static void enterPromotionCode(BuyCreditPage page, String code) {
        click(page, R.id.buttonPromotion);
        Dialog dialog = awaitDialog();
        ((EditText) dialog.findViewById(R.id.etPromotion)).setText(code);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
    }

    @Test
    public void aGiftOfTheServerShowsOnTheCardAndATapAddsItsCreditOnce() throws Exception {
        Store.User user = account("ayse", 12);
        NewMainActivity home = logIn(user);
        otherSide("stub/hediye-ver", "users_id", String.valueOf(user.id), "kredi", "4", "aciklama", "Bayram hediyesi");

        BuyCreditPage page = open(home, R.id.btnBuyCredit, BuyCreditPage.class);
        // Polls because the gift is fetched after the page opens.
        await(() -> visibility(page, R.id.cvGift) == View.VISIBLE);
        assertEquals("Bayram hediyesi", text(page, R.id.tvGiftTitle));
        assertEquals("Hediye 4 kredinizi almak için tıklayın.", text(page, R.id.tvGiftAmount));

        click(page, R.id.llGift);
        awaitToast(string(R.string.credit_success));
        // The 4-credit gift takes 12 to 16, and the card is hidden once claimed.
        await(() -> text(page, R.id.tvCredit).equals("16"));
        assertEquals(View.GONE, visibility(page, R.id.cvGift));
        assertEquals(16, user.credit, 0);

        click(page, R.id.llGift);
        // A second tap finds no gift and leaves the credit as it was.
        awaitToast("Hediye bulunamadı.");
        assertEquals(16, user.credit, 0);
    }
}
