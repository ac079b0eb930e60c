package com.mivorio.dev623844.app705285;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner, which is not rebuilt here: it fills the container with
 * a plain label naming the placement, so a screen shows where its ad would be.
 */
public final class AdBanner {
    public static void load(Activity activity, LinearLayout container) {
        load(activity, container, AdConfig.Placement.CONTENT);
    }

    public static void load(Activity activity, LinearLayout container, AdConfig.Placement placement) {
        container.removeAllViews();
        TextView ad = new TextView(activity);
        ad.setText("Ad: " + placement);
        container.addView(ad);
    }
}
