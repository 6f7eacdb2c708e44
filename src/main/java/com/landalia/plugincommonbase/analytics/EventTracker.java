package com.landalia.plugincommonbase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics events. The analytics service is not part of the app: each event is logged.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.i("LOG_EventTracker", "onEvent: " + eventId + " " + values);
    }
}
