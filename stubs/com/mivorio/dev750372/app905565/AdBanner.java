/*
 * Stand-in for the ad service, which this build does not include: it shows no ad and leaves the
 * ad layout empty.
 */
package com.mivorio.dev750372.app905565;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev750372.app905565.ads.AdPlacement;

public final class AdBanner {

    private AdBanner() {}

    public static void loadAd(final Activity activity, final LinearLayout adLayout) {
    }

    public static void loadAd(final Activity activity, final LinearLayout adLayout, final AdPlacement placement) {
    }
}
