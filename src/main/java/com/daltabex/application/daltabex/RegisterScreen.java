/*
 * Runs a sign-up screen that collects a nickname, e-mail, birthdate, gender, relationship choice
 * and a terms checkbox, then posts them through WebServices.registerUser. The register button's
 * handler validates the fields in a fixed order and only calls registerUser when every check
 * passes. When the launching intent has isSocialAccount set, its extras prefill the form, hide the
 * password field and route the social account id to the Google or Facebook slot. The gender and
 * relationship list dialogs store numeric codes in cins and idurum, and the birthdate is kept as
 * padded year, month and day strings that updateLabel writes into dogumtarihi. A successful reply
 * is saved in Prefs and the Globals singleton before the app opens FortunesListActivity, while
 * Back and Up return to Splash.
 */
package com.daltabex.application.daltabex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.model.User;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterScreen extends AppCompatActivity

{
    /**
     * Holds the activity itself so the anonymous listeners below can pass a Context to toasts and
     * dialogs without qualifying this.
     */
    final Context context = this;
    private EditText kullaniciadi;
    private EditText sifre;
    private EditText cinsiyet;
    private EditText dogumtarihi;
    private EditText iliskidurumu;
    private EditText etPhone;
    private EditText eposta;
    private CheckBox chkKK;
    Button clickButton;
    /**
     * cins and idurum hold the codes sent to the server: "1" or "2" for gender and "1" to "9" for
     * relationship. "0" means no choice has been made yet, and the register button's handler
     * rejects it.
     */
    String cins = "0";
    String idurum = "0";
    String veri_string;
    /**
     * chooserType and filePath are written and read only by onSaveInstanceState and
     * onRestoreInstanceState in this class.
     */
    private int chooserType;
    private String filePath;

    ImageView profilres;
    private String prooresim;
    ProgressDialog pDialog;
    Handler handler = new Handler();
    Thread ThreadUpload;
    Prefs prefManager;
    ProgressBar progress;
    Calendar myCalendar;
    /**
     * pYear, pMonth and pDay hold the birthdate as strings, with the month 1-based and the month
     * and day padded to two digits. updateLabel joins them, so 2001, 3 and 7 become "2001-03-07".
     */
    private String pYear;
    private String pMonth;
    private String pDay;
    private String userida;
    Point p;
    private Date birthdate;
    /**
     * These flags come from intent extras in onCreate and default to false when absent.
     * registerUser reads isSocialAccount and isFacebookAccount to choose which id argument gets
     * socialAccountID.
     */
    private Boolean isSocialAccount;
    private Boolean isFacebookAccount;

    private String nameSurname;
    private String socialAccountID;
    private Boolean isGoogleAccount;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Binds the views, applies any social-login extras, and installs the listeners. UyeKayit
        // runs only after clickButton has been looked up, because it attaches the register handler
        // to that button.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        Log.e("CurrentItem", "RegisterScreen");
        prefManager = new Prefs(this);
        dogumtarihi = (EditText)findViewById(R.id.dogumtarihi);
        iliskidurumu = (EditText)findViewById(R.id.iliskidurumu);
        kullaniciadi  = (EditText) findViewById(R.id.kullaniciadi);
        sifre  = (EditText) findViewById(R.id.sifre);
        eposta  = (EditText) findViewById(R.id.eposta);
        cinsiyet  = (EditText) findViewById(R.id.cinsiyet);
        etPhone = findViewById(R.id.etPhone);
        myCalendar = Calendar.getInstance();
        profilres = (ImageView) findViewById(R.id.profilresmi);
        chkKK = (CheckBox) findViewById(R.id.chkKK);
        // The checkbox starts checked. Tapping it unchecks it and opens the terms dialog, and only
        // that dialog's OK button checks it again.
        chkKK.setChecked(true);

        clickButton = (Button) findViewById(R.id.kayitol);
        isSocialAccount = getIntent().getBooleanExtra("isSocialAccount", false);
        Log.e("isSocialAccount", isSocialAccount + "");

        isFacebookAccount = getIntent().getBooleanExtra("facebookAccount", false);
        isGoogleAccount = getIntent().getBooleanExtra("googleAccount", false);

        // For social sign-ups the password field is hidden. registerUser sends no password in
        // either case, and on success a temporary password from the server is shown instead.
        if (isSocialAccount) {
            sifre.setVisibility(View.GONE);
            eposta.setText(getIntent().getStringExtra("email"));

            if (getIntent().hasExtra("gender")) {
                // The gender extra is shifted by one, so 0 becomes code "1" (man) and 1 becomes
                // code "2" (woman). Any other value leaves cins at "0", and validation will then
                // ask the user to choose.
                int gender = getIntent().getIntExtra("gender", 0) + 1;
                if (gender == 1) {
                    cinsiyet.setText(getResources().getString(R.string.man));
                    cins = "1";
                } else if (gender == 2) {
                    cinsiyet.setText(getResources().getString(R.string.woman));
                    cins = "2";
                }
            }

            if (getIntent().hasExtra("birthdate")) {
                String birthdateStr = getIntent().getStringExtra("birthdate");
                try {
                    // Parses the extra as yyyy-MM-dd. For "1990-03-07", Calendar.MONTH gives 2, so
                    // pMonth becomes "03", pDay becomes "07" and the label reads "1990-03-07". On
                    // a ParseException the fields and the label are left unchanged.
                    birthdate = new SimpleDateFormat("yyyy-MM-dd").parse(birthdateStr);
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(birthdate);
                    pYear = calendar.get(Calendar.YEAR) + "";
                    // Calendar.MONTH is zero-based; pad like the date picker does
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    pMonth = (month <= 9 ? "0" : "") + month;
                    pDay = (day <= 9 ? "0" : "") + day;
                    updateLabel();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (getIntent().hasExtra("nameSurname"))
                nameSurname = getIntent().getStringExtra("nameSurname");

            Log.e("SocialAccountID", "before");
            socialAccountID = getIntent().getStringExtra("socialAccountId");
            Log.e("SocialAccountID", socialAccountID);
            Log.e("SocialAccountID", "after");
        }
        // The picker reports a 0-based month, so monthOfYear values up to 8 (months 1 to 9) get a
        // leading zero. For example, (2000, 0, 5) becomes "2000-01-05". myCalendar is updated as
        // well, so the next picker opens on the date just chosen.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pYear = year+"";
                pMonth = monthOfYear+"";
                pDay = dayOfMonth+"";
                if (monthOfYear <= 8){pMonth="0" + (monthOfYear+1);}else{pMonth=""+(monthOfYear+1);}
                if (dayOfMonth <= 9){pDay="0" + pDay;}else{pDay=""+pDay;}
                updateLabel();
            }

        };
        // Must follow the clickButton lookup above; the handler it installs reads all the form
        // fields when the button is pressed.
        UyeKayit();
        dogumtarihi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(RegisterScreen.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        chkKK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks first so the box stays unchecked unless the terms dialog's OK button
                // sets it again.
                chkKK.setChecked(false);
                showKK();
            }
        });
        cinsiyet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cinsiyetler();
            }
        });
        iliskidurumu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MEdeniDurumlar();
            }
        });
        setDeviceImei();
    }

    @SuppressLint("HardwareIds")
    private void setDeviceImei() {
        String IMEI = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Globals.getInstance().setDeviceId(IMEI);
    }

    public void initToolbar() {
        // Sets the toolbar as the action bar with the Up arrow and no title text. Pressing Up is
        // routed to onBackPressed by onSupportNavigateUp.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    public boolean onSupportNavigateUp() {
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
     * Compares the stored birthdate with today's date moved back 18 years. It returns true when
     * the birth year is earlier, or the year matches and the month is earlier, or the year and
     * month match and the day is on or before today's day. Each test sits in its own try, so a
     * null or non-numeric field makes that test fail silently and the method falls through to
     * false. For example, with today's month 6 and day 15, a birth in the cutoff year with month 6
     * passes for day 15 but not for day 16.
     */
    private Boolean isBiggerThan18(){

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = Calendar.getInstance().get(Calendar.MONTH);
        int mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        int year = mYear-18;
        // Adds one to Calendar.MONTH so it matches the 1-based pMonth.
        int month = mMonth + 1;
        int day = mDay;
        try{
            if((year - Integer.parseInt(pYear))>0)
                return true;
        }catch(Exception e){}

        try{
            if((year == Integer.parseInt(pYear)) && (month > Integer.parseInt(pMonth)))
                return true;
        }catch(Exception e){}

        try{
            if((year == Integer.parseInt(pYear)) && (month == Integer.parseInt(pMonth)) && (day >= Integer.parseInt(pDay)))
                return true;
        }catch(Exception e){}

        return false;
    }

    /**
     * Installs the register button handler. The checks run in order, the first failing one shows
     * its message through hata and stops, and registerUser runs only when all of them pass.
     */
    public void UyeKayit(){

        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nickname needs at least 3 characters and an e-mail at least 8; the e-mail text
                // is not checked in any other way here.
                if(kullaniciadi.length() < 3) {
                    hata(getResources().getString(R.string.empty_nick));
                }else if(eposta.length() < 8) {
                    hata(getResources().getString(R.string.empty_mail));
                }else if(cins == "0") {
                    hata(getResources().getString(R.string.empty_sex));
                }else if(idurum == "0") {
                    hata(getResources().getString(R.string.empty_rel));
                } else if (dogumtarihi.getText().toString().equals("")){
                    hata(getResources().getString(R.string.empty_birthday));
                } else if (!chkKK.isChecked()){
                    hata(getResources().getString(R.string.terms_check_error));
                } else {
                    registerUser();
                }
            }
        });
    }
    private void registerUser() {
        // The progress dialog cannot be cancelled, so the user waits for the request. It is
        // dismissed in both the success and the failure callback.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Kayıt olunuyor...");
        Log.e("sendProfilePic","#REACHED 2");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        // A social account id goes into exactly one of the two id arguments, with the Facebook
        // slot used only when isFacebookAccount is set. A non-social sign-up sends both as empty
        // strings.
        String googleAccountId = "";
        String facebookAccountId = "";
        if (isSocialAccount){
            if (isFacebookAccount)
                facebookAccountId = socialAccountID;
            else
                googleAccountId = socialAccountID;
        }

        // The birthdate is sent as the label text in yyyy-MM-dd form, and gender and relationship
        // are sent as their numeric code strings.
        WebServices.registerUser(kullaniciadi.getText().toString(), eposta.getText().toString(), dogumtarihi.getText().toString(), cins, idurum, googleAccountId, facebookAccountId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Branches on the response status. 0 parses the login data, 118 offers a nickname
                // with a random suffix, 119 offers login or password recovery, and any other
                // status shows a toast of the message followed by the status number.
                pDialog.dismiss();
                Log.e("registerUser-status",response.getStatus()+"");
                if(response.getStatus() == 0){
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                    try {
                        JSONObject jsonObject = response.getDataJson();
                        Log.e("RegisterScreen", jsonObject.toString());
                        // The code expects result.giris to be an array whose element 0 carries
                        // errno and whose element 1 carries a result object with users,
                        // session_key, avatar and sifre. Any missing key or wrong type throws, and
                        // the catch below only logs it, so the user stays on this screen.
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("giris");
                        if (jsonArray.getJSONObject(0).getInt("errno")==0){
                            JSONObject finalResult = jsonArray.getJSONObject(1).getJSONObject("result");
                            JSONObject userResult = finalResult.getJSONObject("users");
                            User user = new User(userResult.getString("USERNAME"), userResult.getInt("ID"), finalResult.getString("session_key"), userResult.getDouble("VIPCREDIT"), finalResult.getString("avatar"));

                            // The session is persisted through Prefs, and then Globals is filled
                            // with the same key plus the name and id read back from Prefs.
                            prefManager.setSessionKey(user.getTokenKey());
                            prefManager.setCredit(String.valueOf(user.getCredit()));
                            prefManager.setPicUrl(user.getProfilePicURL());
                            prefManager.setUserId(String.valueOf(user.getUserID()));
                            prefManager.setUserName(user.getUserName());

                            Globals.getInstance().setSessionKey(user.getTokenKey());
                            Globals.getInstance().setUserName(prefManager.getUserName());
                            Globals.getInstance().setUserId(prefManager.getUserId());

                            // The dialog cannot be cancelled, so the user must press OK after
                            // seeing the temporary password from "sifre". OK opens
                            // FortunesListActivity and finishAffinity closes this task's
                            // activities beneath it.
                            new MaterialDialog.Builder(RegisterScreen.this).title(getString(R.string.register_success)).content(getString(R.string.temporary_password) + ": " + finalResult.getString("sifre") + " " + getString(R.string.change_your_temporary_password)).positiveText(R.string.ok).positiveColorRes(R.color.red).cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Intent intent = new Intent(getApplicationContext(), FortunesListActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finishAffinity();
                                }
                            }).show();
                        }else{
                            // A nonzero errno shows the login error and restarts from Splash,
                            // closing this screen and the activities beneath it.
                            Utils.errorToast(context, getString(R.string.login_error));
                            startActivity(new Intent(RegisterScreen.this, Splash.class));
                            finishAffinity();
                        }
                    }catch(Exception e){
                        Log.e("error",e.toString());
                    }
                }else if(response.getStatus() == 118){
                    // nextInt(900) gives 0 to 899, so after adding 100 the suffix always has three
                    // digits, from 100 to 999. For example, "ali" can become "ali457". Accepting
                    // only replaces the field text, and the user must press register again.
                    Random rand = new Random(System.currentTimeMillis());
                    int suffix = rand.nextInt(900) + 100;
                    String yeniNick = kullaniciadi.getText().toString()+suffix;
                    new MaterialDialog.Builder(RegisterScreen.this).title(R.string.used_nick).content(getResources().getString(R.string.used_nick_suggestion) + "\n" + yeniNick).positiveText(R.string.yes).positiveColorRes(R.color.black).negativeColorRes(R.color.red).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            kullaniciadi.setText(yeniNick);
                        }
                    }).show();
                } else if (response.getStatus() == 119)
                    new MaterialDialog.Builder(RegisterScreen.this).title(R.string.registered_mail_address).content(R.string.email_address_is_in_use).positiveText(R.string.login).positiveColorRes(R.color.red).neutralText(R.string.forget_password).neutralColorRes(R.color.red).negativeColorRes(R.color.black).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The login choice returns to Splash, and the neutral choice opens
                            // ForgotPasswordActivity. Both call finishAffinity, so this screen is
                            // not left on the back stack.
                            startActivity(new Intent(RegisterScreen.this, Splash.class));
                            finishAffinity();
                        }
                    }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startActivity(new Intent(RegisterScreen.this, ForgotPasswordActivity.class));
                            finishAffinity();
                        }
                    }).show();
                else
                    Utils.errorToast(context, response.getMessage()+response.getStatus());
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A failed request only hides the progress dialog, and no message is shown here.
                pDialog.dismiss();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reads chkKK's screen position into location, then sets p to the fixed point (150, 100).
        int[] location = new int[2];
        CheckBox chkKK = (CheckBox) findViewById(R.id.chkKK);
        chkKK.getLocationOnScreen(location);
        p = new Point();

        p.x = (int) 150;
        p.y = (int) 100;
    }

    public void showKK() {
        // Builds the terms dialog and shows it at once. The text is fetched asynchronously with
        // the key "kullanim_kosullari", so it may appear after the dialog is already open.
        final CheckBox button = (CheckBox) findViewById(R.id.chkKK);
        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.layout_kk);
        dialog.setTitle(getResources().getString(R.string.terms_and_conditions));
        final TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setMovementMethod(new ScrollingMovementMethod());
        WebServices.getUsageTerms("kullanim_kosullari", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = response.getDataJson();
                        // The terms come as HTML in result.aciklama and are rendered into the
                        // scrollable TextView. A non-zero status shows the server message as an
                        // error toast instead.
                        text.setText(Html.fromHtml(jsonObject.getJSONObject("result").getString("aciklama")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else
                    Toasty.error(context, response.getMessage()).show();
            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });


        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);

        // accept the terms and close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting re-checks chkKK, which the register button's handler requires. Cancel
                // only closes the dialog, so the box stays unchecked from the earlier tap.
                button.setChecked(true);
                dialog.dismiss();
            }
        });

        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        // if button is clicked, close the custom dialog
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        dialog.show();
    }

    public void hata(String error){
        // Shows the message in a modal alert that cannot be dismissed by tapping outside it; its
        // single button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(error)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.okey), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    private void updateLabel() {
        // Joins the parts with dashes, so "1990", "03" and "07" give "1990-03-07". If the parts
        // are still null, the text reads "null-null-null".
        dogumtarihi.setText(new StringBuilder().append(pYear)
                .append("-").append(pMonth).append("-").append(pDay)
                .append(""));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void chooseImage() {
    }

    private void takePicture() {
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the chooser state so it survives the activity being recreated.
        // onRestoreInstanceState reads each value back only when its key is present.
        savedInstanceState.putInt("chooser_type", chooserType);
        savedInstanceState.putString("media_path", filePath);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type"))
                chooserType = savedInstanceState.getInt("chooser_type");
            if (savedInstanceState.containsKey("media_path"))
                filePath = savedInstanceState.getString("media_path");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void GeriGit(View clickBut){
        // Switches on the clicked view's id. gerigit returns to Splash with CLEAR_TOP and the
        // push-up animation, and profilresmi opens the photo source menu.
        switch(clickBut.getId()) {

            case R.id.gerigit:
                Intent intent = new Intent(this, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out );
                finish();
                break;
            case R.id.profilresmi:
                fotocek();
        }
    }
    @Override
    public void onBackPressed() {

        // Does not call super. It starts Splash, closes this task's activities through
        // finishAffinity, and applies the push-up transition.
        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out );
        finish();

    }
    private void fotocek(){

        // Identifies the chosen row by comparing its text with the resource strings rather than by
        // its index.
        final CharSequence[] items = { getResources().getString(R.string.get_from_gallery),
                getResources().getString(R.string.take_picture), getResources().getString(R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getString(R.string.get_from_gallery))) {
                    chooseImage();
                } else if (items[item].equals(getResources().getString(R.string.take_picture))) {
                    takePicture();
                } else if (items[item].equals(getResources().getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    private void Cinsiyetler(){

        // Sets the visible label and the code together, "1" for man and "2" for woman. This
        // matches the mapping applied to the gender extra in onCreate.
        final CharSequence[] items = { getResources().getString(R.string.man),
                getResources().getString(R.string.woman) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals(getResources().getString(R.string.man))) {
                    cinsiyet.setText(getResources().getString(R.string.man));
                    cins = "1";
                    dialog.dismiss();
                } else if (items[item].equals(getResources().getString(R.string.woman))) {
                    cinsiyet.setText(getResources().getString(R.string.woman));
                    cins = "2";
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    private void MEdeniDurumlar(){

        // The item with text relN sets idurum to "N" for N from 1 to 9. For example, choosing the
        // third row, rel3, stores "3". Because matching is by text, if two rel strings were
        // identical the earlier branch would win.
        final CharSequence[] items = { getResources().getString(R.string.rel1),
                getResources().getString(R.string.rel2), getResources().getString(R.string.rel3),
                getResources().getString(R.string.rel4), getResources().getString(R.string.rel5),
                getResources().getString(R.string.rel6),
                getResources().getString(R.string.rel7), getResources().getString(R.string.rel8),
                getResources().getString(R.string.rel9) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals(getResources().getString(R.string.rel1))) {
                    iliskidurumu.setText(getResources().getString(R.string.rel1));
                    idurum = "1";
                    dialog.dismiss();
                } else if (items[item].equals(getResources().getString(R.string.rel2))) {
                    iliskidurumu.setText(getResources().getString(R.string.rel2));
                    idurum = "2";
                    dialog.dismiss();
                } else if (items[item].equals(getResources().getString(R.string.rel3))) {
                    iliskidurumu.setText(getResources().getString(R.string.rel3));
                    idurum = "3";
                    dialog.dismiss();
                } else if (items[item].equals(getResources().getString(R.string.rel4))) {
                    iliskidurumu.setText(getResources().getString(R.string.rel4));
                    idurum = "4";
                    dialog.dismiss();
                } else if (items[item].equals(getResources().getString(R.string.rel5))) {
                    iliskidurumu.setText(getResources().getString(R.string.rel5));
                    idurum = "5";
                    dialog.dismiss();
                } else if (items[item].equals(getResources().getString(R.string.rel6))) {
                    iliskidurumu.setText(getResources().getString(R.string.rel6));
                    idurum = "6";
                    dialog.dismiss();
                }else if (items[item].equals(getResources().getString(R.string.rel7))) {
                    iliskidurumu.setText(getResources().getString(R.string.rel7));
                    idurum = "7";
                    dialog.dismiss();
                }else if (items[item].equals(getResources().getString(R.string.rel8))) {
                    iliskidurumu.setText(getResources().getString(R.string.rel8));
                    idurum = "8";
                    dialog.dismiss();
                }else if (items[item].equals(getResources().getString(R.string.rel9))) {
                    iliskidurumu.setText(getResources().getString(R.string.rel9));
                    idurum = "9";
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

}
