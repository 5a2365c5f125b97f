/*
 * Shows a problem-report screen for one transaction whose id arrives in the launching intent under
 * "trcid". The user picks a category from a spinner whose last entry is a hidden hint, and
 * choosing a real category reveals the message box and send button. An optional screenshot picked
 * through EasyImage is compressed and kept in photoUri. On send, Basla routes the fortune category
 * to WebServices.initiateRefund and every other category to WebServices.sendCrmMessage. Both
 * requests share the one pDialog, which their callbacks and onDestroy dismiss.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ReportProblemActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private Spinner spinnerSorun;
    private Button btnReport;
    String url;
    EditText mesaj;
    private TextView tvFalNo;
    private TextView tvSorun;
    private ImageView ivSelectedImage;
    private ImageButton addScreenShot;
    ProgressDialog pDialog;
    ProgressDialog pDialog2;
    String secilimesaj;
    String userid;
    /**
     * Kept so the anonymous listeners and web-service callbacks can reach the activity without
     * writing ReportProblemActivity.this.
     */
    final Context context = this;
    Prefs prefManager;
    String veri_string;
    private final List<String> listSpinner = new ArrayList<>();

    /**
     * Holds the file URI of the compressed screenshot, or null if none was picked. It is passed to
     * both send methods as is, so it can still hold an image picked before switching to the
     * fortune category, which hides the add button.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportproblem);
        prefManager = new Prefs(this);

        // Reads the "type" extra, which may be null. The null case is handled by the catch further
        // down.
        type = getIntent().getExtras().getString("type");

        initToolbar();

        userid = prefManager.getUserId();
        mesaj = findViewById(R.id.TxtMesaj);
        ivSelectedImage = findViewById(R.id.ivScreenShot);
        addScreenShot = findViewById(R.id.addScreenShot);
        tvFalNo = findViewById(R.id.tvfalid2);
        tvSorun = findViewById(R.id.tvsorun);
        tvFalNo.setText(getResources().getString(R.string.fortune_id) + " " + getIntent().getExtras().getString("trcid"));
        spinnerSorun = findViewById(R.id.spinnerReport);
        btnReport = findViewById(R.id.btnReport);
        spinnerSorun.setOnItemSelectedListener(this);

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Basla();
            }
        });

        addScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyImage.openChooserWithGallery(ReportProblemActivity.this, getString(R.string.add_visual), 0);
            }
        });

        // The adapter hides its last entry and uses it as a hint. getCount reports one less than
        // the stored items, so the dropdown never lists the last entry. Selecting position
        // getCount() then renders that entry as grey hint text with empty real text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Only the hidden hint position matches. For example, with four stored items
                // getCount() is 3, so position 3 is the hint.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }
                return v;
            }

            @Override
            public int getCount() {
                return super.getCount() - 1; // you dont display last item. It is used as hint.
            }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add(getResources().getString(R.string.technical_problem));
        adapter.add(getResources().getString(R.string.warlock_problem));

        // A null type makes contains throw. The catch then resets type to "" and leaves the
        // fortune entry out, just as a "Promosyon" type does.
        try {
            if (!type.contains("Promosyon")) {
                adapter.add(getResources().getString(R.string.fortune_problem));
            }
        } catch (Exception e) {
            type = "";
        }

        // The hint must be added last, because getCount hides exactly the final item.
        adapter.add(getResources().getString(R.string.choose_problem));
        spinnerSorun.setAdapter(adapter);
        // Selects the hidden hint position. With three categories plus the hint that is index 3,
        // and with two plus the hint it is index 2. The first onItemSelected call therefore sees
        // the hint and hides the send controls.
        spinnerSorun.setSelection(adapter.getCount());
        spinnerSorun.setOnItemSelectedListener(this);

        url = "https://www.api.example/JsonNativeService/destekmesajlari.php?userid=" + prefManager.getUserId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                File compressedImageFile = null;

                try {
                    compressedImageFile = new Compressor(ReportProblemActivity.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    // If compression fails, photoUri and the visible views keep their earlier
                    // state.
                    return;
                }

                photoUri = Uri.fromFile(compressedImageFile);

                ivSelectedImage.setVisibility(View.VISIBLE);
                // Hiding the add button after a successful pick allows one screenshot per visit.
                addScreenShot.setVisibility(View.GONE);
                Picasso.with(context)
                        .load(photoUri)
                        .into(ivSelectedImage);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A cancelled camera capture can leave a file behind, and this deletes it. Gallery
                // cancels have nothing to clean up.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ReportProblemActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {

        // The branches compare the item's text with string resources, so the labels added in
        // onCreate and these checks must use the same resources.
        String secilen = arg0.getItemAtPosition(arg2).toString();

        if (secilen.equals(getResources().getString(R.string.choose_problem))) {
            aktifDegil();
        } else if (secilen.equals(getResources().getString(R.string.technical_problem))) {
            tvSorun.setVisibility(View.VISIBLE);
            tvFalNo.setVisibility(View.VISIBLE);
            tvSorun.setText(getResources().getString(R.string.explain_problem));
            mesaj.setVisibility(View.VISIBLE);
            tvFalNo.setText(getResources().getString(R.string.fortune_id) + " " + getIntent().getExtras().getString("trcid"));
            addScreenShot.setVisibility(View.VISIBLE);
            btnReport.setVisibility(View.VISIBLE);
        } else if (secilen.equals(getResources().getString(R.string.warlock_problem))) {
            tvSorun.setVisibility(View.VISIBLE);
            tvFalNo.setVisibility(View.VISIBLE);
            tvSorun.setText(getResources().getString(R.string.explain_problem));
            mesaj.setVisibility(View.VISIBLE);
            tvFalNo.setText(getResources().getString(R.string.fortune_id) + " " + getIntent().getExtras().getString("trcid"));
            addScreenShot.setVisibility(View.VISIBLE);
            btnReport.setVisibility(View.VISIBLE);
        } else if (secilen.equals(getResources().getString(R.string.fortune_problem))) {
            tvSorun.setVisibility(View.VISIBLE);
            mesaj.setVisibility(View.VISIBLE);
            tvFalNo.setVisibility(View.VISIBLE);
            tvSorun.setText(getResources().getString(R.string.reason_to_return));
            tvFalNo.setText(getResources().getString(R.string.fortune_id) + " " + getIntent().getExtras().getString("trcid"));
            addScreenShot.setVisibility(View.GONE);
            btnReport.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides every send-related control while the hint entry is selected, so Basla cannot run
     * without a chosen category.
     */
    public void aktifDegil() {//birsey secilmediyse admine mesaj gonderme tuslari gorunmesin diye yapiyoruz.
        tvSorun.setVisibility(View.GONE);
        tvFalNo.setVisibility(View.GONE);
        tvSorun.setText(getResources().getString(R.string.explain_problem));
        mesaj.setVisibility(View.GONE);
        tvFalNo.setText(getResources().getString(R.string.fortune_id) + " " + getIntent().getExtras().getString("trcid"));
        addScreenShot.setVisibility(View.GONE);
        btnReport.setVisibility(View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Finishes only when the clicked view has the gerigit id. Any other id falls through and does
     * nothing.
     */
    public void GeriGit(View v) {
        switch (v.getId()) {
            case R.id.gerigit: {
                finish();
            }
            break;
        }
    }

    /**
     * Starts as an empty string and is overwritten in onCreate before any later use.
     */
    private String type = "";


    public void sendMessage() {

        String secilen = String.valueOf(spinnerSorun.getSelectedItem());
        // Checks again in case the hint is somehow selected when send is pressed.
        if (secilen.equals(getResources().getString(R.string.choose_problem))) {
            Utils.warningToast(context, getString(R.string.choose_problem));
        } else if (mesaj.length() < 12) {
            Utils.warningToast(context, getString(R.string.give_message_detail));
        } else {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
            // The transaction id and user id are concatenated with "" to form strings, so a
            // missing value is sent as the text "null".
            WebServices.initiateRefund(getIntent().getExtras().getString("trcid") + "", userid + "", mesaj.getText().toString(), photoUri, context, new WebServices.ResponseHandler() {
                @Override
                public void onSuccess(BaseResponse response) {

                    hidePDialog();
                    // A status of 0 means success: a toast is shown and the screen closes. Any
                    // other status shows the server's message and keeps the form open.
                    if (response.getStatus() == 0) {
                        Utils.successToast(context, getResources().getString(R.string.problem_request_success));
                        ReportProblemActivity.this.finish();
                    } else {
                        Utils.errorToast(context, response.getMessage());
                    }
                }

                @Override
                public void onFailure(BaseResponse response) {
                    hidePDialog();
                }
            });
        }
    }

    /**
     * Unlike sendMessage, this sends without its own length or hint check. It passes the selected
     * category label as the subject and a null argument in the fourth slot.
     */
    public void sendCRMMessage() {
        pDialog = new ProgressDialog(this);

        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        WebServices.sendCrmMessage(mesaj.getText().toString(), spinnerSorun.getSelectedItem().toString(), getIntent().getExtras().getString("trcid"), null, photoUri, context, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                hidePDialog();
                if (response.getStatus() == 0) {
                    Utils.successToast(context, getResources().getString(R.string.problem_request_success));
                    ReportProblemActivity.this.finish();
                } else {
                    Utils.errorToast(context, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                hidePDialog();
            }
        });
    }

    public void Basla() {
        // Compares the selected item with the fortune label. Only that category goes through the
        // refund request.
        if (spinnerSorun.getSelectedItem().equals(getResources().getString(R.string.fortune_problem))) {
            sendMessage();
        } else {
            sendCRMMessage();
        }
    }

    @Override
    public void onDestroy() {

        // Dismisses the dialog before the window goes away, so a request still running does not
        // leave a leaked window behind.
        EasyImage.clearConfiguration(this);
        hidePDialog();
        super.onDestroy();

    }

    /**
     * Nulling pDialog after dismiss makes repeated calls harmless. This matters because both the
     * callbacks and onDestroy call it.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so getSupportActionBar returns the toolbar-backed
        // bar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button. Returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
