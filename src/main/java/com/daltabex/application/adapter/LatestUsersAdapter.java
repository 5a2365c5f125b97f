/*
 * Fills item_latest_user_card rows with a user's name, mail and an avatar loaded by Picasso.
 * Tapping a card reports the user name to the hosting Splash activity with the "clickOrder"
 * action, so the adapter's context must be that activity.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.LatestUser;
import com.daltabex.application.daltabex.Splash;

import java.util.List;

public class LatestUsersAdapter extends RecyclerView.Adapter<LatestUsersAdapter.MyViewHolder> {

    private final Context mContext;
    private final List<LatestUser> userOrderList;

    /**
     * Non-static inner holder that looks up the four views once, so binding does not search the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserName;
        public TextView tvEmail;
        public CardView card_view;
        public ImageView ivAvatar;

        public MyViewHolder(View view) {
            super(view);
            tvUserName = view.findViewById(R.id.tvUserName);
            tvEmail = view.findViewById(R.id.tvEmail);
            card_view = view.findViewById(R.id.card_view);
            ivAvatar = view.findViewById(R.id.ivAvatar);
        }
    }

    public LatestUsersAdapter(Context mContext, List<LatestUser> userOrderList) {
        this.mContext = mContext;
        this.userOrderList = userOrderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_latest_user_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final LatestUser userOrder = userOrderList.get(position);

        holder.tvUserName.setText(userOrder.getUserName());
        holder.tvEmail.setText(userOrder.getMail());

        // The avatar is loaded from the model's value into the card's image view on every bind.
        Picasso.with(mContext).load(userOrder.getAvatar()).into(holder.ivAvatar);

        // The listener captures this row's user and is replaced on every bind, so a recycled card
        // reports the user it currently shows.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Splash) mContext).onClickCalled("clickOrder", userOrder.getUserName());

            }
        });

    }

    @Override
    public int getItemCount() {
        return userOrderList.size();
    }
}
