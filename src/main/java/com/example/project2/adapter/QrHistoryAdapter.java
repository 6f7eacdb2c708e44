/*
 * Lists saved QR code records with thumbnail, content and time. A tap opens
 * AweSomeQRcodeViewActivity with the record's image path. A long press asks for confirmation, then
 * deletes the record from the database on a background executor and removes it from the shown list
 * at once.
 */
package com.example.project2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.QREntity;
import com.bumptech.glide.Glide;
import com.example.project2.AweSomeQRcodeViewActivity;
import com.example.project2.R;

import java.util.List;

public class QrHistoryAdapter extends RecyclerView.Adapter<QrHistoryAdapter.QrHistoryViewHolder> {
    Context context;
    /**
     * The caller's list; removeItem changes it in place.
     */
    private List<QREntity> entries;
    private LayoutInflater inflater;

    public QrHistoryAdapter(Context context, List<QREntity> entries) {
        this.context = context;
        this.entries = entries;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    @Override
    public void onBindViewHolder(QrHistoryViewHolder holder, int position) {
        // Guards against stale positions, leaving the holder unbound if the list has shrunk.
        if(position < 0 || position >= entries.size())
            return;

        final QREntity entry = entries.get(position);
        // imgPath serves as the image source here and as the key used for viewing and for
        // deletion.
        Glide.with(context).load(entry.imgPath).into(holder.image);
        holder.contentText.setText(entry.content);
        holder.timeText.setText(entry.time);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AweSomeQRcodeViewActivity.class);
                intent.putExtra("EXTRA_IMAGE_PATH", entry.imgPath);
                context.startActivity(intent);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(holder.container.getContext())
                        .setTitle(holder.itemView.getContext().getResources().getString(R.string.delete_qrcode))
                        .setPositiveButton(context.getString(R.string.finish), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The database delete runs on the executor while the row is
                                // removed right away, so the list does not wait for the write.
                                ExecutorHolder.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        PluginmainDataBase.getInstance(context).qrDao().deleteByImgPath(entry.imgPath);
                                    }
                                });
                                removeItem(entry);
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .create().show();
                // Returning true consumes the long press so the normal click does not also open
                // the viewer.
                return true;
            }
        });
    }

    @Override
    public QrHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QrHistoryViewHolder(inflater.inflate(R.layout.qr_history_item_layout, parent, false));
    }

    public void removeItem(QREntity data) {
        // The index is taken before removal; with duplicate entries both indexOf and remove act on
        // the first match, so the notified position is the removed one.
        int index = entries.indexOf(data);
        // Notifies only when something was actually removed, so a record already gone sends no
        // notification.
        if (entries.remove(data)) {
            notifyItemRemoved(index);
        }
    }

    public static class QrHistoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        private ImageView image;
        private TextView contentText;
        private TextView timeText;

        public QrHistoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.image);
            contentText = itemView.findViewById(R.id.contentText);
            timeText = itemView.findViewById(R.id.timeText);
        }
    }
}
