/*
 * Shows the Comment objects of one list as item_helpdesk_message rows with name, text and date,
 * plus a delete icon for rows whose getSilButonu value is "var". A delete tap reports the comment
 * id to the WallMessageDetailActivity host, then removes the row from the shared list and animates
 * it away.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.R;
import com.daltabex.application.model.Comment;
import com.daltabex.application.daltabex.WallMessageDetailActivity;

import java.util.ArrayList;

public class WallMessageAdapter extends RecyclerView.Adapter<WallMessageAdapter.ViewHolder> {
    /**
     * Shared with the caller; removeAt changes it directly.
     */
    private final ArrayList<Comment> items;
    /**
     * The delete listener casts this to WallMessageDetailActivity, so it must be that activity.
     */
    Context context;

    public WallMessageAdapter(Context context, ArrayList<Comment> items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_helpdesk_message, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Comment item = items.get(position);
        holder.tvUsername.setText(item.getUserName());
        holder.tvMessage.setText(item.getComment());
        holder.tvDate.setText(item.getPrettyDate());
        Log.e("WallMessage",item.getUserName());
        // The row view carries its Comment, so code that holds only the view can reach the item.
        holder.itemView.setTag(item);

        try{
            // Only the exact value "var" shows delete. If the field is missing, delete is hidden.
            if ("var".equals(item.getSilButonu())){
                holder.btnDelete.setVisibility(View.VISIBLE);
            }
            else {
                holder.btnDelete.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.e("Error",e.toString() + " Sil butonu bilgisi bulunamad\u0131.");
        }



        // The position is read from the holder at click time, so earlier removals are accounted for.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = holder.getAdapterPosition();
                // NO_POSITION means the row is already gone or not laid out, so the tap is dropped
                // rather than acting on a wrong index.
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                ((WallMessageDetailActivity)context).onClickCalled("clickDelete",item.getCommentID());
                removeAt(current);
            }
        });

    }


    /**
     * Removes the comment and reports the removal so RecyclerView animates it; the range change
     * rebinds the rows that shifted up. Example: removing index 2 of 5 moves the old items 3 and 4
     * to indices 2 and 3.
     */
    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Static, so it holds only the looked-up views and no reference to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView tvUsername, tvMessage, tvDate;
        public RelativeLayout rlCard;
        public ImageView btnBlock, btnDelete;

        public ViewHolder(View v) {
            super(v);
            tvUsername = (TextView) v.findViewById(R.id.tvUsername);
            tvMessage = (TextView) v.findViewById(R.id.tvMessage);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            rlCard = (RelativeLayout) v.findViewById(R.id.rlTop);
            btnDelete = (ImageView) v.findViewById(R.id.btnDelete);
        }
    }

}
