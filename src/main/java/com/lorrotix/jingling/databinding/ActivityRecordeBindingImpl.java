/*
 * Concrete binding for activity_recorde that finds each view once and stores it in the parent's
 * final fields. A static table maps every view id to a slot from 1 to 43. The public constructor
 * has mapBindings walk the tree into a 44-slot array, with slot 0 holding the root, and the
 * private constructor casts each slot into the parent's parameter order. The layout has no
 * variables or observed fields, so the only live state is mDirtyFlags, read and written under
 * synchronized(this). invalidateAll sets it, requestRebind schedules a pass, and executeBindings
 * clears it.
 */
package com.lorrotix.jingling.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorrotix.jingling.R;

public class ActivityRecordeBindingImpl extends ActivityRecordeBinding  {

    /**
     * Null because the layout includes no other binding layouts, so mapBindings creates no nested
     * bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Keys are view ids and values are slots in the array that mapBindings fills; only the root
     * and the views whose id is listed here get a slot.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each slot number must match the index cast in the private constructor: camera_view goes
        // to slot 1 and is read back as bindings[1] for cameraView. If one side changes without
        // the other, a field gets the wrong view or the cast throws ClassCastException.
        sViewsWithIds.put(R.id.camera_view, 1);
        sViewsWithIds.put(R.id.guide_line_view, 2);
        sViewsWithIds.put(R.id.v_topBg, 3);
        sViewsWithIds.put(R.id.img_goSetting, 4);
        sViewsWithIds.put(R.id.img_light, 5);
        sViewsWithIds.put(R.id.img_screenSize, 6);
        sViewsWithIds.put(R.id.img_schedule, 7);
        sViewsWithIds.put(R.id.img_report, 8);
        sViewsWithIds.put(R.id.v_bottomBgCopy, 9);
        sViewsWithIds.put(R.id.tmv_watermark, 10);
        sViewsWithIds.put(R.id.tv_seekBar, 11);
        sViewsWithIds.put(R.id.brightness_seek_bar, 12);
        sViewsWithIds.put(R.id.zoom_seek_bar, 13);
        sViewsWithIds.put(R.id.v_bottomBg, 14);
        sViewsWithIds.put(R.id.ll_zoom, 15);
        sViewsWithIds.put(R.id.tv_zoom_min, 16);
        sViewsWithIds.put(R.id.tv_zoom_middle, 17);
        sViewsWithIds.put(R.id.tv_zoom_max, 18);
        sViewsWithIds.put(R.id.mwv_wheelView, 19);
        sViewsWithIds.put(R.id.uselessPoint, 20);
        sViewsWithIds.put(R.id.img_camera, 21);
        sViewsWithIds.put(R.id.img_cameraClose, 22);
        sViewsWithIds.put(R.id.tv_galley, 23);
        sViewsWithIds.put(R.id.tv_water, 24);
        sViewsWithIds.put(R.id.imgCameraSwitch, 25);
        sViewsWithIds.put(R.id.tv_mine, 26);
        sViewsWithIds.put(R.id.tv_delayNumber, 27);
        sViewsWithIds.put(R.id.tv_backStep, 28);
        sViewsWithIds.put(R.id.g_recodingGroup, 29);
        sViewsWithIds.put(R.id.uselessShowTime, 30);
        sViewsWithIds.put(R.id.tv_recordingTime, 31);
        sViewsWithIds.put(R.id.img_stopRecord, 32);
        sViewsWithIds.put(R.id.tv_recordingPause, 33);
        sViewsWithIds.put(R.id.cl_moreImage, 34);
        sViewsWithIds.put(R.id.gv_moreImage, 35);
        sViewsWithIds.put(R.id.cl_moreOperation, 36);
        sViewsWithIds.put(R.id.tv_moreImageCancel, 37);
        sViewsWithIds.put(R.id.tv_moreImageCount, 38);
        sViewsWithIds.put(R.id.tv_moreImageSave, 39);
        sViewsWithIds.put(R.id.focusImageView, 40);
        sViewsWithIds.put(R.id.cl_locTip, 41);
        sViewsWithIds.put(R.id.tv_locIgnore, 42);
        sViewsWithIds.put(R.id.tv_locSetting, 43);
    }

    public ActivityRecordeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 44 covers slot 0 for the root plus slots 1 to 43 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 44, sIncludes, sViewsWithIds));
    }
    private ActivityRecordeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields because nothing in the layout is observed, which matches onFieldChange
        // always returning false.
        super(bindingComponent, root, 0
            , (com.lorrotix.jingling.widget.BrightnessSeekBar) bindings[12]
            , (com.lorrotix.jingling.widget.CameraView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[41]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[34]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[36]
            , (com.lorrotix.jingling.widget.FocusImageView) bindings[40]
            , (androidx.constraintlayout.widget.Group) bindings[29]
            , (com.lorrotix.jingling.widget.GuideLineView) bindings[2]
            , (android.widget.GridView) bindings[35]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.TextView) bindings[25]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.LinearLayout) bindings[15]
            , (com.lorrotix.jingling.widget.MyWheelView) bindings[19]
            , (com.lorrotix.jingling.widget.TemplateView) bindings[10]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.view.View) bindings[20]
            , (android.widget.LinearLayout) bindings[30]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[9]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.view.View) bindings[3]
            , (com.lorrotix.jingling.widget.ZoomSeekBar) bindings[13]
            );
        // Clears the tag that marked the root's layout, then setRootTag stores this binding on the
        // root so DataBindingUtil.getBinding can find it from the view.
        this.vRoot.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that a first bind pass is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
