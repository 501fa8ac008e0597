/*
 * Stand-in for the ad service's banner view: it takes the listener and the request and never
 * loads an ad, so the banner stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * This stub loads nothing, unlike the real AdView.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
