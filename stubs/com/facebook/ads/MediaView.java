package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's media view: a plain view that a layout can inflate.
 */
public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
