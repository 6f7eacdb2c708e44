/*
 * Handles the positive button of the delete dialog: it queues the database delete on a background
 * executor and removes the row from the adapter right away, without waiting for the delete to
 * finish.
 */
package com.example.project2.adapter;

import android.content.DialogInterface;

import com.landalia.pluginmain.utils.ExecutorHolder;

class ScanDeleteClickListener implements DialogInterface.OnClickListener {

    final ScanLongClickListener longClickListener;

    ScanDeleteClickListener(ScanLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExecutorHolder.getExecutor().execute(new ScanDeleteTask(this));
        longClickListener.adapter.removeEntry(longClickListener.entry);
    }
}
