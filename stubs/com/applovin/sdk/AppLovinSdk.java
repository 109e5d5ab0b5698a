package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppLovin SDK: the ad service can't be reached here, so initialising it only
 * logs the call.
 */
public class AppLovinSdk {
    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initializeSdk " + context.getPackageName());
    }
}
