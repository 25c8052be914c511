/*
 * Stand-in for the rewarded video ad of an ad SDK (none is served by a public registry for this
 * app). It shows nothing and never grants a reward: the ad closes at once, unrewarded. Only a
 * test's own call to setRewardForTest may make it grant one; no code of the app calls that setter.
 */
package com.standin.ads;

import android.content.Context;

public final class RewardedAd {

    /** Called when the ad has closed, with whether the reward was earned. */
    public interface OnAdClosedListener {
        void onAdClosed(boolean rewarded);
    }

    private static boolean rewardForTest = false;

    private RewardedAd() {
    }

    public static void show(Context context, OnAdClosedListener listener) {
        listener.onAdClosed(rewardForTest);
    }

    /** For tests only. */
    public static void setRewardForTest(boolean reward) {
        rewardForTest = reward;
    }
}
