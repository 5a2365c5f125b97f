/*
 * Shows fortune-teller rows in a RecyclerView. Each row is a map whose "loading_type" value picks
 * either a teller card or a loading placeholder. When the last row is bound, the adapter asks the
 * OnLoadMoreListener for more rows, and isLoading blocks further requests until notifyDataChanged
 * runs. A card reads a TellerFeed from the map's "feed" entry. Tapping a card either reports the
 * teller id to the OnEventListener or, when the map has an "ftype" entry, opens a fortune flow,
 * some types only after a server check.
 */
package com.daltabex.application.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.StartLiveFortune;
import com.daltabex.application.model.TellerFeed;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.LiveFortuneDetailActivity;
import com.daltabex.application.daltabex.PrepareCoffeeActivity;
import com.daltabex.application.daltabex.PrepareTarotActivity;
import com.daltabex.application.ui.CircleTransform;
import com.daltabex.application.util.CircularTextView;
import com.daltabex.application.util.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TellerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "TellerAdapter";

    /**
     * Holds the caller's list itself, not a copy, so rows the caller appends appear after
     * notifyDataChanged.
     */
    private final List<Map<String, Object>> mList;

    /**
     * isLoading is true from the moment onLoadMore fires until notifyDataChanged runs. When
     * isMoreDataAvailable is false, no further load requests are made.
     */
    private boolean isLoading = false, isMoreDataAvailable = true;

    private OnLoadMoreListener loadMoreListener;

    private final int
            ADD_NEW_DATA = 0,
            SHOW_LOADING = 1;

    private OnEventListener eventListener;

    public TellerAdapter(List<Map<String, Object>> list) {
        mList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Any view type other than ADD_NEW_DATA gets the plain loading row, which is never bound.
        if (viewType == ADD_NEW_DATA) {
            return new ContinueHolder(layoutInflater.inflate(R.layout.teller_feed, parent, false));
        } else {
            return new LoadHolder(layoutInflater.inflate(R.layout.row_load, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding the last row, for example position 9 of 10, asks for more data only if more is
        // allowed, no request is pending and a listener is set. isLoading is set first so that
        // re-binding that row does not fire a second request.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        if (getItemViewType(position) == ADD_NEW_DATA) {
            ((ContinueHolder) holder).bindData(mList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row map needs a "loading_type" entry. Only the value "feed" gives a teller card,
        // and any other value gives a loading row.
        return mList.get(position).get("loading_type").equals("feed") ? ADD_NEW_DATA : SHOW_LOADING;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        this.isMoreDataAvailable = moreDataAvailable;
    }

    public void notifyDataChanged() {
        // isLoading is cleared after the refresh, so binding the new last row can request the next
        // page.
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnTellerClickListener(OnEventListener onShowContinueDetailsListener) {
        this.eventListener = onShowContinueDetailsListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnEventListener {
        void onTellerClickListener(String fallar_user_id);
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Views are looked up once per holder and filled again on every bind. For that reason bindData
     * resets each field, so a recycled row does not show stale values.
     */
    class ContinueHolder extends RecyclerView.ViewHolder {

        private final ImageView ivAvatar;
        private final TextView tvUsername, tvSira, tvRating, tvPrice, tvUosText, tvPriceLabel;
        private final RatingBar rbRating;

        private final LayerDrawable ldStars;
        private final CircularTextView tvUosColor;
        private ImageView ivUosColor;

        ContinueHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.ivAvatar);
            tvUsername = view.findViewById(R.id.tvUsername);
            tvSira = view.findViewById(R.id.tvSira);
            rbRating = view.findViewById(R.id.rbRating);
            tvRating = view.findViewById(R.id.tvRating);
            // Assumes the rating bar's progress drawable is a LayerDrawable. Its third layer
            // (index 2) is tinted once per holder rather than on each bind.
            ldStars = (LayerDrawable) rbRating.getProgressDrawable();
            ldStars.getDrawable(2).setColorFilter(Color.parseColor("#FFD717"), PorterDuff.Mode.SRC_ATOP);
            tvUosColor = view.findViewById(R.id.tvUosColor);
            tvUosText = view.findViewById(R.id.tvUosText);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvPriceLabel = view.findViewById(R.id.tvPriceLabel);
        }

        /**
         * If "feed" is missing or is not a TellerFeed, tellerFeed stays null and the cast error is
         * swallowed. Nothing is then set on the row, not even the click listener.
         */
        void bindData(final Map<String, Object> feed) {
            TellerFeed tellerFeed = null;
            try {
                tellerFeed = (TellerFeed) feed.get("feed");
            } catch (Exception ignored) {
            }

            if (tellerFeed != null) {
                // The lambda below can only capture effectively final locals, and tellerFeed is
                // reassigned inside the try, so it is copied to a final variable first.
                final TellerFeed finalTellerFeed = tellerFeed;
                Picasso.with(itemView.getContext())
                        .load(tellerFeed.getAvatar())
                        .transform(new CircleTransform())
                        .into(ivAvatar);
                tvUsername.setText(tellerFeed.getUsername());

                // The text is cleared for "0" so that a recycled row does not keep another
                // teller's queue text.
                if (!tellerFeed.getBekleyen_fal_sayisi().equals("0"))
                    tvSira.setText(Html.fromHtml("Sırada <b>" + tellerFeed.getBekleyen_fal_sayisi() + "</b> falı var."));
                else
                    tvSira.setText("");

                // The rating is read as a percentage out of 100. For example "80" gives 5 * 80 /
                // 100 = 4 stars and the label "%80.0", because the parsed float keeps its decimal.
                rbRating.setRating(5 * Float.parseFloat(tellerFeed.getRating()) / 100);
                tvRating.setText("%" + Float.parseFloat(tellerFeed.getRating()));

                tvUosText.setText(tellerFeed.getUos_status_text());
                tvUosColor.setStrokeWidth(1);
                tvUosColor.setStrokeColor("#c0c0c0");
                tvUosColor.setSolidColor(tellerFeed.getUos_renk());

                // A null price hides both the price and its label. Both are made visible again in
                // the other branch because a recycled row may have hidden them.
                if (tellerFeed.getUcret() != null) {
                    tvPriceLabel.setVisibility(View.VISIBLE);
                    tvPrice.setVisibility(View.VISIBLE);

                    tvPrice.setText(tellerFeed.getUcret());
                } else {
                    tvPriceLabel.setVisibility(View.GONE);
                    tvPrice.setVisibility(View.GONE);
                }

                // The row map, not the feed, decides what a tap does. An "ftype" entry starts a
                // fortune with this teller; otherwise the teller id goes to the event listener.
                itemView.setOnClickListener(view -> {
                    // fal için
                    if (feed.containsKey("ftype")) {
                        openPrepareFortune(feed.get("ftype").toString(), finalTellerFeed.getId());
                    }
                    // profil için
                    else
                        eventListener.onTellerClickListener(finalTellerFeed.getId());
                });
            }
        }

        /**
         * "1" opens the coffee screen directly, while "25", "26" and "27" first go through the
         * server check. Any other type does nothing.
         */
        private void openPrepareFortune(String ftype, String falci_id) {
            switch (ftype) {
                case "1":
                    itemView.getContext().startActivity(new Intent(itemView.getContext(), PrepareCoffeeActivity.class)
                            .putExtra("falci_id", falci_id)
                            .putExtra("ftype", ftype));
                    break;
                case "25":
                case "26":
                case "27":
                    checkBeforeStartLiveFortune(ftype, falci_id);
                    break;
            }
        }

        /**
         * Asks the server whether this fortune may start with this teller. The progress dialog is
         * dismissed in both callbacks before the result is acted on.
         */
        private void checkBeforeStartLiveFortune(String ftype, String falci_id) {
            // start progress dialog
            ProgressDialog progressDialog = new ProgressDialog(itemView.getContext());
            progressDialog.setMessage(itemView.getContext().getResources().getString(R.string.please_wait));
            progressDialog.show();

            WebServices.checkBeforeStartLiveFortune(ftype, falci_id, new WebServices.ResponseHandler() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // dismiss dialog
                    progressDialog.dismiss();

                    // Status 0 lets the fortune start: "25" opens PrepareCoffeeActivity, "26"
                    // opens PrepareTarotActivity, and "27" goes through StartLiveFortune's
                    // confirmation.
                    if (response.getStatus() == 0) {
                        if (ftype.equals("25"))
                            itemView.getContext().startActivity(new Intent(itemView.getContext(), PrepareCoffeeActivity.class)
                                    .putExtra("falci_id", falci_id)
                                    .putExtra("ftype", ftype));
                        else if (ftype.equals("26"))
                            itemView.getContext().startActivity(new Intent(itemView.getContext(), PrepareTarotActivity.class)
                                    .putExtra("falci_id", falci_id)
                                    .putExtra("ftype", ftype));
                        else
                            new StartLiveFortune(itemView.getContext(), ftype, falci_id).confirmToSend();
                    } else {
                        // open detail page
                        try {
                            // When the request is refused, the detail page opens only if
                            // "fals_fid" is non-empty and "devam_eden_fal_sayisi" is above zero. A
                            // missing key throws JSONException, which is printed and skipped.
                            JSONObject resultJson = response.getDataJson().getJSONObject("result");
                            if (!TextUtils.isEmpty(resultJson.getString("fals_fid"))) {
                                if (resultJson.getInt("devam_eden_fal_sayisi") > 0)
                                    openLiveFortuneDetail(resultJson.getString("fals_fid"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The server's message is shown on every refusal, whether or not the
                        // detail page opened.
                        Utils.errorToast(itemView.getContext(), response.getMessage());
                    }
                }

                @Override
                public void onFailure(BaseResponse response) {
                    // dismiss dialog
                    progressDialog.dismiss();
                    // A failed request shows a generic connection error and logs the raw response.
                    Utils.errorToast(itemView.getContext(), itemView.getContext().getResources().getString(R.string.internet_connection_error));
                    Log.e(TAG, "onFailure: " + response.getResponseJson());
                }
            });
        }

        private void openLiveFortuneDetail(String falId) {
            itemView.getContext().startActivity(new Intent(itemView.getContext(), LiveFortuneDetailActivity.class)
                    .putExtra("fal_id", falId));
        }
    }
}
