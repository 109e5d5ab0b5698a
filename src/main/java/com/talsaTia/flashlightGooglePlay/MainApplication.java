/*
 * Keeps the application context in a static field from onCreate, so code that has no Context, such
 * as the analytics helper and the debug-log switch, can reach the "storedData" preferences. It
 * also registers activity callbacks, of which only the stop callback does any work. getAppContext
 * returns null until onCreate has run.
 */
package com.talsaTia.flashlightGooglePlay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.talsaTia.helpers.Analytics;

/**
 * Gives the helpers the application context, and ends the analytics session when the app's
 * activity stops.
 */
public class MainApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Runs for every activity of the app. The getInstance call may build the Analytics
                // singleton here, which works only because appContext was set above.
                Analytics.getInstance().endSession();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }
}
