/*
 * Binds a list of AdditionalQuestion records into RecyclerView rows. Each row shows the question
 * and answer rendered from HTML, a status with its first letter upper-cased, and a date. Depending
 * on the status string, a row also shows a vote button, a cancel button or a read-only star
 * rating. Taps on the buttons and on the rating row go to the hosting
 * InterpretedFortuneDetailActivity through onClickCalled, with an action key and the item id, so
 * the adapter must be built with that activity as its Context.
 */
package com.daltabex.application.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.R;
import com.daltabex.application.model.AdditionalQuestion;
import com.daltabex.application.daltabex.InterpretedFortuneDetailActivity;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class AdditionalQuestionAdapter extends RecyclerView.Adapter<AdditionalQuestionAdapter.MyViewHolder> {

    /**
     * Kept by reference, so onBindViewHolder and getItemCount read the owner's live list, and
     * changes the owner makes appear only after a RecyclerView notify call.
     */
    private final List<AdditionalQuestion> userOrderList;
    /**
     * Used to look up color resources and cast to InterpretedFortuneDetailActivity in every click
     * handler, so any other Context type throws ClassCastException on the first tap.
     */
    private final Context mContext;

	public AdditionalQuestionAdapter(Context mContext, List<AdditionalQuestion> userOrderList) {
    	this.mContext=mContext;
        this.userOrderList = userOrderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      	// Passing attachToRoot as false gives the row the parent's layout params while leaving it
      	// to RecyclerView to attach the view.
      	View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_additional_question, parent, false);
        MyViewHolder mViewHolder= new MyViewHolder(itemView);

        return mViewHolder;
    }

    @SuppressLint("SetTextI18n")
	public void onBindViewHolder(final MyViewHolder holder, int position) {
    	final AdditionalQuestion child=userOrderList.get(position);

            Log.e("WallAdapter","#REACHED 5");
            holder.tvQuestion.setText(Html.fromHtml(child.getSoru()));
        	// Upper-cases only the first character, e.g. "bekliyor" becomes "Bekliyor". An empty
        	// status string throws StringIndexOutOfBoundsException here.
        	String status= child.getDurum().substring(0, 1).toUpperCase() + child.getDurum().substring(1);
        	holder.tvStatus.setText(status);
        	holder.tvDate.setText(child.getTarih_ilk());
        	holder.tvAnswer.setText(Html.fromHtml(child.getCevap()));
        	// Hidden before the status checks so that every branch starts from a known state on a
        	// recycled holder; only the rated case shows it again.
        	holder.llRatingBar.setVisibility(View.GONE);
        	// The comparisons are exact and case-sensitive. Any status other than the two literals
        	// checked falls to the last branch, which sets purple text and hides both buttons.
        	if(child.getDurum().equals("cevaplandı")) {
				holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.green));
				// A star count above zero replaces the vote button with the read-only bar showing
				// that value; zero or less shows the button instead.
				if(child.getYildiz()>0) {
				 	holder.btnVote.setVisibility(View.GONE);
				 	holder.llRatingBar.setVisibility(View.VISIBLE);
				 	holder.ratingBar.setRating(child.getYildiz());
				}
				else {
					holder.llRatingBar.setVisibility(View.GONE);
					holder.btnVote.setVisibility(View.VISIBLE);
				}
				holder.btnCancel.setVisibility(View.GONE);
        	}
        	else if(child.getDurum().equals("bekliyor")) {
        		holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.btnVote.setVisibility(View.GONE);
            }
        	else {
        		holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.purple));
				holder.btnCancel.setVisibility(View.GONE);
				holder.btnVote.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so each one captures the current child, and a
            // recycled holder reports this row's id rather than an earlier item's.
            holder.btnVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((InterpretedFortuneDetailActivity)mContext).onClickCalled("clickVote",child.getId());
                }
            });
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((InterpretedFortuneDetailActivity)mContext).onClickCalled("clickCancel",child.getId());
                }
            });
            // Disabling the bar makes it display-only, and a tap on the surrounding row sends the
            // same clickVote action as the button.
            holder.ratingBar.setEnabled(false);
            holder.llRatingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((InterpretedFortuneDetailActivity)mContext).onClickCalled("clickVote",child.getId());
                }
            });
    }

    @Override
    public int getItemCount() {
        return userOrderList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvQuestion;
        public TextView tvStatus;
        public TextView tvDate;
        public RelativeLayout llRatingBar;
        public TextView tvAnswer;
        public Button btnVote;
        public Button btnCancel;
        public MaterialRatingBar ratingBar;


        public MyViewHolder(View view) {
            super(view);
			tvAnswer = view.findViewById(R.id.tvAnswer);
            tvQuestion = view.findViewById(R.id.tvQuestion);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvDate = view.findViewById(R.id.tvDate);
            btnVote = view.findViewById(R.id.btnVote);
            btnCancel = view.findViewById(R.id.btnCancel);
            ratingBar = view.findViewById(R.id.ratingBar);
            llRatingBar = view.findViewById(R.id.llRatingBar);
        }
    }
}
