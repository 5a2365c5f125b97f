/*
 * Binds each Child in the list to an item_fortune card in a RecyclerView. MyViewHolder looks up
 * the card's views once per inflated row, and onBindViewHolder fills them for a position. Binding
 * loads the circle-cropped picture, shows status text and colour, and shows or hides the queue
 * position, message icon and conditional label. It also sets a tap handler that opens one of two
 * detail screens depending on getStatus(). Each show/hide and colour decision sets a value in
 * every branch, so a recycled card never keeps the previous row's state.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.Child;
import com.daltabex.application.daltabex.FortuneDetailActivity;
import com.daltabex.application.daltabex.InterpretedFortuneDetailActivity;
import com.daltabex.application.ui.CircleTransform;

import java.util.List;

public class FortunesAdapter extends RecyclerView.Adapter<FortunesAdapter.MyViewHolder> {

    /**
     * Stored as passed, not copied, so getItemCount and binding always read the caller's current
     * list.
     */
    private final List<Child> userOrderList;

    private final Context mContext;

    /**
     * Caches every child view at creation so that each later bind reuses the references instead of
     * searching the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvConditional, ucret, durumu, faladi, soru, yorum, trcid, durumuu, falid, tipp, voice, sestur, falhavuzdami, mesajvarmi, sirasi, falciadi;
        public ImageView iv, mesajicon;
        public CardView card_view;

        public MyViewHolder(View view) {
            super(view);
            iv = (ImageView) view.findViewById(R.id.thumbnail);
            mesajicon= (ImageView) view.findViewById(R.id.imageViewMesaj);
            faladi = (TextView) view.findViewById(R.id.faladi);
            ucret = (TextView) view.findViewById(R.id.ucreti);
            durumu = (TextView) view.findViewById(R.id.durumu);
            falciadi = (TextView) view.findViewById(R.id.falciadi);
            soru = (TextView) view.findViewById(R.id.soru);
            yorum = (TextView) view.findViewById(R.id.yorum);
            trcid = (TextView) view.findViewById(R.id.trcid);
            durumuu = (TextView) view.findViewById(R.id.durumuu);
            falid = (TextView) view.findViewById(R.id.falid);
            tipp = (TextView) view.findViewById(R.id.tipp);
            voice = (TextView) view.findViewById(R.id.voice);
            sestur = (TextView) view.findViewById(R.id.sestur);
            sirasi = (TextView) view.findViewById(R.id.sirasi);
            falhavuzdami = (TextView) view.findViewById(R.id.falhavuzdami);
            tvConditional = (TextView) view.findViewById(R.id.tvConditional);
            mesajvarmi = (TextView) view.findViewById(R.id.mesajvarmi);

            card_view = (CardView) view.findViewById(R.id.card_view);
        }
    }

    public FortunesAdapter(Context mContext, List<Child> userOrderList) {
        this.mContext = mContext;
        this.userOrderList = userOrderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("WallAdapter", "#REACHED 5");
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout's own size parameters apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fortune, parent, false);
        Log.e("WallAdapter", "#REACHED 5");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Captured by the click listener below; a new listener is set on every bind, so a recycled
        // card always opens the item it currently shows.
        final Child finalChild = userOrderList.get(position);
        holder.trcid.setText(finalChild.gettrcid());

        Picasso.with(mContext).load(finalChild.getfalciresim()).transform(new CircleTransform()).into(holder.iv);

        holder.faladi.setText(finalChild.gettarih());
        holder.durumuu.setText(finalChild.getfalresmi());
        holder.falid.setText(finalChild.getfalid());
        holder.falciadi.setText(finalChild.getfalciadi());
        holder.tipp.setText(finalChild.gettipp());
        holder.voice.setText(finalChild.getvoice());
        holder.sestur.setText(finalChild.getsestur());
        // Builds one label from the type, price and credit word, e.g. gettip "Tarot" and getucret
        // "50" give "Tarot | 50 " followed by the credit string.
        holder.ucret.setText(finalChild.gettip() + " | " + finalChild.getucret() + " " + mContext.getResources().getString(R.string.credit));
        // Cleared first because a recycled card may still show the pool label from an earlier row,
        // and only one branch below sets it.
        holder.falhavuzdami.setText("");
        // getdurum() must be non-null here; only this exact value is replaced by the localized
        // waiting text, and any other value is shown as it is.
        if (finalChild.getdurum().equals("Yorum bekliyor")) {
            holder.durumu.setText(mContext.getResources().getString(R.string.waiting));
            if (finalChild.getfals_byorumlasin().equals("1")) {
                holder.falhavuzdami.setText(mContext.getResources().getString(R.string.in_pool) + ' ');

            }
        } else {
            holder.durumu.setText(finalChild.getdurum());
        }
        // Colour follows getStatus, not the text: 1 gives green, 9 or -1 give purple, and every
        // other value gives red.
        if (finalChild.getStatus() == 1) {
            holder.durumu.setTextColor(mContext.getResources().getColor(R.color.green));
        } else if (finalChild.getStatus() == 9 || finalChild.getStatus() == -1) {
            holder.durumu.setTextColor(mContext.getResources().getColor(R.color.purple));
        } else {
            holder.durumu.setTextColor(mContext.getResources().getColor(R.color.red));
        }
        holder.durumuu.setText(finalChild.getdurumuu());
        holder.soru.setText(finalChild.getsoru());

        holder.yorum.setText(finalChild.getyorum());

        // getkacincisira must be an integer string, or parseInt throws; "3" becomes " (3. " plus
        // the in-order text plus ")", while "0" or negatives give empty text.
        if (Integer.parseInt(finalChild.getkacincisira()) <= 0) {
            holder.sirasi.setText("");
        } else {
            holder.sirasi.setText(" (" + finalChild.getkacincisira() + ". " + mContext.getResources().getString(R.string.in_order) + ")");
        }

        // Visibility comes from the text just set, so the position line is hidden exactly when the
        // value was zero or less.
        if (holder.sirasi.getText().length() == 0) {
            holder.sirasi.setVisibility(View.GONE);
        }else
            holder.sirasi.setVisibility(View.VISIBLE);

        // Both counts must be integer strings. A positive getmesajsayisi wins with the pink icon;
        // the gray icon appears only when that is zero or less and getfalcidanmesajsayisi is
        // positive.
        if(Integer.parseInt(finalChild.getmesajsayisi()) > 0){
            holder.mesajicon.setVisibility(View.VISIBLE);
            holder.mesajicon.setImageResource(R.drawable.ic_mail_pink_24dp);
        } else if (Integer.parseInt(finalChild.getfalcidanmesajsayisi()) > 0) {
            holder.mesajicon.setImageResource(R.drawable.ic_mail_gray_24dp);
            holder.mesajicon.setVisibility(View.VISIBLE);
        } else
            holder.mesajicon.setVisibility(View.GONE);

        // Any non-zero getConditional shows the label.
        if (finalChild.getConditional() == 0){
            holder.tvConditional.setVisibility(View.GONE);
        }else
            holder.tvConditional.setVisibility(View.VISIBLE);


        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Context con = v.getContext();
                // Status 1 opens InterpretedFortuneDetailActivity and any other status opens
                // FortuneDetailActivity; both receive the same trcid, faltype (from gettipp) and
                // falid extras.
                if(finalChild.getStatus() != 1) {
                    Intent intent = new Intent(con, FortuneDetailActivity.class);
                    intent.putExtra("trcid", finalChild.gettrcid());
                    intent.putExtra("faltype", finalChild.gettipp());
                    intent.putExtra("falid", finalChild.getfalid());
                    con.startActivity(intent);
                } else {
                    Intent intent = new Intent(con, InterpretedFortuneDetailActivity.class);
                    intent.putExtra("trcid", finalChild.gettrcid());
                    intent.putExtra("faltype", finalChild.gettipp());
                    intent.putExtra("falid", finalChild.getfalid());
                    con.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return userOrderList.size();
    }

}
