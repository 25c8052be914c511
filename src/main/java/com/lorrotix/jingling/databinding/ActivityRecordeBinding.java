/*
 * Exposes typed, final references to the views of the activity_recorde layout, so callers reach
 * each widget through a field instead of looking it up by id. A concrete subclass finds the views
 * and passes them to the constructor, which stores them once the ViewDataBinding base is set up.
 * Every static inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_recorde. The bind overloads wrap a view tree that was already inflated from
 * that layout. The forms that take no binding component supply
 * DataBindingUtil.getDefaultComponent() instead.
 */
package com.lorrotix.jingling.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrotix.jingling.R;
import com.lorrotix.jingling.widget.BrightnessSeekBar;
import com.lorrotix.jingling.widget.CameraView;
import com.lorrotix.jingling.widget.FocusImageView;
import com.lorrotix.jingling.widget.GuideLineView;
import com.lorrotix.jingling.widget.MyWheelView;
import com.lorrotix.jingling.widget.TemplateView;
import com.lorrotix.jingling.widget.ZoomSeekBar;

/**
 * Abstract because it has no way to find the views itself; ActivityRecordeBindingImpl fills every
 * field by passing the views to the constructor below.
 */
public abstract class ActivityRecordeBinding extends ViewDataBinding {
  @NonNull
  public final BrightnessSeekBar brightnessSeekBar;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final ConstraintLayout clLocTip;

  @NonNull
  public final ConstraintLayout clMoreImage;

  @NonNull
  public final ConstraintLayout clMoreOperation;

  @NonNull
  public final FocusImageView focusImageView;

  /**
   * A ConstraintLayout Group holds no views of its own. Changing its visibility changes the
   * visibility of every view it references, so one call shows or hides that whole set.
   */
  @NonNull
  public final Group gRecodingGroup;

  @NonNull
  public final GuideLineView guideLineView;

  @NonNull
  public final GridView gvMoreImage;

  @NonNull
  public final ImageView imgCamera;

  @NonNull
  public final ImageView imgCameraClose;

  /**
   * Declared as a TextView despite its img prefix, so only TextView methods are available on it
   * and ImageView calls such as setImageResource will not compile.
   */
  @NonNull
  public final TextView imgCameraSwitch;

  @NonNull
  public final ImageView imgGoSetting;

  @NonNull
  public final ImageView imgLight;

  @NonNull
  public final ImageView imgReport;

  @NonNull
  public final ImageView imgSchedule;

  @NonNull
  public final ImageView imgScreenSize;

  @NonNull
  public final ImageView imgStopRecord;

  @NonNull
  public final LinearLayout llZoom;

  @NonNull
  public final MyWheelView mwvWheelView;

  @NonNull
  public final TemplateView tmvWatermark;

  @NonNull
  public final TextView tvBackStep;

  @NonNull
  public final TextView tvDelayNumber;

  @NonNull
  public final TextView tvGalley;

  @NonNull
  public final TextView tvLocIgnore;

  @NonNull
  public final TextView tvLocSetting;

  @NonNull
  public final TextView tvMine;

  @NonNull
  public final TextView tvMoreImageCancel;

  @NonNull
  public final TextView tvMoreImageCount;

  @NonNull
  public final TextView tvMoreImageSave;

  @NonNull
  public final TextView tvRecordingPause;

  @NonNull
  public final TextView tvRecordingTime;

  @NonNull
  public final TextView tvSeekBar;

  @NonNull
  public final TextView tvWater;

  @NonNull
  public final TextView tvZoomMax;

  @NonNull
  public final TextView tvZoomMiddle;

  @NonNull
  public final TextView tvZoomMin;

  @NonNull
  public final View uselessPoint;

  @NonNull
  public final LinearLayout uselessShowTime;

  @NonNull
  public final View vBottomBg;

  @NonNull
  public final View vBottomBgCopy;

  /**
   * Holds the layout's root view; ActivityRecordeBindingImpl takes it from slot 0 of the mapped
   * bindings, which is the root itself.
   */
  @NonNull
  public final RelativeLayout vRoot;

  @NonNull
  public final View vTopBg;

  @NonNull
  public final ZoomSeekBar zoomSeekBar;

  public ActivityRecordeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BrightnessSeekBar brightnessSeekBar, CameraView cameraView, ConstraintLayout clLocTip,
      ConstraintLayout clMoreImage, ConstraintLayout clMoreOperation,
      FocusImageView focusImageView, Group gRecodingGroup, GuideLineView guideLineView,
      GridView gvMoreImage, ImageView imgCamera, ImageView imgCameraClose,
      TextView imgCameraSwitch, ImageView imgGoSetting, ImageView imgLight, ImageView imgReport,
      ImageView imgSchedule, ImageView imgScreenSize, ImageView imgStopRecord,
      LinearLayout llZoom, MyWheelView mwvWheelView, TemplateView tmvWatermark, TextView tvBackStep,
      TextView tvDelayNumber, TextView tvGalley, TextView tvLocIgnore, TextView tvLocSetting,
      TextView tvMine, TextView tvMoreImageCancel, TextView tvMoreImageCount,
      TextView tvMoreImageSave, TextView tvRecordingPause, TextView tvRecordingTime,
      TextView tvSeekBar, TextView tvWater, TextView tvZoomMax, TextView tvZoomMiddle,
      TextView tvZoomMin, View uselessPoint, LinearLayout uselessShowTime, View vBottomBg,
      View vBottomBgCopy, RelativeLayout vRoot, View vTopBg, ZoomSeekBar zoomSeekBar) {
    // Hands the component, the root and the count of locally observed fields to ViewDataBinding
    // before any field is assigned, since Java requires the super call first.
    super(_bindingComponent, _root, _localFieldCount);
    this.brightnessSeekBar = brightnessSeekBar;
    this.cameraView = cameraView;
    this.clLocTip = clLocTip;
    this.clMoreImage = clMoreImage;
    this.clMoreOperation = clMoreOperation;
    this.focusImageView = focusImageView;
    this.gRecodingGroup = gRecodingGroup;
    this.guideLineView = guideLineView;
    this.gvMoreImage = gvMoreImage;
    this.imgCamera = imgCamera;
    this.imgCameraClose = imgCameraClose;
    this.imgCameraSwitch = imgCameraSwitch;
    this.imgGoSetting = imgGoSetting;
    this.imgLight = imgLight;
    this.imgReport = imgReport;
    this.imgSchedule = imgSchedule;
    this.imgScreenSize = imgScreenSize;
    this.imgStopRecord = imgStopRecord;
    this.llZoom = llZoom;
    this.mwvWheelView = mwvWheelView;
    this.tmvWatermark = tmvWatermark;
    this.tvBackStep = tvBackStep;
    this.tvDelayNumber = tvDelayNumber;
    this.tvGalley = tvGalley;
    this.tvLocIgnore = tvLocIgnore;
    this.tvLocSetting = tvLocSetting;
    this.tvMine = tvMine;
    this.tvMoreImageCancel = tvMoreImageCancel;
    this.tvMoreImageCount = tvMoreImageCount;
    this.tvMoreImageSave = tvMoreImageSave;
    this.tvRecordingPause = tvRecordingPause;
    this.tvRecordingTime = tvRecordingTime;
    this.tvSeekBar = tvSeekBar;
    this.tvWater = tvWater;
    this.tvZoomMax = tvZoomMax;
    this.tvZoomMiddle = tvZoomMiddle;
    this.tvZoomMin = tvZoomMin;
    this.uselessPoint = uselessPoint;
    this.uselessShowTime = uselessShowTime;
    this.vBottomBg = vBottomBg;
    this.vBottomBgCopy = vBottomBgCopy;
    this.vRoot = vRoot;
    this.vTopBg = vTopBg;
    this.zoomSeekBar = zoomSeekBar;
  }

  @NonNull
  public static ActivityRecordeBinding inflate(@NonNull LayoutInflater inflater) {
    // getDefaultComponent returns a DataBindingComponent, so this resolves to the (LayoutInflater,
    // Object) overload, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityRecordeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps root and attachToRoot as given and only adds the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityRecordeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot false, a non-null root only supplies layout parameters and the new tree is
    // not added to it; with true it is added and the binding still wraps the inflated layout.
    return ViewDataBinding.<ActivityRecordeBinding>inflateInternal(inflater,
        R.layout.activity_recorde, root, attachToRoot, bindingComponent);
  }

  @Deprecated
  @NonNull
  public static ActivityRecordeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent with attach false yields a detached tree; the caller must add its root to the
    // window or a container itself.
    return ViewDataBinding.<ActivityRecordeBinding>inflateInternal(inflater, R.layout.activity_recorde, null, false, bindingComponent);
  }

  public static ActivityRecordeBinding bind(@NonNull View view) {
    // Use this when the view tree already exists; it delegates to the two-argument form with the
    // default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRecordeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The layout id tells the framework which binding class to build, and the cast assumes the
    // view was inflated from activity_recorde.
    return (ActivityRecordeBinding)bind(bindingComponent, view, R.layout.activity_recorde);
  }
}
