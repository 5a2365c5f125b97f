/*
 * Backs a ListView of CrmMessage replies, filling each row with a picture, author, date and
 * message text. deleteItem removes an entry from the shared list and redraws the view. The
 * constructor also builds a non-cancelable ProgressDialog with a deleting message.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.CrmMessage;

import java.util.ArrayList;

public class CrmCommentAdapter extends BaseAdapter {

	private final Activity activity;
	private LayoutInflater inflater;
	private final ArrayList<CrmMessage> messageList;
	private final ProgressDialog pDialog;


	public CrmCommentAdapter(Activity activity, ArrayList<CrmMessage> messageItems) {
		this.activity = activity;
		this.messageList = messageItems;

		pDialog = new ProgressDialog(activity);
		pDialog.setMessage(activity.getResources().getString(R.string.comment_deleting));
		pDialog.setCancelable(false);
	}

	/**
	 * List.remove uses equals and removes only the first match. A message not in the list leaves
	 * the list unchanged but still triggers a redraw.
	 */
	public void deleteItem(CrmMessage c) {
		messageList.remove(c);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int location) {
		return messageList.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes when an earlier entry is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Custom Layout
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as is, and every field below is written again so nothing from
		// its former message stays visible.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_crm_answer, null);

		ImageView resim =  convertView.findViewById(R.id.resim);
		TextView yazan =  convertView.findViewById(R.id.yazan);
		TextView tarih = convertView.findViewById(R.id.tarih);
		TextView yorum =  convertView.findViewById(R.id.yorum);

		CrmMessage m= messageList.get(position);

		Picasso.with(activity).load(m.getImageURL()).into(resim);
		yazan.setText(m.getUser());
		tarih.setText(m.getDate());
		yorum.setText(m.getMessage());


		return convertView;
	}

}
