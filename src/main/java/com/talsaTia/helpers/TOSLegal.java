package com.talsaTia.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.talsaTia.flashlightGooglePlay.MainActivity;

/**
 * GDPR consent state of the install and the legal dialog that shows it.
 */
public class TOSLegal {

    private static TOSLegal instance;

    // "YES" or "NO" once known from the ad SDK.
    public String cGDPRAppliesString = "UNKNOWN";

    public static synchronized TOSLegal getInstance() {
        if (instance == null) {
            instance = new TOSLegal();
        }
        return instance;
    }

    private boolean canCollectPersonalInformation() {
        SharedPreferences data = MainActivity.activityContext.getSharedPreferences("storedData", Context.MODE_PRIVATE);
        return data.getBoolean("GDPR_CanCollectPersonalInformation", true);
    }

    public void showLegalDialog() {
        AlertDialog alert = new AlertDialog.Builder(MainActivity.activityContext).create();
        alert.setTitle("Legal");
        alert.setMessage("GDPR applies: " + cGDPRAppliesString
                + "\nPersonal information may be collected: " + (canCollectPersonalInformation() ? "YES" : "NO"));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Called at each start. Consent stored as revoked means the ad SDK found earlier that GDPR
     * applies.
     */
    public void didBecomeActiveFromTOSLifecycle() {
        if (cGDPRAppliesString.equals("UNKNOWN") && !canCollectPersonalInformation()) {
            cGDPRAppliesString = "YES";
        }
    }
}
