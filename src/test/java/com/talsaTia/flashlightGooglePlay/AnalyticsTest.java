/*
 * Robolectric tests launch MainActivity through an ActivityController and check the analytics
 * counters, the events counted in the log by Harness.logged, the attribution fields written to
 * storedData, and the GDPR state. Before each test, setUp clears the singletons and the ad SDK's
 * state and adds a camera with flash. Time moves by shifting stored timestamps back rather than
 * changing the clock, and the main looper is idled so timers run. Counters carry from one start to
 * the next, because the same singleton and preferences stay in place until Harness.newProcess.
 */
package com.talsaTia.flashlightGooglePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.talsaTia.helpers.Analytics;
import com.talsaTia.helpers.TOSLegal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Session analytics, install attribution and GDPR consent, through MainActivity's starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        Harness.newProcess();
        Harness.camera(true);
    }

    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void aStartOnALaterDayCountsASecondSessionAndDay() throws Exception {
        ActivityController<MainActivity> controller = launch();
        Analytics analytics = Analytics.getInstance();
        assertEquals(1, analytics.cLTSeshCount);
        assertEquals(1, analytics.cDaysActive);
        // The usage timer ticks each second over the lifetime session time.
        analytics.cSeshStartTimestamp -= 11L * 1000000;
        Harness.idle(controller.get(), 1);
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cUsage10Seconds "));
        assertEquals(0, Harness.logged("FirebaseAnalytics", "logEvent cUsage20Seconds "));
        // Stopping runs MainApplication's stop callback, which calls endSession: the roughly 11 s
        // join the lifetime total and incrementSeshCount becomes true.
        controller.pause().stop();
        assertTrue(analytics.incrementSeshCount);

        // 36 hours, or 129,600,000,000 µs. Moving the install date and the previous session's
        // start back by this amount puts the next start a day and a half later: cDaysSinceInstall
        // truncates to 1, and the test expects the between-24-and-48 open event and a second
        // active day.
        long dayAndAHalf = 36L * 3600 * 1000000;
        analytics.installDate -= dayAndAHalf;
        analytics.previousSeshStartDate -= dayAndAHalf;
        controller.start().resume();
        Harness.idle(controller.get(), 3);

        assertEquals(2, analytics.cLTSeshCount);
        assertEquals(2, analytics.cDaysActive);
        assertEquals(2, analytics.cDaysActiveUTC);
        // cFirstOpen stays at one over the two starts, while cSessionStart is logged once per
        // start.
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cFirstOpen "));
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cOpenBetween24And48 "));
        assertEquals(2, Harness.logged("FirebaseAnalytics", "logEvent cSessionStart "));
        String keywords = controller.get().calculateKeywords();
        assertTrue(keywords.contains(",cLTSeshCount:2,cLTSeshCountGreaterThan1:YES,"));
        assertTrue(keywords.contains(",cDaysSinceInstall:1,"));
        assertTrue(keywords.contains(",cDaysActive:2,"));
        // The lifetime time is about 11 s, under 30, so the keyword reads NO.
        assertTrue(keywords.contains(",cLTSeshTimeGreaterThan30:NO,") && analytics.cLTSeshTime() >= 11);

        // A new process reads the counters back from storedData.
        controller.pause().stop();
        // With the singletons cleared, getInstance builds a new Analytics from storedData, so
        // these checks see what save wrote at the stop.
        Harness.newProcess();
        assertEquals(2, Analytics.getInstance().cLTSeshCount);
        assertEquals(analytics.installDate, Analytics.getInstance().installDate);
        assertEquals(analytics.tosId, Analytics.getInstance().tosId);
    }

    @Test
    public void theUsageTimerStopsWithTheActivityAndGoesOnAtTheNextStart() {
        ActivityController<MainActivity> controller = launch();
        Analytics.getInstance().cSeshStartTimestamp -= 11L * 1000000;
        // The usage timer does not run while the activity is stopped. After start it runs again,
        // with the 11 s already in the lifetime total, so one second brings the 10-second event.
        controller.pause().stop();
        Harness.idle(controller.get(), 2);
        assertEquals(0, Harness.logged("FirebaseAnalytics", "logEvent cUsage10Seconds "));

        controller.start();
        Harness.idle(controller.get(), 1);
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cUsage10Seconds "));
    }

    @Test
    public void anUpdateFromAnOlderVersionMigratesItsStartCountAndInstallDate() throws Exception {
        // commit writes synchronously, so the old count is stored before the launch. The older
        // version's 5 starts plus this launch give the 6 asserted below.
        Harness.storedData().edit().putInt("onStartCount", 5).commit();
        PackageInfo packageInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Times are in milliseconds; the migrated install date is 1,500,000,000,000 times 1000, as
        // TOSUniques.migrateData computes it. An update time later than the install time goes with
        // the appHasBeenUpdatedAfterInstall:YES check.
        packageInfo.firstInstallTime = 1500000000000L;
        packageInfo.lastUpdateTime = 1600000000000L;

        MainActivity activity = launch().get();

        assertEquals(6, Analytics.getInstance().cLTSeshCount);
        assertEquals(Long.valueOf(1500000000000000L), Analytics.getInstance().installDate);
        assertTrue(activity.calculateKeywords().contains("onStartCount:6,"));
        assertTrue(activity.calculateKeywords().contains("appHasBeenUpdatedAfterInstall:YES,"));
    }

    @Test
    public void aLaunchWithDataIsLoggedAsADeepLinkLaunch() {
        String link = "flashlight://open/" + "x".repeat(120);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();

        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cDeepLinkLaunch Bundle[{cIntentDataString=" + link.substring(0, 100) + "}]"));
        assertEquals(1, Harness.logged("AppsFlyer", "trackEvent cDeepLinkLaunch"));
    }

    @Test
    public void anOrganicInstallIsStoredAndItsAttributionSentOnce() {
        ActivityController<MainActivity> first = launch();

        assertEquals("Organic", Harness.storedData().getString("AF_Attr-mediaSource", null));
        assertTrue(first.get().calculateKeywords().contains(",isOrganic:YES,"));
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cAFAttributionData "));
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cAppsFlyerLoadedAttrData "));

        first.pause().stop().destroy();
        // A second launch in the same process; the attribution events stay at one each, so they
        // are not sent again.
        launch();
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cAFAttributionData "));
        assertEquals(1, Harness.logged("FirebaseAnalytics", "logEvent cAppsFlyerLoadedAttrData "));
    }

    @Test
    public void nonOrganicDataStoresTheAttributionFieldsAndTheShortCampaign() throws Exception {
        MainActivity activity = launch().get();
        // Reads, by reflection, the listener registered with AppsFlyerLib, and calls it as the SDK
        // would when it delivers conversion data.
        AppsFlyerConversionListener listener = Harness.field(AppsFlyerLib.getInstance(), "conversionListener");
        Map<String, Object> conversionData = new HashMap<String, Object>();
        conversionData.put("af_status", "Non-organic");
        conversionData.put("media_source", "adnetwork_int");
        conversionData.put("campaign", "Solitaire GP Campaign 7");
        conversionData.put("af_siteid", "site42");
        conversionData.put("af_sub1", "first");
        conversionData.put("is_first_launch", "false");

        listener.onConversionDataSuccess(conversionData);

        SharedPreferences data = Harness.storedData();
        assertEquals("adnetwork_int", data.getString("AF_Attr-mediaSource", null));
        assertEquals("Solitaire GP Campaign 7", data.getString("AF_Attr-campaign", null));
        assertEquals("site42", data.getString("AF_Attr-siteId", null));
        assertEquals("first", data.getString("AF_Attr-sub1", null));
        // af_sub2 is absent from the data, and the stored value is the text "null", not a missing
        // key.
        assertEquals("null", data.getString("AF_Attr-sub2", null));
        // The campaign also goes to Firebase as a user property, in the shortened form asserted
        // here.
        assertEquals(1, Harness.logged("FirebaseAnalytics", "setUserProperty AF_CAMPAIGN=2 C 7"));
        String keywords = activity.calculateKeywords();
        assertTrue(keywords.contains(",afMediaSource:adnetwork_int,isOrganic:NO,afCampaign:Solitaire GP Campaign 7,afSiteId:site42,"));
    }

    @Test
    public void whereGdprAppliesConsentIsRevokedAndRememberedAtTheNextStart() throws Exception {
        PersonalInfoManager consent = MoPub.getPersonalInformationManager();
        // Makes the ad SDK report that GDPR applies before the launch; idling 3 s lets the consent
        // handling run.
        Harness.setField(PersonalInfoManager.class, consent, "gdprApplies", Boolean.TRUE);
        ActivityController<MainActivity> controller = launch();
        Harness.idle(controller.get(), 3);

        assertTrue(Harness.<Boolean>field(consent, "consentRevoked"));
        assertFalse(Harness.storedData().getBoolean("GDPR_CanCollectPersonalInformation", true));
        assertEquals("YES", TOSLegal.getInstance().cGDPRAppliesString);

        // In a new process the ad SDK doesn't know yet; the stored refusal says GDPR applies.
        controller.pause().stop();
        Harness.newProcess();
        // newProcess set gdprApplies back to FALSE, and null models an SDK with no answer yet. The
        // new TOSLegal starts at UNKNOWN, and didBecomeActiveFromTOSLifecycle turns the stored
        // false consent into YES.
        Harness.setField(PersonalInfoManager.class, consent, "gdprApplies", null);
        controller.start();
        assertEquals("YES", TOSLegal.getInstance().cGDPRAppliesString);
    }
}
