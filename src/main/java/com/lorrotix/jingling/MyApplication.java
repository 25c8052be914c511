package com.lorrotix.jingling;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.standin.billing.BillingClient;

import java.util.UUID;

public class MyApplication extends Application {

    /** Cleared before a jump to a system settings page, so no splash is shown on the way back. */
    public static boolean allowLoadSplash = true;

    private static MyApplication instance;
    private static final UserInfo userInfo = new UserInfo();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Constants.screenWidth = metrics.widthPixels;
        Constants.screenHeight = metrics.heightPixels;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /** The user's id: a random id made on first use and kept in preferences. */
    public static String getAppUserId() {
        SharedPreferences sp = instance.getSharedPreferences("user", MODE_PRIVATE);
        String id = sp.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("user_id", id).apply();
        }
        return id;
    }

    /** The user's state; VIP comes from the billing state. */
    public static class UserInfo {
        public boolean isVip() {
            return BillingClient.isPaid();
        }
    }
}
