package com.example.project2.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.project2.R;
import com.example.project2.room.entity.ScanEntity;

/**
 * Opens a confirmation dialog on long press. The positive button runs ScanDeleteClickListener,
 * which reads the adapter and the entry from this listener. The negative button has no listener
 * and only dismisses the dialog.
 */
class ScanLongClickListener implements View.OnLongClickListener {

    final ScanHistoryAdapter adapter;
    final ScanHistoryAdapter.ScanHistoryViewHolder holder;
    final ScanEntity entry;

    ScanLongClickListener(ScanHistoryAdapter adapter, ScanHistoryAdapter.ScanHistoryViewHolder holder, ScanEntity entry) {
        this.adapter = adapter;
        this.holder = holder;
        this.entry = entry;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(holder.container.getContext())
                .setTitle(holder.itemView.getContext().getResources().getString(R.string.clip_delete_text))
                .setPositiveButton(adapter.context.getString(R.string.dialog_positive_button_text_common), new ScanDeleteClickListener(this))
                .setNegativeButton(adapter.context.getString(R.string.dialog_negative_button_text_common), null)
                .create();
        dialog.show();
        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }
}
