/*
 * Screen for a virtual cup reading: the user types a question, sets two checkbox flags
 * (smsCheckBox and emailCheckBox) and sends them to the web service. onCreate reads the fortune
 * type, teller name and teller id, plus user and faladi, from the launching Intent. It then binds
 * the views and asks the service for the teller's message for this fortune type. FaliBaslat starts
 * the send, and both requests use pDialog as their progress indicator. A successful send stores
 * the new credit balance and moves on to NewMainActivity.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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

import org.json.JSONException;

public class SanalFincanFali extends AppCompatActivity {

	/**
	 * Activity reference used for the error toasts raised inside the response callbacks.
	 */
	private final Context context = this;
	Prefs prefManager;
	String user, faltype, faladi, falciadi, tellerID;
	private EditText questionEditText;
	private CheckBox smsCheckBox, emailCheckBox;
	private ProgressDialog pDialog;
	private TextView tvTellerMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set up the view
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sanalfincan);
		prefManager = new Prefs(this);
		tvTellerMessage = findViewById(R.id.tvTellerMessage);

		// The Intent must carry extras, because getExtras() is null otherwise and these reads
		// would throw.
		user = this.getIntent().getExtras().getString("user");
		faltype = this.getIntent().getExtras().getString("faltype");
		faladi = this.getIntent().getExtras().getString("faladi");
		falciadi = this.getIntent().getExtras().getString("falciadi");
		tellerID = this.getIntent().getExtras().getString("falcid");

		questionEditText = (EditText) this.findViewById(R.id.questionEditText);
		smsCheckBox = (CheckBox) this.findViewById(R.id.smsCheckBox);

		emailCheckBox = (CheckBox) this.findViewById(R.id.emailCheckBox);

		// Called after prefManager is set, because the toolbar reads the stored credit.
		initToolbar();

		getTellerFortuneInfo();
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
	 * View-taking entry point that just runs sendFortune and sends the question as typed, even
	 * when it is empty.
	 */
	public void FaliBaslat(View view) {
		sendFortune();
	}

	public void initToolbar() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
		tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
		tvCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SanalFincanFali.this, BuyCreditPage.class));
			}
		});

		TextView title = (TextView) toolbar.findViewById(R.id.tvTitle);
		title.setText(getResources().getString(R.string.virtual_demitasse));
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	private void sendFortune() {
		pDialog = new ProgressDialog(SanalFincanFali.this);
		pDialog.setMessage(getResources().getString(R.string.fortune_sending));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.show();

		// The e-mail flag comes before the SMS flag in the argument list.
		WebServices.sendFortune(faltype, falciadi, questionEditText.getText().toString(), emailCheckBox.isChecked(), smsCheckBox.isChecked(),
				new WebServices.ResponseHandler() {

					@Override
					public void onSuccess(BaseResponse response) {
						pDialog.dismiss();
						try {
							if (response.getStatus() == 0) {
								// Status 0: result.sonraki_kredi becomes the stored credit, and
								// result.fals_FID is passed to NewMainActivity as the falid extra;
								// unlike the dream screen, no CLEAR_TOP flag is set.
								prefManager.setCredit(response.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
								Intent send = new Intent(getApplicationContext(), NewMainActivity.class);
								send.putExtra("falid", response.getDataJson().getJSONObject("result").getString("fals_FID"));
								startActivity(send);
								finish();
							} else if (response.getStatus() == 105){
								Toasty.error(SanalFincanFali.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
								new MaterialDialog.Builder(SanalFincanFali.this)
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
												startActivity(new Intent(SanalFincanFali.this, BuyCreditPage.class));
												finish();
											}
										})
										.onNegative(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(MaterialDialog dialog, DialogAction which) {
												finish();
											}
										}).show();
							} else {
								// Other statuses show the server message through Utils.errorToast.
								Utils.errorToast(context, response.getMessage());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(BaseResponse response) {
						pDialog.dismiss();
					}

				});
	}

	/**
	 * Same teller-message lookup as the dream screen: result.fallar.<faltype>.fal_mesaji is shown
	 * unless it is empty or a lone newline, in which case the view is hidden.
	 */
	private void getTellerFortuneInfo() {
		pDialog = new ProgressDialog(SanalFincanFali.this);
		pDialog.setMessage(getResources().getString(R.string.fortune_sending));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.show();

		WebServices.getTellerFortuneInfo(tellerID, faltype, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				pDialog.dismiss();
				try {
					if (response.getStatus() == 0) {
						String fal_mesaji = response.getDataJson().getJSONObject("result").getJSONObject("fallar").getJSONObject(faltype).getString("fal_mesaji");
						if (!fal_mesaji.equals("") && !fal_mesaji.equals("\n")){
							tvTellerMessage.setVisibility(View.VISIBLE);
							tvTellerMessage.setText(fal_mesaji);
						}else{
							tvTellerMessage.setVisibility(View.GONE);
						}
					} else {
						Utils.errorToast(context, response.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				pDialog.dismiss();
			}
		});
	}

	/**
	 * Finishes only for a view with the gerigit id.
	 */
	public void GeriGit(View view) {
		if (view.getId() == R.id.gerigit) {
			finish();
		}
	}
}
