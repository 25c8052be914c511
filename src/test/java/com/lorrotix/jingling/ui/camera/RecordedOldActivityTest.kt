/*
 * Robolectric tests cover RecordedOldActivity, opened through its launcher from a plain host
 * Activity with every permission granted. The single controller field is torn down in tearDown,
 * unless a test already destroyed it and set it to null. The tests check watermark swapping
 * through EventBus, photo saving through MediaStore, a burst save that fails, and teardown during
 * recording. For the photo test, FakeMedia is registered as the "media" provider, and the content
 * resolver's output stream for id 7 is scripted first to fail and then to write a cache file that
 * the test decodes.
 */
package com.lorrotix.jingling.ui.camera

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import com.standin.billing.BillingClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark
import com.lorrotix.jingling.bean.templateWatermark.WaterMarkTemplateGroup
import com.lorrotix.jingling.ui.mine.SettingActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordedOldActivityTest {
    /**
     * Nullable so tests that destroy the activity themselves can clear it, which keeps tearDown
     * from destroying it twice.
     */
    private var controller: ActivityController<RecordedOldActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        // Resets the VIP flag and the RxJava scheduler hook that the burst test installs.
        BillingClient.setPaidForTest(false); RxJavaPlugins.reset()
    }

    /** launcher opens the screen with the template; EventBus swaps it; the menu opens settings. */
    @Test
    fun launcherShowsWatermarkAndTakesEvents() {
        val old = open(WaterMarkTemplateGroup.workMarkTemplateGroup.templateWatermarks[0])
        // Each template's watermarkId is compared directly, so the screen shows the template it
        // was launched with.
        assertEquals(101, old.binding.tmvWatermark.watermarkId)
        // Posting a different template changes the shown watermark by the next line, with no
        // looper idle in between.
        EventBus.getDefault().post(WaterMarkTemplateGroup.lifeMarkTemplateGroup.templateWatermarks[0])
        assertEquals(201, old.binding.tmvWatermark.watermarkId)
        old.binding.imgGoSetting.performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(old).nextStartedActivity.component!!.className)
        controller!!.pause().stop().destroy()
        controller = null
        // After destroy the activity must no longer be registered with EventBus.
        assertFalse(EventBus.getDefault().isRegistered(old))
    }

    /** A photo is saved through MediaStore with the watermark burned in and reaches RecordAfterActivity. */
    @Test
    fun photoReachesRecordAfter() {
        // Registers FakeMedia under the media authority, so MediaStore inserts and queries in this
        // test resolve to it.
        Robolectric.setupContentProvider(FakeMedia::class.java, "media")
        val saved = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg")
        val media = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        // Id 7 matches what FakeMedia.insert returns, so the scripted streams below serve the
        // page's own insert.
        val photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)
        // The first save gets a stream supplier that throws, so the page shows "保存失败" and starts
        // nothing.
        media.registerOutputStreamSupplier(photoUri) { throw java.io.FileNotFoundException("full") }
        val old = open(WaterMarkTemplateGroup.newYearTemplateGroup.templateWatermarks[1])
        old.binding.imgCamera.performClick()
        old.binding.cameraView.onDrawFrame(null)
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(old).nextStartedActivity)
        media.registerOutputStreamSupplier(photoUri) { saved.outputStream() }
        val view = old.binding.tmvWatermark
        val left = view.leftDistance
        val top = view.topDistance
        old.binding.imgCamera.performClick()
        // The watermark view is hidden between the shutter click and the frame, then shown again
        // once the frame arrives.
        assertEquals(View.GONE, view.visibility)
        old.binding.cameraView.onDrawFrame(null)
        assertEquals(View.VISIBLE, view.visibility)
        val intent = shadowOf(old).nextStartedActivity
        assertEquals(RecordAfterActivity::class.java.name, intent.component!!.className)
        assertEquals(302, intent.getIntExtra("watermark_id", 0))
        // The uri extra is exactly the URI FakeMedia.insert returned, and path is the file its
        // query reports.
        assertEquals("content://media/external/images/media/7", intent.getParcelableExtra<Uri>("uri").toString())
        assertEquals(saved.path, intent.getStringExtra("path"))
        val photo = saved.inputStream().use { BitmapFactory.decodeStream(it) }
        // Samples 3 px inside the overlay's top-left corner in the saved file; red must dominate
        // there.
        val mark = photo.getPixel(left + 3, top + 3)
        assertTrue(Color.red(mark) > 180 && Color.green(mark) < 90)
        // A pixel near the top-right corner must have almost no red.
        assertTrue(Color.red(photo.getPixel(photo.width - 3, 3)) < 30)
        val after = Robolectric.buildActivity(RecordAfterActivity::class.java, intent).setup().get()
        // RecordAfterActivity accepts this Intent and does not finish during setup.
        assertFalse(after.isFinishing)
    }

    /** A grid that cannot be written keeps the shots and says so. */
    @Test
    fun burstSaveFailureKeepsShots() {
        val old = AfterFlow.shown(open(WaterMarkTemplateGroup.workMarkTemplateGroup.templateWatermarks[0]))
        // A tap at 5/6 of the wheel's width selects the burst tab, as in the controls tests.
        old.binding.mwvWheelView.let { wheel(it, it.width * 5 / 6f) }
        // Each shot needs the shutter click followed by a frame.
        repeat(2) { old.binding.imgCamera.performClick(); old.binding.cameraView.onDrawFrame(null) }
        BillingClient.setPaidForTest(true)
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        AfterFlow.galleryUnavailable { AfterFlow.tap(old.binding.tvMoreImageSave) }
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertEquals(2, old.bitmaps.size)
    }

    /** Leaving the screen mid-recording ends the recording. */
    @Test
    fun leavingEndsRecording() {
        val old = AfterFlow.shown(open(WaterMarkTemplateGroup.workMarkTemplateGroup.templateWatermarks[0]))
        wheel(old.binding.mwvWheelView, 5f)
        old.binding.imgCamera.performClick()
        // recordRunnable and its recordFlag are private, so they are read by reflection; renaming
        // either breaks the test.
        val runnable = RecordedOldActivity::class.java.getDeclaredField("recordRunnable").apply { isAccessible = true }.get(old)
        val flag = runnable.javaClass.getDeclaredField("recordFlag").apply { isAccessible = true }
        AfterFlow.waitFor { old.binding.tvRecordingTime.text == "00:01" }
        controller!!.pause().stop().destroy()
        controller = null
        // After teardown the runnable must clear recordFlag by itself.
        AfterFlow.waitFor { !flag.getBoolean(runnable) }
    }

    /**
     * A tap at (x, 5), sent as DOWN and UP at the same point, then an idle so the selected mode
     * takes effect.
     */
    private fun wheel(v: View, x: Float) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5f, 0))
        ShadowLooper.idleMainLooper()
    }

    private fun open(watermark: TemplateWatermark): RecordedOldActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // launcher starts the screen from host, so the test builds RecordedOldActivity from the
        // Intent it queued rather than writing extras by hand.
        RecordedOldActivity.launcher(host, watermark)
        controller = Robolectric.buildActivity(RecordedOldActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Gives other threads 300 ms of real time, then idles so callbacks they posted to the main
        // looper run before the test touches views.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        return controller!!.get()
    }

    /** MediaStore stand-in: insert gives id 7, whose DATA column is cacheDir/photo.jpg. */
    class FakeMedia : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns id 7 for every insert, whatever the values.
         */
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, 7)
        /**
         * Ignores every argument and always returns one row whose DATA column is
         * cacheDir/photo.jpg, the file the test reads back.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(File(context!!.cacheDir, "photo.jpg").path)) }
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Update and delete change nothing and report zero rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }
}
