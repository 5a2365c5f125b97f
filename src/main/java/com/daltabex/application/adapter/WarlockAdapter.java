/*
 * Backs a list widget with one warlock_row per Warlock, showing a circular Picasso thumbnail, a
 * title and a percentage rating drawn both as stars and as text. Rows are recycled through
 * convertView. Each getView call looks up the child views again and rebinds all of them.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.Warlock;
import com.daltabex.application.ui.CircleTransform;

import java.util.List;

public class WarlockAdapter extends BaseAdapter {
    private final Activity activity;
    private LayoutInflater inflater;
    private final List<Warlock> warlockList;

    public WarlockAdapter(Activity activity, List<Warlock> warlockList) {
        this.activity = activity;
        this.warlockList = warlockList;
    }

    @Override
    public int getCount() {
        return warlockList.size();
    }

    @Override
    public Object getItem(int location) {
        return warlockList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row's place in the list, not the
        // Warlock.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the Activity on the first call and cached for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is; every view is rebound below, so nothing from the
        // previous Warlock stays visible.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.warlock_row, null);


        // getting warlock data for the row
        Warlock m = warlockList.get(position);




        ImageView thumbNail = convertView.findViewById(R.id.thumbnail);
        TextView title = convertView.findViewById(R.id.title);
        RatingBar client_like = convertView.findViewById(R.id.rating);
        TextView client_like_text =convertView.findViewById(R.id.ratingTextView);

        // Layer 2 of a RatingBar's progress drawable is the filled-star layer; SRC_ATOP tints it a
        // fixed yellow.
        LayerDrawable stars = (LayerDrawable) client_like.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FFD717"), PorterDuff.Mode.SRC_ATOP);

        Picasso.with(activity)
                .load(m.getThumbnailUrl())
                .transform(new CircleTransform())
                .into(thumbNail);
        title.setText(m.getTitle());

        // rating is a percentage, shown on a five-star scale
        client_like.setRating(Float.parseFloat(m.getRating())*5/100);
        // getRating must parse as a number. Example: "80" gives 80*5/100 = 4 stars above and the
        // text "%80" here.
        client_like_text.setText("%" + m.getRating());



        return convertView;
    }


}
