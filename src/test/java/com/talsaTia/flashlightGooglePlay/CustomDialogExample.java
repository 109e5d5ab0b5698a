/*
 * With no assertions, the printed lines are the whole result. Each listener callback prints in the
 * order the interstitial reports it, followed by the dialog's title, message and visible buttons.
 * loadInterstitial is called before showInterstitial, the order in which the ad SDK calls them.
 */
package com.talsaTia.flashlightGooglePlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Example: plays the ad SDK's part for the custom dialog interstitial. It starts MainActivity as
 * the start does, loads TOSCustomDialogInterstitial with one set of server extras and a listener
 * that prints each callback, shows it and prints the dialog. It asserts nothing.
 * Run: mvn -q test -Dtest=CustomDialogExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogExample {

    @Test
    public void showRateDialog() {
        // A camera with flash avoids the no-flash error dialog that a camera without flash brings.
        // No Harness.newProcess call is made, so singletons left by earlier tests in the same run
        // stay.
        Harness.camera(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Server extras are all strings, as the ad SDK hands them over; the local extras passed
        // below are empty.
        Map<String, String> serverExtras = new HashMap<String, String>();
        serverExtras.put("title", "Enjoying the flashlight?");
        serverExtras.put("message", "Please rate us in the store.");
        serverExtras.put("confirm", "Rate now");
        serverExtras.put("dismiss", "Not now");
        serverExtras.put("url", "market://details?id=com.talsaTia.flashlightGooglePlay");
        serverExtras.put("action", "rate");
        serverExtras.put("buttons", "2");

        TOSCustomDialogInterstitial interstitial = new TOSCustomDialogInterstitial();
        interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                System.out.println("callback: onInterstitialLoaded");
            }

            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                System.out.println("callback: onInterstitialFailed " + errorCode);
            }

            public void onInterstitialShown() {
                System.out.println("callback: onInterstitialShown");
            }

            public void onInterstitialClicked() {
                System.out.println("callback: onInterstitialClicked");
            }

            public void onInterstitialDismissed() {
                System.out.println("callback: onInterstitialDismissed");
            }
        }, new HashMap<String, Object>(), serverExtras);
        interstitial.showInterstitial();

        // Robolectric's most recently created alert dialog, which is the interstitial's only if
        // showInterstitial raised one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("title: " + shadowOf(dialog).getTitle());
        System.out.println("message: " + shadowOf(dialog).getMessage());
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            // Only visible buttons print, so a dialog that hides one of the two prints a single
            // button line.
            if (button.getVisibility() == Button.VISIBLE) {
                System.out.println("button: " + button.getText());
            }
        }
    }
}
