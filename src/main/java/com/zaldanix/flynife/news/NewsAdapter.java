/*
 * Binds a list of NewsItem objects to a RecyclerView using three row layouts picked by each item's
 * view type: 1 for one picture, 2 for three pictures, 3 for a last-read row. getItemViewType reads
 * the type from the item, and onCreateViewHolder inflates the matching layout. onBindViewHolder
 * fills title, source and time, and shows a row's last-read strip only at selectedPosition.
 * Tapping a one- or three-picture row opens ContentActivity for that item. The list is kept by
 * reference, so changes to it appear once the adapter is notified.
 */
package com.zaldanix.flynife.news;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldanix.flynife.R;
import com.zaldanix.flynife.news.data.NewsItem;
import com.dradaza.library.debug.DebugConfig;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<NewsItem> newsList;
    /**
     * This is the row whose last-read strip is shown. Nothing in this class assigns it, so it
     * keeps the default 0 and the strip appears on the first row only.
     */
    private int selectedPosition;

    public NewsAdapter(Context context, List<NewsItem> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder = null;
        // viewType comes from getItemViewType and so matches NewsItem.getViewType. Any value other
        // than 1, 2 or 3 leaves viewHolder null.
        switch (viewType) {
            case 1:
                View onePicView = inflater.inflate(R.layout.one_pic_item, parent, false);
                viewHolder = new OnePicViewHolder(onePicView);
                break;
            case 2:
                View threePicView = inflater.inflate(R.layout.three_pic_item, parent, false);
                viewHolder = new ThreePicViewHolder(threePicView);
                break;
            case 3:
                View lastReadView = inflater.inflate(R.layout.last_read_item, parent, false);
                viewHolder = new LastReadViewHolder(lastReadView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With an empty list getItemCount is 0, so this guard only matters if a bind is requested
        // anyway.
        if (newsList.size() == 0) {
            return;
        }

        // The casts below rely on the holder having been created for this same type. That holds
        // because both the holder and this branch come from getViewType at this position.
        int type = newsList.get(position).getViewType();
        switch (type) {
            case 1:
                OnePicViewHolder onePicHolder = (OnePicViewHolder)holder;
                onePicHolder.titleView.setText(newsList.get(position).getTitle());
                onePicHolder.sourceView.setText(newsList.get(position).getSource());
                // With DebugConfig.enabled the news id follows the time, so "10:30" and "n42" give
                // "10:30 n42". Otherwise the text is the time followed by a single space.
                onePicHolder.timeView.setText(newsList.get(position).getTime() + " " + (!DebugConfig.enabled?"":newsList.get(position).getNewsId()));
                // Visibility is set both ways because holders are reused. Without the GONE branch,
                // a recycled row would keep the strip from the row it showed before.
                if (position == selectedPosition) {
                    onePicHolder.lastReadLayout.setVisibility(View.VISIBLE);
                } else {
                    onePicHolder.lastReadLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                ThreePicViewHolder threePicHolder = (ThreePicViewHolder)holder;
                threePicHolder.titleView.setText(newsList.get(position).getTitle());
                threePicHolder.sourceView.setText(newsList.get(position).getSource());
                threePicHolder.timeView.setText(newsList.get(position).getTime()  + " " + (!DebugConfig.enabled?"":newsList.get(position).getNewsId()));
                if (position == selectedPosition) {
                    threePicHolder.lastReadLayout.setVisibility(View.VISIBLE);
                } else {
                    threePicHolder.lastReadLayout.setVisibility(View.GONE);
                }
                break;
            // Last-read rows have no per-item content to bind.
            case 3:
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For an empty list this returns 0, a type onCreateViewHolder does not inflate. It is
        // reached only when a position exists.
        if (newsList.size() == 0) {
            return 0;
        }
        return newsList.get(position).getViewType();
    }

    /**
     * This holder serves type 1 rows. It listens on both the whole row and its last-read strip,
     * and onClick tells them apart by view id.
     */
    class OnePicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView timeView;
        TextView sourceView;
        ImageView imageView;
        RelativeLayout lastReadLayout;

        public OnePicViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.one_pic_title);
            timeView = (TextView)view.findViewById(R.id.one_pic_time);
            sourceView = (TextView)view.findViewById(R.id.one_pic_source);
            imageView = (ImageView)view.findViewById(R.id.one_pic_img);
            lastReadLayout = (RelativeLayout)view.findViewById(R.id.last_read_layout);
            lastReadLayout.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on the last-read strip are taken here with no action, so they do not open the
            // article.
            if (v.getId() == R.id.last_read_layout) {

            } else {
                Intent intent = new Intent(context, ContentActivity.class);
                // getAdapterPosition gives the row's position at click time, not the one it was
                // bound at. The "title" extra carries the item's source, not its title.
                intent.putExtra("news_id", newsList.get(getAdapterPosition()).getNewsId());
                intent.putExtra("title", newsList.get(getAdapterPosition()).getSource());
                context.startActivity(intent);
            }
        }
    }

    /**
     * This works the same as OnePicViewHolder for type 2 rows. The three image views are looked up
     * but not filled by onBindViewHolder.
     */
    class ThreePicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView timeView;
        TextView sourceView;
        ImageView image1, image2, image3;
        RelativeLayout lastReadLayout;

        public ThreePicViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.three_pic_title);
            timeView = (TextView)view.findViewById(R.id.three_pic_time);
            sourceView = (TextView)view.findViewById(R.id.three_pic_source);

            image1 = (ImageView)view.findViewById(R.id.three_img1);
            image2 = (ImageView)view.findViewById(R.id.three_img2);
            image3 = (ImageView)view.findViewById(R.id.three_img3);

            lastReadLayout = (RelativeLayout)view.findViewById(R.id.last_read_layout);
            view.setOnClickListener(this);
            lastReadLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.last_read_layout) {

            } else {
                Intent intent = new Intent(context, ContentActivity.class);
                intent.putExtra("news_id", newsList.get(getAdapterPosition()).getNewsId());
                intent.putExtra("title", newsList.get(getAdapterPosition()).getSource());
                context.startActivity(intent);
            }
        }
    }

    /**
     * This holder serves type 3 rows. Its click listener takes taps and does nothing with them.
     */
    class LastReadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LastReadViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
