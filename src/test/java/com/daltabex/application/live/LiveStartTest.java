/*
 * Covers starting a live fortune: picking a type on the live tab, choosing a teller, preparing the
 * cups or the cards, and the charge, server record and chat messages that follow. The tests use
 * helpers from LiveTest. liveTellers gives the teller list for an ftype, and tapTeller picks a
 * teller by name. pick and btnRandom fill in the cups or the cards, and confirmStart takes the
 * prepare screen through to the chat screen. Afterwards the tests read the fortune from the stub's
 * store and its chat from the message documents.
 */
package com.daltabex.application.live;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.daltabex.LiveFortuneDetailActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.PrepareCoffeeActivity;
import com.daltabex.application.daltabex.PrepareTarotActivity;
import com.daltabex.application.daltabex.TellerListActivity;
import com.google.firebase.firestore.DocumentSnapshot;
import com.daltabex.stub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: choosing a live teller, preparing the cups or the cards, and starting. */
public class LiveStartTest extends LiveTest {

    @Test
    public void choosesALiveTellerForTheTypeChosenOnTheLiveTab() {
        NewMainActivity home = logIn(account("deniz", 100));
        FortunesListActivity list = open(home, R.id.btnNewFortune, FortunesListActivity.class);
        // Tapping type "16" and choosing item 0 starts the teller list with ftype "25".
        tapType(list, "16");
        chooseItem(0);
        Intent intent = awaitStarted(list);
        assertEquals("25", intent.getStringExtra("ftype"));

        TellerListActivity tellers = start(TellerListActivity.class, intent);
        RecyclerView rows = tellers.findViewById(R.id.rvTellers);
        // Only AyseAbla is listed for ftype 25, priced at 60.
        assertEquals(Arrays.asList("AyseAbla"), tellerNames(rows));
        assertEquals("60", text(rows.getChildAt(0), R.id.tvPrice));
        tapTeller(rows, "AyseAbla");
        // The teller's id, 7, and the ftype are passed on to the cups screen.
        Intent prepare = awaitStarted(tellers);
        assertEquals(PrepareCoffeeActivity.class.getName(), prepare.getComponent().getClassName());
        assertEquals("7", prepare.getStringExtra("falci_id"));
        assertEquals("25", prepare.getStringExtra("ftype"));
    }

    @Test
    public void sendsTheCupPhotosAndStartsALiveCoffeeFortune() {
        Store.User user = account("deniz", 100);
        TellerListActivity tellers = liveTellers(logIn(user), "25");
        tapTeller(tellers.findViewById(R.id.rvTellers), "AyseAbla");
        PrepareCoffeeActivity coffee = start(PrepareCoffeeActivity.class, awaitStarted(tellers));
        pick(coffee, R.id.ivCoffee1);
        pick(coffee, R.id.ivCoffee2);
        // With only two cups picked, send just toasts and nothing starts.
        click(coffee, R.id.btnSend);
        assertEquals("En az 3 adet resim ekleyin", ShadowToast.getTextOfLatestToast());

        pick(coffee, R.id.ivCoffee3);
        click(coffee, R.id.btnSend);
        LiveFortuneDetailActivity chat = confirmStart(coffee);
        String falId = chat.getIntent().getStringExtra("fal_id");
        // The server's record of the fortune, keyed by the fal_id the chat screen was opened with.
        JSONObject fortune = server.store.fortunes.get(falId);
        // 100 less the listed price of 60 leaves 40.
        assertEquals(40, user.credit, 0);
        assertEquals(3, fortune.optJSONArray("fal_resimleri").length());
        assertTrue(fortune.optBoolean("falciya_bildirildi"));
        // The TRCID the server stored matches the trcid on the fortune's chat document, which ties
        // the record to its chat.
        assertEquals(fortune.optString("TRCID"), fortuneDocument(falId).get("trcid"));

        List<DocumentSnapshot> messages = messages(falId);
        assertEquals(1, messages.size());
        // The photos reach the chat as one message, and images[2] equals the third stored
        // image_src, so their order is kept.
        assertEquals("multiple images", messages.get(0).getData().get("type"));
        assertEquals(fortune.optJSONArray("fal_resimleri").optJSONObject(2).optString("image_src"),
                ((List<?>) messages.get(0).getData().get("images")).get(2));
        await(() -> shown(chat) == 1);
        // Tapping that message opens the viewer on all 3 photos.
        row(chat, 0).findViewById(R.id.rlContainer).performClick();
        assertEquals(3, viewerImages());
    }

    @Test
    public void drawsTheTarotCardsAndStartsALiveTarotFortune() {
        Store.User user = account("deniz", 100);
        TellerListActivity tellers = liveTellers(logIn(user), "26");
        RecyclerView rows = tellers.findViewById(R.id.rvTellers);
        // ftype 26 lists both tellers, in this order.
        assertEquals(Arrays.asList("AyseAbla", "TarotcuMert"), tellerNames(rows));
        tapTeller(rows, "TarotcuMert");
        PrepareTarotActivity tarot = start(PrepareTarotActivity.class, awaitStarted(tellers));
        // Five draws give five cards; this fortune costs 50, leaving 50.
        for (int i = 0; i < 5; i++) {
            click(tarot, R.id.btnRandom);
        }
        LiveFortuneDetailActivity chat = confirmStart(tarot);
        String falId = chat.getIntent().getStringExtra("fal_id");
        assertEquals(50, user.credit, 0);

        // The first chat message carries all 5 cards as a single "multiple cards" entry.
        Map<String, Object> cards = messages(falId).get(0).getData();
        assertEquals("multiple cards", cards.get("type"));
        assertEquals(5, ((List<?>) cards.get("cards")).size());
        await(() -> shown(chat) == 1);
    }

    @Test
    public void aCoffeeFortuneChosenOnTheLiveTabSendsTheCupsPicked() {
        Store.User user = account("deniz", 100);
        FortunesListActivity list = open(logIn(user), R.id.btnNewFortune, FortunesListActivity.class);
        // Item 3 under type "16" stores FTYPE "1" on the fortune.
        tapType(list, "16");
        chooseItem(3);
        TellerListActivity tellers = start(TellerListActivity.class, awaitStarted(list));
        tapTeller(tellers.findViewById(R.id.rvTellers), "AyseAbla");
        PrepareCoffeeActivity coffee = start(PrepareCoffeeActivity.class, awaitStarted(tellers));
        // Cup 3 is skipped: the send still goes ahead after a toast, and only the 3 photos picked
        // are stored.
        pick(coffee, R.id.ivCoffee1);
        pick(coffee, R.id.ivCoffee2);
        pick(coffee, R.id.ivCoffee4);
        click(coffee, R.id.btnSend);
        assertTrue(ShadowToast.showedToast("6 adet resimden 3 tanesi yüklenemedi."));
        String falId = confirmStart(coffee).getIntent().getStringExtra("fal_id");
        assertEquals("1", server.store.fortunes.get(falId).optString("FTYPE"));
        assertEquals(3, server.store.fortunes.get(falId).optJSONArray("fal_resimleri").length());
        // This fortune charges 40, whereas the ftype 25 coffee with the same teller charged 60.
        assertEquals(60, user.credit, 0);
    }

    /** Opened with no teller or type, the cups and the cards screens close with an error. */
    @Test
    public void thePrepareScreensCloseWhenOpenedWithoutTheirExtras() {
        // Built with no intent extras, each screen is already finishing after setup; only the
        // latest toast is checked.
        assertTrue(Robolectric.buildActivity(PrepareCoffeeActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PrepareTarotActivity.class).setup().get().isFinishing());
        assertEquals("getExtrasError", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLiveFortuneNeedsTheTellersPriceInCredit() {
        // The account has 30 credits against a 45-credit price for ftype 27 with TarotcuMert. The
        // tap stops at a toast, no fortune is created and nothing is charged.
        Store.User user = account("deniz", 30);
        TellerListActivity tellers = liveTellers(logIn(user), "27");
        tapTeller(tellers.findViewById(R.id.rvTellers), "TarotcuMert");
        await(() -> "Krediniz yetersiz. Bu canlı fal için 45 kredi gerekiyor.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.fortunes.isEmpty());
        assertEquals(30, user.credit, 0);
    }
}
