/*
 * Robolectric tests of MainActivity as a flashlight. The torch state comes from the shadow
 * CameraManager's camera "0", the private views from Harness.field, dialogs from
 * ShadowAlertDialog, and SDK activity from counted log lines. setUp clears static state before
 * each test. launchWithFlash adds the camera before the activity is built, and torchOn needs
 * cameraManager assigned first. Tests that touch the controls first idle 3 s, since the first test
 * shows them visible only after that wait. Clicked dialogs are followed by an idle so that posted
 * work runs.
 */
package com.talsaTia.flashlightGooglePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private CameraManager cameraManager;

    @Before
    public void setUp() throws Exception {
        Harness.newProcess();
    }

    private boolean torchOn() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    /**
     * The camera is configured before setup, since setup runs create, start and resume, during
     * which the torch is already turned on.
     */
    private ActivityController<MainActivity> launchWithFlash() {
        cameraManager = Harness.camera(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void launchTurnsTheTorchOnAndShowsTheControlsWhenTheUILoads() throws Exception {
        MainActivity activity = launchWithFlash().get();

        assertTrue(torchOn());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Portrait is requested and FLAG_KEEP_SCREEN_ON is set on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Harness.idle(activity, 3);
        for (String control : Arrays.asList("btnPower", "imgGlow", "clockView", "btnPrivacyPolicy")) {
            assertEquals(control, View.VISIBLE, Harness.<View>field(activity, control).getVisibility());
        }
        RelativeLayout.LayoutParams privacy = (RelativeLayout.LayoutParams) Harness.<View>field(activity, "btnPrivacyPolicy").getLayoutParams();
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) Harness.<View>field(activity, "adView").getLayoutParams();
        // The privacy icon's bottom edge must lie at or above the banner's top, so the two don't
        // overlap.
        assertTrue(privacy.topMargin + privacy.height <= banner.topMargin);
    }

    @Test
    public void powerTapsToggleTheTorchAndTheGlow() throws Exception {
        MainActivity activity = launchWithFlash().get();
        Harness.idle(activity, 3);
        ImageButton power = Harness.field(activity, "btnPower");
        ImageView glow = Harness.field(activity, "imgGlow");

        // Pressing shows the pressed image and releasing shows the normal one; the torch is
        // checked only after the release, when it is off.
        Harness.touchDown(power);
        assertEquals(R.drawable.button_down, shadowOf(power.getDrawable()).getCreatedFromResId());
        Harness.touchUp(power);
        assertEquals(R.drawable.button_up, shadowOf(power.getDrawable()).getCreatedFromResId());
        assertFalse(torchOn());
        assertEquals(View.INVISIBLE, glow.getVisibility());
        // The off event is checked in the Firebase log and the on event in the Flurry log, once
        // each.
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cTurnOffFlashPressed"));

        Harness.tap(power);
        assertTrue(torchOn());
        assertEquals(View.VISIBLE, glow.getVisibility());
        assertEquals(1, Harness.logged("FlurryAgent", "cTurnOnFlashPressed"));
    }

    @Test
    public void aDeviceWithoutFlashGetsAnErrorDialogWhoseOkFinishes() {
        cameraManager = Harness.camera(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = Harness.latestDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("Sorry, your device doesn't support flash light!", shadowOf(dialog).getMessage().toString());
        // Clicking OK and idling the looper runs the posted handling, after which the activity is
        // finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(activity, 0);
        assertTrue(activity.isFinishing());
    }

    /** The camera service of a device whose camera another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera {
        /**
         * Every open call throws the exception a held camera produces; the shadow applies only to
         * the test that names it in its Config.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void onAnOldDeviceABusyCameraGetsTheLedInUseDialogAndThePreviewSurfaceCrashesNothing() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // The SDK level is a static field that outlives the test, so the real value is saved first
        // and restored in finally. At level 22 the test expects the open failure to show the LED
        // In Use dialog.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            MainActivity activity = launchWithFlash().get();
            assertEquals("LED In Use", shadowOf(Harness.latestDialog()).getTitle().toString());

            // The system creates the preview surface once the window is up.
            SurfaceView preview = activity.findViewById(R.id.preview);
            // Each registered callback is called by hand with the preview's holder, as the system
            // would; the test passes as long as none throws.
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(preview.getHolder());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void stopTurnsTheTorchOffAndTheNextStartTurnsItOn() throws Exception {
        ActivityController<MainActivity> controller = launchWithFlash();
        MainActivity activity = controller.get();
        Harness.idle(activity, 3);

        // Pausing drops the banner and hides the power button; stopping turns the torch off and
        // releases objCameraManager.
        controller.pause();
        assertNull(Harness.field(activity, "adView"));
        assertEquals(View.INVISIBLE, Harness.<View>field(activity, "btnPower").getVisibility());
        controller.stop();
        assertFalse(torchOn());
        assertNull(Harness.field(activity, "objCameraManager"));

        controller.start().resume();
        // start and resume turn the torch back on at once. The controls return after the 3 s wait,
        // and the return logs cFullPLShown once.
        assertTrue(torchOn());
        Harness.idle(activity, 3);
        assertEquals(View.VISIBLE, Harness.<View>field(activity, "btnPower").getVisibility());
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cFullPLShown"));
    }

    @Test
    public void thePrivacyIconOpensSettingsAndMoreAppsOpensTheDeveloperPage() throws Exception {
        MainActivity activity = launchWithFlash().get();
        Harness.idle(activity, 3);

        AlertDialog menu = Harness.openSettings(activity);
        assertEquals("Settings", shadowOf(menu).getTitle().toString());
        assertEquals(Arrays.asList("Legal", "More Apps"), Harness.menuItems(menu));

        Harness.choose(menu, "More Apps");
        // More Apps starts an ACTION_VIEW intent for the developer page, read back as the next
        // started activity.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample%20Developer", browser.getDataString());
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cMoreAppsClicked"));
    }

    @Test
    public void legalShowsTheLegalDialog() throws Exception {
        MainActivity activity = launchWithFlash().get();
        Harness.idle(activity, 3);

        Harness.choose(Harness.openSettings(activity), "Legal");
        AlertDialog legal = Harness.latestDialog();
        assertEquals("Legal", shadowOf(legal).getTitle().toString());
        // setUp reset the ad SDK's gdprApplies to FALSE, so the dialog reports NO.
        assertTrue(shadowOf(legal).getMessage().toString().contains("GDPR applies: NO"));
    }

    @Test
    public void sixPowerTapsAndFourPrivacyTouchesThenLegalOpenDeveloperMode() throws Exception {
        MainActivity activity = launchWithFlash().get();
        Harness.idle(activity, 3);
        View power = Harness.field(activity, "btnPower");
        // Six power taps, then four privacy touches, bring devModeCounter in storedData to 10.
        for (int i = 0; i < 6; i++) {
            Harness.tap(power);
        }
        AlertDialog menu = null;
        for (int i = 0; i < 4; i++) {
            menu = Harness.openSettings(activity);
        }
        assertEquals(10, Harness.storedData().getInt("devModeCounter", 0));

        // At 10, choosing Legal opens Developer Mode instead of the legal dialog and resets the
        // counter to 0. The keyword turns from NO to YES only after Enable is clicked and the
        // looper idled.
        Harness.choose(menu, "Legal");
        AlertDialog devMode = Harness.latestDialog();
        assertEquals("Developer Mode", shadowOf(devMode).getTitle().toString());
        assertEquals(0, Harness.storedData().getInt("devModeCounter", -1));
        assertTrue(activity.calculateKeywords().contains(",isDevMode:NO,"));
        devMode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(activity, 0);
        assertTrue(activity.calculateKeywords().contains(",isDevMode:YES,"));
    }

    @Test
    public void aSeventhPowerTapOrAnEarlyPrivacyTouchResetsTheCounter() throws Exception {
        MainActivity activity = launchWithFlash().get();
        Harness.idle(activity, 3);
        View power = Harness.field(activity, "btnPower");
        // A seventh tap resets the counter to 0. One tap followed by a privacy touch also leaves
        // 0, because the touch comes before six taps.
        for (int i = 0; i < 7; i++) {
            Harness.tap(power);
        }
        assertEquals(0, Harness.storedData().getInt("devModeCounter", -1));
        Harness.tap(power);
        Harness.openSettings(activity);
        assertEquals(0, Harness.storedData().getInt("devModeCounter", -1));
    }

    @Test
    public void adsAtStartCarryTheKeywordsAndTakeTheirPlaces() throws Exception {
        MainActivity activity = launchWithFlash().get();

        // The interstitial request carries exactly the keywords calculateKeywords returns now, so
        // the keywords must not change between the request and this call.
        assertEquals(1, Harness.logged("MoPub", "interstitial request fullscreen_phone keywords " + activity.calculateKeywords()));
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cFullShown"));
        RelativeLayout mainLayout = activity.findViewById(R.id.mainLayout);
        MoPubView banner = Harness.field(activity, "adView");
        assertSame(mainLayout, banner.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        // The phone banner is 320 dp wide, and its top margin is the screen height minus 50 dp,
        // which places it at the bottom. At density 2.0 that is 640 px wide with a margin of
        // heightPixels - 100.
        assertEquals((int) (320 * density), params.width);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels - (int) (50 * density), params.topMargin);

        // The native ad is absent after 3 s and present after 5 s in total, in a visible container
        // two levels up.
        Harness.idle(activity, 3);
        assertNull(mainLayout.findViewById(R.id.native_ad_title));
        Harness.idle(activity, 2);
        View nativeAd = mainLayout.findViewById(R.id.native_ad_title);
        assertNotNull(nativeAd);
        assertEquals(View.VISIBLE, ((View) nativeAd.getParent().getParent()).getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void aTabletWithoutPhoneGetsTheLeaderboardAndTheTabletInterstitial() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // With no phone radio and the 800 dp wide screen set by the Config, the test expects
        // tablet ads: the 728 by 90 dp leaderboard banner and the tablet interstitial.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        MainActivity activity = launchWithFlash().get();

        assertEquals(1, Harness.logged("MoPub", "interstitial request fullscreen_tablet keywords"));
        assertEquals(1, Harness.logged("MoPub", "banner request banner_leaderboard_728x90 keywords"));
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) Harness.<View>field(activity, "adView").getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (728 * density), banner.width);
        assertEquals((int) (90 * density), banner.height);
        assertTrue(activity.calculateKeywords().contains(",isTablet:YES,"));
    }
}
