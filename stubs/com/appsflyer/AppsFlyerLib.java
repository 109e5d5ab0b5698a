package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK: its attribution servers can't be reached, so events are written
 * to the Android log, and the attribution answer is that of an install from no ad click
 * ("Organic"), first launch "true" once for the install and "false" after that.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void setCustomerUserId(String customerUserId) {
        Log.i(TAG, "setCustomerUserId " + customerUserId);
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final Map<String, Object> conversionData = new HashMap<String, Object>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", String.valueOf(!prefs.getBoolean("launched", false)));
        prefs.edit().putBoolean("launched", true).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                conversionListener.onConversionDataSuccess(conversionData);
            }
        });
    }
}
