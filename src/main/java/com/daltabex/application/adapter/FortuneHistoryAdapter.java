/*
 * Shows FortuneHistory records in a RecyclerView, one item_fortune_history row each.
 * onBindViewHolder loads a circle-cropped icon, fills the credit, date, FALCI and TRCID text, and
 * wires the mail icon to call back into the hosting activity. The context passed in must be a
 * FortuneHistoryActivity, because the click handler casts it and calls its onClickCalled.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.FortuneHistory;
import com.daltabex.application.daltabex.NecessaryThings.FortuneHistoryActivity;
import com.daltabex.application.ui.CircleTransform;

import java.util.List;

public class FortuneHistoryAdapter extends RecyclerView.Adapter<FortuneHistoryAdapter.MyViewHolder> {

    private final Context mContext;
    private final List<FortuneHistory> userOrderList;

    public FortuneHistoryAdapter(Context mContext, List<FortuneHistory> userOrderList) {
        this.mContext = mContext;
        this.userOrderList = userOrderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.e("WallAdapter","#REACHED 5");
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fortune_history, parent, false);
        Log.e("WallAdapter","#REACHED 5");

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final FortuneHistory child = userOrderList.get(position);
        Log.e("WallAdapter","#REACHED 5");
        Log.e("child.getFal_ikon()",child.getFal_ikon());
        // The test matches svg anywhere in the icon string, not only as an extension, and the
        // string must be non-null.
        if(child.getFal_ikon().contains("svg")) {
            // SVG icons are not loaded; the app logo is shown instead
            Picasso.with(mContext).load(R.drawable.applogo).transform(new CircleTransform()).into(holder.ivIcon);
        }else {
            Picasso.with(mContext).load(child.getFal_ikon()).transform(new CircleTransform()).into(holder.ivIcon);
        }
        // The BUY value is followed directly by the short credit label with no separator; a value
        // of 5 shows as 5 joined to the label.
        holder.tvCredit.setText(child.getBUY()+ mContext.getString(R.string.credit_in_short));
        holder.tvDate.setText(child.getYDATE());
        holder.tvTeller.setText(child.getFALCI());
        holder.tvTRCID.setText(child.getTRCID());
        // Each bind replaces the previous listener, so a recycled row always reports the current
        // item's TRCID and FTYPE under the action name clickMail.
        holder.ivMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FortuneHistoryActivity) mContext).onClickCalled("clickMail",child.getTRCID(),child.getFTYPE());
            }
        });
    }

    @Override
    public int getItemCount() {
        return userOrderList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCredit, tvDate,tvTeller,tvTRCID;
        public ImageView ivIcon,ivMail;


        /**
         * Child views are looked up once here, so each bind only sets their content.
         */
        public MyViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            ivMail = (ImageView) view.findViewById(R.id.ivMail);
            tvCredit = (TextView) view.findViewById(R.id.tvCredit);
            tvTRCID = (TextView) view.findViewById(R.id.tvTRCID);
            tvTeller = (TextView) view.findViewById(R.id.tvTeller);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
        }
    }
}
