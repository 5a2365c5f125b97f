/*
 * Binds each WallModel post in a shared list to an item_wall card showing the author, time, text,
 * like count, up to three recent comments, an optional picture and a circular avatar. The Context
 * does two jobs. It supplies resources and Picasso, and it receives every user action through
 * onClickCalled. For that it is cast to WallPage first and, for most actions, to
 * WarlockProfileActivity when that cast fails. Liking updates the bound WallModel and the button
 * in place after notifying the host, so the list object and the screen agree without a rebind.
 * getItemCount reads the list live, and the adapter itself never adds or removes posts.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.Comment;
import com.daltabex.application.model.WallModel;
import com.daltabex.application.daltabex.WallPage;
import com.daltabex.application.daltabex.WarlockProfileActivity;
import com.daltabex.application.ui.CircleTransform;
import com.daltabex.application.util.Globals;

import java.util.List;

public class WallAdapter extends RecyclerView.Adapter<WallAdapter.MyViewHolder> {
    /**
     * Held by reference, so changes the caller makes to this list show up once it notifies the
     * adapter.
     */
    private final List<WallModel> postList;
    /**
     * The click handlers can reach a host only if this is a WallPage or, for most actions, a
     * WarlockProfileActivity; it is also used for Toasts, strings and Picasso.
     */
    private final Context mContext;



    /**
     * Caches every view of one card so binding does not repeat the id lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUsername, tvCreated, tvPost, tvComment, tvComment3Name, tvComment3Comment, tvComment3Time,
                tvComment2Name, tvComment2Comment, tvComment2Time, tvComment1Name, tvComment1Comment, tvComment1Time;
        public Button btnLike, btnWhoLikes, btnDel;
        public EditText etMessage;
        public ImageView ivAvatar, ivImage;
        public CardView card_view;
        public LinearLayout llComment1, llComment2, llComment3;

        /**
         * Each child is looked up once, when the card is inflated; an id absent from item_wall
         * leaves its field null, and onBindViewHolder then fails on it.
         */
        public MyViewHolder(View view) {
            super(view);
            Log.e("WallAdapter","#REACHED 1");
            tvUsername = (TextView) view.findViewById(R.id.tvUsername);
            tvCreated = (TextView) view.findViewById(R.id.tvCreated);

            tvComment = (TextView) view.findViewById(R.id.tvComment);
            tvComment1Name = (TextView) view.findViewById(R.id.tvComment1Name);
            tvComment1Comment = (TextView) view.findViewById(R.id.tvComment1Comment);
            tvComment1Time = (TextView) view.findViewById(R.id.tvComment1Time);
            tvComment2Name = (TextView) view.findViewById(R.id.tvComment2Name);
            tvComment2Comment = (TextView) view.findViewById(R.id.tvComment2Comment);
            tvComment2Time = (TextView) view.findViewById(R.id.tvComment2Time);
            tvComment3Name = (TextView) view.findViewById(R.id.tvComment3Name);
            tvComment3Comment = (TextView) view.findViewById(R.id.tvComment3Comment);
            tvComment3Time = (TextView) view.findViewById(R.id.tvComment3Time);

            llComment1 = (LinearLayout) view.findViewById(R.id.llComment1);
            llComment2 = (LinearLayout) view.findViewById(R.id.llComment2);
            llComment3 = (LinearLayout) view.findViewById(R.id.llComment3);

            etMessage = (EditText) view.findViewById(R.id.etMessage);
            Log.e("WallAdapter","#REACHED 2");
            tvPost = (TextView) view.findViewById(R.id.tvPost);
            card_view = (CardView) view.findViewById(R.id.card_view);
            btnLike = (Button) view.findViewById(R.id.btnLike);
            btnDel = (Button) view.findViewById(R.id.btnDel);
            btnWhoLikes = (Button) view.findViewById(R.id.btnWhoLikes);
            ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            Log.e("WallAdapter","#REACHED 4");
        }
    }


    public WallAdapter(Context mContext, List<WallModel> postList) {
        this.mContext = mContext;
        this.postList = postList;



    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("WallAdapter","#REACHED 5");
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wall, parent, false);
        Log.e("WallAdapter","#REACHED 5");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final WallModel post = postList.get(position);
        Log.e("WallAdapter","#REACHED 5");

        holder.tvUsername.setText(post.getUserName());
        holder.tvCreated.setText(post.getTime());
        holder.tvPost.setText(post.getUserPost());
        holder.btnLike.setText(post.getNumberOfLikes());


        Log.e("WallAdapter","#REACHED 6");
        // The count decides which comment slots show: slot 3 holds the newest comment, slot 2 the
        // one before it and slot 1 the third newest.
        int yorum_size = post.getComments().size();

        // Show at most the last three comments, oldest on top
        if (yorum_size > 3)
        {
            // tvComment is shown only in this branch, when there are more comments than slots.
            // Example: with 5 comments, indices 4, 3 and 2 fill slots 3, 2 and 1, and indices 0
            // and 1 are not shown.
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.llComment1.setVisibility(View.VISIBLE);
            holder.llComment2.setVisibility(View.VISIBLE);
            holder.llComment3.setVisibility(View.VISIBLE);

            Comment yorum_son = (Comment) post.getComments().get(yorum_size-1);
            holder.tvComment3Name.setText(yorum_son.getUserName());
            holder.tvComment3Comment.setText(yorum_son.getComment());
            holder.tvComment3Time.setText(yorum_son.getPrettyDate());

            Comment yorum_2 = (Comment) post.getComments().get(yorum_size-2);
            holder.tvComment2Name.setText(yorum_2.getUserName());
            holder.tvComment2Comment.setText(yorum_2.getComment());
            holder.tvComment2Time.setText(yorum_2.getPrettyDate());

            Comment yorum_1 = (Comment) post.getComments().get(yorum_size-3);
            holder.tvComment1Name.setText(yorum_1.getUserName());
            holder.tvComment1Comment.setText(yorum_1.getComment());
            holder.tvComment1Time.setText(yorum_1.getPrettyDate());
        }
        else
        {
            if (yorum_size == 3) {
                // Same three slots as above, but tvComment is hidden because every comment fits.
                holder.tvComment.setVisibility(View.GONE);
                holder.llComment1.setVisibility(View.VISIBLE);
                holder.llComment2.setVisibility(View.VISIBLE);
                holder.llComment3.setVisibility(View.VISIBLE);

                Comment yorum_son = (Comment) post.getComments().get(yorum_size - 1);
                holder.tvComment3Name.setText(yorum_son.getUserName());
                holder.tvComment3Comment.setText(yorum_son.getComment());
                holder.tvComment3Time.setText(yorum_son.getPrettyDate());

                Comment yorum_2 = (Comment) post.getComments().get(yorum_size - 2);
                holder.tvComment2Name.setText(yorum_2.getUserName());
                holder.tvComment2Comment.setText(yorum_2.getComment());
                holder.tvComment2Time.setText(yorum_2.getPrettyDate());

                Comment yorum_1 = (Comment) post.getComments().get(yorum_size - 3);
                holder.tvComment1Name.setText(yorum_1.getUserName());
                holder.tvComment1Comment.setText(yorum_1.getComment());
                holder.tvComment1Time.setText(yorum_1.getPrettyDate());
            } else {
                if (yorum_size == 2) {

                    // With 2 comments, slot 1 is hidden and indices 1 and 0 fill slots 3 and 2, so
                    // the newest stays in slot 3.
                    holder.tvComment.setVisibility(View.GONE);
                    holder.llComment1.setVisibility(View.GONE);
                    holder.llComment2.setVisibility(View.VISIBLE);
                    holder.llComment3.setVisibility(View.VISIBLE);

                    Comment yorum_son = (Comment) post.getComments().get(yorum_size - 1);
                    holder.tvComment3Name.setText(yorum_son.getUserName());
                    holder.tvComment3Comment.setText(yorum_son.getComment());
                    holder.tvComment3Time.setText(yorum_son.getPrettyDate());

                    Comment yorum_2 = (Comment) post.getComments().get(yorum_size - 2);
                    holder.tvComment2Name.setText(yorum_2.getUserName());
                    holder.tvComment2Comment.setText(yorum_2.getComment());
                    holder.tvComment2Time.setText(yorum_2.getPrettyDate());
                } else {
                    if (yorum_size == 1) {
                        holder.tvComment.setVisibility(View.GONE);
                        holder.llComment1.setVisibility(View.GONE);
                        holder.llComment2.setVisibility(View.GONE);
                        holder.llComment3.setVisibility(View.VISIBLE);

                        Comment yorum_son = (Comment) post.getComments().get(yorum_size - 1);
                        holder.tvComment3Name.setText(yorum_son.getUserName());
                        holder.tvComment3Comment.setText(yorum_son.getComment());
                        holder.tvComment3Time.setText(yorum_son.getPrettyDate());
                    } else {
                        if (yorum_size == 0) {
                            // Hides every comment view; a list size cannot be negative, so this is
                            // the last case.
                            holder.tvComment.setVisibility(View.GONE);
                            holder.llComment1.setVisibility(View.GONE);
                            holder.llComment2.setVisibility(View.GONE);
                            holder.llComment3.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Puts the send icon at the right end of etMessage; the touch listener below measures this
        // right-hand drawable to tell taps on the icon from taps on the text. Errors here are
        // ignored.
        try {
            holder.etMessage.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_send, 0);
            holder.btnDel.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_delete, 0);
        } catch (Exception ignored) {

        }

        // The filled or gray heart mirrors isUserLiked; the like listener swaps the same two
        // drawables when it flips the flag.
        boolean eksa = post.isUserLiked();

        try {
            if (eksa) {
                holder.btnLike.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_favorite, 0, 0, 0);
            } else {
                holder.btnLike.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_favorite_gray, 0, 0, 0);
            }
        }catch (Exception ignored){

        }


        // Delete is offered only when the post's user id equals the id held by Globals; getUserID
        // is dereferenced here, so it must not be null.
        if (post.getUserID().equals(Globals.getInstance().getUserId())) {
            holder.btnDel.setVisibility(View.VISIBLE);
        }else{
            holder.btnDel.setVisibility(View.GONE);
        }


        Log.e("WallAdapter","#REACHED 7");

        // Only a WallPage host handles this action; on any other host the cast throws, the
        // exception is swallowed and the tap does nothing.
        holder.btnWhoLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((WallPage)mContext).onClickCalled("whoLikes", post.getPostID());
                }catch (Exception ignored){
                }
            }
        });
        // When the WallPage cast throws, the call goes to WarlockProfileActivity instead; any
        // exception thrown inside WallPage.onClickCalled also takes that route.
        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    ((WallPage) mContext).onClickCalled("delPost", post.getPostID(), post.isUserLiked());
                }catch (Exception ex){
                    ((WarlockProfileActivity) mContext).onClickCalled("delPost", post.getPostID(), post.isUserLiked());
                }


            }
        });

        // The host receives the state from before the toggle, where true means the user is taking
        // a like back. The post and button are then updated locally without waiting for a reply.
        // Example: a liked post with count "12" becomes not liked, shows "11" and gets the gray
        // heart. getNumberOfLikes must hold a decimal integer, or parseInt throws on the tap.
        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (post.isUserLiked()) {
                    try {
                        ((WallPage) mContext).onClickCalled("likePost", post.getPostID(), post.isUserLiked());
                    }catch (Exception ex){
                        ((WarlockProfileActivity) mContext).onClickCalled("likePost", post.getPostID(), post.isUserLiked());
                    }

                    // The new count is written back into the shared WallModel, so a later rebind
                    // of this position shows it too.
                    post.setNumberOfLikes("" + (Integer.parseInt(post.getNumberOfLikes()) - 1));
                    post.setUserLiked(false);
                    holder.btnLike.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_favorite_gray, 0, 0, 0);
                    holder.btnLike.setText(post.getNumberOfLikes());

                } else {
                    try {
                        ((WallPage) mContext).onClickCalled("likePost", post.getPostID(), post.isUserLiked());
                    }catch (Exception ex){
                        ((WarlockProfileActivity) mContext).onClickCalled("likePost", post.getPostID(), post.isUserLiked());
                    }

                    post.setNumberOfLikes("" + (Integer.parseInt(post.getNumberOfLikes()) + 1));
                    post.setUserLiked(true);
                    holder.btnLike.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_favorite, 0, 0, 0);
                    holder.btnLike.setText(post.getNumberOfLikes());

                }
            }
        });

        Log.e("WallAdapter","#REACHED 8");
        holder.etMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch released on the right-hand send icon sends the comment
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                    // send icon. A release whose raw X lies within that icon's width of the
                    // field's right edge counts as a tap on it.
                    if (event.getRawX() >= (holder.etMessage.getRight() - holder.etMessage.getCompoundDrawables()[2].getBounds().width())) {
                        // The text must have at least four characters; shorter text gets a Toast
                        // and stays in the field.
                        if (holder.etMessage.getText().toString().length() > 3) {
                            try {
                                ((WallPage) mContext).onClickCalled("sendComment", post.getPostID(), holder.etMessage.getText().toString());
                            }catch (Exception ex){
                                ((WarlockProfileActivity) mContext).onClickCalled("sendComment", post.getPostID(), holder.etMessage.getText().toString());
                            }

                            // The field is cleared only after the host call returns, so the host
                            // still receives the typed text.
                            holder.etMessage.setText("");
                        } else {
                            Toast.makeText(mContext,mContext.getString(R.string.give_message_detail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Returning false lets the EditText handle the touch as usual, so focus and the
                // cursor still work.
                return false;
            }
        });

        // The text "null" marks a post without a picture; any other value is handed to Picasso as
        // a URL.
        if (post.getPictureURL().equals("null")){
            holder.ivImage.setVisibility(View.GONE);
        }
        else{
            try {
                // Visibility is set on every bind because this holder may have hidden the image
                // for an earlier post; an exception while starting the load hides it again.
                holder.ivImage.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(post.getPictureURL()).into(holder.ivImage);
            }catch (Exception ex){
                Log.e("WallAdapter","Image error");
                holder.ivImage.setVisibility(View.GONE);
            }
        }

        try {
            // CircleTransform crops the avatar to a circle; exceptions thrown while starting the
            // load are ignored.
            Picasso.with(mContext).load(post.getAvatar())
                    .transform(new CircleTransform()).into(holder.ivAvatar);
        }catch (Exception e){

        }

        Log.e("WallAdapter","#REACHED 9");
        // Tapping the card passes the post's comment list to the host, but only when the post has
        // at least one comment.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(post.getComments().size()>0){
                    try {
                        ((WallPage) mContext).onClickCalled("clickPost", post.getPostID(), post.getComments());
                    }catch (Exception ex){
                        ((WarlockProfileActivity) mContext).onClickCalled("clickPost", post.getPostID(), post.getComments());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list live, so the caller must notify the adapter after changing it.
        return postList.size();
    }
}
