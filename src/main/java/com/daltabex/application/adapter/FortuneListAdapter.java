/*
 * Shows a list of Fortunes items as card rows in a RecyclerView and turns a tap on a card into
 * navigation. onBindViewHolder loads each thumbnail with Picasso, shows the item's leftTime
 * seconds as hh:mm:ss, fills the text fields, and sets a click listener. Unless the daily-limit
 * flag is set, the listener reads the current teller name and id from the Globals singleton and
 * switches on the item's type string. Several types open a screen at once, going to WarlocksSelect
 * first when no teller name is stored. Types 25–27, 8 and 4 first call a WebServices check behind
 * a progress dialog and navigate only from its success callback.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.Fortunes;
import com.daltabex.application.model.StartLiveFortune;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.BotTellerActivity;
import com.daltabex.application.daltabex.CardDeckFortuneActivity;
import com.daltabex.application.daltabex.ElFaliActivity;
import com.daltabex.application.daltabex.GunlukBurcActivity;
import com.daltabex.application.daltabex.KahveFali2;
import com.daltabex.application.daltabex.KatinaFali;
import com.daltabex.application.daltabex.LiveFortuneDetailActivity;
import com.daltabex.application.daltabex.PrepareCoffeeActivity;
import com.daltabex.application.daltabex.PrepareTarotActivity;
import com.daltabex.application.daltabex.PrivateFortuneActivity;
import com.daltabex.application.daltabex.RuyaYorumu;
import com.daltabex.application.daltabex.SanalFincanFali;
import com.daltabex.application.daltabex.SelectPrivateFortune;
import com.daltabex.application.daltabex.TarotFali;
import com.daltabex.application.daltabex.WarlocksSelect;
import com.daltabex.application.daltabex.Yildizname;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FortuneListAdapter extends RecyclerView.Adapter<FortuneListAdapter.MyViewHolder> {

    /**
     * Context for Picasso, dialogs, string lookups and every startActivity call in this adapter.
     */
    private final Activity activity;
    /**
     * Held by reference, not copied here: positions and getItemCount read this list directly, so a
     * caller that changes it must notify the adapter to keep rows in step.
     */
    private final List<Fortunes> userOrderList;
    /**
     * Compared with "evet" on every tap; when equal, every card shows the daily-limit message
     * instead of navigating. equals is called on it, so it must not be null.
     */
    private final String isLimitReached;

    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled row only sets
     * values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView faladi, falbilgi, faltype, tvDescription;
        public ImageView thumbNail;
        public CardView card_view;
        public TextView leftTime;

        public MyViewHolder(View view) {
            super(view);

            // Each id must exist in fortuneslist_row; a missing one leaves its field null and
            // binding then fails on that field.
            faladi = view.findViewById(R.id.faladi);
            tvDescription = view.findViewById(R.id.tvDescription);
            falbilgi = view.findViewById(R.id.falbilgi);
            faltype = view.findViewById(R.id.faltype);
            leftTime = view.findViewById(R.id.leftTime);
            card_view = view.findViewById(R.id.card_view);
            thumbNail = view.findViewById(R.id.thumbnail);

        }
    }

    public FortuneListAdapter(Activity activity, List<Fortunes> userOrderList, String isLimitReached) {
        this.activity = activity;
        this.userOrderList = userOrderList;
        this.isLimitReached = isLimitReached;
    }

    @Override
    public FortuneListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fortuneslist_row, parent, false);

        return new FortuneListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FortuneListAdapter.MyViewHolder holder, int position) {
        // The listener set below captures this item, and each rebind replaces the listener, so a
        // tap always acts on the item currently shown in the row.
        Fortunes m = userOrderList.get(position);
        // Picasso loads asynchronously into the ImageView; when the row is reused, binding the
        // next item loads a new image into the same view.
        Picasso.with(activity)
                .load(m.getThumbnailUrl())
                .into(holder.thumbNail);
        if(m.getFalType().equals("1"))
            holder.leftTime.setVisibility(View.GONE);
        // An empty leftTime means no countdown is shown. The field is read directly and must not
        // be null.
        if (!m.leftTime.equals("")) {
            holder.leftTime.setVisibility(View.VISIBLE);
            // Parsed as a double and then truncated toward zero, so "3725.9" becomes 3725 seconds.
            int seconds = (int) Double.parseDouble(m.leftTime);
            // For 3725: sec = 5, min = 62 % 60 = 2, hor = 1, giving "01:02:05". Hours do not wrap
            // at 24, so 90000 gives "25:00:00", and %02d only pads, so 360000 gives "100:00:00".
            int sec = seconds % 60;
            int min = (seconds / 60) % 60;
            int hor = seconds / 3600;
            String tx = String.format("%02d", hor) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
            holder.leftTime.setText(tx);
        } else {
            holder.leftTime.setVisibility(View.GONE);
        }
        holder.faladi.setText(m.getfaladi());
        holder.falbilgi.setText(m.getfalbilgi());
        holder.faltype.setText(m.getFalType());
        // The description view is hidden on every bind, so it never shows for any item.
        holder.tvDescription.setVisibility(View.GONE);

        // A new counter is created on each bind, so the guard below lasts only as long as this
        // listener. Cases "24" and "21" start their screen at most once until the window loses
        // and regains focus, which blocks double taps. Rebinding the row also resets the counter.
        final int[] isClicked = {0};
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("CardView","isClicked");
                // These stay empty unless Globals returns values, and an empty userName is what
                // routes the teller-based types to WarlocksSelect.
                String userName = "";
                String warlocksNo = "";

                if(isLimitReached.equals("evet")) {
                    Utils.showMessageBox(activity, activity.getString(R.string.teller_reached_its_daily_limit));
                } else {
                    // If getWarlockName throws, userName stays "". If only getWarlockid throws,
                    // the name is kept but the id is reset to "".
                    try {
                        userName = Globals.getInstance().getWarlockName();
                        warlocksNo = Globals.getInstance().getWarlockid();
                    } catch (Exception e) {
                        Log.e("Exception", "reached");
                        warlocksNo = "";
                    }

                    // Matches exact strings, so a value such as "01" or " 1" does not reach case
                    // "1" and falls to the default branch.
                    switch (m.getFalType()) {
                        // Types 1, 2, 3, 5, 9, 10, 11 and 13 follow the same pattern: with no
                        // stored teller name they open WarlocksSelect, otherwise their own screen.
                        // Either target gets the same four extras.
                        case "1":
                            Intent kahve;
                            Log.e("FortunesListAdapter", "userName: " + userName);
                            if (userName.equals("")) {
                                kahve = new Intent(activity, WarlocksSelect.class);
                            } else {
                                kahve = new Intent(activity, KahveFali2.class);
                            }
                            // When WarlocksSelect is the target, these extras carry the empty
                            // teller name and id along with the type and the item's faladi.
                            kahve.putExtra("falciadi", userName);
                            kahve.putExtra("falcid", warlocksNo);
                            kahve.putExtra("faltype", m.getFalType());
                            kahve.putExtra("faladi", m.getfaladi());
                            activity.startActivity(kahve);

                            break;
                        case "2":
                            Intent tarot;
                            if (userName.equals("")) {
                                tarot = new Intent(activity, WarlocksSelect.class);
                            } else {
                                tarot = new Intent(activity, TarotFali.class);
                            }
                            tarot.putExtra("falciadi", userName);
                            tarot.putExtra("falcid", warlocksNo);
                            tarot.putExtra("faltype", m.getFalType());
                            tarot.putExtra("faladi", m.getfaladi());
                            activity.startActivity(tarot);

                            break;
                        case "3":
                            Intent sanal;
                            if (userName.equals("")) {
                                sanal = new Intent(activity, WarlocksSelect.class);
                            } else {
                                sanal = new Intent(activity, SanalFincanFali.class);
                            }
                            sanal.putExtra("falciadi", userName);
                            sanal.putExtra("falcid", warlocksNo);
                            sanal.putExtra("faltype", m.getFalType());
                            sanal.putExtra("faladi", m.getfaladi());
                            activity.startActivity(sanal);

                            break;
                        case "5":
                            //el fali
                            Intent kf4;

                            if (userName.equals("")) {
                                kf4 = new Intent(activity, WarlocksSelect.class);
                            } else {
                                kf4 = new Intent(activity, ElFaliActivity.class);
                            }
                            kf4.putExtra("falciadi", userName);
                            kf4.putExtra("falcid", warlocksNo);
                            kf4.putExtra("faltype", m.getFalType());
                            kf4.putExtra("faladi", m.getfaladi());
                            activity.startActivity(kf4);
                            break;
                        // No screen opens here directly; promotionControl starts one only if the
                        // server answers with status 0.
                        case "8":
                            //promotionControl
                            promotionControl();
                            break;
                        case "9":
                            //Kart Destesi
                            Intent kf5;

                            if (userName.equals("")) {
                                kf5 = new Intent(activity, WarlocksSelect.class);
                            } else {
                                kf5 = new Intent(activity, CardDeckFortuneActivity.class);
                            }
                            kf5.putExtra("falciadi", userName);
                            kf5.putExtra("falcid", warlocksNo);
                            kf5.putExtra("faltype", m.getFalType());
                            kf5.putExtra("faladi", m.getfaladi());
                            activity.startActivity(kf5);

                            break;
                        case "10":
                            Intent kf6;

                            if (userName.equals("")) {
                                kf6 = new Intent(activity, WarlocksSelect.class);
                            } else {
                                kf6 = new Intent(activity, RuyaYorumu.class);
                            }
                            kf6.putExtra("falciadi", userName);
                            kf6.putExtra("falcid", warlocksNo);
                            kf6.putExtra("faltype", m.getFalType());
                            kf6.putExtra("faladi", m.getfaladi());
                            activity.startActivity(kf6);
                            break;

                        case "11":
                            Intent kf7;

                            if (userName.equals("")) {
                                kf7 = new Intent(activity, WarlocksSelect.class);
                            } else {
                                kf7 = new Intent(activity, Yildizname.class);

                            }
                            kf7.putExtra("falciadi", userName);
                            kf7.putExtra("falcid", warlocksNo);
                            kf7.putExtra("faltype", m.getFalType());
                            kf7.putExtra("faladi", m.getfaladi());
                            activity.startActivity(kf7);

                            break;
                        case "13":
                            Intent kf8;

                            if (userName.equals("")) {
                                kf8 = new Intent(activity, WarlocksSelect.class);
                            } else {
                                kf8 = new Intent(activity, KatinaFali.class);

                            }
                            kf8.putExtra("falciadi", userName);
                            kf8.putExtra("falcid", warlocksNo);
                            kf8.putExtra("faltype", m.getFalType());
                            kf8.putExtra("faladi", m.getfaladi());
                            activity.startActivity(kf8);

                            break;
                        // Opens another installed app by package name, or its store page when that
                        // app cannot be launched.
                        case "16":

                            startNewActivity(activity, "com.daltabex.canlifal");

                            break;
                        // The guard and reset for this case are described above. The reset
                        // listener is added right after startActivity, so the focus loss caused by
                        // the new screen is what arms it.
                        case "24":
                            if (isClicked[0] == 0) {
                                isClicked[0]++;
                                Intent botTellerIntent = new Intent(activity, BotTellerActivity.class);
                                activity.startActivity(botTellerIntent);
                                resetWhenFocusReturns(v, isClicked);
                            }
                            break;
                        // Types 25, 26 and 27 share one server check. Its callback decides the
                        // target screen by the same type, using the teller id from Globals rather
                        // than the item's own teller id.
                        case "25":
                            checkBeforeStartLiveFortune(m.getFalType(), warlocksNo);
                            break;
                        case "26":
                            checkBeforeStartLiveFortune(m.getFalType(), warlocksNo);
                            break;
                        case "27":
                            checkBeforeStartLiveFortune(m.getFalType(), warlocksNo);
                            break;
                        // Opens the selection screen without teller extras, so the stored teller
                        // name plays no part for this type.
                        case "100":
                            Intent privateIntent = new Intent(activity, SelectPrivateFortune.class);
                            activity.startActivity(privateIntent);
                            break;
                        // Like type 8, this opens a screen only after the tarot promotion check
                        // succeeds.
                        case "4":
                            promotionControlTarot();
                            break;
                        case "21":
                            if (isClicked[0] == 0) {
                                isClicked[0]++;
                                Intent burcintent = new Intent(activity, GunlukBurcActivity.class);
                                activity.startActivity(burcintent);
                                resetWhenFocusReturns(v, isClicked);
                            }
                            break;
                        // Any type not listed above, including unknown values, opens
                        // PrivateFortuneActivity with the type as fortuneID and the item's own
                        // teller id.
                        default:
                            Intent pIntent = new Intent(activity, PrivateFortuneActivity.class);
                            pIntent.putExtra("fortuneID", m.getFalType());
                            pIntent.putExtra("falci_id", m.getTellerID());
                            activity.startActivity(pIntent);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Shows a wait dialog, asks the server whether a live session may start, and acts in the
     * callback. Status 0 opens PrepareCoffeeActivity for "25", PrepareTarotActivity for "26", and
     * otherwise asks StartLiveFortune to confirm sending. Any other status may open an ongoing
     * session and then shows the server's message.
     */
    private void checkBeforeStartLiveFortune(final String ftype, final String falci_id) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        progressDialog.show();

        WebServices.checkBeforeStartLiveFortune(ftype, falci_id, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Both callbacks dismiss the dialog first, so it closes whether the request
                // succeeds or fails.
                progressDialog.dismiss();

                if (response.getStatus() == 0) {
                    if (ftype.equals("25")) {
                        activity.startActivity(new Intent(activity, PrepareCoffeeActivity.class)
                                .putExtra("falci_id", falci_id).putExtra("ftype", ftype));
                    } else if (ftype.equals("26")) {
                        activity.startActivity(new Intent(activity, PrepareTarotActivity.class)
                                .putExtra("falci_id", falci_id).putExtra("ftype", ftype));
                    } else {
                        new StartLiveFortune(activity, ftype, falci_id).confirmToSend();
                    }

                } else {
                    try {
                        // A missing result object, or missing fals_fid or devam_eden_fal_sayisi
                        // keys, throws JSONException. The detail screen is then skipped, but the
                        // error toast below still appears.
                        JSONObject result = response.getDataJson().getJSONObject("result");

                        // The detail screen opens only when fals_fid is non-empty and the count is
                        // at least 1; a count of 0 shows just the toast.
                        if (!TextUtils.isEmpty(result.getString("fals_fid")) && result.getInt("devam_eden_fal_sayisi") > 0) {
                            openLiveFortuneDetail(result.getString("fals_fid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown after any detail screen has been started, so the message appears over
                    // the new screen.
                    Utils.errorToast(activity, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                progressDialog.dismiss();
                // A transport failure always gives the same connection message, not the server's
                // text.
                Utils.errorToast(activity, activity.getResources().getString(R.string.internet_connection_error));
            }
        });
    }

    /**
     * Resets the tap counter only after the window loses focus and then regains it. A focus gain
     * that comes first does nothing, so the guard stays closed until the started screen has
     * covered this one and been left. The listener then removes itself, so each guarded tap adds
     * exactly one listener.
     */
    private void resetWhenFocusReturns(final View view, final int[] counter) {
        view.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            // Kept per listener, so each guarded tap tracks its own loss of focus.
            private boolean lost;

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (!hasFocus) {
                    lost = true;
                } else if (lost) {
                    counter[0] = 0;
                    view.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                }
            }
        });
    }

    /**
     * Opens the detail screen for the session id the server reported as still running.
     */
    private void openLiveFortuneDetail(String falId) {
        activity.startActivity(new Intent(activity, LiveFortuneDetailActivity.class)
                .putExtra("fal_id", falId));
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity. A market: view intent is used instead, and startActivity throws
     * ActivityNotFoundException if nothing can handle that URI.
     */
    public void startNewActivity(Context c, String packageName) {
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Bring user to the market or let them choose an app?
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // NEW_TASK lets this start from a non-Activity context; with the adapter's activity it is
        // not required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /**
     * Runs the promotion check behind a dialog that cannot be cancelled. Status 0 opens KahveFali2
     * as type "8" with a fixed teller name. Status 1 shows the promotion's end time in an error
     * toast. Other statuses and request failures only close the dialog and show nothing.
     */
    private void promotionControl() {
        final ProgressDialog mypd = new ProgressDialog(activity);
        mypd.setMessage(activity.getResources().getString(R.string.please_wait));
        mypd.setIndeterminate(true);
        // Only the two callbacks below can close the dialog, because the user cannot cancel it.
        mypd.setCancelable(false);
        mypd.show();

        WebServices.promotionControl(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                mypd.dismiss();
                if (response.getStatus() == 0) {
                    // Skips navigation when the activity is already finishing by the time the
                    // response arrives.
                    if (!activity.isFinishing()) {
                        final int[] isClicked = {0};
                        if (isClicked[0] == 0) {
                            isClicked[0]++;
                            Intent kf3 = new Intent(activity, KahveFali2.class);
                            kf3.putExtra("faltype", "8");
                            kf3.putExtra("falciadi", "Daltabex");
                            activity.startActivity(kf3);
                        }

                    }
                } else {
                    DateFormat formatter;
                    Date date;
                    String dt = "";
                    if (response.getStatus() == 1) {
                        try {
                            // bitis_tarihi is read as seconds, truncated and turned into
                            // milliseconds: "90.5" becomes 90 s, then 90000 ms. A parse or JSON
                            // error leaves dt empty, so the toast ends with an empty line.
                            date = new Date(((long) Double.parseDouble(response.getDataJson().getString("bitis_tarihi"))) * 1000);
                            // SimpleDateFormat uses the device's default time zone and locale, so
                            // the shown time is local.
                            formatter = new SimpleDateFormat("HH:mm  dd/MM/yyyy");
                            dt = formatter.format(date);
                        } catch (NumberFormatException e2) {
                            e2.printStackTrace();
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        Utils.errorToast(activity, activity.getResources().getString(R.string.promotion_error) + "\n" + activity.getResources().getString(R.string.promotion_error_date) + " \n" + dt);
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                mypd.dismiss();
            }
        });
    }

    /**
     * Same flow as promotionControl for type "4": status 0 opens TarotFali with the fixed teller
     * name, and status 1 shows the end time. Unlike promotionControl, it does not check whether
     * the activity is finishing before navigating.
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
                    final int[] isClicked = {0};
                    if (isClicked[0] == 0) {
                        isClicked[0]++;
                        Intent kf3 = new Intent(activity, TarotFali.class);
                        kf3.putExtra("faltype", "4");
                        kf3.putExtra("falciadi", "Daltabex");
                        activity.startActivity(kf3);
                    }

                } else {
                    DateFormat formatter;
                    Date date;
                    String dt = "";
                    if (response.getStatus() == 1) {
                        try {
                            // Same seconds-to-milliseconds conversion as in promotionControl; a
                            // bad value leaves dt empty and the toast still appears.
                            date = new Date(((long) Double.parseDouble(response.getDataJson().getString("bitis_tarihi"))) * 1000);
                            formatter = new SimpleDateFormat("HH:mm  dd/MM/yyyy");
                            dt = formatter.format(date);
                        } catch (NumberFormatException e2) {
                            e2.printStackTrace();
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        Utils.errorToast(activity, activity.getResources().getString(R.string.promotion_error) + "\n" + activity.getResources().getString(R.string.promotion_error_date) + " \n" + dt);
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                mypd.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return userOrderList.size();
    }
}
