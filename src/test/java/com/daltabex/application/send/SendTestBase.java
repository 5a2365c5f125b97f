package com.daltabex.application.send;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.FortuneDetailActivity;
import com.daltabex.application.daltabex.FortunesActivity;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.TarotFali;
import com.daltabex.application.daltabex.WarlocksSelect;
import com.daltabex.application.fragment.FortunesListFragments.PaidFortunesFragment;
import com.daltabex.application.model.Fortunes;
import com.daltabex.stub.Store;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A logged-in user sending fortunes through the screens: home -> new fortune -> type -> teller. The
 * device speaks Turkish, the language the app asks the server to answer in (the screens compare
 * the server's texts with their own, e.g. a teller's "Çevrimiçi").
 */
@Config(qualifiers = "tr")
abstract class SendTestBase extends AppTest {

    protected Store.User user;
    protected NewMainActivity home;

    protected void logInWithCredit(double credit) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user = account("deniz", credit);
        home = logIn(user);
    }

    /** Home -> new fortune. */
    protected FortunesListActivity newFortune() {
        return open(home, R.id.btnNewFortune, FortunesListActivity.class);
    }

    /** The list of one tab of the new-fortune screen, once it has loaded. */
    protected static ListView tab(FortunesListActivity list, Class<? extends Fragment> tab) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                ListView types = fragment.getView().findViewById(R.id.lvWarlockFortunes);
                await(() -> types.getVisibility() == View.VISIBLE && types.getAdapter().getCount() > 0);
                return types;
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The row of the fortune type in a tab's list, as the adapter draws it. */
    protected static View typeRow(ListView types, String faltype) {
        ListAdapter adapter = types.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Fortunes) adapter.getItem(i)).getFalType().equals(faltype)) {
                return adapter.getView(i, null, types);
            }
        }
        throw new AssertionError("no type " + faltype);
    }

    /** Taps the type's card in the tab and returns the intent it starts. */
    protected static Intent chooseType(FortunesListActivity list, Class<? extends Fragment> tab, String faltype) {
        typeRow(tab(list, tab), faltype).findViewById(R.id.card_view).performClick();
        return awaitStarted(list);
    }

    /** Home -> new fortune -> a paid type -> the teller list. */
    protected WarlocksSelect tellersFor(String faltype) {
        FortunesListActivity list = newFortune();
        return start(WarlocksSelect.class, chooseType(list, PaidFortunesFragment.class, faltype));
    }

    /** Taps the teller's row (once the list has loaded); an online teller opens the type's screen. */
    protected static void tapTeller(WarlocksSelect select, String username) {
        ListView tellers = select.findViewById(R.id.list);
        await(() -> tellers.getAdapter().getCount() > 0);
        for (int i = 0; i < tellers.getAdapter().getCount(); i++) {
            View row = tellers.getAdapter().getView(i, null, tellers);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(username)) {
                tellers.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no teller " + username);
    }

    /** Chooses a teller (confirming one who is not online) and returns the type's screen it opens. */
    protected <T extends Activity> T chooseTeller(String faltype, String username, Class<T> screen) {
        return chooseTeller(tellersFor(faltype), username, screen);
    }

    protected static <T extends Activity> T chooseTeller(WarlocksSelect select, String username, Class<T> screen) {
        tapTeller(select, username);
        ShadowActivity shadow = Shadows.shadowOf(select);
        await(() -> shadow.peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        if (shadow.peekNextStartedActivity() == null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return start(screen, awaitStarted(select));
    }

    /** Picks a photo through the EasyImage chooser that tapping the view opens; waits for its upload. */
    protected static void pickPhoto(Activity activity, int id) throws Exception {
        awaitNoDialog(); // a dialog in front takes the tap
        click(activity, id);
        pickImage(activity);
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Lets the main looper's clock run on (for the screens' delayed steps). */
    protected static void pass(Duration time) {
        ShadowLooper.idleMainLooper(time.toMillis(), TimeUnit.MILLISECONDS);
    }

    /** Answers the latest MaterialDialog with the given button. */
    protected static void answer(DialogAction button) {
        awaitDialog(MaterialDialog.class).getActionButton(button).performClick();
    }

    /** The user's only sent fortune on the server. */
    protected JSONObject sentFortune() {
        JSONObject found = null;
        for (JSONObject record : server.store.fortunes.values()) {
            if (record.optInt("users_id") == user.id && !record.optBoolean("taslak")) {
                assertTrue("more than one fortune", found == null);
                found = record;
            }
        }
        assertNotNull("no fortune sent", found);
        return found;
    }

    /** The send took the price and ended on the home screen. */
    protected void assertSent(Activity screen, double creditLeft) {
        Intent next;
        try {
            next = awaitStarted(screen);
        } catch (AssertionError timedOut) {
            throw new AssertionError("not sent: " + ShadowToast.getTextOfLatestToast());
        }
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(creditLeft, user.credit, 0.001);
    }

    /** Clicks the button showing the text (the send buttons some layouts give no id). */
    protected static void clickText(Activity activity, String label) {
        View button = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the item of the list dialog (a choice of gender, relationship...). */
    protected static void chooseItem(int position) {
        awaitDialog(AlertDialog.class).getListView().performItemClick(null, position, position);
    }

    /** Sets the date in the date picker that tapping the field opens. */
    protected static void pickDate(Activity activity, int field, int year, int month, int day) {
        click(activity, field);
        DatePickerDialog picker = awaitDialog(DatePickerDialog.class);
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Sends a ten-card tarot to the teller through the screens; returns the server's record. */
    protected JSONObject sendTarot(String teller, String question) {
        TarotFali tarot = chooseTeller("2", teller, TarotFali.class);
        for (int i = 0; i < 10; i++) {
            click(tarot, R.id.btnRandom);
        }
        assertEquals(View.VISIBLE, tarot.findViewById(R.id.sendRelativeLayout).getVisibility());
        type(tarot, R.id.questionEditText, question);
        click(tarot, R.id.sendButton);
        awaitStarted(tarot);
        return sentFortune();
    }

    /** Home -> my fortunes -> the fortune's row: its detail screen. */
    protected FortuneDetailActivity openDetail(JSONObject record) {
        FortunesActivity list = open(home, R.id.btnMyFortunes, FortunesActivity.class);
        RecyclerView rows = list.findViewById(R.id.rvFortunes);
        View[] row = new View[1];
        await(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 4000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView trcid = rows.getChildAt(i).findViewById(R.id.trcid);
                if (trcid.getText().toString().equals(record.optString("TRCID"))) {
                    row[0] = rows.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        return start(FortuneDetailActivity.class, awaitStarted(list));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
