/*
 * Collects a birth-details form through text fields and picker dialogs, then submits it with the
 * fortune type and teller name to WebServices.sendYildiznameFortune. On creation it reads three
 * intent extras, wires the field listeners, and immediately calls getTellerFortuneInfo, which
 * fetches a per-type message from the server and shows it above the form. The picker callbacks
 * write formatted text into the date and time fields and numeric codes into cinsiyet and idurum,
 * and sendFortune reads all of these only when the button is pressed. Both network calls share the
 * single pDialog field, and each one replaces it before showing it. A successful submission stores
 * the returned credit and goes back to NewMainActivity, while status 105 offers the credit
 * purchase page instead.
 */
package com.daltabex.application.daltabex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class Yildizname extends AppCompatActivity {

    Button btnGonder;
    Calendar myCalendar;
    Prefs prefManager;
    /**
     * faltype, falciadi and tellerID come from the intent extras "faltype", "falciadi" and
     * "falcid". cinsiyet and idurum hold the codes chosen in the selection dialogs ("1"–"2" and
     * "1"–"9"), and they stay null until the user picks an item.
     */
    String faltype, falciadi, tellerID,cinsiyet,idurum;
    /**
     * Shared by sendFortune and getTellerFortuneInfo; each call creates a new dialog and
     * overwrites this reference, and its own callbacks dismiss whichever dialog the field holds at
     * that moment.
     */
    ProgressDialog pDialog;

    /**
     * Zero-padded parts of the chosen birth date, filled by the date listener in onCreate and
     * joined by updateLabel.
     */
    private String pYear, pMonth, pDay;
    /**
     * hour and minute start at 0, so the first time picker opens at midnight; after that the
     * listener keeps them at the last chosen time.
     */
    private int hour;
    private int minute;
    private EditText etCinsiyet, etDogumTarihi, etDogumSaati, etIliskiDurumu, etMemleket, etSehir, etAnaAdi, etAdSoyad, etMeslek, etMessage;
    private TextView tvTellerMessage;
    /**
     * Id shared by showDialog in addListenerOnButton and the switch in onCreateDialog; the two
     * must match for the time picker to appear.
     */
    static final int	 TIME_DIALOG_ID = 999;



    private Date birthdate;

    /**
     * Left-pads a value to two digits, so 7 becomes "07" and 12 stays "12"; the time listener uses
     * it for hours and minutes.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yildizname);

        // Must come before initToolbar, which reads the stored credit through prefManager.
        prefManager = new Prefs(this);

        Log.e("CurrentItem", "Yildizname");

        initToolbar();

        etCinsiyet = findViewById(R.id.etCinsiyet);
        etIliskiDurumu = findViewById(R.id.etIliskiDurumu);
        etDogumTarihi = findViewById(R.id.etDogumTarihi);
        etDogumSaati = findViewById(R.id.etDogumSaati);
        etMemleket = findViewById(R.id.etMemleket);
        etSehir = findViewById(R.id.etSehir);
        etAnaAdi = findViewById(R.id.etAnaAdi);
        etAdSoyad = findViewById(R.id.etAdSoyad);
        etMeslek = findViewById(R.id.etMeslek);
        etMessage = findViewById(R.id.etMessage);
        tvTellerMessage = findViewById(R.id.tvTellerMessage);

        myCalendar = Calendar.getInstance();
        btnGonder = findViewById(R.id.btnGonder);

        // getExtras() is called without a null check, so the launching intent must carry extras or
        // onCreate throws here.
        faltype = getIntent().getExtras().getString("faltype");
        falciadi = getIntent().getExtras().getString("falciadi");
        tellerID = getIntent().getExtras().getString("falcid");

        // Attaches the birth-time picker to etDogumSaati; the other field listeners are set inline
        // below.
        addListenerOnButton();

        btnGonder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendFortune();
            }
        });

        etCinsiyet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Cinsiyetler();
            }
        });

        etIliskiDurumu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MedeniDurumlar();
            }
        });

        // DatePicker months are zero-based. For 5 March 2020, monthOfYear arrives as 2 and is
        // incremented to 3, pMonth becomes "03" and pDay becomes "05", so updateLabel writes
        // "05.03.2020". myCalendar is updated as well, so the next picker opens on the last chosen
        // date.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pYear = year + "";
                monthOfYear++;
                pMonth = monthOfYear - 1 + "";
                pDay = dayOfMonth + "";

                if (monthOfYear <= 9) {
                    pMonth = "0" + monthOfYear;
                } else {
                    pMonth = monthOfYear + "";
                }

                if (dayOfMonth <= 9) {
                    pDay = "0" + pDay;
                } else {
                    pDay = pDay + "";
                }
                updateLabel();
            }

        };

        etDogumTarihi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first time, myCalendar holds the current date, so the picker opens on today.
                new DatePickerDialog(Yildizname.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Runs after every listener is in place and shows a blocking progress dialog until the
        // teller message request returns.
        getTellerFortuneInfo();

    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvCredit = toolbar.findViewById(R.id.tvCredit);
        // Shows the credit stored in Prefs when the activity is created; nothing in this class
        // updates the label later, even after sendFortune stores a new value.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Yildizname.this, BuyCreditPage.class));
            }
        });
        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.star_fortune));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back button and reports the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    public void sendFortune()
    {
        // Non-cancelable, so the user cannot dismiss the dialog and interact with the form while
        // the request is pending; only the response callbacks close it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        WebServices.ResponseHandler responseHandler = new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                pDialog.dismiss();

                try {
                    // Status 0 means the submission was accepted; result.sonraki_kredi holds the
                    // remaining credit and is stored as a string in Prefs.
                    if (baseResponse.getStatus() == 0) {
                        prefManager.setCredit(
                                baseResponse.getDataJson().getJSONObject("result").getString("sonraki_kredi")
                        );
                        Intent i = new Intent(getApplicationContext(), NewMainActivity.class);
                        // CLEAR_TOP together with finish() returns to an existing NewMainActivity,
                        // removing the activities above it, so this form cannot be reached again
                        // with back.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }else if (baseResponse.getStatus() == 105) {
                        Toasty.error(Yildizname.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();

                        new MaterialDialog.Builder(Yildizname.this)
                                .title(R.string.error)
                                .content(R.string.do_you_want_to_go_to_credit_page)
                                .positiveText(R.string.yes)
                                .cancelable(false)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(Yildizname.this, BuyCreditPage.class));
                                        finish();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finish();
                                    }
                                }).show();
                    }else {
                        // Any other status shows the server's message as a long toast and leaves
                        // the form open for another attempt.
                        mesajGoster(baseResponse.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // A failed request only closes the progress dialog and shows the user no message.
                pDialog.dismiss();
            }
        };

        // Text fields are read at send time. The date goes out as the "dd.MM.yyyy" text from
        // updateLabel and the time as "HH:mm", and cinsiyet and idurum are null if no choice was
        // made; this method sends the values as they are.
        WebServices.sendYildiznameFortune(faltype, falciadi, etAdSoyad.getText().toString(), etAnaAdi.getText().toString(), cinsiyet, idurum, etDogumTarihi.getText().toString(), etDogumSaati.getText().toString(), etSehir.getText().toString(), etMemleket.getText().toString(), etMeslek.getText().toString(), etMessage.getText().toString(), responseHandler);
    }


    public void mesajGoster(String mesaj) {
        Toast.makeText(getApplicationContext(), mesaj, Toast.LENGTH_LONG).show();
    }

    public void addListenerOnButton() {

        etDogumSaati.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Uses the Activity's managed dialogs: onCreateDialog builds the picker on the
                // first call, and later calls show that same dialog again.
                showDialog(TIME_DIALOG_ID);

            }

        });

    }

    /**
     * Closes the screen only when the clicked view has id R.id.gerigit; clicks from any other view
     * are ignored.
     */
    public void GeriGit(View v) {
        if (v.getId() == R.id.gerigit) {
            finish();
        }
    }

    private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        // selectedHour is 0–23 even though the picker shows AM/PM, so 2:05 PM is stored and
        // displayed as "14:05".
        public void onTimeSet(TimePicker view, int selectedHour,  int selectedMinute) {
            hour = selectedHour;
            minute = selectedMinute;

            etDogumSaati.setText(new StringBuilder().append(pad(hour))
                    .append(":").append(pad(minute)));
        }

    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                // The false argument selects the 12-hour picker layout, and the dialog starts at
                // the current hour and minute fields.
                return new TimePickerDialog(this, timePickerListener, hour, minute, false);
        }
        // Ids other than TIME_DIALOG_ID get no dialog.
        return null;
    }

    /**
     * Shows a two-item chooser and maps the R.string.man label to code "1" and the R.string.woman
     * label to "2", showing the chosen label in etCinsiyet.
     */
    private void Cinsiyetler() {
        final CharSequence[] items = {
                getResources().getString(R.string.man),
                getResources().getString(R.string.woman)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The match uses label text rather than the index; both sides come from the same
                // string resources, so every item matches one branch.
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
     * Shows the nine labels rel1–rel9 in order and maps each one to its position as a code, so the
     * third item sets idurum to "3"; the label itself goes into etIliskiDurumu.
     */
    private void MedeniDurumlar() {
        final CharSequence[] items = {
                getResources().getString(R.string.rel1),
                getResources().getString(R.string.rel2),
                getResources().getString(R.string.rel3),
                getResources().getString(R.string.rel4),
                getResources().getString(R.string.rel5),
                getResources().getString(R.string.rel6),
                getResources().getString(R.string.rel7),
                getResources().getString(R.string.rel8),
                getResources().getString(R.string.rel9)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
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
     * Writes the date as day.month.year from the padded parts, for example "05.03.2020"; this text
     * is what sendFortune sends.
     */
    private void updateLabel() {
        etDogumTarihi.setText(

                new StringBuilder()

                        .append(pDay).append(".").append(pMonth)
                        .append(".").append(pYear).append(""));
    }

    /**
     * Fetches the teller's settings for this faltype and shows any message text above the form.
     */
    private void getTellerFortuneInfo() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        WebServices.ResponseHandler responseHandler = new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                pDialog.dismiss();
                try {
                    if (baseResponse.getStatus() == 0) {
                        // Reads the path result → fallar → <faltype> → fal_mesaji, so the key
                        // under fallar must match the faltype extra or a JSONException is thrown.
                        String sonuc = baseResponse.getDataJson().getJSONObject("result").getJSONObject("fallar").getJSONObject(faltype).getString("fal_mesaji");

                        // An empty message or one consisting of a single newline hides the
                        // TextView, so no blank space is left in the layout.
                        if(sonuc.equals("") || sonuc.equals("\n")) {
                            tvTellerMessage.setVisibility(View.GONE);
                        } else {
                            tvTellerMessage.setVisibility(View.VISIBLE);
                            tvTellerMessage.setText(sonuc);
                        }
                    } else {
                        // Any non-zero status shows the server message through Utils.errorToast
                        // and leaves the TextView as the layout defines it.
                        Utils.errorToast(Yildizname.this, baseResponse.getMessage());
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(BaseResponse baseResponse) {
                pDialog.dismiss();
            }
        };

        // Sends the teller id and fortune type; the handler above runs once the server responds.
        WebServices.getTellerFortuneInfo(tellerID, faltype, responseHandler);
    }

}
