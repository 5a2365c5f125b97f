package com.daltabex.application.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.daltabex.LiveFortuneDetailActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.TellerListActivity;
import com.daltabex.application.fragment.FortunesListFragments.LiveFortunesFragment;
import com.daltabex.application.model.Fortunes;
import com.daltabex.application.model.LiveFortuneMessageFeed;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The ways into the live fortune screens that the live tests share. */
abstract class LiveTest extends AppTest {

    /** Home -> new fortune -> live tab: taps the type's row and returns the teller list it opens. */
    protected TellerListActivity liveTellers(NewMainActivity home, String faltype) {
        FortunesListActivity list = open(home, R.id.btnNewFortune, FortunesListActivity.class);
        tapType(list, faltype);
        return start(TellerListActivity.class, awaitStarted(list));
    }

    /** Taps the card of a fortune type on the live tab. */
    protected static void tapType(FortunesListActivity list, String faltype) {
        // If several fragments match, the last one wins; if none does, live stays null and the
        // next line fails.
        LiveFortunesFragment live = null;
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveFortunesFragment) live = (LiveFortunesFragment) fragment;
        }
        ListView types = live.getView().findViewById(R.id.lvWarlockFortunes);
        // The adapter is set only once the types have loaded, so wait for it and for at least one
        // row.
        await(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (((Fortunes) types.getAdapter().getItem(i)).getFalType().equals(faltype)) {
                // The row is built fresh from the adapter rather than taken from the screen, so
                // its click works only if getView attaches the listener.
                View row = types.getAdapter().getView(i, null, types);
                row.findViewById(R.id.card_view).performClick();
                return;
            }
        }
        // Fails the test when the live tab has no row for the type.
        throw new AssertionError("no live type " + faltype);
    }

    /** The names of the tellers a list shows, once it has loaded. */
    protected static List<String> tellerNames(RecyclerView rows) {
        // Wait for the items, then idle the looper so the RecyclerView lays out their view
        // holders.
        await(() -> rows.getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Only laid-out positions have holders; a row off screen would give null here.
            names.add(text(rows.findViewHolderForAdapterPosition(i).itemView, R.id.tvUsername));
        }
        return names;
    }

    /** Taps a teller's row of a teller list. */
    protected static void tapTeller(RecyclerView rows, String name) {
        // The name must be listed: indexOf gives -1 otherwise and no holder is found for it.
        int position = tellerNames(rows).indexOf(name);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts a live chat fortune (27) with teller 8, as a user would from home. */
    protected LiveFortuneDetailActivity startChat(NewMainActivity home) {
        TellerListActivity tellers = liveTellers(home, "27");
        tapTeller(tellers.findViewById(R.id.rvTellers), "TarotcuMert");
        return confirmStart(tellers);
    }

    /** Accepts the start confirmation and opens the live fortune the app goes on to. */
    protected LiveFortuneDetailActivity confirmStart(Activity from) {
        // Counted before the click, so the wait below sees exactly the fortune this start creates.
        int before = server.store.fortunes.size();
        awaitDialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The chat is opened only after the server has stored the new fortune.
        await(() -> server.store.fortunes.size() > before);
        return start(LiveFortuneDetailActivity.class, awaitStarted(from));
    }

    /** Picks the list item of the AlertDialog that shows. */
    protected static void chooseItem(int position) {
        // The same number is passed as position and as id.
        awaitDialog(AlertDialog.class).getListView().performItemClick(null, position, position);
    }

    /** Lets time pass on the main looper (delayed tasks, timers). */
    protected static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The user has allowed the camera and the pictures, as the photo pickers ask. */
    @Before
    public void allowPhotos() {
        // Granted before each test so the photo pickers never stop at a permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Clicks a view that asks for a picture, and picks one in the chooser it opens. */
    protected static void pick(Activity activity, int id) {
        click(activity, id);
        try {
            pickImage(activity);
        } catch (IOException e) {
            // Wrapped so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The live fortune's messages in Firestore, oldest first. */
    protected static List<DocumentSnapshot> messages(String falId) {
        // Sorted on created_at so position 0 is always the first message sent.
        return chat(falId).orderBy("created_at", Query.Direction.ASCENDING).get().getResult().getDocuments();
    }

    protected static CollectionReference chat(String falId) {
        return FirebaseFirestore.getInstance().collection("fals").document(falId).collection("messages");
    }

    protected static Map<String, Object> fortuneDocument(String falId) {
        return FirebaseFirestore.getInstance().collection("fals").document(falId).get().getResult().getData();
    }

    /** The message_status of the chat's message at a position (oldest first). */
    protected static int status(String falId, int position) {
        // Read through Number because Firestore hands integers back as Long.
        return ((Number) messages(falId).get(position).getData().get("message_status")).intValue();
    }

    /** The teller writes a text into the chat, shaped as the app's own messages are. */
    protected static void tellerWrites(String falId, String tellerId, String text) {
        // document() makes a new id, so each call adds a message.
        chat(falId).document().set(new LiveFortuneMessageFeed().setFrom(tellerId).setFrom_type("teller")
                .setType("text").setMessage(text));
    }

    /** The chat's row at a position. */
    protected static View row(LiveFortuneDetailActivity chat, int position) {
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        // Scroll first and idle the looper, or a far position has no view holder yet.
        rows.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** How many messages the chat shows. */
    protected static int shown(LiveFortuneDetailActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** The number of pictures the image viewer that shows holds. */
    protected static int viewerImages() {
        Dialog viewer = ShadowDialog.getLatestDialog();
        // Fails unless the most recent dialog is still showing.
        org.junit.Assert.assertTrue(viewer.isShowing());
        // Expects a ViewPager in the dialog; with none, find returns null and this line fails.
        return find(viewer.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount();
    }

    /**
     * Depth-first, the view itself before its children, first match in child order; null when
     * nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
