/*
 * Shows the comments for the warlock whose id is held in Globals, in a RecyclerView with dividers.
 * onViewCreated finds the views and replays setUserVisibleHint, so setup runs the first time the
 * fragment is both visible and has a view. That setup reads the id, builds the list, adapter and
 * layout manager, and starts one request for the first 20 comments. isFirst stops the setup and
 * the request from running again. A successful response is turned into UserComment items, after
 * which the progress bar is swapped for the list.
 */
package com.daltabex.application.fragment.WarlockProfileFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.R;
import com.daltabex.application.adapter.FortuneCommentAdapter;
import com.daltabex.application.model.UserComment;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends Fragment {

    /**
     * The warlock id read from Globals when setup runs; the request uses whatever value Globals
     * holds at that moment.
     */
    private String fid;
    private List<UserComment> fallarinizList;
    private FortuneCommentAdapter adapter;
    private RecyclerView lvWarlockComments;
    private ProgressBar progressBar2;
    /**
     * Set to false after the first setup, so later visibility changes neither add another divider
     * nor send another request.
     */
    private boolean isFirst = true;

    public CommentsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate) {
        View view = inflater.inflate(R.layout.fragment_three, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lvWarlockComments = (RecyclerView) view.findViewById(R.id.lvWarlockComments);
        progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar2);
        setUserVisibleHint(getUserVisibleHint());
    }


    /**
     * setUserVisibleHint can run before onViewCreated. In that case lvWarlockComments is still
     * null, so a visible hint arriving before view creation is handled again from onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isFirst && lvWarlockComments != null) {
            // Unlike the fortunes tab, this reads the id once, without waiting for it to be set.
            fid = Globals.getInstance().getWarlockid();

            fallarinizList = new ArrayList<UserComment>();
            adapter = new FortuneCommentAdapter(getActivity(), fallarinizList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
            lvWarlockComments.setLayoutManager(mLayoutManager);
            lvWarlockComments.setHasFixedSize(true);
            lvWarlockComments.setAdapter(adapter);
            lvWarlockComments.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            getComments();
            isFirst = false;
        }
    }

    private void getComments() {
        // Fixed offset 0 and limit 20: only the first 20 comments are loaded, and there is no
        // paging.
        WebServices.getWarlockComments(fid, 0, 20, new WebServices.ResponseHandler() {

            @Override
            public void onSuccess(BaseResponse response) {
                // Status 0 means data is present. Any other status adds nothing but still hides
                // the progress bar and shows the list, which is then empty.
                if (response.getStatus() == 0) {
                    try {
                        JSONArray comments = response.getDataJson().getJSONArray("result");
                        for (int i = 0; i < comments.length(); i++) {
                            JSONObject obj = comments.getJSONObject(i);
                            String imageUrl = obj.getString("AVATAR");
                            String storyName = obj.getString("users_username");
                            String storyTarih = obj.getString("COMMENT");
                            String storyAciklama = obj.getString("REQDATE");
                            Long storyID = obj.getLong("COMID");
                            // optString returns an empty string if "re_emoji" is missing, whereas
                            // the getString and getLong calls above throw JSONException if their
                            // key is missing.
                            String reEmoji = obj.optString("re_emoji");

                            // Arguments go to UserComment in this order: avatar, username,
                            // COMMENT, REQDATE, COMID, re_emoji.
                            UserComment commentItem = new UserComment(imageUrl, storyName, storyTarih, storyAciklama, storyID, reEmoji);
                            fallarinizList.add(commentItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
                // Outside the try block, so comments parsed before a JSONException are still
                // shown.
                adapter.notifyDataSetChanged();

                progressBar2.setVisibility(View.GONE);
                lvWarlockComments.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(BaseResponse response) {
            }
        });
    }
}
