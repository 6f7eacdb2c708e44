/*
 * Shows QR style templates and tracks a single selected position across rows. Tapping a cover or a
 * row opens a WebViewActivity on the template's preview URL and marks that row selected; the
 * select button only marks it. Each selection rebinds every row, so at most one frame shows the
 * selected drawable. getSelectedType returns the chosen entity to the caller.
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

import androidx.recyclerview.widget.RecyclerView;

import com.landalia.pluginmain.commonui.WebViewActivity;
import com.landalia.pluginmain.room.entity.QrTypeEntity;
import com.bumptech.glide.Glide;
import com.example.project2.R;

import java.util.List;

public class QrTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<QrTypeEntity> types;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected; any other value is an index into types.
     */
    private int selectedPosition = -1;

    @Override
    public int getItemCount() {
        return this.types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.i("LOG_LoveRegionQr", "onBindViewHolder " + " position is : " + position);
        if (holder instanceof QrTypeViewHolder) {
            final QrTypeViewHolder qrTypeViewHolder = (QrTypeViewHolder)holder;

            // The listener captures the position from this bind and uses it both to pick the
            // preview URL and to record the selection.
            qrTypeViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("LOG_LoveRegionQr", "qrTypeViewHolder clicked currentPosition is : " + position);
                    final Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_URL, types.get(position).pre_url);
                    context.startActivity(intent);

                    selectedPosition = position;
                    // All rows are rebound because a previously selected row elsewhere must lose
                    // its highlight; for example tapping row 2 after row 0 sets selectedPosition
                    // to 2 and redraws both.
                    notifyDataSetChanged();
                }
            });

            qrTypeViewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("LOG_LoveRegionQr", "qrTypeViewHolder clicked currentPosition is : " + position);
                    final Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_URL, types.get(position).pre_url);
                    context.startActivity(intent);

                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            qrTypeViewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            // The normal frame is set first because holders are recycled and may still carry the
            // selected frame from another position.
            qrTypeViewHolder.frameImage.setBackgroundResource(R.drawable.qr_select_frame_normal);
            if (selectedPosition == position) {
                qrTypeViewHolder.frameImage.setBackgroundResource(R.drawable.qr_select_frame_select);
            }

            Glide.with(this.context).load(types.get(position).pre_img_url).into(qrTypeViewHolder.coverImage);
            qrTypeViewHolder.descriptionText.setText(types.get(position).type_desc);
        }
    }

    public QrTypeAdapter(Context context, List<QrTypeEntity> types) {
        this.context = context;
        this.types = types;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QrTypeViewHolder(inflater.inflate(R.layout.qr_type_item, parent, false));
    }

    /**
     * Returns null until a row has been selected.
     */
    public QrTypeEntity getSelectedType() {
        QrTypeEntity qrTypeEntity = null;
        if (selectedPosition > -1) {
            qrTypeEntity = types.get(selectedPosition);
        }
        return qrTypeEntity;
    }

    public static class QrTypeViewHolder extends RecyclerView.ViewHolder {
        private View itemContainer;
        private View selectButton;
        private ImageView coverImage;
        private ImageView frameImage;
        private TextView descriptionText;

        public QrTypeViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.item_root);
            itemContainer = itemView.findViewById(R.id.item_container);
            selectButton = itemView.findViewById(R.id.selectButton);
            coverImage = itemView.findViewById(R.id.coverImage);
            descriptionText = itemView.findViewById(R.id.descriptionText);
            frameImage = itemView.findViewById(R.id.qr_select);
        }
    }
}
