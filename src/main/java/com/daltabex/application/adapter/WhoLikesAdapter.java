package com.daltabex.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.WhoLikes;
import com.daltabex.application.ui.CircleTransform;

import java.util.List;

/**
 * Lists the users who liked a wall post: round avatar and user name. The caller's list is kept by
 * reference, so the caller fills it and calls notifyDataSetChanged.
 */
public class WhoLikesAdapter extends RecyclerView.Adapter<WhoLikesAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: the caller's later additions show up after
     * notifyDataSetChanged.
     */
    private final List<WhoLikes> items;
    private final Context context;

    public WhoLikesAdapter(List<WhoLikes> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_who_likes, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The avatar must not be null, because isEmpty is called on it directly.
        WhoLikes item = items.get(position);
        holder.tvUsername.setText(item.getUsername());

        // Picasso rejects an empty path, so a row without an avatar keeps the placeholder.
        if (item.getAvatar().isEmpty()) {
            // Also needed for recycled rows, which would otherwise keep the previous user's
            // avatar.
            holder.ivAvatar.setImageResource(R.drawable.ic_avatar_placeholder);
        } else {
            Picasso.with(context).load(item.getAvatar())
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .transform(new CircleTransform()).into(holder.ivAvatar);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row views are looked up once per inflated row and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAvatar;
        public TextView tvUsername;

        public ViewHolder(View v) {
            super(v);
            ivAvatar = v.findViewById(R.id.ivAvatar);
            tvUsername = v.findViewById(R.id.tvUsername);
        }
    }
}
