/*
 * Shows payment history records as item_payment_history rows with credit, date, status and type. A
 * successful payment is recognised by its status text, in Turkish or English, and drawn in bold
 * with a black status; other payments are drawn normal with a red status. Holders are recycled, so
 * each bind sets every text view's typeface and the status colour on all paths.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.R;
import com.daltabex.application.model.PaymentHistory;

import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.MyViewHolder> {

    private final Context mContext;
    private final List<PaymentHistory> userOrderList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCredit;
        public TextView tvStatus;
        public TextView tvType;
        public TextView tvDate;

        public MyViewHolder(View view) {
            super(view);
            tvCredit = view.findViewById(R.id.tvCredit);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvType = view.findViewById(R.id.tvType);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }

    public PaymentHistoryAdapter(Context mContext, List<PaymentHistory> userOrderList) {
        this.mContext = mContext;
        this.userOrderList = userOrderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Logs a fixed error-level line before and after inflating each row.
        Log.e("WallAdapter", "#REACHED 5");
        // inflating recycler item view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_history, parent, false);
        Log.e("WallAdapter", "#REACHED 5");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PaymentHistory userOrder = userOrderList.get(position);

        Log.e("WallAdapter", "#REACHED 5");
        // The credit amount is followed by a space and the short credit label from resources, e.g.
        // a credit of 50 becomes "50 " plus that label.
        holder.tvCredit.setText(userOrder.getCredit() + " " + mContext.getString(R.string.credit_in_short));
        holder.tvDate.setText(userOrder.getDate());
        holder.tvStatus.setText(userOrder.getStatus());

        holder.tvType.setText(userOrder.getType());

        // Logs the record type; a record with no type is logged as "null".
        Log.e("PaymentHistoryAdapter", String.valueOf(userOrder.getType()));

        try {
            // Only "Başarılı" and "Success" count as success. The comparison is exact, so
            // "success" in lower case goes to the red branch.
            if (userOrder.getStatus().equals("Başarılı") || userOrder.getStatus().equals("Success")) {
                Log.e("PaymentHistoryAdapter", "Başarılı");
                holder.tvCredit.setTypeface(null, Typeface.BOLD);
                holder.tvDate.setTypeface(null, Typeface.BOLD);
                holder.tvStatus.setTypeface(null, Typeface.BOLD);
                holder.tvType.setTypeface(null, Typeface.BOLD);
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                holder.tvCredit.setTypeface(null, Typeface.NORMAL);
                holder.tvDate.setTypeface(null, Typeface.NORMAL);
                holder.tvStatus.setTypeface(null, Typeface.NORMAL);
                holder.tvType.setTypeface(null, Typeface.NORMAL);
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        } catch (Exception e) {
            holder.tvCredit.setTypeface(null, Typeface.NORMAL);
            holder.tvDate.setTypeface(null, Typeface.NORMAL);
            holder.tvStatus.setTypeface(null, Typeface.NORMAL);
            holder.tvType.setTypeface(null, Typeface.NORMAL);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.black));
        }

    }

    @Override
    public int getItemCount() {
        return userOrderList.size();
    }
}
