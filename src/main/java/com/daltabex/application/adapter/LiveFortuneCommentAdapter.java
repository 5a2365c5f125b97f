/*
 * Lists comments as item_live_fortune_comment rows, each showing the author, a formatted date and
 * the comment text from a Comment model. Holders look up the three text views once, and binding
 * only copies strings into them.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.R;
import com.daltabex.application.model.Comment;

import java.util.List;

public class LiveFortuneCommentAdapter extends RecyclerView.Adapter<LiveFortuneCommentAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * yazan shows the user name, tarih the pretty date and yorum the comment text, as set in
         * onBindViewHolder.
         */
        public TextView yazan, tarih, yorum;

        public MyViewHolder(View view) {
            super(view);
            yazan = view.findViewById(R.id.yazan);
            tarih = view.findViewById(R.id.tarih);
            yorum = view.findViewById(R.id.yorum);
        }
    }

    private List<Comment> userOrderList;
    private Context mContext;

    public LiveFortuneCommentAdapter(Context mContext, List<Comment> userOrderList) {
        this.mContext = mContext;
        this.userOrderList = userOrderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_fortune_comment, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Comment userOrder = userOrderList.get(position);

        // Writes a fixed error-level log line on every bind.
        Log.e("WallAdapter", "#REACHED 5");

        holder.tarih.setText(userOrder.getPrettyDate());
        holder.yazan.setText(userOrder.getUserName());
        holder.yorum.setText(userOrder.getComment());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed in, so items added to it appear only after the
        // adapter is notified.
        return userOrderList.size();
    }
}
