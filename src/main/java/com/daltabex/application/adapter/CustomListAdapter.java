/*
 * Fills ListView rows for Warlock entries: a circular thumbnail, title, price, fan count, id, star
 * rating, queue text and an online-status dot. The entry's ordering-mode string decides which
 * metric is visible: stars with a percentage, the fan count, or the VIP status. A numeric status
 * id picks the dot's drawable. Rows are recycled through convertView, and each bind looks up every
 * child view again before writing the item's data.
 */
package com.daltabex.application.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.util.Log;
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

@SuppressLint("InflateParams")
public class CustomListAdapter extends BaseAdapter {

	private final Activity activity;
	private LayoutInflater inflater;
	private final List<Warlock> movieItems;
	private ArrayList<Warlock> arraylist;

	public CustomListAdapter(Activity activity, List<Warlock> movieItems) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Custom Layout
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_warlock, null);
		}

		// thumbnail image
		ImageView thumbNail =  convertView.findViewById(R.id.thumbnail);
		TextView title =  convertView.findViewById(R.id.title);
		TextView idi =  convertView.findViewById(R.id.idsiiii);
		ImageView renk = convertView.findViewById(R.id.renk);
		RatingBar rating =  convertView.findViewById(R.id.rating);
		TextView genre =  convertView.findViewById(R.id.genre);
		TextView year =  convertView.findViewById(R.id.releaseYear);
		TextView hk =  convertView.findViewById(R.id.hk);
		TextView ucret=  convertView.findViewById(R.id.ucreta);
		TextView fan= convertView.findViewById(R.id.hayran);
		TextView fala= convertView.findViewById(R.id.tvQueue);
		TextView tvfan= convertView.findViewById(R.id.tvFan);
		TextView tvstatu= convertView.findViewById(R.id.tvStatu);
		// In the standard RatingBar layer-list, index 2 is the progress layer, so the SRC_ATOP
		// tint colors only the filled stars. A progress drawable that is not a LayerDrawable
		// throws ClassCastException here.
		LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#FFD717"), PorterDuff.Mode.SRC_ATOP);

		// getting warlock data for the row
		Warlock m = movieItems.get(position);

		// thumbnail image
		Picasso.with(activity).load(m.getThumbnailUrl()).transform(new CircleTransform()).error(R.drawable.proresim).into(thumbNail);
		// title
		title.setText(m.getTitle());
		ucret.setText(m.getucretii());
		// The rating is parsed from a string on every bind. Null throws NullPointerException and
		// non-numeric text throws NumberFormatException, and both escape getView.
		rating.setRating(Float.parseFloat(m.getRating()));
		fan.setText(m.gethayran());
		idi.setText(m.getid());
		hk.setText(m.gethk());
		// Prefixes the percentage, e.g. a getGenre value of "92" shows as "% 92".
		genre.setText("% " +m.getGenre());
		tvfan.setText(m.gethayran()+" "+activity.getResources().getString(R.string.fan));
		tvstatu.setText(m.getVIP());
		// The visible metric is chosen by the mode string. "yuzdelik" and any unmatched value show
		// the stars and percentage, "hayran_sayisi" shows only the fan line, and "vip" shows only
		// the status line. Every branch sets all four views, because a recycled row may carry
		// another mode's visibility.
		if(m.getSıralama().equals("yuzdelik")){
			tvfan.setVisibility(View.GONE);
			tvstatu.setVisibility(View.GONE);
			rating.setVisibility(View.VISIBLE);
			genre.setVisibility(View.VISIBLE);
		}
		else if(m.getSıralama().equals("hayran_sayisi")) {
			tvfan.setVisibility(View.VISIBLE);
			tvstatu.setVisibility(View.GONE);
			rating.setVisibility(View.GONE);
			genre.setVisibility(View.GONE);
		}
		else if(m.getSıralama().equals("vip")) {
			tvfan.setVisibility(View.GONE);
			tvstatu.setVisibility(View.VISIBLE);
			rating.setVisibility(View.GONE);
			genre.setVisibility(View.GONE);
		}
		else
		{
			tvfan.setVisibility(View.GONE);
			tvstatu.setVisibility(View.GONE);
			rating.setVisibility(View.VISIBLE);
			genre.setVisibility(View.VISIBLE);
		}

		Log.e("Falci Status",m.getYear());
		// A queue of zero or less clears the text so a recycled row shows no count. A positive
		// count is rendered in bold through Html.fromHtml.
		if(m.getQueue()>0)
			fala.setText(Html.fromHtml("Sırada <b>"+m.getQueue()+"</b> falı var."));
		else
			fala.setText("");
		// These double comparisons match only exact values such as 0.5 or 2.5. An id matching none
		// of them sets no drawable in this method.
		if(m.getOnlineStatusId() == 0.5)
			renk.setImageResource(R.drawable.mor);
		else if(m.getOnlineStatusId() == 1)
			renk.setImageResource(R.drawable.yesil);
		else if(m.getOnlineStatusId() == 2)
			renk.setImageResource(R.drawable.turuncu);
		else if(m.getOnlineStatusId() == 2.5)
			renk.setImageResource(R.drawable.mavi);
		else if(m.getOnlineStatusId() == 3)
			renk.setImageResource(R.drawable.kirmizi);
		else if(m.getOnlineStatusId() == 4)
			renk.setImageResource(R.drawable.sari);
		else if(m.getOnlineStatusId() == 5)
			renk.setImageResource(R.drawable.gri);
		else if(m.getOnlineStatusId() == 6)
			renk.setImageResource(R.drawable.siyah);

		year.setText(String.valueOf(m.getYear()));


		return convertView;
	}

}
