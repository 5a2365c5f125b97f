/*
 * Supplies ViewPager pages for a list of FallarinizModel items. Each page inflates galeridet_row
 * and shows the item's getfalciresim image through Picasso, with no click handling.
 * instantiateItem returns the page view itself as the key, so isViewFromObject compares by
 * identity and destroyItem removes that view.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.FallarinizModel;

import java.util.List;

public class ViewPagerAdapterDetay extends PagerAdapter {

    private final List<FallarinizModel> FallarinizItems;
    private final Activity activity;
    private LayoutInflater inflater;

    public ViewPagerAdapterDetay(Activity activity, List<FallarinizModel> FallarinizItems) {
        this.activity = activity;
        this.FallarinizItems = FallarinizItems;
    }

    @Override
    public int getCount() {
        return FallarinizItems.size();
    }

    public Object getItem(int position) {
        return FallarinizItems.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched from the activity once and reused for later pages.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.galeridet_row, container, false);

        FallarinizModel falciFallarinizModel = FallarinizItems.get(position);

        ImageView falciResim = view.findViewById(R.id.thumbnail);

        Picasso.with(activity)
                .load(falciFallarinizModel.getfalciresim())
                .into(falciResim);

        // PagerAdapter expects instantiateItem to add the page to the container itself;
        // destroyItem removes it again.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Item ids are the positions, so an item's id changes if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }
}
