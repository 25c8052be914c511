/*
 * Each constructor stores exactly one listener and leaves the other null. init then inflates the
 * layout, wires the three buttons and shows the dialog at once. The unlock button runs a rewarded
 * ad and acts only when its callback reports a reward. Both the unlock and buy buttons close the
 * dialog first and then notify whichever listener is present.
 */
package com.lorrotix.jingling.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import com.lorrotix.jingling.R;
import com.lorrotix.jingling.ui.mine.VipActivity;
import com.lorrotix.jingling.utils.ToastUtil;
import com.standin.ads.RewardedAd;

/**
 * 看广告解锁或开通会员。构造即显示。
 * 看广告解锁：激励广告给了奖励才解锁（OnEventListener.seeVideoAd / OnUnlockListener.onUnlock）。
 * 开通会员：OnEventListener 形式交给 buyVip()，OnUnlockListener 形式直接打开 VipActivity。
 */
public class SeeAdOrVipDialog extends Dialog {

    public interface OnEventListener {
        void buyVip();

        void seeVideoAd();

        void seeInterAd();
    }

    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnEventListener eventListener;
    private OnUnlockListener unlockListener;

    public SeeAdOrVipDialog(Context context, String title, OnEventListener listener) {
        super(context);
        this.eventListener = listener;
        init(title);
    }

    public SeeAdOrVipDialog(Context context, String title, OnUnlockListener listener) {
        super(context);
        this.unlockListener = listener;
        init(title);
    }

    private void init(String title) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_see_ad_or_vip);
        ((TextView) findViewById(R.id.tv_seeAdOrVipTitle)).setText(title);
        // The dialog stays open while the ad plays; a false result only shows a toast, so the user
        // can try again.
        findViewById(R.id.tv_seeAdUnlock).setOnClickListener(v -> RewardedAd.show(getContext(), rewarded -> {
            if (!rewarded) {
                ToastUtil.showToast(getContext(), "广告未看完，未能解锁");
                return;
            }
            dismiss();
            if (eventListener != null) {
                eventListener.seeVideoAd();
            } else {
                // Requires a non-null listener from the constructor, since this branch does not
                // check unlockListener.
                unlockListener.onUnlock();
            }
        }));
        findViewById(R.id.tv_seeAdBuyVip).setOnClickListener(v -> {
            dismiss();
            if (eventListener != null) {
                eventListener.buyVip();
            } else {
                getContext().startActivity(new Intent(getContext(), VipActivity.class));
            }
        });
        findViewById(R.id.tv_seeAdCancel).setOnClickListener(v -> dismiss());
        // Because the dialog shows itself inside the constructor, callers never call show()
        // themselves.
        show();
    }
}
