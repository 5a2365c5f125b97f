/*
 * Runs the credit purchase screen. It shows the stored credit balance and sends each payment
 * button to its own activity or to WebviewActivity with a fixed URL. It also checks promotion
 * codes typed into a dialog and offers a server-side gift that the user claims with one tap. Prefs
 * holds the credit value: acceptGift and promotionControl write the server's new total to Prefs
 * first and then refresh the label from it, and onResume re-reads it on every return. checkGift
 * runs once from onCreate and fills the gift fields that acceptGift later sends.
 * readPhoneStatePermission gathers device data into Globals and isRoot before hediyeKredi reads
 * them.
 */
package com.daltabex.application.daltabex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.singleton.GooglePayKotlinActivity;
import com.daltabex.application.singleton.PayByMe;
import com.daltabex.application.singleton.PayWithSms;
import com.daltabex.application.daltabex.Promotion.GetPromotionCodeActivity;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class BuyCreditPage extends AppCompatActivity {

    /**
     * Alias for the activity, so listeners and WebServices callbacks can reach it where a bare
     * this would refer to the anonymous class.
     */
    final Context context = this;
    private TextView kredimik, tvTry, tvGiftTitle, tvGiftAmount;
    private Button buttonPayWithSms, buttonPayWithPaypal, buttonPayWithCreditCard, buttonPromotion, buttonPayWithPayByMe, btnEFT, buttonPayWithGoogle;
    private Button btnDaltabex, btnHediyeKredi;
    /**
     * Set in onCreate before any other use; the credit label, onResume and every credit-changing
     * callback read or write the balance through it.
     */
    Prefs prefManager;
    private final int backCounter = 0;
    /**
     * Shared by promotionControl, hediyeKredi and hediyeVarmi: each assigns a new dialog here
     * before starting its request, and its callbacks hide whatever dialog this field holds at that
     * moment.
     */
    ProgressDialog pDialog;
    /**
     * Starts as true and is only replaced by checkRootMethod inside readPhoneStatePermission;
     * hediyeKredi sends it as the string "true" or "false".
     */
    Boolean isRoot = true;
    CardView llHediye;
    private LinearLayout llGift;
    private CardView cvGift, cvSite;
    /**
     * Filled only by a successful checkGift response; until then hediyeKod is null, and acceptGift
     * sends whatever value it holds.
     */
    private String hediyeAdi, hediyeKredi, hediyeKod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_buy_credit);

        // Built before the views are bound because the credit label below reads from it.
        prefManager = new Prefs(this);
        initToolbar();
        String sessionKey = prefManager.getSessionKey();
        String userId = prefManager.getUserId();
        String userName = prefManager.getUserName();

        kredimik = findViewById(R.id.tvCredit);
        tvTry = findViewById(R.id.tvTry);
        tvGiftTitle = findViewById(R.id.tvGiftTitle);
        tvGiftAmount = findViewById(R.id.tvGiftAmount);
        buttonPayWithPayByMe = findViewById(R.id.buttonPayWithPayByMe);
        buttonPayWithSms = findViewById(R.id.buttonPayWithSms);
        buttonPayWithPaypal = findViewById(R.id.buttonPayWithPaypal);
        buttonPayWithGoogle = findViewById(R.id.buttonPayWithGoogle);
        buttonPayWithCreditCard = findViewById(R.id.buttonPayWithCreditCard);
        buttonPromotion = findViewById(R.id.buttonPromotion);
        btnEFT = findViewById(R.id.btnEFT);
        llHediye = findViewById(R.id.trying2);
        cvGift = findViewById(R.id.cvGift);
        cvSite = findViewById(R.id.cvSite);
        llGift = findViewById(R.id.llGift);

        // Must run after the findViewById calls above, since it dereferences each bound view field
        // to attach its listener.
        setupClickListeners();

        llHediye.setVisibility(View.VISIBLE);
        tvTry.setVisibility(View.VISIBLE);

        // Label is the stored credit, a space and the short unit string; for example a stored
        // credit of 25 shows as 25 followed by the credit_in_short text.
        kredimik.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));

        if (Globals.getInstance().getLanguage().equals("tr")) {
            buttonPayWithPayByMe.setVisibility(View.GONE);
            buttonPayWithSms.setVisibility(View.GONE);
            btnEFT.setVisibility(View.GONE);
        } else {
            buttonPayWithPayByMe.setVisibility(View.GONE);
            buttonPayWithSms.setVisibility(View.GONE);
            btnEFT.setVisibility(View.GONE);
        }

        // Called last so the gift card views are already bound; the card's visibility is decided
        // only when the response arrives.
        checkGift();
    }

    private void setupClickListeners() {

        cvSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the URL to any app that handles ACTION_VIEW, normally the device browser,
                // instead of the in-app WebviewActivity used by the payment buttons below.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.credit-shop.example"));
                startActivity(browserIntent);
            }
        });

        buttonPayWithPayByMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuyCreditPage.this, PayByMe.class);
                startActivity(intent);
            }
        });

        buttonPayWithSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuyCreditPage.this, PayWithSms.class);
                startActivity(intent);
            }
        });

        buttonPromotion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPromotion();
            }
        });

        buttonPayWithCreditCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // WebviewActivity reads the page to load from the "url" extra, so each web-based
                // payment option differs only in this string.
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", "https://www.credit-shop.example/payby.me/index.php");
                startActivity(intent);
            }

        });
        btnEFT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", "https://www.credit-shop.example/mobile/havale_form.php?site=mobil");
                startActivity(intent);
            }

        });

        buttonPayWithPaypal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", "https://www.credit-shop.example/paypal-ecs/index.php");
                startActivity(intent);
            }
        });

        // Tapping the gift area opens GetPromotionCodeActivity rather than the inline promotion
        // dialog that buttonPromotion shows.
        llHediye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BuyCreditPage.this, GetPromotionCodeActivity.class));
            }
        });

        buttonPayWithGoogle.setOnClickListener(view -> startActivity(new Intent(this, GooglePayKotlinActivity.class)));

        // Claims the gift using hediyeKod, which checkGift sets asynchronously after onCreate.
        llGift.setOnClickListener(view -> acceptGift());
    }

    /**
     * Asks the server whether a gift is available. A status of 0 fills the gift fields and shows
     * cvGift, any other status hides it, and a transport failure only shows the server message.
     */
    private void checkGift() {
        WebServices.checkGift(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                try {
                    if (response.getStatus() == 0) {
                        Log.e("checkGift", response.getDataJson().toString());

                        hediyeAdi = response.getDataJson().getJSONObject("result").getString("hediye_aciklama");
                        // The credit amount arrives as an int and is turned into a string by
                        // concatenation, for example 50 becomes "50" and the label reads with that
                        // number inside the fixed Turkish sentence.
                        hediyeKredi = "" + response.getDataJson().getJSONObject("result").getInt("hediye_kayit_kredi");
                        hediyeKod = response.getDataJson().getJSONObject("result").getString("hediye_kayit_kod");

                        tvGiftTitle.setText(hediyeAdi);
                        tvGiftAmount.setText("Hediye " + hediyeKredi + " kredinizi almak için tıklayın.");
                        cvGift.setVisibility(View.VISIBLE);
                    } else {
                        cvGift.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BuyCreditPage.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                Toast.makeText(BuyCreditPage.this, response.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends hediyeKod to the server. On status 0 it stores the returned total, refreshes the label
     * and hides the gift card; on any other status it shows the error and keeps the card visible
     * so the user can retry.
     */
    private void acceptGift() {
        Log.e("acceptGift", "kod: " + hediyeKod);
        WebServices.acceptGift(hediyeKod, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                try {
                    if (response.getStatus() == 0) {
                        Log.e("acceptGift", response.getDataJson().toString());
                        Utils.successToast(context, getResources().getString(R.string.credit_success));
                        // The server returns the new total as sonraki_kredi; it is stored before
                        // the label update so the posted runnable reads the fresh value.
                        prefManager.setCredit(response.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
                        // Posts the label change to the main looper so the TextView is updated on
                        // the UI thread whichever thread runs the callback.
                        Handler handler1 = new Handler(context.getMainLooper());
                        handler1.post(new Runnable() {
                            public void run() {
                                // Writes only the number, without the credit_in_short suffix that
                                // onCreate and onResume append; the suffix comes back on the next
                                // onResume.
                                kredimik.setText("" + prefManager.getCredit());
                            }
                        });
                        cvGift.setVisibility(View.GONE);
                    } else {
                        Utils.errorToast(context, response.getMessage());
                        cvGift.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BuyCreditPage.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                Toast.makeText(BuyCreditPage.this, response.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Installs the layout's toolbar as the action bar with an up arrow and no title, and wires its
     * ivYourFortunes icon to return to NewMainActivity.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        ImageView ivFoChat = (ImageView) toolbar.findViewById(R.id.ivYourFortunes);
        ivFoChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuyCreditPage.this, NewMainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing NewMainActivity in the back stack is
                // brought forward and the activities above it, this one included, are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

    }

    /**
     * The toolbar's up arrow goes through onBackPressed, which finishes this activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        kredimik.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Shows a custom dialog with a code field and HTML-formatted instructions; OK passes the typed
     * text to promotionControl, and an empty field is sent as an empty string.
     */
    public void showPromotion() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_promotion);
        dialog.setTitle(getResources().getString(R.string.promotion_code));

        final EditText etOldPass = (EditText) dialog.findViewById(R.id.etPromotion);

        TextView tvPromotion = (TextView) dialog.findViewById(R.id.tvPromotionDetail);

        tvPromotion.setText(Html.fromHtml(context.getResources().getString(R.string.promotion_detail)));

        Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check starts before the dismiss, so the progress dialog from
                // promotionControl is already showing as this dialog closes.
                promotionControl(etOldPass.getText().toString());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Verifies a promotion code behind a non-cancelable progress dialog. Status 0 stores the
     * returned total and refreshes the label; other statuses show the server message.
     */
    public void promotionControl(String promotion) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.checking));
        pDialog.setCancelable(false);
        pDialog.show();
        WebServices.verifyPromotionCode(promotion, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                pDialog.hide();
                try {
                    if (response.getStatus() == 0) {
                        prefManager.setCredit(response.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
                        Toast.makeText(BuyCreditPage.this, getResources().getString(R.string.credit_success), Toast.LENGTH_LONG).show();
                        Handler handler1 = new Handler(context.getMainLooper());
                        handler1.post(new Runnable() {
                            public void run() {
                                kredimik.setText("" + prefManager.getCredit());
                            }
                        });
                    } else {
                        Utils.errorToast(context, response.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BuyCreditPage.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                pDialog.hide();
                Toast.makeText(BuyCreditPage.this, response.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requests gift credit for this user, sending the user id, the account name prefix from
     * Globals and the root flag. Status 0, status 108 and any other status each end with the app's
     * store page open or offered.
     */
    public void hediyeKredi() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();


        // Holds the single value that getUsername2 stored in Globals, so readPhoneStatePermission
        // calls getUsername2 before this method.
        String[] array = new String[]{Globals.getInstance().getGmail()};


        System.out.println("userid: " + prefManager.getUserId());
        System.out.println("array: " + array[0]);
        System.out.println("isRoot: " + isRoot.toString());

        // String concatenation turns a null user id into "null" rather than throwing.
        WebServices.hediyeKredi("" + prefManager.getUserId(), array, isRoot.toString(), new WebServices.ResponseHandler() {

            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    BuyCreditPage.this.pDialog.hide();
                    String appPackageName = getPackageName();
                    try {
                        // Tries the store app's market scheme first and, if no activity handles
                        // it, opens the same details page over https in a browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else if (response.getStatus() == 108) {
                    BuyCreditPage.this.pDialog.hide();
                    new MaterialDialog.Builder(BuyCreditPage.this)
                            .title("Daha önce kredi kazandınız.")
                            .content("Maalesef size tekrar hediye kredi veremeyeceğiz. Ama yine de güzel yorumlarınızı bekliyoruz :)")
                            .positiveText("Oy Ver")
                            .negativeText("Vazgeç")
                            .cancelable(false)
                            .positiveColorRes(R.color.red)
                            .negativeColorRes(R.color.black)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    String appPackageName = getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }                                }
                            }).show();

                } else {
                    BuyCreditPage.this.pDialog.hide();
                    Log.e("permissions", "status:" + response.getStatus());
                    Utils.errorToast(context, response.getMessage());
                    String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }


            // A transport failure only hides the progress dialog, with no message to the user.
            @Override
            public void onFailure(BaseResponse response) {
                BuyCreditPage.this.pDialog.hide();
            }


        });
    }

    /**
     * Asks the server whether the gift feature is on and sets the visibility of llHediye and tvTry
     * from the reply.
     */
    public void hediyeVarmi() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();

        String[] array = new String[]{Globals.getInstance().getGmail()};

        // The request is sent with null and an empty string as its first two arguments; the array
        // built above is not passed.
        WebServices.HediyeVarmi(null, "", new WebServices.ResponseHandler() {


            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    BuyCreditPage.this.pDialog.hide();
                    try {
                        try {
                            // The result key is compared with "kapalı" to hide the views and
                            // "açık" to show them; any other value leaves their current visibility
                            // unchanged.
                            if (response.getDataJson().getJSONObject("result").getString("com.daltabex.application").equals("kapalı")) {
                                llHediye.setVisibility(View.GONE);
                                tvTry.setVisibility(View.GONE);
                            } else if (response.getDataJson().getJSONObject("result").getString("com.daltabex.application").equals("açık")) {
                                llHediye.setVisibility(View.VISIBLE);
                                tvTry.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (android.content.ActivityNotFoundException anfe) {
                    }
                } else {
                    BuyCreditPage.this.pDialog.hide();
                    llHediye.setVisibility(View.GONE);
                    tvTry.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailure(BaseResponse response) {
                BuyCreditPage.this.pDialog.hide();
            }


        });
    }


    /**
     * Finishes instead of using the default back handling, so back and the toolbar up arrow both
     * close this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    // Builds signed with test-keys are treated as rooted.
    private boolean checkRootMethod() {
        // Build.TAGS may be null, in which case the check returns false.
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Gathers device data and then requests gift credit, but only when READ_PHONE_STATE and
     * GET_ACCOUNTS are both granted. If either is missing it opens PermissionActivity and returns
     * without contacting the server.
     */
    private void readPhoneStatePermission() {
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionList = new ArrayList<>();
        if (!addPermission(permissionList, Manifest.permission.READ_PHONE_STATE)) {
            permissionsNeeded.add(getResources().getString(R.string.phone_state));
        }
        if (!addPermission(permissionList, Manifest.permission.GET_ACCOUNTS)) {
            permissionsNeeded.add(getResources().getString(R.string.user_info));
        }
        Log.e("permissionsizes", "permissionList:" + permissionList.size() + " permissionsNeeded:" + permissionsNeeded.size());

        // Both branches inside start PermissionActivity, so whether a rationale is needed changes
        // only the permissionsNeeded list and the log line.
        if (permissionList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                startActivity(new Intent(this, PermissionActivity.class));
                return;
            }

            startActivity(new Intent(this, PermissionActivity.class));

            return;
        } else {
            // Order matters: isRoot and the Globals values set by getUsername2, setDeviceImei and
            // sim must exist before hediyeKredi reads them.
            isRoot = checkRootMethod();
            getUsername2();
            setDeviceImei();
            sim();
            hediyeKredi();
        }
    }

    /**
     * Adds the permission to the list whenever it is not granted. Returns false only when it is
     * not granted and no rationale should be shown; a granted permission, or one with a rationale
     * to show, returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission)) return false;
        }
        return true;
    }


    /**
     * Stores Settings.Secure.ANDROID_ID in Globals as the device id and logs it.
     */
    private void setDeviceImei() {
        String deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.e("permissions", deviceId);
        Globals.getInstance().setDeviceId(deviceId);
    }


    /**
     * Takes the first account of type com.google and stores in Globals the part of its name before
     * the first @, returning it too; with no such account nothing is stored and null is returned.
     */
    public String getUsername2() {
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String email = possibleEmails.get(0);
            // An account name of the form name@host splits to name, which is returned; a name
            // without @ is returned whole.
            String[] parts = email.split("@");

            if (parts.length > 0 && parts[0] != null) {
                Globals.getInstance().setGmail(parts[0]);
                Log.e("permissions", "gmail:" + Globals.getInstance().getGmail());

                return parts[0];
            }
        }
        return null;
    }

    /**
     * Reads the SIM serial number and network operator name from TelephonyManager and stores both
     * in Globals; it relies on READ_PHONE_STATE being granted, which readPhoneStatePermission
     * checks first.
     */
    public void sim() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = telephonyManager.getSimSerialNumber();
        String networkOperator = telephonyManager.getNetworkOperatorName();
        Globals.getInstance().setSimId(simSerialNumber);
        Globals.getInstance().setOperator(networkOperator);
        Log.e("permissions", "simid:" + Globals.getInstance().getSimId() + " operator:" + Globals.getInstance().getOperator());
    }

}
