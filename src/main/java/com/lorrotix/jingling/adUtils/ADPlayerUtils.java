package com.lorrotix.jingling.adUtils;

import android.app.Activity;

import com.standin.ads.InterstitialAd;

/**
 * Shows the app's ads through the ad stand-in (com.standin.ads), which shows nothing.
 */
public class ADPlayerUtils {

    private final Activity activity;

    public ADPlayerUtils(Activity activity) {
        this.activity = activity;
    }

    /** 插屏全屏广告 */
    public void showInnerFullAd() {
        InterstitialAd.show(activity);
    }
}
