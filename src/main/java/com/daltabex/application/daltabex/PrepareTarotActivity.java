/*
 * Lets the user choose a set number of tarot cards from check boxes, then hands off to
 * StartLiveFortune to confirm sending. onCreate reads the ftype and falci_id extras, sets the
 * required card count from ftype, builds the toolbar and collects the card view ids, and only then
 * creates StartLiveFortune with that count. Card taps go to tarotCardClicked. btnRandom either
 * checks a random unchosen card or, once enough are chosen, confirms the send. Both paths keep
 * selectedCard and checkedCheckBoxIds in step, and the count decides the button label.
 */
package com.daltabex.application.daltabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.application.R;
import com.daltabex.application.model.StartLiveFortune;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import java.util.ArrayList;
import java.util.Random;

public class PrepareTarotActivity extends AppCompatActivity {

    private final String TAG = PrepareTarotActivity.class.getSimpleName();
    private final Context mContext = this;
    private Button btnRandom;
    private Prefs prefManager;
    private StartLiveFortune startLiveFortune;
    private String ftype;
    private String falci_id;
    /**
     * Default of 3 is replaced by setSecilenKartSayisi for ftype "2", "4" or "26"; for any other
     * ftype the activity finishes.
     */
    private int requiredCard = 3;
    /**
     * Count of checked cards; both click paths change it together with checkedCheckBoxIds, so it
     * matches that list's size.
     */
    private int selectedCard = 0;
    /**
     * checkBoxIds holds every card view id found in startUI; checkedCheckBoxIds holds the ids
     * checked so far, in the order they were chosen.
     */
    private ArrayList<Integer> checkBoxIds, checkedCheckBoxIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_tarot);
        prefManager = new Prefs(mContext);
        getExtras();
        // getExtras calls finish() when an extra is missing; returning here keeps the later steps
        // from reading a null ftype.
        if (isFinishing()) {
            return;
        }
        setSecilenKartSayisi();
        initToolbar();
        startUI();
        // Created last so it gets the final requiredCard; tarotCardClicked and the button listener
        // use this field without a null check.
        startLiveFortune = new StartLiveFortune(mContext, ftype, falci_id);
        startLiveFortune.setTarotRequiredCard(requiredCard);
    }

    /**
     * Receives a tapped card check box after Android has already toggled it, so isChecked() gives
     * the new state. Example with requiredCard 3: the third check brings remaining to 0 and
     * confirms at once; a fourth check while at 3 is undone and the confirmation is offered again.
     */
    public void tarotCardClicked(View view) {
        CheckBox cb = (CheckBox) view;
        if (selectedCard < requiredCard) {
            //seçilen kart sayısı max değere ulaşmamış
            if (cb.isChecked()) {

                //seçildi!
                selectedCard++;
                checkedCheckBoxIds.add(cb.getId());
                int remaining = requiredCard - selectedCard;

                if (remaining == 0) {
                    startLiveFortune.confirmToSend();
                } else {
                    Utils.infoToast(mContext, remaining + " " + getResources().getString(R.string.select_more_card));
                }

            } else {

                //seçim kaldırıldı!
                selectedCard--;
                // Boxing the id makes this remove(Object), which deletes that id; a plain int
                // would call remove(int) and delete by position.
                checkedCheckBoxIds.remove(new Integer(cb.getId()));
                int remaining = requiredCard - selectedCard;
                Utils.infoToast(mContext, remaining + " " + getResources().getString(R.string.select_more_card));
            }
        } else {

            //seçilen kart sayısı max değere ulaşmış
            if (cb.isChecked()) {
                // At the limit an extra check is reverted, so selectedCard stays at requiredCard
                // and the send confirmation is offered instead.
                cb.setChecked(false);
                startLiveFortune.confirmToSend();
            } else {
                selectedCard--;
                checkedCheckBoxIds.remove(new Integer(cb.getId()));
                int remaining = requiredCard - selectedCard;
                Utils.infoToast(mContext, remaining + " " + getResources().getString(R.string.select_more_card));
            }
        }

        // The label tells whether the button will send or pick at random, matching the test at the
        // top of its listener.
        if (selectedCard >= requiredCard) {
            btnRandom.setText(R.string.send);
        } else {
            btnRandom.setText(R.string.select_random);
        }
    }

    private void startUI() {
        checkBoxIds = new ArrayList<>();
        checkedCheckBoxIds = new ArrayList<>();

        // Cards sit two levels deep: each child of rlChecks is a RelativeLayout whose own children
        // are the card views, and every such child id is collected.
        RelativeLayout rlChecks = (RelativeLayout) findViewById(R.id.rlChecks);
        int childLen = rlChecks.getChildCount();
        for (int i = 0; i < childLen; i++) {
            int childId = rlChecks.getChildAt(i).getId();
            RelativeLayout rl = (RelativeLayout) findViewById(childId);
            int rlLen = rl.getChildCount();
            for (int j = 0; j < rlLen; j++) {
                View child = rl.getChildAt(j);
                checkBoxIds.add(child.getId());
            }
        }

        btnRandom = (Button) findViewById(R.id.btnRandom);
        btnRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedCard >= requiredCard) {
                    //gönder
                    startLiveFortune.confirmToSend();
                } else {
                    //gönder değil
                    //random seçim yap!
                    ArrayList<Integer> unSelected = new ArrayList<Integer>();
                    // Collects the ids not yet checked by looking each one up in
                    // checkedCheckBoxIds.
                    for (int i = 0; i < checkBoxIds.size(); i++) {
                        int indexIfSelected = checkedCheckBoxIds.indexOf(checkBoxIds.get(i));
                        if (indexIfSelected < 0) {
                            //bulunamadı! --> seçili değil
                            unSelected.add(checkBoxIds.get(i));
                        }

                    }

                    Random random = new Random();
                    int randomIndex = random.nextInt(unSelected.size());
                    int randomId = unSelected.get(randomIndex);

                    CheckBox randomCB = (CheckBox) findViewById(randomId);
                    // setChecked fires no click, so the count and the checked list are updated
                    // here by hand, the same way tarotCardClicked does.
                    randomCB.setChecked(true);
                    selectedCard++;
                    checkedCheckBoxIds.add(randomId);
                    int remaining = requiredCard - selectedCard;
                    if (remaining == 0) {
                        btnRandom.setText(R.string.send);
                        startLiveFortune.confirmToSend();
                    } else {
                        btnRandom.setText(R.string.select_random);
                        Utils.infoToast(mContext, remaining + " " + getResources().getString(R.string.select_more_card));
                    }
                }
            }
        });
    }

    /**
     * Maps ftype "2" to 10 cards, "4" to 1 and "26" to 5; any other value shows an error toast and
     * finishes.
     */
    private void setSecilenKartSayisi() {
        if (ftype.equals("2")) {
            requiredCard = 10;
        } else if (ftype.equals("4")) {
            requiredCard = 1;
        } else if (ftype.equals("26")) {
            requiredCard = 5;
        } else {
            Utils.errorToast(mContext, "Fal tipi tarot için uygun değil");
            finish();
        }
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        // An intent with no extras at all has no bundle; that counts as both extras missing.
        if (extras == null) {
            extras = Bundle.EMPTY;
        }
        // Absent keys leave the fields null, which the emptiness check below catches.
        if (extras.containsKey("ftype")) {
            ftype = extras.getString("ftype");
        }
        if (extras.containsKey("falci_id")) {
            falci_id = extras.getString("falci_id");
        }

        // TextUtils.isEmpty is true for null and for "", so a missing or blank extra shows an
        // error and finishes the activity.
        if (TextUtils.isEmpty(ftype) || TextUtils.isEmpty(falci_id)) {
            Utils.errorToast(mContext, "getExtrasError");
            finish();
        }
    }

    private void initToolbar() {
        //toolbar setup
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        // Shows the credit stored in Prefs when the toolbar is built; nothing in this class
        // updates it later.
        tvCredit.setText(prefManager.getCredit());
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, BuyCreditPage.class));
            }
        });
        //toolbarSetupBitti

        TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        // Uses the same ftype values as setSecilenKartSayisi; "2" and "26" share a title, and any
        // other value leaves the layout's title.
        if (ftype.equals("4")) {
            tvToolbarTitle.setText(getResources().getString(R.string.one_card_tarot));
        } else if (ftype.equals("2")) {
            tvToolbarTitle.setText(getResources().getString(R.string.tarot_fortune_screen));
        } else if (ftype.equals("26")) {
            tvToolbarTitle.setText(getResources().getString(R.string.tarot_fortune_screen));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar acts like Back, returning to the previous screen.
        onBackPressed();
        return true;
    }
}
