/*
 * check keeps one boolean in the private "privacy" preferences. When it is already true, the
 * listener runs at once. Otherwise a dialog that cannot be dismissed appears: its agree button
 * saves true before calling the listener, and its disagree button finishes the activity.
 */
package com.landalia.pluginmain.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;

import com.landalia.pluginmain.R;

/**
 * Asks once for agreement to the privacy terms; the answer is kept, so later starts go on at once.
 */
public class PrivacyHelper {
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnAgreeListener {
        void onAgree();
    }

    public static void check(final Activity activity, FragmentManager fragmentManager, final OnAgreeListener listener) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The default is false, so a first start, or a start after app data is cleared, shows the
        // dialog.
        if (prefs.getBoolean(KEY_AGREED, false)) {
            listener.onAgree();
            return;
        }
        // Disagreeing closes the app's start screen; nothing else is possible without agreement.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() writes to disk in the background but updates the in-memory value
                        // at once, so a check right after this already sees true.
                        prefs.edit().putBoolean(KEY_AGREED, true).apply();
                        listener.onAgree();
                    }
                })
                .setNegativeButton(R.string.privacy_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is never called on this path, so whatever the caller does
                        // on agreement does not happen.
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
