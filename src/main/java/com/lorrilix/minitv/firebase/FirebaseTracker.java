/*
 * Sends each screen visit to Firebase Analytics as one "screen_event" carrying the screen name and
 * an action.
 */
package com.lorrilix.minitv.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Reports screen visits to Firebase Analytics. */
public class FirebaseTracker {

    private final FirebaseAnalytics analytics;

    public FirebaseTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void trackScreenView(String screenName) {
        // A plain view is logged as an event whose action is "view".
        trackScreenEvent(screenName, "view");
    }

    public void trackScreenEvent(String screenName, String action) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("action", action);
        analytics.logEvent("screen_event", params);
    }
}
