/*
 * Adapts a list of Warlock items into list rows, inflating item_warlock_change once per row that
 * has no recycled view. getView looks up the row's child views and fills them from the item at
 * that position: a circle-cropped thumbnail loaded by Picasso, the title, a queue line, a tinted
 * star rating, the price, a percent label, a status image, the year and the id. Recycled rows keep
 * old contents, so each field is written on every call.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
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

import java.util.ArrayList;
import java.util.List;

public class FalciDegistirAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Held by reference, so getCount and getItem read the caller's list as it is now.
	 */
	private final List<Warlock> movieItems;
	private LayoutInflater inflater;
	private ArrayList<Warlock> arraylist;

	public FalciDegistirAdapter(Activity activity, List<Warlock> movieItems) {
		this.activity = activity;
		this.movieItems = movieItems;

	}

	@Override
	public int getCount() {
		return movieItems.size();
	}

	@Override
	public Object getItem(int location) {
		return movieItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row arrives here with whatever the previous item wrote into it.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_warlock_change, null);
		ImageView thumbnail = (ImageView) convertView
				.findViewById(R.id.thumbnail);
		TextView yld = (TextView) convertView.findViewById(R.id.title);
		ImageView oi = (ImageView) convertView.findViewById(R.id.renk);
		RatingBar yp = (RatingBar) convertView.findViewById(R.id.rating);
		TextView yr = (TextView) convertView.findViewById(R.id.genre);
		TextView yl = (TextView) convertView.findViewById(R.id.releaseYear);
		TextView bekleyensayisi = (TextView) convertView.findViewById(R.id.tvQueue);
		TextView ucretb = (TextView) convertView.findViewById(R.id.ucretb);
		TextView irdi = (TextView) convertView.findViewById(R.id.tvTellerID);
		// Layer 2 of the rating bar's layer list is the filled-star layer, and SRC_ATOP tints only
		// its opaque pixels, so the empty stars keep their look.
		LayerDrawable stars = (LayerDrawable) yp.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#FFD717"),
				PorterDuff.Mode.SRC_ATOP);
		Warlock m = movieItems.get(position);
		Picasso.with(activity).load(m.getThumbnailUrl())
				.transform(new CircleTransform()).into(thumbnail);
		yld.setText(m.getTitle());

		if(m.getQueue()>0){
			// Html.fromHtml renders the tags, so only the number is bold; a queue of 3 shows just
			// the 3 in bold.
			String bekleyensayisi_text = "Sırada <b>" + m.getQueue() + "</b> falı var.";
			bekleyensayisi.setText(Html.fromHtml(bekleyensayisi_text));
		}
		else{
			// Clearing is needed because a recycled row may still show another item's queue line.
			bekleyensayisi.setText("");
		}



		// The rating string must parse as a float: "4.5" fills four and a half stars, and a
		// non-numeric value throws NumberFormatException.
		yp.setRating(Float.parseFloat(m.getRating()));
		String ucret = m.getUcretb();
		ucretb.setText(ucret);
		String iletr="% " + m.getGenre();
		yr.setText(iletr);

		// Exact equality picks one of eight drawables; any other value, such as 1.5, falls back to
		// the same image as 0.5.
		if (m.getOnlineStatusId() == 0.5) {
			oi.setImageResource(R.drawable.mor);
		} else if (m.getOnlineStatusId() == 1.0) {
			oi.setImageResource(R.drawable.yesil);
		} else if (m.getOnlineStatusId() == 2) {
			oi.setImageResource(R.drawable.turuncu);
		} else if (m.getOnlineStatusId() == 2.5) {
			oi.setImageResource(R.drawable.mavi);
		} else if (m.getOnlineStatusId() == 3) {
			oi.setImageResource(R.drawable.kirmizi);
		} else if (m.getOnlineStatusId() == 4) {
			oi.setImageResource(R.drawable.sari);
		} else if (m.getOnlineStatusId() == 5) {
			oi.setImageResource(R.drawable.gri);
		} else if (m.getOnlineStatusId() == 6) {
			oi.setImageResource(R.drawable.siyah);
		} else {
			oi.setImageResource(R.drawable.mor);
		}

		yl.setText(String.valueOf(m.getYear()));
		irdi.setText(m.getid());
		return convertView;
	}

}
