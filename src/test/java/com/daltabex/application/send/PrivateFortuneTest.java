/*
 * Drives the tellers' custom fortunes, opened as type 100 from the paid tab. It covers the offer
 * list, its search and the list of one teller's offers, then a form whose fields are found by hint
 * and filled. It also covers the refusals for an incomplete form and for too little credit,
 * whether the list or the server notices the shortfall. Helpers walk the view tree of the form and
 * of the selection screen's tab fragments to find views by id or hint.
 */
package com.daltabex.application.send;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.PrivateFortuneActivity;
import com.daltabex.application.daltabex.SelectPrivateFortune;
import com.daltabex.application.daltabex.WarlockPrivateFortunes;
import com.daltabex.application.fragment.FortunesListFragments.PaidFortunesFragment;
import com.daltabex.application.fragment.PrivateFortuneFragments.PrivateFortuneListFragment;
import com.daltabex.application.fragment.PrivateFortuneFragments.PrivateFortuneWarlockListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home -> new fortune -> private fortunes (100): the tellers' own forms, filled and sent. */
public class PrivateFortuneTest extends SendTestBase {

    @Test
    public void listsThePrivateFortunesSearchedAndThoseOfOneTeller() {
        logInWithCredit(100);
        SelectPrivateFortune select = privateFortunes();
        ListView fortunes = list(select, PrivateFortuneListFragment.class);
        // The offer list holds three rows once loaded.
        await(() -> fortunes.getAdapter().getCount() == 3);
        assertEquals("AyseAbla", rowText(fortunes, 0, R.id.tellerName));

        EditText search = tabView(select, PrivateFortuneListFragment.class).findViewById(R.id.searchFortune);
        search.setText("kariyer");
        // Runs the main looper's clock for 3 seconds so the search's delayed step can fire.
        pass(Duration.ofSeconds(3));
        // The search narrows the list to the single matching row.
        await(() -> fortunes.getAdapter().getCount() == 1 && rowText(fortunes, 0, R.id.faladi).equals("Kariyer Falı"));

        ListView tellers = list(select, PrivateFortuneWarlockListFragment.class);
        await(() -> tellers.getAdapter().getCount() == 3);
        // Tapping the first teller fires an intent; start then launches that screen from it.
        tellers.performItemClick(tellers.getAdapter().getView(0, null, tellers), 0, 0);
        WarlockPrivateFortunes ofTeller = start(WarlockPrivateFortunes.class, awaitStarted(select));
        ListView offers = ofTeller.findViewById(R.id.list);
        await(() -> offers.getAdapter().getCount() == 1);
        assertEquals("Aşk Uyumu Falı", rowText(offers, 0, R.id.faladi));
        assertEquals("50", rowText(offers, 0, R.id.cost));
        offers.performItemClick(offers.getAdapter().getView(0, null, offers), 0, 0);
        // The chosen offer's id reaches the next screen as the fortuneID extra.
        assertEquals("301", awaitStarted(ofTeller).getStringExtra("fortuneID"));
    }

    @Test
    public void sendsTheFilledFormWithPhotosAndCardsAndRefusesItIncomplete() throws Exception {
        logInWithCredit(100);
        PrivateFortuneActivity form = openLoveFortune();
        // An empty form is refused with the fill_the_form toast before any photo check.
        click(form, R.id.send);
        awaitToast(form.getString(R.string.fill_the_form));

        fill(form);
        click(form, R.id.send);
        // A filled form is still refused while no photo has been picked.
        await(() -> ShadowToast.showedToast("En az 1 fotoğraf yükleyin."));

        pickPhoto(form, R.id.resim1);
        pickPhoto(form, R.id.resim2);
        click(form, R.id.send);
        // This offer costs 50, the price shown in its cost column: 100 before, 50 left.
        assertSent(form, 50);
        JSONObject sent = sentFortune();
        // The stored type is 101, not the 100 used to open the list.
        assertEquals("101", sent.getString("FTYPE"));
        assertEquals("AyseAbla", sent.getString("falci_username"));
        assertEquals("Evlenecek miyiz?", sent.getString("mesaji"));
        // of_bilgiler is keyed by group number; the third entry of group 1 holds the picked birth
        // date as yyyy-MM-dd.
        JSONObject sender = sent.getJSONObject("of_bilgiler").getJSONObject("1").getJSONArray("bilgiler").getJSONObject(2);
        assertEquals("1990-02-05", sender.getString("value"));
        // The first entry of group 4 carries a two-item value, matching the two photos picked.
        assertEquals(2, sent.getJSONObject("of_bilgiler").getJSONObject("4").getJSONArray("bilgiler")
                .getJSONObject(0).getJSONArray("value").length());
    }

    @Test
    public void offersTheCreditPageWhenTheListOrTheServerFindsTooLittleCredit() throws Exception {
        // 30 credits is below the 50 price, so tapping the offer already brings up the credit
        // dialog.
        logInWithCredit(30);
        SelectPrivateFortune select = privateFortunes();
        ListView fortunes = list(select, PrivateFortuneListFragment.class);
        await(() -> fortunes.getAdapter().getCount() == 3);
        fortunes.performItemClick(fortunes.getAdapter().getView(0, null, fortunes), 0, 0);
        // The positive button leads to BuyCreditPage.
        answer(DialogAction.POSITIVE);
        assertEquals(BuyCreditPage.class.getName(), awaitStarted(select).getComponent().getClassName());

        // Credit is raised in the store and the user logs in again, so the form can open normally.
        user.credit = 100;
        home = logIn(user);
        PrivateFortuneActivity form = openLoveFortune();
        // Lowering the credit after the form has opened leaves only the server to notice the
        // shortfall at send time.
        user.credit = 20; // spent on another phone meanwhile
        fill(form);
        pickPhoto(form, R.id.resim1);
        click(form, R.id.send);
        answer(DialogAction.POSITIVE);
        assertEquals(BuyCreditPage.class.getName(), awaitStarted(form).getComponent().getClassName());
        // The refused send charged nothing.
        assertEquals(20, user.credit, 0.001);
    }

    private SelectPrivateFortune privateFortunes() {
        return start(SelectPrivateFortune.class, chooseType(newFortune(), PaidFortunesFragment.class, "100"));
    }

    /** The first offer of the list (AyseAbla's love fortune), once its form has been built. */
    private PrivateFortuneActivity openLoveFortune() {
        SelectPrivateFortune select = privateFortunes();
        ListView fortunes = list(select, PrivateFortuneListFragment.class);
        // The first row can only be tapped once all three offers have loaded.
        await(() -> fortunes.getAdapter().getCount() == 3);
        fortunes.performItemClick(fortunes.getAdapter().getView(0, null, fortunes), 0, 0);
        PrivateFortuneActivity form = start(PrivateFortuneActivity.class, awaitStarted(select));
        // Waits until the form's title is set before handing the form to the test.
        await(() -> text(form, R.id.title).equals("Aşk Uyumu Falı"));
        return form;
    }

    /** Writes the answers the form asks for (the choices keep their first items), picks the date and three cards. */
    private static void fill(PrivateFortuneActivity form) {
        // Fields share one id, so each is found by its hint.
        field(form, "Adınız soyadınız").setText("Deniz Kaya");
        EditText birth = field(form, "Doğum tarihiniz");
        // Taps the field with a synthetic ACTION_UP touch at (1,1), which opens the date picker.
        birth.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        DatePickerDialog picker = awaitDialog(DatePickerDialog.class);
        // DatePicker months count from 0, so month 1 is February, and the field then reads
        // 1990-02-05.
        picker.updateDate(1990, 1, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> birth.getText().toString().equals("1990-02-05"));
        field(form, "Aklınızdaki kişinin adı").setText("Can");
        field(form, "Öğrenmek istediğinizi yazın").setText("Evlenecek miyiz?");
        List<View> cards = new ArrayList<>();
        collect(form.findViewById(R.id.groups), R.id.iBTarotCard, cards);
        // The form draws twelve card views with the same id.
        assertEquals(12, cards.size());
        for (int i = 0; i < 3; i++) {
            // i * 4 taps the cards at indices 0, 4 and 8.
            cards.get(i * 4).performClick();
        }
        // The last tapped card, index 8, must be checked, so each tap checks its CheckBox.
        assertTrue(((CheckBox) cards.get(8)).isChecked());
    }

    /**
     * Returns the first view with id kullaniciadi whose hint equals the given text. A missing hint
     * becomes "null" through String.valueOf, so the comparison does not throw.
     */
    private static EditText field(PrivateFortuneActivity form, String hint) {
        List<View> fields = new ArrayList<>();
        collect(form.findViewById(R.id.groups), R.id.kullaniciadi, fields);
        for (View field : fields) {
            if (hint.equals(String.valueOf(((EditText) field).getHint()))) {
                return (EditText) field;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    /**
     * Depth-first walk that adds every view with the id, each parent before its children in layout
     * order. The loop condition ends at once for views that are not ViewGroups.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /**
     * Returns the root view of the first fragment of that class held by the selection screen.
     */
    private static View tabView(SelectPrivateFortune select, Class<? extends Fragment> tab) {
        for (Fragment fragment : select.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static ListView list(SelectPrivateFortune select, Class<? extends Fragment> tab) {
        return tabView(select, tab).findViewById(R.id.list);
    }

    /**
     * Asks the adapter to build the row afresh rather than reading a drawn child, so rows that are
     * not laid out can be read too.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
