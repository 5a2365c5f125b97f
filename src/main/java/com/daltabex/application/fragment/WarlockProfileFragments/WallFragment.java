/*
 * Shows a warlock's wall posts in a single-column RecyclerView and loads them in pages from
 * WebServices.getWallPosts. onActivityCreated binds the views, the adapter and the shared
 * wallList, then starts the first request with limit 10. setUserVisibleHint clears the list and
 * restarts from offset 0 with a limit of 100. Each successful reply stores the server's next
 * offset, limit and sira, parses the posts and their comments into WallModel objects, appends them
 * to wallList and notifies the adapter. requestSeq tags each call so that only the newest call's
 * success is applied.
 */
package com.daltabex.application.fragment.WarlockProfileFragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.R;
import com.daltabex.application.adapter.WallAdapter;
import com.daltabex.application.model.Comment;
import com.daltabex.application.model.WallModel;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallFragment extends Fragment {
    private ProgressBar pb;
    /**
     * WallAdapter is built on this same list, so an add or clear here changes what the adapter
     * shows once notifyDataSetChanged runs.
     */
    List<WallModel> wallList;
    private WallAdapter orderAdapter;
    private RecyclerView rvOrders;
    /**
     * Set true when a request starts; set false after a parsed success, an error status or a
     * failure.
     */
    boolean isLoading = false;
    /**
     * Paging state sent with every request. A successful reply overwrites limit, offset and sira
     * with new_limit, new_offset and sira from the server, so the next call continues from where
     * the last one stopped.
     */
    int limit = 10;
    int offset = 0;
    int sira = 0;
    /**
     * Incremented by every getWallPosts call; each callback keeps its own copy so it can tell
     * whether a newer call has been made since.
     */
    private int requestSeq = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves it to the fragment framework to attach the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.e("MyWallFragment", "#REACHED 1");

        pb = (ProgressBar) getView().findViewById(R.id.pb);
        wallList = new ArrayList<>();
        orderAdapter = new WallAdapter(getContext(), wallList);
        rvOrders = (RecyclerView) getView().findViewById(R.id.rvWall);
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);

        rvOrders.setHasFixedSize(true);
        rvOrders.setLayoutManager(mLayoutManager);
        // With span 1, spacing 5 and includeEdge, every item gets 5 px on the left, right and
        // bottom, and the first item also gets 5 px on top.
        rvOrders.addItemDecoration(new GridSpacingItemDecoration(1, 5, true));
        rvOrders.setItemAnimator(new DefaultItemAnimator());
        rvOrders.setAdapter(orderAdapter);
        // The first load uses the field defaults: offset 0, limit 10, sira 0.
        getWallPosts();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Refresh tab data:
            Log.e("Visible", "#REACHED");
            // The hint can arrive before onActivityCreated has set wallList, the adapter and pb;
            // the resulting exception is caught here and only logged.
            try {
                wallList.clear();
                orderAdapter.notifyDataSetChanged();
                pb.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e("TRYCAEHC", "dejnfke");
            }
            // A refresh asks for up to 100 posts from the start, instead of the 10 used on the
            // first load.
            limit = 100;
            offset = 0;
            sira = 0;
            getWallPosts();


        }
    }

    /**
     * Splits spacing between neighbouring columns so that every gap between columns is the same
     * width, with or without outer margins.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 6: column 0 gets left 6 and right 2, column
                // 1 gets 4 and 4, and column 2 gets 2 and 6. Each inner gap is then 2+4 or 4+2,
                // which is 6, the same as the outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top margin; every later row is spaced by the bottom
                // margin of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Same split without outer edges: with spanCount 3 and spacing 6, the columns get
                // left/right 0/4, 2/2 and 4/0, so each inner gap is 6 and the outer edges are 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * The response to the latest call is appended to wallList and never replaces it. Clearing
     * happens only in setUserVisibleHint.
     */
    public void getWallPosts() {
        isLoading = true;
        // This call's number is captured for the callback below; any later call raises requestSeq
        // past it.
        final int seq = ++requestSeq;
        Log.e("MyWallFragment", Globals.getInstance().getWarlockid() + " " + offset + " " + limit + " " + sira);
        WebServices.getWallPosts(Globals.getInstance().getWarlockid(), offset, limit, sira, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Replies to requests superseded by a newer getWallPosts call are ignored.
                if (seq != requestSeq) {
                    return;
                }
                // pb is null when the reply follows a call made before onActivityCreated.
                try {
                    pb.setVisibility(View.GONE);
                } catch (Exception e) {
                }

                if (response.getStatus() == 0) {

                    try {
                        JSONObject data = response.getDataJson();
                        JSONObject data2 = data.getJSONObject("new_request_requirements");
                        // Stored before the posts are parsed, so the next request uses the
                        // server's paging values even if parsing later fails.
                        offset = data2.getInt("new_offset");
                        limit = data2.getInt("new_limit");
                        sira = data2.getInt("sira");
                        JSONArray array = response.getDataJson().getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            WallModel wallModel = new WallModel();

                            // isNull is true both for a missing "buyuk" key and for a JSON null;
                            // in either case the "50x50" avatar is used.
                            if (jsonObject.getJSONObject("avatar").isNull("buyuk")) {
                                String buyukAvatar = jsonObject.getJSONObject("avatar").getString("50x50");
                                wallModel.setAvatar(buyukAvatar);

                            } else {
                                String buyukAvatar = jsonObject.getJSONObject("avatar").getString("buyuk");
                                wallModel.setAvatar(buyukAvatar);
                            }

                            wallModel.setPictureURL(jsonObject.getString("resim_kisa_url"));
                            wallModel.setTime(jsonObject.getString("created_at_pretty"));
                            wallModel.setUserID(jsonObject.getString("users_id"));
                            wallModel.setUserName(jsonObject.getString("username"));
                            wallModel.setUserPost(jsonObject.getString("text"));
                            wallModel.setPostID(jsonObject.getString("id"));
                            wallModel.setYoutubeLink(jsonObject.getString("youtube"));
                            wallModel.setYorumIzni(jsonObject.getString("gonderilerine_yorum_izni"));
                            wallModel.setKaralisteYorumIzni(jsonObject.getString("kara_liste_yorum_izni"));
                            // getBoolean and getInt throw JSONException when the value cannot be
                            // converted. That ends parsing at this post, and posts already added
                            // stay in wallList.
                            wallModel.setUserLiked(jsonObject.getBoolean("liked_by_me"));
                            wallModel.setNumberOfLikes(jsonObject.getString("like_count"));
                            wallModel.setCommentSize(jsonObject.getInt("comment_count"));


                            // A missing or null "comments" field leaves the post with no comments;
                            // comment_count is still taken from its own field.
                            if (!jsonObject.isNull("comments")) {
                                JSONArray comments = jsonObject.getJSONArray("comments");
                                for (int j = 0; j < comments.length(); j++) {
                                    JSONObject arrObj = comments.getJSONObject(j);
                                    Comment comment = new Comment();
                                    comment.setComment(arrObj.getString("text"));
                                    comment.setPrettyDate(arrObj.getString("created_at_pretty"));

                                    if (arrObj.getJSONObject("avatar").isNull("buyuk")) {
                                        String buyukAvatar = arrObj.getJSONObject("avatar").getString("50x50");
                                        comment.setImagePath(buyukAvatar);

                                    } else {
                                        String buyukAvatar = arrObj.getJSONObject("avatar").getString("buyuk");
                                        comment.setImagePath(buyukAvatar);
                                    }

                                    comment.setUserName(arrObj.getString("username"));
                                    comment.setUserID(arrObj.getString("users_id"));
                                    comment.setCommentID(arrObj.getString("id"));
                                    // Each comment is added to the list returned by getComments()
                                    // for this post, in server order.
                                    wallModel.getComments().add(comment);
                                }
                            }

                            wallList.add(wallModel);
                        }

                        // The empty toast fires for any empty page, including later pages, not
                        // only the first.
                        // A fragment no longer attached when the response arrives shows none.
                        if (array.length() == 0 && isAdded()) {
                            Utils.infoToast(requireContext(), getString(R.string.empty_wall));
                        }
                        // One refresh of the adapter for the whole page, after all the posts have
                        // been appended.
                        orderAdapter.notifyDataSetChanged();
                        isLoading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A non-zero status shows the server's message. wallList and the paging state
                    // are left unchanged, and pb has already been hidden above.
                    Utils.errorToast(getActivity(), response.getMessage());
                    isLoading = false;
                }


            }

            @Override
            public void onFailure(BaseResponse response) {
                Log.e("MyWallFragment", "#FAIL 1");
                pb.setVisibility(View.GONE);
                isLoading = false;
            }
        });
    }

}
