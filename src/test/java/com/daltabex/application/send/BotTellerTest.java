package com.daltabex.application.send;

import android.content.Context;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.BotTellerActivity;
import com.daltabex.application.daltabex.BotTellerDetailActivity;
import com.daltabex.application.fragment.FortunesListFragments.FreeFortunesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BotTellerTest extends SendTestBase {

    @Test
    public void readsTodaysCupAfterTheAdAndRefusesASecondReadingTheSameDay() {
        // The bot reading needs no credit, so the user starts with none.
        logInWithCredit(0);
        BotTellerDetailActivity reading = openBot();
        await(() -> text(reading, R.id.tvComment).startsWith("Merhaba deniz, ben Güllü."));

        // The same user on a phone that keeps no reading of today: the server refuses a second one.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        home = logIn(user);
        BotTellerDetailActivity again = openBot();
        awaitToast("Bugün daha önce fal baktırmışsınız.");
        // The refused reading leaves the comment empty.
        assertEquals("", text(again, R.id.tvComment));
    }

    /** Home -> new fortune -> free tab -> the bot teller -> Güllü, once the ad has been watched. */
    private BotTellerDetailActivity openBot() {
        BotTellerActivity bots = start(BotTellerActivity.class, chooseType(newFortune(), FreeFortunesFragment.class, "24"));
        BotTellerDetailActivity detail = open(bots, R.id.imageView1, BotTellerDetailActivity.class);
        await(() -> detail.findViewById(R.id.tvComment) != null);
        // The detail screen must receive a non-empty byteArray extra.
        assertTrue(detail.getIntent().getByteArrayExtra("byteArray").length > 0);
        return detail;
    }
}
