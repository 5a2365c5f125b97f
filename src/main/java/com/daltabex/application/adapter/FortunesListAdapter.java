/*
 * Feeds a ListView with Fortunes entries and turns a tap on a row into navigation chosen by the
 * entry's getFalType code. getView reuses or inflates a fortuneslist_row view and fills its
 * picture, text fields and an hh:mm:ss countdown. It then sets a click listener that reads the
 * selected teller's name and id from the Globals singleton at tap time. For most codes that
 * listener starts an activity directly, or the teller chooser when no teller name is set. Code 16
 * opens a choice dialog, and codes 4 and 8 first ask the server through WebServices and act on the
 * returned status. The held Activity is used to inflate rows, start activities and build dialogs
 * and toasts.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.Fortunes;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.BotTellerActivity;
import com.daltabex.application.daltabex.CardDeckFortuneActivity;
import com.daltabex.application.daltabex.ElFaliActivity;
import com.daltabex.application.daltabex.GunlukBurcActivity;
import com.daltabex.application.daltabex.KahveFali2;
import com.daltabex.application.daltabex.KatinaFali;
import com.daltabex.application.daltabex.PrivateFortuneActivity;
import com.daltabex.application.daltabex.RuyaYorumu;
import com.daltabex.application.daltabex.SanalFincanFali;
import com.daltabex.application.daltabex.SelectPrivateFortune;
import com.daltabex.application.daltabex.TarotFali;
import com.daltabex.application.daltabex.TellerListActivity;
import com.daltabex.application.daltabex.WarlocksSelect;
import com.daltabex.application.daltabex.Yildizname;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class FortunesListAdapter extends BaseAdapter {
    /**
     * Log tag for the teller-name message written when a type 1 row is tapped.
     */
    private final String TAG = "FortunesListAdapter";
    private final Activity activity;
    private final List<Fortunes> FortunesItems;
    /**
     * Fetched from the activity on the first getView call and reused for every later row.
     */
    private LayoutInflater inflater;

    public FortunesListAdapter(Activity activity, List<Fortunes> FortunesItems) {
        this.activity = activity;
        this.FortunesItems = FortunesItems;
    }

    @Override
    public int getCount() {
        return FortunesItems.size();
    }

    @Override
    public Object getItem(int location) {
        return FortunesItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        notifyDataSetChanged();
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses the recycled row when the list offers one; otherwise inflates with a null parent,
        // so the row's root layout parameters from XML are not applied against the list.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.fortuneslist_row, null);

        // Views are looked up again on every call because no holder caches them on the row.
        ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
        TextView tvFaladi = (TextView) convertView.findViewById(R.id.faladi);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
        CardView card_view = (CardView) convertView.findViewById(R.id.card_view);

        TextView tvFalbilgi = (TextView) convertView.findViewById(R.id.falbilgi);
        TextView tvFaltype = (TextView) convertView.findViewById(R.id.faltype);
        TextView leftTime = (TextView) convertView.findViewById(R.id.leftTime);

        Fortunes f = FortunesItems.get(location);

        Picasso.with(activity).load(f.getThumbnailUrl()).into(thumbNail);

        if (f.getFalType().equals("1")) {
            leftTime.setVisibility(View.GONE);
        }

        // f.leftTime must be non-null; any non-empty value is read as seconds, and a fractional
        // part is dropped. For example "3725.9" becomes 3725, giving 1 hour, 2 minutes and 5
        // seconds, shown as "01:02:05". Hours do not wrap at 24, so 90000 shows as "25:00:00".
        if (!f.leftTime.equals("")) {
            leftTime.setVisibility(View.VISIBLE);
            int timeInt = (int) Double.parseDouble(f.leftTime);
            int hours = timeInt / 3600;
            int minutes = timeInt % 3600 / 60;
            int seconds = timeInt % 60;
            String timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            leftTime.setText(timeStr);
        } else {
            leftTime.setVisibility(View.GONE);
        }

        tvFaladi.setText(f.getfaladi());
        tvFalbilgi.setText(f.getfalbilgi());
        tvFaltype.setText(f.getFalType());
        tvDescription.setText(f.getAciklama());

        // A one-element array lets the anonymous listener change the counter. A new array is made
        // for each getView call, so the guard below limits one listener to one bot launch.
        final int[] clicked = {0};
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Defaults are an empty name and the row's own teller id. Globals replaces them
                // when it can, and if the first lookup throws, both defaults stay in place.
                String userName = "";
                String tellerID = f.getTellerID();
                try {
                    userName = Globals.getInstance().getWarlockName();
                    tellerID = Globals.getInstance().getWarlockid();
                } catch (Exception e) {
                    Log.e("Exception", "reached");
                }

                // Codes 1, 2, 13, 3, 5, 9, 10 and 11 share one pattern. With no teller name they
                // go to WarlocksSelect, and otherwise straight to that code's activity. Either
                // target gets the same falciadi, falcid, faltype and faladi extras, so the chooser
                // still learns which fortune type was picked.
                if (f.getFalType().equals("1")) {
                    Log.e(TAG, "userName: " + userName);
                    Intent intent;
                    if (userName.equals(""))
                        intent = new Intent(activity, WarlocksSelect.class);
                    else
                        intent = new Intent(activity, KahveFali2.class);
                    intent.putExtra("falciadi", userName);
                    intent.putExtra("falcid", tellerID);
                    intent.putExtra("faltype", f.getFalType());
                    intent.putExtra("faladi", f.getfaladi());
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("2")) {
                    Intent intent;
                    if (userName.equals(""))
                        intent = new Intent(activity, WarlocksSelect.class);
                    else
                        intent = new Intent(activity, TarotFali.class);
                    intent.putExtra("falciadi", userName);
                    intent.putExtra("falcid", tellerID);
                    intent.putExtra("faltype", f.getFalType());
                    intent.putExtra("faladi", f.getfaladi());
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("13")) {
                    Intent intent;
                    if (userName.equals(""))
                        intent = new Intent(activity, WarlocksSelect.class);
                    else
                        intent = new Intent(activity, KatinaFali.class);
                    intent.putExtra("falciadi", userName);
                    intent.putExtra("falcid", tellerID);
                    intent.putExtra("faltype", f.getFalType());
                    intent.putExtra("faladi", f.getfaladi());
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("3")) {
                    Intent intent;
                    if (userName.equals(""))
                        intent = new Intent(activity, WarlocksSelect.class);
                    else
                        intent = new Intent(activity, SanalFincanFali.class);
                    intent.putExtra("falciadi", userName);
                    intent.putExtra("falcid", tellerID);
                    intent.putExtra("faltype", f.getFalType());
                    intent.putExtra("faladi", f.getfaladi());
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("5")) {
                    Intent intent;
                    if (userName.equals(""))
                        intent = new Intent(activity, WarlocksSelect.class);
                    else
                        intent = new Intent(activity, ElFaliActivity.class);
                    intent.putExtra("falciadi", userName);
                    intent.putExtra("falcid", tellerID);
                    intent.putExtra("faltype", f.getFalType());
                    intent.putExtra("faladi", f.getfaladi());
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("9")) {
                    Intent intent;
                    if (userName.equals(""))
                        intent = new Intent(activity, WarlocksSelect.class);
                    else
                        intent = new Intent(activity, CardDeckFortuneActivity.class);
                    intent.putExtra("falciadi", userName);
                    intent.putExtra("falcid", tellerID);
                    intent.putExtra("faltype", f.getFalType());
                    intent.putExtra("faladi", f.getfaladi());
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("10")) {
                    Intent intent;
                    if (userName.equals(""))
                        intent = new Intent(activity, WarlocksSelect.class);
                    else
                        intent = new Intent(activity, RuyaYorumu.class);
                    intent.putExtra("falciadi", userName);
                    intent.putExtra("falcid", tellerID);
                    intent.putExtra("faltype", f.getFalType());
                    intent.putExtra("faladi", f.getfaladi());
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("11")) {
                    Intent intent;
                    if (userName.equals(""))
                        intent = new Intent(activity, WarlocksSelect.class);
                    else
                        intent = new Intent(activity, Yildizname.class);
                    intent.putExtra("falciadi", userName);
                    intent.putExtra("falcid", tellerID);
                    intent.putExtra("faltype", f.getFalType());
                    intent.putExtra("faladi", f.getfaladi());
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("24")) {
                    // Only the first tap handled by this listener starts the bot screen; later
                    // taps on the same bound row do nothing.
                    if (clicked[0] == 0) {
                        clicked[0]++;
                        Intent intent = new Intent(activity, BotTellerActivity.class);
                        activity.startActivity(intent);
                    }
                } else if (f.getFalType().equals("21")) {
                    Intent intent = new Intent(activity, GunlukBurcActivity.class);
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("4")) {
                    // Codes 4 and 8 do not open a screen directly; the server's promotion check
                    // decides whether one opens.
                    promotionControlTarot();
                } else if (f.getFalType().equals("8")) {
                    promotionControl();
                } else if (f.getFalType().equals("16")) {
                    chooseLiveFortuneType();
                } else if (f.getFalType().equals("100")) {
                    Intent intent = new Intent(activity, SelectPrivateFortune.class);
                    activity.startActivity(intent);
                } else if (f.getFalType().equals("25") || f.getFalType().equals("26") || f.getFalType().equals("27")) {
                    activity.startActivity(new Intent(activity, TellerListActivity.class).putExtra("ftype", f.getFalType()));
                } else {
                    // Every code not matched above is treated as a private fortune; it passes the
                    // type code as fortuneID and the row's own teller id, not the one from
                    // Globals.
                    Intent intent = new Intent(activity, PrivateFortuneActivity.class);
                    intent.putExtra("fortuneID", f.getFalType());
                    intent.putExtra("falci_id", f.getTellerID());
                    activity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Shows a list dialog of the live_fortune_types strings and opens the teller list for the
     * chosen entry. The chosen index maps to an ftype code: 0 gives "25", 1 gives "26", 2 gives
     * "27", 3 gives "1", and any other index gives an empty code. Cancel only closes the dialog.
     */
    private void chooseLiveFortuneType() {
        AlertDialog.Builder alert_sifre = new AlertDialog.Builder(activity);
        alert_sifre.setTitle(activity.getResources().getString(R.string.choose_fortune_type));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        // Arrays.asList returns a fixed-size view of the resource array; it is only read here,
        // never resized.
        final List<String> arrayList = Arrays.asList(activity.getResources().getStringArray(R.array.live_fortune_types));
        for (int i = 0; i < arrayList.size(); i++) {
            arrayAdapter.add(arrayList.get(i));
        }

        alert_sifre.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });

        alert_sifre.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {

                String listedFalType = which == 0 ? "25" : which == 1 ? "26" : which == 2 ? "27" : which == 3 ? "1" : "";

                activity.startActivity(new Intent(activity, TellerListActivity.class).putExtra("ftype", listedFalType));

            }

        });
        alert_sifre.show();
    }

    /**
     * Shows a wait dialog that the user cannot cancel, then asks the server for the promotion
     * check on code 8. Each callback path dismisses it. Status 0 opens KahveFali2 with faltype "8"
     * and a fixed teller-name extra. Status 1 shows an error toast that includes the promotion's
     * end time. Any other status or a failure only closes the dialog.
     */
    private void promotionControl() {
        final ProgressDialog mypd = new ProgressDialog(activity);
        mypd.setMessage(activity.getResources().getString(R.string.please_wait));
        mypd.setIndeterminate(true);
        mypd.setCancelable(false);
        mypd.show();

        WebServices.promotionControl(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                mypd.dismiss();
                if (response.getStatus() == 0) {
                    final int[] clicked = {0};
                    if (clicked[0] == 0) {
                        clicked[0]++;
                        Intent intent = new Intent(activity, KahveFali2.class);
                        intent.putExtra("faltype", "8");
                        intent.putExtra("falciadi", "Daltabex");
                        activity.startActivity(intent);

                    }
                } else if (response.getStatus() == 1) {
                    long sec;
                    Date d;
                    String date = "";
                    try {
                        // bitis_tarihi is read as a number of seconds, fractions dropped, and
                        // multiplied by 1000 because Date takes milliseconds. It is formatted in
                        // the device's default time zone. If the value is missing or not numeric,
                        // date stays empty and the toast is shown without a time.
                        sec = (long) Double.parseDouble(response.getDataJson().getString("bitis_tarihi"));
                        d = new Date(sec * 1000);
                        date = new SimpleDateFormat("HH:mm  dd/MM/yyyy").format(d);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Utils.errorToast(activity, activity.getResources().getString(R.string.promotion_error) + "\n" + activity.getResources().getString(R.string.promotion_error_date) + " \n" + date);
                } else
                    mypd.dismiss();
            }

            @Override
            public void onFailure(BaseResponse response) {
                mypd.dismiss();
            }
        });
    }

    /**
     * Same flow as promotionControl, but for the tarot promotion check. Status 0 opens TarotFali
     * with faltype "4", and status 1 shows the same end-time toast.
     */
    private void promotionControlTarot() {
        final ProgressDialog mypd = new ProgressDialog(activity);
        mypd.setMessage(activity.getResources().getString(R.string.please_wait));
        mypd.setIndeterminate(true);
        mypd.setCancelable(false);
        mypd.show();
        WebServices.promotionControlTarot(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                mypd.dismiss();
                if (response.getStatus() == 0) {
                    final int[] clicked = {0};
                    if (clicked[0] == 0) {
                        clicked[0]++;
                        Intent intent = new Intent(activity, TarotFali.class);
                        intent.putExtra("faltype", "4");
                        intent.putExtra("falciadi", "Daltabex");
                        activity.startActivity(intent);
                    }
                } else if (response.getStatus() == 1) {
                    mypd.dismiss();
                    long sec;
                    Date d;
                    String date = "";
                    try {
                        // Converts the promotion end from seconds to milliseconds as in
                        // promotionControl; a parse failure leaves date empty, so the toast ends
                        // without a time.
                        sec = (long) Double.parseDouble(response.getDataJson().getString("bitis_tarihi"));
                        d = new Date(sec * 1000);
                        date = new SimpleDateFormat("HH:mm  dd/MM/yyyy").format(d);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Utils.errorToast(activity, activity.getResources().getString(R.string.promotion_error) + "\n" + activity.getResources().getString(R.string.promotion_error_date) + " \n" + date);
                } else
                    mypd.dismiss();
            }

            @Override
            public void onFailure(BaseResponse response) {
                mypd.dismiss();
            }
        });
    }

}
