/*
 * Runs a camera screen with three modes picked on a wheel: video recording, single photo, and a
 * multi-shot puzzle that joins the shots into one grid image, with a template watermark that is
 * drawn into every capture. onCreate inflates the binding, builds the option popups, wires the
 * listeners and permission launchers, then asks for camera, audio, storage and location; the
 * preview opens only once camera and audio are granted. A shutter press goes through
 * startTakePhoto, which runs an optional countdown, into startTakePhotoInner. That method hands
 * the watermark bitmap to CameraView and then either submits RecordRunnable to a single-thread
 * executor or requests a GL photo, whose bitmap comes back through setPhotoByGl. Shared state
 * gates which controls respond: selectTab, isWaitingDelay, recordRunnable.recordFlag and the
 * bitmaps list. The lifecycle methods pause, resume or end an active recording.
 */
package com.lorrotix.jingling.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.hardware.Camera
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lorrotix.jingling.Constants
import com.lorrotix.jingling.MyApplication
import com.lorrotix.jingling.R
import com.lorrotix.jingling.adUtils.ADPlayerUtils
import com.lorrotix.jingling.adUtils.UIUtils
import com.lorrotix.jingling.adapter.MoreImageAdapter
import com.lorrotix.jingling.bean.EB_AddressLevel
import com.lorrotix.jingling.bean.MyPoiInfo
import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark
import com.lorrotix.jingling.camera.SensorController
import com.lorrotix.jingling.databinding.ActivityRecordeBinding
import com.lorrotix.jingling.dialog.MenuDialog
import com.lorrotix.jingling.dialog.OptionDelayWindow
import com.lorrotix.jingling.dialog.OptionLightWindow
import com.lorrotix.jingling.dialog.OptionScaleWindow
import com.lorrotix.jingling.dialog.PermissionRequestDialog
import com.lorrotix.jingling.dialog.SeeAdOrVipDialog
import com.lorrotix.jingling.dialog.TipDialog
import com.lorrotix.jingling.dialog.VipDialog
import com.lorrotix.jingling.gpufilter.helper.MagicFilterType
import com.lorrotix.jingling.ui.editimage.EditLocalPictureActivity
import com.lorrotix.jingling.ui.editimage.ImageReportActivity
import com.lorrotix.jingling.ui.editwater.TemplateEditActivity
import com.lorrotix.jingling.ui.mine.MineActivity
import com.lorrotix.jingling.ui.mine.VipActivity
import com.lorrotix.jingling.utils.ImageSaveUtils
import com.lorrotix.jingling.utils.SharePreferenceUtils
import com.lorrotix.jingling.utils.SoundManager
import com.lorrotix.jingling.utils.StringUtils
import com.lorrotix.jingling.utils.ToastUtil
import com.lorrotix.jingling.utils.Utils
import com.lorrotix.jingling.widget.BrightnessSeekBar
import com.lorrotix.jingling.widget.CameraView
import com.lorrotix.jingling.widget.MyWheelView
import com.lorrotix.jingling.widget.TemplateView
import com.lorrotix.jingling.widget.ZoomSeekBar
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 相机页面：视频打卡、拍照打卡、边拍边拼
 */
class RecordedActivity : AppCompatActivity() {

    /**
     * Holds the tab indexes used by selectTab and the wheel, the default zoom level, and entry
     * points that need no instance of the screen.
     */
    companion object {

        /**
         * The tab indexes equal the positions of the three wheel items set in initView, so
         * onWheelItemSelected stores the wheel position straight into selectTab and compares it
         * with these constants.
         */
        private const val SELECT_TAB_RECORD = 0
        private const val SELECT_TAB_TAKE_PHOTO = 1
        /**
         * In this mode each capture is kept in memory as a bitmap instead of being saved, and
         * startTakePhoto refuses a new shot once 10 are held.
         */
        internal const val SELECT_TAB_PUZZLE = 2 // 连拍拼图

        /**
         * Zoom level applied in initView and again whenever ScreenSizeCallback changes the aspect
         * ratio; it matches the 1x option button.
         */
        private const val MIN_ZOOM = 1

        /**
         * Returns true only when both CAMERA and RECORD_AUDIO are granted; storage and location
         * are not part of this check. The context must be non-null, since the !! throws on null.
         */
        @JvmStatic
        fun checkCameraPermission(context: Context?): Boolean {
            return (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        }

        /**
         * Starts this screen. The watermark travels under the "watermark_data" key, which onCreate
         * reads back and passes to the watermark view; a null watermark leaves that view
         * untouched.
         */
        @JvmStatic
        fun launcher(context: Context, watermark: TemplateWatermark?) {
            val intent = Intent(context, RecordedActivity::class.java)
            intent.putExtra("watermark_data", watermark)
            context.startActivity(intent)
        }
    }

    /**
     * Alias for this, used inside lambdas and anonymous objects where a bare this would name the
     * inner object.
     */
    private val activity = this
    /**
     * A pool with no core threads and no thread limit: each task given to the SynchronousQueue
     * goes straight to an idle thread or a new one, and idle threads end after 60 seconds.
     * DiscardPolicy drops rejected tasks without an error, for example after onDestroy shuts the
     * pool down. onResume uses it for the permission check and the camera resume.
     */
    private val threadPool: ExecutorService = ThreadPoolExecutor(
            0, // 核心线程数
            Int.MAX_VALUE, // 最大线程数
            60L, TimeUnit.SECONDS,  // 存活时间
            SynchronousQueue(),
            Executors.defaultThreadFactory(),
            ThreadPoolExecutor.DiscardPolicy()
    )

    /**
     * Set in onCreate and dereferenced with !! everywhere else, so no method here may run before
     * onCreate has inflated it.
     */
    var binding: ActivityRecordeBinding? = null
    /**
     * One dialog instance shared by every confirm prompt on this screen; each show call supplies
     * its own message and listener.
     */
    private val tipDialog = TipDialog(this)

    /**
     * Starts on the photo tab; initView selects this index on the wheel. The shutter path and the
     * GL photo callback both branch on it.
     */
    var selectTab = SELECT_TAB_TAKE_PHOTO
    /**
     * Written by RecordRunnable on the record thread when a recording starts, then read again
     * there when the finished file is handed on.
     */
    private var savePath: String? = null // 用于录像
    /**
     * A single thread, so at most one RecordRunnable run is active at a time; startTakePhotoInner
     * also submits it only while recordFlag is false.
     */
    private val recordThread = Executors.newSingleThreadExecutor()
    // 录像的线程
    val recordRunnable = RecordRunnable(this)
    /**
     * One callback object reused for every focus request. The zoom and brightness bars update its
     * onTouchTime so that the auto-hide poll keeps the controls visible.
     */
    private val focusCallback = CameraAutoFocusCallback(this)

    private var optionLightWindow: OptionLightWindow? = null
    var optionScaleWindow: OptionScaleWindow? = null
    var optionDelayWindow: OptionDelayWindow? = null
    /**
     * Only its focus listener is set here; that listener refocuses the back camera at the screen
     * centre.
     */
    private var sensorController: SensorController? = null

    // 定时相关
    var isWaitingDelay = false
        /**
         * Only the countdown in startTakePhoto changes it. While it is true, most buttons return
         * early, so the mode, camera and options cannot change in the middle of a countdown.
         */
        private set
    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private var delayTimer: CountDownTimer? = null

    // 点击连拍
    val bitmaps = ArrayList<Bitmap>()
    /**
     * Shows the puzzle bitmaps; flushMoreImage pushes the current list into it.
     */
    private var moreImageAdapter: MoreImageAdapter? = null

    private var locationManager: LocationManager? = null
    private var vibrator: Vibrator? = null
    private var soundManager: SoundManager? = null
    /**
     * True when the light popup reported auto, which it does as a null choice. The light then
     * stays off and is switched on only for one second around each capture.
     */
    private var isAutoLight = false // 开启自动闪光灯

    // 屏幕大小类型
    var screenSizeType = -1
    // 0：4:3
    // 1：16:9
    // 2: 1:1

    // 设置对焦亮度
    private var minBrightness = 0 // 最小亮度
    /**
     * totalBrightness of 0 marks brightness as unsupported or not yet known; the brightness bar
     * then shows a toast instead of changing the camera. A camera range of -12..12 gives
     * minBrightness -12 and totalBrightness 24.
     */
    private var totalBrightness = 0 // 亮度总值=精度
    private var currentBrightness = 0 // 当前亮度

    /**
     * The watermark the user chose to edit as a VIP item; it is held while VipActivity runs, so
     * that onActivityResult can open it in TemplateEditActivity.
     */
    private var watermarkEditOfVip: TemplateWatermark? = null
    /**
     * ----------------------------------权限处理-----------------------------------------------------
     */

    private val perCameraRequestCode = Utils.getRequestCode()
    /**
     * These request codes, with perCameraRequestCode, are matched in onRequestPermissionsResult to
     * send each permission answer to its grant handler.
     */
    private val perLocationRequestCode = Utils.getRequestCode()
    private val perStorageRequestCode = Utils.getRequestCode()

    /**
     * Codes for returns from the system settings screens; onActivityResult re-checks the matching
     * permission or the GPS state for each of them.
     */
    private val cameraPerSettingRequestCode = Utils.getRequestCode()
    private val locationPerSettingRequestCode = Utils.getRequestCode()
    val tipCameraPerSettingRequestCode = Utils.getRequestCode()
    private val gpsTipSettingRequestCode = Utils.getRequestCode()

    /**
     * Codes for the album picker and the VIP screen. An album result opens the picked image in
     * EditLocalPictureActivity.
     */
    private val openAlbumChooseRequestCode = Utils.getRequestCode()
    private val editVipWatermarkRequestCode = Utils.getRequestCode()

    // 权限请求对象
    private var startPermissionRequest: ActivityResultLauncher<Array<String>>? = null
    /**
     * Both launchers are assigned in initLauncher from onCreate. startPermissionRequest asks for
     * all six permissions after the intro dialog; tipCameraPermissionRequest only reacts to camera
     * and audio.
     */
    private var tipCameraPermissionRequest: ActivityResultLauncher<Array<String>>? = null

    // 选择图片后的回调
    var onImageSelectedListener: ((Uri) -> Unit)? = null
    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * constructed, before it is started, as the activity result API requires. On RESULT_OK with a
     * data URI the URI goes to onImageSelectedListener; a cancelled result, a missing URI or an
     * unset listener does nothing.
     */
    var activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data
            if (uri != null) {
                onImageSelectedListener?.invoke(uri)
            }
        }
    }

    /**
     * Order matters here: the binding must exist before anything touches binding!!, and the option
     * popups are built from toolbar views and must exist before initListener dereferences them
     * with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setActivityBarStyle(activity)
        binding = ActivityRecordeBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        Log.v("mTAG", "onCreate")
        // The key matches the one written by launcher.
        val watermarkData: TemplateWatermark? = intent.getParcelableExtra("watermark_data")
        if (watermarkData != null) {
            binding!!.tmvWatermark.setData(watermarkData)
        }

        // 获取管理类
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 震动马达
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // 提示音
        soundManager = SoundManager(activity)

        // 实例化各个弹出选项
        optionScaleWindow = OptionScaleWindow(activity, binding!!.imgScreenSize)
        // Each popup is anchored to its toolbar icon.
        optionLightWindow = OptionLightWindow(activity, binding!!.imgLight)
        optionDelayWindow = OptionDelayWindow(activity, binding!!.imgSchedule)

        sensorController = SensorController.getInstance()

        // initView runs before initListener; it sets the wheel items, the adapter and the default
        // zoom.
        initView()
        initListener()
        // initLauncher must run before showPermissionRequest, because the permission dialog's
        // callback launches startPermissionRequest.
        initLauncher()
        // Shows the intro dialog only when camera, location or storage is missing.
        showPermissionRequest()
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        ADPlayerUtils(activity).showInnerFullAd()
    }

    /**
     * Registers the two multi-permission launchers. Their callbacks ignore the result map and
     * instead re-query each permission with checkSelfPermission.
     */
    private fun initLauncher() {
        //申请权限回调
        startPermissionRequest = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ){
            // Builds the prompt by appending the name of each missing group, with the enumeration
            // comma before every name after the first. For example, missing audio and location
            // gives the prefix, the audio name, the comma, the location name and then the closing
            // question.
            val stringBuilder = StringBuilder("未授予")
            val isCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            val isAudioPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            // Storage and location each count as granted only when both of their permissions are
            // granted.
            val isStoragePermission = ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            val isLocationPermission = ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            // hasMissing decides both whether a separator is needed before the next name and
            // whether the dialog is shown at all.
            var hasMissing = false
            if (!isCameraPermission) {
                stringBuilder.append("相机")
                hasMissing = true
            }
            if (!isAudioPermission) {
                if (hasMissing) {
                    stringBuilder.append("、")
                }
                stringBuilder.append("录音")
                hasMissing = true
            }
            if (!isStoragePermission) {
                if (hasMissing) {
                    stringBuilder.append("、")
                }
                stringBuilder.append("存储")
                hasMissing = true
            }
            if (!isLocationPermission) {
                if (hasMissing) {
                    stringBuilder.append("、")
                }
                stringBuilder.append("定位")
                hasMissing = true
            }
            if (hasMissing) {
                stringBuilder.append("权限，是否前往开启")
                // Confirming opens the app's system settings through goApplicationSetting(-1),
                // which expects no result back.
                tipDialog.show(stringBuilder.toString(), "去开启", InitLauncherCallback(this))
            }
            // The preview only needs camera and audio. A missing storage or location permission
            // still shows the dialog above but does not stop the camera from opening.
            if (isCameraPermission && isAudioPermission) {
                CameraView.hasPermission = true
                // 打开相机
                Thread(Runnable {
                    try {
                        Thread.sleep(200)
                    } catch (ignore: InterruptedException) {
                    }
                    binding!!.cameraView.open(binding!!.cameraView.cameraId)
                    binding!!.cameraView.stickerInit()
                }).start()
            }
        }
        // On a grant it opens the camera; otherwise it sends the user to settings with
        // tipCameraPerSettingRequestCode, and onActivityResult opens the camera if the permission
        // was granted there.
        tipCameraPermissionRequest = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ){
            if(checkCameraPermission()){
                CameraView.hasPermission = true
                // post runs the open on the main thread once the view's pending work is done.
                binding!!.cameraView.post {
                    binding!!.cameraView.open(binding!!.cameraView.cameraId)
                    binding!!.cameraView.stickerInit()
                }
            }else{//有拒绝申请权限，让用户去设置页面自己修改权限
                goApplicationSetting(tipCameraPerSettingRequestCode)
            }
        }
    }

    /**
     * Wires every control. Most camera buttons follow the same order: without camera permission
     * they show the tip dialog, and during a countdown or a recording they do nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {

        // Built once and reused each time the settings button is tapped; its two callbacks dismiss
        // it before opening their own dialogs.
        val menuDialog: MenuDialog = MenuDialog()
        // 日程管理点击
        menuDialog.setScheduleCallback(ScheduleCallback(menuDialog, this))
        // 屏幕比例选择回调
        menuDialog.setScreenSizeCallback(ScreenSizeCallback(menuDialog, this))

        // The settings menu has no permission check, only the countdown and recording guards.
        binding!!.imgGoSetting.setOnClickListener { v: View? ->
            if (isWaitingDelay) {
                return@setOnClickListener
            }
            if (recordRunnable.recordFlag) {
                return@setOnClickListener
            }
            menuDialog.show(getSupportFragmentManager(), "")
        }

        binding!!.imgScreenSize.setOnClickListener { v: View? ->
            if (CameraView.hasPermission) {
                if (isWaitingDelay) {
                    return@setOnClickListener
                }
                // 录制中且不切换页面
                if (recordRunnable.recordFlag) {
                    return@setOnClickListener
                }
                // The popup gets the current type so it can mark it; the user's choice comes back
                // through setOnScaleListener.
                optionScaleWindow!!.show(screenSizeType)
            }else{
                this.tipCameraPermission()
            }
        }
        // screenSizeType is no longer -1 at this point, so flushScreenSizeType also resizes the
        // camera, not only the layout.
        optionScaleWindow!!.setOnScaleListener { type: Int ->
            screenSizeType = type
            flushScreenSizeType()
        }
        binding!!.imgLight.setOnClickListener { v: View? ->
            if (CameraView.hasPermission) {
                if (isWaitingDelay) {
                    return@setOnClickListener
                }
                // 录制中且不切换页面
                if (recordRunnable.recordFlag) {
                    return@setOnClickListener
                }
                // On devices without a flash the popup is never shown.
                if (!applicationContext.packageManager
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                ) {
                    return@setOnClickListener
                }
                optionLightWindow!!.show()
            }else{
                this.tipCameraPermission()
            }
        }
        // A null choice means auto: the light goes off now and only pulses during captures.
        // isOpen!! is reached only when isOpen is not null, because the null case picks false.
        optionLightWindow!!.setOnLightListener { isOpen: Boolean? ->
            isAutoLight = isOpen == null // 有可能用户选择自动
            binding!!.cameraView.switchLight(if (isAutoLight) false else isOpen!!)
        }

        binding!!.imgSchedule.setOnClickListener { v: View? ->
            if (CameraView.hasPermission) {
                if (isWaitingDelay) {
                    return@setOnClickListener
                }
                // 录制中且不切换页面
                if (recordRunnable.recordFlag) {
                    return@setOnClickListener
                }
                optionDelayWindow!!.show()
            }else{
                this.tipCameraPermission()
            }
        }
        // The chosen delay in seconds; 0 makes startTakePhoto shoot at once.
        optionDelayWindow!!.setOnDelayListener { second: Int -> delayOnSecond = second }
        // 缩放条监听
        binding!!.zoomSeekBar.setListener(object : ZoomSeekBar.OnSeekChangeListener {
            // Each change resets onTouchTime, so the auto-hide poll waits another 3 seconds. The
            // value is shown as a label such as "5x" and passed on as the zoom level.
            override fun onProgressChanged(view: SeekBar, value: Int, fromUser: Boolean) {
                // 更新聚焦
                focusCallback.onTouchTime = System.currentTimeMillis()
                binding!!.tvSeekBar.visibility = View.VISIBLE
                binding!!.tvSeekBar.text = "${value}x"
                binding!!.zoomSeekBar.setProgress(value)
                binding!!.cameraView.setCameraZoom(value)
            }

            override fun onStartTrackingTouch(view: SeekBar) {}
            override fun onStopTrackingTouch(view: SeekBar) {}
        })
        // The three buttons map index to zoom: 0 to 1x, 1 to 5x, 2 to 10x.
        setZoomOptionListener(binding!!.tvZoomMin, 0, 1)
        setZoomOptionListener(binding!!.tvZoomMiddle, 1, 5)
        setZoomOptionListener(binding!!.tvZoomMax, 2, 10)

        // 亮度条监听
        binding!!.brightnessSeekBar.setListener(object : BrightnessSeekBar.OnSeekChangeListener {
            // Maps the percentage onto the camera's range: destBrightness = minBrightness + value
            // / 100 * totalBrightness, cut to an Int. With the range -12..12 (total 24), a value
            // of 75 gives 18 and then 6, and 0 gives -12.
            override fun onProgressChanged(view: SeekBar, value: Int, fromUser: Boolean) {
                binding!!.tvSeekBar.text = "$value%"
                binding!!.tvSeekBar.visibility = View.VISIBLE
                focusCallback.onTouchTime = System.currentTimeMillis()
                if (totalBrightness == 0) {
                    ToastUtil.showToast(activity, "该设备暂不支持调节亮度")
                    return
                }
                val destBrightnessScale = (value / 1.0 / 100 * totalBrightness).toInt()
                val destBrightness = minBrightness + destBrightnessScale
                binding!!.cameraView.setCameraBrightness(destBrightness)
            }

            override fun onStartTrackingTouch(view: SeekBar) {}
            override fun onStopTrackingTouch(view: SeekBar) {}
        })
        // Every event goes to cameraView.onTouch first. With the front camera the listener then
        // returns false, so the event is not consumed; otherwise it returns true, even without
        // permission.
        binding!!.cameraView.setOnTouchListener(View.OnTouchListener { v: View?, event: MotionEvent ->
            if (CameraView.hasPermission) {
                binding!!.cameraView.onTouch(event)
                // 前置则不展示
                if (binding!!.cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return@OnTouchListener false
                }
                // On finger lift the raw point is mapped by swapping axes: focusX = width * y /
                // height and focusY = (width - x) * height / width. On a 1080 x 2340 screen a
                // touch at (270, 585) gives focusX 270 and focusY 1755.
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    val x = event.rawX
                    val y = event.rawY
                    val focusX: Float = Constants.screenWidth * y / Constants.screenHeight
                    val focusY: Float = (Constants.screenWidth - x) * Constants.screenHeight / Constants.screenWidth
                    // 设置触摸点对焦
                    val point: Point = Point(focusX.toInt(), focusY.toInt())
                    binding!!.cameraView.onFocus(point, focusCallback)
                    // The focus ring is drawn only when the touch lies between the top and bottom
                    // bars, but the focus request above is sent in every case.
                    if (y >= binding!!.vTopBg.getHeight() && y <= UIUtils.getScreenHeight(activity) - binding!!.vBottomBg.getHeight()) {
                        binding!!.focusImageView.startFocus(Point(x.toInt(), y.toInt()))
                    }
                }
            }
            true
        })
        // 配置自动对焦传感器控制
        sensorController!!.setCameraFocusListener { // 前置则不对焦
            if (binding!!.cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return@setCameraFocusListener
            }
            val centerPoint: Point = Point(Constants.screenWidth / 2, Constants.screenHeight / 2)
            binding!!.cameraView.onFocus(centerPoint, focusCallback)
        }
        // 回显相机初始配置
        binding!!.cameraView.setOnCameraInitedCallBack( // 初始化值
                { minBright, currentBright, maxBright ->
                    if (minBright == 0 && maxBright == 0) {
                        ToastUtil.showToast(activity, "该设备暂不支持调节亮度")
                        return@setOnCameraInitedCallBack
                    }
                    totalBrightness = abs(minBright) + abs(maxBright)
                    minBrightness = minBright
                    currentBrightness = currentBright
                    val progress = ((currentBrightness - minBrightness) / 1.0 / totalBrightness
                            * 100).toInt()
                    binding!!.brightnessSeekBar.setProgress(progress)
                })
        // 滤镜
        binding!!.cameraView
                .setOnFilterChangeListener { type: MagicFilterType? ->
                    runOnUiThread {
                        if (type == MagicFilterType.NONE) {
                            Toast.makeText(activity, "当前没有设置滤镜--$type",
                                    Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(activity, "当前滤镜切换为--$type",
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                }

        // Back on the main thread it removes the watermark set before the capture and shows the
        // overlay again. Puzzle mode keeps the bitmap only in memory. The other modes write it to
        // a temp JPEG named with the current millis and open RecordAfterActivity with the path and
        // the watermark id; if the write fails, a toast is shown.
        binding!!.cameraView.setPhotoByGl { bitmap ->
            runOnUiThread {
                binding!!.cameraView.clearWaterMarker()
                binding!!.tmvWatermark.visibility = View.VISIBLE
                val saveFilePath: String?
                if (selectTab == SELECT_TAB_PUZZLE) {
                    bitmaps.add(bitmap)
                    flushMoreImage()
                } else {
                    saveFilePath = Constants.getTempPath("", "daka_" + System.currentTimeMillis() + ".jpg")
                    if (ImageSaveUtils.saveBitmap(saveFilePath, bitmap)) {
                        RecordAfterActivity.launcher(activity, saveFilePath, binding!!.tmvWatermark.getWatermarkId())
                    } else ToastUtil.showToast(activity, "保存失败")
                }
            }
        }

        // The shutter needs camera permission and then storage. If storage is missing it is
        // requested, and the tap is not repeated after a grant.
        binding!!.imgCamera.setOnClickListener { v: View? ->
            if (CameraView.hasPermission) {
                if (checkStoragePermission()) {
                    startTakePhoto()
                } else {
                    requestStoragePermission()
                }
            }else{
                this.tipCameraPermission()
            }
        }

        // Toggles the user pause. The pausing flag stops RecordRunnable from counting time, and
        // the label and the selected state follow it.
        binding!!.tvRecordingPause.setOnClickListener { v: View? ->
            if (recordRunnable.pausing) {
                binding!!.cameraView.resume(false)
                recordRunnable.pausing = false
                binding!!.tvRecordingPause.isSelected = false
                binding!!.tvRecordingPause.text = "暂停"
            } else {
                binding!!.cameraView.pause(false)
                recordRunnable.pausing = true
                binding!!.tvRecordingPause.isSelected = true
                binding!!.tvRecordingPause.text = "继续"
            }
        }
        // Only clears the flag; RecordRunnable's loop sees it within one step and stops the
        // recording itself.
        binding!!.imgStopRecord.setOnClickListener { v: View? -> recordRunnable.recordFlag = false }
        // Undo needs at least one bitmap, and ClearLastPhotoCallback removes the newest one after
        // the user confirms.
        binding!!.tvBackStep.setOnClickListener { v: View? ->
            if (bitmaps.size == 0) {
                ToastUtil.showToast(this, "还未拍照")
                return@setOnClickListener
            }
            tipDialog.show("撤销后不可恢复，确认撤销上一张照片？", ClearLastPhotoCallback(this))
        }
        binding!!.tvMoreImageCancel.setOnClickListener { v: View? ->
            tipDialog.show("取消将清空连拍照片？", ClearAllCallback(this))
        }
        // Saving is limited to VIP users; see saveMoreImage.
        binding!!.tvMoreImageSave.setOnClickListener { v: View? -> saveMoreImage() }
        binding!!.mwvWheelView.setOnWheelItemSelectedListener(object :
                MyWheelView.OnWheelItemSelectedListener {
            override fun onWheelItemChanged(wheelView: MyWheelView, position: Int) {}
            // The wheel position becomes selectTab. Video and photo share the shutter icon and
            // leave puzzle mode. Puzzle first forces the 4:3 ratio (type 0) and redoes the layout,
            // then shows the strip.
            override fun onWheelItemSelected(wheelView: MyWheelView, position: Int) {
                selectTab = position
                when (selectTab) {

                    SELECT_TAB_RECORD -> {
                        binding!!.imgCamera.setImageResource(R.drawable.ic_home_capture_photo)
                        changePuzzleMode(false)
                    }

                    SELECT_TAB_TAKE_PHOTO -> {
                        binding!!.imgCamera.setImageResource(R.drawable.ic_home_capture_photo)
                        changePuzzleMode(false)
                    }

                    SELECT_TAB_PUZZLE -> {
                        if (screenSizeType != 0) {
                            screenSizeType = 0
                            flushScreenSizeType()
                        }
                        binding!!.imgCamera.setImageResource(R.drawable.ic_home_capture_photo)
                        changePuzzleMode(true)
                    }
                }
            }
        })

        // Ignored during a countdown; without storage permission it requests that permission
        // instead of opening the album.
        binding!!.tvGalley.setOnClickListener {
            if (isWaitingDelay) {
                return@setOnClickListener
            }
            if (checkStoragePermission()) {
                openAlbum()
            } else {
                requestStoragePermission()
            }
        }
        binding!!.imgReport.setOnClickListener { v: View? -> startActivity(Intent(this@RecordedActivity, ImageReportActivity::class.java)) }
        binding!!.tvMine.setOnClickListener { v: View? -> startActivity(Intent(this@RecordedActivity, MineActivity::class.java)) }
        binding!!.imgCameraClose.setOnClickListener { v: View? -> onBackPressed() }
        // Builds a default watermark if none is set, then opens its editor and hides the puzzle
        // strip. On dismiss, only the operations bar comes back, and only when bitmaps exist.
        binding!!.tvWater.setOnClickListener { v: View? ->
            if (isWaitingDelay) {
                return@setOnClickListener
            }
            if (binding!!.tmvWatermark.getWatermark() == null) {
                binding!!.tmvWatermark.initWatermark()
            }
            binding!!.tmvWatermark.openBottomDialog()
            binding!!.clMoreImage.visibility = View.GONE

            binding!!.tmvWatermark.setOnDialogListener(object : TemplateView.OnDialogListener {
                override fun onShowDialog() {}
                override fun onDismissDialog() {
                    // After the watermark dialog closes with the back camera, the beauty level is
                    // set back to 0.
                    if (binding!!.cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        binding!!.cameraView.changeBeautyLevel(0)
                    }
                    changeMoreOperationView()
                }

                // Each close creates a new RecordedTemplateCloseListener and delegates to it.
                override fun onClosed() = RecordedTemplateCloseListener(this@RecordedActivity).onClosed()
            })
        }
        // After a switch, the new camera id decides the beauty level and whether the light button
        // is shown.
        binding!!.imgCameraSwitch.setOnClickListener { v: View? -> // 切换摄像头
            // 前置不显示闪光灯
            if (CameraView.hasPermission) {
                if (isWaitingDelay) {
                    return@setOnClickListener
                }
                // 录制中且不切换页面
                if (recordRunnable.recordFlag) {
                    return@setOnClickListener
                }
                binding!!.cameraView.switchCamera()
                // The front camera gets beauty level 3 and no light button. Any other gets level 0
                // and shows the light button again.
                if (binding!!.cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    binding!!.cameraView.changeBeautyLevel(3) //设置美颜等级
                    binding!!.imgLight.visibility = View.GONE
                } else {
                    binding!!.cameraView.changeBeautyLevel(0) // 设置美颜等级
                    binding!!.imgLight.visibility = View.VISIBLE
                }
            }else{
                this.tipCameraPermission()
            }
        }

        // Editing a VIP watermark stores it and opens VipActivity for a result; a normal edit
        // needs nothing from this screen.
        binding!!.tmvWatermark.setOnEditWatermarkListener(object : TemplateView.OnEditWatermarkListener {
            override fun onEditNormal(watermarkData: TemplateWatermark, isToEditView: Boolean) {
            }

            override fun onEditVip(watermarkData: TemplateWatermark) {
                this@RecordedActivity.watermarkEditOfVip = watermarkData
                startActivityForResult(Intent(activity, VipActivity::class.java), editVipWatermarkRequestCode)
            }

        })
    }

    /**
     * Sets hasPermission from the current state. When granted, onCameraGrantResult(true) opens the
     * camera and asks for location; otherwise it requests camera and audio. A location that is
     * already granted leads to onLocationGrantResult(true), which shows nothing.
     */
    private fun initPermission() {
        // 初始化权限
        CameraView.hasPermission = checkCameraPermission()
        if (CameraView.hasPermission) {
            onCameraGrantResult(true)
        } else {
            requestCameraPermission()
        }
        if (checkLocationPermission()) {
            onLocationGrantResult(true)
        }
    }

    /**
     * The request lists all six permissions even when some are already granted; the system returns
     * those as granted without asking again.
     */
    private fun showPermissionRequest() {
        // 初始化权限
        if (!(checkCameraPermission() && checkLocationPermission() && checkStoragePermission())) {
            PermissionRequestDialog(activity).show {
                startPermissionRequest!!.launch(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            }
        }
    }

    /**
     * The GPS tip appears only if the GPS provider is off when the screen is created. Ignore hides
     * it. The setting button opens location settings for a result, and onActivityResult hides the
     * tip once GPS is on.
     */
    private fun initTip() {
        // 定位未开启提示
        if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // 开启该Tip
            binding!!.clLocTip.visibility = View.VISIBLE
            // 取消开启定位Tip
            binding!!.tvLocIgnore.setOnClickListener { v: View? -> binding!!.clLocTip.visibility = View.GONE }
            //去开启定位
            binding!!.tvLocSetting.setOnClickListener { v: View? ->
                MyApplication.allowLoadSplash = false
                // allowLoadSplash is cleared before leaving for the system settings screen, just
                // as goApplicationSetting does.
                startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), gpsTipSettingRequestCode)
            }
        }
    }

    private fun initView() {
        // 初始化提醒Tip
        initTip()
        // 布局完成后再计算画面尺寸
        binding!!.vRoot.post(Runnable { flushScreenSizeType() })
        binding!!.imgLight.setImageResource(R.drawable.ic_option_light_off)
        binding!!.imgCamera.setImageResource(R.drawable.ic_home_capture_photo)
        // The item order must match the SELECT_TAB constants.
        binding!!.mwvWheelView.setItems(listOf("视频打卡", "拍照打卡", "边拍边拼"))
        binding!!.mwvWheelView.selectIndex(selectTab)

        moreImageAdapter = MoreImageAdapter(this)
        // The grid starts empty; flushMoreImage fills it.
        binding!!.gvMoreImage.setAdapter(moreImageAdapter)

        // 默认缩放比例
        binding!!.zoomSeekBar.setProgress(MIN_ZOOM)

        // The bar and the camera both start at MIN_ZOOM, and changeZoomUI(0) highlights the
        // matching 1x button.
        binding!!.cameraView.setCameraZoom(MIN_ZOOM)
        changeZoomUI(0)
    }

    /**
     * ----------------------------------自定义布局控制-----------------------------------------------------
     */

    private var delayOnSecond = 0 // 延迟秒数

    /**
     * The operations bar is visible only while at least one puzzle bitmap exists.
     */
    private fun changeMoreOperationView() {
        binding!!.clMoreOperation.visibility = if (bitmaps.size > 0) View.VISIBLE else View.GONE
    }

    /**
     * Puzzle mode shows the strip and undo and hides the gallery; the other modes reverse this.
     * INVISIBLE keeps the hidden button's space in the layout.
     */
    private fun changePuzzleMode(isPuzzle: Boolean) {
        if (isPuzzle) {
            binding!!.clMoreImage.visibility = View.VISIBLE
            binding!!.tvBackStep.visibility = View.VISIBLE
            binding!!.tvGalley.visibility = View.INVISIBLE
        } else {
            binding!!.clMoreImage.visibility = View.GONE
            binding!!.tvBackStep.visibility = View.INVISIBLE
            binding!!.tvGalley.visibility = View.VISIBLE
        }
    }

    // 录制中的画面
    private fun changeRecordingView(isOpen: Boolean) {
        // True hides the gallery, the camera switch, the watermark and the profile buttons and
        // shows the recording group; false restores them. RecordRunnable calls it on the main
        // thread when a recording ends.
        if (isOpen) {
            binding!!.tvGalley.visibility = View.GONE
            binding!!.imgCameraSwitch.visibility = View.GONE
            binding!!.tvWater.visibility = View.GONE
            binding!!.tvMine.visibility = View.GONE
            binding!!.gRecodingGroup.visibility = View.VISIBLE
        } else {
            binding!!.tvGalley.visibility = View.VISIBLE
            binding!!.imgCameraSwitch.visibility = View.VISIBLE
            binding!!.tvWater.visibility = View.VISIBLE
            binding!!.tvMine.visibility = View.VISIBLE
            binding!!.gRecodingGroup.visibility = View.GONE
        }
    }

    /**
     * Highlights one option and adds "x" to its label; index 1 gives "1", "5x", "10". An index
     * outside 0..2 highlights none.
     */
    private fun changeZoomUI(index: Int) {
        binding!!.tvZoomMin.isSelected = index == 0
        binding!!.tvZoomMiddle.isSelected = index == 1
        binding!!.tvZoomMax.isSelected = index == 2
        binding!!.tvZoomMin.text = if (index == 0) "1x" else "1"
        binding!!.tvZoomMiddle.text = if (index == 1) "5x" else "5"
        binding!!.tvZoomMax.text = if (index == 2) "10x" else "10"
    }

    /**
     * Plays sound 1 on each countdown tick when sound is enabled, creating the SoundManager first
     * if it is null.
     */
    private fun countdownEffects(needCountDownPlay: Boolean) {
        Log.v("mTAG", "Play: $needCountDownPlay")
        // 倒计时播放
        if (needCountDownPlay) {
            if (soundManager == null) {
                soundManager = SoundManager(activity)
            }
            soundManager!!.play(1)
        }
    }

    /**
     * Sound and vibration are decided separately: sound 0 plays if needPlay is set, and vibration
     * follows its own preference. The pattern {500, 500} with repeat -1 waits 500 ms, then
     * vibrates 500 ms once.
     */
    private fun takePhotoEffects(needPlay: Boolean) {
        Log.v("mTAG", "Play: $needPlay")
        if (needPlay) {
            if (soundManager == null) {
                soundManager = SoundManager(activity)
            }
            soundManager!!.play(0)
        }
        if (SharePreferenceUtils.getTakePhotoVibrate(activity)) {
            Log.v("mTAG", "Vibrate")
            vibrator!!.vibrate(longArrayOf(500, 500), -1)
        }
    }

    /**
     * Call after every change to bitmaps. It pushes the list to the adapter, updates the count
     * label and the operations bar.
     */
    fun flushMoreImage() {
        moreImageAdapter!!.setBitmaps(bitmaps)
        binding!!.tvMoreImageCount.text = "已拍：" + bitmaps.size
        changeMoreOperationView()
    }

    // 对焦完成回调
    class CameraAutoFocusCallback(private val activity: RecordedActivity) : Camera.AutoFocusCallback {
        /**
         * Non-null while the auto-hide poll runs, so startListenerTools never starts a second one;
         * the poll itself and onDestroy reset it to null.
         */
        var timer: Timer? = null
        /**
         * Last time the user touched a control; the poll hides the controls once more than 3000 ms
         * have passed since then.
         */
        var onTouchTime: Long = 0
        /**
         * Re-applies the stored brightness: progress = (current - min) / total * 100, then that
         * progress is mapped back to a camera value. With min -12, current 0 and total 24 the
         * progress is 50 and the value is -12 + 12 = 0. It then shows the bars, restarts the hide
         * delay and shows the focus result.
         */
        override fun onAutoFocus(success: Boolean, camera: Camera) {
            Log.e("hero", "----onAutoFocus====$success")

            // 进入页面有自动对焦，同时，滑动有onTouch对焦
            val minBrightness: Int = activity.minBrightness
            val currentBrightness: Int = activity.currentBrightness
            val totalBrightness: Int = activity.totalBrightness
            // 回显亮度
            val progress: Int = (((currentBrightness - minBrightness) / 1.0) / totalBrightness * 100).toInt()
            activity.binding!!.brightnessSeekBar.setProgress(progress)
            val destBrightnessScale: Int = (progress / 1.0 / 100 * totalBrightness).toInt()
            val destBrightness: Int = minBrightness + destBrightnessScale
            activity.binding!!.cameraView.setCameraBrightness(destBrightness)
            activity.binding!!.brightnessSeekBar.setVisibility(View.VISIBLE)
            activity.binding!!.llZoom.setVisibility(View.VISIBLE)
            onTouchTime = System.currentTimeMillis()
            startListenerTools()
            if (success) {
                activity.binding!!.focusImageView.onFocusSuccess()
            } else {
                activity.binding!!.focusImageView.onFocusFailed()
            }
        }

        /**
         * Checks every 100 ms, starting at once. After 3 seconds without a touch it hides the
         * controls on the UI thread, because TimerTask runs on the Timer's own thread, and then
         * cancels itself. Calls made while a poll is running only move the deadline through
         * onTouchTime.
         */
        fun startListenerTools() {
            if (timer == null) {
                timer = Timer()
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        val currentTime: Long = System.currentTimeMillis()
                        if (currentTime - onTouchTime > 3000) {
                            activity.runOnUiThread(Runnable {
                                activity.binding!!.brightnessSeekBar.setVisibility(View.INVISIBLE)
                                activity.binding!!.zoomSeekBar.setVisibility(View.INVISIBLE)
                                activity.binding!!.tvSeekBar.setVisibility(View.INVISIBLE)
                                activity.binding!!.llZoom.setVisibility(View.GONE)
                            })
                            timer?.cancel()
                            timer = null
                        }

                    }
                }, 0, 100)
            }
        }

    }

    /**
     * A zoom button highlights itself, moves the zoom bar, shows the bar and restarts the hide
     * delay.
     */
    private fun setZoomOptionListener(textView: View, btnIndex: Int, zoom: Int) {
        textView.setOnClickListener { v: View? ->
            changeZoomUI(btnIndex)
            binding!!.zoomSeekBar.setProgress(zoom)
            binding!!.zoomSeekBar.setVisibility(View.VISIBLE)
            focusCallback.onTouchTime = System.currentTimeMillis()
            focusCallback.startListenerTools()
        }
    }

    /**
     * The preview takes the full screen width, its height comes from the ratio, and the bottom bar
     * fills what is left. With a width of 1080: type 0 gives 1440 and a 130dp top, type 1 gives
     * 1920 and 90dp, type 2 gives 1080 and 180dp. Any other type keeps the old height with a top
     * of 0.
     */
    private fun flushScreenSizeType() {
        val isFirstFlush: Boolean
        if (screenSizeType == -1) {
            screenSizeType = SharePreferenceUtils.getScreenSize(this)
            isFirstFlush = true
        } else {
            isFirstFlush = false
        }

        // Saved on every call, including the first, which writes back the value it just loaded.
        SharePreferenceUtils.saveScreenSize(this, screenSizeType)
        val params = binding!!.cameraView.layoutParams as ViewGroup.MarginLayoutParams
        val vTopBgParams = binding!!.vTopBg.layoutParams
        val vBottomBgParams = binding!!.vBottomBg.layoutParams
        val guidesParams = binding!!.guideLineView.layoutParams as ViewGroup.MarginLayoutParams
        val zoomParams = binding!!.llZoom.layoutParams as ViewGroup.MarginLayoutParams
        var topBgHeight = 0
        params.width = Constants.screenWidth
        when (screenSizeType) {
            0 -> { // 4:3
                topBgHeight = UIUtils.dip2px(activity, 130f)
                params.height = params.width * 4 / 3
                binding!!.imgScreenSize.setImageResource(R.drawable.ic_option_scale_4_3)
                binding!!.vBottomBgCopy.visibility = View.INVISIBLE
            }

            1 -> { // 16:9
                topBgHeight = UIUtils.dip2px(activity, 90f)
                params.height = params.width * 16 / 9
                binding!!.imgScreenSize.setImageResource(R.drawable.ic_option_scale_16_9)
                binding!!.vBottomBgCopy.visibility = View.VISIBLE
            }

            2 -> { // 1:1
                topBgHeight = UIUtils.dip2px(activity, 180f)
                params.height = params.width
                binding!!.imgScreenSize.setImageResource(R.drawable.ic_option_scale_1_1)
                binding!!.vBottomBgCopy.visibility = View.INVISIBLE
            }
        }
        params.topMargin = topBgHeight
        vTopBgParams.height = topBgHeight
        // At a density where 130dp is 390 px, a root of 2340 with a 1440 preview leaves 2340 - 390
        // - 1440 = 510 for the bottom bar.
        vBottomBgParams.height = binding!!.vRoot.height - topBgHeight - params.height
        guidesParams.topMargin = topBgHeight
        guidesParams.height = params.height
        // The zoom row sits 30dp above the larger of 180dp and the bottom bar. At 3x density that
        // is 540 against 510, giving a margin of 540 + 90 = 630.
        val zoomMargin = UIUtils.dip2px(activity, 180f).coerceAtLeast(vBottomBgParams.height)
        zoomParams.bottomMargin = UIUtils.dip2px(activity, 30f) + zoomMargin
        binding!!.cameraView.layoutParams = params
        binding!!.vTopBg.layoutParams = vTopBgParams
        binding!!.vBottomBg.layoutParams = vBottomBgParams
        // The watermark view learns the top offset and the preview height, which bound the area it
        // can use.
        binding!!.tmvWatermark.setWatermarkAreaHeight(topBgHeight, params.height)
        binding!!.guideLineView.setLayoutParams(guidesParams)
        binding!!.guideLineView.updateLineView()
        binding!!.llZoom.layoutParams = zoomParams
        // 非初始化设置，直接更改Camera尺寸
        if (!isFirstFlush) {
            binding!!.cameraView.setViewSize(params.width, params.height)
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult under perCameraRequestCode.
     */
    private fun requestCameraPermission(){
        ActivityCompat.requestPermissions(activity,arrayOf(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO),perCameraRequestCode)
    }

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(activity,arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION),perLocationRequestCode)
    }

    private fun requestStoragePermission(){
        ActivityCompat.requestPermissions(activity,arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE),perStorageRequestCode)
    }

    /**
     * A negative code starts settings without waiting for a result, as InitLauncherCallback does
     * with -1. Any other code comes back to onActivityResult.
     */
    fun goApplicationSetting(requestCode : Int) {
        val intent  = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.getPackageName(), null)
        MyApplication.allowLoadSplash = false
        if(requestCode < 0){
            startActivity(intent)
        }else {
            startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Confirming opens settings with tipCameraPerSettingRequestCode; on return, onActivityResult
     * opens the camera if the permission is now granted.
     */
    fun tipCameraPermission() {
        tipDialog.show("开启相机相册权限，即可正常拍摄",object : TipDialog.OnEventListener {
            override fun onConfirm() {
                goApplicationSetting(tipCameraPerSettingRequestCode)
            }
        })
    }

    /**
     * Same check as the companion function, with this activity as the context.
     */
    private fun checkCameraPermission(): Boolean {
        return checkCameraPermission(activity)
    }

    private fun checkLocationPermission(): Boolean {
        return ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))

    }

    private fun checkStoragePermission():Boolean{
        return ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
    }

    /**
     * On a grant it asks for location if missing, then opens the camera on a new thread after 200
     * ms. On a denial the dialog's confirm goes to settings, and cancel still asks for location,
     * so the location request follows either way.
     */
    private fun onCameraGrantResult(grant : Boolean) {
        CameraView.hasPermission = grant
        if (grant) {
            if (!checkLocationPermission()) {
                requestLocationPermission()
            }
            // 打开相机
            Thread( Runnable {
                try {
                    Thread.sleep(200)
                } catch (ignore: InterruptedException) {
                }
                binding!!.cameraView.open(binding!!.cameraView.cameraId)
                binding!!.cameraView.stickerInit()
            }).start()
        } else {
            tipDialog.show("开启相机相册权限，即可正常拍摄","去开启", object : TipDialog.OnEventListener {
                override fun onConfirm() {
                    goApplicationSetting(cameraPerSettingRequestCode)
                }

                override fun onCancel(){
                    if(!checkLocationPermission()){
                        requestLocationPermission()
                    }
                }
            })
        }
    }

    /**
     * Only a denial shows anything; a grant needs no action here.
     */
    private fun onLocationGrantResult(grant: Boolean) {
        if (!grant) {
            tipDialog.show("未获得您的位置信息，请开启定位权限哦","去开启", object : TipDialog.OnEventListener {
                override fun onConfirm() {
                    goApplicationSetting(locationPerSettingRequestCode)
                }
            })
        }
    }

    /**
     * A denial only shows a toast; a grant does not redo the action that asked for it.
     */
    private fun onStorageGrantResult(grant: Boolean) {
        if(!grant){
            ToastUtil.showToast(this,"请授予App读写文件的权限")
        }
    }

    /**
     * Ignored during a countdown, and refused in puzzle mode at 10 bitmaps. A positive delay runs
     * a countdown first. The sound preference is read once at the start and used for both the
     * ticks and the shutter.
     */
    private fun startTakePhoto() {
        if (isWaitingDelay) {
            return
        }
        if (selectTab == SELECT_TAB_PUZZLE
                && bitmaps.size == 10) {
            ToastUtil.showToast(activity, "连拍拼图已满")
            return
        }
        if (delayOnSecond > 0) {
            isWaitingDelay = true
            binding!!.tvDelayNumber.visibility = View.VISIBLE
            val playSound = SharePreferenceUtils.getTakePhotoSound(activity)
            // A delay of 3 gives 3000 ms with a tick about once a second. A tick showing 0 plays
            // no sound. onFinish clears the flag, hides the number, plays the shutter feedback and
            // then captures.
            delayTimer = object : CountDownTimer(delayOnSecond * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val second = (millisUntilFinished / 1000).toInt()
                    binding!!.tvDelayNumber.text = second.toString()
                    if (second > 0) {
                        countdownEffects(playSound)
                    }
                }

                override fun onFinish() {
                    isWaitingDelay = false
                    binding!!.tvDelayNumber.visibility = View.GONE
                    takePhotoEffects(playSound)
                    startTakePhotoInner()
                }
            }.start()
        } else {
            takePhotoEffects(SharePreferenceUtils.getTakePhotoSound(activity))
            startTakePhotoInner()
        }
    }

    private fun startTakePhotoInner() {
        // In auto mode the light is on for 1000 ms. The Handler binds to the calling thread's
        // looper; both callers run on the main thread.
        if (isAutoLight) {
            binding!!.cameraView.switchLight(true)
            Handler().postDelayed({ binding!!.cameraView.switchLight(false) },
                    1000)
        }
        // The watermark bitmap is handed to the camera with its offsets so it is drawn into the
        // capture. The overlay is then hidden so it doesn't show twice; the photo callback or the
        // end of the recording shows it again.
        val watermarkBitmap: Bitmap? = binding!!.tmvWatermark.getWatermarkBitmap()
        if (watermarkBitmap != null) {
            val leftMargin: Int = binding!!.tmvWatermark.getLeftDistance()
            val topMargin: Int = binding!!.tmvWatermark.getTopDistance()
            println("水印top前: $topMargin")
            binding!!.cameraView.setWaterMarker(leftMargin, topMargin, watermarkBitmap)
        }
        binding!!.tmvWatermark.visibility = View.GONE
        // Setting recordFlag before execute means a second tap while the task is still pending
        // does not submit it again. A photo is only flagged here; the bitmap arrives later through
        // setPhotoByGl.
        if (selectTab == SELECT_TAB_RECORD) {
            if (!recordRunnable.recordFlag) {
                recordRunnable.recordFlag = true
                recordThread.execute(recordRunnable)
                changeRecordingView(true)
            }
        } else {
            binding!!.cameraView.setTakePhoto(true)
        }
    }

    /**
     * Picks from the external image store; the result is handled in the openAlbumChooseRequestCode
     * branch.
     */
    private fun openAlbum(){
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent,openAlbumChooseRequestCode)
    }

    /**
     * ----------------------------------录制-----------------------------------------------------
     */
    class RecordRunnable(
            private val activity: RecordedActivity) : Runnable {
        /**
         * Set on the main thread before submit and again in run. It is cleared by the stop button,
         * by onDestroy, at the end of the loop or on an error. Volatile so that the record thread
         * sees writes made on the main thread.
         */
        @Volatile var recordFlag = false // 是否开启录制流程
        /**
         * pausing is the user's pause and autoPausing is set by onPause; either one stops the
         * clock.
         */
        @Volatile var pausing = false
        @Volatile var autoPausing = false
        /**
         * Recorded time in ms, advanced in 50 ms steps and touched only on the record thread.
         */
        private var timeCount: Long = 0
        /**
         * Created while the activity is being constructed, on the main thread, so its messages are
         * handled on the main looper.
         */
        private val recordTimeHandler = MyRecordTimeHandler(activity)
        /**
         * Resets the flags and the counter, names the file with the current millis, starts
         * recording, and loops until stopped or the limit is reached.
         */
        override fun run() {
            recordFlag = true
            pausing = false
            autoPausing = false
            timeCount = 0
            val timeMillis: Long = System.currentTimeMillis()
            activity.savePath = Constants.getPath("record/", "daka_video_$timeMillis.mp4")
            // 开始录制
            try {
                activity.binding!!.cameraView.setSavePath(activity.savePath)
                activity.binding!!.cameraView.startRecord()
                // Each unpaused step sleeps 50 ms and adds 50. Whenever the total is a whole
                // second, every 20 steps, it is posted to the handler. At 60000 the condition
                // still holds, so one more step reaches 60050 and ends the loop. While paused, the
                // loop repeats without sleeping or counting.
                while (timeCount <= MAX_TIME && recordFlag) {
                    if (!pausing && !autoPausing) {
                        Thread.sleep(TIME_STEP)
                        timeCount += TIME_STEP
                        if (timeCount % 1000 == 0L) {
                            val message: Message = Message()
                            message.obj = timeCount
                            message.what = 0
                            recordTimeHandler.sendMessage(message)
                        }
                    }
                }
                recordFlag = false
                activity.binding!!.cameraView.stopRecord()
                // A total under 2000 ms resets the UI with a toast, and the file is not passed on.
                if (timeCount < 2000) { // 不足2s，舍弃
                    activity.runOnUiThread(Runnable {
                        activity.binding!!.cameraView.clearWaterMarker()
                        activity.changeRecordingView(false)
                        activity.binding!!.tvRecordingTime.text = "00:00"
                        activity.binding!!.tmvWatermark.visibility = View.VISIBLE
                        Toast.makeText(activity, "录像时间太短", Toast.LENGTH_SHORT).show()
                    })
                } else {
                    activity.runOnUiThread(Runnable {
                        Toast.makeText(activity, "视频处理中...", Toast.LENGTH_SHORT).show()
                    })
                    // Waits 2 s on the record thread before handing the file on; shutdownNow
                    // interrupts this sleep as well, which ends in the catch below.
                    Thread.sleep(2000)
                    recordComplete(activity.savePath)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                recordFlag = false
                activity.binding!!.cameraView.stopRecord()
                activity.runOnUiThread {
                    activity.binding!!.cameraView.clearWaterMarker()
                    activity.changeRecordingView(false)
                    activity.binding!!.tvRecordingTime.text = "00:00"
                    activity.binding!!.tmvWatermark.visibility = View.VISIBLE
                    Toast.makeText(activity, "录制失败", Toast.LENGTH_SHORT).show()
                }
            }
        }

        /**
         * Runs on the main thread: it clears the watermark, restores the controls, registers the
         * file with the gallery and opens RecordAfterActivity with the path and the watermark id.
         * filePath must be non-null.
         */
        private fun recordComplete(filePath: String?) { //跳转到拍照后页面
            activity.runOnUiThread(Runnable {
                Log.d("lzy", "run: " + activity.binding!!.tmvWatermark.getWatermarkId())
                activity.binding!!.cameraView.clearWaterMarker()
                activity.changeRecordingView(false)
                activity.binding!!.tmvWatermark.visibility = View.VISIBLE
                activity.binding!!.tvRecordingTime.text = "00:00"
                Utils.notifyMediaToGallery(activity, File(filePath!!))
                RecordAfterActivity.launcher(
                        activity,
                        filePath, activity.binding!!.tmvWatermark.getWatermarkId()
                )
            })
        }

        class MyRecordTimeHandler(activity: RecordedActivity) :
                Handler() {
            /**
             * Pending messages hold only this weak reference, so they do not keep the activity
             * alive.
             */
            private val weakReference = WeakReference(activity)

            /**
             * Skips the update if the activity was collected or destroyed. A msg.obj of 5000
             * passes 5 seconds to getRecordTimeText.
             */
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // 活动未销毁
                weakReference.get()?.let {
                    if (!it.isDestroyed()) {
                        val timeCount: Long = msg.obj as Long
                        it.binding!!.tvRecordingTime.text = StringUtils.getRecordTimeText(timeCount / 1000)
                    }
                }
            }
        }

        companion object {
            /**
             * TIME_STEP sets the clock's granularity, and MAX_TIME caps a recording at 60 seconds.
             */
            private const val TIME_STEP: Long = 50
            private const val MAX_TIME = 60 * 1000
        }
    }

    /**
     * EventBus picks the overload by the event's type and delivers on the main thread. A
     * TemplateWatermark event replaces the current watermark.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(watermarkData: TemplateWatermark) {
        Log.v("mTAG", "EventBus Get: " + watermarkData.getId())
        binding!!.tmvWatermark.setData(watermarkData)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: Int?) {
        // Any Int event, whatever its value, shows the ad.
        ADPlayerUtils(this).showInnerFullAd()
    }

    // 更新位置数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MyPoiInfo?) {
        // The event's contents are not used; the watermark view reloads its location data itself.
        binding!!.tmvWatermark.updateLocationData()
    }

    // 更新位置数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EB_AddressLevel?) {
        binding!!.tmvWatermark.updateLocationData()
    }

    /**
     * Releases everything in turn: the EventBus registration, the watermark view, the focus poll,
     * the countdown, the recording and both executors.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        binding!!.tmvWatermark.onActivityDestroy()
        if (focusCallback.timer != null) {
            focusCallback.timer?.cancel()
            focusCallback.timer = null
        }
        delayTimer?.cancel()
        // A recording in progress ends: its loop stops and a pending sleep is interrupted.
        recordRunnable.recordFlag = false
        recordThread.shutdownNow()
        // shutdown lets running tasks finish, and DiscardPolicy drops any submitted later.
        threadPool.shutdown()
    }

    override fun onPause() {
        super.onPause()
        // Auto-pauses only a recording that the user has not paused, so onResume resumes just its
        // own pause.
        if (recordRunnable.recordFlag && !recordRunnable.pausing) {
            binding!!.cameraView.pause(true)
            recordRunnable.autoPausing = true
        }
        if (CameraView.hasPermission) {
            binding!!.cameraView.onPause()
        }
        binding!!.tmvWatermark.onActivityPause()
    }

    /**
     * Each branch re-checks the real permission state instead of reading grantResults.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == perCameraRequestCode){
            onCameraGrantResult(checkCameraPermission())
        }else if(requestCode == perLocationRequestCode) {
            onLocationGrantResult(checkLocationPermission())
        }else if(requestCode == perStorageRequestCode){
            onStorageGrantResult(checkStoragePermission())
        }
    }

    override fun onResume() {
        super.onResume()
        // The permission check and the camera resume run on threadPool. An auto-paused recording
        // is resumed, while a user pause stays in place.
        threadPool.execute { // 需要权限
            CameraView.hasPermission = checkCameraPermission()
            if (CameraView.hasPermission) {
                binding!!.cameraView.onResume()
            }
            // 录制被自动暂停时，解除Pause
            if (recordRunnable.recordFlag && recordRunnable.autoPausing) {
                binding!!.cameraView.resume(true)
                recordRunnable.autoPausing = false
            }
        }
        // 参考线功能
        binding!!.guideLineView.setVisibility(if (SharePreferenceUtils.getReferenceLineStatus(this)) View.VISIBLE else View.GONE)
    }

    override fun onBackPressed() {
        // An open watermark editor is closed first. Otherwise a confirmation is shown, and
        // super@RecordedActivity calls the base back handling so the screen closes.
        if (binding!!.tmvWatermark.isOpenedForDialog()) {
            binding!!.tmvWatermark.closeBottomDialog()
            return
        }
        tipDialog.show("是否退出该页面？", object : TipDialog.OnEventListener {
            override fun onConfirm() {
                super@RecordedActivity.onBackPressed()
            }
        })
    }

    /**
     * An empty list gives a toast and non-VIP users get the VIP dialog; otherwise the shots are
     * drawn into a two-column grid on the main thread, and only the file write runs on the io
     * scheduler.
     */
    private fun saveMoreImage() {
        // 判断无内容
        if (bitmaps.size == 0) {
            ToastUtil.showToast(this, "请先拍照！")
            return
        }
        if (!MyApplication.getUserInfo().isVip) {
            val vipDialog = VipDialog(this)
            vipDialog.setTitle("该功能为VIP专属")
            vipDialog.setOnConfirmed {
                startActivity(Intent(activity, VipActivity::class.java))
            }
            vipDialog.show(supportFragmentManager, localClassName)
            return
        }

        ToastUtil.showToast(activity, "保存中。。。")
        val width = bitmaps[0].width
        val height = bitmaps[0].height
        // 1列或2列，默认1列
        val imgWidth = if (bitmaps.size > 1) width * 2 else width
        val imgHeight = if (bitmaps.size % 2 == 0) height * (bitmaps.size / 2) else height * (bitmaps.size / 2 + 1)
        val newBitMap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitMap)
        for (i in bitmaps.indices) {
            val row = i / 2
            if (i % 2 == 0) {
                canvas.drawBitmap(bitmaps[i], 0f, (row * height).toFloat(), null)
            } else {
                canvas.drawBitmap(bitmaps[i], width.toFloat(), (row * height).toFloat(), null)
            }
        }
        // 开始保存
        Observable.create(ObservableOnSubscribe<String> { emitter: ObservableEmitter<String> ->
            val saveFilePath = ImageSaveUtils.saveToGallery(activity,
                    "daka_pintu_" + System.currentTimeMillis() + ".jpg", newBitMap)
            if (saveFilePath != null) {
                emitter.onNext(saveFilePath)
                emitter.onComplete()
            } else emitter.onError(IOException("daka_pintu not written"))
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(saveFilePath: String) {
                        // 通知SD卡刷新可见
                        Utils.notifyMediaToGallery(activity, File(saveFilePath))
                    }

                    override fun onComplete() {
                        ToastUtil.showToast(activity, "保存成功！")
                        // 处理完毕，清空
                        bitmaps.clear()
                        flushMoreImage()
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.showToast(activity, "保存失败")
                    }
                })
    }

    /**
     * Sends each returning screen to its branch by request code; codes that match no branch are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == cameraPerSettingRequestCode){
            if(checkCameraPermission()){
                onCameraGrantResult(true)
            }
        }else if(requestCode == locationPerSettingRequestCode){
            if(checkLocationPermission()){
                onLocationGrantResult(true)
            }
        }else if(requestCode == gpsTipSettingRequestCode){
            if(locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                binding!!.clLocTip.visibility = View.GONE
            }
        }else if(requestCode == tipCameraPerSettingRequestCode){
            if(checkCameraPermission()){
                CameraView.hasPermission = true
                binding!!.cameraView.post{
                    binding!!.cameraView.open(binding!!.cameraView.cameraId)
                    binding!!.cameraView.stickerInit()
                }
            }
        }else if(requestCode == openAlbumChooseRequestCode){
            // A cancelled pick returns null data. The picked URI travels under "uri".
            if (data == null) {
                return
            }
            // 1.用户选择图片后拿到了用户选择的照片的URI
            val intent = Intent(this,EditLocalPictureActivity::class.java)
            val bundle: Bundle = Bundle()
            bundle.putParcelable("uri",data.data)
            intent.putExtras(bundle)
            startActivity(intent)
        }else if(requestCode == editVipWatermarkRequestCode){
            // After VipActivity returns, a user who is still not VIP gets SeeAdOrVipDialog, whose
            // callback opens TemplateEditActivity with the stored watermark under "watermark_id".
            // A VIP user gets nothing further here.
            if(!MyApplication.getUserInfo().isVip){
                SeeAdOrVipDialog(activity,"编辑会员水印"){
                    if(watermarkEditOfVip != null){
                        val intent = Intent(activity,TemplateEditActivity::class.java)
                        intent.putExtra("watermark_id",watermarkEditOfVip)
                        startActivity(intent)
                        ToastUtil.showToast(activity,"成功解锁编辑此Vip水印")
                    }
                }
            }
        }
    }

    /**
     * Passes -1, so the settings screen opens without a result being handled.
     */
    internal class InitLauncherCallback(
        private val activity:RecordedActivity
    ):TipDialog.OnEventListener{
        override fun onConfirm() {
            activity.goApplicationSetting(-1)
        }
    }

    /**
     * Dismisses the menu first. If the first entry of the day list is true it shows the guide
     * dialog; otherwise it shows the select dialog. getDayList must return a non-empty list.
     */
    internal class ScheduleCallback(private val dialog : MenuDialog,private val activity : RecordedActivity): MenuDialog.OnScheduleListener {
        override fun onScheduleClick(view: View) {
            dialog.dismiss()
            if (SharePreferenceUtils.getDayList(activity)!![0]) {
                ScheduleGuideDialog(activity).show(activity.supportFragmentManager, javaClass.simpleName)
                return
            }
            ScheduleSelectDialog(activity).show(
                activity.supportFragmentManager,
                javaClass.simpleName
            )
        }
    }

    /**
     * Applying a new ratio first puts the zoom back to MIN_ZOOM, then stores the type and redoes
     * the layout.
     */
    internal class ScreenSizeCallback(private val dialog : MenuDialog,private val activity : RecordedActivity) : MenuDialog.OnScreenSizeListener {
        override fun onScreenSizeClick(view: View) {
            dialog.dismiss()
            val screenSizeDialog = ScreenSizeDialog(activity)
            screenSizeDialog.setOnChangeScreenSize(object : ScreenSizeDialog.OnChangeScreenSize {
                override fun onChange(type: Int) {
                    activity.binding!!.zoomSeekBar.setProgress(MIN_ZOOM)
                    activity.binding!!.cameraView.setCameraZoom(MIN_ZOOM)
                    activity.screenSizeType = type
                    activity.flushScreenSizeType()

                }

            })
            screenSizeDialog.show(activity.supportFragmentManager, javaClass.simpleName)
        }
    }

    /**
     * Reached only through tvBackStep, which checks that the list is not empty, so removeAt has an
     * element to remove.
     */
    internal class ClearLastPhotoCallback(private val activity : RecordedActivity) :TipDialog.OnEventListener {
        override fun onConfirm() {
            // 移除最后一位
            activity.bitmaps.removeAt(activity.bitmaps.size - 1)
            activity.flushMoreImage()
        }
    }

    /**
     * Empties the list, and the refresh hides the operations bar.
     */
    internal class ClearAllCallback(private val activity : RecordedActivity) :TipDialog.OnEventListener {
        override fun onConfirm() {
            // 清空连拍
            activity.bitmaps.clear()
            activity.flushMoreImage()
        }
    }

}
