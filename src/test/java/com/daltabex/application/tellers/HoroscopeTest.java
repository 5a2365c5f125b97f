/*
 * Opens the daily horoscope from the free fortune types on the list screen and checks the sign and
 * HTML the server returns for a user's birthday. It casts a vote and sees it kept on reopening,
 * and checks the server's message when no birthday is set. openHoroscope is the shared path from
 * the list to the intent that starts the horoscope activity.
 */
package com.daltabex.application.tellers;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.daltabex.GunlukBurcActivity;
import com.daltabex.application.fragment.FortunesListFragments.FreeFortunesFragment;
import com.daltabex.application.model.Fortunes;
import com.daltabex.stub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The daily horoscope, reached from the free fortune types, and a vote on it. */
public class HoroscopeTest extends AppTest {

    @Test
    public void showsTheDaysHoroscopeAfterTheAdAndTakesAVote() throws Exception {
        Store.User ali = account("ali", 100);
        // The title awaited below depends on this birthday; without one the server answers with
        // the message checked in the second test.
        ali.birthday = "1990-04-25";
        FortunesListActivity types = open(logIn(ali), R.id.btnNewFortune, FortunesListActivity.class);
        Intent intent = openHoroscope(types);

        GunlukBurcActivity horoscope = start(GunlukBurcActivity.class, intent);
        // The null check comes first because the title view may not exist yet while the await
        // polls.
        await(() -> horoscope.findViewById(R.id.tvTitle) != null && text(horoscope, R.id.tvTitle).endsWith("Boğa Burcu Yorumu"));
        assertTrue(horoscope.yorum.startsWith("<p>"));
        // The HTML held in yorum must be exactly what the WebView last loaded through
        // loadDataWithBaseURL.
        assertEquals(horoscope.yorum, Shadows.shadowOf(horoscope.webView).getLastLoadDataWithBaseURL().data);

        click(horoscope, R.id.puanver);
        // Setting the rating alone casts the vote, with no button press, and the vote lands in the
        // account's burc_oylari object under a key the test does not know.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        await(() -> "Oy verdiğiniz için teşekkür ederiz.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject votes = ali.extra.getJSONObject("burc_oylari");
        // Reading the first key works because only one vote was given.
        assertEquals(4, votes.getInt(votes.keys().next()));

        // Opened again, the day's vote shows and can't be given twice.
        GunlukBurcActivity again = start(GunlukBurcActivity.class, intent);
        await(() -> again.findViewById(R.id.puanver) != null && again.findViewById(R.id.puanver).getVisibility() == View.GONE);
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0f);
    }

    @Test
    public void withoutABirthdayTheServersMessageShows() {
        FortunesListActivity types = open(logIn(account("ali", 100)), R.id.btnNewFortune, FortunesListActivity.class);
        GunlukBurcActivity horoscope = start(GunlukBurcActivity.class, openHoroscope(types));
        await(() -> "Burç yorumu için profilinize doğum tarihinizi ekleyin.".equals(ShadowToast.getTextOfLatestToast()));
        // Without a horoscope the title keeps the default gunluk_burc string.
        assertEquals(horoscope.getString(R.string.gunluk_burc), text(horoscope, R.id.tvTitle));
    }

    /** Taps the daily horoscope among the free fortune types and returns the intent it starts. */
    private static Intent openHoroscope(FortunesListActivity types) {
        ListView list = null;
        for (Fragment fragment : types.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FreeFortunesFragment) {
                list = fragment.getView().findViewById(R.id.lvWarlockFortunes);
            }
        }
        // The list is copied into a variable that is never reassigned, so the lambda below can
        // capture it.
        ListView free = list;
        // Both the adapter count and the laid-out children are awaited, since the click goes to a
        // child view, not to the adapter.
        await(() -> free.getAdapter().getCount() > 0 && free.getChildCount() > 0);
        for (int i = 0; i < free.getAdapter().getCount(); i++) {
            if (((Fortunes) free.getAdapter().getItem(i)).getFalType().equals("21")) {
                // setSelection scrolls the matching row into view and idling the looper lays it
                // out. The child index is the adapter position minus the first visible position,
                // so item 5 with item 3 first on screen is child 2; the tap goes to card_view, not
                // to the row.
                free.setSelection(i);
                ShadowLooper.idleMainLooper();
                free.getChildAt(i - free.getFirstVisiblePosition()).findViewById(R.id.card_view).performClick();
            }
        }
        return awaitStarted(types);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
