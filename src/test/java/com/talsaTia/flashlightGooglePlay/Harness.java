package com.talsaTia.flashlightGooglePlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.mopub.common.MoPub;
import com.talsaTia.helpers.Analytics;
import com.talsaTia.helpers.TOSLegal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: a fresh process (singletons and the ad SDK's state reset), the device's
 * camera, touches, the app's preferences and what the SDKs wrote to the log.
 */
final class Harness {

    /**
     * Robolectric gives each test a new application but keeps static state: a new process
     * starts with none.
     */
    static void newProcess() throws Exception {
        setField(Analytics.class, null, "instance", null);
        setField(TOSLegal.class, null, "instance", null);
        setField(TOSUniques.class, null, "instance", null);
        setField(MoPub.class, null, "sdkInitialized", false);
        setField(MoPub.getPersonalInformationManager().getClass(), MoPub.getPersonalInformationManager(), "gdprApplies", Boolean.FALSE);
        setField(MoPub.getPersonalInformationManager().getClass(), MoPub.getPersonalInformationManager(), "consentRevoked", false);
    }

    /** A device whose camera "0" has a flash, or a camera without the flash feature. */
    static CameraManager camera(boolean hasFlash) {
        CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        return cameraManager;
    }

    static SharedPreferences storedData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("storedData", Context.MODE_PRIVATE);
    }

    static void idle(Activity activity, int seconds) {
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void touchDown(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static void touchUp(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static void tap(View view) {
        touchDown(view);
        touchUp(view);
    }

    /** Touches the privacy icon: the "Settings" menu opens. */
    static AlertDialog openSettings(MainActivity activity) throws Exception {
        touchDown(Harness.<View>field(activity, "btnPrivacyPolicy"));
        return latestDialog();
    }

    static void choose(AlertDialog menu, String title) {
        shadowOf(menu).clickOnItem(menuItems(menu).indexOf(title));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of a context menu's items. */
    static List<String> menuItems(AlertDialog menu) {
        List<String> titles = new ArrayList<String>();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** How many times a stand-in SDK logged a message that starts with the given text. */
    static int logged(String tag, String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                count++;
            }
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
