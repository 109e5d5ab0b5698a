package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent: the service can't be reached, so each event is written
 * to the Android log.
 */
public class FlurryAgent {
    public static void logEvent(String eventName) {
        Log.i("FlurryAgent", eventName);
    }
}
