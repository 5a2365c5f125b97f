/*
 * Covers the credit page's store payments: the card and PayPal buttons open a web page that posts
 * the session, Google Play buying fails where Play is absent, and the server's Google payment
 * service credits a purchase token only once. The first test installs PostRecordingWebView through
 * @Config, so the posted request can be read back from the view's shadow. The last test calls
 * WebServices.googlePayment directly through the googlePayment helper, which waits for whichever
 * callback answers.
 */
package com.daltabex.application.credit;

import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.WebviewActivity;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.singleton.GooglePayKotlinActivity;
import com.daltabex.application.util.Globals;
import com.daltabex.stub.Store;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import static com.daltabex.application.credit.CreditPageTest.credit;
import static com.daltabex.application.credit.CreditPageTest.text;
import static org.junit.Assert.assertEquals;

/** Google Play and the web payment pages (card, PayPal), opened from the credit page. */
public class StorePaymentTest extends AppTest {

    /** Records what the page posts: Robolectric's own WebView shadow records loadUrl only. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Each post overwrites both fields, so they hold only the latest request.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The body is decoded as UTF-8 so it can be compared with a plain form string.
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void cardAndPayPalOpenTheirPageWithTheSessionAndLanguagePosted() {
        Store.User user = account("ayse", 12);
        BuyCreditPage page = open(logIn(user), R.id.btnBuyCredit, BuyCreditPage.class);
        // The session the app holds after logging in must be one the store maps to this user.
        String session = Globals.getInstance().getSessionKey();
        assertEquals(Integer.valueOf(user.id), server.store.sessions.get(session));

        WebviewActivity card = open(page, R.id.buttonPayWithCreditCard, WebviewActivity.class);
        // Shadow.extract returns the recording shadow behind the page's WebView.
        PostRecordingWebView web = Shadow.extract(card.findViewById(R.id.webview));
        assertEquals("https://www.credit-shop.example/payby.me/index.php", web.postedUrl);
        // The posted form carries the session key and the language tr.
        assertEquals("session_key=" + session + "&lang=tr", web.postedData);
        assertEquals(credit("12"), text(card, R.id.tvCredit));

        WebviewActivity payPal = open(page, R.id.buttonPayWithPaypal, WebviewActivity.class);
        assertEquals("https://www.credit-shop.example/paypal-ecs/index.php",
                ((PostRecordingWebView) Shadow.extract(payPal.findViewById(R.id.webview))).postedUrl);
    }

    @Test
    public void withoutThePlayStoreGoogleCannotSellAndAPurchaseItDidNotListIsNotCredited() throws Exception {
        Store.User user = account("ayse", 12);
        BuyCreditPage page = open(logIn(user), R.id.btnBuyCredit, BuyCreditPage.class);
        GooglePayKotlinActivity google = open(page, R.id.buttonPayWithGoogle, GooglePayKotlinActivity.class);
        assertEquals(credit("12"), text(google, R.id.tvCredit));

        click(google, R.id.btnGooglePayment10);
        // Play is not available in this test run, so the purchase attempt ends in the general
        // error toast.
        awaitToast("Bir hata meydana geldi, daha sonra tekrar deneyin.");

        // A purchase reported to the screen is not taken: Play never listed the product here.
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"10kredi\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\"}";
        // Hands the screen a successful purchase directly; because the product was never listed,
        // no credit is added on the server or on screen.
        google.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK)
                .build(), new ArrayList<>(Collections.singletonList(new Purchase(purchase, "signature"))));
        // Runs any work the purchase handler posted before the credit is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(12, user.credit, 0);
        assertEquals(credit("12"), text(google, R.id.tvCredit));
    }

    @Test
    public void theServerCreditsAGooglePurchaseOncePerToken() {
        Store.User user = account("ayse", 12);
        logIn(user);
        String purchase = "{\"orderId\":\"GPA.2\",\"productId\":\"daltabex20credits\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2\"}";

        BaseResponse paid = googlePayment("20", purchase);
        // Status 0 is success, and 20 credits take 12 to 32.
        assertEquals(0, paid.getStatus());
        assertEquals(32, user.credit, 0);
        // The same purchase token a second time is refused with 131 and adds nothing.
        assertEquals(131, googlePayment("20", purchase).getStatus());
        // A purchase with no token or order is refused with 130.
        assertEquals(130, googlePayment("20", "{\"productId\":\"daltabex50\"}").getStatus());
        assertEquals(32, user.credit, 0);
    }

    private static BaseResponse googlePayment(String amount, String purchase) {
        // A one-element array lets the anonymous handler store the reply where this method can
        // still read it.
        BaseResponse[] reply = new BaseResponse[1];
        WebServices.googlePayment(amount, purchase, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                reply[0] = baseResponse;
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // Failures are kept too, so the caller can check their status.
                reply[0] = baseResponse;
            }
        });
        // Polls until one of the callbacks has stored the reply.
        await(() -> reply[0] != null);
        return reply[0];
    }
}
