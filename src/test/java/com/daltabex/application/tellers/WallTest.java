/*
 * Exercises the wall from the home screen: the post list, a like and the list of who liked it, and
 * comments given on the wall row and then in a post's detail screen. Each change is checked in the
 * open screen and again after the wall or detail is read anew from the server, so updates made
 * only locally would fail. row, text and send are the shared helpers that reach into laid-out
 * RecyclerView rows.
 */
package com.daltabex.application.tellers;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.WallMessageDetailActivity;
import com.daltabex.application.daltabex.WallPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The general wall: the tellers' posts, likes, who liked, and a post's comments. */
public class WallTest extends AppTest {

    @Test
    public void likesAPostAndSeesWhoLikedIt() {
        NewMainActivity home = logIn(account("ali", 100));
        WallPage wall = open(home, R.id.btnWall, WallPage.class);
        RecyclerView posts = wall.findViewById(R.id.rvWall);
        await(() -> posts.getAdapter().getItemCount() == 3);
        View post = row(posts, 0);
        assertEquals("AyseAbla", text(post, R.id.tvUsername));
        assertEquals("3", text(post, R.id.btnLike));

        // Nobody likes it yet: the dialog says so and closes.
        post.findViewById(R.id.btnWhoLikes).performClick();
        await(() -> "Beğenen kimse bulunamadı.".equals(ShadowToast.getTextOfLatestToast()));
        // After the empty-list toast the who-liked dialog must already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        post.findViewById(R.id.btnLike).performClick();
        // The count rises to 4 right after the click, without waiting.
        assertEquals("4", text(post, R.id.btnLike));
        // Polling the server's liker list until it holds one makes sure the who-liked dialog
        // opened next reads a list that includes ali.
        await(() -> likers("701") == 1); // the like shows at once, before the server has it
        // Resetting drops the earlier, closed dialog, so awaitDialog returns the one opened by the
        // next click.
        ShadowDialog.reset();
        post.findViewById(R.id.btnWhoLikes).performClick();
        MaterialDialog dialog = (MaterialDialog) awaitDialog();
        RecyclerView likers = dialog.getCustomView().findViewById(R.id.rvWhoLikes);
        await(() -> likers.getAdapter().getItemCount() == 1);
        assertEquals("ali", text(row(likers, 0), R.id.tvUsername));

        // The like is the server's: the wall read again shows it.
        WallPage again = open(home, R.id.btnWall, WallPage.class);
        RecyclerView reread = again.findViewById(R.id.rvWall);
        await(() -> reread.getAdapter().getItemCount() == 3);
        assertEquals("4", text(row(reread, 0), R.id.btnLike));
    }

    /** How many the server lists as liking the post (AyseAbla's newest is 701). */
    private int likers(String postId) {
        try {
            // Asks the server directly for the post's likers and counts the result array; any
            // failure becomes an AssertionError, so the test fails with its cause.
            return otherSide("duvar/begeni/listele.php", "duvar_id", postId).getJSONArray("result").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void commentsOnAPostThenReadsAddsAndDeletesItsComments() {
        NewMainActivity home = logIn(account("ali", 100));
        WallPage wall = open(home, R.id.btnWall, WallPage.class);
        RecyclerView posts = wall.findViewById(R.id.rvWall);
        await(() -> posts.getAdapter().getItemCount() == 3);

        send(row(posts, 1), "abc");
        // The toast for "abc" is checked at once, without await, so the refusal is shown before
        // send returns.
        assertEquals(wall.getString(R.string.give_message_detail), ShadowToast.getTextOfLatestToast());
        send(row(posts, 1), "Çok doğru söylemişsiniz");
        await(() -> "Yorumunuz gönderildi.".equals(ShadowToast.getTextOfLatestToast()));

        WallPage again = open(home, R.id.btnWall, WallPage.class);
        RecyclerView reread = again.findViewById(R.id.rvWall);
        await(() -> reread.getAdapter().getItemCount() == 3);
        View post = row(reread, 1);
        assertEquals("Çok doğru söylemişsiniz", text(post, R.id.tvComment3Comment));
        post.performClick();
        // Clicking the post only records the started intent. The detail activity is then built
        // from that intent, which is reused below for the reload.
        Intent opened = awaitStarted(again);
        WallMessageDetailActivity detail = start(WallMessageDetailActivity.class, opened);
        RecyclerView comments = detail.findViewById(R.id.rvMessages);
        await(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("ali", text(row(comments, 0), R.id.tvUsername));

        ((EditText) detail.findViewById(R.id.etMessage)).setText("Bir yorum daha");
        click(detail, R.id.btnSend);
        await(() -> comments.getAdapter().getItemCount() == 2);
        // Row 0 holds the older comment: after the delete and a reload, only the newer one is
        // left.
        row(comments, 0).findViewById(R.id.btnDelete).performClick();
        await(() -> "Yorumunuz silindi.".equals(ShadowToast.getTextOfLatestToast()));

        // Read again from the server: the first comment is gone, the second stays.
        RecyclerView reloaded = start(WallMessageDetailActivity.class, opened).findViewById(R.id.rvMessages);
        await(() -> reloaded.getAdapter().getItemCount() == 1);
        assertEquals("Bir yorum daha", text(row(reloaded, 0), R.id.tvMessage));
    }

    /** Types into a post's comment field and lifts the finger on its send icon. */
    private static void send(View post, String message) {
        // Only an ACTION_UP is dispatched, at x 10000, past the field's right edge where the send
        // icon sits. Idling the main looper afterwards runs the work the touch posted, so the
        // caller's checks see its result.
        EditText field = post.findViewById(R.id.etMessage);
        field.setText(message);
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10000, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles the main looper first so the RecyclerView lays out pending changes;
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
     * assertion then names the position.
     */
    private static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " not shown", holder != null);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
