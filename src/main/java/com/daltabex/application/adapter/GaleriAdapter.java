/*
 * Supplies rows for a list-style view from a list of FallarinizModel items, with one galeri_row
 * layout per item. getView reuses a recycled row when one is passed in and loads the item's image
 * with Picasso. The item's name field decides whether the image is flipped or the name is shown as
 * text.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.FallarinizModel;

import java.util.List;

public class GaleriAdapter extends BaseAdapter {
    private final Activity activity;
    private LayoutInflater inflater;
    private final List<FallarinizModel> FallarinizItems;
    public GaleriAdapter(Activity activity, List<FallarinizModel> FallarinizItems) {
        this.activity = activity;
        this.FallarinizItems = FallarinizItems;
    }
    @Override
    public int getCount() {
        return FallarinizItems.size();
    }
    @Override
    public Object getItem(int location) {
        return FallarinizItems.get(location);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the activity on the first getView call and kept in the
        // field for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null convertView is a recycled row and is reused as is; only a missing row is
        // inflated.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.galeri_row, null);

        ImageView thumbNail = (ImageView) convertView
                .findViewById(R.id.thumbnail);

        TextView tvNumber = (TextView) convertView
                .findViewById(R.id.tvNumber);
        // getting the model for the row
        FallarinizModel m = FallarinizItems.get(position);
        // "ters" loads the image turned 180 degrees and "duz" loads it upright. Any other value
        // loads it upright and writes that value into tvNumber. A null name throws here.
        if (m.getfalciadi().equals("ters")) {
            Picasso.with(convertView.getContext()).load(m.getfalciresim()).rotate(180).into(thumbNail);
        } else if (m.getfalciadi().equals("duz")){
            Picasso.with(convertView.getContext()).load(m.getfalciresim()).into(thumbNail);
        } else {
            Picasso.with(convertView.getContext()).load(m.getfalciresim()).into(thumbNail);
            tvNumber.setText(m.getfalciadi());
        }
        return convertView;
    }
}
