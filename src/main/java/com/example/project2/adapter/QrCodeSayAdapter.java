/*
 * Shows a mixed list in which each QrCodeSayEntity becomes an image card and every other element,
 * which must be a View, is shown as an ad. One footer row always follows the list. getItemViewType
 * maps a position to footer 0, entity 1 or ad 2. onCreateViewHolder and onBindViewHolder switch on
 * that same code. Ads and the footer span the full width in a GridLayoutManager through a span
 * lookup, and in a StaggeredGridLayoutManager through onViewAttachedToWindow. The footerShown flag
 * picks between the loading text and the no-more text. insertView changes the list without
 * notifying, while removeAdView notifies.
 */
package com.example.project2.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.landalia.plugincommonbase.utils.DensityUtils;
import com.landalia.pluginmain.ad.nativeexpress.AdTag;
import com.landalia.pluginmain.ad.nativeexpress.NativeAdViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.project2.R;
import com.example.project2.activity.ImageViewActvitiy;
import com.example.project2.room.entity.QrCodeSayEntity;

import java.util.List;
import java.util.Random;

// reserve one extra item for the footer view holder
public class QrCodeSayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdTag {

    private Context context;
    private List<Object> items;
    private LayoutInflater inflater;
    /**
     * False makes the footer show the no-more text with its icon hidden.
     */
    private boolean footerShown = false;

    public QrCodeSayAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
        items.size();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Has the same effect as dismissFooter: the footer row stays and shows the no-more text after
     * the full rebind.
     */
    public void hideFooter() {
        footerShown = false;
        notifyDataSetChanged();
    }

    public void dismissFooter() {
        footerShown = false;
        notifyDataSetChanged();
    }

    public void showFooter() {
        footerShown = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still yields one row, the footer at
        // position 0.
        return items.size() + 1;
    }

    /**
     * 根据不同的位置, 显示不同的item
     * 0: footer, 1: QrCodeSayEntity, 2: 广告view
     */
    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 are read from the list and position 3, equal to size, is
        // the footer.
        if (position < items.size()) {
            if (items.get(position) instanceof QrCodeSayEntity) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }

    /**
     * 在GridLayoutManager中让广告和footer item占满整行
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The lookup is only installed if a GridLayoutManager is already set when the adapter is
        // attached.
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 2, an ad or the footer takes 2 spans and an entity card
                    // takes 1.
                    return isFullSpanType(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the position, so the holder checks below guard against a
        // holder created for another type.
        int viewType = this.getItemViewType(position);

        if (viewType == 2 && holder instanceof NativeAdViewHolder) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            // Any non-entity element is cast to View here, so the list may hold only entities and
            // Views.
            View adView = (View) items.get(position);
            // 加载广告
            if (adHolder.adContainer.getChildCount() > 0) {
                if (adHolder.adContainer.getChildAt(0) == adView) {
                    // do nothing
                } else {
                    // The recycled container still holds a different ad, so it is cleared first.
                    adHolder.adContainer.removeAllViews();
                    if (adView.getParent() != null) {
                        ((ViewGroup) (adView.getParent())).removeView(adView);
                    }
                    adHolder.adContainer.addView(adView);
                }
            } else {
                if (adView.getParent() != null) {
                    ((ViewGroup) (adView.getParent())).removeView(adView);
                }
                adHolder.adContainer.addView(adView);
            }
        } else if (viewType == 1 && holder instanceof QrCodeViewHolder) {
            final QrCodeViewHolder qrCodeViewHolder = (QrCodeViewHolder) holder;
            QrCodeSayEntity qrCodeSayEntity;
            // A failed cast becomes null, which is logged, and the row keeps whatever it showed
            // before.
            try {
                qrCodeSayEntity = (QrCodeSayEntity) items.get(position);
            } catch (Exception e) {
                qrCodeSayEntity = null;
            }
            if (qrCodeSayEntity == null) {
                Log.i("LOG_QrCodeSayRcyAdapter", "onBindViewHolder: qrCodeSayBean == null");
                return;
            }
            ViewGroup.LayoutParams params = qrCodeViewHolder.imageView.getLayoutParams();
            Random random = new Random();
            int i = random.nextInt(10);
            // 200 + 0 * i is 200 for every random i, so each image is 200dp tall, converted to
            // pixels.
            params.height = DensityUtils.dip2px(context, 200 + 0 * i);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            qrCodeViewHolder.imageView.setLayoutParams(params);


            //glide as image view loader
            Glide.with(context)
                    .load(qrCodeSayEntity.getImg_url())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(qrCodeViewHolder.imageView);
            // The view count and the like count are formatted as strings into the localized
            // templates.
            qrCodeViewHolder.viewsText.setText(String.format(context.getString(R.string.number_of_view), String.valueOf(qrCodeSayEntity.getView_numbs())));
            qrCodeViewHolder.likesText.setText(String.format(context.getString(R.string.number_of_like), String.valueOf(qrCodeSayEntity.getTap_liked_numbs())));
            // The anonymous listener needs a final reference to the entity.
            final QrCodeSayEntity finalQrCodeSayEntity = qrCodeSayEntity;


            // tapping the image opens the entity in ImageViewActvitiy
            qrCodeViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageViewActvitiy.class);
                    // The whole entity travels as an extra, so its type must be Serializable or
                    // Parcelable for this putExtra call to compile.
                    intent.putExtra("EXTRA_QRCODESAYBEAN", finalQrCodeSayEntity);
                    context.startActivity(intent);
                }
            });

        } else if (viewType == 0 && holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            if (footerShown) {
                footerViewHolder.container.setVisibility(View.VISIBLE);
                footerViewHolder.icon.setVisibility(View.VISIBLE);
                footerViewHolder.label.setVisibility(View.VISIBLE);
                footerViewHolder.label.setText(context.getString(R.string.loading_more_news));
            } else {
                // The container and label stay visible in both states; only the loading icon is
                // hidden.
                footerViewHolder.container.setVisibility(View.VISIBLE);
                footerViewHolder.icon.setVisibility(View.GONE);
                footerViewHolder.label.setVisibility(View.VISIBLE);
                footerViewHolder.label.setText(context.getString(R.string.no_more_news));
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 or 1 gets an ad holder.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.layout_footerview_rcyset, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.layout_item_qrcode_present, parent, false);
            return new QrCodeViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_item_native_ad, parent, false);
            return new NativeAdViewHolder(view);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Full span in a staggered grid lives in each item's layout params, so it is set as each
        // item view is attached.
        if (isStaggeredHolder(holder)) {
            setFullSpanHolder(holder, holder.getLayoutPosition());
        }
    }

    /**
     * The index must point at an existing element, so with 5 items index 5 is ignored and nothing
     * can be appended at the end. No change is notified, so the caller must notify.
     */
    public void insertView(int index, View view) {
        if (index < 0 || index >= items.size() || view == null) return;

        items.add(index, view);
    }

    public void removeAdView(View view) {
        // The index is read before removal so the removed position can be reported; a view that
        // is not in the list changes nothing.
        int index = items.indexOf(view);
        if (index < 0) return;
        items.remove(view);
        notifyItemRemoved(index);
        // Later rows shift down by one, so all item rows are rebound. The range stops at
        // items.size(), which leaves out the footer.
        notifyItemRangeChanged(0, items.size());
    }

    /**
     * True only for items laid out by a StaggeredGridLayoutManager.
     */
    private boolean isStaggeredHolder(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        return layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    protected void setFullSpanHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ads and the footer are set to full span; nothing here sets it back to false.
        if (isFullSpanType(position)) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    private boolean isFullSpanType(int position) {
        final int viewType = getItemViewType(position);
        // Ads (2) and the footer (0) fill the whole row.
        return viewType == 2 || viewType == 0;
    }

    /**
     * Holds the footer's container, loading icon and label.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private ImageView icon;
        private TextView label;

        public FooterViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.footer_view_container);
            icon = itemView.findViewById(R.id.footer_icon);
            label = itemView.findViewById(R.id.footer_text);
        }
    }

    /**
     * Holds the image and the view and like counters of an entity card.
     */
    private static class QrCodeViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView viewsText;
        private TextView likesText;

        public QrCodeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView_rcyview_item);
            viewsText = itemView.findViewById(R.id.textview_viewCount_item);
            likesText = itemView.findViewById(R.id.textview_likeCount_item);
        }
    }
}
