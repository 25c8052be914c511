/*
 * Stand-in for the full-screen (interstitial) ad of an ad SDK (none is served by a public
 * registry for this app). It shows nothing.
 */
package com.standin.ads;

import android.app.Activity;

public final class InterstitialAd {

    private InterstitialAd() {
    }

    /** Would show a full-screen ad over activity; the stand-in shows nothing. */
    public static void show(Activity activity) {
    }
}
