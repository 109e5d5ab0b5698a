package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for a Firebase Performance trace: stop() writes the time since the start to the Android
 * log.
 */
public class Trace {
    private final String name;
    private final long startTime;

    public Trace(String name) {
        this.name = name;
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.i("FirebasePerformance", name + " " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
