/*
 * Fetches a warlock's active hours once per view and draws them as a grid of 24 hour labels for
 * each of 7 days, each day in its own LinearLayout, Monday to Sunday. onActivityCreated looks up
 * the seven day rows and the progress bar, then calls getWorkingHours only while isFirst is true;
 * onDestroyView sets the flag back. On success, the aktif_saatler string from the reply sets each
 * label's colour: black when it contains that label's day_hour tag, gray when it does not.
 */
package com.daltabex.application.fragment.WarlockProfileFragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Utils;

import org.json.JSONException;

public class WorkingHoursFragment extends Fragment {


    private LinearLayout llMonday;
    private LinearLayout llTuesday;
    private LinearLayout llWednesday;
    private LinearLayout llThursday;
    private LinearLayout llFriday;
    private LinearLayout llSaturday;
    private LinearLayout llSunday;
    private ProgressBar progressBar3;
    /**
     * The fetch runs only on the first onActivityCreated of each view. It is set again when the
     * view is destroyed, so a later view of the same instance fetches again.
     */
    private boolean isFirst = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_working_hours, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirst = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        llMonday = getView().findViewById(R.id.llMonday);
        llTuesday = getView().findViewById(R.id.llTuesday);
        llWednesday = getView().findViewById(R.id.llWednesday);
        llThursday = getView().findViewById(R.id.llThursday);
        llFriday = getView().findViewById(R.id.llFriday);
        llSaturday = getView().findViewById(R.id.llSaturday);
        llSunday = getView().findViewById(R.id.llSunday);
        progressBar3 = getView().findViewById(R.id.progressBar3);

        if (isFirst) {
            getWorkingHours();
            isFirst = false;

        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e("Visible", "#REACHED");
        }
    }

    private void getWorkingHours() {

        WebServices.getWorkingHours(Globals.getInstance().getWarlockid(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    Log.e("WorkingHours", response.getDataJson().toString());

                    try {
                        // The active hours come back as one string, which is searched below for
                        // each day_hour tag.
                        String workingHours = response.getDataJson().getJSONObject("result").getString("aktif_saatler");
                        int bigFontSize;
                        // 8 stays the small size unless the second dimension lookup succeeds. If
                        // either lookup throws, for example because getContext() returns null, the
                        // big size falls back to 14.
                        int smallFontSize = 8;
                        try {
                            bigFontSize = (int) getContext().getResources().getDimensionPixelSize(R.dimen.text_medium);
                            smallFontSize = (int) getContext().getResources().getDimensionPixelSize(R.dimen.text_tiny);
                        } catch (Exception ea) {
                            bigFontSize = 14;
                        }
                        try {
                            // Labels are added only while the activity is not finishing. Any
                            // exception while building them is swallowed by the catch below, which
                            // leaves the rows partly filled.
                            if (!getActivity().isFinishing()) {
                                // i selects the day row (0 is Monday through 6 is Sunday, by the
                                // chain below) and j is the hour 0 to 23, giving 168 labels.
                                for (int i = 0; i < 7; i++) {


                                    for (int j = 0; j < 24; j++) {
                                        TextView text = new TextView(getActivity());
                                        // Hours below 10 get a leading zero, so 7 becomes "07" and
                                        // 13 stays "13".
                                        String hourText = (j < 10) ? ("0" + j) : ("" + j);

                                        // Tag is "day_hour", looked up in the active hours string
                                        if (j < 10) {
                                            // Example: Wednesday (i 2) at hour 5 is tagged "2_05",
                                            // and at hour 13 "2_13".
                                            text.setTag(i + "_0" + j);
                                        } else {
                                            text.setTag(i + "_" + j);
                                        }

                                        // AbsoluteSizeSpan with an int size is in pixels, which
                                        // matches getDimensionPixelSize above.
                                        SpannableString bigHour = new SpannableString(hourText);
                                        bigHour.setSpan(new AbsoluteSizeSpan(bigFontSize), 0, hourText.length(),
                                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                                        SpannableString smallPostfix = new SpannableString(":00");
                                        smallPostfix.setSpan(new AbsoluteSizeSpan(smallFontSize), 0, ":00".length(),
                                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                                        // Gives labels such as "07 :00", with the hour in the big
                                        // size and ":00" in the small one.
                                        text.setText(TextUtils.concat(bigHour, " ", smallPostfix));

                                        // A plain substring test: the tag counts as active
                                        // wherever it appears in the string.
                                        if (workingHours.contains(text.getTag().toString())) {
                                            text.setTextColor(getResources().getColor(R.color.black));
                                        } else {
                                            text.setTextColor(getResources().getColor(R.color.gray));
                                        }

                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        text.setLayoutParams(layoutParams);


                                        if (i == 0) {
                                            llMonday.addView(text);
                                        } else if (i == 1) {
                                            llTuesday.addView(text);
                                        } else if (i == 2) {
                                            llWednesday.addView(text);
                                        } else if (i == 3) {
                                            llThursday.addView(text);
                                        } else if (i == 4) {
                                            llFriday.addView(text);
                                        } else if (i == 5) {
                                            llSaturday.addView(text);
                                        } else if (i == 6) {
                                            llSunday.addView(text);
                                        }
                                    }

                                }
                            }

                        } catch (Exception e) {
                        }


                    } catch (JSONException e) {
                        Log.e("WorkingHours", e.toString());
                        e.printStackTrace();
                    }
                } else {
                    Utils.errorToast(getContext(), response.getMessage());
                }
                // Reached after a success, an error status and a caught JSONException alike, so
                // the spinner is hidden in each of these cases.
                progressBar3.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A failed request only logs the message with an empty tag; the progress bar is
                // left visible.
                Log.e("", response.getMessage());
            }

        });

    }

}
