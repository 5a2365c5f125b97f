/*
 * Displays a scrolling list of messages in a RecyclerView. Each row is plain text, card pictures
 * or images, and it uses one of six bubble layouts chosen from the message's type and sender, with
 * a loading row for anything else. Each list entry is a map whose "feed" value carries the message
 * and whose "id" value is its Firestore document id under fals/{falId}/messages. Binding a row
 * fills in its text, time, thumbnails and status icon, and also writes status changes back to
 * Firestore, so scrolling a message into view can change its stored status. When the last row is
 * bound, the adapter asks its OnLoadMoreListener for more data once, then stays locked until
 * notifyDataChanged is called; setMoreDataAvailable(false) stops further requests.
 */
package com.daltabex.application.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.loader.ImageLoader;
import com.daltabex.application.R;
import com.daltabex.application.model.LiveFortuneMessageFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveFortuneMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The adapter keeps the caller's list by reference and does not copy it, so the caller adds
     * new pages to this same list and then calls notifyDataChanged. Each map must hold a
     * LiveFortuneMessageFeed under "feed", and a document id under "id" for rows whose status gets
     * written back.
     */
    private final List<Map<String, Object>> mList;
    /**
     * Document id of the parent under the "fals" collection; every status write in the holders
     * targets fals/{falId}/messages/{id}.
     */
    private final String falId;

    private final String TAG = "LiveFortuneMessageAdapter";

    /**
     * Own-message view types use 10 to 12 and other-sender types use 20 to 22. In each group the
     * last digit is 0 for text, 1 for a single card or image and 2 for several. They must stay
     * distinct from SHOW_LOADING (1), because getItemViewType and onCreateViewHolder both switch
     * on these values.
     */
    private final int ADD_MY_TEXT_MESSAGE = 10;
    private final int ADD_MY_SINGLE_IMAGE_CARD_MESSAGE = 11;
    private final int ADD_MY_MULTIPLE_IMAGE_CARD_MESSAGE = 12;
    private final int ADD_OTHER_TEXT_MESSAGE = 20;
    private final int ADD_OTHER_SINGLE_IMAGE_CARD_MESSAGE = 21;
    private final int ADD_OTHER_MULTIPLE_IMAGE_CARD_MESSAGE = 22;

    private static final int ADD_NEW_DATA = 0;
    /**
     * Returned by getItemViewType for any type string it does not recognise; onCreateViewHolder
     * turns it into a row_load row.
     */
    private static final int SHOW_LOADING = 1;

    private OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeat load requests while one is outstanding. isMoreDataAvailable is set
     * by the caller and stops requests once no more data remains. The starting values let the
     * first bind of the last row fire a request.
     */
    private boolean isLoading = false, isMoreDataAvailable = true;

    public LiveFortuneMessageAdapter(Context mContext, List<Map<String, Object>> list, String falId) {
        this.mContext = mContext;
        this.mList = list;
        this.falId = falId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater li = LayoutInflater.from(mContext);

        switch (viewType) {

            case ADD_MY_TEXT_MESSAGE:

                // attachToRoot is false, so the inflated view takes its layout params from the
                // RecyclerView but is not added to it here; the RecyclerView attaches it itself.
                return new MyTextMessageHolder(li.inflate(R.layout.my_text_message, parent, false));

            case ADD_MY_SINGLE_IMAGE_CARD_MESSAGE:

                return new MySingleImageCardMessageHolder(li.inflate(R.layout.my_single_image_and_card_message, parent, false));

            case ADD_MY_MULTIPLE_IMAGE_CARD_MESSAGE:

                return new MyMultipleImageCardMessageHolder(li.inflate(R.layout.my_multiple_image_and_card_message, parent, false));

            case ADD_OTHER_TEXT_MESSAGE:

                return new OtherTextMessageHolder(li.inflate(R.layout.other_text_message, parent, false));

            case ADD_OTHER_SINGLE_IMAGE_CARD_MESSAGE:

                return new OtherSingleImageCardMessageHolder(li.inflate(R.layout.other_single_image_and_card_message, parent, false));

            case ADD_OTHER_MULTIPLE_IMAGE_CARD_MESSAGE:

                return new OtherMultipleImageCardMessageHolder(li.inflate(R.layout.other_multiple_image_and_card_message, parent, false));

            // SHOW_LOADING falls through to default, so it and any unmatched view type inflate
            // row_load.
            case SHOW_LOADING:

            default:

                return new LoadHolder(li.inflate(R.layout.row_load, parent, false));

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding the last position (position >= size - 1) starts a load. isLoading is set before
        // the callback, so rebinding the last row, for example while scrolling back and forth,
        // does not request the same page again; only notifyDataChanged clears it. With a 20-entry
        // list, binding position 19 fires one onLoadMore, and binding position 19 again fires
        // nothing until notifyDataChanged runs.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {

            isLoading = true;

            loadMoreListener.onLoadMore();

        }

        // Dispatches on the same view type that chose the holder, so each cast matches the holder
        // onCreateViewHolder built. SHOW_LOADING has no case, so loading rows are left as
        // inflated.
        switch (getItemViewType(position)) {

            case ADD_MY_TEXT_MESSAGE:

                ((LiveFortuneMessageAdapter.MyTextMessageHolder) holder).bindData(mList.get(position));
                break;

            case ADD_MY_SINGLE_IMAGE_CARD_MESSAGE:

                ((LiveFortuneMessageAdapter.MySingleImageCardMessageHolder) holder).bindData(mList.get(position));

                break;

            case ADD_MY_MULTIPLE_IMAGE_CARD_MESSAGE:

                ((LiveFortuneMessageAdapter.MyMultipleImageCardMessageHolder) holder).bindData(mList.get(position));

                break;

            case ADD_OTHER_TEXT_MESSAGE:

                ((LiveFortuneMessageAdapter.OtherTextMessageHolder) holder).bindData(mList.get(position));

                break;

            case ADD_OTHER_SINGLE_IMAGE_CARD_MESSAGE:

                ((LiveFortuneMessageAdapter.OtherSingleImageCardMessageHolder) holder).bindData(mList.get(position));

                break;

            case ADD_OTHER_MULTIPLE_IMAGE_CARD_MESSAGE:

                ((LiveFortuneMessageAdapter.OtherMultipleImageCardMessageHolder) holder).bindData(mList.get(position));

                break;

        }

    }

    @Override
    public int getItemViewType(int position) {

        // Every entry must hold a LiveFortuneMessageFeed under "feed" with non-null type and
        // from_type, since the cast and the equals calls here run unguarded. A from_type of
        // exactly "user" picks the own-message layouts, and any other value picks the other-sender
        // ones. For example, type "multiple images" with from_type "admin" gives 22, while a type
        // such as "audio" gives SHOW_LOADING whatever the sender.
        LiveFortuneMessageFeed fm = (LiveFortuneMessageFeed) mList.get(position).get("feed");

        if (fm.getType().equals("text")) {

            if (fm.getFrom_type().equals("user")) {

                return ADD_MY_TEXT_MESSAGE;

            } else {

                return ADD_OTHER_TEXT_MESSAGE;

            }

        } else if (fm.getType().equals("single card") || fm.getType().equals("single image")) {

            if (fm.getFrom_type().equals("user")) {

                return ADD_MY_SINGLE_IMAGE_CARD_MESSAGE;

            } else {

                return ADD_OTHER_SINGLE_IMAGE_CARD_MESSAGE;
            }

        } else if (fm.getType().equals("multiple cards") || fm.getType().equals("multiple images")) {

            if (fm.getFrom_type().equals("user")) {

                return ADD_MY_MULTIPLE_IMAGE_CARD_MESSAGE;

            } else {

                return ADD_OTHER_MULTIPLE_IMAGE_CARD_MESSAGE;

            }

        }

        return SHOW_LOADING;

    }

    @Override
    public int getItemCount() {

        // Counts every entry, loading rows included, so the load-more check in onBindViewHolder
        // treats the final entry as the end whatever its type.
        return mList.size();

    }

    /**
     * Holder for the row_load layout; nothing is bound to it.
     */
    private static class LoadHolder extends RecyclerView.ViewHolder {

        LoadHolder(View itemView) {

            super(itemView);

        }

    }

    /**
     * Passing false stops onBindViewHolder from calling onLoadMore until true is passed back.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {

        isMoreDataAvailable = moreDataAvailable;

    }

    /**
     * Call after the shared list has changed for a loaded page. It redraws every row and then
     * clears isLoading, which lets the new last row trigger the next load.
     */
    public void notifyDataChanged() {

        Log.e(TAG, "notifyDataChanged: ÇALIŞTIIIIIIIIII");

        notifyDataSetChanged();

        isLoading = false;

    }

    class MyTextMessageHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout rlContainer;
        private final TextView tvMessage, tvCreatedAt;
        private final ImageView ivStatus;

        MyTextMessageHolder(View itemView) {

            super(itemView);

            rlContainer = itemView.findViewById(R.id.rlContainer);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvCreatedAt = itemView.findViewById(R.id.tvCreatedAt);
            ivStatus = itemView.findViewById(R.id.ivStatus);

        }

        /**
         * A failed cast in the try block leaves fm null, and the row is then left unbound.
         */
        void bindData(Map<String, Object> obj) {

            LiveFortuneMessageFeed fm = null;

            try {

                fm = (LiveFortuneMessageFeed) obj.get("feed");

            } catch (Exception ignored) {
            }

            if (fm != null) {

                if (!TextUtils.isEmpty(fm.getMessage())) {

                    tvMessage.setText(fm.getMessage());

                }

                if (fm.getCreated_at() != null) {

                    // The millisecond value from created_at's getTime() is formatted as 24-hour
                    // hour and minute in the device's default time zone, for example 14:05.
                    String at = DateFormat.format("HH:mm", fm.getCreated_at().getTime()).toString();

                    tvCreatedAt.setText(at);

                    // A status of 0 is raised to 1 at fals/{falId}/messages/{id}, and only when
                    // the message has a time. The write is not awaited, so the icon chosen below
                    // still reflects the status read from fm, not the new value.
                    if (fm.getMessage_status() == 0) {

                        FirebaseFirestore.getInstance()
                                .collection("fals")
                                .document(falId)
                                .collection("messages")
                                .document(obj.get("id").toString())
                                .update("message_status", 1);

                    }
                } else
                    tvCreatedAt.setText("");

                // Maps the status number to an icon: 0 shows the passive clock, 1 the passive
                // single check, 2 the passive double check and 3 the active double check. Any
                // other value falls back to the clock.
                switch (fm.getMessage_status()) {

                    case 0:

                        Picasso.with(mContext).load(R.drawable.passive_clock).into(ivStatus);

                        break;

                    case 1:

                        Picasso.with(mContext).load(R.drawable.passive_single_check).into(ivStatus);

                        break;

                    case 2:

                        Picasso.with(mContext).load(R.drawable.passive_double_check).into(ivStatus);

                        break;

                    case 3:

                        Picasso.with(mContext).load(R.drawable.active_double_check).into(ivStatus);

                        break;

                    default:

                        Picasso.with(mContext).load(R.drawable.passive_clock).into(ivStatus);

                        break;

                }

            }

        }

    }

    class MySingleImageCardMessageHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout rlContainer;
        private final ImageView ivImage, ivStatus;
        private final TextView tvCreatedAt;

        MySingleImageCardMessageHolder(View itemView) {
            super(itemView);

            rlContainer = itemView.findViewById(R.id.rlContainer);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvCreatedAt = itemView.findViewById(R.id.tvCreatedAt);
            ivStatus = itemView.findViewById(R.id.ivStatus);

        }

        /**
         * Time and status handling match MyTextMessageHolder; only the thumbnail and the viewer
         * contents depend on the type.
         */
        void bindData(Map<String, Object> obj) {

            LiveFortuneMessageFeed fm = null;

            try {

                fm = (LiveFortuneMessageFeed) obj.get("feed");

            } catch (Exception ignored) {
            }

            if (fm != null) {

                if (fm.getType().equals("single card")) {

                    // Each card is a map read through its "no" and "direction" keys. Every card
                    // must have a direction, because equals is called on it.
                    final List<Map<String, String>> cards = fm.getCards();

                    final List<String> cardsString = new ArrayList<>();

                    // a "pngdown" suffix marks an upside-down card for the viewer to rotate
                    for (int j = 0; j < cards.size(); j++) {

                        if (cards.get(j).get("direction").equals("down")) {

                            cardsString.add("https://m.tarot-host.example/include/image/deck/tarot/k_" + cards.get(j).get("no") + ".pngdown");

                        } else {

                            cardsString.add("https://m.tarot-host.example/include/image/deck/tarot/k_" + cards.get(j).get("no") + ".png");

                        }

                    }

                    // The full-screen viewer receives every card URL built above, not only the
                    // card shown as the thumbnail.
                    rlContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            new StfalconImageViewer.Builder<>(mContext, cardsString, new ImageLoader<String>() {
                                @Override
                                public void loadImage(ImageView imageView, String image) {

                                    // For example, a card with no "7" facing down is listed as
                                    // k_7.pngdown; it is loaded as k_7.png and rotated 180
                                    // degrees, while a card facing up loads as listed.
                                    if (image.endsWith("down")) {

                                        Picasso.with(mContext).load(image.replace("pngdown", "png")).rotate(180).into(imageView);

                                    } else {

                                        Picasso.with(mContext).load(image).into(imageView);

                                    }

                                }
                            }).show();

                        }

                    });

                    // Only the first card becomes the thumbnail, so this branch needs at least one
                    // card. It uses the same direction rule as the viewer: "down" means rotated
                    // 180 degrees.
                    if (cards.get(0).get("direction").equals("down")) {

                        Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + cards.get(0).get("no") + ".png").rotate(180).into(ivImage);

                    } else {

                        Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + cards.get(0).get("no") + ".png").into(ivImage);

                    }

                } else if (fm.getType().equals("single image")) {

                    // The first image is the thumbnail, so the list needs at least one entry; the
                    // viewer gets the whole getImages() list.
                    Picasso.with(mContext).load(fm.getImages().get(0)).into(ivImage);

                    // Copied into a final local because the anonymous listener can only capture
                    // effectively final variables, and fm is assigned twice above.
                    final LiveFortuneMessageFeed finalFm = fm;

                    rlContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            new StfalconImageViewer.Builder<>(mContext, finalFm.getImages(), new ImageLoader<String>() {
                                @Override
                                public void loadImage(ImageView imageView, String image) {

                                    Picasso.with(mContext).load(image).into(imageView);

                                }
                            }).show();

                        }

                    });

                }

                if (fm.getCreated_at() != null) {

                    String at = DateFormat.format("HH:mm", fm.getCreated_at().getTime()).toString();

                    tvCreatedAt.setText(at);

                    if (fm.getMessage_status() == 0) {

                        FirebaseFirestore.getInstance()
                                .collection("fals")
                                .document(falId)
                                .collection("messages")
                                .document(obj.get("id").toString())
                                .update("message_status", 1);

                    }
                } else
                    tvCreatedAt.setText("");

                switch (fm.getMessage_status()) {

                    case 0:

                        Picasso.with(mContext).load(R.drawable.passive_clock).into(ivStatus);

                        break;

                    case 1:

                        Picasso.with(mContext).load(R.drawable.passive_single_check).into(ivStatus);

                        break;

                    case 2:

                        Picasso.with(mContext).load(R.drawable.passive_double_check).into(ivStatus);

                        break;

                    case 3:

                        Picasso.with(mContext).load(R.drawable.active_double_check).into(ivStatus);

                        break;

                    default:

                        Picasso.with(mContext).load(R.drawable.passive_clock).into(ivStatus);

                        break;

                }

            }

        }

    }

    class MyMultipleImageCardMessageHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout rlContainer;
        private final LinearLayout llTopContainer, llBottomContainer;
        private final ImageView iv1, iv2, iv3, iv4, ivMore, ivStatus;
        private final TextView tvCreatedAt;

        MyMultipleImageCardMessageHolder(View itemView) {
            super(itemView);

            rlContainer = itemView.findViewById(R.id.rlContainer);
            llTopContainer = itemView.findViewById(R.id.llTopContainer);
            llBottomContainer = itemView.findViewById(R.id.llBottomContainer);
            iv1 = itemView.findViewById(R.id.iv1);
            iv2 = itemView.findViewById(R.id.iv2);
            iv3 = itemView.findViewById(R.id.iv3);
            iv4 = itemView.findViewById(R.id.iv4);
            ivMore = itemView.findViewById(R.id.ivMore);
            tvCreatedAt = itemView.findViewById(R.id.tvCreatedAt);
            ivStatus = itemView.findViewById(R.id.ivStatus);

        }

        /**
         * Restores the grid's default state before each bind. Holders are recycled between
         * messages, so a holder last used for a hidden or two-card bubble would otherwise keep its
         * hidden rows or earlier pictures. iv1 is not cleared because every grid that stays
         * visible loads a picture into it.
         */
        private void resetGrid() {

            rlContainer.setVisibility(View.VISIBLE);
            llBottomContainer.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.GONE);
            iv2.setImageDrawable(null);
            iv3.setImageDrawable(null);
            iv4.setImageDrawable(null);

        }

        void bindData(Map<String, Object> obj) {

            LiveFortuneMessageFeed fm = null;

            try {

                fm = (LiveFortuneMessageFeed) obj.get("feed");

            } catch (Exception ignored) {
            }

            if (fm != null) {

                if (fm.getType().equals("multiple cards")) {

                    // Each card needs "no" and "direction" entries, as in the single-card holder.
                    final List<Map<String, String>> cards = fm.getCards();

                    final List<String> cardsString = new ArrayList<>();

                    // a "pngdown" suffix marks an upside-down card for the viewer to rotate
                    for (int j = 0; j < cards.size(); j++) {

                        if (cards.get(j).get("direction").equals("down")) {

                            cardsString.add("https://m.tarot-host.example/include/image/deck/tarot/k_" + cards.get(j).get("no") + ".pngdown");

                        } else {

                            cardsString.add("https://m.tarot-host.example/include/image/deck/tarot/k_" + cards.get(j).get("no") + ".png");

                        }

                    }

                    // The viewer gets all cards, including those beyond the four grid slots.
                    rlContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            new StfalconImageViewer.Builder<>(mContext, cardsString, new ImageLoader<String>() {
                                @Override
                                public void loadImage(ImageView imageView, String image) {

                                    if (image.endsWith("down")) {

                                        Picasso.with(mContext).load(image.replace("pngdown", "png")).rotate(180).into(imageView);

                                    } else {

                                        Picasso.with(mContext).load(image).into(imageView);

                                    }

                                }
                            }).show();

                        }

                    });

                    // The grid layout depends on the count. With 0 cards the whole bubble is
                    // hidden. With 1 or 2 cards the bottom row is hidden. With 3 or 4 cards both
                    // rows show. With more than 4 cards the "more" marker also shows. The grid is
                    // reset first so no earlier state carries over.
                    resetGrid();

                    if (cards.size() == 0) {

                        rlContainer.setVisibility(View.GONE);

                    } else if (cards.size() <= 2) {

                        llBottomContainer.setVisibility(View.GONE);

                    } else if (cards.size() > 4) {

                        ivMore.setVisibility(View.VISIBLE);

                    }

                    // i counts cards from 1. Cards one to four go into iv1 to iv4, and the loop
                    // breaks after the fourth. With six cards, iv1 to iv4 show cards one to four,
                    // ivMore is visible, and cards five and six appear only in the viewer. With
                    // three cards, iv4 stays empty because resetGrid cleared it.
                    int i = 1;

                    for (Map<String, String> card_data : cards) {

                        if (i == 1) {

                            // Each grid slot rotates a card facing down by 180 degrees, the same
                            // rule used for the thumbnail and the viewer.
                            if (card_data.get("direction").equals("down")) {

                                Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + card_data.get("no") + ".png").rotate(180).into(iv1);

                            } else {

                                Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + card_data.get("no") + ".png").into(iv1);

                            }

                        }

                        if (i == 2) {

                            if (card_data.get("direction").equals("down")) {

                                Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + card_data.get("no") + ".png").rotate(180).into(iv2);

                            } else {

                                Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + card_data.get("no") + ".png").into(iv2);

                            }

                        }

                        if (i == 3) {

                            if (card_data.get("direction").equals("down")) {

                                Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + card_data.get("no") + ".png").rotate(180).into(iv3);

                            } else {

                                Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + card_data.get("no") + ".png").into(iv3);

                            }

                        }

                        if (i == 4) {

                            if (card_data.get("direction").equals("down")) {

                                Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + card_data.get("no") + ".png").rotate(180).into(iv4);

                            } else {

                                Picasso.with(mContext).load("https://m.tarot-host.example/include/image/deck/tarot/k_" + card_data.get("no") + ".png").into(iv4);

                            }

                            break;

                        }

                        i++;

                    }

                } else if (fm.getType().equals("multiple images")) {

                    // Copied into a final local so the anonymous listener can capture it, as in
                    // the single-image branch.
                    final LiveFortuneMessageFeed finalFm = fm;

                    rlContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            new StfalconImageViewer.Builder<>(mContext, finalFm.getImages(), new ImageLoader<String>() {
                                @Override
                                public void loadImage(ImageView imageView, String image) {

                                    Picasso.with(mContext).load(image).into(imageView);

                                }
                            }).show();

                        }

                    });

                    // Same reset and layout rules as the card branch, applied to the image count;
                    // for example, two images hide the bottom row.
                    resetGrid();

                    if (fm.getImages().size() == 0) {

                        rlContainer.setVisibility(View.GONE);

                    } else if (fm.getImages().size() <= 2) {

                        llBottomContainer.setVisibility(View.GONE);

                    } else if (fm.getImages().size() > 4) {

                        ivMore.setVisibility(View.VISIBLE);

                    }

                    // Fills iv1 to iv4 with the first four images and stops, as in the card
                    // branch; the viewer still gets the full list.
                    int i = 1;

                    for (String image_data : fm.getImages()) {

                        if (i == 1)
                            Picasso.with(mContext).load(image_data).into(iv1);

                        if (i == 2)
                            Picasso.with(mContext).load(image_data).into(iv2);

                        if (i == 3)
                            Picasso.with(mContext).load(image_data).into(iv3);

                        if (i == 4) {

                            Picasso.with(mContext).load(image_data).into(iv4);

                            break;

                        }

                        i++;

                    }

                }

                // Time formatting, the status write from 0 to 1 and the icon choice match
                // MyTextMessageHolder.
                if (fm.getCreated_at() != null) {

                    String at = DateFormat.format("HH:mm", fm.getCreated_at().getTime()).toString();

                    tvCreatedAt.setText(at);

                    if (fm.getMessage_status() == 0) {

                        FirebaseFirestore.getInstance()
                                .collection("fals")
                                .document(falId)
                                .collection("messages")
                                .document(obj.get("id").toString())
                                .update("message_status", 1);

                    }
                } else
                    tvCreatedAt.setText("");

                switch (fm.getMessage_status()) {

                    case 0:

                        Picasso.with(mContext).load(R.drawable.passive_clock).into(ivStatus);

                        break;

                    case 1:

                        Picasso.with(mContext).load(R.drawable.passive_single_check).into(ivStatus);

                        break;

                    case 2:

                        Picasso.with(mContext).load(R.drawable.passive_double_check).into(ivStatus);

                        break;

                    case 3:

                        Picasso.with(mContext).load(R.drawable.active_double_check).into(ivStatus);

                        break;

                    default:

                        Picasso.with(mContext).load(R.drawable.passive_clock).into(ivStatus);

                        break;

                }

            }

        }

    }

    class OtherTextMessageHolder extends RecyclerView.ViewHolder {

        /**
         * This holder has no status icon; only the message text and time are shown.
         */
        private final RelativeLayout rlOTMessage;

        private final TextView tvOTMessage, tvOTCreatedAt;

        OtherTextMessageHolder(View itemView) {

            super(itemView);

            rlOTMessage = itemView.findViewById(R.id.rlOTMessage);
            tvOTMessage = itemView.findViewById(R.id.tvOTMessage);
            tvOTCreatedAt = itemView.findViewById(R.id.tvOTCreatedAt);

        }

        /**
         * Same feed extraction as the own-message holders: a failed cast leaves the row unbound.
         */
        void bindData(Map<String, Object> obj) {

            LiveFortuneMessageFeed fm = null;

            try {

                fm = (LiveFortuneMessageFeed) obj.get("feed");

            } catch (Exception ignored) {
            }

            if (fm != null) {

                if (!TextUtils.isEmpty(fm.getMessage())) {

                    tvOTMessage.setText(fm.getMessage());

                }

                if (fm.getCreated_at() != null) {

                    String at = DateFormat.format("HH:mm", fm.getCreated_at().getTime()).toString();

                    tvOTCreatedAt.setText(at);

                    // A message from the other side is written as status 3 whenever it is bound
                    // with a time and its local status is anything but 3. Unlike own messages, the
                    // status goes straight to 3 rather than stepping from 0 to 1.
                    if (fm.getMessage_status() != 3) {

                        FirebaseFirestore.getInstance()
                                .collection("fals")
                                .document(falId)
                                .collection("messages")
                                .document(obj.get("id").toString())
                                .update("message_status", 3);

                    }
                } else
                    tvOTCreatedAt.setText("");

            }

        }

    }

    class OtherSingleImageCardMessageHolder extends RecyclerView.ViewHolder {

        OtherSingleImageCardMessageHolder(View itemView) {

            super(itemView);

        }

        void bindData(Map<String, Object> obj) {

            LiveFortuneMessageFeed fm = null;

            try {

                fm = (LiveFortuneMessageFeed) obj.get("feed");

            } catch (Exception ignored) {
            }


        }

    }

    class OtherMultipleImageCardMessageHolder extends RecyclerView.ViewHolder {

        OtherMultipleImageCardMessageHolder(View itemView) {

            super(itemView);

        }

        void bindData(Map<String, Object> obj) {

            LiveFortuneMessageFeed fm = null;

            try {

                fm = (LiveFortuneMessageFeed) obj.get("feed");

            } catch (Exception ignored) {
            }

        }

    }

    /**
     * The listener runs during a row bind. It should either add data to the shared list and then
     * call notifyDataChanged, or call setMoreDataAvailable(false). Otherwise isLoading stays true
     * and no more loads are requested.
     */
    public void setLoadMoreListener(final OnLoadMoreListener loadMoreListener) {

        this.loadMoreListener = loadMoreListener;

    }

    /**
     * Called once each time the last row is bound while more data is available and no load is
     * pending.
     */
    public interface OnLoadMoreListener {

        void onLoadMore();

    }

}
