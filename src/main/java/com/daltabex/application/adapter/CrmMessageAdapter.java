/*
 * Lists CrmMessage support threads in a ListView, showing the subject, date, text and a status
 * badge whose background depends on the status string. Tapping a row opens a
 * ShowAndSendCrmMessagesFragment for that message. Its listener redraws the list after a send or a
 * cancel, and removes the message from the shared list when it is deleted there.
 */
package com.daltabex.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltabex.application.R;
import com.daltabex.application.fragment.ShowAndSendCrmMessagesFragment;
import com.daltabex.application.model.CrmMessage;

import java.util.List;

public class CrmMessageAdapter extends BaseAdapter {

	private final Activity activity;
	private LayoutInflater inflater;
	private final List<CrmMessage> messageItems;

	public CrmMessageAdapter(Activity activity, List<CrmMessage> messageItems) {
		this.activity = activity;
		this.messageItems = messageItems;
	}

	@Override
	public int getCount() {
		return messageItems.size();
	}

	@Override
	public Object getItem(int location) {
		return messageItems.get(location);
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
		if (convertView == null)
			convertView = inflater.inflate(R.layout.destek_listrow, null);

		TextView yazan =  convertView.findViewById(R.id.yazan);
		TextView idsi =  convertView.findViewById(R.id.idsi);
		TextView tarih = convertView.findViewById(R.id.tarih);
		TextView yorum =  convertView.findViewById(R.id.yorum);

		// getting message data for the row
		final CrmMessage m = messageItems.get(position);

		yazan.setText(m.getSubject());
		tarih.setText(m.getDate());
		yorum.setText(m.getMessage());
		idsi.setText(m.getStatus());
		// These are exact, case-sensitive matches. A status outside these five values sets no
		// background in this method.
		if(m.getStatus().equals("bekliyor"))
			idsi.setBackgroundResource(R.drawable.rect_rounded_orange);
		else if(m.getStatus().equals("inceleniyor"))
			idsi.setBackgroundResource(R.drawable.rect_rounded_blue);
		else if(m.getStatus().equals("cevaplandı"))
			idsi.setBackgroundResource(R.drawable.rect_rounded_green);
		else if(m.getStatus().equals("serviste"))
			idsi.setBackgroundResource(R.drawable.rect_rounded_pink);
		else if(m.getStatus().equals("kapatıldı"))
			idsi.setBackgroundResource(R.drawable.rect_rounded_black);
		// A new listener on each bind captures this row's final m, so the dialog opens for the
		// item now shown rather than one the recycled view held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAndSendCrmMessagesFragment showAndSendMessagesFragment= new ShowAndSendCrmMessagesFragment();
				showAndSendMessagesFragment.setMessage(m);
				showAndSendMessagesFragment.setOnMessageSendListener(new ShowAndSendCrmMessagesFragment.MessageSendListener() {
					@Override
					public void onMessagesSend() {
						notifyDataSetChanged();
					}

					@Override
					public void onCancel() {
						notifyDataSetChanged();
					}

					// Removes the message from the same list that getCount reads, so the row
					// disappears on the redraw that follows.
					@Override
					public void onMessageDeleted(CrmMessage c) {
						messageItems.remove(c);
						notifyDataSetChanged();
					}
				});
				showAndSendMessagesFragment.show(activity.getFragmentManager(), "ShowAndSendMessagesFragment");
			}
		});

		return convertView;
	}

}
