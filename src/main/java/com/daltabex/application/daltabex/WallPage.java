/*
 * Shows a paged feed of wall posts and sends actions on those posts to web requests. onCreate
 * builds the list, adapter and swipe refresh, then calls getWallPosts. That method shows a
 * blocking ProgressDialog, requests posts with the current offset, limit and sira, and on success
 * replaces those three fields with the values the server returns. It then appends each parsed
 * WallModel, together with its inline comments, to wallList. Overloads of onClickCalled dispatch
 * on an action string: liking, commenting, listing who liked a post in a MaterialDialog, or
 * opening WallMessageDetailActivity for a post. A swipe refresh resets paging and clears the list
 * before reloading.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.adapter.WallAdapter;
import com.daltabex.application.adapter.WhoLikesAdapter;
import com.daltabex.application.model.Comment;
import com.daltabex.application.model.WallModel;
import com.daltabex.application.model.WhoLikes;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPage extends AppCompatActivity {
    private static final String TAG = "WallPageActivity";

    /**
     * Holds the activity itself, so anonymous callbacks can pass a Context to the Utils toasts.
     */
    private final Context context = this;


    private RecyclerView rvOrders, rvWhoLikes;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Shared with WallAdapter. It is only changed in place and then followed by
     * notifyDataSetChanged.
     */
    private List<WallModel> wallList;
    private WallAdapter adapter;
    Prefs prefManager;
    private TextView tvDuvarBos;

    /**
     * Set to true when a load starts. It goes back to false after a parsed success, an error
     * status or a failure, but stays true if parsing throws JSONException.
     */
    boolean isLoading = false;

    /**
     * Rebuilt on every showWhoLikes call, together with its list, adapter and progress bar.
     */
    MaterialDialog whoLikesDialog;
    private WhoLikesAdapter whoLikesAdapter;
    private ProgressBar pbWhoLikes;
    List<WhoLikes> whoLikesList;

    /**
     * Paging state sent with each request. The first load uses limit 100, a refresh uses 10, and
     * after every successful response all three take the server's new_limit, new_offset and sira.
     */
    int limit = 100;
    int offset = 0;
    int sira = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall);

        prefManager = new Prefs(this);

        initToolbar();
        wallList = new ArrayList<>();
        adapter = new WallAdapter(this, wallList);
        rvOrders = (RecyclerView) findViewById(R.id.rvWall);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        rvOrders.setHasFixedSize(true);
        rvOrders.setLayoutManager(layoutManager);
        Log.e("GeneralWallFragment", "#REACHED 4");
        rvOrders.setItemAnimator(new DefaultItemAnimator());

        rvOrders.setAdapter(adapter);

        tvDuvarBos = (TextView) findViewById(R.id.tvDuvarBos);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging at offset 0 and sira 0 with limit 10, and empties the
                // list so the new page is not added after old posts.
                limit = 10;
                offset = 0;
                sira = 0;
                wallList.clear();
                adapter.notifyDataSetChanged();
                WallPage.this.getWallPosts();
            }
        });

        // The same red is passed four times, so the refresh spinner does not change colour.
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_red_dark);
        getWallPosts();
    }

    /**
     * Reads prefManager, so onCreate must create it first. With a stored credit of 25 the label
     * reads "25 " followed by the credit_in_short string, and tapping it opens BuyCreditPage.
     */
    public void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Log.e(TAG, "#REACHED 3");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Log.e(TAG, "#REACHED 4");
        TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WallPage.this, BuyCreditPage.class));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Finishes the activity only for the view whose id is gerigit. Any other view does nothing.
     */
    public void GeriGit(View view) {
        int id = view.getId();
        if (id == R.id.gerigit) {
            finish();
        }
    }

    /**
     * A new dialog is created for each getWallPosts call. It is hidden after a response and
     * dismissed and set to null in hidePDialog.
     */
    private ProgressDialog pDialog;

    public void getWallPosts() {
        isLoading = true;
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        // The dialog cannot be canceled, so it stays up until the request answers.
        pDialog.setCancelable(false);
        pDialog.show();
        // The first argument is passed as null. Paging uses the current offset, limit and sira
        // fields.
        WebServices.getWallPosts(null, offset, limit, sira, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                try {
                    // Any exception from stopping the spinner or logging is swallowed, so the
                    // status check below still runs.
                    swipeContainer.setRefreshing(false);
                    Log.e("getWallPosts", baseResponse.getResponseJson().toString());
                } catch (Exception e) {

                }
                if (baseResponse.getStatus() == 0) {
                    try {
                        // The paging values come from "new_request_requirements". Its "sira" is
                        // stored and sent back with the next request.
                        JSONObject jsonObject = baseResponse.getDataJson().getJSONObject("new_request_requirements");

                        // Paging is updated before the posts are parsed. If parsing a post later
                        // throws, the next request still uses the new values; for example, a
                        // new_offset of 10 makes the next call send offset 10.
                        limit = jsonObject.getInt("new_limit");
                        offset = jsonObject.getInt("new_offset");
                        sira = jsonObject.getInt("sira");

                        JSONArray result = baseResponse.getDataJson().getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            // Each element is cast to JSONObject, so a non-object element throws
                            // ClassCastException, which the JSONException handler does not catch.
                            JSONObject object = (JSONObject) result.get(i);
                            WallModel wallModel = new WallModel();
                            // isNull is true both for a JSON null and for a missing "buyuk" key,
                            // and either case falls back to the "50x50" avatar.
                            if (object.getJSONObject("avatar").isNull("buyuk")) {
                                wallModel.setAvatar(object.getJSONObject("avatar").getString("50x50"));
                            } else {
                                wallModel.setAvatar(object.getJSONObject("avatar").getString("buyuk"));
                            }
                            wallModel.setPictureURL(object.getString("resim_kisa_url"));
                            wallModel.setTime(object.getString("created_at_pretty"));
                            wallModel.setUserID(object.getString("users_id"));
                            wallModel.setUserName(object.getString("username"));
                            wallModel.setUserPost(object.getString("text"));
                            wallModel.setPostID(object.getString("id"));
                            wallModel.setYoutubeLink(object.getString("youtube"));
                            wallModel.setYorumIzni(object.getString("gonderilerine_yorum_izni"));
                            wallModel.setKaralisteYorumIzni(object.getString("kara_liste_yorum_izni"));

                            // liked_by_me must be a JSON boolean and comment_count an int, while
                            // like_count is kept as a string.
                            wallModel.setUserLiked(object.getBoolean("liked_by_me"));
                            wallModel.setNumberOfLikes(object.getString("like_count"));

                            wallModel.setCommentSize(object.getInt("comment_count"));

                            // Inline comments are optional: a null or missing "comments" key is
                            // skipped. Each comment is appended to the list returned by
                            // getComments, so WallModel must provide a non-null list.
                            if (!object.isNull("comments")) {
                                JSONArray commentArray = object.getJSONArray("comments");
                                for (int j = 0; j < commentArray.length(); j++) {
                                    JSONObject jsonObject1 = commentArray.getJSONObject(j);
                                    Comment comment = new Comment();
                                    comment.setComment(jsonObject1.getString("text"));
                                    comment.setPrettyDate(jsonObject1.getString("created_at_pretty"));
                                    if (jsonObject1.getJSONObject("avatar").isNull("buyuk")) {
                                        comment.setImagePath(jsonObject1.getJSONObject("avatar").getString("50x50"));
                                    } else {
                                        comment.setImagePath(jsonObject1.getJSONObject("avatar").getString("buyuk"));
                                    }

                                    comment.setUserName(jsonObject1.getString("username"));
                                    comment.setUserID(jsonObject1.getString("users_id"));
                                    comment.setCommentID(jsonObject1.getString("id"));
                                    wallModel.getComments().add(comment);
                                }
                            }
                            wallList.add(wallModel);
                        }
                        // The adapter is notified once, after every post has been parsed.
                        adapter.notifyDataSetChanged();
                        isLoading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.errorToast(WallPage.this.context, baseResponse.getMessage());
                    isLoading = false;
                }
                // hide keeps the dialog object, and hidePDialog dismisses it when the activity is
                // destroyed.
                if (pDialog != null) pDialog.hide();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                if (pDialog != null) pDialog.hide();
                isLoading = false;
                // A failed request also stops the swipe spinner, so the refresh gesture can be
                // used again.
                swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Builds and shows the dialog at once, then finds the progress bar and list inside its custom
     * view. getWhoLikes relies on the fields set here, so it must run after this method.
     */
    private void initDialog() {
        whoLikesDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_who_likes, false)
                .cancelable(true)
                .positiveText(getString(R.string.okey))
                .positiveColorRes(R.color.red)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {

                    }
                }).show();
        View customView = whoLikesDialog.getCustomView();
        pbWhoLikes = (ProgressBar) customView.findViewById(R.id.pbWhoLikes);
        whoLikesList = new ArrayList<WhoLikes>();
        whoLikesAdapter = new WhoLikesAdapter(whoLikesList, context);

        rvWhoLikes = (RecyclerView) customView.findViewById(R.id.rvWhoLikes);
        rvWhoLikes.setLayoutManager(new LinearLayoutManager(context));
        rvWhoLikes.setAdapter(whoLikesAdapter);
    }

    /**
     * Only the "whoLikes" action is handled, and arg is the post id.
     */
    public void onClickCalled(String tur, String arg) {
        if (tur.equals("whoLikes")) {
            showWhoLikes(arg);
        }
    }

    private void showWhoLikes(String id) {
        initDialog();
        getWhoLikes(id);
    }

    /**
     * Shows the progress bar and clears the old likers, then fills whoLikesList with one WhoLikes
     * made from the avatar and username of each element of data "result".
     */
    public void getWhoLikes(String postID) {
        pbWhoLikes.setVisibility(View.VISIBLE);
        whoLikesList.clear();
        WebServices.getWhoLikes(postID, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                try {
                    pbWhoLikes.setVisibility(View.GONE);
                    Log.e("getWhoLikes", baseResponse.getResponseJson().toString());
                } catch (Exception e) {

                }

                // A non-zero status shows the server message and leaves the dialog open with an
                // empty list.
                if (baseResponse.getStatus() == 0) {
                    try {
                        JSONArray result = baseResponse.getDataJson().getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject objectResponse = (JSONObject) result.get(i);
                            String avatar = "";
                            if (objectResponse.getJSONObject("avatar").isNull("buyuk")) {
                                avatar = objectResponse.getJSONObject("avatar").getString("50x50");
                            } else {
                                avatar = objectResponse.getJSONObject("avatar").getString("buyuk");
                            }

                            String userNameWho = objectResponse.getString("username");

                            WhoLikes whoLikes = new WhoLikes(avatar, userNameWho);
                            whoLikesList.add(whoLikes);
                        }

                        // An empty result shows an info toast and closes the dialog instead of
                        // showing an empty list.
                        if (result.length() == 0) {
                            Utils.infoToast(WallPage.this.context, "Beğenen kimse bulunamadı.");
                            whoLikesDialog.dismiss();
                        }

                        // The adapter is told about the clear made earlier only here, together
                        // with the new items.
                        whoLikesAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.errorToast(WallPage.this.context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                pbWhoLikes.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so its window does not outlive the activity.
        hidePDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * The status value is passed through unchanged. Only an error status is reported to the user,
     * and nothing in wallList is updated here.
     */
    private void likePost(String postID, int status) {
        WebServices.likePost(postID, status, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getStatus() != 0) {
                    Utils.errorToast(WallPage.this.context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {

            }
        });
    }

    private void delPost(String id) {
    }

    /**
     * Shows a success or error toast with the server message. wallList is not updated with the new
     * comment.
     */
    private void sendComment(String id, String message) {
        WebServices.sendWallPostComment(id, message, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getStatus() == 0) {
                    Utils.successToast(WallPage.this.context, baseResponse.getMessage());
                } else {
                    Utils.errorToast(WallPage.this.context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {

            }
        });
    }

    /**
     * The like flag is inverted when it is sent: like true sends status 0, and like false sends
     * status 1. "delPost" is passed on to delPost.
     */
    public void onClickCalled(String tur, String id, boolean like) {
        if (tur.equals("likePost")) {
            if (like) {
                likePost(id, 0);
            } else {
                likePost(id, 1);
            }
        } else if (tur.equals("delPost")) {
            delPost(id);
        }
    }

    /**
     * arg1 is the post id and arg2 is the comment text.
     */
    public void onClickCalled(String tur, String arg1, String arg2) {
        if (tur.equals("sendComment")) {
            sendComment(arg1, arg2);
        }
    }

    public void onClickCalled(String tur, String conversationID, ArrayList<Comment> list) {
        if (tur.equals("clickPost")) {
            // Opens the detail screen with the post id under "id", which is the extra
            // WallMessageDetailActivity reads. The comment list travels in a Bundle under
            // "ARRAYLIST", stored in the "BUNDLE" extra.
            Intent intent = new Intent(this, WallMessageDetailActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("ARRAYLIST", list);
            intent.putExtra("BUNDLE", args);
            intent.putExtra("id", conversationID);
            startActivity(intent);
        }
    }
}
