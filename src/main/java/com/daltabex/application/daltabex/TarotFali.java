/*
 * Runs a single tarot reading request screen. The launching intent supplies the reading type
 * (faltype), the teller and, for a follow-up, an existing reading id (falid); the screen lets the
 * user pick cards, type a question and send it to the server through WebServices. On start it may
 * preload a rewarded ad for type "4", builds the layout, loads the teller's message for the type
 * and, when falid is present, fetches the earlier reading's question. DokunBana handles a clicked
 * card CheckBox and checkBoxClick checks a randomly drawn one. Sending goes to sendFortune for a
 * new reading or to sendAgain for a follow-up, after an ad for type "4"; success stores the new
 * credit in Prefs and opens NewMainActivity, and status 105 offers the credit purchase page.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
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
 * Fields are filled from the intent in onCreate and setupUI, and the request methods read them
 * later from their callbacks, so they must be set before any button is used.
 */
public class TarotFali extends AppCompatActivity {

	/**
	 * Holds the activity itself so anonymous listeners, such as the ad callback that shows a
	 * Toast, can pass a Context without writing TarotFali.this.
	 */
	private final Context context = this;
	private EditText questionEditText;
	/**
	 * String form of the stored user id, built in setupUI and passed by sendAgain.
	 */
	String userid;
	String faladi;
	String falciadi;
	String faltype;
	String falid;
	/**
	 * Number of checked cards counted by DokunBana for type "2"; it starts at 0, and DokunBana
	 * stops changing it once it reaches 9.
	 */
	int selectedCount=0;
	private CheckBox smsCheckBox;
	private CheckBox emailCheckBox;
	/**
	 * Shared by sendFortune, sendAgain and getFortuneDetail: each call stores a new dialog here,
	 * and its callbacks close whichever dialog the field holds when they run.
	 */
	private ProgressDialog pDialog;
	Random random = new Random();
	private RelativeLayout sendRelativeLayout;
	/**
	 * Teller id read from the "falcid" extra and passed to getTellerFortuneInfo.
	 */
	String tellerID;
	Prefs prefManager;
	String veri_string;
	private Button btnRandom;
	private TextView tvTellerMessage;
	private Button sendButton;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with a non-null faltype, because getExtras() and
		// faltype are dereferenced here and in setupUI without checks.
		faltype=getIntent().getExtras().getString("faltype");
		faladi=getIntent().getExtras().getString("faladi");
		falciadi=getIntent().getExtras().getString("falciadi");
		tellerID=getIntent().getExtras().getString("falcid");
		// The ad load starts before the layout is built, so for type "4" it has the time the user
		// spends picking a card to finish; an ad still null at send time means the reading goes
		// out with no ad.
		if (this.faltype.equals("4")) loadRewardedAd();
		setupUI();
	}

	/**
	 * Set only by the load callback and cleared after the ad is dismissed or fails to show, so one
	 * loaded ad serves at most one send.
	 */
	private RewardedAd rewardedAd;

	/**
	 * Skips the request when an ad is already held; the result arrives later through the callback,
	 * which stores the ad or null.
	 */
	private void loadRewardedAd() {
		if (rewardedAd == null) {
			RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
					new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					rewardedAd = null;
				}

				@Override
				public void onAdLoaded(RewardedAd ad) {
					rewardedAd = ad;
				}
			});
		}
	}

	private boolean isRewardOk = false;
	/**
	 * Sends at once when no ad is loaded; otherwise the send waits for
	 * onAdDismissedFullScreenContent, so the request goes out only after the user closes the ad.
	 */
	private void showRewardedVideo() {
		if (rewardedAd == null) {
			sendFortune();
		} else {
			rewardedAd.setFullScreenContentCallback(
					new FullScreenContentCallback() {
						@Override
						public void onAdShowedFullScreenContent() {
							Toast.makeText(context, "Fal\u0131n\u0131z reklam bittikten sonra g\u00f6nderilecektir.", Toast.LENGTH_LONG).show();
						}
						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							rewardedAd = null;
						}
						@Override
						public void onAdDismissedFullScreenContent() {
							// Clearing the field before sending means a later tap on send finds no
							// ad and sends directly instead of trying to show an ad that was
							// already used.
							rewardedAd = null;
							sendFortune();
						}
					});
			rewardedAd.show(this, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
					int rewardAmount = rewardItem.getAmount();
					String rewardType = rewardItem.getType();
					isRewardOk = true;
				}
			});
		}
	}

	/**
	 * prefManager is created before initToolbar because the toolbar reads the stored credit from
	 * it, and userid is built before any request can need it.
	 */
	private void setupUI(){
		setContentView(R.layout.tarotfali);

		prefManager =  new Prefs(this);
		tvTellerMessage = (TextView) findViewById(R.id.tvTellerMessage);

		sendRelativeLayout = (RelativeLayout)findViewById(R.id.sendRelativeLayout);

		questionEditText = (EditText)findViewById(R.id.questionEditText);
		smsCheckBox = (CheckBox)findViewById(R.id.smsCheckBox);
		emailCheckBox = (CheckBox)findViewById(R.id.emailCheckBox);

		// getUserId() is joined with an empty string to turn it into the String that sendAgain
		// passes on.
		userid=prefManager.getUserId()+"";

		initToolbar();

		// A non-null falid marks a follow-up on an existing reading: the earlier question is
		// fetched now, and sendFortune later routes to sendAgain.
		falid= getIntent().getExtras().getString("falid");
		if(falid!=null){
			getFortuneDetail();
		}

		// When falid is set, this starts alongside getFortuneDetail; each request has its own
		// progress dialog, and their replies may arrive in either order.
		getTellerFortuneInfo();

		// Button
		btnRandom = (Button)findViewById(R.id.btnRandom);
		// nextInt(76) yields 0 to 75, so adding 1 gives exactly the card numbers that
		// checkBoxClick has branches for.
		btnRandom.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View ss){
				// Randoma 1'den 76'ya kadar sayı üretir
				checkBoxClick(random.nextInt(76) + 1);
			}
		});

		// Fala Gönder Butonu
		sendButton = (Button)findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View ss){
				// The button is disabled on each tap and re-enabled 2000 ms later by the Handler,
				// no matter when the request or ad finishes, so repeated taps within two seconds
				// start no second send.
				sendButton.setEnabled(false);
				// Type "4" goes through the rewarded ad first; every other type sends at once.
				if (faltype.equals("4")) {
					showRewardedVideo();
				} else {
					sendFortune();
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						sendButton.setEnabled(true);
					}
				}, 2000);
			}
		});
	}

	/**
	 * Needs prefManager and faltype to be set beforehand; setupUI calls it after both.
	 */
	public void initToolbar(){
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
		// Shows the credit stored in Prefs when the toolbar is built, followed by the short credit
		// label; tapping the text opens BuyCreditPage.
		tvCredit.setText(prefManager.getCredit() +" "+getString(R.string.credit_in_short));
		tvCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(TarotFali.this, BuyCreditPage.class));
			}
		});

		TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);

		// Only type "4" gets the one-card title; every other type shares the general tarot title.
		if (faltype.equals("4")) {
			tvTitle.setText(getResources().getString(R.string.one_card_tarot));
		} else {
			tvTitle.setText(getResources().getString(R.string.tarot_fortune_screen));
		}
	}

	@Override
	public boolean onSupportNavigateUp(){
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
	 * Handles a clicked card CheckBox, with behaviour that depends on faltype; types other than
	 * "2" and "4" do nothing here.
	 */
	public void DokunBana(View ss){
		if(faltype.equals("2")){
			CheckBox cb = (CheckBox)ss;

			// For type "2", while the count is below 9 it goes up on a check and down on an
			// uncheck, and the Toast shows 10 minus the count. Example: the first check makes it 1
			// and shows 9; after the ninth check it is 9 and shows 1.
			if(selectedCount<9)
			{
				if(cb.isChecked()){
					selectedCount++;
					Toast.makeText(getApplicationContext(), (10-selectedCount)+" "+getResources().getString(R.string.choose_more_card),
							Toast.LENGTH_SHORT).show();
				}else{
					selectedCount--;
					Toast.makeText(getApplicationContext(), (10-selectedCount)+" "+getResources().getString(R.string.choose_more_card),
							Toast.LENGTH_SHORT).show();
				}
			}else{
				// Once the count is 9, any further click, check or uncheck, leaves the count at 9
				// and reveals the send area, so the tenth card tap is the one that shows the send
				// button.
				sendRelativeLayout.setVisibility(View.VISIBLE);
			}

		}else if(faltype.equals("4")){
			CheckBox cb = (CheckBox)ss;
			// For type "4" one card is enough: the send area is shown, and the question box is
			// filled with a fixed text and locked, so the user cannot type a question.
			sendRelativeLayout.setVisibility(View.VISIBLE);
			questionEditText.setText(getResources().getString(R.string.send_tarot));
			questionEditText.setEnabled(false);
		}
	}

	/**
	 * Starts a new reading when falid is null; for a follow-up it closes the dialog it has just
	 * opened and hands over to sendAgain, which opens its own.
	 */
	private void sendFortune() {

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.fortune_sending));
		pDialog.setIndeterminate(true);
		// A non-cancelable dialog blocks the screen until a callback dismisses it.
		pDialog.setCancelable(false);
		pDialog.show();

		if (this.falid == null) {
			String offeredQuestion = questionEditText.getText().toString();
			// When the question box still holds the promotion text, the question is sent as null
			// rather than as that text.
			if (offeredQuestion.equals(getResources().getString(R.string.cannot_ask_in_promotion))) {
				offeredQuestion = null;
			}
			// The ResponseHandler callbacks run later, so everything in the success path happens
			// only once the server replies.
			WebServices.sendFortune(faltype,falciadi,offeredQuestion,emailCheckBox.isChecked(),smsCheckBox.isChecked(), new WebServices.ResponseHandler() {
				@Override
				public void onSuccess(BaseResponse response) {
					pDialog.dismiss();

					try {
						// Status 0 is success and 105 is the not-enough-credit case; any other
						// status shows the server's message and stays on this screen.
						if (response.getStatus() == 0) {
							// The new credit is saved before leaving so the next screen reads the
							// updated value, and the new reading id from fals_FID is handed to
							// NewMainActivity as the falid extra.
							prefManager.setCredit(response.getDataJson().getJSONObject("result").getString("sonraki_kredi"));

							Intent newMainActivity = new Intent(getApplicationContext(), NewMainActivity.class);
							newMainActivity.putExtra("falid", response.getDataJson().getJSONObject("result").getString("fals_FID"));
							startActivity(newMainActivity);
							finish();
						} else if (response.getStatus() == 105) {
							Toasty.error(TarotFali.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
							// This dialog cannot be cancelled, so the user must choose: yes opens
							// BuyCreditPage and closes this screen, and cancel just closes it.
							new MaterialDialog.Builder(TarotFali.this)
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
											Intent i = new Intent(TarotFali.this, BuyCreditPage.class);
											startActivity(i);
											finish();
										}
									})
									.onNegative(new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(MaterialDialog dialog, DialogAction which) {
											finish();
										}
									})
									.show();
						} else {
							Toasty.error(TarotFali.this, response.getMessage(), Toast.LENGTH_SHORT, true).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(BaseResponse response) {
					pDialog.dismiss();
					Utils.errorToast(TarotFali.this, getString(R.string.retry));
				}
			});
		}else{
			pDialog.dismiss();
			sendAgain();
		}
	}

	/**
	 * Sends a follow-up on the reading falid, together with userid and falciadi. The question is
	 * whatever is in the question box, which getFortuneDetail may have prefilled with the earlier
	 * question.
	 */
	private void sendAgain() {

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.fortune_sending));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.show();

		String secondQuestion = questionEditText.getText().toString();

		WebServices.sendFortuneAgain(userid, falid, falciadi, secondQuestion, emailCheckBox.isChecked(), smsCheckBox.isChecked(), new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				pDialog.dismiss();
				System.out.println("again 1");
				try {
					if (response.getStatus() == 0) {
						System.out.println("again 2");
						prefManager.setCredit(response.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
						Intent myIntent = new Intent(getApplicationContext(), NewMainActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing NewMainActivity to the front
						// and clears the activities above it in the task; unlike sendFortune, no
						// falid extra is passed.
						myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(myIntent);
						finish();
					} else if (response.getStatus() == 105) {
						Toasty.error(TarotFali.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
						new MaterialDialog.Builder(TarotFali.this)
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
										Intent i = new Intent(TarotFali.this, BuyCreditPage.class);
										startActivity(i);
										finish();
									}
								})
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										finish();
									}
								})
								.show();
					} else {
						Toasty.error(TarotFali.this, response.getMessage(), Toast.LENGTH_SHORT, true).show();
					}
				} catch (JSONException e) {
					System.out.println("again 3");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				pDialog.dismiss();
			}
		});
	}

	private void getFortuneDetail(){
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.please_wait));
		pDialog.setCancelable(false);
		pDialog.show();

		WebServices.fortuneDetail(getIntent().getExtras().getString("faltrcid"), new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				pDialog.dismiss();

				try {
					if (response.getStatus() == 0) {
						JSONObject falInfo = response.getDataJson().getJSONObject("result");
						String comingFortune = getString(R.string.fortune_question) + ": " + falInfo.getString("fals_mesaji");

						sendRelativeLayout.setVisibility(View.VISIBLE);
						questionEditText.setText(comingFortune);
					} else {
						// A non-zero status closes the screen after the error Toast, because there
						// is no earlier reading to follow up.
						Utils.errorToast(TarotFali.this, response.getMessage());
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				pDialog.hide();
			}
		});
	}

	/**
	 * Closes the screen only when the clicked view has the gerigit id; any other view passed in is
	 * ignored.
	 */
	public void GeriGit(View bacak) {
		int id = bacak.getId();
		if (id == R.id.gerigit) {
			finish();
		}
	}

	/**
	 * Checks the card whose number was drawn, from 1 to 76, with each number tied to one CheckBox
	 * id in the branches below. performClick on an unchecked box toggles it to checked and runs
	 * its click handling as if the user had tapped it, while an already checked box triggers a
	 * fresh draw instead. Numbers outside 1 to 76 match no branch and do nothing.
	 */
	public void checkBoxClick(int secilen_kart_no) {

		if(secilen_kart_no == 1){
			CheckBox b = (CheckBox)findViewById(R.id.bir);

			if(b.isChecked()){	// seçili ise
				// btnRandom.performClick runs its listener at once, so this draws a new number and
				// calls checkBoxClick again before returning; draws repeat until an unchecked card
				// is hit. Example: card 5 is already checked and the next draw is 12, which is
				// unchecked, so card 12 becomes checked.
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.bir).performClick();
			}
		}

		// The branches are separate ifs rather than else-ifs; after a nested redraw returns, the
		// remaining tests still run, but none can match the same number again.
		if(secilen_kart_no == 2){
			CheckBox b = (CheckBox)findViewById(R.id.iki);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.iki).performClick();
			}
		}

		if(secilen_kart_no == 3){
			CheckBox b = (CheckBox)findViewById(R.id.uc);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.uc).performClick();
			}
		}

		if(secilen_kart_no == 4){
			CheckBox b = (CheckBox)findViewById(R.id.dort);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.dort).performClick();
			}
		}

		if(secilen_kart_no == 5){
			CheckBox b = (CheckBox)findViewById(R.id.bes);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.bes).performClick();
			}
		}

		if(secilen_kart_no == 6){
			CheckBox b = (CheckBox)findViewById(R.id.alti);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.alti).performClick();
			}
		}

		if(secilen_kart_no == 7){
			CheckBox b = (CheckBox)findViewById(R.id.yedi);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yedi).performClick();
			}
		}

		if(secilen_kart_no == 8){
			CheckBox b = (CheckBox)findViewById(R.id.sekiz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.sekiz).performClick();
			}
		}

		if(secilen_kart_no == 9){
			CheckBox b = (CheckBox)findViewById(R.id.dokuz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.dokuz).performClick();
			}
		}

		if(secilen_kart_no == 10){
			CheckBox b = (CheckBox)findViewById(R.id.on);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.on).performClick();
			}
		}

		if(secilen_kart_no == 11){
			CheckBox b = (CheckBox)findViewById(R.id.onbir);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.onbir).performClick();
			}
		}

		if(secilen_kart_no == 12){
			CheckBox b = (CheckBox)findViewById(R.id.oniki);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.oniki).performClick();
			}
		}

		if(secilen_kart_no == 13){
			CheckBox b = (CheckBox)findViewById(R.id.onuc);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.onuc).performClick();
			}
		}

		if(secilen_kart_no == 14){
			CheckBox b = (CheckBox)findViewById(R.id.ondort);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.ondort).performClick();
			}
		}

		if(secilen_kart_no == 15){
			CheckBox b = (CheckBox)findViewById(R.id.onbes);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.onbes).performClick();
			}
		}

		if(secilen_kart_no == 16){
			CheckBox b = (CheckBox)findViewById(R.id.onalti);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.onalti).performClick();
			}
		}

		if(secilen_kart_no == 17){
			CheckBox b = (CheckBox)findViewById(R.id.onyedi);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.onyedi).performClick();
			}
		}

		if(secilen_kart_no == 18){
			CheckBox b = (CheckBox)findViewById(R.id.onsekiz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.onsekiz).performClick();
			}
		}

		if(secilen_kart_no == 19){
			CheckBox b = (CheckBox)findViewById(R.id.ondokuz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.ondokuz).performClick();
			}
		}

		if(secilen_kart_no == 20){
			CheckBox b = (CheckBox)findViewById(R.id.yirmi);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmi).performClick();
			}
		}

		if(secilen_kart_no == 21){
			CheckBox b = (CheckBox)findViewById(R.id.yirmibir);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmibir).performClick();
			}
		}

		if(secilen_kart_no == 22){
			CheckBox b = (CheckBox)findViewById(R.id.yirmiiki);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmiiki).performClick();
			}
		}

		if(secilen_kart_no == 23){
			CheckBox b = (CheckBox)findViewById(R.id.yirmiuc);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmiuc).performClick();
			}
		}

		if(secilen_kart_no == 24){
			CheckBox b = (CheckBox)findViewById(R.id.yirmidort);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmidort).performClick();
			}
		}

		if(secilen_kart_no == 25){
			CheckBox b = (CheckBox)findViewById(R.id.yirmibes);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmibes).performClick();
			}
		}

		if(secilen_kart_no == 26){
			CheckBox b = (CheckBox)findViewById(R.id.yirmialti);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmialti).performClick();
			}
		}

		if(secilen_kart_no == 27){
			CheckBox b = (CheckBox)findViewById(R.id.yirmiyedi);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmiyedi).performClick();
			}
		}

		if(secilen_kart_no == 28){
			CheckBox b = (CheckBox)findViewById(R.id.yirmisekiz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmisekiz).performClick();
			}
		}

		if(secilen_kart_no == 29){
			CheckBox b = (CheckBox)findViewById(R.id.yirmidokuz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yirmidokuz).performClick();
			}
		}

		if(secilen_kart_no == 30){
			CheckBox b = (CheckBox)findViewById(R.id.otuz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuz).performClick();
			}
		}

		if(secilen_kart_no == 31){
			CheckBox b = (CheckBox)findViewById(R.id.otuzbir);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuzbir).performClick();
			}
		}

		if(secilen_kart_no == 32){
			CheckBox b = (CheckBox)findViewById(R.id.otuziki);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuziki).performClick();
			}
		}

		if(secilen_kart_no == 33){
			CheckBox b = (CheckBox)findViewById(R.id.otuzuc);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuzuc).performClick();
			}
		}

		if(secilen_kart_no == 34){
			CheckBox b = (CheckBox)findViewById(R.id.otuzdort);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuzdort).performClick();
			}
		}

		if(secilen_kart_no == 35){
			CheckBox b = (CheckBox)findViewById(R.id.otuzbes);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuzbes).performClick();
			}
		}

		if(secilen_kart_no == 36){
			CheckBox b = (CheckBox)findViewById(R.id.otuzalti);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuzalti).performClick();
			}
		}

		if(secilen_kart_no == 37){
			CheckBox b = (CheckBox)findViewById(R.id.otuzyedi);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuzyedi).performClick();
			}
		}

		if(secilen_kart_no == 38){
			CheckBox b = (CheckBox)findViewById(R.id.otuzsekiz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuzsekiz).performClick();
			}
		}

		if(secilen_kart_no == 39){
			CheckBox b = (CheckBox)findViewById(R.id.otuzdokuz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.otuzdokuz).performClick();
			}
		}

		if(secilen_kart_no == 40){
			CheckBox b = (CheckBox)findViewById(R.id.kirk);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirk).performClick();
			}
		}

		if(secilen_kart_no == 41){
			CheckBox b = (CheckBox)findViewById(R.id.kirkbir);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirkbir).performClick();
			}
		}

		if(secilen_kart_no == 42){
			CheckBox b = (CheckBox)findViewById(R.id.kirkiki);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirkiki).performClick();
			}
		}

		if(secilen_kart_no == 43){
			CheckBox b = (CheckBox)findViewById(R.id.kirkuc);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirkuc).performClick();
			}
		}

		if(secilen_kart_no == 44){
			CheckBox b = (CheckBox)findViewById(R.id.kirkdort);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirkdort).performClick();
			}
		}

		if(secilen_kart_no == 45){
			CheckBox b = (CheckBox)findViewById(R.id.kirkbes);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirkbes).performClick();
			}
		}

		if(secilen_kart_no == 46){
			CheckBox b = (CheckBox)findViewById(R.id.kirkalti);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirkalti).performClick();
			}
		}

		if(secilen_kart_no == 47){
			CheckBox b = (CheckBox)findViewById(R.id.kirkyedi);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirkyedi).performClick();
			}
		}

		if(secilen_kart_no == 48){
			CheckBox b = (CheckBox)findViewById(R.id.kirksekiz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirksekiz).performClick();
			}
		}

		if(secilen_kart_no == 49){
			CheckBox b = (CheckBox)findViewById(R.id.kirkdokuz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.kirkdokuz).performClick();
			}
		}

		if(secilen_kart_no == 50){
			CheckBox b = (CheckBox)findViewById(R.id.elli);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.elli).performClick();
			}
		}

		if(secilen_kart_no == 51){
			CheckBox b = (CheckBox)findViewById(R.id.ellibir);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.ellibir).performClick();
			}
		}

		if(secilen_kart_no == 52){
			CheckBox b = (CheckBox)findViewById(R.id.elliiki);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.elliiki).performClick();
			}
		}

		if(secilen_kart_no == 53){
			CheckBox b = (CheckBox)findViewById(R.id.elliuc);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.elliuc).performClick();
			}
		}

		if(secilen_kart_no == 54){
			CheckBox b = (CheckBox)findViewById(R.id.ellidort);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.ellidort).performClick();
			}
		}

		if(secilen_kart_no == 55){
			CheckBox b = (CheckBox)findViewById(R.id.ellibes);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.ellibes).performClick();
			}
		}

		if(secilen_kart_no == 56){
			CheckBox b = (CheckBox)findViewById(R.id.ellialti);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.ellialti).performClick();
			}
		}

		if(secilen_kart_no == 57){
			CheckBox b = (CheckBox)findViewById(R.id.elliyedi);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.elliyedi).performClick();
			}
		}

		if(secilen_kart_no == 58){
			CheckBox b = (CheckBox)findViewById(R.id.ellisekiz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.ellisekiz).performClick();
			}
		}

		if(secilen_kart_no == 59){
			CheckBox b = (CheckBox)findViewById(R.id.ellidokuz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.ellidokuz).performClick();
			}
		}

		if(secilen_kart_no == 60){
			CheckBox b = (CheckBox)findViewById(R.id.altmis);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmis).performClick();
			}
		}

		if(secilen_kart_no == 61){
			CheckBox b = (CheckBox)findViewById(R.id.altmisbir);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmisbir).performClick();
			}
		}

		if(secilen_kart_no == 62){
			CheckBox b = (CheckBox)findViewById(R.id.altmisiki);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmisiki).performClick();
			}
		}

		if(secilen_kart_no == 63){
			CheckBox b = (CheckBox)findViewById(R.id.altmisuc);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmisuc).performClick();
			}
		}

		if(secilen_kart_no == 64){
			CheckBox b = (CheckBox)findViewById(R.id.altmisdort);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmisdort).performClick();
			}
		}

		if(secilen_kart_no == 65){
			CheckBox b = (CheckBox)findViewById(R.id.altmisbes);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmisbes).performClick();
			}
		}

		if(secilen_kart_no == 66){
			CheckBox b = (CheckBox)findViewById(R.id.altmisalti);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmisalti).performClick();
			}
		}

		if(secilen_kart_no == 67){
			CheckBox b = (CheckBox)findViewById(R.id.altmisyedi);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmisyedi).performClick();
			}
		}

		if(secilen_kart_no == 68){
			CheckBox b = (CheckBox)findViewById(R.id.altmissekiz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmissekiz).performClick();
			}
		}

		if(secilen_kart_no == 69){
			CheckBox b = (CheckBox)findViewById(R.id.altmisdokuz);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.altmisdokuz).performClick();
			}
		}

		if(secilen_kart_no == 70){
			CheckBox b = (CheckBox)findViewById(R.id.yetmis);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yetmis).performClick();
			}
		}

		if(secilen_kart_no == 71){
			CheckBox b = (CheckBox)findViewById(R.id.yetmisbir);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yetmisbir).performClick();
			}
		}

		if(secilen_kart_no == 72){
			CheckBox b = (CheckBox)findViewById(R.id.yetmisiki);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yetmisiki).performClick();
			}
		}

		if(secilen_kart_no == 73){
			CheckBox b = (CheckBox)findViewById(R.id.yetmisuc);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yetmisuc).performClick();
			}
		}

		if(secilen_kart_no == 74){
			CheckBox b = (CheckBox)findViewById(R.id.yetmisdort);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yetmisdort).performClick();
			}
		}

		if(secilen_kart_no == 75){
			CheckBox b = (CheckBox)findViewById(R.id.yetmisbes);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yetmisbes).performClick();
			}
		}

		// The last branch: 76 is the highest number the random button can draw.
		if(secilen_kart_no == 76){
			CheckBox b = (CheckBox)findViewById(R.id.yetmisalti);

			if(b.isChecked()){	// seçili ise
				btnRandom.performClick();
			}else{	// seçili değil ise seç
				findViewById (R.id.yetmisalti).performClick();
			}
		}

	}
	/**
	 * Fetches the teller's message for this reading type and shows it above the form; setupUI
	 * calls it after tvTellerMessage has been found.
	 */
	private void getTellerFortuneInfo() {
		final ProgressDialog tellerDialog = new ProgressDialog(this);
		// The dialog reuses the "sending" text even though this is only a read. The dialog is
		// kept in its own local variable, apart from the pDialog field used by the other requests.
		tellerDialog.setMessage(getResources().getString(R.string.fortune_sending));
		tellerDialog.setIndeterminate(true);
		tellerDialog.setCancelable(false);
		tellerDialog.show();

		WebServices.getTellerFortuneInfo(tellerID, faltype, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				tellerDialog.dismiss();

				try {
					if (response.getStatus() == 0) {
						// The message is read from result.fallar.<faltype>.fal_mesaji, so the
						// reply needs an entry keyed by the current type string, such as "2" or
						// "4"; a missing key throws JSONException and the view stays as the layout
						// set it.
						String falMesaji = response.getDataJson().getJSONObject("result")
								.getJSONObject("fallar")
								.getJSONObject(faltype)
								.getString("fal_mesaji");

						// An empty text or a lone newline counts as no message and hides the view;
						// any other text is shown.
						if (!falMesaji.equals("") && !falMesaji.equals("\n")) {
							tvTellerMessage.setVisibility(View.VISIBLE);
							tvTellerMessage.setText(falMesaji);
						} else {
							tvTellerMessage.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(BaseResponse response) {
				// Failure only closes this request's own dialog; the message view keeps its layout
				// state.
				tellerDialog.dismiss();
			}
		});
	}
}
