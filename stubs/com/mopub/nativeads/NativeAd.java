package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for a MoPub native ad. The stand-in network's ads are empty: the view comes from the
 * renderer's layout, and with no assets to bind or impressions to track, rendering and preparing
 * leave it as it is.
 */
public class NativeAd {
    private final MoPubAdRenderer renderer;

    NativeAd(MoPubAdRenderer renderer) {
        this.renderer = renderer;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }
}
