package com.talsaTia.helpers;

import android.content.Context;

import com.talsaTia.flashlightGooglePlay.MainApplication;

/**
 * Shared time and debug switches for the app and its helpers.
 */
public class Common {
    // Developer builds log everything. This build is a release.
    public static final boolean IS_DEVELOPER = false;

    public static long NOW_MICROS() {
        return System.currentTimeMillis() * 1000;
    }

    /**
     * Debug logs show in developer builds and while developer mode is enabled (the flag that
     * the ad keywords report as isDevMode).
     */
    public static boolean SHOW_DEBUG_LOGS() {
        return IS_DEVELOPER || MainApplication.getAppContext().getSharedPreferences("storedData", Context.MODE_PRIVATE)
                .getBoolean("isDevModeEnabled", false);
    }
}
