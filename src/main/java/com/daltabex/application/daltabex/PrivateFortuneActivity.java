/*
 * Shows a private fortune request form built from a server description, checks it and submits the
 * answers with photos. onCreate wires the views, shows a blocking progress dialog and calls
 * getPrivateFortune. Its success callback fills the header and turns each requested item into a
 * text field, spinner, date field, row of photo slots or tarot-card grid, registering them in
 * hmEdittext, hmSpinner, viewHolder, cardHolder and the image views. Picked images come back
 * through onActivityResult into photoUris at selectedIndex. The send button runs isFormFilled,
 * which rebuilds myResultObject from the registered inputs keyed by each item's sira, and only on
 * success calls sendFortune, which uploads that array together with photoUris.
 */
package com.daltabex.application.daltabex;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.ViewHolder;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class PrivateFortuneActivity extends AppCompatActivity{
    private Button buttonBack;
    /**
     * pDay, pMonth and pYear hold the zero-padded parts of the last date chosen in the picker, and
     * updateLabel reads them.
     */
    private String userida,falci_id,pDay,pMonth,pYear;
    /**
     * Shared by every date field: each field's touch listener opens a DatePickerDialog with this
     * listener, and the listener writes into whichever field et points to.
     */
    DatePickerDialog.OnDateSetListener date;
    /**
     * Twenty-two answer slots filled by getIstenenler. Slot 21 collects the drawn tarot cards,
     * slot 0 is forced to a single space, and the others are indexed by each ViewHolder's input
     * name. Reset to empty strings in onCreate and whenever getIstenenler rejects the form.
     */
    private final String[] istenenler = new String[22];
    /**
     * One slot per photo view resim1 to resim6, indexed by selectedIndex. A slot stays null until
     * a picked image has been compressed, and sendFortune passes the whole array, nulls included.
     */
    private final Uri[] photoUris = new Uri[6];
    private  final String imageURLS ="";
    /**
     * One entry per text, select or date input, in the order the server listed them. getIstenenler
     * reads it to check required values.
     */
    private final ArrayList<ViewHolder> viewHolder = new ArrayList<>();
    /**
     * Every tarot checkbox created for a card item. It is counted by isFormFilled, canSendFortune
     * and each checkbox's own listener.
     */
    private final ArrayList<CheckBox> cardHolder = new ArrayList<>();
    private final  int sendedImageCounter =0;
    /**
     * The six photo views in slot order, so that index d here matches selectedIndex and
     * photoUris[d].
     */
    private final ArrayList<ImageView> images = new ArrayList<>();

    private final Context context = PrivateFortuneActivity.this;
    Calendar myCalendar;
    private LinearLayout layoutGroups;
    private TextView title,credit,description1;
    private ImageView fortunePhoto;
    private Button buttonSend;
    private ImageView resim1,resim2,resim3,resim4,resim5,resim6;
    private String prooresim,fortuneID;
    private Prefs prefManager;
    private CardView cvProgress;
    /**
     * Collects the sira of every requested item in server order.
     */
    private final List<Integer> ids = new ArrayList<>();
    /**
     * Inputs keyed by the item's sira. isFormFilled puts each value at that same index of
     * myResultObject, so the sira decides the position in the uploaded array.
     */
    HashMap<Integer, EditText> hmEdittext= new HashMap<>();
    HashMap<Integer, Spinner> hmSpinner = new HashMap<>();
    /**
     * Rebuilt on every isFormFilled call. sendFortune uploads whatever the last call left here.
     */
    JSONArray myResultObject=null;
    /**
     * The date field the picker writes into. It starts as the last date field created and is
     * reassigned to the touched field each time a picker opens.
     */
    EditText et=null;
    /**
     * Photos required by the image item (fotograf_sayisi). It stays 0 when the form has no image
     * item, which turns off the photo checks.
     */
    private int minPictureNumber = 0;
    private int takenPictureNumber =0;
    /**
     * Cards the user must pick (secilecek_kart_sayisi). It is 0 without a card item, and then the
     * card checks always pass.
     */
    private int numberOfSelectedCard =0;
    private int numberOfCards=0;
    /**
     * The sira of the card item. isFormFilled stores the required card count at this index of
     * myResultObject.
     */
    private int tarotID = 0;
    /**
     * Set by the photo view's click handler before the chooser opens and read later in
     * onActivityResult, so a click must always come before the result it pairs with.
     */
    private ImageView selectedImageView=null;
    private int selectedIndex=0;
    /**
     * Shown in onCreate before the request starts and hidden by both callbacks of
     * getPrivateFortune. It is not cancelable, so the screen is blocked until the server answers.
     */
    private ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_fortune_activity);
        prefManager = new Prefs(context);

        initToolbar();
        // Taken and picked images are also copied to a public gallery folder, and the gallery
        // allows picking one image at a time. onDestroy clears this configuration.
        EasyImage.configuration(this)
                .setImagesFolderName("Daltabex")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);


        myCalendar = Calendar.getInstance();

        buttonBack = findViewById(R.id.buttonBack);
cvProgress=findViewById(R.id.cvProgress);
        // Both extras are sent unchanged to WebServices.getPrivateFortune, and fortuneID again to
        // sendPrivateFortune.
        fortuneID=getIntent().getStringExtra("fortuneID");
        falci_id=getIntent().getStringExtra("falci_id");
        title = findViewById(R.id.title);
        credit= findViewById(R.id.creditInfo);
        description1 = findViewById(R.id.description);
        fortunePhoto = findViewById(R.id.fortunePicture);
        layoutGroups = findViewById(R.id.groups);
        buttonSend = findViewById(R.id.send);

        // Fills the slots with empty strings so later += appends to slot 21 start from text rather
        // than from null.
        for(int i =0; i<istenenler.length;i++){
            istenenler[i]="";
        }

        // The picker gives a zero-based month. For 1990, month 0, day 5 this produces pYear
        // "1990", pMonth "01" and pDay "05", so the field shows 1990-01-05. myCalendar also keeps
        // the date, so the next picker opens on it.
        date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            pYear = year+"";
            int display_month = monthOfYear+1;
            pMonth = monthOfYear+"";
            pDay = dayOfMonth+"";

            if(display_month <=9){
                pMonth = "0"+display_month;
            }
            else{
                pMonth = display_month+"";
            }
            if(dayOfMonth <=9){
                pDay = "0"+pDay;
            }
            else{
                pDay = pDay+"";
            }
            // Writes into `et`, which is the date field that was last touched to open the picker.
            updateLabel(et);
        };


        // Both isFormFilled calls run the full check and rebuild myResultObject. Because the
        // logging call runs first, myResultObject is already non-null when the next line prints
        // it.
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("isFormFilled", isFormFilled()+"");
                Log.e("isFormFilled", "myResultObject: "+ myResultObject.toString());
                if (isFormFilled()) {
                    sendFortune();
                }else{
                    Utils.errorToast(context,getString(R.string.fill_the_form));
                }
            }
        });
        pDialog=new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        // The dialog is shown before the request so it is already up when either callback hides
        // it.
        pDialog.show();
        getPrivateFortune();

    }

    private void updateLabel(EditText et2) {
        // Builds "yyyy-MM-dd" from the padded parts. It relies on the date listener having set
        // pYear, pMonth and pDay first.
        et2.setText(new StringBuilder().append(pYear).append("-").append(pMonth).append("-").append(pDay).append(""));
    }

    /**
     * Returns true only when every required text, date and spinner value is non-empty, enough
     * cards are checked and, if photos are required, at least one photo slot is filled. As a side
     * effect it rebuilds myResultObject. A missing card pick returns false at once with a toast.
     * Other failures only clear the result flag, so all values are still collected.
     */
    public Boolean isFormFilled() {// Fonk anlık boş değerlere uğramadan form kontrolünü yapmamızı sağlıyor..
        // JSONArray.put at an index pads any gap with nulls. Filling sira 3 and 7 only gives an
        // array of length 8 with nulls at 0–2 and 4–6.
        myResultObject = new JSONArray();
        Iterator iterEditText = hmEdittext.entrySet().iterator();
        Boolean sonuc = true;
        while (iterEditText.hasNext()) {
            Log.e("hmEdittext","dsdfg");
            Map.Entry mapElement = (Map.Entry)iterEditText.next();
            EditText ed = (EditText) mapElement.getValue();
            Log.e("hmEdittext", "key is: "+ mapElement.getKey() + " & Value is: " + ed.getText().toString() );
            try {
                myResultObject.put(Integer.parseInt(mapElement.getKey().toString()), ed.getText().toString());
            } catch (Exception e ){
                Log.e("isFormFilled", "objeye eleman eklerken hata meydana geldi.");
            }
            if(ed.getText().toString().equals("")) {
                // 9-16 arası sıra numaralı alanlar ve 18. sıra boş bırakılabilir, geçiştiriliyor..
                if (!(Integer.parseInt(mapElement.getKey().toString()) >8 && Integer.parseInt(mapElement.getKey().toString()) <17) && Integer.parseInt(mapElement.getKey().toString()) !=18) {
                    sonuc = false;
                }
            }
        }

        Iterator iterSpinner = hmSpinner.entrySet().iterator();

        while (iterSpinner.hasNext()) {
            Log.e("hmSpinner","dsdfg");
            Map.Entry mapElement = (Map.Entry)iterSpinner.next();
            Spinner spn = (Spinner) mapElement.getValue();
            Log.e("hmSpinner", "key is: "+ mapElement.getKey() + " & Value is: " + String.valueOf(spn.getSelectedItem()) );
            try {
                myResultObject.put(Integer.parseInt(mapElement.getKey().toString()), spn.getSelectedItem().toString());
            } catch (Exception e ){
                Log.e("isFormFilled", "objeye eleman eklerken hata meydana geldi.");
            }

            // A spinner whose option list is empty has a null selected item, which counts as
            // empty here, as does an entry that is an empty string.
            if(spn.getSelectedItem() == null || spn.getSelectedItem().toString().equals("")) {
                sonuc = false;
            }
        }

        // Counts the checked tarot boxes. The checkbox listener keeps this from ever exceeding
        // numberOfSelectedCard.
        int count=0;
        for (int i=0;i<cardHolder.size();i++){
            if(cardHolder.get(i).isChecked()){
                count++;
            }
        }
        if (count < numberOfSelectedCard) {
            // The toast shows how many cards are still missing. With 3 required and 1 checked it
            // shows 2.
            Toast.makeText(this, (numberOfSelectedCard-count) + " " + getResources().getString(R.string.choose_more_card), Toast.LENGTH_LONG).show();
            return false;
        }
        else if(numberOfSelectedCard!=0){
            try {
                // When the count is reached, the card item's slot in the uploaded array holds the
                // required count as text, for example "3".
                myResultObject.put(tarotID, ""+numberOfSelectedCard);
            } catch (Exception e ){
                Log.e("isFormFilled", "objeye eleman eklerken hata meydana geldi.");
            }
        }


        // Each non-null photo slot adds to takenPictureNumber, which is a field and is reset only
        // when the check below fails.
        for(int i=0;i<photoUris.length;i++){
            if(photoUris[i]!=null){
                takenPictureNumber++;
            }
        }

        // Only the presence of at least one photo is checked here, whatever minPictureNumber is.
        if(minPictureNumber>0 && takenPictureNumber==0) {
            takenPictureNumber = 0;
            Toast.makeText(this, "En az 1 fotoğraf yükleyin.", Toast.LENGTH_LONG).show();
            sonuc=false;
        }



        return sonuc;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode ==3){
            // A value of 0 is PackageManager.PERMISSION_GRANTED.
            if(grantResults[0] == 0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 2);
                    }
                }
                else{
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }
            }
            else{
                startActivity((new Intent(this, NewMainActivity.class)));
                this.finish();
            }
        }
        // Code 2 needs no follow-up when granted. Only a denial leaves the screen.
        if(requestCode ==2){
            if(grantResults[0] != 0){
                startActivity((new Intent(this, NewMainActivity.class)));
                this.finish();
            }
        }
    }
    /**
     * Stricter check than isFormFilled: it needs the full photo count and the full card count, and
     * it needs getIstenenler to accept every required ViewHolder value.
     */
    private Boolean canSendFortune(){
        for(int i=0;i<photoUris.length;i++){
            if(photoUris[i]!=null){
                takenPictureNumber++;
            }
        }
        // With minPictureNumber 3 and two filled slots it shows the required amount and fails.
        // takenPictureNumber is reset only on this failure.
        if(minPictureNumber>takenPictureNumber) {
            takenPictureNumber = 0;
            Toast.makeText(this, getResources().getString(R.string.required_photo_amount)+ " "+minPictureNumber, Toast.LENGTH_LONG).show();
            return false;
        }

        int count=0;
        for (int i=0;i<cardHolder.size();i++){
            if(cardHolder.get(i).isChecked()){
                count++;
            }
        }
        if (count < numberOfSelectedCard) {
            Toast.makeText(this, (numberOfSelectedCard) + " " + getResources().getString(R.string.choose_more_card), Toast.LENGTH_LONG).show();
            return false;
        }
        // A null from getIstenenler means a required value was missing. Its toast has already been
        // shown.
        return getIstenenler() != null;
    }

    /**
     * Finishes only when called with the view whose id is gerigit. Any other view is ignored.
     */
    public void GeriGit(View view){
        if(view.getId()==R.id.gerigit){
            finish();
        }
    }



    /**
     * Loads the fortune description and builds the form. Each entry of "kategoriler" becomes one
     * inflated group view with a title, a description and an item container. Each entry of its
     * "falci_istek_listesi" adds inputs chosen by "tip": text, select, date, image or card. A
     * group is added to the screen only after all of its items are built. A JSONException
     * therefore drops the group it happened in and every group after it, while earlier groups
     * stay.
     */
    private void getPrivateFortune(){
        WebServices.getPrivateFortune(fortuneID,falci_id, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                pDialog.hide();
                // Runs on every successful response, whatever its status. Only the camera
                // permission is requested here, with code 3, even when the media or storage
                // permission is the one missing. onRequestPermissionsResult then asks for the
                // storage side.
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED||(checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED&&checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
                }
                try {
                    // Status 0 means the description is usable. Any other status only shows the
                    // server message, and the form stays empty.
                    if(response.getStatus()==0){
                        JSONObject responseJson=response.getDataJson();
                        title.setText(responseJson.getJSONObject("fal_detayi").getString("fal_adi"));
                        credit.setText(responseJson.getJSONObject("fal_detayi").getString("ucret"));
                        description1.setText(responseJson.getJSONObject("fal_detayi").getString("aciklama"));
                        Picasso.with(PrivateFortuneActivity.this).load(responseJson.getJSONObject("fal_detayi").getString("resim")).into(fortunePhoto);

                        JSONArray jsonArray=responseJson.getJSONArray("kategoriler");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            View v = getLayoutInflater().inflate(R.layout.private_fortune_group, null, false);
                            TextView baslik = v.findViewById(R.id.title);
                            TextView aciklama = v.findViewById(R.id.description);
                            LinearLayout lLayout = v.findViewById(R.id.groupItems);
                            baslik.setText(jsonObject.getString("baslik"));
                            baslik.setTextSize(18);
                            baslik.setTypeface(Typeface.DEFAULT_BOLD);
                            aciklama.setText(jsonObject.getString("aciklama"));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                            params.bottomMargin = 20;

                            // Every item's sira becomes its key in hmEdittext or hmSpinner and so
                            // its index in myResultObject.
                            JSONArray jsonArray2 = jsonObject.getJSONArray("falci_istek_listesi");
                            for(int j=0;j<jsonArray2.length();j++){
                                JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                ids.add(jsonObject2.getInt("sira"));

                                if(jsonObject2.getString("tip").equals("text")){
                                    // The item's falci_mesaji replaces the group description when
                                    // present. If the key is missing, getString throws, the
                                    // exception is ignored and the group's own description stays.
                                    try{
                                        aciklama.setText(jsonObject2.getString("falci_mesaji"));
                                    }
                                    catch(Exception e){}

                                    EditText kullaniciadi;
                                    LayoutInflater linflat = getLayoutInflater();
                                    // The field comes from an inflated layout and is moved into
                                    // the group. It is detached from its inflated parent first,
                                    // because addView throws if the child already has a parent.
                                    View myLayout = linflat.inflate(R.layout.private_fortune_edit_text_item,null,false);
                                    View vl = myLayout.findViewById(R.id.kullaniciadi);
                                    kullaniciadi=vl.findViewById(R.id.kullaniciadi);
                                    hmEdittext.put(jsonObject2.getInt("sira"), kullaniciadi);
                                    // The hint falls back to the item's baslik when falci_mesaji
                                    // is missing.
                                    try {
                                        kullaniciadi.setHint(jsonObject2.getString("falci_mesaji"));
                                    }
                                    catch (Exception e){
                                        kullaniciadi.setHint(jsonObject2.getString("baslik"));
                                    }
                                    // A field with this exact title starts with the stored user
                                    // name.
                                    if(jsonObject2.getString("baslik").equals("Kullanıcı adınız")){
                                        kullaniciadi.setText(""+prefManager.getUserName());
                                    }
                                    if(kullaniciadi.getParent()!=null)
                                        ((ViewGroup)kullaniciadi.getParent()).removeView(kullaniciadi);
                                    lLayout.addView(kullaniciadi);
                                    // The fourth argument is 0 for sira 9–16 and 1 otherwise, the
                                    // same 9–16 range that isFormFilled lets stay empty.
                                    if ((jsonObject2.getInt("sira")>8 && jsonObject2.getInt("sira") < 17)) {
                                        viewHolder.add(new ViewHolder(kullaniciadi, jsonObject2.getString("tip_detay"), ViewHolder.InputType.EDITTEXT, 0, jsonObject2.getString("baslik")));
                                    } else {
                                        viewHolder.add(new ViewHolder(kullaniciadi, jsonObject2.getString("tip_detay"), ViewHolder.InputType.EDITTEXT, 1, jsonObject2.getString("baslik")));
                                    }
                                    // of_listesi_id "1" prefills the field with the user's full
                                    // name from kullanici_bilgileri. If that is missing, the field
                                    // stays as it was.
                                    if(jsonObject2.getString("of_listesi_id").equals("1")){
                                        try {
                                            kullaniciadi.setText(responseJson.getJSONObject("kullanici_bilgileri").getString("FULLNAME"));
                                        }
                                        catch (Exception ee){}
                                    }
                                }
                                else if(jsonObject2.getString("tip").equals("select")){
                                    TextView baslik2 = new TextView(PrivateFortuneActivity.this);
                                    baslik2.setText(jsonObject2.getString("baslik"));
                                    baslik2.setTextSize(14);
                                    baslik2.setTypeface(Typeface.DEFAULT_BOLD);

                                    Spinner sp = new Spinner(PrivateFortuneActivity.this);
                                    List<String> spinnerArray =  new ArrayList<>();
                                    hmSpinner.put(jsonObject2.getInt("sira"), sp);
                                    // The options depend on tip_detay. Gender takes the two values
                                    // under keys "1" and "2", and the two list types take one
                                    // entry per server item. Any other tip_detay leaves the
                                    // spinner with no options.
                                    if(jsonObject2.getString("tip_detay").equals("cinsiyet")){
                                        spinnerArray.add(responseJson.getJSONObject("cinsiyet").getString("1"));
                                        spinnerArray.add(responseJson.getJSONObject("cinsiyet").getString("2"));
                                    }
                                    else if(jsonObject2.getString("tip_detay").equals("ilişki durumu")){
                                        for (int a=0; a<responseJson.getJSONArray("iliski_durumu").length(); a++){
                                            spinnerArray.add(responseJson.getJSONArray("iliski_durumu").getJSONObject(a).getString("iliski_adi"));
                                        }
                                    }
                                    else if(jsonObject2.getString("tip_detay").equals("cinsel tercih listesi")){
                                        for (int a=0; a<responseJson.getJSONArray("cinsel_tercih").length(); a++){
                                            spinnerArray.add(responseJson.getJSONArray("cinsel_tercih").getJSONObject(a).getString("tercih"));
                                        }
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(PrivateFortuneActivity.this, android.R.layout.simple_spinner_item, spinnerArray);

                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    sp.setAdapter(adapter);
                                    LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                                    sp.setLayoutParams(spinnerParams);
                                    lLayout.addView(baslik2);
                                    lLayout.addView(sp);
                                    viewHolder.add(new ViewHolder(sp, jsonObject2.getString("tip_detay"), ViewHolder.InputType.SPINNER, 1, jsonObject2.getString("baslik")));
                                    // The server codes are 1-based and the spinner positions
                                    // 0-based: SEX 1 selects the first gender option, SEX 2 the
                                    // second. A missing value or a JSON error leaves the default
                                    // first option.
                                    if(jsonObject2.getString("of_listesi_id").equals("2")){
                                        try {
                                            sp.setSelection(responseJson.getJSONObject("kullanici_bilgileri").getInt("SEX")-1);
                                        }
                                        catch (Exception ee){}
                                    }
                                    else if(jsonObject2.getString("of_listesi_id").equals("6")){
                                        try {
                                            sp.setSelection(responseJson.getJSONObject("kullanici_bilgileri").getInt("MedeniDurum")-1);
                                        }
                                        catch (Exception ee){}
                                    }
                                }
                                else if(jsonObject2.getString("tip").equals("date")){
                                    EditText kullaniciadi;
                                    LayoutInflater linflat = getLayoutInflater();
                                    View myLayout = linflat.inflate(R.layout.private_fortune_edit_text_item,null,false);
                                    View vl = myLayout.findViewById(R.id.kullaniciadi);
                                    kullaniciadi=vl.findViewById(R.id.kullaniciadi);
                                    hmEdittext.put(jsonObject2.getInt("sira"), kullaniciadi);
                                    kullaniciadi.setHint(jsonObject2.getString("baslik"));
                                    if(jsonObject2.getString("baslik").equals("Kullanıcı adı")){
                                        kullaniciadi.setText(""+prefManager.getUserName());
                                    }
                                    if(kullaniciadi.getParent()!=null)
                                        ((ViewGroup) kullaniciadi.getParent()).removeView(kullaniciadi);
                                    lLayout.addView(kullaniciadi);
                                    // Only a date item with sira 14 is passed as 0, matching the
                                    // optional range that isFormFilled lets stay empty.
                                    if (jsonObject2.getInt("sira") == 14) {
                                        viewHolder.add(new ViewHolder(kullaniciadi, jsonObject2.getString("tip_detay"), ViewHolder.InputType.EDITTEXT, 0, jsonObject2.getString("baslik")));
                                    } else {
                                        viewHolder.add(new ViewHolder(kullaniciadi, jsonObject2.getString("tip_detay"), ViewHolder.InputType.EDITTEXT, 1, jsonObject2.getString("baslik")));
                                    }
                                    et=kullaniciadi;
                                    kullaniciadi.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent event) {
                                            // The picker opens on ACTION_UP so a single tap opens
                                            // one dialog. Returning false lets the field handle
                                            // the touch as well.
                                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                                et = (EditText) view;
                                                // Opens on the date held in myCalendar, which is
                                                // today until a date has been picked.
                                                new DatePickerDialog(PrivateFortuneActivity.this, date, myCalendar
                                                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                                            }
                                            return false;
                                        }
                                    });
                                    // of_listesi_id "5" prefills the stored birthday exactly as
                                    // the server sends it, without the yyyy-MM-dd formatting the
                                    // picker applies.
                                    if(jsonObject2.getString("of_listesi_id").equals("5")){
                                        try {
                                            kullaniciadi.setText(responseJson.getJSONObject("kullanici_bilgileri").getString("BIRTHDAY"));
                                        }
                                        catch (Exception ee){}
                                    }
                                }
                                else if(jsonObject2.getString("tip").equals("image")){
                                    System.out.println("OZEL FAL FOTO 1");
                                    aciklama.setVisibility(View.GONE);
                                    TextView baslik2 = new TextView(PrivateFortuneActivity.this);
                                    baslik2.setText(jsonObject2.getString("falci_mesaji"));
                                    baslik2.setTextSize(14);
                                    LinearLayout.LayoutParams paramsFotoBaslik = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                    paramsFotoBaslik.bottomMargin = 20;
                                    baslik2.setLayoutParams(paramsFotoBaslik);
                                    // A server value above 6 only shows all six slots, because the
                                    // loop below catches the out-of-range index.
                                    minPictureNumber=jsonObject2.getInt("fotograf_sayisi");
                                    View myLayout = getLayoutInflater().inflate(R.layout.private_fortune_button_select_image, null, false);
                                    System.out.println("OZEL FAL FOTO 2");
                                    resim1 = (ImageView) myLayout.findViewById(R.id.resim1);
                                    images.add(resim1);
                                    resim2 = (ImageView) myLayout.findViewById(R.id.resim2);
                                    images.add(resim2);
                                    resim3 = (ImageView) myLayout.findViewById(R.id.resim3);
                                    images.add(resim3);
                                    resim4 = (ImageView) myLayout.findViewById(R.id.resim4);
                                    images.add(resim4);
                                    resim5 = (ImageView) myLayout.findViewById(R.id.resim5);
                                    images.add(resim5);
                                    resim6 = (ImageView) myLayout.findViewById(R.id.resim6);
                                    images.add(resim6);
                                    for(int d=0;d<minPictureNumber;d++) {// fotoğraf sayısı sunucudan geldiği için 6'yı aşabilir
                                        try
                                        {
                                            images.get(d).setVisibility(View.VISIBLE);
                                        }
                                        catch(Exception e)
                                        {
                                            Log.e("PrivateFortuneActivity","Fatal Exception: java.lang.IndexOutOfBoundsException");
                                        }
                                    }
                                    System.out.println("OZEL FAL FOTO 3");
                                    // Each of the six handlers records its view and slot index (0
                                    // to 5) before opening the chooser, so onActivityResult knows
                                    // where the picked image goes. Tapping a filled slot again
                                    // replaces its photo.
                                    resim1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectedImageView=resim1;
                                            selectedIndex=0;
                                            EasyImage.openChooserWithGallery(PrivateFortuneActivity.this,getString(R.string.add_visual),0);
                                        }
                                    });
                                    resim2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectedImageView=resim2;
                                            selectedIndex=1;
                                            EasyImage.openChooserWithGallery(PrivateFortuneActivity.this,getString(R.string.add_visual),0);
                                        }
                                    });
                                    resim3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectedImageView=resim3;
                                            selectedIndex=2;
                                            EasyImage.openChooserWithGallery(PrivateFortuneActivity.this,getString(R.string.add_visual),0);
                                        }
                                    });
                                    resim4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectedImageView=resim4;
                                            selectedIndex=3;
                                            EasyImage.openChooserWithGallery(PrivateFortuneActivity.this,getString(R.string.add_visual),0);
                                        }
                                    });
                                    resim5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectedImageView=resim5;
                                            selectedIndex=4;
                                            EasyImage.openChooserWithGallery(PrivateFortuneActivity.this,getString(R.string.add_visual),0);
                                        }
                                    });
                                    resim6.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectedImageView=resim6;
                                            selectedIndex=5;
                                            EasyImage.openChooserWithGallery(PrivateFortuneActivity.this,getString(R.string.add_visual),0);
                                        }
                                    });
                                    System.out.println("OZEL FAL FOTO 4");
                                    lLayout.addView(baslik2);
                                    System.out.println("OZEL FAL FOTO 5");
                                    lLayout.addView(myLayout);
                                    System.out.println("OZEL FAL FOTO 6");
                                    System.out.println("OZEL FAL FOTO 7");
                                }
                                else if(jsonObject2.getString("tip").equals("card")){
                                    tarotID = jsonObject2.getInt("sira");
                                    Log.e("private_fortune", "module-kart #1");
                                    aciklama.setVisibility(View.GONE);
                                    GridLayout gridLayout = new GridLayout(PrivateFortuneActivity.this);
                                    LinearLayout.LayoutParams paramsKarttar = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                    paramsKarttar.weight=1;
                                    paramsKarttar.gravity= Gravity.CENTER;

                                    gridLayout.setLayoutParams(paramsKarttar);
                                    Log.e("private_fortune", "module-kart #2");
                                    numberOfSelectedCard=jsonObject2.getInt("secilecek_kart_sayisi");
                                    Log.e("private_fortune", "module-kart #3");
                                    TextView baslik2 = new TextView(PrivateFortuneActivity.this);
                                    baslik2.setText(jsonObject2.getString("falci_mesaji"));
                                    LinearLayout.LayoutParams paramsFotoBaslik = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                    paramsFotoBaslik.bottomMargin = 20;
                                    baslik2.setLayoutParams(paramsFotoBaslik);
                                    Log.e("private_fortune", "module-kart #4");
                                    try {
                                        // A missing or non-numeric deck size becomes 0, and then
                                        // no cards are drawn in the grid.
                                        numberOfCards = jsonObject2.getInt("destedeki_kart_sayisi");
                                    }
                                    catch(Exception e){
                                        numberOfCards = 0;
                                    }
                                    Log.e("private_fortune", "module-kart #4.1");
                                    if(numberOfCards>0){
                                        // kartlar 8 sütunlu bir ızgaraya diziliyor
                                        int dongum=0;
                                        int dongu=0;
                                        // dongu is the column and dongum the row. With 20 cards,
                                        // cards 0–7 fill row 0, cards 8–15 fill row 1 and cards
                                        // 16–19 take columns 0–3 of row 2.
                                        for (int k = 0; k < numberOfCards; k++) {
                                            if(dongu==8){
                                                dongum++;
                                                dongu=0;
                                            }
                                            View myLayout = getLayoutInflater().inflate(R.layout.private_fortune_button_tarot, null);
                                            CheckBox tarotButton = myLayout.findViewById(R.id.iBTarotCard);
                                            if(tarotButton.getParent()!=null)
                                                ((ViewGroup) tarotButton.getParent()).removeView(tarotButton);
                                            android.widget.GridLayout.LayoutParams p = new android.widget.GridLayout.LayoutParams();
                                            p.height = WRAP_CONTENT;
                                            p.width = WRAP_CONTENT;
                                            p.rightMargin = 1;
                                            p.topMargin = 1;
                                            p.setGravity(Gravity.CENTER);
                                            p.columnSpec = GridLayout.spec(dongu);
                                            p.rowSpec= GridLayout.spec(dongum);
                                            tarotButton.setLayoutParams(p);
                                            cardHolder.add(tarotButton);
                                            // After each change the checked boxes are counted. If
                                            // the count is above the allowed number, the box just
                                            // checked is unchecked again. That second change fires
                                            // this listener once more, finds the count within the
                                            // limit and stops.
                                            tarotButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                    int count=0;
                                                    for(int z=0;z<cardHolder.size();z++){
                                                        if(cardHolder.get(z).isChecked()){
                                                            count++;
                                                        }
                                                    }

                                                    if(count>numberOfSelectedCard){
                                                        tarotButton.setChecked(false);
                                                    }
                                                }
                                            });
                                            gridLayout.addView(tarotButton);
                                            dongu++;
                                        }
                                    }
                                    lLayout.addView(baslik2);
                                    lLayout.addView(gridLayout);
                                }
                            }
                            layoutGroups.addView(v);
                        }
                    }
                    else {
                        // Status is not 0, so no form is built and only the server message is
                        // shown.
                        Utils.errorToast(context,response.getMessage());
                    }
                }

                catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // The dialog is hidden but no message is shown, and the screen stays without a
                // form.
                pDialog.hide();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                File compressed = null;
                try {
                    // Only the first picked file is used. It is scaled to at most 512x512 at
                    // quality 40 before upload. If compression fails the slot keeps its earlier
                    // value and the view is not changed.
                    compressed = new Compressor(PrivateFortuneActivity.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Uses the selectedIndex and selectedImageView set by the last photo-view click.
                photoUris[selectedIndex] =Uri.fromFile(compressed);
                Picasso
                        .with(context)
                        .load( photoUris[selectedIndex])
                        .into(selectedImageView);
        }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A canceled camera capture may still have written a file. It is deleted so no
                // unused photo is left behind.
                if(source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(PrivateFortuneActivity.this);
                    if(photoFile != null) photoFile.delete();
                }
            }
        });
    }
    /**
     * Uploads the myResultObject left by the last isFormFilled call, together with all six photo
     * slots. The progress card stays visible until a callback hides it.
     */
    private void sendFortune(){
        cvProgress.setVisibility(View.VISIBLE);

        WebServices.sendPrivateFortune(fortuneID,myResultObject,photoUris,context,false,false, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                Log.e("sendPrivateFortune", response.getMessage());
                // Status 103 means not enough credit. The dialog is not cancelable, and either
                // button closes this screen: yes opens BuyCreditPage first, cancel just finishes.
                if(response.getStatus()==103){
                    Toasty.error(PrivateFortuneActivity.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();

                    new MaterialDialog.Builder(PrivateFortuneActivity.this)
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
                                    startActivity(new Intent(PrivateFortuneActivity.this,BuyCreditPage.class));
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
                }
                else if(response.getStatus()==0) {
                    Toast.makeText(PrivateFortuneActivity.this, getResources().getString(R.string.fortune_sent_success), Toast.LENGTH_LONG).show();
                    Intent intent= new Intent(PrivateFortuneActivity.this, NewMainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    // Any other status stays on the form and shows the numeric status with the
                    // server message.
                    Toast.makeText(PrivateFortuneActivity.this, "" + response.getStatus() + " " + response.getMessage(), Toast.LENGTH_LONG).show();
                }
                cvProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseResponse response) {
                cvProgress.setVisibility(View.GONE);
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Clears the configuration set in onCreate before the activity goes away.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    /**
     * Returns the filled istenenler, or null after a toast when a required ViewHolder value is
     * "-1" or a single space. On null, every slot is reset to an empty string. Card numbers are
     * drawn only when the deck has more than one card, so a deck of 1 adds nothing to slot 21.
     */
    private String[] getIstenenler(){
        istenenler[0]=" ";
        if(numberOfCards>1) {
            // Draws numberOfSelectedCard distinct numbers from 1 to numberOfCards without
            // replacement, each with a direction of 1 or 2 at even odds. Each draw removes its
            // number from checker, so the draw count must not exceed numberOfCards.
            Random r = new Random();
            ArrayList<Integer> checker = new ArrayList<>();
            for(int i=1; i<=numberOfCards; i++) {
                checker.add(i);
            }
            for(int i=0; i<numberOfSelectedCard; i++) {
                int d = 1;
                if(Math.random() < 0.5){
                    d = 2;
                }
                int x=r.nextInt(checker.size());
                int y=checker.get(x);
                checker.remove(x);
                istenenler[21] += y + "." + d + "_";   // 10.1_19.2_ şeklinde.. kart numarası ve yönü
            }
        }
        for(int i=0; i<viewHolder.size();i++){
            if(viewHolder.get(i).isRequired()==1&&(viewHolder.get(i).getValue().equals("-1")||viewHolder.get(i).getValue().equals(" "))){
                Toast.makeText(PrivateFortuneActivity.this, viewHolder.get(i).getBaslik()+" "+getResources().getString(R.string.empty_error), Toast.LENGTH_LONG).show();
                for(int j=0; j<istenenler.length;j++){
                    istenenler[j]="";
                }
                return null;
            }
            // The ViewHolder's input name is the slot index. Two holders with the same input name
            // leave only the later value.
            istenenler[viewHolder.get(i).getInputName()]=viewHolder.get(i).getValue();
        }
        return istenenler;
    }


    /**
     * Needs prefManager to be set before it runs, because it reads the stored credit.
     */
    public void initToolbar(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // This is the toolbar's credit label, separate from the credit field the server response
        // fills. Tapping it opens BuyCreditPage and keeps this screen open.
        TextView credit=toolbar.findViewById(R.id.tvCredit);
        credit.setText(prefManager.getCredit()+" "+getString(R.string.credit_in_short));
        credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivateFortuneActivity.this, BuyCreditPage.class));
            }
        });
        final TextView tvTitle=toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.private_fortune));
    }
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
}
