/*
 * Feeds a RecyclerView with GIF-making templates followed by one footer row that shows either a
 * loading indicator or a no-more message. Positions below items.size() are type 0; each binds a
 * cover image, a formatted description and a click that opens GifMakeRequestActivity with the
 * item. The final position is type 1, the footer. showFooter and hideFooter flip isFooterShown and
 * rebind everything, and onAttachedToRecyclerView makes the footer span a full grid row.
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

import com.landalia.plugincommonbase.utils.DensityUtils;
import com.landalia.pluginmain.room.entity.GifMakeTypeResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.project2.R;
import com.example.project2.gifmake.GifMakeRequestActivity;

import java.util.List;
import java.util.Random;

public class GifMakeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts false, so the footer reads as no-more until showFooter is called.
     */
    private boolean isFooterShown = false;
    private Context context;
    private List<GifMakeTypeResponse> items;
    private LayoutInflater inflater;

    public GifMakeAdapter(Context context, List<GifMakeTypeResponse> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    public void hideFooter() {
        this.isFooterShown = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer; for example 4 templates give a count of 5 with the
        // footer at position 4, and an empty list still shows the footer alone.
        return this.items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets type 1, matching the extra position added in getItemCount.
        if(position < this.items.size())
            return 0;
        else
            return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is installed only for a grid; other layout managers keep their default
        // sizing.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // The footer takes every span so it sits on its own row; with a span count of
                    // 2 the footer spans 2 and each template spans 1.
                    return 1 == type ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GifMakeViewHolder) {
            final GifMakeViewHolder gifMakeViewHolder = (GifMakeViewHolder) holder;
            final GifMakeTypeResponse item = items.get(position);
            // A null entry is only logged and left unbound, so the recycled holder keeps whatever
            // it showed before.
            if (item == null) {
                Log.i("LOG_GifMakeAdapter", "onBindViewHolder: qrCodeSayBean == null");
            } else {
                ViewGroup.LayoutParams layoutParams = gifMakeViewHolder.coverImage.getLayoutParams();
                int randInt = new Random().nextInt(10);
                // Every cover is forced to 200 dp tall and full width, converted to pixels for the
                // current screen density.
                int coverHeight = DensityUtils.dip2px(context, 200);
                layoutParams.height = coverHeight;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                gifMakeViewHolder.coverImage.setLayoutParams(layoutParams);
                Glide.with(context)
                        .load(item.getStaticExampleUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(gifMakeViewHolder.coverImage);
                String descStr = String.format(context.getString(R.string.qr_say_content), String.valueOf(item.getGifDescription()));
                gifMakeViewHolder.descriptionText.setText(descStr);
                gifMakeViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GifMakeRequestActivity.class);
                        // The whole item is passed to the next screen, which compiles only because
                        // its type is Serializable or Parcelable.
                        intent.putExtra("EXTRA_GIF_MAKE_OBJ", item);
                        context.startActivity(intent);
                    }
                });
            }
        } else if (holder instanceof GifMakeFooterViewHolder) {
            final GifMakeFooterViewHolder gifMakeFooterViewHolder = (GifMakeFooterViewHolder) holder;
            // Both branches keep the container and text visible; only the spinner and the text
            // differ, loading with the spinner and no-more without it.
            if (isFooterShown) {
                gifMakeFooterViewHolder.container.setVisibility(View.VISIBLE);
                gifMakeFooterViewHolder.loadingView.setVisibility(View.VISIBLE);
                gifMakeFooterViewHolder.footerText.setVisibility(View.VISIBLE);
                gifMakeFooterViewHolder.footerText.setText(context.getString(R.string.loading));
            } else {
                gifMakeFooterViewHolder.container.setVisibility(View.VISIBLE);
                gifMakeFooterViewHolder.loadingView.setVisibility(View.GONE);
                gifMakeFooterViewHolder.footerText.setVisibility(View.VISIBLE);
                gifMakeFooterViewHolder.footerText.setText(context.getString(R.string.no_more));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the footer layout; any other value gets a template row.
        if(viewType == 1) {
            return new GifMakeFooterViewHolder(inflater.inflate(R.layout.explore_message_footer_layout, parent, false));
        }
        else {
            return new GifMakeViewHolder(inflater.inflate(R.layout.gifmake_item_view, parent, false));
        }
    }

    public void showFooter() {
        this.isFooterShown = true;
        notifyDataSetChanged();
    }

    /**
     * Holds the footer views; private because only this adapter creates and binds it.
     */
    private static class GifMakeFooterViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private ImageView loadingView;
        private TextView footerText;

        public GifMakeFooterViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.footer_container);
            loadingView = itemView.findViewById(R.id.loadingView);
            footerText = itemView.findViewById(R.id.footerText);
        }
    }

    public static class GifMakeViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private ImageView coverImage;
        private TextView descriptionText;

        public GifMakeViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.item_root);
            coverImage = itemView.findViewById(R.id.coverImage);
            descriptionText = itemView.findViewById(R.id.descriptionText);
        }
    }
}
