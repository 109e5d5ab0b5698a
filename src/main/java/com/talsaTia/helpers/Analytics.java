/*
 * A lazily built singleton loads every counter from the "storedData" preferences in its
 * constructor. Other code reads and changes the public fields directly, and save writes them all
 * back on each endSession and each sent event. Construction needs MainApplication.onCreate to have
 * set the application context. Timestamps come from Common.NOW_MICROS, which is milliseconds times
 * 1000. The derived getters turn differences into whole seconds or whole days by integer division,
 * dropping fractions. Events go to Firebase Analytics with the install's tosId added.
 */
package com.talsaTia.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsaTia.flashlightGooglePlay.MainApplication;

import java.util.Map;
import java.util.UUID;

/**
 * Session and lifetime counters of the install, kept in the "storedData" preferences under
 * "Analytics_" keys, and the events sent with them. Times are in microseconds.
 */
public class Analytics {

    private static final String PREFIX = "Analytics_";
    private static final long MICROS_PER_SECOND = 1000000L;
    private static final long MICROS_PER_DAY = 86400L * MICROS_PER_SECOND;
    private static Analytics instance;

    public String tosId;
    // Null until the first launch with this helper sets it.
    public Long installDate;
    public long cPreviousSeshEndDate;
    public long previousSeshStartDate;
    public long cSeshStartTimestamp;
    // True while no session is running, so the next onStart counts a new one.
    public boolean incrementSeshCount = true;
    public int cLTSeshCount;
    public int cDaysActive;
    public int cDaysActiveUTC;
    // Time of all ended sessions.
    private long cLTSeshTimeEnded;

    private SharedPreferences data;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    private Analytics() {
        data = MainApplication.getAppContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getAppContext());

        // The ID is made once per install: a random UUID is stored at once, so later processes
        // read the same value back.
        tosId = data.getString(PREFIX + "tosId", null);
        if (tosId == null) {
            tosId = UUID.randomUUID().toString();
            data.edit().putString(PREFIX + "tosId", tosId).apply();
        }
        // installDate stays null when the key is absent, and save writes it only when set, so an
        // unset date stays absent rather than becoming 0.
        if (data.contains(PREFIX + "installDate")) {
            installDate = data.getLong(PREFIX + "installDate", 0);
        }
        cPreviousSeshEndDate = data.getLong(PREFIX + "cPreviousSeshEndDate", 0);
        previousSeshStartDate = data.getLong(PREFIX + "previousSeshStartDate", 0);
        cSeshStartTimestamp = data.getLong(PREFIX + "cSeshStartTimestamp", 0);
        cLTSeshCount = data.getInt(PREFIX + "cLTSeshCount", 0);
        cDaysActive = data.getInt(PREFIX + "cDaysActive", 0);
        cDaysActiveUTC = data.getInt(PREFIX + "cDaysActiveUTC", 0);
        // The ended-session total lives under the key "cLTSeshTime", not under the field's name;
        // that key must stay as it is for stored data to load.
        cLTSeshTimeEnded = data.getLong(PREFIX + "cLTSeshTime", 0);
    }

    private void save() {
        SharedPreferences.Editor editor = data.edit();
        if (installDate != null) {
            editor.putLong(PREFIX + "installDate", installDate);
        }
        editor.putLong(PREFIX + "cPreviousSeshEndDate", cPreviousSeshEndDate);
        editor.putLong(PREFIX + "previousSeshStartDate", previousSeshStartDate);
        editor.putLong(PREFIX + "cSeshStartTimestamp", cSeshStartTimestamp);
        editor.putInt(PREFIX + "cLTSeshCount", cLTSeshCount);
        editor.putInt(PREFIX + "cDaysActive", cDaysActive);
        editor.putInt(PREFIX + "cDaysActiveUTC", cDaysActiveUTC);
        editor.putLong(PREFIX + "cLTSeshTime", cLTSeshTimeEnded);
        editor.apply();
    }

    /**
     * Called when the app's activity stops: the session's time joins the lifetime time and the
     * next start counts a new session.
     */
    public void endSession() {
        long now = Common.NOW_MICROS();
        // Adds the time since the session start; a start 11,000,000 µs ago adds 11 s to the
        // lifetime total.
        cLTSeshTimeEnded += now - cSeshStartTimestamp;
        cPreviousSeshEndDate = now;
        // The flag makes the next start count a session and makes cLTSeshTime stop adding a
        // running session.
        incrementSeshCount = true;
        save();
    }

    public long cCurrentSeshTime() {
        return (Common.NOW_MICROS() - cSeshStartTimestamp) / MICROS_PER_SECOND;
    }

    public long cLTSeshTime() {
        // While the flag is set no session is running, so only ended time counts. With 5,000,000
        // µs ended and 11,000,000 µs running, this returns 16.
        long current = incrementSeshCount ? 0 : Common.NOW_MICROS() - cSeshStartTimestamp;
        return (cLTSeshTimeEnded + current) / MICROS_PER_SECOND;
    }

    public long cDaysSinceInstall() {
        // Whole days by truncation: an install 36 hours ago gives 129,600,000,000 / 86,400,000,000
        // = 1.
        return (Common.NOW_MICROS() - installDate) / MICROS_PER_DAY;
    }

    public long cDaysSincePreviousSesh() {
        return (Common.NOW_MICROS() - cPreviousSeshEndDate) / MICROS_PER_DAY;
    }

    public void sendEvent(String name) {
        logEvent(name, new Bundle());
    }

    /**
     * Sends the event only the first time for the install.
     */
    public void sendEventOnce(String name) {
        // The sent flag is stored under "Analytics_" plus the event name and is set before
        // sending, so repeated calls, even across processes, send at most once.
        if (!data.getBoolean(PREFIX + name, false)) {
            data.edit().putBoolean(PREFIX + name, true).apply();
            sendEvent(name);
        }
    }

    /**
     * action is req, load, fail, imp or click; adType is banner, full or native.
     */
    public void logGeneralAdDataEvent(String action, String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("cAction", action);
        bundle.putString("cAdType", adType);
        logEvent("cGeneralAdData", bundle);
    }

    private void logEvent(String name, Bundle bundle) {
        // TOS_ID replaces any value the caller put under that key. Saving after each event
        // persists the counters whenever anything is logged.
        bundle.putString("TOS_ID", tosId);
        mFirebaseAnalytics.logEvent(name, bundle);
        save();
    }

    public static String limitStrTo100(String str) {
        // Keeps the first 100 characters, and shorter strings come back whole; a 138-character
        // link becomes its first 100.
        return str.substring(0, Math.min(str.length(), 100));
    }

    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        // Only String, Integer, Long, Float, Double and Boolean values are copied; null and any
        // other type are skipped without notice.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            }
        }
        return bundle;
    }
}
