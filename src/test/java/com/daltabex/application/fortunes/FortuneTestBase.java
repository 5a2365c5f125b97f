package com.daltabex.application.fortunes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.FortunesActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.stub.Store;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A logged-in user with fortunes sent as the app sends them, and the teller's side of the server. */
abstract class FortuneTestBase extends AppTest {

    protected Store.User user;
    protected NewMainActivity home;

    protected void logInWithCredit(double credit) {
        // nanoTime modulo 100000 gives a suffix of up to five digits, for example fortune4213, so
        // tests do not share an account.
        user = account("fortune" + System.nanoTime() % 100000, credit);
        home = logIn(user);
    }

    /** A dream (type 10) sent to RuyaciSelin as RuyaYorumu sends it; returns the server's record. */
    protected JSONObject sendDream(String dream) throws Exception {
        // The reply holds the new fortune's id in result.fals_FID, and the record is looked up by
        // that id.
        BaseResponse reply = call(h -> WebServices.sendRuyaYorumu("10", "RuyaciSelin", "Deniz Kaya", "1", "1", "01.01.1990", dream, h));
        return record(reply.getDataJson().getJSONObject("result").getString("fals_FID"));
    }

    /** A coffee fortune (type 1) to AyseAbla with three photos, sent in the calls KahveFali2 makes. */
    protected JSONObject sendCoffee(String question) throws Exception {
        // The order is: start, three photo uploads, then completion. The record is read only after
        // completion.
        String fid = call(h -> WebServices.falGonderimBaslat("1", "AyseAbla", false, false, h))
                .getDataJson().getJSONObject("result").getString("fals_FID");
        for (int i = 0; i < 3; i++) {
            Uri photo = photo();
            call(h -> WebServices.sendImages(fid, photo, RuntimeEnvironment.getApplication(), h));
        }
        call(h -> WebServices.falGonderimTamamla("1", fid, question, h));
        return record(fid);
    }

    /** A call of WebServices as the app makes it; its successful reply. */
    protected static BaseResponse call(Consumer<WebServices.ResponseHandler> request) {
        // A one-slot array, because the anonymous handler can only write through an effectively
        // final variable.
        BaseResponse[] reply = new BaseResponse[1];
        request.accept(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A failure throws here instead of leaving the slot empty.
                throw new AssertionError("no answer");
            }
        });
        await(() -> reply[0] != null);
        // Status 0 means success. Any other status puts the server's message in the assertion
        // text.
        assertEquals(reply[0].getMessage(), 0, reply[0].getStatus());
        return reply[0];
    }

    /** A small JPEG file's Uri, as a picked photo. */
    protected static Uri photo() throws Exception {
        // The file is written into the app's cache dir so the app can open it through a file Uri.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        return Uri.fromFile(file);
    }

    protected JSONObject record(String fid) {
        // Returns null if the server holds no fortune with that id.
        return server.store.fortunes.get(fid);
    }

    /** Home -> my fortunes, once the list has loaded. */
    protected FortunesActivity myFortunes() {
        FortunesActivity list = open(home, R.id.btnMyFortunes, FortunesActivity.class);
        RecyclerView rows = list.findViewById(R.id.rvFortunes);
        // Waits for at least one row, so callers can look up rows right away.
        await(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Home -> my fortunes -> the fortune's row, and the screen it opens. */
    protected <T extends Activity> T openFortune(JSONObject record, Class<T> type) throws Exception {
        FortunesActivity list = myFortunes();
        row(list, record.getString("TRCID")).performClick();
        // The click only requests the activity. start creates it from the intent that was sent.
        return start(type, awaitStarted(list));
    }

    /** Answers a confirmation (MaterialDialog or AlertDialog) with its positive or negative button. */
    protected static void answer(Dialog dialog, boolean yes) {
        // Any dialog that is not a MaterialDialog is cast to AlertDialog, so other dialog types
        // throw ClassCastException.
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(yes ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }

    /** Writes in the input dialog the button opens (which can't send it empty) and sends it. */
    protected static void write(View button, String text) {
        button.performClick();
        MaterialDialog dialog = awaitDialog(MaterialDialog.class);
        // The field is cleared first to check that the send button is disabled on empty input,
        // before the real text goes in.
        dialog.getInputEditText().setText("");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText(text);
        answer(dialog, true);
    }

    /** Waits for a MaterialDialog whose title or text is the given one. */
    protected static MaterialDialog awaitDialogWith(String text) {
        // Only the latest dialog is checked, so an older dialog underneath with the same text is
        // never matched.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && (text.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString())
                || text.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString())));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The list's row of the fortune with the given TRCID (the rows are laid out first). */
    protected static View row(Activity list, String trcid) {
        RecyclerView rows = list.findViewById(R.id.rvFortunes);
        View[] found = new View[1];
        await(() -> {
            // The list is laid out on every poll, because rows that arrive later only become
            // children after a layout.
            layOut(rows);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View child = rows.getChildAt(i);
                // There is no break, so if two rows share a TRCID the last one wins.
                if (text(child, R.id.trcid).equals(trcid)) {
                    found[0] = child;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks the item of a spinner, as a tap in its list does. */
    protected static void select(Spinner spinner, String item) {
        // Items are compared with equals, so they must equal the given string. With no match, the
        // wait below never succeeds. With duplicate items, the last one is picked.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
        await(() -> item.equals(spinner.getSelectedItem()));
    }

    /** Measures and lays out a view on a tall screen, so lists and pagers make their rows. */
    protected static void layOut(View view) {
        // An exact 480 by 4000 pixels, so a list makes rows for as many items as fit in that
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String text(View parent, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
