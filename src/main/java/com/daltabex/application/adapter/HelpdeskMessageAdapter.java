/*
 * Shows the messages of one helpdesk ticket as item_helpdesk_message rows. Each message body is
 * parsed from HTML, and every link span in it is replaced by a clickable span that opens the link
 * with an ACTION_VIEW intent. That span adds the session key for links to the app's own host.
 * Images load with Picasso, and tapping one calls back into MessageDetailActivity.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.HelpdeskMessage;
import com.daltabex.application.daltabex.MessageDetailActivity;
import com.daltabex.application.util.Globals;

import java.util.List;

public class HelpdeskMessageAdapter extends RecyclerView.Adapter<HelpdeskMessageAdapter.ViewHolder> {
    private final List<HelpdeskMessage> items;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUsername;
        public TextView tvMessage;
        public TextView tvDate;
        public RelativeLayout rlCard;
        private final ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);

            tvUsername = itemView.findViewById(R.id.tvUsername);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvDate = itemView.findViewById(R.id.tvDate);
            rlCard = itemView.findViewById(R.id.rlTop);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }

    Context context;

    public HelpdeskMessageAdapter(Context context, List<HelpdeskMessage> moviesList) {
        this.items = moviesList;
        this.context = context;
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same start, end and flags. The text keeps its
     * link styling, but a click runs the code below instead of the default link opening.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Uri uriUrl = Uri.parse(span.getURL());
                // Links to the app's own host over https get the session key added as the "skey"
                // query parameter; the host match ignores case. Other links open unchanged.
                if ("https".equalsIgnoreCase(uriUrl.getScheme()) && "www.app-host.example".equalsIgnoreCase(uriUrl.getHost())) {
                    uriUrl = uriUrl.buildUpon().appendQueryParameter("skey", Globals.getInstance().getSessionKey()).build();
                }
                // The intent is started from the adapter's context, so that context must be able
                // to start activities.
                Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                context.startActivity(intent);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URLSpan leaves the ClickableSpan as the only link handler on that range.
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML and copies it into a mutable SpannableStringBuilder so its spans can be
     * changed, then rewrites every URLSpan. LinkMovementMethod is set last; without it the spans
     * would not receive taps.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // getSpans returns the spans as an array up front, so replacing spans inside the loop does
        // not disturb the iteration.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_helpdesk_message, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final HelpdeskMessage item = items.get(position);
        holder.tvUsername.setText(item.getUser());
        setTextViewHTML(holder.tvMessage, item.getMessage());
        holder.tvDate.setText(item.getDate());

        holder.itemView.setTag(item);

        // An empty URL clears the image with resource 0; a null URL throws here.
        if (item.getImageURL().equals("")) {
            holder.ivImage.setImageResource(0);
        } else {
            Picasso.with(context).load(item.getImageURL()).into(holder.ivImage);
        }

        // This listener is set on every row, including rows with no image, and passes the possibly
        // empty URL to "clickPhoto". The context must be a MessageDetailActivity.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MessageDetailActivity) context).onClickCalled("clickPhoto", item.getImageURL());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
