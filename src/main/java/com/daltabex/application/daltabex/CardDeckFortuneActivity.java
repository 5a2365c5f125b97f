/*
 * Lets the user pick cards from a grid of 76 checkboxes, add a question and choose SMS or email
 * notice, then submit a fortune request. onCreate reads the request parameters from the launching
 * intent, builds the toolbar and fetches the teller's message. When a falid extra is present, it
 * also loads an earlier request and prefills the question, and submission then takes the resend
 * path. Picks are counted in selectedCount, which reveals the send panel once nine cards are
 * counted; the random button feeds checkBoxClick, which clicks an unchecked card. sendFortune and
 * sendAgain both store the returned credit and open NewMainActivity on status 0, and both route
 * status 105 to handleInsufficientCredit.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import es.dmoral.toasty.Toasty;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the request parameters, cached views and selection count for one screen; the network
 * callbacks below read and write these fields on this same instance.
 */
public class CardDeckFortuneActivity extends AppCompatActivity {

    /**
     * Read from the faltype extra in onCreate; it picks the toolbar title, is sent with a new
     * request, and is the key used to find the teller message in getTellerFortuneInfo.
     */
    String faltype;
    String faladi;
    /**
     * Read from the falciadi extra and sent with both new and repeated requests.
     */
    String falciadi;
    /**
     * Null for a new request; a non-null value, taken from the falid extra in onCreate, makes
     * sendFortune delegate to sendAgain, which sends it back to the server.
     */
    String falid;
    /**
     * String form of the stored user id, built in onCreate and sent only by sendAgain.
     */
    String userid;
    /**
     * Read from the falcid extra, not from a key of the same name, and passed to
     * getTellerFortuneInfo together with faltype.
     */
    String tellerID;
    String veri_string;

    Prefs prefManager;

    /**
     * Send panel, made visible by onCardSelected once nine cards are counted or by
     * getFortuneDetail when an earlier request loads.
     */
    private RelativeLayout sendRelativeLayout;
    private TextView tvTellerMessage;
    /**
     * Both checkbox states are read at send time and passed as the SMS and email flags of either
     * request.
     */
    private CheckBox smsCheckBox;
    private CheckBox emailCheckBox;
    private EditText questionEditText;
    private Button btnRandom;

    /**
     * Count of cards the user has checked; onCardSelected changes it only while it is below 9, so
     * it never goes above 9.
     */
    int selectedCount = 0;

    /**
     * Source of the random card numbers that btnRandom passes to checkBoxClick.
     */
    Random random = new Random();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_deck_fortune);

        // Must be created before initToolbar, which reads the credit from it, and before userid is
        // built.
        prefManager = new Prefs(this);
        // Runs before anything else touches the cached views, because the network callbacks and
        // the random button all use these fields.
        initUI();

        // The activity must be started with an extras bundle; getExtras() returns null otherwise,
        // and each of these reads would throw.
        faltype = getIntent().getExtras().getString("faltype");
        faladi = getIntent().getExtras().getString("faladi");
        falciadi = getIntent().getExtras().getString("falciadi");
        tellerID = getIntent().getExtras().getString("falcid");
        // Concatenating with "" turns the stored id into a String, whatever type getUserId
        // returns.
        userid = "" + prefManager.getUserId();

        // Has to come after faltype is read, since initToolbar compares faltype to pick the title.
        initToolbar();

        // Assigns and tests in one step: any non-null falid puts the screen in resend mode, so the
        // earlier request is fetched to prefill the question.
        if ((falid = getIntent().getExtras().getString("falid")) != null){
            getFortuneDetail();
        }

        btnRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(76) yields 0 to 75, so adding 1 gives 1 to 76, the exact range that
                // checkBoxClick handles; for example, a draw of 0 selects card 1.
                checkBoxClick(random.nextInt(76)+1);
            }
        });

        // Always runs, and after getFortuneDetail, so it reassigns pDialog last and its own
        // callback dismisses the teller-info dialog.
        getTellerFortuneInfo();
    }

    /**
     * Caches the views that later methods use, so that the clicks and the network callbacks do not
     * have to look them up again.
     */
    private void initUI(){

        sendRelativeLayout = findViewById(R.id.sendRelativeLayout);
        tvTellerMessage = findViewById(R.id.tvTellerMessage);
        questionEditText = findViewById(R.id.questionEditText);
        smsCheckBox = findViewById(R.id.smsCheckBox);
        emailCheckBox = findViewById(R.id.emailCheckBox);
        btnRandom = findViewById(R.id.btnRandom);
    }

    /**
     * Sets the toolbar as the action bar, shows the user's credit, and chooses the title from
     * faltype.
     */
    public void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above; the built-in title is hidden
        // because tvTitle below shows it instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tvCredit = toolbar.findViewById(R.id.tvCredit);
        // Shows the stored credit followed by the short credit label; for example, a stored credit
        // of "12" appears as "12 " plus that label. Tapping it opens BuyCreditPage.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CardDeckFortuneActivity.this, BuyCreditPage.class));
            }
        });

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        // The value "4" selects the one_card_tarot title and every other value selects card_deck;
        // faltype must be non-null here or equals throws.
        if (faltype.equals("4")){
            tvTitle.setText(getResources().getString(R.string.one_card_tarot));
        } else {
            tvTitle.setText(getResources().getString(R.string.card_deck));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The View must be a CheckBox, since it is cast without a check, and its checked state is read
     * after the click has already toggled it.
     */
    public void onCardSelected(View v){
        CheckBox checkBox = (CheckBox) v;
        // Below 9, a check raises the count and an uncheck lowers it. Once the count is 9, every
        // later click, check or uncheck, only shows the send panel and leaves the count as it is.
        if (selectedCount < 9) {
            if (checkBox.isChecked()) {
                selectedCount++;
                // The toast shows 10 minus the new count; for example, the first check makes the
                // count 1 and the toast reads "9" plus the choose_more_card text.
                Toast.makeText(getApplicationContext(), (10 - selectedCount) + " " + getString(R.string.choose_more_card), Toast.LENGTH_SHORT).show();
            }
            else {
                // Unchecking a card at count 3 drops the count to 2, and the toast then reads "8".
                selectedCount--;
                Toast.makeText(getApplicationContext(), (10 - selectedCount) + " " + getString(R.string.choose_more_card), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached on the click that follows nine counted picks, so the send panel appears on
            // the tenth card click.
            sendRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards to sendFortune and ignores the View argument.
     */
    public void FaliBaslat(View v){
        sendFortune();
    }

    /**
     * Shows a blocking progress dialog, then sends either a new request or, when falid is set, a
     * repeated one through sendAgain.
     */
    private void sendFortune(){

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.fortune_sending));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot leave the dialog while the request is in flight;
        // every callback path below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();


        // A null falid means this is a new request rather than a resend of an earlier one.
        if (falid == null) {
            String question = questionEditText.getText().toString();
            // When the field still holds the cannot_ask_in_promotion text, a null question is sent
            // instead of that text.
            if (question.equals(getString(R.string.cannot_ask_in_promotion)))
                question = null;

            // Arguments go in the order faltype, falciadi, question, email flag, SMS flag,
            // followed by the callback.
            WebServices.sendFortune(
                    faltype,
                    falciadi,
                    question,
                    emailCheckBox.isChecked(),
                    smsCheckBox.isChecked(),
                    new WebServices.ResponseHandler() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            // Dismissed before parsing, so a JSONException below cannot leave the
                            // blocking dialog on screen.
                            progressDialog.dismiss();

                            try {
                                if (response.getStatus() == 0) {
                                    // The new balance comes from result.sonraki_kredi and is
                                    // saved, so later screens read the updated credit.
                                    String credit = response.getDataJson().getJSONObject("result").getString("sonraki_kredi");
                                    prefManager.setCredit(credit);

                                    Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                                    // The id of the created request, result.fals_FID, is passed to
                                    // NewMainActivity as the falid extra.
                                    intent.putExtra("falid", response.getDataJson().getJSONObject("result").getString("fals_FID"));
                                    startActivity(intent);

                                    // Finishing removes this screen, so back from NewMainActivity
                                    // does not return to the card grid.
                                    finish();
                                } else if (response.getStatus() == 105) {
                                    // Status 105 routes to the credit dialog; any other non-zero
                                    // status only dismisses the progress dialog.
                                    handleInsufficientCredit();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(BaseResponse response) {
                            // A failed call only removes the dialog, and the user stays on the
                            // screen with the cards still selected.
                            progressDialog.dismiss();
                        }
                    });
        }
        else {
            // Hides this dialog because sendAgain shows its own.
            progressDialog.hide();
            sendAgain();
        }
    }

    /**
     * Resends an earlier request identified by userid and falid, with the current question and
     * notification flags.
     */
    private void sendAgain(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.fortune_sending));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Sent exactly as typed, with no check against the promotion text; after getFortuneDetail
        // it begins with the fortune_question label.
        String question = questionEditText.getText().toString();

        WebServices.sendFortuneAgain(userid, falid, falciadi,  question, emailCheckBox.isChecked(), smsCheckBox.isChecked(),
                new WebServices.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        progressDialog.dismiss();

                        try {
                            if (response.getStatus() == 0) {
                                String credit = response.getDataJson().getJSONObject("result").getString("sonraki_kredi");
                                prefManager.setCredit(credit);

                                Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                                // NewMainActivity in the task instead of stacking a new one on top
                                // of them.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else if (response.getStatus() == 105) {
                                handleInsufficientCredit();
                            } else {
                                // Any other status shows the server's message as an error toast,
                                // and the screen stays open.
                                Toasty.error(CardDeckFortuneActivity.this, response.getMessage(), Toast.LENGTH_SHORT, true).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        // A failed call only removes the dialog, so the user can try again.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Shows an error toast and then a dialog that cannot be cancelled; both of its buttons finish
     * this activity.
     */
    private void handleInsufficientCredit() {

        Toasty.error(this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();

        new MaterialDialog.Builder(this)
                .title(R.string.error)
                .content(R.string.do_you_want_to_go_to_credit_page)
                .positiveText(R.string.yes)
                .cancelable(false)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Opens the credit purchase page first and then finishes, so returning
                        // from that page does not bring back this screen.
                        startActivity(new Intent(CardDeckFortuneActivity.this, BuyCreditPage.class));
                        finish();
                    }
                })
                .onNegative((dialog, which) -> finish())
                .show();
    }

    /**
     * Shared by getFortuneDetail and getTellerFortuneInfo; it always holds whichever of the two
     * dialogs was created last.
     */
    private ProgressDialog pDialog;

    /**
     * Loads an earlier request by the faltrcid extra and prefills the question field with its
     * message.
     */
    private void getFortuneDetail(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();

        // Kept locally because getTellerFortuneInfo replaces pDialog before this request returns
        final ProgressDialog detailDialog = pDialog;

        // The faltrcid extra is read here, when the request is made, not in onCreate.
        WebServices.fortuneDetail(getIntent().getExtras().getString("faltrcid"), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The local reference hides the detail dialog itself, not the teller-info dialog
                // that pDialog holds by now.
                detailDialog.hide();
                try {
                    if (response.getStatus() == 0) {
                        JSONObject jsonObject = response.getDataJson().getJSONObject("result");
                        String message = getString(R.string.fortune_question) + ": " + jsonObject.getString("fals_mesaji");
                        sendRelativeLayout.setVisibility(View.VISIBLE);
                        sendRelativeLayout.setVisibility(View.VISIBLE);
                        questionEditText.setText(message);
                    } else {
                        // A non-zero status shows the server message and closes the screen, since
                        // there is no earlier request to resend.
                        Utils.errorToast(CardDeckFortuneActivity.this, response.getMessage());
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // On failure the dialog is hidden and the screen stays, with the send panel still
                // hidden.
                detailDialog.hide();
            }
        });
    }

    /**
     * Finishes only when the clicked view has the id gerigit; any other view is ignored.
     */
    public void GeriGit(View view) {

        if (view.getId() == R.id.gerigit){
            finish();
        }
    }

    // Selects the card with the given number; if it is already selected, picks another random card
    public void checkBoxClick(int bir) {

        // Each of the 76 branches maps one number to one checkbox id; only the branch whose number
        // equals bir runs.
        if (bir == 1) {
            CheckBox c = (CheckBox)findViewById(R.id.bir);

            if (c.isChecked()) {
                // The card is already checked, so this draws again: the click listener set in
                // onCreate runs and calls checkBoxClick with a fresh random number from 1 to 76.
                btnRandom.performClick();
            } else {
                // performClick toggles an unchecked card to checked and runs whatever click
                // handling that checkbox has.
                findViewById(R.id.bir).performClick();
            }
        }

        if (bir == 2) {
            CheckBox c = (CheckBox)findViewById(R.id.iki);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.iki).performClick();
            }
        }

        if (bir == 3) {
            CheckBox c = (CheckBox)findViewById(R.id.uc);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.uc).performClick();
            }
        }

        if (bir == 4) {
            CheckBox c = (CheckBox)findViewById(R.id.dort);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.dort).performClick();
            }
        }

        if (bir == 5) {
            CheckBox c = (CheckBox)findViewById(R.id.bes);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.bes).performClick();
            }
        }

        if (bir == 6) {
            CheckBox c = (CheckBox)findViewById(R.id.alti);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.alti).performClick();
            }
        }

        if (bir == 7) {
            CheckBox c = (CheckBox)findViewById(R.id.yedi);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yedi).performClick();
            }
        }

        if (bir == 8) {
            CheckBox c = (CheckBox)findViewById(R.id.sekiz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.sekiz).performClick();
            }
        }

        if (bir == 9) {
            CheckBox c = (CheckBox)findViewById(R.id.dokuz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.dokuz).performClick();
            }
        }

        // Numbers 10 to 76 follow the same pattern, each one tied to its own checkbox id.
        if (bir == 10) {
            CheckBox c = (CheckBox)findViewById(R.id.on);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.on).performClick();
            }
        }

        if (bir == 11) {
            CheckBox c = (CheckBox)findViewById(R.id.onbir);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.onbir).performClick();
            }
        }

        if (bir == 12) {
            CheckBox c = (CheckBox)findViewById(R.id.oniki);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.oniki).performClick();
            }
        }

        if (bir == 13) {
            CheckBox c = (CheckBox)findViewById(R.id.onuc);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.onuc).performClick();
            }
        }

        if (bir == 14) {
            CheckBox c = (CheckBox)findViewById(R.id.ondort);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.ondort).performClick();
            }
        }

        if (bir == 15) {
            CheckBox c = (CheckBox)findViewById(R.id.onbes);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.onbes).performClick();
            }
        }

        if (bir == 16) {
            CheckBox c = (CheckBox)findViewById(R.id.onalti);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.onalti).performClick();
            }
        }

        if (bir == 17) {
            CheckBox c = (CheckBox)findViewById(R.id.onyedi);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.onyedi).performClick();
            }
        }

        if (bir == 18) {
            CheckBox c = (CheckBox)findViewById(R.id.onsekiz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.onsekiz).performClick();
            }
        }

        if (bir == 19) {
            CheckBox c = (CheckBox)findViewById(R.id.ondokuz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.ondokuz).performClick();
            }
        }

        if (bir == 20) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmi);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmi).performClick();
            }
        }

        if (bir == 21) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmibir);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmibir).performClick();
            }
        }

        if (bir == 22) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmiiki);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmiiki).performClick();
            }
        }

        if (bir == 23) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmiuc);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmiuc).performClick();
            }
        }

        if (bir == 24) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmidort);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmidort).performClick();
            }
        }

        if (bir == 25) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmibes);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmibes).performClick();
            }
        }

        if (bir == 26) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmialti);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmialti).performClick();
            }
        }

        if (bir == 27) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmiyedi);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmiyedi).performClick();
            }
        }

        if (bir == 28) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmisekiz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmisekiz).performClick();
            }
        }

        if (bir == 29) {
            CheckBox c = (CheckBox)findViewById(R.id.yirmidokuz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yirmidokuz).performClick();
            }
        }

        if (bir == 30) {
            CheckBox c = (CheckBox)findViewById(R.id.otuz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuz).performClick();
            }
        }

        if (bir == 31) {
            CheckBox c = (CheckBox)findViewById(R.id.otuzbir);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuzbir).performClick();
            }
        }

        if (bir == 32) {
            CheckBox c = (CheckBox)findViewById(R.id.otuziki);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuziki).performClick();
            }
        }

        if (bir == 33) {
            CheckBox c = (CheckBox)findViewById(R.id.otuzuc);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuzuc).performClick();
            }
        }

        if (bir == 34) {
            CheckBox c = (CheckBox)findViewById(R.id.otuzdort);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuzdort).performClick();
            }
        }

        if (bir == 35) {
            CheckBox c = (CheckBox)findViewById(R.id.otuzbes);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuzbes).performClick();
            }
        }

        if (bir == 36) {
            CheckBox c = (CheckBox)findViewById(R.id.otuzalti);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuzalti).performClick();
            }
        }

        if (bir == 37) {
            CheckBox c = (CheckBox)findViewById(R.id.otuzyedi);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuzyedi).performClick();
            }
        }

        if (bir == 38) {
            CheckBox c = (CheckBox)findViewById(R.id.otuzsekiz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuzsekiz).performClick();
            }
        }

        if (bir == 39) {
            CheckBox c = (CheckBox)findViewById(R.id.otuzdokuz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.otuzdokuz).performClick();
            }
        }

        if (bir == 40) {
            CheckBox c = (CheckBox)findViewById(R.id.kirk);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirk).performClick();
            }
        }

        if (bir == 41) {
            CheckBox c = (CheckBox)findViewById(R.id.kirkbir);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirkbir).performClick();
            }
        }

        if (bir == 42) {
            CheckBox c = (CheckBox)findViewById(R.id.kirkiki);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirkiki).performClick();
            }
        }

        if (bir == 43) {
            CheckBox c = (CheckBox)findViewById(R.id.kirkuc);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirkuc).performClick();
            }
        }

        if (bir == 44) {
            CheckBox c = (CheckBox)findViewById(R.id.kirkdort);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirkdort).performClick();
            }
        }

        if (bir == 45) {
            CheckBox c = (CheckBox)findViewById(R.id.kirkbes);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirkbes).performClick();
            }
        }

        if (bir == 46) {
            CheckBox c = (CheckBox)findViewById(R.id.kirkalti);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirkalti).performClick();
            }
        }

        if (bir == 47) {
            CheckBox c = (CheckBox)findViewById(R.id.kirkyedi);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirkyedi).performClick();
            }
        }

        if (bir == 48) {
            CheckBox c = (CheckBox)findViewById(R.id.kirksekiz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirksekiz).performClick();
            }
        }

        if (bir == 49) {
            CheckBox c = (CheckBox)findViewById(R.id.kirkdokuz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.kirkdokuz).performClick();
            }
        }

        if (bir == 50) {
            CheckBox c = (CheckBox)findViewById(R.id.elli);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.elli).performClick();
            }
        }

        if (bir == 51) {
            CheckBox c = (CheckBox)findViewById(R.id.ellibir);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.ellibir).performClick();
            }
        }

        if (bir == 52) {
            CheckBox c = (CheckBox)findViewById(R.id.elliiki);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.elliiki).performClick();
            }
        }

        if (bir == 53) {
            CheckBox c = (CheckBox)findViewById(R.id.elliuc);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.elliuc).performClick();
            }
        }

        if (bir == 54) {
            CheckBox c = (CheckBox)findViewById(R.id.ellidort);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.ellidort).performClick();
            }
        }

        if (bir == 55) {
            CheckBox c = (CheckBox)findViewById(R.id.ellibes);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.ellibes).performClick();
            }
        }

        if (bir == 56) {
            CheckBox c = (CheckBox)findViewById(R.id.ellialti);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.ellialti).performClick();
            }
        }

        if (bir == 57) {
            CheckBox c = (CheckBox)findViewById(R.id.elliyedi);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.elliyedi).performClick();
            }
        }

        if (bir == 58) {
            CheckBox c = (CheckBox)findViewById(R.id.ellisekiz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.ellisekiz).performClick();
            }
        }

        if (bir == 59) {
            CheckBox c = (CheckBox)findViewById(R.id.ellidokuz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.ellidokuz).performClick();
            }
        }

        if (bir == 60) {
            CheckBox c = (CheckBox)findViewById(R.id.altmis);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmis).performClick();
            }
        }

        if (bir == 61) {
            CheckBox c = (CheckBox)findViewById(R.id.altmisbir);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmisbir).performClick();
            }
        }

        if (bir == 62) {
            CheckBox c = (CheckBox)findViewById(R.id.altmisiki);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmisiki).performClick();
            }
        }

        if (bir == 63) {
            CheckBox c = (CheckBox)findViewById(R.id.altmisuc);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmisuc).performClick();
            }
        }

        if (bir == 64) {
            CheckBox c = (CheckBox)findViewById(R.id.altmisdort);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmisdort).performClick();
            }
        }

        if (bir == 65) {
            CheckBox c = (CheckBox)findViewById(R.id.altmisbes);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmisbes).performClick();
            }
        }

        if (bir == 66) {
            CheckBox c = (CheckBox)findViewById(R.id.altmisalti);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmisalti).performClick();
            }
        }

        if (bir == 67) {
            CheckBox c = (CheckBox)findViewById(R.id.altmisyedi);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmisyedi).performClick();
            }
        }

        if (bir == 68) {
            CheckBox c = (CheckBox)findViewById(R.id.altmissekiz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmissekiz).performClick();
            }
        }

        if (bir == 69) {
            CheckBox c = (CheckBox)findViewById(R.id.altmisdokuz);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.altmisdokuz).performClick();
            }
        }

        if (bir == 70) {
            CheckBox c = (CheckBox)findViewById(R.id.yetmis);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yetmis).performClick();
            }
        }

        if (bir == 71) {
            CheckBox c = (CheckBox)findViewById(R.id.yetmisbir);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yetmisbir).performClick();
            }
        }

        if (bir == 72) {
            CheckBox c = (CheckBox)findViewById(R.id.yetmisiki);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yetmisiki).performClick();
            }
        }

        if (bir == 73) {
            CheckBox c = (CheckBox)findViewById(R.id.yetmisuc);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yetmisuc).performClick();
            }
        }

        if (bir == 74) {
            CheckBox c = (CheckBox)findViewById(R.id.yetmisdort);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yetmisdort).performClick();
            }
        }

        if (bir == 75) {
            CheckBox c = (CheckBox)findViewById(R.id.yetmisbes);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yetmisbes).performClick();
            }
        }

        // 76 is the highest number the random button can produce, so no number from the random
        // button falls outside these branches.
        if (bir == 76) {
            CheckBox c = (CheckBox)findViewById(R.id.yetmisalti);
            if (c.isChecked()) {
                btnRandom.performClick();
            } else {
                findViewById(R.id.yetmisalti).performClick();
            }
        }
    }

    /**
     * Fetches the teller's message for this faltype and shows it above the cards, or hides the
     * view when the message is blank.
     */
    private void getTellerFortuneInfo(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        // This dialog replaces pDialog, so pDialog now refers to it and not to the detail dialog
        // from getFortuneDetail.
        pDialog.show();

        WebServices.getTellerFortuneInfo(tellerID, faltype, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Dismissed first, so a parsing error cannot leave the blocking dialog on screen.
                pDialog.dismiss();
                try {
                    if (response.getStatus() == 0) {
                        // The message sits at result.fallar.<faltype>.fal_mesaji; a missing level
                        // or key throws JSONException, which is caught below.
                        String teller_message = response.getDataJson().getJSONObject("result").getJSONObject("fallar").getJSONObject(faltype).getString("fal_mesaji");
                        // Shown only when the message is neither empty nor a single newline; for
                        // example, "\n" hides the view.
                        if (!teller_message.equals("") && !teller_message.equals("\n")) {
                            tvTellerMessage.setVisibility(View.VISIBLE);
                            tvTellerMessage.setText(teller_message);
                        }
                        else
                            tvTellerMessage.setVisibility(View.GONE);
                    } else {
                        // A non-zero status shows the server's message and leaves the message view
                        // in its default state.
                        Utils.errorToast(CardDeckFortuneActivity.this, response.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(BaseResponse response) {
                // On failure only the dialog is removed, and the card screen stays usable without
                // a teller message.
                pDialog.dismiss();
            }
        });
    }

}
