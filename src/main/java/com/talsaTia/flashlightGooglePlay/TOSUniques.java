package com.talsaTia.flashlightGooglePlay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talsaTia.helpers.Analytics;

/**
 * The unique-ID helper: carries the data of a version older than the analytics helper into it.
 */
public class TOSUniques {

    private static TOSUniques instance;

    public static synchronized TOSUniques getInstance() {
        if (instance == null) {
            instance = new TOSUniques();
        }
        return instance;
    }

    /**
     * The older version counted its starts in onStartCount; its install time is the package's.
     */
    public void migrateData() {
        Context context = MainApplication.getAppContext();
        Analytics.getInstance().cLTSeshCount = context.getSharedPreferences("storedData", Context.MODE_PRIVATE).getInt("onStartCount", 0);
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            Analytics.getInstance().installDate = firstInstallTime * 1000;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TOSUniques", "install time not found", e);
        }
    }
}
