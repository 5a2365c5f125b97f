/*
 * Binds helpdesk ticket titles to item_helpdesk cards in a RecyclerView. Each bind fills subject,
 * message, status and date, colours the status badge by the status word and loads an optional
 * image. It wires clicks back to the hosting HelpdeskActivity through onClickCalled, passing an
 * action name. The isLogged flag is fixed at construction and decides whether tapping a card opens
 * its messages.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.HelpdeskTitle;
import com.daltabex.application.daltabex.HelpdeskActivity;

import java.util.List;

public class HelpdeskAdapter extends RecyclerView.Adapter<HelpdeskAdapter.ViewHolder> {
    private final List<HelpdeskTitle> items;
    private final boolean isLogged;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvMessage;
        public TextView tvStatus;
        public TextView tvDate;
        public RelativeLayout rlCard;
        private final ImageView ivImage;
        Button btnLink;
        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvDate = itemView.findViewById(R.id.tvDate);

            rlCard = itemView.findViewById(R.id.rlTop);

            btnLink = itemView.findViewById(R.id.btnLink);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }

    /**
     * Used for image loading and cast to HelpdeskActivity in the click handlers, so it must be
     * that activity for clicks to work.
     */
    Context context;

    public HelpdeskAdapter(Context context, List<HelpdeskTitle> moviesList, boolean isLogged) {
        this.items = moviesList;
        this.context = context;
        this.isLogged = isLogged;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_helpdesk, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final HelpdeskTitle item = items.get(position);
        // Subject and message are parsed as HTML, so markup in them is rendered rather than shown
        // as tags.
        holder.tvMessage.setText(Html.fromHtml(item.getMessage()));
        holder.tvTitle.setText(Html.fromHtml(item.getSubject()));

        String status = item.getStatus();
        // Upper-cases only the first character, e.g. "bekliyor" becomes "Bekliyor"; an empty
        // status throws here.
        status = status.substring(0, 1).toUpperCase() + status.substring(1);
        holder.tvStatus.setText(status);

        holder.tvDate.setText(item.getDate());

        // Colours are matched against the original lower-case status, not the capitalised text
        // shown. A status outside these five leaves the background unchanged by this method.
        if (item.getStatus().equals("bekliyor"))
             holder.tvStatus.setBackgroundResource(R.drawable.rect_rounded_orange);
        else if (item.getStatus().equals("inceleniyor"))
            holder.tvStatus.setBackgroundResource(R.drawable.rect_rounded_blue);
        else if (item.getStatus().equals("cevaplandı"))
            holder.tvStatus.setBackgroundResource(R.drawable.rect_rounded_green);
        else if (item.getStatus().equals("serviste"))
            holder.tvStatus.setBackgroundResource(R.drawable.rect_rounded_pink);
        else if (item.getStatus().equals("kapatıldı"))
            holder.tvStatus.setBackgroundResource(R.drawable.rect_rounded_black);

        // An empty URL clears the image with resource 0. A non-empty one loads the image and makes
        // a tap send the URL with the "clickPhoto" action.
        if (item.getImageURL().isEmpty()) {
            holder.ivImage.setImageResource(0);
        } else {
            Picasso.with(context).load(item.getImageURL()).into(holder.ivImage);

            holder.ivImage.setOnClickListener(v -> ((HelpdeskActivity) context).onClickCalled("clickPhoto", item.getImageURL()));
        }

        holder.rlCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login a card tap does nothing. With login, the ticket's CRM id, its
                // answers as a string, message, date and image URL go to "clickMessage".
                if (isLogged) {
                    ((HelpdeskActivity) context).onClickCalled("clickMessage", item.getCrmID(), item.getAnswers().toString(), item.getMessage(), item.getDate(), item.getImageURL());
                }
            }
        });

        holder.btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Deneme", Toast.LENGTH_SHORT).show();
            }
        });

        // The item is stored as the row view's tag, so code holding only the view can get back its
        // ticket.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
