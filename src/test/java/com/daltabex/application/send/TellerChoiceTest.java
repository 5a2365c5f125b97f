/*
 * Walks the teller list of one fortune type: its starting order, reordering by the spinner, a name
 * search and its clearing, then choosing a teller who needs a confirmation before the type's
 * activity opens. Every check awaits the adapter's state, since each change reaches the adapter
 * asynchronously.
 */
package com.daltabex.application.send;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltabex.application.R;
import com.daltabex.application.daltabex.KahveFali2;
import com.daltabex.application.daltabex.WarlocksSelect;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

public class TellerChoiceTest extends SendTestBase {

    @Test
    public void ordersAndSearchesTheTellersOfATypeAndConfirmsOneWhoIsNotOnline() {
        logInWithCredit(100);
        WarlocksSelect select = tellersFor("1");
        ListView tellers = select.findViewById(R.id.list);
        await(() -> tellers.getAdapter().getCount() == 2);
        assertEquals("AyseAbla", name(tellers, 0));

        MaterialSpinner order = select.findViewById(R.id.spinner);
        order.expand();
        order.getListView().performItemClick(null, 3, 3); // the drop-down leaves out the chosen item: "by price"
        await(() -> tellers.getAdapter().getCount() == 2 && name(tellers, 0).equals("RuyaciSelin"));

        // The search ignores case: "ayse" narrows the two tellers to AyseAbla. Three seconds pass
        // before each check, and clearing the field brings both tellers back.
        type(select, R.id.falciara, "ayse");
        pass(Duration.ofSeconds(3));
        await(() -> tellers.getAdapter().getCount() == 1 && name(tellers, 0).equals("AyseAbla"));
        type(select, R.id.falciara, "");
        pass(Duration.ofSeconds(3));
        await(() -> tellers.getAdapter().getCount() == 2);

        // RuyaciSelin is not online, so tapping her first shows an AlertDialog whose positive
        // button must be pressed.
        tapTeller(select, "RuyaciSelin");
        awaitDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KahveFali2 cup = start(KahveFali2.class, awaitStarted(select));
        await(() -> text(cup, R.id.tvTellerMessage).equals("Fincan ve tabağın fotoğrafını birlikte gönderin."));
    }

    /**
     * Builds the row through the adapter with no recycled view, so it reads the name whether or
     * not the ListView has laid that row out.
     */
    private static String name(ListView tellers, int position) {
        View row = tellers.getAdapter().getView(position, null, tellers);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
