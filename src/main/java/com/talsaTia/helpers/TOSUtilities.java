/*
 * Shows a dialog that reports whether developer mode is on and offers Enable and Disable buttons.
 * Each button writes "isDevModeEnabled" in the "storedData" preferences, the flag
 * Common.SHOW_DEBUG_LOGS reads. MainActivity.activityContext must be set first.
 */
package com.talsaTia.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.talsaTia.flashlightGooglePlay.MainActivity;

/**
 * Developer tools of the app.
 */
public class TOSUtilities {

    /**
     * Developer mode turns on the debug logs and shows in the ad keywords as isDevMode.
     */
    public static void showDevModeDialog() {
        final SharedPreferences data = MainActivity.activityContext.getSharedPreferences("storedData", Context.MODE_PRIVATE);
        AlertDialog alert = new AlertDialog.Builder(MainActivity.activityContext).create();
        alert.setTitle("Developer Mode");
        // The message shows the value at the moment the dialog opens. Pressing a button changes
        // only the stored flag, which takes effect the next time it is read.
        alert.setMessage("Developer mode is " + (data.getBoolean("isDevModeEnabled", false) ? "on." : "off."));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Enable", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                data.edit().putBoolean("isDevModeEnabled", true).apply();
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Disable", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                data.edit().putBoolean("isDevModeEnabled", false).apply();
            }
        });
        alert.show();
    }
}
