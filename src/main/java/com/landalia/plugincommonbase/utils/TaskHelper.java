/*
 * Keeps one MediaPlayer for one url. prepare frees any earlier player and prepares the new one
 * asynchronously. Once prepared it starts playing and begins a 500 ms progress loop on the main
 * thread. bindSeekBar ties a bar to the position in both directions, and release stops the loop
 * and frees the player.
 */
package com.landalia.plugincommonbase.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

/**
 * Plays one music url with MediaPlayer and keeps a seek bar on its position.
 */
public class TaskHelper {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String currentUrl;
    private SeekBar seekBar;

    /**
     * Reposts itself every 500 ms, paused or not, until release removes it. The bar moves only
     * while playing, with the duration in milliseconds as its max.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && seekBar != null && player.isPlaying()) {
                seekBar.setMax(player.getDuration());
                seekBar.setProgress(player.getCurrentPosition());
            }
            handler.postDelayed(this, 500);
        }
    };

    public TaskHelper(Context context) {
        this.context = context;
    }

    /**
     * Starts playing the url; the url already playing goes on as it is.
     */
    public void prepare(String url) {
        // Returns early only for the same non-null url with a live player. A null url always
        // rebuilds the player.
        if (player != null && url != null && url.equals(currentUrl)) {
            return;
        }
        // The old player and the loop are freed before the new player replaces them.
        release();
        currentUrl = url;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // The progress loop starts only once playback has begun.
                handler.post(progressUpdater);
            }
        });
        try {
            player.setDataSource(context, Uri.parse(url));
            player.prepareAsync();
        } catch (Exception e) {
            // A failed setDataSource or prepareAsync is only logged. The player stays, unprepared,
            // and nothing plays.
            Log.i("LOG_TaskHelper", "prepare failed: " + e.getMessage());
        }
    }

    /**
     * The bar follows the playing position, and moving it seeks there.
     */
    public void bindSeekBar(SeekBar bar) {
        seekBar = bar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the updater's own setProgress calls, which would otherwise
                // seek the player back to where it already is.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void release() {
        // Removed first so the updater stops rescheduling itself.
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared so a later prepare with the same url builds a new player.
        currentUrl = null;
    }
}
