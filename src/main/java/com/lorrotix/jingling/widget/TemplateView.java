/*
 * Shows the current watermark as a card at the lower-left corner of a preview area inside this
 * FrameLayout and keeps its values live. setData builds the card, and a main-thread ticker rebinds
 * it every second, which advances the time row, and keeps location updates running. Each accepted
 * location is turned into an address on a background thread, stored in a static MyPoiInfo shared
 * by all instances and posted on EventBus; the place row reads that value at the next bind. Window
 * and activity callbacks start and stop the ticker, and a lazily built bottom dialog picks a
 * template or opens the editor.
 */
package com.lorrotix.jingling.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorrotix.jingling.MyApplication;
import com.lorrotix.jingling.adUtils.UIUtils;
import com.lorrotix.jingling.bean.MyPoiInfo;
import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark;
import com.lorrotix.jingling.bean.templateWatermark.WaterMarkTemplateGroup;
import com.lorrotix.jingling.ui.editwater.TemplateEditActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 预览上的水印：在水印区域（setWatermarkAreaHeight）左下角显示当前水印（标题 + 各行），时间每秒刷新，
 * 地点由定位 + Geocoder 得到并以 MyPoiInfo 事件发出；底部弹窗选择模板、编辑水印。
 */
public class TemplateView extends FrameLayout {
    /** 最近一次定位得到的地点，各页面共用 */
    private static volatile MyPoiInfo poiInfo;

    /**
     * The handler uses the main looper, so the ticker and everything it calls run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 12 dp in pixels, used as the card's left and right gap and as its gap above the bottom of
     * the preview area.
     */
    private final int margin;
    private TemplateWatermark watermark;
    private LinearLayout card;
    /**
     * Set by setWatermarkAreaHeight. While areaHeight is 0, the whole view height counts as the
     * area.
     */
    private int areaTop = 0;
    private int areaHeight = 0;

    private Dialog bottomDialog;
    private LinearLayout dialogTabs;
    private LinearLayout dialogList;
    private OnDialogListener onDialogListener;
    private OnEditWatermarkListener onEditWatermarkListener;

    /**
     * Guards against posting the ticker twice, which would make it run twice per second.
     */
    private boolean ticking = false;
    /**
     * True once location updates are registered with at least one provider; stopLocation only
     * unregisters when this is set.
     */
    private boolean locating = false;
    /**
     * Position of the last reverse-geocode request, compared in onLocation to skip lookups for
     * small moves.
     */
    private Location lastGeocoded;

    /**
     * Runs at once when posted, then reposts itself every 1000 ms until stopUpdates removes it.
     * Calling startLocation on each run retries when permission or providers were unavailable
     * earlier, and it returns immediately once locating.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refreshCard();
            startLocation();
            handler.postDelayed(this, 1000);
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        margin = UIUtils.dip2px(context, 12);
    }

    // ---------------- 数据 ----------------

    public void setData(TemplateWatermark watermark) {
        // The old card is removed and a new one built, since createCard sizes its row views to
        // this watermark. Passing null clears the card and stops time and location updates.
        this.watermark = watermark;
        if (card != null) {
            removeView(card);
            card = null;
        }
        if (watermark != null) {
            card = createCard(getContext(), watermark);
            // These margins only bound the card's measured width; onLayout sets the card's actual
            // position.
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(card, lp);
            // Does nothing while detached or already ticking; onAttachedToWindow starts it later.
            startUpdates();
        } else {
            stopUpdates();
        }
    }

    @Nullable
    public TemplateWatermark getData() {
        return watermark;
    }

    @Nullable
    public TemplateWatermark getWatermark() {
        return watermark;
    }

    /** 当前水印 id，无水印时为 -1 */
    public int getWatermarkId() {
        return watermark == null ? -1 : watermark.getId();
    }

    /** 使用默认模板（工作分组的第一个） */
    public void initWatermark() {
        // Takes index 0, so the work group must hold at least one template.
        setData(WaterMarkTemplateGroup.workMarkTemplateGroup.getTemplateWatermarks().get(0));
    }

    /**
     * 预览区域：上方留白 topHeight，预览高 previewHeight（本 View 坐标）。水印在该区域左下角。
     */
    public void setWatermarkAreaHeight(int topHeight, int previewHeight) {
        areaTop = topHeight;
        areaHeight = previewHeight;
        // requestLayout reruns onLayout, which moves the card into the new area.
        requestLayout();
    }

    /** 地点已更新：重新读取并刷新 */
    public void updateLocationData() {
        // Rebinds every row from the current clock and the static place; it does not start a new
        // location lookup.
        refreshCard();
    }

    // ---------------- 水印位置与图片 ----------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super lets FrameLayout place all children first. The card is then moved to the computed
        // corner, overriding that placement.
        super.onLayout(changed, left, top, right, bottom);
        if (card != null) {
            int l = cardLeft();
            int t = cardTop();
            card.layout(l, t, l + card.getMeasuredWidth(), t + card.getMeasuredHeight());
        }
    }

    private int cardLeft() {
        return margin;
    }

    /**
     * The bottom edge is the end of the preview area, clipped to the view height once the view has
     * one, or the view bottom if no area was given. The card sits margin above that edge but never
     * above areaTop. Example: areaTop 200, areaHeight 1000, view height 1920, margin 36 and card
     * height 150 give a bottom of 1200 and a top of max(200, 1014) = 1014.
     */
    private int cardTop() {
        int bottom;
        if (areaHeight > 0) {
            bottom = getHeight() > 0 ? Math.min(areaTop + areaHeight, getHeight()) : areaTop + areaHeight;
        } else {
            bottom = getHeight();
        }
        return Math.max(areaTop, bottom - margin - card.getMeasuredHeight());
    }

    /**
     * Lets a bitmap or offset be computed before the first layout pass or after text changes. When
     * the card is unmeasured or has a layout pending, it is measured up to the view width minus
     * both margins (the screen width if the view has no width yet), at free height, and then
     * placed as onLayout would.
     */
    private void ensureCardMeasured() {
        if (card.getMeasuredWidth() == 0 || card.isLayoutRequested()) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            card.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * margin), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int l = cardLeft();
            int t = cardTop();
            card.layout(l, t, l + card.getMeasuredWidth(), t + card.getMeasuredHeight());
        }
    }

    /** 当前水印画成的图片，无水印时为 null */
    @Nullable
    public Bitmap getWatermarkBitmap() {
        if (watermark == null || card == null) {
            return null;
        }
        // Rebinding first puts the current time and place into the bitmap. The text changes can
        // leave a layout pending, which ensureCardMeasured then resolves.
        refreshCard();
        ensureCardMeasured();
        int w = card.getMeasuredWidth();
        int h = card.getMeasuredHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The card draws at its own origin, so the bitmap holds only the card with its translucent
        // rounded background; its position comes separately from getLeftDistance and
        // getTopDistance.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 水印距预览左边的像素 */
    public int getLeftDistance() {
        if (card == null) {
            return 0;
        }
        ensureCardMeasured();
        return cardLeft();
    }

    /** 水印距预览顶部的像素 */
    public int getTopDistance() {
        if (card == null) {
            return 0;
        }
        ensureCardMeasured();
        // Subtracting areaTop makes the value relative to the preview top rather than to this
        // view.
        return cardTop() - areaTop;
    }

    // ---------------- 水印卡片 ----------------

    /** 水印卡片：标题 + 每行一个 TextView（时间、地点取当前值） */
    public static LinearLayout createCard(Context context, TemplateWatermark watermark) {
        // Child 0 is the title and children 1..n are the rows, one per watermark row; bindCard
        // relies on this order.
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(UIUtils.dip2px(context, 6));
        card.setBackground(bg);
        card.setPadding(0, 0, 0, UIUtils.dip2px(context, 6));

        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The title strip takes the watermark's own color, while the rows stay on the dark card
        // background.
        title.setBackgroundColor(watermark.getColor());
        title.setPadding(UIUtils.dip2px(context, 8), UIUtils.dip2px(context, 4), UIUtils.dip2px(context, 8), UIUtils.dip2px(context, 4));
        card.addView(title);
        for (int i = 0; i < watermark.getRows().size(); i++) {
            TextView row = new TextView(context);
            row.setTextColor(Color.WHITE);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            row.setPadding(UIUtils.dip2px(context, 8), UIUtils.dip2px(context, 4), UIUtils.dip2px(context, 8), 0);
            card.addView(row);
        }
        bindCard(card, watermark);
        return card;
    }

    /**
     * Each row becomes "label：value". The loop stops when either the watermark's rows or the
     * card's row views run out, so a card with fewer row views is never indexed past its end.
     */
    private static void bindCard(LinearLayout card, TemplateWatermark watermark) {
        ((TextView) card.getChildAt(0)).setText(watermark.getTitle());
        List<TemplateWatermark.Row> rows = watermark.getRows();
        for (int i = 0; i < rows.size() && i + 1 < card.getChildCount(); i++) {
            TemplateWatermark.Row row = rows.get(i);
            ((TextView) card.getChildAt(i + 1)).setText(row.getLabel() + "：" + rowValue(row));
        }
    }

    /** 行内容：时间行为当前时间，地点行为定位得到的地址 */
    private static String rowValue(TemplateWatermark.Row row) {
        // Time rows format the clock at each bind, so binding once per second shows the seconds
        // advancing. Other types fall back to the row's stored value, or to empty text when it is
        // null.
        switch (row.getType()) {
            case TemplateWatermark.ROW_TIME:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            case TemplateWatermark.ROW_PLACE:
                // The static field is read once into a local, so the null check and the use see
                // the same value even if the geocoder thread replaces it in between.
                MyPoiInfo poi = poiInfo;
                return poi != null ? poi.getAddress() : "未获取到位置";
            default:
                return row.getValue() == null ? "" : row.getValue();
        }
    }

    private void refreshCard() {
        if (card != null && watermark != null) {
            bindCard(card, watermark);
        }
    }

    // ---------------- 时间与定位 ----------------

    private void startUpdates() {
        // Attach, visibility and focus changes can all call this in quick succession. Without a
        // watermark, or while detached, nothing starts.
        if (watermark == null || !isAttachedToWindow() || ticking) {
            return;
        }
        ticking = true;
        handler.post(ticker);
    }

    private void stopUpdates() {
        ticking = false;
        // Removing the callbacks also drops a repost that is already waiting, so no further tick
        // runs after this call.
        handler.removeCallbacks(ticker);
        stopLocation();
    }

    private void startLocation() {
        if (locating) {
            return;
        }
        Context context = getContext();
        // Either fine or coarse permission is enough. When neither is granted it returns quietly,
        // and the next tick checks again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        try {
            Location best = null;
            // GPS is tried first, then network, and disabled providers are skipped. If none is
            // enabled, locating stays false, so later ticks retry.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!lm.isProviderEnabled(provider)) {
                    continue;
                }
                Location last = lm.getLastKnownLocation(provider);
                // Keeps the newest last-known position across providers by timestamp, so a place
                // can appear at once instead of waiting for a new reading.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
                // Requests updates on the main looper with a 10 s minimum interval and a 10 m
                // minimum distance; each update goes through onLocation.
                lm.requestLocationUpdates(provider, 10000L, 10f, locationListener, Looper.getMainLooper());
                locating = true;
            }
            if (best != null) {
                onLocation(best);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // If a provider throws on the request, the flag is cleared so a later tick tries
            // again.
            locating = false;
        }
    }

    private void stopLocation() {
        if (!locating) {
            return;
        }
        locating = false;
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(locationListener);
        }
    }

    /** 把位置转成地址（后台线程），作为 MyPoiInfo 事件发出 */
    private void onLocation(Location location) {
        // Skips the lookup when the position is within 30 m of the last geocoded one and an
        // address already exists: a move of 20 m is ignored, while 40 m starts a new lookup. Until
        // an address exists, every position is looked up.
        if (lastGeocoded != null && location.distanceTo(lastGeocoded) < 30 && poiInfo != null) {
            return;
        }
        // Stored before the lookup finishes, so positions arriving in the meantime are compared
        // against this one.
        lastGeocoded = location;
        // Only the application context and plain coordinates go to the thread, so it holds no
        // reference to this view.
        final Context appContext = getContext().getApplicationContext();
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        // Geocoder.getFromLocation blocks, so it runs on its own thread; one thread is started per
        // accepted position.
        new Thread(() -> {
            String address = null;
            if (Geocoder.isPresent()) {
                try {
                    List<Address> list = new Geocoder(appContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (list != null && !list.isEmpty()) {
                        address = addressText(list.get(0));
                    }
                } catch (IOException | IllegalArgumentException ignored) {
                }
            }
            if (address == null) {
                // When the geocoder gives no result, the address falls back to coordinates with
                // five decimals. Locale.US keeps the decimal separator a dot, for example
                // "31.23041, 121.47370".
                address = String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
            }
            MyPoiInfo info = new MyPoiInfo(address);
            // Written on this background thread. Because the field is volatile, the main-thread
            // bind sees the new value; the EventBus post is also made from this thread.
            poiInfo = info;
            EventBus.getDefault().post(info);
        }, "watermark-geocoder").start();
    }

    /**
     * Prefers the first full address line. Otherwise it joins admin area, locality, sub-locality,
     * thoroughfare and feature name, skipping null parts and parts whose text already appears, so
     * a city named like its province is written once. It returns null when nothing is known, which
     * makes onLocation use coordinates.
     */
    @Nullable
    private static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getFeatureName()}) {
            if (part != null && sb.indexOf(part) < 0) {
                sb.append(part);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpdates();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopUpdates();
        super.onDetachedFromWindow();
    }

    /**
     * A hidden window stops the ticker and location updates, and becoming visible restarts them.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startUpdates();
        } else {
            stopUpdates();
        }
    }

    /**
     * Focus only restarts updates. Losing focus, for example to the bottom dialog, leaves them
     * running.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            startUpdates();
        }
    }

    public void onActivityPause() {
        stopUpdates();
    }

    /**
     * The dismiss listener is removed first, so onDismissDialog and onClosed do not fire while the
     * activity is torn down; dismissing keeps the dialog window from outliving the activity.
     */
    public void onActivityDestroy() {
        stopUpdates();
        if (bottomDialog != null) {
            bottomDialog.setOnDismissListener(null);
            bottomDialog.dismiss();
            bottomDialog = null;
        }
    }

    // ---------------- 底部弹窗 ----------------

    private static int groupIndexOf(TemplateWatermark watermark) {
        // Returns the index of the first group holding a template with the same id, or 0 for null
        // or an unknown id.
        WaterMarkTemplateGroup[] groups = WaterMarkTemplateGroup.allGroups;
        if (watermark != null) {
            for (int i = 0; i < groups.length; i++) {
                for (TemplateWatermark w : groups[i].getTemplateWatermarks()) {
                    if (w.getId() == watermark.getId()) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    public void openBottomDialog() {
        // Calling this while the dialog is showing does nothing, so onShowDialog fires once per
        // opening.
        if (isOpenedForDialog()) {
            return;
        }
        // The dialog is built once and reused; each opening only refreshes the tabs and list
        // through showGroup, starting on the current watermark's group.
        if (bottomDialog == null) {
            bottomDialog = createBottomDialog();
        }
        showGroup(groupIndexOf(watermark));
        bottomDialog.show();
        Window window = bottomDialog.getWindow();
        if (window != null) {
            // These window settings make the dialog a full-width sheet anchored at the bottom.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (onDialogListener != null) {
            onDialogListener.onShowDialog();
        }
    }

    /** 关闭弹窗（关闭时回调 onDismissDialog 与 onClosed） */
    public void closeBottomDialog() {
        if (isOpenedForDialog()) {
            bottomDialog.dismiss();
        }
    }

    public boolean isOpenedForDialog() {
        return bottomDialog != null && bottomDialog.isShowing();
    }

    /**
     * Builds a header with a title and an 编辑 link, one equal-width tab per template group, and a
     * 240 dp scrolling list that showGroup fills. dialogTabs and dialogList are kept in fields for
     * that.
     */
    private Dialog createBottomDialog() {
        Context context = getContext();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText("选择水印");
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(UIUtils.dip2px(context, 16), UIUtils.dip2px(context, 12), UIUtils.dip2px(context, 16), UIUtils.dip2px(context, 12));
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView edit = new TextView(context);
        edit.setText("编辑");
        edit.setTextColor(0xFF3B83EB);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        edit.setPadding(UIUtils.dip2px(context, 16), UIUtils.dip2px(context, 12), UIUtils.dip2px(context, 16), UIUtils.dip2px(context, 12));
        edit.setOnClickListener(v -> editWatermark());
        header.addView(edit);
        root.addView(header);

        dialogTabs = new LinearLayout(context);
        WaterMarkTemplateGroup[] groups = WaterMarkTemplateGroup.allGroups;
        for (int i = 0; i < groups.length; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(groups[i].getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(0, UIUtils.dip2px(context, 8), 0, UIUtils.dip2px(context, 8));
            tab.setOnClickListener(v -> showGroup(index));
            dialogTabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(dialogTabs);

        ScrollView scroll = new ScrollView(context);
        dialogList = new LinearLayout(context);
        dialogList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(dialogList);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(context, 240)));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        // Every dismissal, whether by item tap, 编辑, back or an outside touch, reports both
        // onDismissDialog and onClosed.
        dialog.setOnDismissListener(d -> {
            if (onDialogListener != null) {
                onDialogListener.onDismissDialog();
                onDialogListener.onClosed();
            }
        });
        return dialog;
    }

    /** 显示某一分组的模板，点选即使用并关闭弹窗 */
    private void showGroup(int index) {
        // There is nothing to fill before the dialog has been built.
        if (dialogTabs == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < dialogTabs.getChildCount(); i++) {
            TextView tab = (TextView) dialogTabs.getChildAt(i);
            // Tab positions match allGroups indices because createBottomDialog added one tab per
            // group in that order.
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? 0xFF3B83EB : 0xFF666666);
        }
        // The list is rebuilt on each call, and the current template is highlighted by id.
        dialogList.removeAllViews();
        for (TemplateWatermark w : WaterMarkTemplateGroup.allGroups[index].getTemplateWatermarks()) {
            TextView item = new TextView(context);
            item.setText(w.isVip() ? w.getTitle() + "  VIP" : w.getTitle());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setPadding(UIUtils.dip2px(context, 16), UIUtils.dip2px(context, 12), UIUtils.dip2px(context, 16), UIUtils.dip2px(context, 12));
            boolean selected = watermark != null && watermark.getId() == w.getId();
            item.setTextColor(selected ? 0xFF3B83EB : 0xFF333333);
            item.setBackgroundColor(selected ? 0xFFE8F1FD : Color.TRANSPARENT);
            // A tap applies the template at once through setData, then closes the dialog, which
            // fires the dismiss callbacks.
            item.setOnClickListener(v -> {
                setData(w);
                closeBottomDialog();
            });
            dialogList.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** 编辑：会员水印且非会员 → onEditVip；否则打开编辑页并回调 onEditNormal */
    private void editWatermark() {
        if (watermark == null) {
            return;
        }
        // The dialog is closed first, so its dismiss callbacks run before onEditVip, the editor
        // start or onEditNormal.
        TemplateWatermark current = watermark;
        closeBottomDialog();
        if (current.isVip() && !MyApplication.getUserInfo().isVip()) {
            if (onEditWatermarkListener != null) {
                onEditWatermarkListener.onEditVip(current);
            }
            return;
        }
        Intent intent = new Intent(getContext(), TemplateEditActivity.class);
        intent.putExtra("watermark_id", current);
        getContext().startActivity(intent);
        if (onEditWatermarkListener != null) {
            onEditWatermarkListener.onEditNormal(current, true);
        }
    }

    public void setOnDialogListener(OnDialogListener listener) {
        onDialogListener = listener;
    }

    public void setOnEditWatermarkListener(OnEditWatermarkListener listener) {
        onEditWatermarkListener = listener;
    }


    /** 弹窗事件：打开时 onShowDialog；关闭时 onDismissDialog 与 onClosed */
    public interface OnDialogListener {
        /**
         * Default no-op methods let a listener override only the events it needs.
         */
        default void onShowDialog() {
        }

        default void onDismissDialog() {
        }

        default void onClosed() {
        }
    }

    public interface OnEditWatermarkListener {
        /** 打开了编辑页（isToEditView 为 true） */
        void onEditNormal(TemplateWatermark watermark, boolean isToEditView);

        /** 非会员编辑会员水印 */
        void onEditVip(TemplateWatermark watermark);
    }
}
