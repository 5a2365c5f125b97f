/*
 * Sends a Katina fortune (type 13). The first screen shows the teller's note, and the next one
 * takes the question. The sent record must carry the type, the question and five cards.
 */
package com.daltabex.application.send;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.KatinaFali;
import com.daltabex.application.daltabex.KatinaFaliSonraki;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class KatinaFortuneTest extends SendTestBase {

    @Test
    public void showsTheTellersNoteThenSendsTheQuestion() throws Exception {
        logInWithCredit(100);
        KatinaFali katina = chooseTeller("13", "AyseAbla", KatinaFali.class);
        await(() -> text(katina, R.id.tvTellerMessage).startsWith("Katina kartları aşk hayatınızı anlatır"));

        KatinaFaliSonraki next = open(katina, R.id.btnKatinaNext, KatinaFaliSonraki.class);
        type(next, R.id.questionEditText, "Beni düşünüyor mu?");
        // The send button is found by its label because this layout gives it no id.
        clickText(next, next.getString(R.string.send_fortune));

        // The send costs 30: 100 before, 70 left.
        assertSent(next, 70);
        JSONObject sent = sentFortune();
        assertEquals("13", sent.getString("FTYPE"));
        assertEquals("Beni düşünüyor mu?", sent.getString("mesaji"));
        assertEquals(5, sent.getJSONArray("katina_kartlari_array").length());
    }
}
