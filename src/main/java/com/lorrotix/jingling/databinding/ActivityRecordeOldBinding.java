/*
 * Exposes typed, final references to the views of the activity_recorde_old layout. A subclass
 * passes the resolved views to the constructor, which stores them once the ViewDataBinding base is
 * set up. Every static inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_recorde_old, and the bind overloads wrap a tree that was already inflated.
 * Forms without a binding component use DataBindingUtil.getDefaultComponent(). Its fields differ
 * from ActivityRecordeBinding: imgCameraSwitch is an ImageView, tvFilter and tvLocation are
 * present, and imgReport, imgSchedule and tvMine are absent.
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
 * Abstract because finding the views is left to a subclass, which passes all of them to the
 * constructor.
 */
public abstract class ActivityRecordeOldBinding extends ViewDataBinding {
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
   * Changing the visibility of this ConstraintLayout Group shows or hides every view it references
   * in one call.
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
   * An ImageView here, so image setters apply to it directly.
   */
  @NonNull
  public final ImageView imgCameraSwitch;

  @NonNull
  public final ImageView imgGoSetting;

  @NonNull
  public final ImageView imgLight;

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
  public final TextView tvFilter;

  @NonNull
  public final TextView tvGalley;

  @NonNull
  public final TextView tvLocIgnore;

  @NonNull
  public final TextView tvLocSetting;

  @NonNull
  public final TextView tvLocation;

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
   * Named as the layout root; whatever view the subclass passes for it is stored as is.
   */
  @NonNull
  public final RelativeLayout vRoot;

  @NonNull
  public final View vTopBg;

  @NonNull
  public final ZoomSeekBar zoomSeekBar;

  public ActivityRecordeOldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BrightnessSeekBar brightnessSeekBar, CameraView cameraView, ConstraintLayout clLocTip,
      ConstraintLayout clMoreImage, ConstraintLayout clMoreOperation,
      FocusImageView focusImageView, Group gRecodingGroup, GuideLineView guideLineView,
      GridView gvMoreImage, ImageView imgCamera, ImageView imgCameraClose,
      ImageView imgCameraSwitch, ImageView imgGoSetting, ImageView imgLight,
      ImageView imgScreenSize, ImageView imgStopRecord, LinearLayout llZoom,
      MyWheelView mwvWheelView, TemplateView tmvWatermark, TextView tvBackStep,
      TextView tvDelayNumber, TextView tvFilter, TextView tvGalley, TextView tvLocIgnore,
      TextView tvLocSetting, TextView tvLocation, TextView tvMoreImageCancel,
      TextView tvMoreImageCount, TextView tvMoreImageSave, TextView tvRecordingPause,
      TextView tvRecordingTime, TextView tvSeekBar, TextView tvWater, TextView tvZoomMax,
      TextView tvZoomMiddle, TextView tvZoomMin, View uselessPoint, LinearLayout uselessShowTime,
      View vBottomBg, View vBottomBgCopy, RelativeLayout vRoot, View vTopBg,
      ZoomSeekBar zoomSeekBar) {
    // The base must be set up with the component, root and observed-field count before any field
    // is assigned.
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
    this.imgScreenSize = imgScreenSize;
    this.imgStopRecord = imgStopRecord;
    this.llZoom = llZoom;
    this.mwvWheelView = mwvWheelView;
    this.tmvWatermark = tmvWatermark;
    this.tvBackStep = tvBackStep;
    this.tvDelayNumber = tvDelayNumber;
    this.tvFilter = tvFilter;
    this.tvGalley = tvGalley;
    this.tvLocIgnore = tvLocIgnore;
    this.tvLocSetting = tvLocSetting;
    this.tvLocation = tvLocation;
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
  public static ActivityRecordeOldBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves to the (LayoutInflater, Object) overload, which inflates a detached tree using the
    // default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityRecordeOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps root and attachToRoot as given and only supplies the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityRecordeOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot false, a non-null root only supplies layout parameters; with true the
    // inflated tree is also added to it.
    return ViewDataBinding.<ActivityRecordeOldBinding>inflateInternal(inflater,
        R.layout.activity_recorde_old, root, attachToRoot, bindingComponent);
  }

  @Deprecated
  @NonNull
  public static ActivityRecordeOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent with attach false returns a tree that nothing holds yet; the caller must place
    // its root itself.
    return ViewDataBinding.<ActivityRecordeOldBinding>inflateInternal(inflater, R.layout.activity_recorde_old, null, false, bindingComponent);
  }

  public static ActivityRecordeOldBinding bind(@NonNull View view) {
    // Use this for an already inflated tree; it delegates with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRecordeOldBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast assumes the view came from activity_recorde_old, since that layout id decides which
    // binding is built.
    return (ActivityRecordeOldBinding)bind(bindingComponent, view, R.layout.activity_recorde_old);
  }
}
