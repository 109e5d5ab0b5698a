/*
 * Tests drive TOSCustomDialogInterstitial the way the ad SDK would: loadInterstitial with server
 * extras, then showInterstitial, on a MainActivity built by Robolectric. Each test checks up to
 * three effects: the listener callbacks recorded in calls, the dialog's texts and buttons, and the
 * keyword string MainActivity computes. The show helper keeps every extra fixed except action and
 * buttons, so each test picks only the dialog kind. assertBrowserOpened then checks that the URL
 * from those extras was opened.
 */
package com.talsaTia.flashlightGooglePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The custom dialog interstitial as the ad SDK drives it: loadInterstitial with the server's
 * extras, then showInterstitial, over MainActivity's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class TOSCustomDialogInterstitialTest {

    private static final String URL = "https://example.com/app";

    private MainActivity activity;
    /**
     * Each listener callback appends one entry, so tests can assert the order and count of
     * callbacks; a failure entry carries its code, e.g. "failed ADAPTER_CONFIGURATION_ERROR".
     * JUnit creates a new test instance per method, so the list starts empty in each test.
     */
    private final List<String> calls = new ArrayList<String>();
    private final CustomEventInterstitial.CustomEventInterstitialListener listener =
            new CustomEventInterstitial.CustomEventInterstitialListener() {
                public void onInterstitialLoaded() {
                    calls.add("loaded");
                }

                public void onInterstitialFailed(MoPubErrorCode errorCode) {
                    calls.add("failed " + errorCode);
                }

                public void onInterstitialShown() {
                    calls.add("shown");
                }

                public void onInterstitialClicked() {
                    calls.add("clicked");
                }

                public void onInterstitialDismissed() {
                    calls.add("dismissed");
                }
            };

    @Before
    public void setUp() throws Exception {
        Harness.newProcess();
        Harness.camera(true);
        // setup() takes the activity through create, start and resume, so the dialog has a live,
        // resumed activity to attach to.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the dialog that the tests click or cancel; URL is the same value assertBrowserOpened
     * expects.
     */
    private AlertDialog show(String action, String buttons) {
        Map<String, String> serverExtras = new HashMap<String, String>();
        serverExtras.put("title", "Enjoying the flashlight?");
        serverExtras.put("message", "Tell us what you think.");
        serverExtras.put("confirm", "Rate");
        serverExtras.put("dismiss", "Later");
        serverExtras.put("url", URL);
        serverExtras.put("action", action);
        serverExtras.put("buttons", buttons);
        TOSCustomDialogInterstitial interstitial = new TOSCustomDialogInterstitial();
        interstitial.loadInterstitial(activity, listener, new HashMap<String, Object>(), serverExtras);
        interstitial.showInterstitial();
        return Harness.latestDialog();
    }

    private void assertBrowserOpened() {
        // Robolectric returns and consumes the next started intent, or null if none was started,
        // so a missing browser launch fails here with a NullPointerException.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
    }

    @Test
    public void withoutServerExtrasTheLoadFails() {
        new TOSCustomDialogInterstitial().loadInterstitial(activity, listener,
                new HashMap<String, Object>(), new HashMap<String, String>());

        // Comparing the whole list means a load without extras reports the failure alone, with no
        // "loaded" before it.
        assertEquals(Arrays.asList("failed ADAPTER_CONFIGURATION_ERROR"), calls);
    }

    @Test
    public void aRateClickIsCountedInTheKeywordsAndOpensTheUrl() {
        AlertDialog dialog = show("rate", "2");
        assertEquals("Enjoying the flashlight?", shadowOf(dialog).getTitle().toString());
        assertEquals("Tell us what you think.", shadowOf(dialog).getMessage().toString());
        // The commas on both sides pin the whole entry, so ",DialogRate:1," cannot match a count
        // such as DialogRate:10. The count is already 1 after showing, before any click.
        assertTrue(activity.calculateKeywords().contains(",DialogRate:1,"));
        assertTrue(activity.calculateKeywords().contains(",rateClickedLatestVersion:NO,"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted main-thread work run before the callbacks and the started intent are
        // checked.
        Harness.idle(activity, 0);

        assertTrue(calls.contains("clicked"));
        // Exactly one dismissal is allowed, even though the click both closes the dialog and opens
        // the URL.
        assertEquals(1, Collections.frequency(calls, "dismissed"));
        assertBrowserOpened();
        assertTrue(activity.calculateKeywords().contains(",rateClickedLatestVersion:YES,"));
    }

    @Test
    public void theOneButtonOfAForceUrlDialogCountsAsAClickAndOpensTheUrl() {
        AlertDialog dialog = show("force_url", "1");
        // With buttons "1", the only button is the negative one and it carries the dismiss text,
        // yet clicking it counts as a click.
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle(activity, 0);

        assertTrue(calls.contains("clicked"));
        assertBrowserOpened();
    }

    @Test
    public void aUrlDialogShowIsCountedInTheKeywordsAndBackReportsTheDismissal() {
        AlertDialog dialog = show("url", "2");

        String keywords = activity.calculateKeywords();
        // The two checks pin both neighbours of DialogUrl:1, so they also fix where it sits in the
        // keyword order.
        assertTrue(keywords.contains(",DialogUrl:1,appHasBeenUpdatedAfterInstall:"));
        assertTrue(keywords.contains(",DialogUrl:1,intIAPUrl:"));
        assertTrue(keywords.contains(",DialogRate:0,"));
        // The dialog is still up: only closing it reports the dismissal, once.
        assertEquals("shown", calls.get(calls.size() - 1));
        dialog.cancel();
        Harness.idle(activity, 0);
        assertEquals(Arrays.asList("shown", "dismissed"), calls.subList(calls.size() - 2, calls.size()));
    }
}
