/*
 * Supplies ViewPager pages for a list of FallarinizModel items. Each page inflates fincan_res and
 * loads the item's getfalciresim image with Picasso. Tapping a page opens GaleriDetay with the
 * item's getfalciadi value as the "falid" extra. instantiateItem returns the page view itself as
 * the key, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.FallarinizModel;
import com.daltabex.application.ui.GaleriDetay;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private final List<FallarinizModel> FallarinizItems;
    /**
     * Created from the activity on the first instantiateItem and reused for every later page.
     */
    private LayoutInflater inflater;
    private final Activity activity;

    public ViewPagerAdapter(Activity activity, List<FallarinizModel> FallarinizItems) {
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
    public Object instantiateItem(ViewGroup container, final int position) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.fincan_res, container, false);

        final FallarinizModel falciFallarinizModel = FallarinizItems.get(position);

        ImageView falciResim = view.findViewById(R.id.thumbnail);

        // An exception thrown by the Picasso call is caught and logged with the image address, so
        // the page is still added without its image.
        try {
            Picasso.with(activity)
                    .load(falciFallarinizModel.getfalciresim())
                    .into(falciResim);
        } catch (Exception e) {
            Log.e("ViewPagerAdapter_62", falciFallarinizModel.getfalciresim() + " ");
        }

        // The listener captures this page's model, so each page opens the gallery detail for its
        // own item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();

                Intent intent = new Intent(context, GaleriDetay.class);
                intent.putExtra("falid", falciFallarinizModel.getfalciadi());
                Log.e("ViewPagerAdapter", falciFallarinizModel.getfalciadi());
                context.startActivity(intent);
            }
        });

        // PagerAdapter leaves adding the page to instantiateItem; destroyItem undoes this.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public long getItemId(int position) {
        return position;
    }
}
