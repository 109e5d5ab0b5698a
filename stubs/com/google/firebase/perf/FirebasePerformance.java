package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Stand-in for Firebase Performance Monitoring: traces time themselves and write to the Android log.
 */
public class FirebasePerformance {
    public static Trace startTrace(String traceName) {
        return new Trace(traceName);
    }
}
