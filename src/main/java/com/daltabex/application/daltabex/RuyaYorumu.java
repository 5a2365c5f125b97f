/*
 * Collects a dream-interpretation request through a form, posts it to the web service and updates
 * the stored credit balance from the reply. onCreate reads the fortune type, teller name and
 * teller id from the launching Intent. It wires pickers for gender, relationship status and birth
 * date, then asks the service for the teller's message for this fortune type. The pickers store
 * numeric codes in cinsiyet and idurum and a dd.MM.yyyy string in the date field, and sendFortune
 * reads those values together with the name and dream text. Both requests show a non-cancelable
 * progress dialog held in pDialog, and each callback dismisses it before reading the response.
 */
package com.daltabex.application.daltabex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class RuyaYorumu extends AppCompatActivity {
	static final int TIME_DIALOG_ID = 999;
	Button btnGonder;
	Prefs prefManager;
	private EditText etCinsiyet, etIliskiDurumu, etDogumTarihi, etGordukleri, etAdSoyad;
	Calendar myCalendar;
	private Date birthdate;
	String tellerID;
	ProgressDialog pDialog;
	/**
	 * faltype and falciadi come from the launching Intent; cinsiyet and idurum hold the codes
	 * chosen in the pickers, stay null until the user picks an item, and are sent by sendFortune
	 * as they are.
	 */
	String faltype, falciadi, cinsiyet, idurum;
	/**
	 * Zero-padded date parts built by the date listener and joined by updateLabel.
	 */
	private String pYear, pMonth, pDay;
	private TextView tvTellerMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruyayorumu);
		prefManager = new Prefs(this);
		initToolbar();

		etCinsiyet = (EditText) findViewById(R.id.etCinsiyet);
		etIliskiDurumu = (EditText) findViewById(R.id.etIliskiDurumu);
		etDogumTarihi = (EditText) findViewById(R.id.etDogumTarihi);
		etGordukleri = (EditText) findViewById(R.id.etGordukleri);
		etAdSoyad = (EditText) findViewById(R.id.etAdSoyad);
		myCalendar = Calendar.getInstance();
		btnGonder = findViewById(R.id.btnGonder);
		tvTellerMessage = findViewById(R.id.tvTellerMessage);

		// getExtras() returns null when the Intent carries no extras, so the launcher must supply
		// them; a missing key only yields a null string.
		faltype = getIntent().getExtras().getString("faltype");
		falciadi = getIntent().getExtras().getString("falciadi");
		tellerID = getIntent().getExtras().getString("falcid");
		btnGonder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFortune();
			}
		});

		etCinsiyet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cinsiyetler();
			}
		});

		etIliskiDurumu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MedeniDurumlar();
			}
		});

		// DatePicker months are zero-based, so the month is shifted by one before padding.
		// Example: 5 March 1990 arrives as year 1990, month 2, day 5; month becomes 3, pMonth
		// "03", pDay "05", and updateLabel writes 05.03.1990.
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Keeping the pick in myCalendar makes the next dialog open on the last chosen
				// date instead of today.
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, month);
				myCalendar.set(Calendar.DAY_OF_MONTH, day);
				pYear = year + "";
				pMonth = month + 1 + "";
				pDay = day + "";
				month += 1;
				if(month <= 9){
					pMonth = "0" + month;
				}else {
					pMonth = month + "";
				}

				if(day <= 9){
					pDay = "0" + pDay;
				}else{
					pDay = pDay + "";
				}
				updateLabel();
			}
		};

		etDogumTarihi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens on myCalendar's date, which is today until a date has been picked.
				new DatePickerDialog(RuyaYorumu.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// Runs at the end of onCreate, so tvTellerMessage is already bound when the reply arrives.
		getTellerFortuneInfo();
	}

	/**
	 * Sends the form fields as they stand; the birth date is taken from the label text, so an
	 * unpicked date is sent as whatever text the field holds.
	 */
	public void sendFortune() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.fortune_sending));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.show();

		WebServices.sendRuyaYorumu(faltype, falciadi, etAdSoyad.getText().toString(), cinsiyet, idurum, etDogumTarihi.getText().toString(), etGordukleri.getText().toString(),
				new WebServices.ResponseHandler() {

					@Override
					public void onSuccess(BaseResponse response) {
						// The dialog is closed first, so every branch below, including a JSON
						// error, leaves the screen usable.
						pDialog.dismiss();
						try {
							if (response.getStatus() == 0) {
								// Status 0: the reply's result.sonraki_kredi becomes the stored
								// credit, then the app returns to NewMainActivity; CLEAR_TOP
								// removes activities above an existing instance from the back
								// stack.
								prefManager.setCredit(response.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
								Intent send = new Intent(getApplicationContext(), NewMainActivity.class);
								send.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(send);
								finish();
							} else if (response.getStatus() == 105){
								Toasty.error(RuyaYorumu.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
								new MaterialDialog.Builder(RuyaYorumu.this)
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
												startActivity(new Intent(RuyaYorumu.this, BuyCreditPage.class));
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
								// Any other status shows the server's message as a long toast.
								mesajGoster(response.getMessage());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}


					}

					@Override
					public void onFailure(BaseResponse response) {
						// On failure the dialog is only closed and no message is shown.
						pDialog.dismiss();
					}
				});
	}

	public void mesajGoster(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Closes the screen only when the passed view has the gerigit id; any other view is ignored.
	 */
	public void GeriGit(View view) {
		if (view.getId() == R.id.gerigit) {
			finish();
		}
	}

	/**
	 * Picks a gender by label: the man label stores code 1, the woman label code 2.
	 */
	private void Cinsiyetler() {

		final CharSequence[] items = {getResources().getString(R.string.man),
				getResources().getString(R.string.woman)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Matching is by text, not by index, so the chosen row is compared with resource
				// strings read again at tap time.
				if (items[item].equals(getResources().getString(R.string.man))) {
					etCinsiyet.setText(getResources().getString(R.string.man));
					cinsiyet = "1";
					dialog.dismiss();
				} else if (items[item].equals(getResources().getString(R.string.woman))) {
					etCinsiyet.setText(getResources().getString(R.string.woman));
					cinsiyet = "2";
					dialog.dismiss();
				}
			}
		});

		builder.show();
	}

	/**
	 * Nine relationship options, rel1 to rel9, mapped to codes 1 to 9 in list order.
	 */
	private void MedeniDurumlar() {
		final CharSequence[] items = {getResources().getString(R.string.rel1),
				getResources().getString(R.string.rel2),
				getResources().getString(R.string.rel3),
				getResources().getString(R.string.rel4),
				getResources().getString(R.string.rel5),
				getResources().getString(R.string.rel6),
				getResources().getString(R.string.rel7),
				getResources().getString(R.string.rel8),
				getResources().getString(R.string.rel9)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Because items follows rel1..rel9, tapping item index 3 (the fourth row) matches
				// rel4 and stores "4"; if two labels had the same text, the earlier code would
				// win.
				if (items[item].equals(getResources().getString(R.string.rel1))) {
					etIliskiDurumu.setText(getResources().getString(R.string.rel1));
					idurum = "1";
					dialog.dismiss();
				} else if (items[item].equals(getResources().getString(R.string.rel2))) {
					etIliskiDurumu.setText(getResources().getString(R.string.rel2));
					idurum = "2";
					dialog.dismiss();
				} else if (items[item].equals(getResources().getString(R.string.rel3))) {
					etIliskiDurumu.setText(getResources().getString(R.string.rel3));
					idurum = "3";
					dialog.dismiss();
				} else if (items[item].equals(getResources().getString(R.string.rel4))) {
					etIliskiDurumu.setText(getResources().getString(R.string.rel4));
					idurum = "4";
					dialog.dismiss();
				} else if (items[item].equals(getResources().getString(R.string.rel5))) {
					etIliskiDurumu.setText(getResources().getString(R.string.rel5));
					idurum = "5";
					dialog.dismiss();
				} else if (items[item].equals(getResources().getString(R.string.rel6))) {
					etIliskiDurumu.setText(getResources().getString(R.string.rel6));
					idurum = "6";
					dialog.dismiss();
				} else if (items[item].equals(getResources().getString(R.string.rel7))) {
					etIliskiDurumu.setText(getResources().getString(R.string.rel7));
					idurum = "7";
					dialog.dismiss();
				} else if (items[item].equals(getResources().getString(R.string.rel8))) {
					etIliskiDurumu.setText(getResources().getString(R.string.rel8));
					idurum = "8";
					dialog.dismiss();
				} else if (items[item].equals(getResources().getString(R.string.rel9))) {
					etIliskiDurumu.setText(getResources().getString(R.string.rel9));
					idurum = "9";
					dialog.dismiss();
				}

			}
		});

		builder.show();
	}

	/**
	 * Joins day, month and year with dots, e.g. 05.03.1990; the parts are set only by the date
	 * listener, which calls this afterwards.
	 */
	private void updateLabel() {
		etDogumTarihi.setText(new StringBuilder().append(pDay).append(".").append(pMonth).append(".").append(pYear)
				.append(""));
	}

	/**
	 * Must run after prefManager is created, since the credit label reads the stored balance; the
	 * label shows that balance with the short credit unit, and tapping it opens BuyCreditPage
	 * without closing this screen.
	 */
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
				startActivity(new Intent(RuyaYorumu.this, BuyCreditPage.class));
			}
		});

		TextView title = (TextView) toolbar.findViewById(R.id.tvTitle);
		title.setText(getResources().getString(R.string.dream_fortune));
	}

	/**
	 * The toolbar's up arrow acts like the back button; returning true marks the navigation
	 * handled.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Loads the teller's settings for this fortune type and shows the text found at
	 * result.fallar.<faltype>.fal_mesaji.
	 */
	private void getTellerFortuneInfo() {
		pDialog = new ProgressDialog(this);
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
						// A message that is empty or a single newline counts as no message and
						// hides the view.
						if (!fal_mesaji.equals("") && !fal_mesaji.equals("\n")){
							tvTellerMessage.setVisibility(View.VISIBLE);
							tvTellerMessage.setText(fal_mesaji);
						}else{
							tvTellerMessage.setVisibility(View.GONE);
						}
					} else {
						// A non-zero status shows the server message through Utils.errorToast.
						Utils.errorToast(RuyaYorumu.this, response.getMessage());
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
}
