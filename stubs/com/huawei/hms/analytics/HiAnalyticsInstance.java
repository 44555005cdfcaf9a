// Stand-in for the Huawei HMS Analytics HiAnalyticsInstance. Analytics is an outside service: the
// stand-in logs what it is given and keeps the last events in a small list.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HiAnalyticsInstance {
    private static final String TAG = "HiAnalytics";
    private static final int MAX_EVENTS = 20;

    /** One reported event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private final List<Event> recentEvents = new ArrayList<>();
    private boolean enabled;
    private String userId;

    HiAnalyticsInstance() {
    }

    public void setAnalyticsEnabled(boolean enabled) {
        this.enabled = enabled;
        Log.i(TAG, "setAnalyticsEnabled " + enabled);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Log.i(TAG, "setUserId " + userId);
    }

    public void setUserProfile(String name, String value) {
        Log.i(TAG, "setUserProfile " + name + "=" + value);
    }

    public synchronized void onEvent(String eventId, Bundle params) {
        if (!enabled) {
            Log.i(TAG, "onEvent " + eventId + " dropped: analytics disabled");
            return;
        }
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        recentEvents.add(new Event(eventId, copy));
        if (recentEvents.size() > MAX_EVENTS) {
            recentEvents.remove(0);
        }
        Log.i(TAG, "onEvent " + eventId + " user=" + userId + " params=" + copy);
    }

    /** The last events reported (at most 20), oldest first. */
    public synchronized List<Event> getRecentEvents() {
        return new ArrayList<>(recentEvents);
    }
}
