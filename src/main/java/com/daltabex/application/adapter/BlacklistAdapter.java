/*
 * Shows blacklist entries as RecyclerView rows, each with a circular avatar loaded by Picasso and
 * a name. A tap on a row's block button goes to the hosting BlacklistActivity as
 * onClickCalled("clickBlock", id). The list is read by reference, and the Context must be that
 * activity because the click handler casts it.
 */
package com.daltabex.application.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.Blacklist;
import com.daltabex.application.daltabex.NecessaryThings.BlacklistActivity;
import com.daltabex.application.ui.CircleTransform;

import java.util.List;

public class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.MyViewHolder> {

    private final List<Blacklist> userOrderList;
    private final Context mContext;

	public BlacklistAdapter(Context mContext, List<Blacklist> userOrderList) {
    	this.mContext=mContext;
        this.userOrderList = userOrderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	Log.e("WallAdapter","#REACHED 5");
      	View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_blacklist, parent, false);
        Log.e("WallAdapter","#REACHED 5");
        MyViewHolder mViewHolder= new MyViewHolder(itemView);

        return mViewHolder;
    }

    @SuppressLint("SetTextI18n")
	public void onBindViewHolder(final MyViewHolder holder, int position) {

            final Blacklist child=userOrderList.get(position);


            Log.e("WallAdapter","#REACHED 5");

            // CircleTransform crops the downloaded avatar to a circle before Picasso sets it on
            // the view. Picasso loads asynchronously, so the image can appear after bind has
            // returned.
            Picasso.with(mContext).load(child.getAvatar()).transform(new CircleTransform()).into(holder.iv);
        	holder.falciadi.setText(child.getName());
        	
        	// The listener is attached again on each bind so it captures this position's child and
        	// sends its getFalciid value, not the id of an item the recycled holder showed before.
        	holder.btnBlock.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((BlacklistActivity)mContext).onClickCalled("clickBlock",child.getFalciid());
				}
			});
    }

    @Override
    public int getItemCount() {
        return userOrderList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView falciadi;
        public Button btnBlock;
        public ImageView iv;
        public CardView card_view;


        public MyViewHolder(View view) {
            super(view);
            iv= view.findViewById(R.id.thumbnail);
            falciadi= view.findViewById(R.id.falciadi);
            card_view = view.findViewById(R.id.card_view);

            btnBlock= view.findViewById(R.id.btnBlock);
        }
    }

}
