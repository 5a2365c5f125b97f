/*
 * Tests the screens behind the home screen's "necessary things" button, meaning the blacklist, the
 * fortune history, the payment history, the FAQ and the terms, against the stub server that
 * AppTest provides. Each test first calls necessaryThings, which creates an account, logs it in
 * and opens the hub. It also stores the user and home fields that later steps read. The test then
 * seeds the stub store, either directly through user.extra and fortunes or through otherSide
 * endpoints, and opens a sub-screen. It asserts on the rows that screen lays out and on the store
 * after clicks.
 */
package com.daltabex.application.home;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.KullanimKosullari;
import com.daltabex.application.daltabex.NecessaryThings.BlacklistActivity;
import com.daltabex.application.daltabex.NecessaryThings.FAQActivity;
import com.daltabex.application.daltabex.NecessaryThings.FortuneHistoryActivity;
import com.daltabex.application.daltabex.NecessaryThings.NecessaryThingsActivity;
import com.daltabex.application.daltabex.NecessaryThings.PaymentHistoryActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.stub.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NecessaryThingsTest extends AppTest {

    /**
     * Both fields are only set by necessaryThings, so every test must call it before reading them.
     */
    private Store.User user;
    private NewMainActivity home;

    /**
     * The credit goes straight into the new account, and the test that sends a reading is the one
     * that starts with 100.
     */
    private NecessaryThingsActivity necessaryThings(double credit) {
        user = account("ayse", credit);
        home = logIn(user);
        return open(home, R.id.btnNecessaryThings, NecessaryThingsActivity.class);
    }

    /** The list's row at the position, once loaded and laid out. */
    private static View row(RecyclerView list, int position) {
        // await repeats the check until it is true. Each try forces a measure and layout into a
        // fixed 480x800 box, because a RecyclerView creates child views only during layout.
        // Without the layout, getChildCount stays 0 even after the adapter has loaded.
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > position;
        });
        // getChildAt indexes the laid-out children, which match adapter positions only while the
        // list sits at its top and the row fits inside the 800 px height.
        return list.getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void unblocksABlockedTeller() throws Exception {
        NecessaryThingsActivity things = necessaryThings(0);
        // The blacklist lives on the server as the user's "karaliste" array of teller ids as
        // strings. It is put in before the screen opens so that the screen loads it, and the stub
        // names teller "7" as asserted below.
        user.extra.put("karaliste", new JSONArray().put("7"));
        BlacklistActivity blacklist = open(things, R.id.btnBlackList, BlacklistActivity.class);
        RecyclerView list = blacklist.findViewById(R.id.rvFortunes);
        View teller = row(list, 0);
        assertEquals("AyseAbla", text(teller, R.id.falciadi));

        // The block button on a blacklist row unblocks the teller. Success shows the toast and the
        // empty-state view, empties the adapter and empties the stored array.
        teller.findViewById(R.id.btnBlock).performClick();
        awaitToast("Kara listeden çıkarıldı.");
        await(() -> blacklist.findViewById(R.id.tvEmptyBlacklist).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, user.extra.getJSONArray("karaliste").length());
    }

    @Test
    public void unblockingOneKeepsTheRestOfALongBlacklist() throws Exception {
        NecessaryThingsActivity things = necessaryThings(0);
        JSONArray blocked = new JSONArray().put("7");
        // The ids 9001 to 9011 join "7", making 12 entries. Unblocking the first must leave
        // exactly the other 11 on screen.
        for (int i = 1; i <= 11; i++) {
            blocked.put(String.valueOf(9000 + i));
        }
        user.extra.put("karaliste", blocked);
        BlacklistActivity blacklist = open(things, R.id.btnBlackList, BlacklistActivity.class);
        RecyclerView list = blacklist.findViewById(R.id.rvFortunes);

        row(list, 0).findViewById(R.id.btnBlock).performClick();
        awaitToast("Kara listeden çıkarıldı.");
        await(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void mailsAReadingOnceItIsInterpreted() throws Exception {
        NecessaryThingsActivity things = necessaryThings(100);
        BaseResponse[] sent = new BaseResponse[1];
        // Sends a dream reading through WebServices directly rather than through the UI. The
        // one-element array lets the handler hand the response out of the anonymous class. On
        // failure it stays null and the await below never succeeds.
        WebServices.sendRuyaYorumu("10", "RuyaciSelin", "Ayşe Yılmaz", "2", "1", "01.01.1990",
                "Denizde yüzüyordum.", new WebServices.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        sent[0] = response;
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                    }
                });
        await(() -> sent[0] != null);
        // The response's fals_FID is the key of the new fortune in the stub store, and its FID is
        // what the interpretation endpoint needs.
        JSONObject fortune = server.store.fortunes.get(sent[0].getDataJson().getJSONObject("result").getString("fals_FID"));

        FortuneHistoryActivity history = open(things, R.id.btnFortuneHistory, FortuneHistoryActivity.class);
        View reading = row(history.findViewById(R.id.rvFortunes), 0);
        assertEquals("RuyaciSelin", text(reading, R.id.tvTeller));
        assertEquals(fortune.getString("TRCID"), text(reading, R.id.tvTRCID));
        // The history shows the credit as "25" with the short credit word glued on, while the
        // payment history puts a space between them.
        assertEquals("25" + history.getString(R.string.credit_in_short), text(reading, R.id.tvCredit));

        // Mailing before the teller has interpreted gives only a toast. otherSide then interprets
        // the fortune through the stub, and the second click mails the account's address and
        // raises mail_sayisi from 0 to 1.
        reading.findViewById(R.id.ivMail).performClick();
        awaitToast("Falınız henüz yorumlanmadı.");
        otherSide("stub/fal-yorumla", "fal_id", fortune.getString("FID"), "yorum", "Yolculuk var.");
        reading.findViewById(R.id.ivMail).performClick();
        awaitToast("Fal yorumunuz ayse@example.com adresine gönderildi.");
        assertEquals(1, fortune.getInt("mail_sayisi"));
    }

    @Test
    public void listsAPaymentAsSuccessful() throws Exception {
        NecessaryThingsActivity things = necessaryThings(0);
        // The stub endpoint grants a 20-credit gift. The buy page shows its card only once it has
        // loaded, and claiming it moves the balance from 0 to 20.
        otherSide("stub/hediye-ver", "users_id", String.valueOf(user.id), "kredi", "20", "aciklama", "Bayram hediyesi");
        BuyCreditPage buy = open(home, R.id.btnBuyCredit, BuyCreditPage.class);
        await(() -> buy.findViewById(R.id.cvGift).getVisibility() == View.VISIBLE);
        click(buy, R.id.llGift);
        await(() -> user.credit == 20);

        PaymentHistoryActivity payments = open(things, R.id.btnPaymentHistory, PaymentHistoryActivity.class);
        View payment = row(payments.findViewById(R.id.rvFortunes), 0);
        assertEquals("20 " + payments.getString(R.string.credit_in_short), text(payment, R.id.tvCredit));
        assertEquals("Hediye", text(payment, R.id.tvType));
        TextView status = payment.findViewById(R.id.tvStatus);
        assertEquals("Başarılı", status.getText().toString());
        assertEquals(Color.BLACK, status.getCurrentTextColor());
    }

    @Test
    public void showsTheFaqAndTheTerms() {
        NecessaryThingsActivity things = necessaryThings(0);
        FAQActivity faq = open(things, R.id.btnSSS, FAQActivity.class);
        // The FAQ and terms texts arrive asynchronously, so the test waits on their opening words
        // and reads them through the window's decor view.
        await(() -> text(faq.getWindow().getDecorView(), R.id.tvFaq).startsWith("Sıkça Sorulan Sorular"));

        KullanimKosullari terms = open(things, R.id.btnPrivacy, KullanimKosullari.class);
        await(() -> text(terms.getWindow().getDecorView(), R.id.tvKullanimKosullari).startsWith("Kullanım Koşulları")
                && text(terms.getWindow().getDecorView(), R.id.tvGizlilikPolitikasi).startsWith("Gizlilik Bildirimi"));
    }
}
