/*
 * Sends one fortune of each of five types and checks what reached the backend, plus one send that
 * the server refuses for lack of credit. Each test logs in with a given credit and picks a teller
 * by type code and name to reach that type's activity. It then fills the form as a user would,
 * sends, and reads the sent request back with sentFortune to compare its fields with what was
 * typed or picked.
 */
package com.daltabex.application.send;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.CardDeckFortuneActivity;
import com.daltabex.application.daltabex.RuyaYorumu;
import com.daltabex.application.daltabex.SanalFincanFali;
import com.daltabex.application.daltabex.Yildizname;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The types sent in one call: virtual cup, tarot, card deck, dream and star name. */
public class SimpleSendTest extends SendTestBase {

    @Test
    public void sendsAVirtualCup() throws Exception {
        logInWithCredit(100);
        SanalFincanFali cup = chooseTeller("3", "RuyaciSelin", SanalFincanFali.class);
        // Typing waits for the teller's message, so the question goes into a screen whose teller
        // data has already arrived.
        await(() -> text(cup, R.id.tvTellerMessage).equals("Sanal fincanı çevirirken niyetinizi tutun."));
        type(cup, R.id.questionEditText, "Yolculuk var mı?");
        clickText(cup, cup.getString(R.string.send_fortune));
        assertSent(cup, 80);
        assertEquals("Yolculuk var mı?", sentFortune().getString("mesaji"));
        // Only the presence of the words text is checked, not its content.
        assertNotNull(sentFortune().getString("sanal_fincan_kelimeleri_text"));
    }

    @Test
    public void sendsTenTarotCards() throws Exception {
        logInWithCredit(100);
        JSONObject sent = sendTarot("TarotcuMert", "Aşk hayatım?");
        // The tarot send leaves 70 of the 100 credit, so it cost 30; credit is compared with a
        // 0.001 delta because it is a floating value.
        assertEquals(70, user.credit, 0.001);
        assertEquals("Aşk hayatım?", sent.getString("mesaji"));
        assertEquals(10, sent.getJSONArray("tarot_kartlari").length());
    }

    @Test
    public void sendsACardDeckFortune() throws Exception {
        logInWithCredit(100);
        CardDeckFortuneActivity deck = chooseTeller("9", "TarotcuMert", CardDeckFortuneActivity.class);
        // Ten clicks of the random button match the ten entries the sent card array must hold
        // below.
        for (int i = 0; i < 10; i++) {
            click(deck, R.id.btnRandom);
        }
        clickText(deck, deck.getString(R.string.send_fortune));
        assertSent(deck, 75);
        assertEquals(10, sentFortune().getJSONArray("iskambil_kartlari").length());
    }

    @Test
    public void sendsADreamAndRefusesOneNotTold() throws Exception {
        logInWithCredit(100);
        RuyaYorumu dream = chooseTeller("10", "RuyaciSelin", RuyaYorumu.class);
        type(dream, R.id.etAdSoyad, "Deniz Kaya");
        click(dream, R.id.etCinsiyet);
        // chooseItem takes a zero-based position; positions 1 and 3 here are tied to the labels
        // asserted at the end, so reordering those lists breaks this test.
        chooseItem(1);
        click(dream, R.id.etIliskiDurumu);
        chooseItem(3);
        pickDate(dream, R.id.etDogumTarihi, 1990, 2, 5);
        // This first send comes before the dream text is typed, so the form refuses it and shows
        // the awaited toast.
        click(dream, R.id.btnGonder);
        awaitToast("Lütfen adınızı ve rüyanızı yazın.");

        type(dream, R.id.etGordukleri, "Denizde yüzüyordum.");
        click(dream, R.id.btnGonder);
        assertSent(dream, 75);
        JSONObject told = sentFortune().getJSONObject("ruya_yorumu");
        assertEquals("Denizde yüzüyordum.", told.getString("gordukleri"));
        // The picked date comes back as day.month.year with two-digit day and month: 1990, 2, 5
        // becomes 05.02.1990.
        assertEquals("05.02.1990", told.getString("d_tarih"));
        assertEquals("Kadın", told.getString("cinsiyet"));
        assertEquals("Evli", told.getString("iliski_durumu_adi"));
    }

    @Test
    public void sendsAStarNameFromTheBirthData() throws Exception {
        logInWithCredit(100);
        Yildizname star = chooseTeller("11", "TarotcuMert", Yildizname.class);
        type(star, R.id.etAdSoyad, "Deniz Kaya");
        type(star, R.id.etAnaAdi, "Ayşe");
        click(star, R.id.etIliskiDurumu);
        chooseItem(0);
        pickDate(star, R.id.etDogumTarihi, 1990, 12, 25);
        type(star, R.id.etSehir, "İzmir");
        click(star, R.id.btnGonder);
        assertSent(star, 55);
        JSONObject chart = sentFortune().getJSONObject("yildizname");
        assertEquals("Ayşe", chart.getString("anne_ad"));
        assertEquals("25.12.1990", chart.getString("d_tarih"));
        assertEquals("İzmir", chart.getString("y_sehir"));
    }

    @Test
    public void offersTheCreditPageWhenTheServerRefusesForCredit() {
        // With only 10 credit the server refuses the send, and the positive answer then leads to
        // BuyCreditPage; the last two checks show that nothing was charged and no fortune was
        // stored.
        logInWithCredit(10);
        SanalFincanFali cup = chooseTeller("3", "RuyaciSelin", SanalFincanFali.class);
        clickText(cup, cup.getString(R.string.send_fortune));
        answer(DialogAction.POSITIVE);
        Intent next = awaitStarted(cup);
        assertEquals(BuyCreditPage.class.getName(), next.getComponent().getClassName());
        assertEquals(10, user.credit, 0.001);
        assertEquals(0, server.store.fortunes.size());
    }
}
