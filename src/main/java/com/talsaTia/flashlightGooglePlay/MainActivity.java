/*
 * Runs a single-screen flashlight that switches the camera LED on whenever the activity starts,
 * and surrounds it with startup analytics, install attribution and several ad formats. onCreate
 * starts the tracking and ad SDKs, records first-launch data and builds the views, which stay
 * hidden. onStart takes the camera, turns the torch on, starts a one-second usage timer and
 * schedules loadUI three seconds later, which reveals the views and places a banner. The ad path
 * runs through onStartAdCall: it shows a cached preload interstitial if one is ready, otherwise
 * requests a fresh one, and then queues a native ad four seconds later. All these steps share one
 * SharedPreferences file and one editor, whose counters and flags also feed the targeting keyword
 * string built by calculateKeywords.
 */
package com.talsaTia.flashlightGooglePlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.talsaTia.helpers.Analytics;
import com.talsaTia.helpers.Common;
import com.talsaTia.helpers.TOSLegal;
import com.talsaTia.helpers.TOSUtilities;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as its own preview-surface, banner, interstitial and native-ad listener, so the MoPub
 * callbacks further down all land on this one instance. The preload interstitial is the only ad
 * that gets a separate anonymous listener, which keeps its events apart from the regular
 * interstitial handled here.
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback, MoPubView.BannerAdListener, MoPubInterstitial.InterstitialAdListener, MoPubNative.MoPubNativeNetworkListener  {

    //Preferences file name
    private static String filename = "storedData";

    //Global Variables
    private Camera camera;
    /**
     * Preview surface holder for the legacy camera, set in getCamera and surfaceCreated and
     * cleared in onStop and surfaceDestroyed.
     */
    private SurfaceHolder mHolder;
    /**
     * Tracks whether the torch was last switched on. turnOnFlash and turnOffFlash act only when
     * this flag changes, the glow image follows it, and the power button reads it to decide which
     * way to toggle.
     */
    private boolean isFlashOn;
    /**
     * Set once in onCreate from the FEATURE_CAMERA_FLASH system feature. onStart turns the torch
     * on automatically only when it is true.
     */
    private boolean hasFlash;
    /**
     * Cached parameters of the legacy camera. While this is null, both torch methods return early
     * on devices older than Marshmallow.
     */
    Camera.Parameters camParams;
    private ImageButton btnPower;
    private ImageButton btnPrivacyPolicy;
    private ImageView imgGlow;
    private TextClock clockView;
    /**
     * Top of the clock in pixels: half the screen height minus half the width, clamped at 0. The
     * native ad uses it as the lowest point its main image may reach, and it stays 0 on devices
     * where no clock is created.
     */
    private int topOfClockMargin;

    SharedPreferences data;
    SharedPreferences.Editor editor;
    /**
     * Runs the delayed loadUI call posted from onStart. Every path that shows the UI early cancels
     * and nulls it first, so loadUI runs only once for that start.
     */
    private Handler LoadUIhandler;

    private MoPubView adView;
    /**
     * Banner height and width in pixels, converted in createAdView from the dp size of the chosen
     * ad unit.
     */
    private int adHeight;
    private int adWidth;
    /**
     * Regular interstitial, requested at each start when no preloaded one is ready. Its callbacks
     * come to this activity, and it shows itself only while interstitialLoadedInTime holds.
     */
    private MoPubInterstitial interstitial;
    /**
     * Preload interstitial, requested from loadUI and kept until the next onStartAdCall, which
     * shows it at once if it has finished loading.
     */
    private MoPubInterstitial interstitialPL;
    /**
     * Top-left corner of the banner in pixels, copied from the banner's layout margins in
     * createAdView.
     */
    private Point AdPoint;
    /**
     * View rendered for the current native ad. It is hidden and dropped before a new native
     * request, in onStop and in onDestroy.
     */
    private View adViewRender;
    /**
     * True from the moment a preload interstitial is shown until it is dismissed. While it is
     * true, loadUI skips requesting another preload.
     */
    private boolean fullPLShowing;
    /**
     * Wall-clock milliseconds at which the preload last finished loading. It is used to report how
     * long the ad sat cached before it was shown.
     */
    private long fullPLLoadTime;
    /**
     * Wall-clock milliseconds when the current preload was requested. Its load and failure
     * callbacks subtract this to report response time.
     */
    private long fullPLRequestTime;
    /**
     * Wall-clock milliseconds of the latest onStart. It is the base for the regular interstitial's
     * reported response time.
     */
    private long onStartTime;
    /**
     * Set when a regular interstitial is requested and cleared by loadUI. A load that arrives
     * after the UI has appeared is logged but not shown.
     */
    private boolean interstitialLoadedInTime;
    /**
     * Elapsed-realtime milliseconds of the last MoPub initialization attempt. onStart retries
     * initialization only when more than 30 000 ms have passed since then.
     */
    private long mpSDKInitTime;
    /**
     * Posts setupNativeAd four seconds after each onStartAdCall. Any earlier pending post is
     * removed first, so only the latest request runs.
     */
    private Handler loadNativeHandler;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Context activityContext;
    /**
     * Drives delegateTimerRunnable once per second while the activity is started. onStart replaces
     * it and onStop empties its queue.
     */
    private Handler delegateTimerHandler;
    private long onResumeTime;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Camera id and manager used by the torch API on Marshmallow and later. onStop clears both and
     * getCamera fills them again on the next start.
     */
    private String mCameraId;
    private CameraManager objCameraManager;
    /**
     * Assigned near the end of initSDKsForApp, before onCreate logs its first events through it.
     */
    private AppEventsLogger fbLogger;

    /**
     * Sets up the activity once: it locks portrait, starts the SDKs, records first-launch data and
     * any deep link, builds the hidden views, and closes the app through a dialog if the device
     * reports no flash. Camera and torch work is left to onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Common.SHOW_DEBUG_LOGS()){
            Log.d("DEVELOPER", "Lifecycle - " + "onCreate()");
        }

        // Portrait is locked and the screen kept on, so the layout math in setupUI, createAdView
        // and onNativeLoad always works from the portrait width and height.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityContext = this;

        // One editor is kept for the whole activity, and its writes
        // persist only when apply() is called.
        data = getSharedPreferences(filename, MODE_PRIVATE);
        editor = data.edit();

        // Must run before the lines below, because it creates mFirebaseAnalytics and fbLogger,
        // which are used next without null checks.
        initSDKsForApp();

        MoPub.onCreate(this);

        // Tags every Firebase event from this install with the analytics helper's TOS id.
        mFirebaseAnalytics.setUserProperty("TOS_ID",Analytics.getInstance().tosId);

        //Initialize the GDPR consent helper
        TOSLegal.getInstance();

        //Initialize the unique ID helper
        TOSUniques.getInstance();

        // A null install date marks the first launch since the analytics helper started tracking.
        // Both the install date and the previous-session end are set to the current time in
        // microseconds.
        if (Analytics.getInstance().installDate == null) {
            Analytics.getInstance().installDate = Common.NOW_MICROS();
            Analytics.getInstance().cPreviousSeshEndDate = Common.NOW_MICROS();

            if(Common.SHOW_DEBUG_LOGS()) {
                Log.d("DEVELOPER", "tos-sdk first launch (with tos-sdk)!");
            }

            //Log group number as a user property
            int sg_group_number = data.getInt("sg_group_number", -1);

            // The group number falls back to -1 when none is stored, and that value is sent both
            // as the GROUP user property and in the cGroup event.
            mFirebaseAnalytics.setUserProperty("GROUP", Integer.toString(sg_group_number));
            mFirebaseAnalytics.setUserProperty("HAS_WON_GAME", "0");
            Bundle bundleForFB = new Bundle();
            bundleForFB.putInt("cGroupNumber",sg_group_number);
            bundleForFB.putString("TOS_ID", Analytics.getInstance().tosId);
            fbLogger.logEvent("cGroup", bundleForFB);

            // Records the version code and version name current at first launch. getAdHelperKW
            // reports them later and falls back to ERROR if they were never stored.
            String code = String.valueOf(18);
            editor.putString("firstInstallVersionCode", code);
            String name = "1.61";
            editor.putString("firstInstallVersion", name);
            editor.apply();

            // onStartCount is raised on every onStart, so a nonzero count on this first tracked
            // launch means an earlier build already ran on this device. In that case existing data
            // is migrated instead of the launch being treated as a fresh install.
            int startCount = data.getInt("onStartCount", 0);
            if (startCount == 0) {
                if(Common.SHOW_DEBUG_LOGS()) {
                    Log.d("DEVELOPER", "tos-sdk fresh install");
                }
            } else {
                if(Common.SHOW_DEBUG_LOGS()) {
                    Log.d("DEVELOPER", "tos-sdk previous version was installed, this is an update");
                }
                TOSUniques.getInstance().migrateData();
            }
        }

        // A launch that carries a data URI is logged as cDeepLinkLaunch to Firebase, AppsFlyer and
        // the Facebook logger, with the URI string passed through limitStrTo100.
        String dataString = getIntent().getDataString();
        if (dataString != null) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("cIntentDataString", Analytics.limitStrTo100(dataString));
            mFirebaseAnalytics.logEvent("cDeepLinkLaunch", Analytics.mapToBundle(eventValue));
            AppsFlyerLib.getInstance().trackEvent(MainApplication.getAppContext(), "cDeepLinkLaunch", eventValue);
            fbLogger.logEvent("cDeepLinkLaunch", Analytics.mapToBundle(eventValue));
        }


        // The views are created invisible; only loadUI makes them visible.
        setupUI();

        // if device support camera?
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Without a flash the only action left is the dialog's OK button, which finishes the
        // activity.
        if (!hasFlash) {
            AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
            alert.setTitle("Error");
            alert.setMessage("Sorry, your device doesn't support flash light!");
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.show();
        }
    }

    /**
     * Starts the analytics, attribution and ad SDKs inside a Firebase performance trace, and
     * registers callbacks that write attribution and consent results through the shared editor.
     * Must run before anything in onCreate touches mFirebaseAnalytics or fbLogger.
     */
    private void initSDKsForApp() {
        //Start Firebase Performance Trace
        Trace myTrace = FirebasePerformance.startTrace("initSDKsForAppTrace");

        //Initialize Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Initialize AppsFlyer
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener(){

            // Receives attribution results asynchronously. Every branch writes through the shared
            // editor, and the single apply() at the end persists the stored values and the
            // once-only flags together.
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    if(Common.SHOW_DEBUG_LOGS()) {
                        Log.d("DEVELOPER", "AppsFlyer onInstallConversionDataLoaded: attribute: " + attrName + " = " + conversionData.get(attrName));
                    }
                }

                //Convert the payload into an int so it can be added to Firebase properly
                String payload = String.valueOf(conversionData.get("is_first_launch"));
                // is_first_launch becomes 1 for true, 0 for false and -1 for anything else. A
                // missing key arrives as the text null through String.valueOf, so it maps to -1.
                int isFirstLaunch_int = -1; //error
                if(payload.equalsIgnoreCase("true") || payload.equalsIgnoreCase("false")) {
                    isFirstLaunch_int = Boolean.valueOf(payload)?(1):(0);
                }

                String afStatus = String.valueOf(conversionData.get("af_status"));
                // Only the exact statuses Non-organic and Organic are handled. Any other status
                // stores nothing and goes straight to the timing step further down.
                if(afStatus.equals("Non-organic")) {
                    // Each attribution value goes through String.valueOf, so a key missing from
                    // the payload is stored as the four-letter text null rather than as a Java
                    // null.
                    String media_source = String.valueOf(conversionData.get("media_source"));
                    String campaign = String.valueOf(conversionData.get("campaign"));

                    String siteid = String.valueOf(conversionData.get("af_siteid"));
                    String sub1 = String.valueOf(conversionData.get("af_sub1"));
                    String sub2 = String.valueOf(conversionData.get("af_sub2"));
                    String sub3 = String.valueOf(conversionData.get("af_sub3"));
                    String sub4 = String.valueOf(conversionData.get("af_sub4"));
                    String sub5 = String.valueOf(conversionData.get("af_sub5"));

                    // These preference keys feed the afMediaSource, afCampaign and afSiteId
                    // keywords in getAdHelperKW.
                    editor.putString("AF_Attr-mediaSource", media_source);
                    editor.putString("AF_Attr-campaign", campaign);
                    editor.putString("AF_Attr-siteId", siteid);
                    editor.putString("AF_Attr-sub1", sub1);
                    editor.putString("AF_Attr-sub2", sub2);
                    editor.putString("AF_Attr-sub3", sub3);
                    editor.putString("AF_Attr-sub4", sub4);
                    editor.putString("AF_Attr-sub5", sub5);

                    if(Common.SHOW_DEBUG_LOGS()) {
                        Log.d("DEVELOPER", "AppsFlyer: This is a non organic install. Media source: " + media_source + " Campaign: " + campaign);
                    }

                    //Shorten the campaign name for the user property
                    String shortCampaign = campaign.replace("Campaign","C").replace("Solitaire GP","2");

                    //Log Media Source and Campaign as Firebase user properties
                    mFirebaseAnalytics.setUserProperty("AF_MEDIA_SOURCE", media_source);
                    // The campaign property gets the shortened name. For example, a campaign
                    // called Solitaire GP Campaign becomes 2 C, while the full name goes into the
                    // event below.
                    mFirebaseAnalytics.setUserProperty("AF_CAMPAIGN", shortCampaign);
                    mFirebaseAnalytics.setUserProperty("AF_SITE_ID", siteid);

                    //Log the attribution data to Firebase, AppsFlyer and Facebook once
                    if(!data.getBoolean("Analytics_cAppsFlyerLoadedAttrDataSent", false)) {
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("cAFMediaSource", Analytics.limitStrTo100(media_source)); //up to 100 char
                        eventValue.put("cAFCampaign", Analytics.limitStrTo100(campaign));
                        eventValue.put("cAFClickId", Analytics.limitStrTo100(String.valueOf(conversionData.get("clickid"))));
                        eventValue.put("cAFSiteId", Analytics.limitStrTo100(siteid));
                        eventValue.put("cAFSub1", Analytics.limitStrTo100(sub1));
                        eventValue.put("cAFSub2", Analytics.limitStrTo100(sub2));
                        eventValue.put("cAFSub3", Analytics.limitStrTo100(sub3));
                        eventValue.put("cAFSub4", Analytics.limitStrTo100(sub4));
                        eventValue.put("cAFSub5", Analytics.limitStrTo100(sub5));
                        eventValue.put("cAFKeywords", Analytics.limitStrTo100(String.valueOf(conversionData.get("af_keywords"))));
                        eventValue.put("cAFClickTime", Analytics.limitStrTo100(String.valueOf(conversionData.get("click_time"))));
                        eventValue.put("cAFInstallTime", Analytics.limitStrTo100(String.valueOf(conversionData.get("install_time"))));
                        eventValue.put("cAFAgency", Analytics.limitStrTo100(String.valueOf(conversionData.get("agency"))));
                        eventValue.put("cAFIsFB", Analytics.limitStrTo100(String.valueOf(conversionData.get("is_fb"))));
                        eventValue.put("cAFFBAdId", Analytics.limitStrTo100(String.valueOf(conversionData.get("ad_id"))));
                        eventValue.put("cAFFBCampaignId", Analytics.limitStrTo100(String.valueOf(conversionData.get("campaign_id"))));
                        eventValue.put("cAFFBAdSet", Analytics.limitStrTo100(String.valueOf(conversionData.get("adset"))));
                        eventValue.put("cAFFBAdSetId", Analytics.limitStrTo100(String.valueOf(conversionData.get("adset_id"))));
                        eventValue.put("cAFOrigCost", Analytics.limitStrTo100(String.valueOf(conversionData.get("orig_cost"))));
                        eventValue.put("cAFCostCentsUSD", Analytics.limitStrTo100(String.valueOf(conversionData.get("cost_cents_USD"))));
                        // The first-launch value goes in as an int, unlike the string fields
                        // around it.
                        eventValue.put("cAFIsFirstLaunch", isFirstLaunch_int);

                        eventValue.put("TOS_ID", Analytics.getInstance().tosId);
                        mFirebaseAnalytics.logEvent("cAFAttributionData", Analytics.mapToBundle(eventValue));
                        AppsFlyerLib.getInstance().trackEvent(MainApplication.getAppContext(), "cAFAttributionData", eventValue);
                        fbLogger.logEvent("cAFAttributionData", Analytics.mapToBundle(eventValue));
                        editor.putBoolean("Analytics_cAppsFlyerLoadedAttrDataSent", true);
                    }
                } else if(afStatus.equals("Organic")) {
                    // Organic installs store only the media source. Campaign and site id stay
                    // unset, so their keywords fall back to not_set.
                    editor.putString("AF_Attr-mediaSource", "Organic");

                    if(Common.SHOW_DEBUG_LOGS()) {
                        Log.d("DEVELOPER", "AppsFlyer: This is an organic install.");
                    }

                    //Log Media Source and Campaign as Firebase user properties
                    mFirebaseAnalytics.setUserProperty("AF_MEDIA_SOURCE", "Organic");
                    mFirebaseAnalytics.setUserProperty("AF_CAMPAIGN", "tos_null");
                    mFirebaseAnalytics.setUserProperty("AF_SITE_ID", "tos_null");

                    //Log the attribution data to Firebase, AppsFlyer and Facebook once
                    if(!data.getBoolean("Analytics_cAppsFlyerLoadedAttrDataSent", false)) {
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        // Every field is filled with Organic, so the event carries the same keys
                        // as the non-organic one.
                        eventValue.put("cAFMediaSource", "Organic");
                        eventValue.put("cAFCampaign", "Organic");
                        eventValue.put("cAFClickId", "Organic");
                        eventValue.put("cAFSiteId", "Organic");
                        eventValue.put("cAFSub1", "Organic");
                        eventValue.put("cAFSub2", "Organic");
                        eventValue.put("cAFSub3", "Organic");
                        eventValue.put("cAFSub4", "Organic");
                        eventValue.put("cAFSub5", "Organic");
                        eventValue.put("cAFKeywords", "Organic");
                        eventValue.put("cAFClickTime", "Organic");
                        eventValue.put("cAFInstallTime", "Organic");
                        eventValue.put("cAFAgency", "Organic");
                        eventValue.put("cAFIsFB", "Organic");
                        eventValue.put("cAFFBAdId", "Organic");
                        eventValue.put("cAFFBCampaignId", "Organic");
                        eventValue.put("cAFFBAdSet", "Organic");
                        eventValue.put("cAFFBAdSetId", "Organic");
                        eventValue.put("cAFOrigCost", "Organic");
                        eventValue.put("cAFCostCentsUSD", "Organic");
                        eventValue.put("cAFIsFirstLaunch", isFirstLaunch_int);

                        eventValue.put("TOS_ID", Analytics.getInstance().tosId);
                        mFirebaseAnalytics.logEvent("cAFAttributionData", Analytics.mapToBundle(eventValue));
                        AppsFlyerLib.getInstance().trackEvent(MainApplication.getAppContext(), "cAFAttributionData", eventValue);
                        fbLogger.logEvent("cAFAttributionData", Analytics.mapToBundle(eventValue));
                        editor.putBoolean("Analytics_cAppsFlyerLoadedAttrDataSent", true);
                    }
                }

                // On a first launch, the seconds into the current session are logged once as the
                // time it took to load attribution. Any other outcome, including -1, just marks
                // the timing as done, so it is never logged later.
                if(isFirstLaunch_int == 1) {
                    //Only measure the time to load the attribution data on first launch
                    if(!data.getBoolean("Analytics_cAppsFlyerAttrDataTimeLogged", false)) {
                        Map<String, Object> eventValueT = new HashMap<String, Object>();
                        eventValueT.put("cSecondsToLoad", Analytics.getInstance().cCurrentSeshTime());
                        mFirebaseAnalytics.logEvent("cAppsFlyerLoadedAttrData", Analytics.mapToBundle(eventValueT));
                        editor.putBoolean("Analytics_cAppsFlyerAttrDataTimeLogged", true);
                    }
                } else {
                    editor.putBoolean("Analytics_cAppsFlyerAttrDataTimeLogged", true);
                }
                // Persists everything the branches above put into the shared editor.
                editor.apply();
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                // Cuts the message to at most 90 characters; a 120-character message keeps its
                // first 90, and a shorter one is kept whole.
                String errorMessageMax90 = errorMessage.substring(0, Math.min(errorMessage.length(), 90));

                //Log the time to load the attribution data
                if(!data.getBoolean("Analytics_cAppsFlyerAttrDataTimeLogged", false)) {
                    Log.d("DEVELOPER", "AppsFlyer: Media source load fail " + Analytics.getInstance().cCurrentSeshTime());
                    Map<String, Object> eventValueT = new HashMap<String, Object>();
                    eventValueT.put("cSecondsToLoad", Analytics.getInstance().cCurrentSeshTime());
                    eventValueT.put("errorMessage", errorMessageMax90);
                    mFirebaseAnalytics.logEvent("cAppsFlyerLoadedAttrDataFail", Analytics.mapToBundle(eventValueT));
                    // No apply() follows, so this flag reaches disk at the next apply() made
                    // anywhere through the shared editor.
                    editor.putBoolean("Analytics_cAppsFlyerAttrDataTimeLogged", true);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        // Registers the listener, then copies the AppsFlyer device id into the AF_ID Firebase user
        // property.
        AppsFlyerLib.getInstance().registerConversionListener(this, conversionListener);
        mFirebaseAnalytics.setUserProperty("AF_ID", AppsFlyerLib.getInstance().getAppsFlyerUID(this));
        mFirebaseAnalytics.logEvent("cOnCreate", null);

        fbLogger = AppEventsLogger.newLogger(this);

        //Init MoPub's SDK
        SdkConfiguration sdkConfiguration;
        // MoPub is initialized with the 320x50 banner ad unit id. Logging is off unless debug logs
        // are enabled, in which case the configuration is rebuilt at INFO level.
        sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.mopub_banner_320x50)).withLogLevel(MoPubLog.LogLevel.NONE).build();

        if(Common.SHOW_DEBUG_LOGS()) {
            sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.mopub_banner_320x50)).withLogLevel(MoPubLog.LogLevel.INFO).build();
        }

        // Runs once MoPub finishes initializing: it settles consent state and then starts the ad
        // sequence for the current start.
        SdkInitializationListener sdkInitializationListener = new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // gdprApplies returns null while the answer is unknown, so only a definite answer
                // changes anything. When GDPR applies, consent is revoked and
                // GDPR_CanCollectPersonalInformation is stored as false. The YES or NO answer
                // replaces the legal helper's string only if that string still reads UNKNOWN.
                if (MoPub.getPersonalInformationManager().gdprApplies() != null) {
                    //If GDPR applies, revoke consent for personal information
                    if (MoPub.getPersonalInformationManager().gdprApplies()) {
                        MoPub.getPersonalInformationManager().revokeConsent();
                        editor.putBoolean("GDPR_CanCollectPersonalInformation", false);
                    }
                    if(TOSLegal.getInstance().cGDPRAppliesString.equals("UNKNOWN")) {
                        TOSLegal.getInstance().cGDPRAppliesString = MoPub.getPersonalInformationManager().gdprApplies()?"YES":"NO";
                    }
                }
                onStartAdCall();
            }
        };
        // Stamped just before the attempt, so onStart can tell whether a retry is due.
        mpSDKInitTime = SystemClock.elapsedRealtime();
        MoPub.initializeSdk(this, sdkConfiguration, sdkInitializationListener);

        //initialize AppLovin SDK
        AppLovinSdk.initializeSdk(this);

        //Stop Trace
        myTrace.stop();
    }

    /**
     * Builds the glow image, power button, optional clock and privacy button in code, at pixel
     * positions worked out from the screen size. It adds them to mainLayout and leaves the glow
     * and power button invisible until loadUI.
     */
    private void setupUI() {
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        imgGlow = new ImageView(this);
        btnPower = new ImageButton(this);
        imgGlow.setPadding(0, 0, 0, 0);
        btnPower.setPadding(0, 0, 0, 0);

        // Everything around the power button is pushed down by one fourteenth of the width; on a
        // 1080 x 1920 screen that is 77 px.
        int buttonTopMargin = width/14;

        //glow image
        RelativeLayout.LayoutParams paramsImgGlow = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImgGlow.leftMargin = 0;
        // The glow is a square as wide as the screen, centred vertically and then shifted down. On
        // 1080 x 1920 its top is 960 - 540 + 77 = 497.
        paramsImgGlow.topMargin = (height/2-width/2) + buttonTopMargin;
        paramsImgGlow.width = width;
        paramsImgGlow.height = width;
        imgGlow.setLayoutParams(paramsImgGlow);

        //power button
        RelativeLayout.LayoutParams paramsBtnPower = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button is a half-width square centred inside the glow. On 1080 x 1920 it sits at
        // left 270 and top 960 - 270 + 77 = 767, with a side of 540.
        paramsBtnPower.leftMargin = width / 2 - width / 4;
        paramsBtnPower.topMargin = (height / 2 - width / 4) + buttonTopMargin;
        paramsBtnPower.width = width / 2;
        paramsBtnPower.height = width / 2;
        btnPower.setLayoutParams(paramsBtnPower);

        btnPower.setBackgroundColor(Color.TRANSPARENT);
        imgGlow.setImageResource(R.drawable.glow);
        btnPower.setImageResource(R.drawable.button_up);
        imgGlow.setScaleType(ImageView.ScaleType.FIT_XY);
        btnPower.setScaleType(ImageView.ScaleType.FIT_XY);

        imgGlow.setVisibility(View.INVISIBLE);

        btnPower.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press and release swap the button image. The torch toggles only on ACTION_UP,
                // and returning false leaves the event to the view's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnPower.setImageResource(R.drawable.button_down);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnPower.setImageResource(R.drawable.button_up);
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    if (isFlashOn) {
                        turnOffFlash();
                        mFirebaseAnalytics.logEvent("cTurnOffFlashPressed", null);
                        FlurryAgent.logEvent("cTurnOffFlashPressed");
                    } else {
                        turnOnFlash();
                        mFirebaseAnalytics.logEvent("cTurnOnFlashPressed", null);
                        FlurryAgent.logEvent("cTurnOnFlashPressed");
                    }
                    //increment devmode counter
                    int devModeCounter = data.getInt("devModeCounter", 0);
                    // This is the first half of a hidden developer-mode sequence. A power tap adds
                    // one while the counter is at most 5, so six taps bring it to 6, and a seventh
                    // tap resets it to 0.
                    if (devModeCounter <= 5) {
                        addToDevModeCounter();
                    } else {
                        resetDevModeCounter();
                    }

                }
                return false;
            }
        });
        topOfClockMargin = 0;

        // TextClock needs API 17. Older devices get no clock, and topOfClockMargin stays 0.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            clockView = new TextClock(this);

            RelativeLayout.LayoutParams paramsClockView = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsClockView.leftMargin = 0;
            // On 1080 x 1920 the clock's top is 420, its height 360 and its text 162 px. A screen
            // wider than it is tall would give a negative top, which is clamped to 0.
            topOfClockMargin = (height / 2 - width / 2);
            if(topOfClockMargin < 0) {
                topOfClockMargin = 0;
            }
            paramsClockView.topMargin = topOfClockMargin;
            paramsClockView.width = width;
            paramsClockView.height = width/3;
            clockView.setLayoutParams(paramsClockView);
            clockView.setPadding(0, 0, 0, 0);

            clockView.setGravity(Gravity.CENTER);
            clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (paramsClockView.height * 0.45));

            clockView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.neonText, null));
            mainLayout.addView(clockView);
        }

        //Add power button glow
        mainLayout.addView(imgGlow);

        //Add power button
        mainLayout.addView(btnPower);

        //glow image
        imgGlow.setVisibility(View.INVISIBLE);

        //power button
        btnPower.setVisibility(View.INVISIBLE);

        //Load Privacy Policy Button
        {
            Resources r = getResources();
            int width_dp;
            // Width in dp computed from the horizontal dpi, so 1080 px at 480 dpi gives 360 dp.
            width_dp = Math.round(width / (getResources().getDisplayMetrics().xdpi / 160f));

            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

            int marginPP;
            int sizePrivacyPolicy;

            // A device with no phone radio is treated as a tablet. Only tablets at least 728 dp
            // wide get the larger size of 90; every other device gets 50.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                if (width_dp >= 728) {
                    sizePrivacyPolicy = 90;
                    marginPP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
                } else {
                    sizePrivacyPolicy = 50;
                    marginPP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
                }
            } else {
                sizePrivacyPolicy = 50;
                marginPP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
            }

            btnPrivacyPolicy = new ImageButton(this);
            btnPrivacyPolicy.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams paramsBtnPrivacyPolicy = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The size is used as raw pixels, while the bottom margin is converted from dp. At
            // density 3 with size 50, the left is 1080 - 100 = 980 and the top is 1920 - 150 - 100
            // = 1670.
            paramsBtnPrivacyPolicy.leftMargin = (width) - (sizePrivacyPolicy*2);
            paramsBtnPrivacyPolicy.topMargin = (height) - (marginPP) - (sizePrivacyPolicy*2);
            paramsBtnPrivacyPolicy.width = sizePrivacyPolicy;
            paramsBtnPrivacyPolicy.height = sizePrivacyPolicy;
            btnPrivacyPolicy.setLayoutParams(paramsBtnPrivacyPolicy);
            btnPrivacyPolicy.setBackgroundColor(Color.TRANSPARENT);
            btnPrivacyPolicy.setImageResource(R.drawable.privacypolicyicon);
            btnPrivacyPolicy.setScaleType(ImageView.ScaleType.FIT_XY);
            btnPrivacyPolicy.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The settings menu opens on ACTION_DOWN, and its items are handled in
                        // onContextItemSelected.
                        MainActivity.this.registerForContextMenu(btnPrivacyPolicy);
                        MainActivity.this.openContextMenu(btnPrivacyPolicy);

                        //increment devmode counter
                        int devModeCounter = data.getInt("devModeCounter", 0);
                        // This is the second half of the developer-mode sequence: at 5 or more a
                        // tap adds one, below 5 it resets. Six power taps followed by four privacy
                        // taps give 10, which onContextItemSelected checks when Legal is chosen.
                        if (devModeCounter >= 5) {
                            addToDevModeCounter();
                        } else {
                            resetDevModeCounter();
                        }

                        // In debug builds, each tap also dumps the analytics helper's fields to
                        // the log.
                        if(Common.SHOW_DEBUG_LOGS()) {
                            logObjectMembers(Analytics.getInstance());
                        }
                    }
                    return false;
                }
            });
            mainLayout.addView(btnPrivacyPolicy);
        }
    }

    /**
     * Hides and drops any current native ad view, then requests a new native ad with two renderers
     * bound to the same layout. The result arrives in onNativeLoad or onNativeFail on this
     * activity.
     */
    private void setupNativeAd() {
        if (adViewRender != null) {
            //Delete the old native ad, if it exists.
            adViewRender.setVisibility(View.GONE);
            adViewRender = null;
        }
            final MoPubNative moPubNative = new MoPubNative(this, getResources().getString(R.string.mopub_native), this);
            // The static renderer maps the generic image views. The Facebook renderer maps its own
            // media, icon and ad-choices views but shares the title, text and call-to-action ids.
            final MoPubStaticNativeAdRenderer staticNativeAdRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.native_ad_sample)
                    .mainImageId(R.id.native_ad_main_image)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_text)
                    .callToActionId(R.id.native_ad_call_to_action)
                    .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                    .build());
            final FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_sample)
                    .textId(R.id.native_ad_text)
                    .mediaViewId(R.id.fb_native_ad_main_image)
                    .adIconViewId(R.id.fb_native_ad_icon_image)
                    .adChoicesRelativeLayoutId(R.id.fb_native_ad_privacy_information_icon_image)
                    .advertiserNameId(R.id.native_ad_title)
                    .callToActionId(R.id.native_ad_call_to_action)
                    .build());
            // The Facebook renderer is registered before the static one.
            moPubNative.registerAdRenderer(facebookAdRenderer);
            moPubNative.registerAdRenderer(staticNativeAdRenderer);
            moPubNative.makeRequest();
    }

    /**
     * Shows the glow only when the torch is on and the power button is already visible. Before
     * loadUI runs the glow therefore stays hidden, and loadUI later sets it from isFlashOn.
     */
    private void toggleButtonImage(){
        if(isFlashOn){
            if(btnPower.getVisibility() == View.VISIBLE) {
                imgGlow.setVisibility(View.VISIBLE);
            }
        }else{
            imgGlow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gets hold of the torch for the device's API level. On Marshmallow and later it only looks up
     * the first camera id; on older devices it opens the legacy camera and binds it to the preview
     * surface. Calls and failures are counted in preferences, and the first call and the first
     * failure each send an extra event.
     */
    private void getCamera() {
        int getCameraCount = data.getInt("getCameraCount", 0);
        getCameraCount = getCameraCount + 1;
        editor.putInt("getCameraCount", getCameraCount);
        editor.apply();
        // getCameraCount reaches 1 only on the very first call for this install.
        if(getCameraCount == 1) {
            FlurryAgent.logEvent("cGetCameraFirst");
            mFirebaseAnalytics.logEvent("cGetCameraFirst", null);
        }

        int getCameraExceptionCount = data.getInt("getCameraExceptionCount", 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Marshmallow uses a different API to turn on/off the LED
            objCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // The first id in the camera list is used for the torch.
                mCameraId = objCameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("cExceptionMessage", e.getMessage());
                mFirebaseAnalytics.logEvent("cGetCameraNewAPIException", bundle);
                getCameraExceptionCount = getCameraExceptionCount + 1;
                editor.putInt("getCameraExceptionCount", getCameraExceptionCount);
                editor.apply();

                if(getCameraExceptionCount == 1) {
                    FlurryAgent.logEvent("cGetCameraExceptionFirst");
                    Bundle bundleForFB = new Bundle();
                    bundleForFB.putString("cExceptionMessage", e.getMessage());
                    mFirebaseAnalytics.logEvent("cGetCameraExceptionFirst", bundleForFB);
                }
            }
        } else {
            // The legacy camera is opened only while the field is empty. onStop releases it and
            // nulls the field, so the next start opens it again.
            if (camera == null) {
                try {
                    SurfaceView preview = findViewById(R.id.preview);
                    mHolder = preview.getHolder();
                    // Registers this activity for surfaceCreated and surfaceDestroyed on the
                    // preview surface.
                    mHolder.addCallback(this);
                    camera = Camera.open();
                    try {
                        camera.setPreviewDisplay(mHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putString("cExceptionMessage", e.getMessage());
                        mFirebaseAnalytics.logEvent("cGetCameraOldAPIException", bundle);
                        getCameraExceptionCount = getCameraExceptionCount + 1;
                        editor.putInt("getCameraExceptionCount", getCameraExceptionCount);
                        editor.apply();

                        if(getCameraExceptionCount == 1) {
                            FlurryAgent.logEvent("cGetCameraExceptionFirst");
                            Bundle bundleForFB = new Bundle();
                            bundleForFB.putString("cExceptionMessage", e.getMessage());
                            mFirebaseAnalytics.logEvent("cGetCameraExceptionFirst", bundleForFB);
                        }
                    }
                    // Parameters are read only after open succeeded. Both torch methods need
                    // camera and camParams to be set.
                    camParams = camera.getParameters();
                } catch (RuntimeException e) {
                    // A camera that failed to open gets no preview surface callbacks.
                    if (camera == null) {
                        mHolder.removeCallback(this);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("cExceptionMessage", e.getMessage());
                    mFirebaseAnalytics.logEvent("cGetCameraOldAPIException2", bundle);
                    getCameraExceptionCount = getCameraExceptionCount + 1;
                    editor.putInt("getCameraExceptionCount", getCameraExceptionCount);
                    editor.apply();

                    if(getCameraExceptionCount == 1) {
                        FlurryAgent.logEvent("cGetCameraExceptionFirst");
                        Bundle bundleForFB = new Bundle();
                        bundleForFB.putString("cExceptionMessage", e.getMessage());
                        mFirebaseAnalytics.logEvent("cGetCameraExceptionFirst", bundleForFB);
                    }

                    // Only this exact message, compared without regard to case, is taken to mean
                    // another app holds the LED. The dialog then finishes the activity when OK is
                    // pressed.
                    if("Fail to connect to camera service".equalsIgnoreCase(e.getMessage())){
                        AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
                        alert.setTitle("LED In Use");
                        alert.setMessage("Another application is using the LED on your device. Please close it and try again.");
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the torch is already on. On Marshmallow and later, a failed setTorchMode
     * is logged but the flag still becomes true. On older devices, a missing camera returns before
     * the flag changes, so the state stays off.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    objCameraManager.setTorchMode(mCameraId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("cExceptionMessage", e.getMessage());
                    mFirebaseAnalytics.logEvent("cTurnOnFlashException", bundle);
                }
            } else {
                if (camera == null || camParams == null) {
                    return;
                }
                // Parameters are read again before torch mode is set, and the preview is then
                // started with them applied.
                camParams = camera.getParameters();
                camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(camParams);
                camera.startPreview();
            }
            isFlashOn = true;
            // changing button/switch image
            toggleButtonImage();
        }

    }

    /**
     * Mirrors turnOnFlash: it acts only while the flag is on, and on older devices it stops the
     * legacy preview after switching the flash mode off.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    objCameraManager.setTorchMode(mCameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("cExceptionMessage", e.getMessage());
                    mFirebaseAnalytics.logEvent("cTurnOffFlashException", bundle);
                }
            } else {
                if (camera == null || camParams == null) {
                    return;
                }
                camParams = camera.getParameters();
                camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(camParams);
                camera.stopPreview();
            }
            isFlashOn = false;
            // changing button/switch image
            toggleButtonImage();
        }
    }

    /**
     * Destroys the banner and hides the flashlight views. Only loadUI makes them visible again,
     * and it builds a fresh banner through createAdView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(Common.SHOW_DEBUG_LOGS()){
            Log.d("DEVELOPER", "Lifecycle - " + "onPause()");
        }
        MoPub.onPause(this);
        if(adView != null){
            adView.destroy();
            adView = null;
        }
        imgGlow.setVisibility(View.INVISIBLE);
        btnPower.setVisibility(View.INVISIBLE);
        if(clockView!= null){
            clockView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forwards the lifecycle to MoPub and stamps onResumeTime with elapsed realtime.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Common.SHOW_DEBUG_LOGS()) {
            Log.d("DEVELOPER", "Lifecycle - " + "onResume()");
        }
        MoPub.onResume(this);
        onResumeTime = SystemClock.elapsedRealtime();
    }

    //Event caused when App Closes
    @Override
    protected void onStop() {
        // Turns the torch off and gives up the camera while the activity is not visible. The
        // new-API references are just cleared, while the legacy camera is released and its preview
        // callback removed. Pending usage ticks and any native ad view are also dropped.
        super.onStop();
        if(Common.SHOW_DEBUG_LOGS()){
            Log.d("DEVELOPER", "Lifecycle - " + "onStop()");
        }

        MoPub.onStop(this);
        // The usage timer stops with the activity. onStart posts it again.
        if(delegateTimerHandler != null){
            delegateTimerHandler.removeCallbacksAndMessages(null);
        }

        // Must run before the camera references are cleared below, because turnOffFlash uses them.
        turnOffFlash();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(objCameraManager != null) {
                objCameraManager = null;
            }
            if(mCameraId != null) {
                mCameraId = null;
            }
        } else {
            if(camera != null) {
                camera.release();
                camera = null;
            }
            if(mHolder != null) {
                mHolder.removeCallback(this);
                mHolder = null;
            }
        }
        if (adViewRender != null) {
            //Delete the old native ad, if it exists.
            adViewRender.setVisibility(View.GONE);
            adViewRender = null;
        }
    }

    //Event caused when App opens
    @Override
    protected void onStart() {
        // Each start gets the camera again and turns the torch on, updates session analytics,
        // raises onStartCount, schedules loadUI three seconds out, and either starts the ad
        // sequence or retries MoPub setup.
        super.onStart();
        if(Common.SHOW_DEBUG_LOGS()){
            Log.d("DEVELOPER", "Lifecycle - " + "onStart()");
        }
        MoPub.onStart(this);

        // The preference handle and editor are rebuilt only if they are missing, since the code
        // below writes through them.
        if (data == null) {
            data = getSharedPreferences(filename, MODE_PRIVATE);
        }
        if (editor == null) {
            editor = data.edit();
        }

        int sg_group_number = data.getInt("sg_group_number", -1);
        String tos_id = Analytics.getInstance().tosId;
        // The AppsFlyer customer id joins the group number and the analytics id with a bar; with
        // no stored group it starts with -1 followed by the bar and the id.
        AppsFlyerLib.getInstance().setCustomerUserId(Integer.toString(sg_group_number) + "|" + tos_id);

        TOSLegal.getInstance().didBecomeActiveFromTOSLifecycle();

        // Session bookkeeping runs only while the helper's flag is set. The flag is cleared here,
        // so later starts skip this block until it is set again.
        if(Analytics.getInstance().incrementSeshCount) {
            Analytics.getInstance().cLTSeshCount++;
            Analytics.getInstance().incrementSeshCount = false;

            long currentTime = Common.NOW_MICROS();

            Analytics.getInstance().cSeshStartTimestamp = currentTime;
            // Timestamps are in microseconds, so dividing by 1000 gives the milliseconds that Date
            // expects.
            Date date_currentTime = new Date(currentTime/1000);
            Date date_previousSesh = new Date(Analytics.getInstance().previousSeshStartDate/1000);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getDefault());

            //Local day change
            if(!sdf.format(date_previousSesh).equals(sdf.format(date_currentTime))) {
                // Calendar-day strings are compared, not elapsed time. A previous session at 23:50
                // and a new one at 00:10 the next local day count as a new active day, even though
                // only twenty minutes passed.
                Analytics.getInstance().cDaysActive++;
                Analytics.getInstance().sendEvent("cDailyOpen");
            }

            //UTC day change
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The same check is repeated on the GMT calendar day, which can differ from the local
            // one, so the two day counters can move on different starts.
            if(!sdf.format(date_currentTime).equals(sdf.format(date_previousSesh))) {
                Analytics.getInstance().cDaysActiveUTC++;
                Analytics.getInstance().sendEvent("cDailyOpenUTC");
            }

            // Stored only after both comparisons, so both measure against the previous session.
            Analytics.getInstance().previousSeshStartDate = currentTime;

            //Log time to open, time since install
            long secondsSinceInstall = (currentTime - Analytics.getInstance().installDate)/1000000;
            //only from the second session on
            if(Analytics.getInstance().cLTSeshCount > 1) {
                // Seconds since install come from the microsecond difference divided by 1 000 000;
                // 86400 is one day, 172800 two and 604800 seven. A second session opened 30 hours
                // after install sends cOpenAfter24, cOpenBetween24And48 and cOpenBetween24And168,
                // each at most once.
                if (secondsSinceInstall <= 86400) {
                    Analytics.getInstance().sendEventOnce("cOpenWithin24");
                } else {
                    Analytics.getInstance().sendEventOnce("cOpenAfter24");
                }

                if (secondsSinceInstall > 86400 && secondsSinceInstall <= 172800) {
                    Analytics.getInstance().sendEventOnce("cOpenBetween24And48");
                }

                if (secondsSinceInstall > 86400 && secondsSinceInstall <= 604800) {
                    Analytics.getInstance().sendEventOnce("cOpenBetween24And168");
                }

                // 86400*6 is six days, so this window covers only the seventh day after install.
                if (secondsSinceInstall > 86400*6 && secondsSinceInstall <= 604800) {
                    Analytics.getInstance().sendEventOnce("cOpenBetween144And168");
                }

                if (secondsSinceInstall > 86400*7) {
                    Analytics.getInstance().sendEventOnce("cOpenAfter168");
                    // Sent only when the second session is also the first one opened after a full
                    // week.
                    if (Analytics.getInstance().cLTSeshCount == 2) {
                        Analytics.getInstance().sendEventOnce("cOpen2ndAfter168");
                    }
                }
            }

            //Log the session start after the open events
            Analytics.getInstance().sendEvent("cSessionStart");

            //Get the advertisingId
            final AsyncTask<Void, Void, String> advertisingTask;
            // Fetches the advertising id off the main thread. The only value stored is the
            // limit-ad-tracking setting, which getAdHelperKW reads later.
            advertisingTask = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String adId = null;
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A failed lookup leaves adInfo null. The resulting null pointer is caught
                        // here and the preference write below is skipped, so the stored setting
                        // keeps its earlier value or stays unset.
                        adId = adInfo.getId();
                    } catch(NullPointerException exception){
                        exception.printStackTrace();
                    }
                    if(adInfo != null) {
                        editor.putBoolean("limitAdTrackingSetting", adInfo.isLimitAdTrackingEnabled());
                        editor.apply();
                    }
                    return adId;
                }

                @Override
                protected void onPostExecute(String result) {

                }
            };
            advertisingTask.execute();
        }

        // Counted on every start. calculateKeywords and the update check in onCreate read this
        // value.
        int startCount = data.getInt("onStartCount", 0);
        startCount = startCount + 1;
        editor.putInt("onStartCount", startCount);
        editor.apply();

        // Any loadUI still pending from an earlier start is cancelled before a fresh one is posted
        // three seconds out.
        if(LoadUIhandler != null){
            LoadUIhandler.removeCallbacksAndMessages(null);
            LoadUIhandler = null;
        }

        LoadUIhandler = new Handler();
        LoadUIhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUI();
            }
        }, 3000);
        // Wall-clock time, unlike the elapsed-realtime stamps used for the SDK retry.
        onStartTime = System.currentTimeMillis();

        // If MoPub is ready, the ad sequence starts now; otherwise the init listener starts it
        // later. A retry happens only when the last attempt is more than 30 s old: 45 000 ms since
        // mpSDKInitTime triggers one, 10 000 ms does not.
        if(MoPub.isSdkInitialized()){
            onStartAdCall();
        }else{
            long currentSystemTime = SystemClock.elapsedRealtime();
            if (currentSystemTime - mpSDKInitTime > 30000) {
                SdkConfiguration sdkConfiguration;
                sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.mopub_banner_320x50)).withLogLevel(MoPubLog.LogLevel.NONE).build();

                if(Common.SHOW_DEBUG_LOGS()) {
                    sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.mopub_banner_320x50)).withLogLevel(MoPubLog.LogLevel.INFO).build();
                }

                SdkInitializationListener sdkInitializationListener = new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        // Same consent handling as the listener in initSDKsForApp, followed by the
                        // ad sequence.
                        if (MoPub.getPersonalInformationManager().gdprApplies() != null) {
                            //If GDPR applies, revoke consent for personal information
                            if (MoPub.getPersonalInformationManager().gdprApplies()) {
                                MoPub.getPersonalInformationManager().revokeConsent();
                                editor.putBoolean("GDPR_CanCollectPersonalInformation", false);
                            }
                            if(TOSLegal.getInstance().cGDPRAppliesString.equals("UNKNOWN")) {
                                TOSLegal.getInstance().cGDPRAppliesString = MoPub.getPersonalInformationManager().gdprApplies()?"YES":"NO";
                            }
                        }
                        onStartAdCall();
                    }
                };
                mpSDKInitTime = SystemClock.elapsedRealtime();
                MoPub.initializeSdk(this, sdkConfiguration, sdkInitializationListener);
            }
        }

        //Get camera access
        getCamera();
        // On devices with a flash, the torch comes on automatically at every start, after
        // getCamera has prepared it.
        if (hasFlash) {
            turnOnFlash();
        }

        if(delegateTimerHandler != null){
            delegateTimerHandler.removeCallbacksAndMessages(null);
        }
        // A new handler is made on each start, and the runnable reposts itself on whichever
        // handler the field holds.
        delegateTimerHandler = new Handler();
        delegateTimerHandler.postDelayed(delegateTimerRunnable, 1000);

        // Both events go through sendEventOnce, so later starts do not send them again.
        Analytics.getInstance().sendEventOnce("cUsage0Seconds");

        Analytics.getInstance().sendEventOnce("cFirstOpen");
    }

    /**
     * Starts the ad sequence for one start. A ready preload interstitial is shown at once with the
     * UI revealed underneath it; otherwise a regular interstitial is requested. Either way, a
     * native ad request is posted four seconds later.
     */
    public void onStartAdCall(){

        if(interstitialPL != null){
            if(interstitialPL.isReady()){
                fullPLShowing = true;

                //Remove previous handler callbacks
                if(LoadUIhandler != null){
                    // The UI is shown right away instead of after the three-second post, and the
                    // pending post is dropped so loadUI runs only once.
                    LoadUIhandler.removeCallbacksAndMessages(null);
                    LoadUIhandler = null;
                }
                loadUI();
                interstitialPL.show();
                // Reports how many seconds the preload sat cached; an ad loaded 90 000 ms before
                // it is shown gives 90.0.
                long fullPLShowTime = System.currentTimeMillis() - fullPLLoadTime;
                Bundle bundle = new Bundle();
                bundle.putDouble("cCacheDuration", (double) fullPLShowTime/1000);
                mFirebaseAnalytics.logEvent("cFullPLShown", bundle);
            }else {
                // A preload that exists but has not finished loading is left in place, and a
                // regular interstitial is requested alongside it.
                loadInterstitial();
            }
        }else {
            loadInterstitial();
        }

        if(loadNativeHandler != null){
            loadNativeHandler.removeCallbacksAndMessages(null);
        }
        loadNativeHandler = new Handler();
        loadNativeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupNativeAd();
            }
        }, 4000);
    }

    /**
     * Releases every ad object still held. The banner may already be gone, since onPause destroys
     * it and nulls the field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
        if (interstitialPL != null) {
            interstitialPL.destroy();
        }
        if (adViewRender != null) {
            //Delete the old native ad, if it exists.
            adViewRender.setVisibility(View.GONE);
            adViewRender = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registered only by the legacy path in getCamera. It binds the camera preview to the new
     * surface and logs any failure to Firebase.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mHolder = holder;
            camera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("cExceptionMessage", e.getMessage());
            mFirebaseAnalytics.logEvent("cSurfaceCreatedException", bundle);

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    /**
     * Stops the legacy preview and forgets the holder; onStop separately releases the camera
     * itself.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        mHolder = null;
    }

    /**
     * Reveals the flashlight UI and places a new banner. It runs three seconds after onStart,
     * earlier when a regular interstitial fails in time or a preload is shown, and again after any
     * interstitial is dismissed.
     */
    private void loadUI(){
        // Ends the window in which a regular interstitial may still show itself when it loads.
        interstitialLoadedInTime = false;
        createAdView();

        imgGlow.setVisibility(isFlashOn ? View.VISIBLE : View.INVISIBLE);
        btnPower.setVisibility(View.VISIBLE);
        if(clockView!= null){
            clockView.setVisibility(View.VISIBLE);
        }
        //Only request the next FullPL if the current one is no longer showing.
        if(!fullPLShowing) {
            // Requests the next preload only when no preload is currently on screen.
            loadInterstitialPL();
        }
    }

    /**
     * Zeroes the stored developer-mode counter used by the hidden tap sequence.
     */
    public void resetDevModeCounter(){
        editor.putInt("devModeCounter", 0);
        editor.apply();
    }

    /**
     * Adds one to the stored counter, reading its current value from preferences rather than from
     * memory.
     */
    public void addToDevModeCounter(){
        int devModeCounter = data.getInt("devModeCounter", 0);
        devModeCounter = devModeCounter + 1;
        editor.putInt("devModeCounter",devModeCounter);
        editor.apply();
    }

    /**
     * Builds the settings menu. Both items carry the pressed view's id, so onContextItemSelected
     * tells them apart by title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Settings");
        menu.add(0, v.getId(), 0, "Legal");
        menu.add(0, v.getId(), 0, "More Apps");
    }

    /**
     * Titles are compared without regard to case. Legal opens the developer-mode dialog only when
     * the counter is exactly 10, and then resets it; any other counter value shows the legal
     * dialog.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle().toString().equalsIgnoreCase("Legal")) {
            int devModeCounter = data.getInt("devModeCounter", 0);
            //Enabling developer mode
            if (devModeCounter == 10) {
                TOSUtilities.showDevModeDialog();
                resetDevModeCounter();
            } else {
                TOSLegal.getInstance().showLegalDialog();
            }
            return true;
        } else if (item.getTitle().toString().equalsIgnoreCase("More Apps")) {
            mFirebaseAnalytics.logEvent("cMoreAppsClicked", null);
            // Logs the click, then opens the developer's store page through goToUrl.
            goToUrl("https://play.google.com/store/apps/developer?id=Sample%20Developer");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses the URL and starts an ACTION_VIEW activity for it.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * Requests a regular interstitial. It marks the request as still in time, destroys the
     * previous ad, picks the tablet or phone unit by radio type, attaches the keywords and starts
     * loading; the callbacks come to this activity.
     */
    private void loadInterstitial(){
        interstitialLoadedInTime = true;
        // Calling destroy on a null field throws, and the empty catch absorbs that on the first
        // request.
        try {
            interstitial.destroy();
        }catch(Exception e){}
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // No phone radio means the tablet unit, matching the tablet test in setupUI and
        // createAdView.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            interstitial = new MoPubInterstitial(this,getString(R.string.mopub_fullscreen_tablet));
        }else{
            interstitial = new MoPubInterstitial(this,getString(R.string.mopub_fullscreen_phone));
        }
        if(interstitial != null) {
            interstitial.setInterstitialAdListener(this);
            interstitial.setKeywords(calculateKeywords());
            interstitial.load();
            mFirebaseAnalytics.logEvent("cRequestFull", null);
            Analytics.getInstance().logGeneralAdDataEvent("req", "full");
        }
    }

    /**
     * Requests the preload interstitial with its own anonymous listener, so its loads never
     * trigger showInterstitial. It is shown only by the next onStartAdCall.
     */
    private void loadInterstitialPL(){
        try {
            interstitialPL.destroy();
        }catch(Exception e){}
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            interstitialPL = new MoPubInterstitial(this,getString(R.string.mopub_fullscreen_tablet_preload));
        }else{
            interstitialPL = new MoPubInterstitial(this,getString(R.string.mopub_fullscreen_phone_preload));
        }
        if(interstitialPL != null) {
            // The request time is kept so the load and failure callbacks can report response time;
            // 2 500 ms gives 2.5.
            fullPLRequestTime = System.currentTimeMillis();
            interstitialPL.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    Analytics.getInstance().logGeneralAdDataEvent("imp", "full");
                }

                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    fullPLLoadTime = System.currentTimeMillis();
                    long loadLength = fullPLLoadTime - fullPLRequestTime;
                    Bundle bundle = new Bundle();
                    bundle.putDouble("cResponseTime", (double) loadLength/1000);
                    mFirebaseAnalytics.logEvent("cFullPLLoaded", bundle);
                    Analytics.getInstance().logGeneralAdDataEvent("load", "full");
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    long loadLength = System.currentTimeMillis() - fullPLRequestTime;
                    Bundle bundle = new Bundle();
                    bundle.putDouble("cResponseTime", (double) loadLength/1000);
                    mFirebaseAnalytics.logEvent("cFullPLFailed", bundle);
                    Analytics.getInstance().logGeneralAdDataEvent("fail", "full");
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    // Dismissal clears the showing flag first, so the following loadUI call
                    // requests the next preload.
                    fullPLShowing = false;
                    loadUI();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    Analytics.getInstance().logGeneralAdDataEvent("click", "full");
                }
            });
            interstitialPL.setKeywords(calculateKeywords());
            interstitialPL.load();
            mFirebaseAnalytics.logEvent("cRequestFullPL", null);
            Analytics.getInstance().logGeneralAdDataEvent("req", "full");
        }
    }

    /**
     * Shows the regular interstitial only if it has finished loading.
     */
    private void showInterstitial(){
        if(interstitial != null && interstitial.isReady()){
            interstitial.show();
            mFirebaseAnalytics.logEvent("cFullShown", null);
        }
    }

    /**
     * Builds a new banner centred at the bottom of the screen. Tablets at least 728 dp wide get
     * the 728 x 90 unit and every other device gets 320 x 50, with the sizes converted from dp to
     * pixels.
     */
    private void createAdView(){

        // The previous banner is destroyed before a new one replaces the field.
        if(adView != null) {
            adView.destroy();
        }
        AdPoint = new Point(0,0);
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        //LayoutParams for adView
        RelativeLayout.LayoutParams paramsADV = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        Resources r = getResources();
        int width_dp;
        width_dp = Math.round(width / (getResources().getDisplayMetrics().xdpi / 160f));

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            if (width_dp >= 728) {
                adView = new MoPubView(this);
                adView.setAdUnitId(getString(R.string.mopub_banner_leaderboard_728x90));
                adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
                adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728, r.getDisplayMetrics());
                paramsADV.leftMargin = (width - adWidth) / 2;
                paramsADV.topMargin = height - adHeight;
                paramsADV.width = adWidth;
                paramsADV.height = adHeight;
                adView.setLayoutParams(paramsADV);
            } else {
                adView = new MoPubView(this);
                adView.setAdUnitId(getString(R.string.mopub_banner_320x50));
                adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
                adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, r.getDisplayMetrics());
                paramsADV.leftMargin = (width - adWidth) / 2;
                paramsADV.topMargin = height - adHeight;
                paramsADV.width = adWidth;
                paramsADV.height = adHeight;
                adView.setLayoutParams(paramsADV);
            }
        }else{
            adView = new MoPubView(this);
            adView.setAdUnitId(getString(R.string.mopub_banner_320x50));
            adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
            adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,r.getDisplayMetrics());
            // For a phone at density 3 on a 1080 x 1920 screen, the banner is 960 x 150 px, placed
            // at left 60 and top 1770.
            paramsADV.leftMargin = (width - adWidth)/2;
            paramsADV.topMargin = height - adHeight;
            paramsADV.width = adWidth;
            paramsADV.height = adHeight;
            adView.setLayoutParams(paramsADV);
        }

        adView.setBannerAdListener(this);
        AdPoint.x = paramsADV.leftMargin;
        AdPoint.y = paramsADV.topMargin;
        mainLayout.addView(adView, paramsADV);
        // Keywords are recomputed for each banner, so they reflect the counters at the time of the
        // request.
        adView.setKeywords(calculateKeywords());
        adView.loadAd();
    }

    /**
     * Builds a comma-separated string of key:value pairs from stored counters, rating flags,
     * locale, OS level and device type, then appends the longer list from getAdHelperKW. Every
     * banner and interstitial request passes this string as its keywords.
     */
    public String calculateKeywords(){
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean flagThisVersionRated = data.getBoolean("rateShown", false);
        int startCount = data.getInt("onStartCount", 0);
        String keywords = "appVersion:1.61,";
        // rateShown gates the version comparison. A stored versionRated of 1.5 gives
        // rateShownLatestVersion:NO, while 1.61 or higher gives YES; a value that fails to parse
        // leaves only the appVersion entry.
        if(flagThisVersionRated) {
            //Check to see if user has rated this version
            try {
                String appVersion_temp = data.getString("versionRated", "0");
                double latestRatedVersion = Double.parseDouble(appVersion_temp);
                double currentVersion = Double.parseDouble("1.61");
                if (currentVersion > latestRatedVersion) {
                    keywords = "appVersion:1.61," + "rateShownLatestVersion:NO,";
                } else {
                    keywords = "appVersion:1.61," + "rateShownLatestVersion:YES,";
                }
            }catch(Exception e){
                //if exception, not an issue
            }
        }
        // The thresholds are strict, so a count of 3 gives GreaterThan1:YES, GreaterThan3:NO and
        // GreaterThan10:NO.
        keywords += "onStartCount:" + String.valueOf(startCount) + ",";
        if(startCount > 1) {
            keywords += "onStartGreaterThan1:YES,";
        } else {
            keywords += "onStartGreaterThan1:NO,";
        }
        if(startCount > 3) {
            keywords += "onStartGreaterThan3:YES,";
        } else {
            keywords += "onStartGreaterThan3:NO,";
        }
        if(startCount > 10) {
            keywords += "onStartGreaterThan10:YES,";
        } else {
            keywords += "onStartGreaterThan10:NO,";
        }
        // This entry carries the locale's display name, while the next one carries only its
        // language code.
        keywords += "LanguageWithCountry:" + Locale.getDefault().getDisplayName() + ",";
        keywords += "Language:" + Locale.getDefault().getLanguage() + ",";
        keywords += "androidVersion:" + String.valueOf(android.os.Build.VERSION.SDK_INT) + ",";
        boolean rateBadReview = data.getBoolean("rateBadReview", false);
        boolean rateReviewConfirm = data.getBoolean("rateReviewConfirm", false);
        boolean rateWithNoReview = data.getBoolean("rateWithNoReview", false);
        boolean rateDialogShown = data.getBoolean("rateDialogShown", false);
        int rateGiven = data.getInt("rateGiven", 0);
        String ratedVersion = data.getString("rateAppVersion", null);
        if(rateBadReview){
            keywords += "flagBadReview:YES,";
        }else{
            keywords += "flagBadReview:NO,";
        }

        if(rateReviewConfirm){
            keywords += "flagGoodReviewConfirm:YES,";
        }else{
            keywords += "flagGoodReviewConfirm:NO,";
        }

        if(rateWithNoReview){
            keywords += "flagGoodReviewDismiss:YES,";
        }else{
            keywords += "flagGoodReviewDismiss:NO,";
        }

        if(rateDialogShown){
            keywords += "flagRateShown:YES,";
        }else{
            keywords += "flagRateShown:NO,";
        }

        if(rateGiven > 0){
            keywords += "flagRateGiven:" + String.valueOf(rateGiven) + ",";
        }else{
            keywords += "flagRateGiven:0,";
        }

        // The rated-version entry appears only when one is stored.
        if(ratedVersion != null){
            keywords += "flagRatedVersion:"+ratedVersion+ ",";
        }

        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            keywords += "isTablet:YES,";
        }else{
            keywords += "isTablet:NO,";
        }

        keywords += "DialogUrl:"+
                Integer.toString(data.getInt("intDialogUrl", 0))+",";
        // isFirstInstall returning true means the package has never been updated, which gives NO
        // here.
        if(isFirstInstall()){
            keywords += "appHasBeenUpdatedAfterInstall:NO,";
        }else{
            keywords += "appHasBeenUpdatedAfterInstall:YES,";
        }
        // The helper string starts with its own comma.
        keywords += getAdHelperKW();
        return keywords;
    }

    /**
     * Appends further comma-led key:value pairs: version data, rating history, ad-tracking state,
     * attribution values, dialog counters and cohort buckets from the analytics helper. It ends
     * with endofKeywords:YES.
     */
    private String getAdHelperKW(){

        String appVersionCode = String.valueOf(18);

        StringBuilder sb = new StringBuilder();
        sb.append(",versionCode:" + appVersionCode);
        sb.append(",firstInstallVersionCode:" + data.getString("firstInstallVersionCode", "ERROR"));
        sb.append(",firstInstallVersion:" + data.getString("firstInstallVersion", "ERROR"));

        String mostRecentRateWidgetClickedVersionCode = data.getString("VersionCodeLastRateWidgetClickedIn", "0");
        // The current version code 18 is compared with the one stored when the rate widget was
        // last clicked. When none is stored it reads 0, so the answer is NO.
        if(Integer.parseInt(appVersionCode) > Integer.parseInt(mostRecentRateWidgetClickedVersionCode)) {
            sb.append(",rateClickedLatestVersion:NO");
        } else {
            sb.append(",rateClickedLatestVersion:YES");
        }
        sb.append(",osVersion:" + android.os.Build.VERSION.RELEASE);
        sb.append(",osVersionInt:" + android.os.Build.VERSION.SDK_INT);
        sb.append(",rateShownAnyVersion:" + (data.getBoolean("rateShownAnyVersion",false)?"YES":"NO"));
        sb.append(",rateClickedAnyVersion:" + (data.getBoolean("rateClickedAnyVersion",false)?"YES":"NO"));
        sb.append(",isDevMode:" + (data.getBoolean("isDevModeEnabled",false)?"YES":"NO"));
        sb.append(",languageWithCountry:" + Locale.getDefault().toString());
        sb.append(",language:" + Locale.getDefault().getISO3Language());
        sb.append(",isDeveloper:" + (Common.IS_DEVELOPER?"YES":"NO"));
        // Both entries treat a missing setting as limited, so they read isLimited:YES and
        // adIdAvailableAndUsable:NO until the background lookup in onStart stores a value.
        sb.append(",isLimited:" + (data.getBoolean("limitAdTrackingSetting",true)?"YES":"NO"));
        sb.append(",adIdAvailableAndUsable:" + (data.getBoolean("limitAdTrackingSetting",true)?"NO":"YES"));

        String AF_Attr = data.getString("AF_Attr-mediaSource","not_set");
        sb.append(",afMediaSource:" + AF_Attr);
        // Only an exact Organic value counts; not_set and the text null both give NO.
        sb.append(",isOrganic:" + (AF_Attr.equals("Organic")?"YES":"NO"));
        sb.append(",afCampaign:" + data.getString("AF_Attr-campaign","not_set"));
        sb.append(",afSiteId:" + data.getString("AF_Attr-siteId","not_set"));
        // Here an unset group reads as 0, while onCreate and onStart read it as -1.
        sb.append(",sgGroup:" + data.getInt("sg_group_number", 0));
        sb.append(",DialogDoSomething:"+data.getInt("intDialogDoSomething",0));
        sb.append(",DialogDoNothing:"+data.getInt("intDialogDoNothing",0));
        sb.append(",DialogRate:"+data.getInt("intDialogRate",0));
        sb.append(",DialogUrl:"+data.getInt("intDialogUrl",0));
        sb.append(",intIAPUrl:"+data.getInt("intIAPUrl",0));

        //Cohorts
        sb.append(",cDaysSinceInstall:" + Analytics.getInstance().cDaysSinceInstall());
        // Each cohort bucket is a strict comparison, so 2 days since install gives GreaterThan0
        // and GreaterThan1 YES but GreaterThan2 NO.
        sb.append(",cDaysSinceInstallGreaterThan0:" + (Analytics.getInstance().cDaysSinceInstall() > 0?"YES":"NO"));
        sb.append(",cDaysSinceInstallGreaterThan1:" + (Analytics.getInstance().cDaysSinceInstall() > 1?"YES":"NO"));
        sb.append(",cDaysSinceInstallGreaterThan2:" + (Analytics.getInstance().cDaysSinceInstall() > 2?"YES":"NO"));
        sb.append(",cDaysSinceInstallGreaterThan7:" + (Analytics.getInstance().cDaysSinceInstall() > 7?"YES":"NO"));
        sb.append(",cDaysSinceInstallGreaterThan14:" + (Analytics.getInstance().cDaysSinceInstall() > 14?"YES":"NO"));
        sb.append(",cDaysSinceInstallGreaterThan30:" + (Analytics.getInstance().cDaysSinceInstall() > 30?"YES":"NO"));
        sb.append(",cDaysSinceInstallGreaterThan60:" + (Analytics.getInstance().cDaysSinceInstall() > 60?"YES":"NO"));
        sb.append(",cDaysSinceInstallGreaterThan180:" + (Analytics.getInstance().cDaysSinceInstall() > 180?"YES":"NO"));
        sb.append(",cDaysSinceInstallGreaterThan365:" + (Analytics.getInstance().cDaysSinceInstall() > 365?"YES":"NO"));

        sb.append(",cDaysSincePreviousSesh:" + Analytics.getInstance().cDaysSincePreviousSesh());
        sb.append(",cDaysSincePreviousSeshGreaterThan0:" + (Analytics.getInstance().cDaysSincePreviousSesh() > 0?"YES":"NO"));
        sb.append(",cDaysSincePreviousSeshGreaterThan1:" + (Analytics.getInstance().cDaysSincePreviousSesh() > 1?"YES":"NO"));
        sb.append(",cDaysSincePreviousSeshGreaterThan2:" + (Analytics.getInstance().cDaysSincePreviousSesh() > 2?"YES":"NO"));
        sb.append(",cDaysSincePreviousSeshGreaterThan7:" + (Analytics.getInstance().cDaysSincePreviousSesh() > 7?"YES":"NO"));
        sb.append(",cDaysSincePreviousSeshGreaterThan14:" + (Analytics.getInstance().cDaysSincePreviousSesh() > 14?"YES":"NO"));
        sb.append(",cDaysSincePreviousSeshGreaterThan30:" + (Analytics.getInstance().cDaysSincePreviousSesh() > 30?"YES":"NO"));
        sb.append(",cDaysSincePreviousSeshGreaterThan60:" + (Analytics.getInstance().cDaysSincePreviousSesh() > 60?"YES":"NO"));
        sb.append(",cDaysSincePreviousSeshGreaterThan180:" + (Analytics.getInstance().cDaysSincePreviousSesh() > 180?"YES":"NO"));
        sb.append(",cDaysSincePreviousSeshGreaterThan365:" + (Analytics.getInstance().cDaysSincePreviousSesh() > 365?"YES":"NO"));
        sb.append(",cLTSeshCount:" + Analytics.getInstance().cLTSeshCount);
        sb.append(",cLTSeshCountGreaterThan1:" + (Analytics.getInstance().cLTSeshCount > 1?"YES":"NO"));
        sb.append(",cLTSeshCountGreaterThan3:" + (Analytics.getInstance().cLTSeshCount > 3?"YES":"NO"));
        sb.append(",cLTSeshCountGreaterThan5:" + (Analytics.getInstance().cLTSeshCount > 5?"YES":"NO"));
        sb.append(",cLTSeshCountGreaterThan10:" + (Analytics.getInstance().cLTSeshCount > 10?"YES":"NO"));
        // Session-time buckets are in seconds; 90 seconds into the current session marks the 30
        // and 60 buckets YES and the rest NO.
        sb.append(",cCurrentSeshTimeGreaterThan30:" + (Analytics.getInstance().cCurrentSeshTime() > 30?"YES":"NO"));
        sb.append(",cCurrentSeshTimeGreaterThan60:" + (Analytics.getInstance().cCurrentSeshTime() > 60?"YES":"NO"));
        sb.append(",cCurrentSeshTimeGreaterThan120:" + (Analytics.getInstance().cCurrentSeshTime() > 120?"YES":"NO"));
        sb.append(",cCurrentSeshTimeGreaterThan300:" + (Analytics.getInstance().cCurrentSeshTime() > 300?"YES":"NO"));
        sb.append(",cCurrentSeshTimeGreaterThan600:" + (Analytics.getInstance().cCurrentSeshTime() > 600?"YES":"NO"));
        sb.append(",cCurrentSeshTimeGreaterThan1800:" + (Analytics.getInstance().cCurrentSeshTime() > 1800?"YES":"NO"));
        sb.append(",cCurrentSeshTimeGreaterThan3600:" + (Analytics.getInstance().cCurrentSeshTime() > 3600?"YES":"NO"));
        sb.append(",cLTSeshTimeGreaterThan30:" + (Analytics.getInstance().cLTSeshTime() > 30?"YES":"NO"));
        sb.append(",cLTSeshTimeGreaterThan60:" + (Analytics.getInstance().cLTSeshTime() > 60?"YES":"NO"));
        sb.append(",cLTSeshTimeGreaterThan300:" + (Analytics.getInstance().cLTSeshTime() > 300?"YES":"NO"));
        sb.append(",cLTSeshTimeGreaterThan600:" + (Analytics.getInstance().cLTSeshTime() > 600?"YES":"NO"));
        sb.append(",cLTSeshTimeGreaterThan1800:" + (Analytics.getInstance().cLTSeshTime() > 1800?"YES":"NO"));
        sb.append(",cLTSeshTimeGreaterThan3600:" + (Analytics.getInstance().cLTSeshTime() > 3600?"YES":"NO"));
        sb.append(",cLTSeshTimeGreaterThan21600:" + (Analytics.getInstance().cLTSeshTime() > 21600?"YES":"NO"));
        sb.append(",cLTSeshTimeGreaterThan86400:" + (Analytics.getInstance().cLTSeshTime() > 86400?"YES":"NO"));
        // Active days come from the local-day counter raised in onStart, not the GMT one.
        sb.append(",cDaysActive:" + Analytics.getInstance().cDaysActive);
        sb.append(",cDaysActiveGreaterThan0:" + (Analytics.getInstance().cDaysActive > 0?"YES":"NO"));
        sb.append(",cDaysActiveGreaterThan1:" + (Analytics.getInstance().cDaysActive > 1?"YES":"NO"));
        sb.append(",cDaysActiveGreaterThan3:" + (Analytics.getInstance().cDaysActive > 3?"YES":"NO"));
        sb.append(",cDaysActiveGreaterThan7:" + (Analytics.getInstance().cDaysActive > 7?"YES":"NO"));
        sb.append(",cDaysActiveGreaterThan30:" + (Analytics.getInstance().cDaysActive > 30?"YES":"NO"));
        sb.append(",cDaysActiveGreaterThan90:" + (Analytics.getInstance().cDaysActive > 90?"YES":"NO"));
        sb.append(",cDaysActiveGreaterThan365:" + (Analytics.getInstance().cDaysActive > 365?"YES":"NO"));
        sb.append(",endofKeywords:YES");

        return sb.toString();
    }

    /**
     * Compares the package's first-install time with its last-update time; equal values mean no
     * update since install. A failed package lookup returns false.
     */
    public boolean isFirstInstall() {
        try {
            return getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).firstInstallTime
                    == getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each loaded banner raises bannerShownCount and is logged as both a load and an impression.
     */
    @Override
    public void onBannerLoaded(MoPubView moPubView) {

        //increment bannerShownCount
        int bannerShownCount = data.getInt("bannerShownCount",0);
        bannerShownCount = bannerShownCount+1;
        editor.putInt("bannerShownCount", bannerShownCount);
        editor.apply();
        Analytics.getInstance().logGeneralAdDataEvent("load", "banner");
        Analytics.getInstance().logGeneralAdDataEvent("imp", "banner");
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        Analytics.getInstance().logGeneralAdDataEvent("fail", "banner");
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
        Analytics.getInstance().logGeneralAdDataEvent("click", "banner");
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

    //begin MoPub's interstitial listener methods
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // A regular interstitial shows itself only if it arrives before loadUI has run for this
        // start. Its load time is measured from onStartTime, not from the request.
        if(interstitialLoadedInTime){
            showInterstitial();
        }
        long loadLength = System.currentTimeMillis() - onStartTime;
        Bundle bundle = new Bundle();
        bundle.putDouble("cResponseTime", (double) loadLength/1000);
        mFirebaseAnalytics.logEvent("cFullLoaded", bundle);
        Analytics.getInstance().logGeneralAdDataEvent("load", "full");
    }

    /**
     * A failure while still in time reveals the UI at once and cancels the pending three-second
     * call. Either way, the response time since onStart is logged.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        long loadLength = System.currentTimeMillis() - onStartTime;
        if(interstitialLoadedInTime){
            if(LoadUIhandler != null){
                LoadUIhandler.removeCallbacksAndMessages(null);
                LoadUIhandler = null;
            }
            loadUI();
        }
        Bundle bundle = new Bundle();
        bundle.putDouble("cResponseTime", (double) loadLength/1000);
        mFirebaseAnalytics.logEvent("cFullFailed", bundle);
        Analytics.getInstance().logGeneralAdDataEvent("fail", "full");
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Analytics.getInstance().logGeneralAdDataEvent("imp", "full");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Analytics.getInstance().logGeneralAdDataEvent("click", "full");
    }

    /**
     * Dismissal brings the flashlight UI back, with a new banner.
     */
    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        loadUI();
    }

    /**
     * Renders the native ad and wraps it in a hidden full-width container. Once that container is
     * laid out, it sizes each ad view from the shorter screen side and slides the ad down from
     * above the screen. Four seconds later it fades the main image and rolls the panel up.
     */
    @Override
    public void onNativeLoad(NativeAd nativeAd) {
            RelativeLayout mainLayout = findViewById(R.id.mainLayout);
            adViewRender = nativeAd.createAdView(getApplicationContext(), mainLayout);
            nativeAd.renderAdView(adViewRender);
            nativeAd.prepare(adViewRender);

            final RelativeLayout nativeContainer = new RelativeLayout(this);
            final RelativeLayout.LayoutParams nativeContainer_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nativeContainer.setLayoutParams(nativeContainer_Params);
            nativeContainer.addView(adViewRender);

            final ImageView nativeImage_Background = adViewRender.findViewById(R.id.native_ad_background);
            final ImageView nativeImage_Icon = adViewRender.findViewById(R.id.native_ad_icon_image);
            final ImageView nativeImage_Main = adViewRender.findViewById(R.id.native_ad_main_image);
            final TextView nativeText_Title = adViewRender.findViewById(R.id.native_ad_title);
            final TextView nativeText_Body = adViewRender.findViewById(R.id.native_ad_text);
            final TextView nativeText_CTA = adViewRender.findViewById(R.id.native_ad_call_to_action);
            final TextView nativeText_AdBadge = adViewRender.findViewById(R.id.native_sponsored_badge);
            final ImageView nativeImage_PrivacyInfo = adViewRender.findViewById(R.id.native_ad_privacy_information_icon_image);

            final AdIconView fbNativeImage_Icon = adViewRender.findViewById(R.id.fb_native_ad_icon_image);
            final MediaView fbNativeImage_Main = adViewRender.findViewById(R.id.fb_native_ad_main_image);
            final RelativeLayout fbNativeImage_PrivacyInfo = adViewRender.findViewById(R.id.fb_native_ad_privacy_information_icon_image);

            // The shorter screen side drives every size below; on a 1080 x 1920 screen it is 1080.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            //Get the minimum of the two screen dimensions.
            final int closestDimension = (screenHeight < screenWidth) ? screenHeight : screenWidth;

            // Kept hidden until the first layout pass gives the views real heights to measure.
            nativeContainer.setVisibility(View.INVISIBLE);

            //Do the rest of the stuff once the container RelativeLayout loads.
            ViewTreeObserver vto = nativeContainer.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    //setLayoutParams
                    nativeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The listener has just removed itself, so this sizing runs only on the first
                    // layout.
                    RelativeLayout.LayoutParams background_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams nativeImage_Icon_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams nativeText_Title_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams nativeText_CTA_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams nativeImage_Main_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams nativeText_Body_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams nativeImage_PrivacyInfo_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams nativeText_AdBadge_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams fbNativeImage_PrivacyInfo_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    int innerMargin = 10;
                    // With a short side of 1080, the icon is 196 px with a 10 px margin. The title
                    // starts at 212, spans 1080 - 424 = 656 px and is 77 px tall with 54 px text,
                    // and the call to action sits at left 874.
                    int iconSize = (int) (closestDimension / 5.5);
                    nativeImage_Icon_Params.leftMargin = innerMargin;
                    nativeImage_Icon_Params.topMargin = innerMargin;
                    nativeImage_Icon_Params.width = iconSize;
                    nativeImage_Icon_Params.height = iconSize;
                    nativeImage_Icon.setLayoutParams(nativeImage_Icon_Params);
                    fbNativeImage_Icon.setLayoutParams(nativeImage_Icon_Params);

                    nativeText_Title_Params.leftMargin = iconSize + innerMargin + 6;
                    nativeText_Title_Params.topMargin = 6;
                    nativeText_Title_Params.width = screenWidth - 2*nativeText_Title_Params.leftMargin;
                    nativeText_Title_Params.height = closestDimension / 14;
                    nativeText_Title.setLayoutParams(nativeText_Title_Params);
                    nativeText_Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(closestDimension*0.05));

                    nativeText_CTA_Params.leftMargin = screenWidth - iconSize - innerMargin;
                    nativeText_CTA_Params.topMargin = innerMargin;
                    nativeText_CTA_Params.width = iconSize;
                    nativeText_CTA_Params.height = iconSize;
                    nativeText_CTA.setLayoutParams(nativeText_CTA_Params);
                    nativeText_CTA.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(closestDimension*0.04));

                    int nativeImage_MainHeight = nativeImage_Main.getHeight();
                    int nativeImage_MainWidth = nativeImage_Main.getWidth();
                    boolean fbIsLarger = false;
                    // Whichever main-image view is taller after layout supplies the aspect ratio.
                    // The Facebook case also switches the privacy icon and badge to the wider
                    // layout below.
                    if(fbNativeImage_Main.getHeight() > nativeImage_Main.getHeight()){
                        fbIsLarger = true;
                        nativeImage_MainHeight = fbNativeImage_Main.getHeight();
                        nativeImage_MainWidth = fbNativeImage_Main.getWidth();
                    }

                    // The image is fitted to the title width and capped so it ends above the
                    // clock, then its width is recomputed from the capped height. A 1200 x 600
                    // image gives 656 x 328; with the clock at 420 the cap is 420 - 77 - 6 = 337,
                    // so nothing changes.
                    float imageRatio = (float) nativeImage_MainHeight / (float) nativeImage_MainWidth;
                    int desiredImageWidth = nativeText_Title_Params.width;
                    int desiredImageHeight = (int) (desiredImageWidth * imageRatio);
                    int desiredImageHeight_Max = topOfClockMargin - nativeText_Title_Params.height - nativeText_Title_Params.topMargin;
                    if(desiredImageHeight > desiredImageHeight_Max){
                        desiredImageHeight = desiredImageHeight_Max;
                    }
                    desiredImageWidth = (int) (desiredImageHeight * ((float) nativeImage_MainWidth / (float) nativeImage_MainHeight));
                    nativeImage_Main_Params.leftMargin = screenWidth / 2 - desiredImageWidth / 2;
                    nativeImage_Main_Params.topMargin = nativeText_Title_Params.height + nativeText_Title_Params.topMargin;
                    nativeImage_Main_Params.width = desiredImageWidth;
                    nativeImage_Main_Params.height = desiredImageHeight;
                    nativeImage_Main.setLayoutParams(nativeImage_Main_Params);
                    fbNativeImage_Main.setLayoutParams(nativeImage_Main_Params);

                    nativeText_Body_Params.leftMargin = nativeText_Title_Params.leftMargin;
                    nativeText_Body_Params.topMargin = nativeText_Title_Params.topMargin + nativeText_Title_Params.height;
                    nativeText_Body_Params.width = nativeText_Title_Params.width;
                    nativeText_Body_Params.height = (int) (iconSize*0.85);
                    nativeText_Body.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(closestDimension*0.03));
                    nativeText_Body.setLayoutParams(nativeText_Body_Params);
                    nativeText_Body.setAlpha(0.0f);

                    // Three percent of the short side, with a 40 px floor: 1080 gives 32, which is
                    // raised to 40. The icon sits at left 1080 - 40 - 4 = 1036, just below the
                    // image at 6 + 77 + 328 = 411.
                    int nativeImage_PrivacyInfo_Size = (int) (closestDimension*0.03);
                    nativeImage_PrivacyInfo_Size = (nativeImage_PrivacyInfo_Size >= 40) ? nativeImage_PrivacyInfo_Size : 40;
                    nativeImage_PrivacyInfo_Params.leftMargin = screenWidth - nativeImage_PrivacyInfo_Size - (int) (nativeImage_PrivacyInfo_Size*0.1);
                    nativeImage_PrivacyInfo_Params.topMargin = nativeText_Title_Params.topMargin + nativeText_Title_Params.height + desiredImageHeight;
                    int nativeImage_PrivacyInfo_Width = nativeImage_PrivacyInfo_Size;
                    if (fbIsLarger) {
                        // The Facebook ad-choices area is five icons wide, 200 px at size 40, and
                        // sits flush with the right edge.
                        nativeImage_PrivacyInfo_Width = nativeImage_PrivacyInfo_Size * 5;
                        nativeImage_PrivacyInfo_Params.leftMargin = screenWidth - nativeImage_PrivacyInfo_Width;
                    }
                    nativeImage_PrivacyInfo_Params.width = nativeImage_PrivacyInfo_Width;
                    nativeImage_PrivacyInfo_Params.height = nativeImage_PrivacyInfo_Size;
                    nativeImage_PrivacyInfo.setLayoutParams(nativeImage_PrivacyInfo_Params);

                    fbNativeImage_PrivacyInfo_Params.leftMargin = nativeImage_PrivacyInfo_Params.leftMargin;
                    fbNativeImage_PrivacyInfo_Params.topMargin = nativeText_Title_Params.topMargin + nativeText_Title_Params.height + desiredImageHeight;
                    fbNativeImage_PrivacyInfo_Params.width = nativeImage_PrivacyInfo_Width;
                    fbNativeImage_PrivacyInfo_Params.height = nativeImage_PrivacyInfo_Size;
                    fbNativeImage_PrivacyInfo.setLayoutParams(fbNativeImage_PrivacyInfo_Params);

                    // The sponsored badge is 1.3 icons wide, 52 px at size 40, placed left of the
                    // privacy icon at 984. In the Facebook case it is right-aligned and raised by
                    // one icon height.
                    nativeText_AdBadge_Params.leftMargin = nativeImage_PrivacyInfo_Params.leftMargin - ((int) (nativeImage_PrivacyInfo_Size*1.3));
                    nativeText_AdBadge_Params.topMargin = nativeImage_PrivacyInfo_Params.topMargin;
                    if (fbIsLarger) {
                        nativeText_AdBadge_Params.leftMargin = screenWidth - ((int) (nativeImage_PrivacyInfo_Size * 1.3));
                        nativeText_AdBadge_Params.topMargin = nativeImage_PrivacyInfo_Params.topMargin - nativeImage_PrivacyInfo_Size;
                    }
                    nativeText_AdBadge_Params.width = (int) (nativeImage_PrivacyInfo_Size*1.3);
                    nativeText_AdBadge_Params.height = nativeImage_PrivacyInfo_Size;
                    nativeText_AdBadge.setLayoutParams(nativeText_AdBadge_Params);
                    nativeText_AdBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(closestDimension*0.025));

                    // The background ends one and a half icons below the privacy icon's top: 411 +
                    // 60 = 471 in the example.
                    background_Params.height = nativeImage_PrivacyInfo_Params.topMargin + (int)(nativeImage_PrivacyInfo_Size*1.5);
                    nativeImage_Background.setLayoutParams(background_Params);

                    final int bgImageHeight = background_Params.height;
                    final int nativeTextBodyHeight = nativeText_Body_Params.height;
                    final int topTextMargin = nativeText_Title_Params.height + nativeText_Title_Params.topMargin;
                    final int nativeImage_PrivacyInfo_Size_FINAL = nativeImage_PrivacyInfo_Size;

                    // The container starts above its own top by its measured height and slides to
                    // y 0 over two seconds.
                    nativeContainer.setY(-nativeContainer.getHeight());
                    nativeContainer.setVisibility(View.VISIBLE);
                    nativeContainer.animate().y(0).setDuration(2000).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            //Four seconds after the end, do the transition animation
                            nativeImage_Main.animate().setStartDelay(4000).alpha(0.0f).setDuration(1500).withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The container moves up by the background height minus the
                                    // title block, body height and one and a half icons: 471 - 83
                                    // - 166 - 60 = 162 in the example. Icon, title, body and call
                                    // to action move down by the same amount, so they keep their
                                    // screen position while the rest slides away and the body text
                                    // fades in.
                                    int amountToAnimateUp = bgImageHeight - topTextMargin - nativeTextBodyHeight;
                                    amountToAnimateUp -= (int) (nativeImage_PrivacyInfo_Size_FINAL*1.5);
                                    nativeContainer.animate().setDuration(1500).y(-amountToAnimateUp).start();
                                    nativeImage_Icon.animate().setDuration(1500).y(nativeImage_Icon.getY() + amountToAnimateUp).start();
                                    nativeText_Title.animate().setDuration(1500).y(nativeText_Title.getY() + amountToAnimateUp).start();
                                    nativeText_Body.animate().setDuration(1500).y(nativeText_Body.getY() + amountToAnimateUp).alpha(1.0f).start();
                                    nativeText_CTA.animate().setDuration(1500).y(nativeText_CTA.getY() + amountToAnimateUp).start();
                                    fbNativeImage_Main.animate().alpha(0.0f).setDuration(1500).start();
                                    fbNativeImage_Icon.animate().setDuration(1500).y(fbNativeImage_Icon.getY() + amountToAnimateUp).start();
                                }
                            }).start();
                        }
                    }).start();
                }
            });
            // The container is added after the listener is attached, so the listener sees its
            // first layout. The ad is then logged as both loaded and shown.
            mainLayout.addView(nativeContainer);
            Analytics.getInstance().logGeneralAdDataEvent("load", "native");
            Analytics.getInstance().logGeneralAdDataEvent("imp", "native");
    }


    /**
     * Only the failure is counted; nothing here requests another native ad.
     */
    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        Analytics.getInstance().logGeneralAdDataEvent("fail", "native");
    }

    /**
     * Usage milestones are measured in lifetime session seconds from the analytics helper, so they
     * can be crossed in a later session; 25 seconds in total sends the 10- and 20-second events.
     */
    private Runnable delegateTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself before doing any work, so it keeps ticking each second
            // on the current delegateTimerHandler until onStop removes it.
            delegateTimerHandler.postDelayed(delegateTimerRunnable, 1000);

            // Every threshold below goes through sendEventOnce, and 10 × 3600 is the 36000 s step.
            float lifetimeSeshSeconds = Analytics.getInstance().cLTSeshTime();
            if(lifetimeSeshSeconds>10){
                Analytics.getInstance().sendEventOnce("cUsage10Seconds");
            }
            if(lifetimeSeshSeconds>20){
                Analytics.getInstance().sendEventOnce("cUsage20Seconds");
            }
            if(lifetimeSeshSeconds>30){
                Analytics.getInstance().sendEventOnce("cUsage30Seconds");
            }
            if(lifetimeSeshSeconds>60){
                Analytics.getInstance().sendEventOnce("cUsage60Seconds");
            }
            if(lifetimeSeshSeconds>120){
                Analytics.getInstance().sendEventOnce("cUsage120Seconds");
            }
            if(lifetimeSeshSeconds>300){
                Analytics.getInstance().sendEventOnce("cUsage300Seconds");
            }
            if(lifetimeSeshSeconds>600){
                Analytics.getInstance().sendEventOnce("cUsage600Seconds");
            }
            if(lifetimeSeshSeconds>1800){
                Analytics.getInstance().sendEventOnce("cUsage1800Seconds");
            }
            if(lifetimeSeshSeconds>3600){
                Analytics.getInstance().sendEventOnce("cUsage3600Seconds");
            }
            if(lifetimeSeshSeconds> 10 * 3600){
                Analytics.getInstance().sendEventOnce("cUsage36000Seconds");
            }
        }
    };

    /**
     * Logs each field declared directly on the object's class, with its type and value, through
     * reflection. Inherited fields are not included, and a field this class may not read raises
     * IllegalAccessException, which is printed before the loop moves on.
     */
    public static void logObjectMembers(Object object) {
        Class clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            try {
                Log.d("DEVELOPER", "KFT " + clazz.getName() + ": " + field.getName() + " - " + field.getType() + " - " + field.get(object));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
