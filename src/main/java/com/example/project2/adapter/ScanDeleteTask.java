/*
 * Runs on the executor and deletes the database record of the long-pressed entry, matched by its
 * scan timestamp.
 */
package com.example.project2.adapter;

import com.example.project2.room.AppDatabase;

class ScanDeleteTask implements Runnable {

    final ScanDeleteClickListener deleteClickListener;

    ScanDeleteTask(ScanDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void run() {
        AppDatabase.getInstance(deleteClickListener.longClickListener.adapter.context)
                .scanDao()
                .deleteByTime(deleteClickListener.longClickListener.entry.scanTimeStamp);
    }
}
