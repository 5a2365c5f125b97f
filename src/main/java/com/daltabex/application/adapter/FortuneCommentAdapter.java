/*
 * Binds UserComment entries to RecyclerView rows and lets the signed-in user delete their own
 * comments. onCreateViewHolder inflates falyorum_listrow, and MyViewHolder looks up its child
 * views once. onBindViewHolder fills those views and shows a delete button only when the commenter
 * equals the user name held in Globals. Pressing the button runs deleteComment, which shows the
 * shared progress dialog and calls the web service. On success it removes the comment from the
 * list the caller passed in and refreshes every row.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.UserComment;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.ui.CircleTransform;
import com.daltabex.application.util.Globals;

import java.util.List;

public class FortuneCommentAdapter extends RecyclerView.Adapter<FortuneCommentAdapter.MyViewHolder> {

    private final Activity activity;
    private final List<UserComment> userOrderList;
    /**
     * Created once in the constructor and reused for every delete; because it cannot be cancelled,
     * it stays up until onSuccess or onFailure dismisses it.
     */
    private final ProgressDialog pDialog;

    public FortuneCommentAdapter(Activity activity, List<UserComment> userOrderList) {
        this.activity = activity;
        this.userOrderList = userOrderList;

        pDialog = new ProgressDialog(activity);
        pDialog.setMessage(activity.getResources().getString(R.string.comment_deleting));
        pDialog.setCancelable(false);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.falyorum_listrow, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final UserComment comment = userOrderList.get(position);
        // equals is called on the avatar, so it must be non-null; an empty string skips the image
        // load.
        if (!comment.getAvatar().equals("")) {
            Picasso.with(activity).load(comment.getAvatar())
                    .transform(new CircleTransform()).into(holder.thumbNail);
            // The image view is made visible once the load is started, so the loaded avatar is
            // shown.
            holder.thumbNail.setVisibility(View.VISIBLE);
        }
        holder.yazan.setText(comment.getCommenter());
        holder.tarih.setText(comment.getCommentDate());
        holder.yorum.setText(comment.getComment());
        holder.textViewEmojies.setText(comment.getEmojis());

        // The user name from Globals must be non-null. Both branches set visibility, so a recycled
        // holder never keeps a delete button from another author's row.
        if (Globals.getInstance().getUserName().equals(comment.getCommenter())) {
            holder.bDelete.setVisibility(View.VISIBLE);
            holder.bDelete.setOnClickListener(view -> {
                deleteComment(comment);
            });
        } else {
            holder.bDelete.setVisibility(View.GONE);
        }
    }

    private void deleteComment(UserComment comment) {
        pDialog.show();
        // Concatenating with "" turns the id into its string form, so an id of 42 is sent as "42".
        WebServices.deleteFortuneComment("" + comment.getId(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                pDialog.dismiss();
                // The comment is removed from the shared list by equality, and
                // notifyDataSetChanged redraws all rows because the removed position is not
                // tracked.
                userOrderList.remove(comment);
                notifyDataSetChanged();
                Toast.makeText(activity, activity.getResources().getString(R.string.comment_deleted), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(BaseResponse response) {
                // On failure the list is left unchanged and no message is shown.
                pDialog.dismiss();
            }
        });

    }

    @Override
    public int getItemCount() {
        return userOrderList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView yazan, tarih, yorum, textViewEmojies, bDelete;
        public ImageView thumbNail;

        public MyViewHolder(View view) {
            super(view);
            yazan = (TextView) view.findViewById(R.id.yazan);
            tarih = (TextView) view.findViewById(R.id.tarih);
            yorum = (TextView) view.findViewById(R.id.yorum);
            textViewEmojies = (TextView) view.findViewById(R.id.textViewEmojies);
            bDelete = (TextView) view.findViewById(R.id.bDelete);
            thumbNail = (ImageView) view.findViewById(R.id.resim);
        }
    }
}
