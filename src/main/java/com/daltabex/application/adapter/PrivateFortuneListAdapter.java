/*
 * Feeds private fortune rows to a list-style view, inflating private_fortune_list_row only when no
 * recycled row is given. Each call looks up the thumbnail and three text views, then fills them
 * from the PrivateFortune at that position. The picture path is appended to the app's host address
 * and loaded through Picasso with a CircleTransform.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.PrivateFortune;
import com.daltabex.application.ui.CircleTransform;

import java.util.List;

public class PrivateFortuneListAdapter extends BaseAdapter {
    private final Activity activity;
    private LayoutInflater inflater;
    private final List<PrivateFortune> privateFortuneItems;

    public PrivateFortuneListAdapter(Activity activity, List<PrivateFortune> fortuneItems) {
        this.activity = activity;
        this.privateFortuneItems = fortuneItems;
    }
    CountDownTimer mCountDownTimer;

    @Override
    public int getCount() {
        return privateFortuneItems.size();
    }

    @Override
    public Object getItem(int location) {
        return privateFortuneItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    TextView mTextView;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is taken from the activity's system services on first use and cached in the
        // field.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A passed-in row is reused; only when none is given is a new row inflated, with no
        // parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.private_fortune_list_row, null);
        }


        // Thumbnail image
        ImageView imageThumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        // Fortune name
        TextView faladiText = (TextView) convertView.findViewById(R.id.faladi);
        // Teller name
        TextView tellerNameText = (TextView) convertView.findViewById(R.id.tellerName);
        // Cost
        TextView costText = (TextView) convertView.findViewById(R.id.cost);

        // getting fortune data for the row
        PrivateFortune m = privateFortuneItems.get(position);

        // Thumbnail
        Picasso.with(activity).load("https://www.app-host.example/" + m.getFortunePictureURL()).transform(new CircleTransform()).into(imageThumbnail);

        // Title
        faladiText.setText(m.getFortuneName());

        // The teller field shows the user name from the model.
        tellerNameText.setText(m.getUserName());

        // Cost
        costText.setText(m.getCost());
        // When a row is reused, the same view is returned, and its old values have been
        // overwritten by this call's text and image loads.
        return convertView;
    }

}
