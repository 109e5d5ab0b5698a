package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for MoPub's full-screen ad: the ad service can't be reached, so every request is filled
 * with an empty ad. Callbacks are posted to the main thread; show reports the ad shown, then
 * dismissed; destroy drops the callbacks still pending.
 */
public class MoPubInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private String keywords;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void load() {
        Log.i("MoPub", "interstitial request " + adUnitId + " keywords " + keywords);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialShown(MoPubInterstitial.this);
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
    }

    public void destroy() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
