/*
 * Loads the signed-in user's profile from the web service, shows it in editable fields, and sends
 * the edited values back. Sex and marital status are held as numeric string codes in cins and
 * idurum. These are filled from the server reply or from the pick dialogs, and "0" means unset,
 * which blocks saving. A picked photo is compressed and kept in photoUri. After a successful
 * profile update, fotovarmi uploads that photo if there is one, and every path that completes then
 * opens NewMainActivity. At start the activity also asks for camera and storage permissions, and
 * changing the language stores the code in Prefs and restarts the screen.
 */
package com.daltabex.application.daltabex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rilixtech.CountryCodePicker;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.ui.CircleTransform;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Profile editing screen. Its network calls all report through WebServices.ResponseHandler, where
 * a status of 0 is treated as success.
 */
public class ProfileActivity extends AppCompatActivity {

    private CountryCodePicker ccp;
    /**
     * dogumtarihi holds the birthday text, either as the server sent it or in the yyyy-MM-dd form
     * that updateLabel builds.
     */
    private EditText dogumtarihi,iliskidurumu,etUsername,sifre,eposta,cinsiyet,etPhone;
    /**
     * Shared by updateProfile and sendProfilePic. Each creates a fresh dialog here, and its own
     * callbacks dismiss whichever dialog is current.
     */
    ProgressDialog pDialog;
    private Button buttonCloseAccount, btnChangePassword, btnChangeLanguage;
    final Context context = this;
    /**
     * Parsed from the server's MOBILE value. Its country code selects the entry in ccp.
     */
    Phonenumber.PhoneNumber mynumber;
    Prefs prefManager;
    String id;
    /**
     * chooserType and filePath are written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private int chooserType;
    private ImageView ivProfilePic;
    private String filePath;
    /**
     * Stays null until onImagesPicked stores a compressed file. fotovarmi treats a non-null value
     * as a picture waiting to be uploaded.
     */
    private Uri photoUri;
    /**
     * The last date chosen in the picker. pMonth is zero-based, as DatePickerDialog delivers it.
     */
    private int pYear,pMonth,pDay;
    Calendar myCalendar;
    PhoneNumberUtil phoneUtil;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's own
     * permission request.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Marital status code from "1" to "9". "0" means nothing is chosen yet, and the save button
     * refuses to submit while it stays "0".
     */
    String idurum = "0";
    /**
     * Sex code, "1" or "2". "0" means unset and blocks saving in the same way as idurum.
     */
    String cins = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Prefs must exist before the language and user id are read further down.
        prefManager = new Prefs(this);
        ccp = findViewById(R.id.ccp);
        // Created once here and reused by getUserInfo to split the stored mobile number.
        phoneUtil = PhoneNumberUtil.createInstance(context);
        // The chooser copies photos into the public gallery folder "Daltabex" and allows a single
        // pick. onImagesPicked depends on that single pick. onDestroy clears this configuration.
        EasyImage.configuration(this)
                .setImagesFolderName("Daltabex")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        initToolbar();

        dogumtarihi = (EditText) findViewById(R.id.dogumtarihi);
        iliskidurumu = (EditText) findViewById(R.id.iliskidurumu);
        etUsername = (EditText) findViewById(R.id.etUsername);
        sifre = (EditText) findViewById(R.id.sifre);
        eposta = (EditText) findViewById(R.id.eposta);
        cinsiyet = (EditText) findViewById(R.id.cinsiyet);
        etPhone = (EditText) findViewById(R.id.etPhone);

        myCalendar = Calendar.getInstance();

        buttonCloseAccount = (Button) findViewById(R.id.closeAccount);
        btnChangePassword = (Button) findViewById(R.id.btnChangePass);
        btnChangeLanguage = (Button) findViewById(R.id.btnChangeLanguage);

        ivProfilePic = findViewById(R.id.profile_picture_image_view);
        // The request type 0 is passed through to onActivityResult, where EasyImage delivers the
        // picked file.
        ivProfilePic.setOnClickListener(view -> EasyImage.openChooserWithGallery(this, getString(R.string.add_visual), 0));


        // If the stored language is not one of the three codes below, the button keeps the label
        // from the layout.
        String lang = prefManager.getLanguage();

        if (lang.equals("tr")){

            btnChangeLanguage.setText("Türkçe");

        } else if (lang.equals("ru")){

            btnChangeLanguage.setText("русский");
        } else if (lang.equals("en")){

            btnChangeLanguage.setText("English");
        }

        // The callback compares the displayed text of each R.array.lngs entry. An entry whose text
        // differs from these three strings changes nothing when chosen.
        btnChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(ProfileActivity.this)

                        .items(R.array.lngs)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                if (text.equals("English")){
                                    changeLanguage("en");
                                } else if (text.equals("Türkçe")){

                                    changeLanguage("tr");
                                } else if (text.equals("русский")){

                                    changeLanguage("ru");
                                }

                            }
                        })
                        .show();

            }
        });

        // The chosen values are also stored in myCalendar, so reopening the picker starts at the
        // last date picked.
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            pYear = year;
            pMonth = month;
            pDay = day;
            updateLabel();
        };

        // Wires the save button and requests permissions. Both happen before the server data
        // arrives.
        UyeKayit();
        // The picker opens at myCalendar, which holds today's date until a date is picked. The
        // birthday text from the server is not parsed back into it.
        dogumtarihi.setOnClickListener(view -> new DatePickerDialog(
                ProfileActivity.this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show());

        cinsiyet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Cinsiyetler();

            }
        });
        btnChangePassword.setOnClickListener(view -> showNewPass());

        iliskidurumu.setOnClickListener(view -> getMaritalStatuses());

        // The confirmation dialog can't be dismissed by tapping outside it. closeAccount runs only
        // from the positive button.
        buttonCloseAccount.setOnClickListener(view -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getResources().getString(R.string.sure_to_close_account))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> closeAccount())
                    .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
            builder.create().show();
        });

        id = prefManager.getUserId()+"";

        // The two requests below are asynchronous. When a reply arrives, it overwrites whatever
        // the fields show at that moment.
        getUserInfo();

        getProfilePicture();
    }

    /**
     * Shows the up arrow without a title. Pressing the arrow goes through onSupportNavigateUp to
     * onBackPressed.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Stores the code, sets it as the JVM default locale and the base context's resource locale,
     * then finishes and restarts this same intent so the layouts inflate with the new strings. For
     * example, choosing "русский" stores "ru" and reopens the screen in Russian.
     */
    private void changeLanguage(String lang){

        prefManager.setLanguage(lang);


        // Reads back the value written just above, so it matches lang.
        Locale myLocale = new Locale(prefManager.getLanguage());
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        finish();
        startActivity(getIntent());


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Does not call super. FLAG_ACTIVITY_CLEAR_TOP brings an existing NewMainActivity in the task
     * to the front and closes the activities above it. Otherwise a new NewMainActivity is started.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.addFlags( Intent. FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * On status 0 the "result" object is handed to loadProfilePicture. Any other status, or a
     * failure, shows the server message as an error toast.
     */
    private void getProfilePicture() {
        // Get user's profile picture
        WebServices.getAvatarList(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) throws JSONException {
                if (response.getStatus() == 0) {
                    loadProfilePicture(response.getDataJson().getJSONObject("result"));
                } else {
                    Utils.errorToast(context, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                Utils.errorToast(context, response.getMessage());
            }
        });
    }

    /**
     * Prefers the "buyuk" URL and falls back to "185x185". If neither key exists, getString
     * throws, the exception is caught, and the current image stays. Picasso loads the image
     * asynchronously and applies CircleTransform before showing it.
     */
    private void loadProfilePicture(JSONObject profilePicList) {
        try {
            String avatarUrl;
            if (profilePicList.has("buyuk")) {
                avatarUrl = profilePicList.getString("buyuk");
            } else {
                avatarUrl = profilePicList.getString("185x185");
            }
            Picasso.with(this).load(avatarUrl).transform(new CircleTransform()).into(ivProfilePic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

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
     * Fills the fields from the "result" object. cins and idurum take the server codes, so a user
     * who changes nothing can still pass the save checks. Keys are read in order: a missing key
     * throws JSONException and stops the rest. For example, a missing BIRTHDAY leaves the date and
     * phone fields unfilled, while the fields read before it stay set.
     */
    private void getUserInfo() {

        WebServices.getUserInfo(prefManager.getUserId()+"", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                try {
                    JSONObject user = response.getDataJson().getJSONObject("result");
                    etUsername.setText(user.getString("USERNAME"));
                    eposta.setText(user.getString("EMAIL"));

                    cns(user.getString("SEX"));
                    cins = user.getString("SEX");
                    idurum = user.getString("MedeniDurum");
                    iliskidurumlari(user.getString("MedeniDurum"));

                    dogumtarihi.setText(user.getString("BIRTHDAY"));

                    // "TR" is only the default region. A number that starts with "+" keeps its own
                    // country code, and one without it is read as a Turkish national number. A
                    // parse failure leaves ccp and etPhone untouched.
                    mynumber = phoneUtil.parse(user.getString("MOBILE"), "TR");
                    ccp.setCountryForPhoneCode(mynumber.getCountryCode());
                    etPhone.setText(mynumber.getNationalNumber() + "");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });
    }

    /**
     * Maps the codes "1" to "9" onto the labels rel1 to rel9. Any other value, including "0",
     * leaves the field text unchanged.
     */
    public void iliskidurumlari(String relationships) {

        if (relationships.equals("1")) {
            iliskidurumu.setText(getResources().getString(R.string.rel1));
        }

        if (relationships.equals("2")) {
            iliskidurumu.setText(getResources().getString(R.string.rel2));
        }

        if (relationships.equals("3")) {
            iliskidurumu.setText(getResources().getString(R.string.rel3));
        }

        if (relationships.equals("4")) {
            iliskidurumu.setText(getResources().getString(R.string.rel4));
        }

        if (relationships.equals("5")) {
            iliskidurumu.setText(getResources().getString(R.string.rel5));
        }

        if (relationships.equals("6")) {
            iliskidurumu.setText(getResources().getString(R.string.rel6));
        }

        if (relationships.equals("7")) {
            iliskidurumu.setText(getResources().getString(R.string.rel7));
        }

        if (relationships.equals("8")) {
            iliskidurumu.setText(getResources().getString(R.string.rel8));
        }

        if (relationships.equals("9")) {
            iliskidurumu.setText(getResources().getString(R.string.rel9));
        }

    }

    /**
     * "1" shows the man label and "2" the woman label. Any other value leaves the field as it is.
     */
    public void cns(String couple) {

        if (couple.equals("1")) {
            cinsiyet.setText(getResources().getString(R.string.man));
        }
        if (couple.equals("2")) {
            cinsiyet.setText(getResources().getString(R.string.woman));
        }
    }

    public void UyeKayit() {

        Button kayitol = (Button)findViewById(R.id.kayitol);
        kayitol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (eposta.length() < 8) {

                    Utils.errorToast(context, getString(R.string.empty_mail));
                } else if ("0".equals(cins)){

                    Utils.errorToast(context, getString(R.string.empty_sex));
                } else if ("0".equals(idurum)){

                    Utils.errorToast(context, getString(R.string.empty_rel));
                } else {

                    updateProfile();
                }
            }
        });

        // The permission request runs once when the screen is created, not when the picture is
        // tapped.
        readPhoneStatePermission();
    }

    /**
     * Collects each permission that isn't granted. Where addPermission returns false (not granted
     * and no rationale flag), it also collects a readable label. If any labels were collected, the
     * request waits for the user to press OK in a dialog that names them. Otherwise any missing
     * permissions are requested directly. The storage permission checked is READ_MEDIA_IMAGES on
     * API 33 and above, and WRITE_EXTERNAL_STORAGE below that.
     */
    private void readPhoneStatePermission() {
        List<String> permissionsList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();

        if (!addPermission(permissionsList, Manifest.permission.CAMERA)) {
            permissionsNeeded.add(getResources().getString(R.string.camera));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (!addPermission(permissionsList, Manifest.permission.READ_MEDIA_IMAGES)) {
                permissionsNeeded.add(getResources().getString(R.string.reach_pictures));
            }
        } else {
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsNeeded.add(getResources().getString(R.string.reach_pictures));
            }
        }

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getResources().getString(R.string.there_are_required_permissions) + " "+permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        (dialog, which) -> requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS));
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Returns true when the permission is already granted, and adds nothing to the list in that
     * case. Otherwise it adds the permission and returns shouldShowRequestPermissionRationale for
     * it.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Both permissions start out counted as granted, so one that was already granted
                // and therefore not requested still passes. If the request is interrupted and the
                // arrays come back empty, both also stay counted as granted.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    perms.put(Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);
                } else {
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for camera and the storage permission of this Android version
                String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || perms.get(storagePermission) != PackageManager.PERMISSION_GRANTED
                ) {
                    Toast.makeText(this, getResources().getString(R.string.permissions_denied), Toast.LENGTH_SHORT).show();
                    // From now on, tapping the picture only repeats the toast instead of opening
                    // the chooser, until the activity is created again.
                    ivProfilePic.setOnClickListener(v -> Toast.makeText(this, getResources().getString(R.string.permissions_denied), Toast.LENGTH_SHORT).show());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The negative button has no listener, so pressing it only closes the dialog and no permission
     * request is made.
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.okey), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * The dialog closes as soon as OK is pressed. The outcome of the request is reported later by
     * a toast from changePassword.
     */
    public void showNewPass() {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_new_password);
        dialog.setTitle(getResources().getString(R.string.change_password));

        final EditText etNewPass = dialog.findViewById(R.id.etNewPass);
        final EditText etNewPass2 = dialog.findViewById(R.id.etNewPass2);


        Button dialogButtonOK = dialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are passed as typed, including when empty.
                changePassword(etNewPass.getText().toString(), etNewPass2.getText().toString());
                dialog.dismiss();
            }
        });
        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancel);
// if button is clicked, close the custom dialog
        dialogButtonCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.show();


    }

    public void changePassword(String password, String rePass) {

        WebServices.changePassword(password, rePass, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    Utils.successToast(context, getString(R.string.password_updated));
                } else {
                    Utils.errorToast(context, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                Utils.errorToast(context, response.getMessage());
            }
        });
    }

    /**
     * Builds the phone number as "+", the picker's country code and the typed digits. For example,
     * "90" and "5321234567" give "+905321234567". The progress dialog can't be cancelled and is
     * dismissed in every callback branch. On status 0, fotovarmi runs before the success toast is
     * shown.
     */
    private void updateProfile() {
        String country_code = ccp.getSelectedCountryCode();
        // The typed digits are joined unchanged, so a leading zero or spaces in etPhone are
        // carried into the number.
        String mno = ("+" + country_code + etPhone.getText().toString());

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        WebServices.updateProfile(sifre.getText().toString(), eposta.getText().toString(),
                mno, dogumtarihi.getText().toString(), cins, idurum, etUsername.getText().toString(), new WebServices.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse response) {

                        if (response.getStatus() == 0) {
                            pDialog.dismiss();
                            fotovarmi();
                            Utils.successToast(context, getString(R.string.profil_update_success));
                        } else {
                            pDialog.dismiss();
                            Utils.errorToast(context, response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        pDialog.dismiss();
                    }
                });

    }

    /**
     * With a picked photo, the upload's own success handler opens NewMainActivity. Without one,
     * NewMainActivity opens here straight away.
     */
    public void fotovarmi() {

        if (photoUri != null) {
            sendProfilePic();
            return;
        }
        startActivity(new Intent(ProfileActivity.this, NewMainActivity.class));
    }

    /**
     * Adds 1 to the zero-based month and zero-pads the month and day. For example, 5 March 2001
     * arrives as pMonth 2 and pDay 5 and becomes "2001-03-05". The month test is pMonth < 9
     * because pMonth 8 is September ("09") and pMonth 9 is October ("10").
     */
    private void updateLabel() {

        if (pMonth < 9 && pDay < 10) {
            dogumtarihi.setText(pYear + "-0" + (pMonth + 1) + "-0" + pDay + "");

        } else if (pMonth < 9) {
            dogumtarihi.setText(pYear + "-0" + (pMonth + 1) + "-" + pDay + "");

        } else if (pDay < 10) {
            dogumtarihi.setText(pYear + "-" + (pMonth + 1) + "-0" + pDay + "");
        } else {
            dogumtarihi.setText(pYear + "-" + (pMonth + 1) + "-" + pDay + "");
        }

    }

    /**
     * On status 0 it clears the login through Prefs.logOut, opens Splash with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Any other status shows the server message.
     * A failure shows a fixed message.
     */
    private void closeAccount() {

        WebServices.closeAccount(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {

                if (response.getStatus() == 0) {
                    Toasty.success(ProfileActivity.this, getString(R.string.close_account_success), Toast.LENGTH_SHORT, true).show();
                    Prefs.logOut();
                    Intent intent = new Intent(getApplicationContext(), Splash.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Toasty.error(ProfileActivity.this, response.getMessage(), Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.close_account_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs only from fotovarmi after a successful profile update. It replaces the progress dialog
     * that updateProfile has already dismissed.
     */
    private void sendProfilePic(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.new_picture_updating));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        WebServices.sendProfilePic(photoUri, context, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    pDialog.dismiss();
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.new_picture_updated), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ProfileActivity.this, NewMainActivity.class);
                    startActivity(intent);
                } else {
                    pDialog.dismiss();
                    Toast.makeText(ProfileActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                pDialog.dismiss();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // chooserType and filePath are written here so onRestoreInstanceState can read them back
        // after the activity is recreated.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Each key is read only if present, so a bundle without it keeps the field's current
        // value.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                filePath = savedInstanceState.getString("media_path");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Dispatches on the view's id. gerigit finishes with the push-up animation, profilresmi opens
     * the photo chooser, and any other id does nothing.
     */
    public void GeriGit(View view) {

        switch (view.getId()) {
            case R.id.gerigit:
                finish();
                // Called right after finish so the given animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;

            case R.id.profilresmi:
                fotocek();
                break;

        }


    }
    /**
     * Opens the same chooser as tapping the profile picture, with the same request type 0.
     */
    private void fotocek(){
        EasyImage.openChooserWithGallery(this, getString(R.string.add_visual), 0);
    }

    @Override
    protected void onDestroy() {

        // Clears the EasyImage configuration set in onCreate. It runs before super.onDestroy.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is passed to EasyImage.handleActivityResult, which reports through
        // the three callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                File compressedFile = null;
                try {
                    // Scales the first picked file to fit within 512x512 at JPEG quality 40. Only
                    // index 0 is read, in line with the single-pick setting made in onCreate.
                    compressedFile = new Compressor(ProfileActivity.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // If compression throws, the method returns above, so compressedFile is set
                // here.
                photoUri = Uri.fromFile(compressedFile);

                // The local preview is shown without CircleTransform, unlike the avatar loaded
                // from the server.
                Picasso.with(context).load(photoUri).into(ivProfilePic);

            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Only a cancelled camera capture leaves a file behind, and it is deleted here. A
                // cancelled gallery pick needs no cleanup.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ProfileActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });


    }

    /**
     * Matches the tapped label against the resource strings and sets cins to "1" or "2". Closing
     * the dialog without a choice leaves cins unchanged.
     */
    private void Cinsiyetler() {


        final CharSequence[] items = {
                getResources().getString(R.string.man), getResources().getString(R.string.woman)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals(getResources().getString(R.string.man))) {

                cinsiyet.setText(getResources().getString(R.string.man));
                cins = "1";
                dialog.dismiss();
            }   else if (items[item].equals(getResources().getString(R.string.woman))) {

                cinsiyet.setText(getResources().getString(R.string.woman));
                cins = "2";
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Item i (0-based) maps to code i+1, from "1" to "9". The chain compares label text rather
     * than the index, so if two rel strings were identical, the earlier code would win.
     */
    private void getMaritalStatuses() {

        final CharSequence[] items = {getResources().getString(R.string.rel1), getResources().getString(R.string.rel2),
                getResources().getString(R.string.rel3), getResources().getString(R.string.rel4), getResources().getString(R.string.rel5),
                getResources().getString(R.string.rel6), getResources().getString(R.string.rel7), getResources().getString(R.string.rel8),
                getResources().getString(R.string.rel9)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getString(R.string.rel1))) {

                    iliskidurumu.setText(getResources().getString(R.string.rel1));
                    idurum = "1";
                    dialog.dismiss();
                }   else if (items[item].equals(getResources().getString(R.string.rel2))) {

                    iliskidurumu.setText(getResources().getString(R.string.rel2));
                    idurum = "2";
                    dialog.dismiss();
                }   else if (items[item].equals(getResources().getString(R.string.rel3))) {

                    iliskidurumu.setText(getResources().getString(R.string.rel3));
                    idurum = "3";
                    dialog.dismiss();
                }   else if (items[item].equals(getResources().getString(R.string.rel4))) {

                    iliskidurumu.setText(getResources().getString(R.string.rel4));
                    idurum = "4";
                    dialog.dismiss();
                }   else if (items[item].equals(getResources().getString(R.string.rel5))) {

                    iliskidurumu.setText(getResources().getString(R.string.rel5));
                    idurum = "5";
                    dialog.dismiss();
                }   else if (items[item].equals(getResources().getString(R.string.rel6))) {

                    iliskidurumu.setText(getResources().getString(R.string.rel6));
                    idurum = "6";
                    dialog.dismiss();
                }   else if (items[item].equals(getResources().getString(R.string.rel7))) {

                    iliskidurumu.setText(getResources().getString(R.string.rel7));
                    idurum = "7";
                    dialog.dismiss();
                }   else if (items[item].equals(getResources().getString(R.string.rel8))) {

                    iliskidurumu.setText(getResources().getString(R.string.rel8));
                    idurum = "8";
                    dialog.dismiss();
                } else if (items[item].equals(getResources().getString(R.string.rel9))) {

                    iliskidurumu.setText(getResources().getString(R.string.rel9));
                    idurum = "9";
                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }

}
