/*
 * Robolectric tests cover RecordedActivity's controls beyond capture itself: permission prompts,
 * burst puzzle limits and saving, aspect ratio, delayed shots, flash, zoom, brightness and focus,
 * the schedule picker, the GPS tip and back confirmation. open enters through MainActivity's first
 * template card and, when every permission is granted, blocks until the camera is ready. Every
 * controller is kept in opened so tearDown can destroy it. Static state is reset around each test:
 * CameraView.hasPermission before, and VIP status and RxJava hooks after. Dialogs, popups and
 * toasts are read back through Robolectric shadows, and TextViews are found by their exact text.
 */
package com.lorrotix.jingling.ui.camera

import android.Manifest.permission.*
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrotix.jingling.Constants
import com.lorrotix.jingling.R
import com.lorrotix.jingling.camera.CameraController
import com.lorrotix.jingling.dialog.MenuDialog
import com.lorrotix.jingling.dialog.VipDialog
import com.lorrotix.jingling.ui.MainActivity
import com.lorrotix.jingling.utils.SharePreferenceUtils
import com.lorrotix.jingling.widget.CameraView
import com.standin.billing.BillingClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class RecordedControlsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Order matters: answerRequest requires the page to request exactly this array in this order,
     * and it builds the result array by index into it.
     */
    private val all = arrayOf(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
    /**
     * Every RecordedActivity built by reopen lands here so tearDown can destroy it, including the
     * extra instances some tests create.
     */
    private val opened = mutableListOf<ActivityController<RecordedActivity>>()

    /**
     * hasPermission is static and stays true after an earlier test; reset it, otherwise
     * cameraOpened could pass before this test's camera opens.
     */
    @Before fun reset() { CameraView.hasPermission = false }
    @After fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        // Undoes the VIP flag and the trampoline IO scheduler that some tests install, so later
        // tests run as non-VIP with real schedulers.
        BillingClient.setPaidForTest(false); RxJavaPlugins.reset()
    }

    /** Home → first template card → RecordedActivity; with every permission it waits for the camera. */
    private fun open(vararg granted: String = all): RecordedActivity {
        shadowOf(app).grantPermissions(*granted)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        main.findViewById<RecyclerView>(R.id.rc_watermark).getChildAt(0).performClick()
        // Waits for the camera only when every permission was granted, which open detects by
        // comparing counts. With fewer permissions the page stops at the permission explanation
        // instead.
        return reopen(shadowOf(main).nextStartedActivity, granted.size == all.size)
    }

    /**
     * The controller is added to opened before setup, so it is torn down even if setup or
     * cameraOpened fails.
     */
    private fun reopen(intent: android.content.Intent, wait: Boolean = true) =
        Robolectric.buildActivity(RecordedActivity::class.java, intent).also { opened += it }.setup().get().also { if (wait) cameraOpened(it) }

    /** The shadow camera reports exposure -6..6 at 0, which the page shows as brightness 50. */
    private fun cameraOpened(a: RecordedActivity) {
        // Polls up to 250 times with 20 ms sleeps, about 5 s, and returns once the static flag is
        // set and the brightness bar shows the camera's initial value.
        repeat(250) { ShadowLooper.idleMainLooper(); if (CameraView.hasPermission && a.binding!!.brightnessSeekBar.progress == 50) return; Thread.sleep(20) }
        fail("camera not opened")
    }

    /**
     * Reads CameraView's private cameraController field by reflection to reach the underlying
     * Camera; renaming that field breaks this with NoSuchFieldException.
     */
    private fun camera(a: RecordedActivity) = (CameraView::class.java.getDeclaredField("cameraController")
        .apply { isAccessible = true }.get(a.binding!!.cameraView) as CameraController).camera

    /**
     * Depth-first search for the first TextView whose text matches exactly. It returns that view's
     * performClick result, or false when nothing matches, and any stops at the first hit.
     */
    private fun click(root: View, text: String): Boolean = when {
        root is TextView && root.text.toString() == text -> root.performClick()
        root is ViewGroup -> (0 until root.childCount).any { click(root.getChildAt(it), text) }
        else -> false
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    private fun message() = shadowOf(dialog()).message.toString()
    /**
     * Clicks a button of the latest AlertDialog (positive by default) and idles so the click's
     * effects run before the next assertion.
     */
    private fun press(which: Int = AlertDialog.BUTTON_POSITIVE) { dialog().getButton(which).performClick(); ShadowLooper.idleMainLooper() }
    private fun popup() = shadowOf(app).latestPopupWindow
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun menu(a: RecordedActivity, item: String) {
        a.binding!!.imgGoSetting.performClick(); ShadowLooper.idleMainLooper()
        // Searches the latest dialog's whole view tree for the item text; assertTrue fails the
        // test if the menu lacks the item.
        assertTrue(click(ShadowDialog.getLatestDialog().window!!.decorView, item)); ShadowLooper.idleMainLooper()
    }
    /**
     * One complete capture: the shutter click, then a frame that lets the pending photo finish.
     */
    private fun shoot(a: RecordedActivity) { a.binding!!.imgCamera.performClick(); a.binding!!.cameraView.onDrawFrame(null); ShadowLooper.idleMainLooper() }
    private fun touch(v: View, x: Float, y: Float, toX: Float = x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0))
    }
    /**
     * Taps at 5/6 of the wheel width, in its right part. For example, a width of 600 gives x =
     * 500, which the assertions after the calls treat as the burst tab.
     */
    private fun puzzleTab(a: RecordedActivity) = a.binding!!.mwvWheelView.let { touch(it, it.width * 5 / 6f, 5f) }

    /** Answers the explanation with 去授权 and the system request with the permissions granted by then. */
    private fun answerRequest(a: RecordedActivity, vararg grant: String) {
        // Idles so the explanation dialog appears, then confirms it so the page issues the system
        // request.
        ShadowLooper.idleMainLooper(); press()
        shadowOf(app).grantPermissions(*grant)
        val r = shadowOf(a).lastRequestedPermission
        assertEquals(all.toList(), r.requestedPermissions.toList())
        // Results come from the real permission state after grant, PERMISSION_GRANTED or
        // PERMISSION_DENIED for each entry of all, so whatever was granted before or during the
        // request counts.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(all.size) { a.checkSelfPermission(all[it]) })
        ShadowLooper.idleMainLooper()
    }

    /** Refused permissions are named, 去开启 opens settings; camera+audio granted (in settings or at the request) open the camera. */
    @Test fun permissionsNameWhatIsRefusedAndGrantedOpenTheCamera() {
        // CAMERA and both location permissions are withheld, so the message names those two
        // groups.
        val a = open(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        answerRequest(a)
        assertEquals("未授予相机、定位权限，是否前往开启", message())
        press()
        // The positive button of that message opens the app details settings screen without a
        // result callback.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        assertFalse(CameraView.hasPermission)
        // The shutter stays blocked without the camera permission and shows its own prompt.
        a.binding!!.imgCamera.performClick()
        assertEquals("开启相机相册权限，即可正常拍摄", message())
        press()
        val settings = shadowOf(a).nextStartedActivityForResult.intent
        shadowOf(app).grantPermissions(CAMERA)
        // The result code is RESULT_CANCELED, yet the camera opens, so the page rechecks the
        // permission on any return from settings.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null)
        cameraOpened(a)

        shadowOf(app).denyPermissions(CAMERA)
        // A new instance built while CAMERA is denied; it is not awaited because it first goes
        // through the request.
        val b = reopen(a.intent, false)
        // CAMERA is granted during the request itself, so only location remains to be named.
        answerRequest(b, CAMERA)
        assertEquals("未授予定位权限，是否前往开启", message())
        cameraOpened(b)
    }

    /** At most 10 shots, 撤销 drops the last, 保存 without VIP shows VipDialog. */
    @Test fun burstTakesTenUndoesAndAsksNonVipToJoin() {
        val a = open(); val b = a.binding!!
        puzzleTab(a)
        assertEquals(View.VISIBLE, b.clMoreImage.visibility)
        // The eleventh shot is refused with "连拍拼图已满" and the count stays at 10.
        repeat(11) { shoot(a) }
        assertEquals("连拍拼图已满", toast())
        assertEquals("已拍：10", b.tvMoreImageCount.text.toString())
        // Undo asks for confirmation; press confirms it and removes one shot from both the counter
        // and the adapter.
        b.tvBackStep.performClick(); press()
        assertEquals("已拍：9", b.tvMoreImageCount.text.toString())
        assertEquals(9, b.gvMoreImage.adapter.count)
        // Back first closes the watermark sheet that tvWater opened, so the burst strip stays
        // visible.
        b.tvWater.performClick(); a.onBackPressed(); ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, b.clMoreImage.visibility)
        b.tvMoreImageSave.performClick(); ShadowLooper.idleMainLooper()
        val vip = a.supportFragmentManager.fragments.single { it is VipDialog }
        assertEquals("该功能为VIP专属", vip.requireView().findViewById<TextView>(R.id.tv_vipDialogTitle).text.toString())
        // The VIP prompt replaces saving, so all nine shots stay in bitmaps.
        assertEquals(9, a.bitmaps.size)
    }

    /** Burst edges: nothing to undo or save, 取消 clears, a VIP save writes a 2-column grid and empties the strip. */
    @Test fun burstEmptyCancelAndVipGrid() {
        val a = open(); val b = a.binding!!
        // A leftward drag from 200 to 50 on the wheel; the burst controls used next must then be
        // active.
        touch(b.mwvWheelView, 200f, 5f, toX = 50f)
        b.tvBackStep.performClick(); assertEquals("还未拍照", toast())
        b.tvMoreImageSave.performClick(); assertEquals("请先拍照！", toast())
        repeat(2) { shoot(a) }
        // Cancel also asks for confirmation; after it the strip is empty and its operation bar is
        // hidden.
        b.tvMoreImageCancel.performClick(); press()
        assertEquals(0, b.gvMoreImage.adapter.count)
        assertEquals(View.GONE, b.clMoreOperation.visibility)
        repeat(3) { shoot(a) }
        // Records one shot's size to check the grid's dimensions against.
        val w = a.bitmaps[0].width; val h = a.bitmaps[0].height
        BillingClient.setPaidForTest(true)
        // The trampoline runs IO work on the calling thread, so the save finishes before the idle
        // that follows the click.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        AfterFlow.galleryUnavailable { b.tvMoreImageSave.performClick(); ShadowLooper.idleMainLooper() }
        assertEquals("保存失败", toast())
        // A failed save keeps all three shots.
        assertEquals(3, a.bitmaps.size)
        b.tvMoreImageSave.performClick(); ShadowLooper.idleMainLooper()
        assertEquals("保存成功！", toast())
        // A successful save clears the strip and resets the counter.
        assertEquals("已拍：0", b.tvMoreImageCount.text.toString())
        // Resolves the save directory as the parent of a path from Constants.getPath, then
        // requires exactly one daka_pintu_ file there; single() fails on zero or on several.
        val grid = File(Constants.getPath("", "x")).parentFile!!.listFiles()!!.single { it.name.startsWith("daka_pintu_") }.readBytes()
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(grid, 0, grid.size, o)
        // Three shots in 2 columns need ceil(3/2) = 2 rows, so the grid measures 2w by 2h. Only
        // the bounds are decoded.
        assertEquals(listOf(2 * w, 2 * h), listOf(o.outWidth, o.outHeight))
    }

    /** Ratio: the window marks the current ratio; 16:9 resizes the preview and is read back on the next start; menu → 1:1; the burst tab forces 4:3. */
    @Test fun ratioResizesPreviewAndIsReadBack() {
        val a = open(); val b = a.binding!!
        val width = b.cameraView.layoutParams.width
        // The default preview is 4:3 of its width. For example, width 1080 gives height 1440.
        assertEquals(width * 4 / 3, b.cameraView.layoutParams.height)
        b.imgScreenSize.performClick()
        val items = popup().contentView as ViewGroup
        // The first popup entry is selected, which marks 4:3 as the current ratio.
        assertTrue(items.getChildAt(0).isSelected)
        click(items, "16:9"); ShadowLooper.idleMainLooper()
        assertEquals(width * 16 / 9, b.cameraView.layoutParams.height)
        // A new instance restores 16:9 from storage, not from the Intent.
        val a2 = reopen(a.intent)
        assertEquals(width * 16 / 9, a2.binding!!.cameraView.layoutParams.height)
        menu(a2, "屏幕比例")
        // The third item of the menu's ratio list sets 1:1, so the height equals the width.
        shadowOf(dialog()).clickOnItem(2); ShadowLooper.idleMainLooper()
        assertEquals(width, a2.binding!!.cameraView.layoutParams.height)
        puzzleTab(a2)
        // Switching to the burst tab forces 4:3 whatever ratio was chosen before, and the stored
        // ratio then reads back as 0.
        assertEquals(width * 4 / 3, a2.binding!!.cameraView.layoutParams.height)
        assertEquals(0, SharePreferenceUtils.getScreenSize(app))
    }

    /** Delay: the number drops each second with the controls locked; the shot comes after 3 s. */
    @Test fun delayCountsDownThenShoots() {
        val a = open(); val b = a.binding!!
        b.imgSchedule.performClick(); click(popup().contentView, "3秒")
        // The shutter starts the countdown without capturing; the idle lets the first number
        // appear.
        b.imgCamera.performClick(); ShadowLooper.idleMainLooper()
        b.imgGoSetting.performClick(); ShadowLooper.idleMainLooper()
        // While the countdown runs, the settings button must not open MenuDialog.
        assertTrue(a.supportFragmentManager.fragments.none { it is MenuDialog })
        val seen = (0..2).map {
            // Advances the looper clock by exactly one second between reads, so each read sees one
            // tick; the assertion then requires three consecutive values falling by 1.
            if (it > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(View.VISIBLE, b.tvDelayNumber.visibility)
            b.tvDelayNumber.text.toString().toInt()
        }
        assertEquals(listOf(seen[0], seen[0] - 1, seen[0] - 2), seen)
        // No capture has been delivered before the countdown ends.
        assertNull(shadowOf(a).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, b.tvDelayNumber.visibility)
        // The capture still needs a frame after the countdown ends before RecordAfterActivity
        // starts.
        b.cameraView.onDrawFrame(null); ShadowLooper.idleMainLooper()
        assertEquals(RecordAfterActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** Light menu only with a flash (auto lights the shot for 1 s), zoom buttons, brightness, focus ring, switch camera, guide lines. */
    @Test fun cameraOptions() {
        val a = open(); val b = a.binding!!
        // Re-reads the camera parameters on each call so every assertion sees the current flash,
        // zoom and exposure.
        val params = { camera(a).parameters }
        // Without the flash system feature the light button opens no popup.
        b.imgLight.performClick(); assertNull(popup())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        shadowOf(params()).setSupportedFlashModes("off", "torch")
        b.imgLight.performClick(); click(popup().contentView, "开")
        assertEquals("torch", params().flashMode)
        // "自动" leaves the light off until a shot.
        b.imgLight.performClick(); click(popup().contentView, "自动")
        assertEquals("off", params().flashMode)
        // A shot under auto turns on torch, and one second of looper time turns it off again.
        b.imgCamera.performClick()
        assertEquals("torch", params().flashMode)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("off", params().flashMode)

        b.tvZoomMiddle.performClick()
        // The middle zoom button keeps the labels 1, 5x and 10, shows 5x on the seek label and
        // moves the bar to 5.
        assertEquals(listOf("1", "5x", "10", "5x"), listOf(b.tvZoomMin, b.tvZoomMiddle, b.tvZoomMax, b.tvSeekBar).map { it.text.toString() })
        assertEquals(5, b.zoomSeekBar.progress)
        b.brightnessSeekBar.progress = 75
        // Brightness is linear over the exposure range; with the -6..6 range, 75 gives -6 + 12 *
        // 0.75 = 3.
        assertEquals(3, params().exposureCompensation)

        // Draws the focus view into a bitmap and reads one pixel 35 px right of x 180 at screen y
        // 400, turned into view coordinates by subtracting the view's top on screen.
        val ring = {
            val bm = Bitmap.createBitmap(b.focusImageView.width, b.focusImageView.height, Bitmap.Config.ARGB_8888)
            b.focusImageView.draw(Canvas(bm))
            val top = IntArray(2).also { b.focusImageView.getLocationOnScreen(it) }[1]
            bm.getPixel(180 + 35, 400 - top)
        }
        touch(b.cameraView, 180f, 60f); ShadowLooper.idleMainLooper()
        // A tap at y 60 leaves the sample pixel fully transparent, so no ring is drawn there.
        assertEquals(0, ring())
        touch(b.cameraView, 180f, 400f); ShadowLooper.idleMainLooper()
        // A tap at y 400 draws a white ring through the sample point.
        assertEquals(0xffffff, ring() and 0xffffff)
        shadowOf(camera(a)).invokeAutoFocusCallback(true, camera(a)); ShadowLooper.idleMainLooper()
        // A successful autofocus callback redraws the ring with green dominant over red.
        assertTrue(Color.green(ring()) > 2 * Color.red(ring()))
        assertEquals(View.VISIBLE, b.llZoom.visibility)

        b.imgCameraSwitch.performClick()
        // After the switch, camera id 1 is open and the light button is hidden.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        assertEquals(View.GONE, b.imgLight.visibility)
        assertEquals(View.VISIBLE, b.guideLineView.visibility)
        SharePreferenceUtils.saveReferenceLineStatus(app, false)
        // Guide lines are read again on resume, so the saved false hides them.
        opened.last().pause().resume()
        assertEquals(View.GONE, b.guideLineView.visibility)
    }

    /** The guide comes first, then the picker saves the days and shows them next time. */
    @Test fun scheduleGuideFirstThenSelectSavesDays() {
        val a = open()
        menu(a, "日程")
        assertEquals("打卡日程", shadowOf(dialog()).title.toString())
        // The first visit shows the 打卡日程 guide; confirming it leads to the day picker.
        press()
        shadowOf(dialog()).clickOnItem(0); shadowOf(dialog()).clickOnItem(2); press()
        // The stored list has 8 entries, and picker position i is saved at index i + 1, so
        // positions 0 and 2 set indexes 1 and 3.
        assertEquals(listOf(false, true, false, true, false, false, false, false), SharePreferenceUtils.getDayList(app).toList())
        menu(a, "日程")
        assertEquals("选择打卡日", shadowOf(dialog()).title.toString())
        // Later visits skip the guide and show the saved days as checked.
        assertTrue(dialog().listView.isItemChecked(2))
    }

    /** GPS tip (忽略; settings, hidden on return only with GPS on); back closes the watermark sheet first, then leaves only on confirm. */
    @Test fun gpsTipAndBackConfirm() {
        val lm = app.getSystemService(LocationManager::class.java)
        // GPS is off before open, so the location tip shows.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val a = open(); val b = a.binding!!
        assertEquals(View.VISIBLE, b.clLocTip.visibility)
        b.tvLocIgnore.performClick()
        assertEquals(View.GONE, b.clLocTip.visibility)
        val a2 = reopen(a.intent); val b2 = a2.binding!!
        b2.tvLocSetting.performClick()
        val settings = shadowOf(a2).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)
        // Returning from settings rechecks GPS whatever the result code; while GPS is still off,
        // the tip stays.
        shadowOf(a2).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(View.VISIBLE, b2.clLocTip.visibility)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(a2).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(View.GONE, b2.clLocTip.visibility)

        // These steps use the first instance a, which is still alive beside a2.
        b.tvWater.performClick()
        assertTrue(b.tmvWatermark.isOpenedForDialog())
        // The first back only closes the watermark sheet.
        a.onBackPressed()
        assertFalse(b.tmvWatermark.isOpenedForDialog())
        a.onBackPressed()
        assertEquals("是否退出该页面？", message())
        // The negative button keeps the page; only the positive button finishes it.
        press(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(a.isFinishing)
        a.onBackPressed(); press()
        assertTrue(a.isFinishing)
    }
}
