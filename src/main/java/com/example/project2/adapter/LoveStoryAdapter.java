/*
 * Displays a list that mixes love story entries with native ad views. getItemViewType maps
 * LoveStoryResponse elements to type 0 and every other element to type 1. onBindViewHolder treats
 * a type 1 element as a View and places it in a NativeAdViewHolder container. Story rows open
 * LoveStoryShowActivity with the story, and addViewAt and removeAdView change the shared items
 * list in place.
 */
package com.example.project2.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landalia.pluginmain.ad.nativeexpress.AdTag;
import com.landalia.pluginmain.ad.nativeexpress.NativeAdViewHolder;
import com.landalia.pluginmain.cloudmodule.lovestory.LoveStoryResponse;
import com.example.project2.R;
import com.example.project2.activity.LoveStoryShowActivity;

import java.util.List;

public class LoveStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdTag {
    private Context context;
    /**
     * Holds LoveStoryResponse and ad View objects in display order; this is the caller's list, so
     * changes made here are visible to it.
     */
    private List<Object> items;
    private LayoutInflater inflater;

    public LoveStoryAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // A null list gives zero rows instead of throwing.
        if (items != null) {
            size = items.size();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof LoveStoryResponse)
            return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        // ad response.
        if (1 == type) {
            NativeAdViewHolder adViewHolder = (NativeAdViewHolder)holder;
            View adView = (View) items.get(position);
            if (adViewHolder.adContainer.getChildCount() > 0 && adViewHolder.adContainer.getChildAt(0) == adView) {
                return;  // 广告View没发生变化，无需更新
            } else if (adViewHolder.adContainer.getChildCount() > 0) {
                adViewHolder.adContainer.removeAllViews();
            }
            // A View can have only one parent, so the ad is detached from any holder that showed
            // it before; addView would otherwise throw IllegalStateException.
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }

            adViewHolder.adContainer.addView(adView);
        } else {
            final LoveStoryResponse story = (LoveStoryResponse) items.get(position);

            LoveStoryViewHolder loveStoryViewHolder = (LoveStoryViewHolder) holder;
            loveStoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LoveStoryShowActivity.class);
                    // The story object goes whole into the intent, which requires its type to be
                    // Serializable or Parcelable.
                    intent.putExtra("EXTRAL_ATICAL", story);
                    context.startActivity(intent);
                }
            });
            try {
                loveStoryViewHolder.titleText.setText(story.getTitle());
                loveStoryViewHolder.contentText.setText(story.getContent());
                loveStoryViewHolder.viewCountText.setText(String.valueOf(story.getViewNumber()));
                loveStoryViewHolder.loveCountText.setText(String.valueOf(story.getLoveNumber()));
            } catch (Exception e) {
                Log.i("LoveStoryAdapter", e.getMessage());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new LoveStoryViewHolder(inflater.inflate(R.layout.love_story_item, parent, false));
        } else {
            return new NativeAdViewHolder(inflater.inflate(R.layout.ad_container_layout, parent, false));
        }
    }

    // add ad to target position
    public void addViewAt(int index, View adView) {
        // The index must be an existing position, so an ad cannot be appended at the end; with 5
        // items, indices 0 to 4 are accepted and 5 is ignored.
        if (index < 0 || index >= items.size() || adView == null)
            return;

        // No notify call follows, so the new row appears only after the caller notifies the
        // adapter.
        items.add(index, adView);
    }

    public void removeAdView(View view) {
        // The position is read before removal, because afterwards the view is no longer in the
        // list to look up.
        int index = items.indexOf(view);
        items.remove(view);
        notifyItemRemoved(index);
        // Also marks the remaining rows changed so they rebind after the shift.
        notifyItemRangeChanged(0, items.size()-1);
    }

    public static class LoveStoryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView titleText;
        private TextView contentText;
        private TextView loveCountText;
        private TextView viewCountText;

        public LoveStoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            titleText = itemView.findViewById(R.id.title);
            contentText = itemView.findViewById(R.id.contentText);
            loveCountText = itemView.findViewById(R.id.loveCountText);
            viewCountText = itemView.findViewById(R.id.viewCountText);
        }
    }
}
