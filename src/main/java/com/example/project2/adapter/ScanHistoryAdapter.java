/*
 * Lists scan records, each showing its content and time. A tap opens ScanHistoryShowActivity with
 * the record's content. A long press opens a delete confirmation through ScanLongClickListener,
 * which ends by calling removeEntry here once the database delete has been queued.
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

import com.example.project2.R;
import com.example.project2.activity.ScanHistoryShowActivity;
import com.example.project2.room.entity.ScanEntity;

import java.util.List;

public class ScanHistoryAdapter extends RecyclerView.Adapter<ScanHistoryAdapter.ScanHistoryViewHolder> {

    /**
     * Package-private so that the long-click listener and the delete task can reach it.
     */
    Context context;
    private List<ScanEntity> entries;

    private LayoutInflater inflater;


    public ScanHistoryAdapter(Context context, List<ScanEntity> entries) {
        this.context = context;
        this.entries = entries;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(ScanHistoryViewHolder holder, final int position) {
        final ScanEntity entry = entries.get(position);
        // A null entry is logged and skipped, so the holder keeps its previous text and listeners.
        if (entry == null) {
            Log.i("ScanHistoryRcyAdapter", "onBindViewHolder scanDBBean == null");
            return;
        }
        holder.contentText.setText(entry.content);
        holder.timeText.setText(entry.time);
        // A new listener is made on each bind and captures this entry, so the dialog deletes the
        // record the row shows now.
        holder.container.setOnLongClickListener(new ScanLongClickListener(this, holder, entry));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ScanHistoryShowActivity.class);
                // Only the content string is passed, not the whole entity.
                intent.putExtra("EXTRA_CONTENT", entry.content);
                context.startActivity(intent);

            }
        });
    }

    @Override
    public ScanHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_item_scanhistory, parent, false);
        return new ScanHistoryViewHolder(view);
    }

    /**
     * The index is read before removal so the removed row can be reported. An entry not in the
     * list makes remove return false, and nothing is notified. Among equal entries, indexOf and
     * remove both act on the first one.
     */
    public void removeEntry(ScanEntity entry) {
        int index = entries.indexOf(entry);
        if(entries.remove(entry)){
            notifyItemRemoved(index);
        }
    }

    public static class ScanHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;
        private TextView timeText;
        /**
         * Package-private so the long-click listener can get the dialog's context from it.
         */
        RelativeLayout container;

        public ScanHistoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container_scan_record);
            contentText = itemView.findViewById(R.id.textview_content_scan_record);
            timeText = itemView.findViewById(R.id.textview_date_scan_record);
        }
    }
}
