/*
 * Binds the collection's news rows for a RecyclerView and routes taps on them. It reads from the
 * same list object the activity passes in. Each row shows the title, source, time and first image
 * of its item, and a select icon only while the public editMode field is true. In edit mode a tap
 * goes to the registered OnItemClickListener with the row position; otherwise it opens
 * ContentActivity for that news id.
 */
package com.zaldanix.flynife.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.common.ui.RoundedCornersTransformation;
import com.zaldanix.flynife.news.ContentActivity;
import com.zaldanix.flynife.news.data.NewsItem;
import com.dradaza.library.log.LogUtil;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NewsItem> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Set directly by the activity; rows pick it up only after notifyDataSetChanged rebinds them.
     */
    public boolean editMode = false;

    public interface OnItemClickListener {
        /**
         * Receives the bound position of a row tapped in edit mode.
         */
        void onClick(int position);
    }

    public CollectionAdapter(Context context, List<NewsItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        // Only view type 1 gets a holder; any other type returns null.
        switch (viewType) {
            case 1:
                View view = layoutInflater.inflate(R.layout.collection_item, parent, false);
                // NewsViewHolder makes itself the row's click listener, the line below replaces
                // that with the context, and onBindViewHolder replaces it again when a listener is
                // registered. Only the last setOnClickListener call runs.
                holder = new NewsViewHolder(view);
                // The hosting context is expected to handle item clicks
                view.setOnClickListener((View.OnClickListener) context);
                break;
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Guards the empty list, though getItemCount is then 0 and no row gets bound.
        if (items.size() == 0) return;
        switch (items.get(position).getViewType()) {
            case 1:
                NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
                newsViewHolder.titleView.setText(items.get(position).getTitle());
                newsViewHolder.sourceView.setText(items.get(position).getSource());
                newsViewHolder.timeView.setText(items.get(position).getTime());
                // Uses images[0], so each item must carry at least one image URL; the activity
                // adds only such items.
                loadImage(items.get(position).getImages()[0], newsViewHolder.imageView);

                if (editMode) {
                    newsViewHolder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    newsViewHolder.selectIcon.setVisibility(View.GONE);
                }

                // The icon is set on every bind because holders are reused; without the else
                // branch, a recycled row could show another item's selection.
                if (items.get(position).isSelected()) {
                    newsViewHolder.selectIcon.setImageResource(R.drawable.select_on_icon);
                } else {
                    newsViewHolder.selectIcon.setImageResource(R.drawable.select_off_icon);
                }

                if (listener != null) {
                    // The listener captures the position from this bind. A new one is set on each
                    // bind, so it matches the row after notifyDataSetChanged.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (editMode) {
                                listener.onClick(position);
                            } else {

                                LogUtil.debug("CollectionAdapter", "news_id: " + items.get(position).getNewsId());
                                LogUtil.debug("CollectionAdapter", "source: " + items.get(position).getSource());

                                // Outside edit mode a tap opens the article and passes the item's
                                // source, not its title, under the key title.
                                Intent intent = new Intent(context, ContentActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                intent.putExtra("news_id", items.get(position).getNewsId());
                                intent.putExtra("title", items.get(position).getSource());
                                context.startActivity(intent);
                            }
                        }
                    });
                }
                break;


        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for an empty list rather than indexing into it.
        if (items.size() == 0) return 0;
        return items.get(position).getViewType();
    }

    public void loadImage(String url, ImageView imageView) {
        // Shows a colour placeholder while loading and a fixed drawable on failure. The image is
        // centre-cropped first and then given rounded corners of 4.
        Glide.with(context).load(url).placeholder(R.color.default_img).error(R.drawable.ad_close_icon).transform(
                new CenterCrop(context),
                new RoundedCornersTransformation(context, 4)
        ).into(imageView);
    }


    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView timeView;
        TextView sourceView;
        ImageView imageView;
        ImageView selectIcon;

        public NewsViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.one_pic_title);
            timeView = (TextView) itemView.findViewById(R.id.one_pic_time);
            sourceView = (TextView) itemView.findViewById(R.id.one_pic_source);
            imageView = (ImageView) itemView.findViewById(R.id.one_pic_img);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the article with its title under the key title, reading the position at tap
            // time through getAdapterPosition. It runs only while this holder is still the row's
            // click listener.
            Intent intent = new Intent(context, ContentActivity.class);
            intent.putExtra("news_id", items.get(getAdapterPosition()).getNewsId());
            intent.putExtra("title", items.get(getAdapterPosition()).getTitle());
            context.startActivity(intent);
        }
    }

}
