/*
 * Tests the tellers list and a teller's profile against the stub's teller data. The list part
 * covers ordering, search and paging; the profile part covers its four tabs, following and
 * blocking, and screens that are left or shown again while loads are pending. Tests change the
 * store first, then reach WarlocksPage from the home screen and open a profile by tapping its row.
 * Rows are read through the RecyclerView's view holders: row idles the looper and fails if a row
 * is unbound, while name returns an empty string so it can be polled. settle gives late replies a
 * second to land, confirm answers the yes/no dialogs, and rows reads the page's private entry list
 * by reflection.
 */
package com.daltabex.application.tellers;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.KahveFali2;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.WarlockProfileActivity;
import com.daltabex.application.daltabex.WarlocksPage;
import com.daltabex.application.model.TellerFeed;
import com.daltabex.stub.Store;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The tellers: their list, a teller's profile and its tabs, fans and the blacklist. */
public class TellersTest extends AppTest {

    @Test
    public void listsSortsAndSearchesTellersAndOpensAProfile() throws Exception {
        // A stored rating of 60 shows as 3 on the first row's RatingBar.
        server.store.teller("7").put("rating", 60);
        NewMainActivity home = logIn(account("ali", 100));
        WarlocksPage page = open(home, R.id.btnTellers, WarlocksPage.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The store holds three tellers, so the list settles at 3 rows.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("AyseAbla", name(list, 0));
        assertEquals(3, ((RatingBar) row(list, 0).findViewById(R.id.rbRating)).getRating(), 0);

        // Raising teller 9's fan count to 500 and sorting by follower count puts RuyaciSelin
        // first.
        server.store.teller("9").put("hayran_sayisi", 500);
        choose(page.findViewById(R.id.spinner), page.getString(R.string.by_follower_count));
        // The re-sorted list arrives later, so both the count and the first name are polled
        // together.
        await(() -> list.getAdapter().getItemCount() == 3 && name(list, 0).equals("RuyaciSelin"));

        // Two letters don't search yet; three do, two seconds after the typing.
        EditText search = page.findViewById(R.id.falciara);
        search.setText("ta");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, list.getAdapter().getItemCount());
        search.setText("tarot");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The search result arrives after the delay, so the single row is awaited rather than
        // checked at once.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("TarotcuMert", name(list, 0));

        // Tapping TarotcuMert opens the profile with warlockId "8", which shows a success of %91
        // and the VIP badge.
        row(list, 0).performClick();
        Intent intent = awaitStarted(page);
        assertEquals("8", intent.getStringExtra("warlockId"));
        WarlockProfileActivity profile = start(WarlockProfileActivity.class, intent);
        await(() -> text(profile, R.id.tvTellerName).equals("TarotcuMert"));
        assertEquals("%91", text(profile, R.id.tvSuccess));
        assertEquals("VIP", text(profile, R.id.btnVIP));
    }

    @Test
    public void theNextPageOfTellersStartsAfterTheLastOneShown() throws Exception {
        // Appends 50 copies of the first teller, with ids 100 to 149 and names Falci0 to Falci49,
        // making 53 tellers in all.
        JSONArray tellers = server.store.data("tellers").getJSONArray("tellers");
        for (int i = 0; i < 50; i++) {
            // Copying through toString gives a separate object, so setting id and username leaves
            // teller 0 itself unchanged.
            tellers.put(new JSONObject(tellers.getJSONObject(0).toString()).put("id", String.valueOf(100 + i))
                    .put("username", "Falci" + i));
        }
        WarlocksPage page = open(logIn(account("ali", 100)), R.id.btnTellers, WarlocksPage.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The first page holds 50 tellers.
        await(() -> list.getAdapter().getItemCount() == 50);

        // Scrolling to the last row loads the next page, which holds the remaining 3.
        list.scrollToPosition(49);
        await(() -> list.getAdapter().getItemCount() > 50);
        Set<String> ids = new HashSet<>();
        // The page's entries keep each TellerFeed under "feed". 53 distinct ids among 53 rows
        // shows the second page neither repeats nor drops any teller.
        for (Map<String, Object> shown : rows(page)) {
            ids.add(((TellerFeed) shown.get("feed")).getId());
        }
        assertEquals(53, list.getAdapter().getItemCount());
        assertEquals(53, ids.size());
    }

    /** The profile's tabs: its fortunes (ordering one), its wall, users' comments and working hours. */
    @Test
    public void aProfileShowsItsFortunesWallCommentsAndHoursAndOrdersAFortune() throws Exception {
        // Teller 7's profile, reached through the list.
        WarlockProfileActivity profile = profile(account("ali", 100), "7");
        TabLayout tabs = profile.findViewById(R.id.tabs);

        RecyclerView fortunes = profile.findViewById(R.id.lvWarlockFortunes);
        // The fortunes tab lists 6 entries. Tapping the first, Kahve Falı, starts KahveFali2 with
        // the teller's name, id 7, type 1 and the fortune's name.
        await(() -> fortunes.getAdapter().getItemCount() == 6);
        assertEquals("Kahve Falı", ((TextView) row(fortunes, 0).findViewById(R.id.faladi)).getText().toString());
        row(fortunes, 0).findViewById(R.id.card_view).performClick();
        Intent order = awaitStarted(profile);
        assertEquals(KahveFali2.class.getName(), order.getComponent().getClassName());
        assertEquals("AyseAbla", order.getStringExtra("falciadi"));
        assertEquals("7", order.getStringExtra("falcid"));
        assertEquals("1", order.getStringExtra("faltype"));
        assertEquals("Kahve Falı", order.getStringExtra("faladi"));

        // Tab 1 is the wall, holding two posts.
        tabs.getTabAt(1).select();
        RecyclerView wall = profile.findViewById(R.id.rvWall);
        await(() -> wall.getAdapter().getItemCount() == 2);
        assertEquals("Bugün dolunay var, dileklerinizi kağıda yazın ve yastığınızın altına koyun.",
                ((TextView) row(wall, 0).findViewById(R.id.tvPost)).getText().toString());

        tabs.getTabAt(2).select();
        RecyclerView comments = profile.findViewById(R.id.lvWarlockComments);
        // The comments adapter is set only once its load answers, so the wait checks it for null
        // before counting.
        await(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.resim).getVisibility());

        tabs.getTabAt(3).select();
        View hours = profile.getWindow().getDecorView();
        // Waiting on the tag lets the hours tab finish building its cells: the cell tagged 0_10 is
        // drawn in black and the one tagged 0_09 in gray.
        await(() -> hours.findViewWithTag("0_10") != null);
        assertEquals(profile.getResources().getColor(R.color.black),
                ((TextView) hours.findViewWithTag("0_10")).getCurrentTextColor());
        assertEquals(profile.getResources().getColor(R.color.gray),
                ((TextView) hours.findViewWithTag("0_09")).getCurrentTextColor());
    }

    @Test
    public void followsUnfollowsBlocksAndUnblocksATeller() throws Exception {
        Store.User ali = account("ali", 100);
        // TarotcuMert, teller 8, starts with 64 fans.
        WarlockProfileActivity profile = profile(ali, "8");
        assertEquals("64", text(profile, R.id.tvFanAmount));

        // Following raises the count to 65, flips the button's text and puts "8" in the user's
        // hayran list on the server; the second confirm undoes all three.
        confirm(profile, R.id.btnFav);
        await(() -> text(profile, R.id.tvFanAmount).equals("65"));
        assertEquals(profile.getString(R.string.remove_from_fan), text(profile, R.id.btnFav));
        assertEquals("[\"8\"]", ali.extra.getJSONArray("hayran").toString());

        confirm(profile, R.id.btnFav);
        await(() -> text(profile, R.id.tvFanAmount).equals("64"));
        assertEquals(0, ali.extra.getJSONArray("hayran").length());

        // Blocking works the same way through karaliste, with the button's text as the only sign
        // on screen.
        confirm(profile, R.id.btnBlock);
        await(() -> text(profile, R.id.btnBlock).equals(profile.getString(R.string.remove_black_list)));
        assertEquals("[\"8\"]", ali.extra.getJSONArray("karaliste").toString());
        confirm(profile, R.id.btnBlock);
        await(() -> text(profile, R.id.btnBlock).equals(profile.getString(R.string.add_to_blacklist)));
        assertEquals(0, ali.extra.getJSONArray("karaliste").length());
    }

    /** Shown again before its last load answered, the wall lists each post once. */
    @Test
    public void theWallShownAgainWhileALoadIsOnItsWayListsEachPostOnce() {
        WarlockProfileActivity profile = profile(account("ali", 100), "7");
        TabLayout tabs = profile.findViewById(R.id.tabs);
        RecyclerView wall = profile.findViewById(R.id.rvWall);
        // The wall loads while the first tab is still shown, and it is awaited so its first load
        // has answered before the switching starts.
        await(() -> wall.getAdapter().getItemCount() == 2);
        // The wall is left and shown again in quick succession; after settling it must still hold
        // 2 posts, where a doubled load would show 4.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        settle();
        assertEquals(2, wall.getAdapter().getItemCount());
    }

    /** A user who leaves a profile before its empty wall answers is not thrown out of the app. */
    @Test
    public void leavingAProfileBeforeItsEmptyWallAnswers() {
        NewMainActivity home = logIn(account("ali", 100));
        // Built directly rather than through the list, so the controller can take the activity
        // through pause, stop and destroy; teller 9 has the empty wall.
        ActivityController<WarlockProfileActivity> controller = Robolectric.buildActivity(WarlockProfileActivity.class,
                new Intent(home, WarlockProfileActivity.class).putExtra("warlockId", "9")).setup();
        await(() -> !text(controller.get(), R.id.tvTellerName).isEmpty());
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        // The activity is destroyed while the wall's load may still be on its way; settle lets it
        // arrive, and the test passes if nothing throws.
        controller.pause().stop().destroy();
        settle();
    }

    /** Lets the replies still on their way arrive: a second of the main looper. */
    private static void settle() {
        // The condition depends only on the clock, so await keeps polling for one real second.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Opens a teller's profile from the list of tellers, as the home leads to it. */
    private WarlockProfileActivity profile(Store.User user, String tellerId) {
        // Compares each of the three rows with the username the store holds for tellerId and taps
        // the match; an unbound row reads "" and never matches.
        WarlocksPage page = open(logIn(user), R.id.btnTellers, WarlocksPage.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) {
            if (name(list, i).equals(server.store.teller(tellerId).optString("username"))) {
                row(list, i).performClick();
            }
        }
        // The profile is built from the intent the tap started, and the wait on the name covers
        // its first load.
        WarlockProfileActivity profile = start(WarlockProfileActivity.class, awaitStarted(page));
        await(() -> !text(profile, R.id.tvTellerName).isEmpty());
        return profile;
    }

    /** Taps a button that asks first, and says yes. */
    private static void confirm(WarlockProfileActivity activity, int id) {
        // Clears Robolectric's record of earlier dialogs, so the dialog awaited next is the one
        // this tap opens.
        ShadowDialog.reset();
        click(activity, id);
        Dialog dialog = awaitDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(WarlocksPage page) {
        try {
            // Reads the page's private list of entries, the data behind its rows, by reflection; a
            // failed lookup becomes an AssertionError.
            java.lang.reflect.Field field = WarlocksPage.class.getDeclaredField("mList");
            field.setAccessible(true);
            return (List<Map<String, Object>>) field.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks an entry of a MaterialSpinner's drop-down by its text. */
    private static void choose(MaterialSpinner spinner, String item) {
        // Expanding creates the drop-down's list before its adapter is read. Entries are matched
        // by their toString, and the click passes no view, with the index as both position and id.
        spinner.expand();
        ListAdapter adapter = spinner.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) {
                spinner.getListView().performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no entry has that text.
        throw new AssertionError("no " + item);
    }

    private static View row(RecyclerView list, int position) {
        // Idles the main looper first so pending binding and layout run. Only bound rows have a
        // view holder, and the assertion names the position otherwise.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " not shown", holder != null);
        return holder.itemView;
    }

    private static String name(RecyclerView list, int position) {
        // Unlike row, this neither idles nor asserts, so await conditions can call it on every
        // poll and get "" until the row is bound.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.tvUsername)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
