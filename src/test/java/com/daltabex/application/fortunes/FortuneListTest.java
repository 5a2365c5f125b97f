/*
 * Tests the list of the user's fortunes after two dreams are sent. The stub server's other side
 * interprets one, and gives the other a teller's message and a conditional offer. The test checks
 * each row's status, conditional label and envelope icon, then filtering by search, reloading by
 * pull, and which detail screen each row starts. The helpers logInWithCredit, sendDream,
 * myFortunes, row and text come from FortuneTestBase.
 */
package com.daltabex.application.fortunes;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.FortuneDetailActivity;
import com.daltabex.application.daltabex.FortunesActivity;
import com.daltabex.application.daltabex.InterpretedFortuneDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FortuneListTest extends FortuneTestBase {

    @Test
    public void listSearchRefreshAndOpen() throws Exception {
        logInWithCredit(100);
        JSONObject read = sendDream("Denizde yüzdüğümü gördüm");
        JSONObject waiting = sendDream("Uçtuğumu gördüm");
        otherSide("stub/fal-yorumla", "fal_id", read.getString("FID"), "yorum", "Yakında bir yolculuk var.");
        otherSide("stub/falci-mesaj", "fal_id", waiting.getString("FID"), "mesaj", "Rüyanızda renkler var mıydı?");
        otherSide("stub/sartli-teklif", "fal_id", waiting.getString("FID"));

        FortunesActivity list = myFortunes();
        View readRow = row(list, read.getString("TRCID"));
        View waitingRow = row(list, waiting.getString("TRCID"));
        assertEquals("Yorumlanmış", text(readRow, R.id.durumu));
        assertEquals("Yakında bir yolculuk var.", text(readRow, R.id.yorum));
        assertEquals(list.getString(R.string.waiting), text(waitingRow, R.id.durumu));
        assertEquals(View.VISIBLE, waitingRow.findViewById(R.id.tvConditional).getVisibility());
        assertEquals(View.GONE, readRow.findViewById(R.id.tvConditional).getVisibility());
        assertEquals(View.GONE, readRow.findViewById(R.id.durumuu).getVisibility());
        // The teller's unread message: the pink envelope.
        ImageView envelope = waitingRow.findViewById(R.id.imageViewMesaj);
        // getCreatedFromResId tells which drawable resource the icon was loaded from; here it is
        // pink for an unread message.
        assertEquals(R.drawable.ic_mail_pink_24dp, shadowOf(envelope.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, readRow.findViewById(R.id.imageViewMesaj).getVisibility());

        RecyclerView rows = list.findViewById(R.id.rvFortunes);
        ((SearchView) list.findViewById(R.id.search)).setQuery("uçtuğumu", true);
        // Submitting the query leaves only the dream whose text has that word, even though its
        // case differs.
        await(() -> rows.getAdapter().getItemCount() == 1);
        row(list, waiting.getString("TRCID"));

        pull(list.findViewById(R.id.swipeContainer));
        // A pull reloads all the fortunes, bringing the count back to 2.
        await(() -> rows.getAdapter().getItemCount() == 2);

        row(list, read.getString("TRCID")).performClick();
        Intent intent = awaitStarted(list);
        assertEquals(InterpretedFortuneDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(read.getString("TRCID"), intent.getStringExtra("trcid"));
        // The extras carry the row's ids and its type as strings.
        assertEquals("10", intent.getStringExtra("faltype"));
        assertEquals(read.getString("FID"), intent.getStringExtra("falid"));

        // The waiting one opens its detail, which marks the teller's message read: back on the
        // list, the envelope turns gray.
        String trcid = waiting.getString("TRCID");
        row(list, trcid).performClick();
        start(FortuneDetailActivity.class, awaitStarted(list));
        // The JSON object sendDream returned is polled, so the wait ends once it records the
        // message as read.
        await(() -> waiting.optJSONArray("mesajlar").optJSONObject(0).optBoolean("okundu"));
        pull(list.findViewById(R.id.swipeContainer));
        await(() -> shadowOf(((ImageView) row(list, trcid).findViewById(R.id.imageViewMesaj)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_mail_gray_24dp);
    }

    /** Ends a pull on the list as the gesture does: the layout's refresh listener runs. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the library's private listener field because the drag gesture itself is not
        // replayed here; if the field is renamed, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
