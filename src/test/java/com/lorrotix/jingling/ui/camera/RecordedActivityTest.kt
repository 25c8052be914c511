/*
 * Robolectric tests drive RecordedActivity the way a user reaches it. Each test grants six
 * permissions, builds MainActivity, clicks the first template card and builds RecordedActivity
 * from the Intent that click queued. The helpers lay views out at the display size of the 360x780
 * dp qualifier and pump the main looper. Recording timers advance in real time, so waitFor polls
 * against the wall clock. The tests check that a photo carries the watermark's pixels, that the
 * recording clock stops while paused, the 2 s minimum recording length, that teardown stops
 * recording, and filter cycling by swipe.
 */
package com.lorrotix.jingling.ui.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrotix.jingling.R
import com.lorrotix.jingling.ui.MainActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class RecordedActivityTest {

    /**
     * Forces one measure and layout pass at the exact display size, so child views get real
     * bounds, then idles the looper so callbacks posted during layout run. Without this the
     * RecyclerView may have no bound holders, and the !! on findViewHolderForAdapterPosition(0)
     * would throw.
     */
    private fun layout(activity: Activity) {
        val m = activity.resources.displayMetrics
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, m.widthPixels, m.heightPixels)
        ShadowLooper.idleMainLooper()
    }

    /** All granted; MainActivity → first template card → RecordedActivity with the Intent it started. */
    private fun openCamera(): ActivityController<RecordedActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        layout(main)
        main.findViewById<RecyclerView>(R.id.rc_watermark).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity consumes the Intent queued by the card click, so RecordedActivity
        // gets the same extras it would get in the app.
        val controller = Robolectric.buildActivity(RecordedActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        layout(controller.get())
        // The second pass runs after the looper has executed callbacks posted by the first, so
        // views resized by those callbacks end up with final bounds.
        layout(controller.get())
        return controller
    }

    /**
     * Checks done, and while it is false sleeps 20 ms and idles the main looper until millis of
     * real time have passed. It never fails on timeout, so callers assert afterwards, and
     * waitFor(n) { false } acts as a fixed delay that still pumps the looper.
     */
    private fun waitFor(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /**
     * One pointer at (x, 5) with down time and event time both set to now. Callers send only DOWN
     * and UP, so the view measures a swipe as the difference between the two x values.
     */
    private fun touch(view: View, action: Int, x: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5f, 0))

    private fun swipe(view: View, fromX: Float, toX: Float) {
        touch(view, MotionEvent.ACTION_DOWN, fromX)
        touch(view, MotionEvent.ACTION_UP, toX)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Takes the next started Intent, requires it to target RecordAfterActivity, then builds that
     * activity and checks that its path property equals the Intent's "path" extra. Because
     * nextStartedActivity consumes the Intent, each capture can be checked only once.
     */
    private fun afterActivity(activity: Activity): Intent {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RecordAfterActivity::class.java.name, started.component!!.className)
        assertEquals(started.getStringExtra("path"), Robolectric.buildActivity(RecordAfterActivity::class.java, started).setup().get().path)
        return started
    }

    /** The photo tab saves a JPEG with the watermark's pixels at the overlay's offsets; RecordAfterActivity opens it. */
    @Test
    fun photoCarriesWatermark() {
        val activity = openCamera().get()
        val b = activity.binding!!
        // Clicking the shutter only requests a photo; the capture completes when onDrawFrame(null)
        // delivers a frame.
        b.imgCamera.performClick()
        val mark = b.tmvWatermark.getWatermarkBitmap()!!
        val left = b.tmvWatermark.getLeftDistance()
        val top = b.tmvWatermark.getTopDistance()
        b.cameraView.onDrawFrame(null)
        val bytes = File(afterActivity(activity).getStringExtra("path")!!).readBytes()
        val photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The saved JPEG must have exactly the preview view's pixel size, so the overlay offsets
        // map one to one onto photo pixels.
        assertEquals(b.cameraView.width to b.cameraView.height, photo.width to photo.height)
        var diff = 0L
        var sum = 0L
        // Samples every third pixel of the watermark in both directions, comparing blue, green and
        // red (shifts 0, 8, 16) against the photo at the overlay's left/top offsets.
        for (y in 0 until mark.height step 3) for (x in 0 until mark.width step 3) {
            val m = mark.getPixel(x, y)
            val p = photo.getPixel(left + x, top + y)
            for (s in intArrayOf(0, 8, 16)) {
                // Premultiplies the channel by alpha, which is the mark drawn over black. For
                // example, red 200 at alpha 128 gives 200*128/255 = 100.
                val c = (m shr s and 255) * (m ushr 24) / 255
                diff += Math.abs(c - (p shr s and 255))
                sum += c
            }
        }
        // Passes when the total absolute error is under 5% of the total expected intensity. For
        // example, sum 10000 allows diff up to 499.
        assertTrue("diff $diff of $sum", diff * 20 < sum)
    }

    /** The camera on the 视频打卡 tab, recording for its first second. */
    private fun recordOneSecond(): ActivityController<RecordedActivity> {
        val controller = openCamera()
        val b = controller.get().binding!!
        // A tap at x = 5 hits the leftmost wheel entry, which the later recording assertions
        // depend on.
        touch(b.mwvWheelView, MotionEvent.ACTION_DOWN, 5f)
        touch(b.mwvWheelView, MotionEvent.ACTION_UP, 5f)
        b.imgCamera.performClick()
        waitFor(3000) { b.tvRecordingTime.text == "00:01" }
        return controller
    }

    /** User pause and the page's own pause keep the clock still; <2 s is dropped, >2 s opens the mp4. */
    @Test
    fun recordsVideo() {
        val controller = recordOneSecond()
        val activity = controller.get()
        val b = activity.binding!!
        b.tvRecordingPause.performClick()
        // Waits 1.2 s without a condition to prove that the clock stays at 00:01 while the user
        // pause is active.
        waitFor(1200) { false }
        assertEquals("00:01", b.tvRecordingTime.text.toString())
        b.tvRecordingPause.performClick()
        // The lifecycle pause comes right after the user resumes, so the page's own pause must
        // also stop the clock.
        controller.pause()
        waitFor(1200) { false }
        assertEquals("00:01", b.tvRecordingTime.text.toString())
        controller.resume()
        // After resume, recording continues only once autoPausing clears; stopping before that
        // could race the restart.
        waitFor(2000) { !activity.recordRunnable.autoPausing }
        b.imgStopRecord.performClick()
        // About one second has been recorded, so stopping must show "录像时间太短" and start no
        // activity.
        waitFor(3000) { ShadowToast.getTextOfLatestToast() == "录像时间太短" }
        assertEquals("录像时间太短", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        b.imgCamera.performClick()
        // A fresh recording reaches 00:02, which is enough to be kept and opened as an mp4.
        waitFor(4000) { b.tvRecordingTime.text == "00:02" }
        b.imgStopRecord.performClick()
        waitFor(5000) { shadowOf(activity).peekNextStartedActivity() != null }
        val path = afterActivity(activity).getStringExtra("path")!!
        assertTrue(path, path.endsWith(".mp4") && File(path).parentFile!!.name == "record")
    }

    /** Leaving the page mid-recording ends the recording instead of leaving it running. */
    @Test
    fun leavingEndsRecording() {
        val controller = recordOneSecond()
        val activity = controller.get()
        // Runs the whole teardown in one chain; the runnable must then clear recordFlag by itself
        // within 3 s.
        controller.pause().stop().destroy()
        waitFor(3000) { !activity.recordRunnable.recordFlag }
        assertFalse(activity.recordRunnable.recordFlag)
    }

    /** Swipe left → next filter, right from NONE wraps to the last; a short move changes nothing. */
    @Test
    fun filterSwipe() {
        val preview = openCamera().get().binding!!.cameraView
        // A leftward drag of 280 px moves from NONE to the next filter.
        swipe(preview, 300f, 20f)
        assertEquals("当前滤镜切换为--VIVID", ShadowToast.getTextOfLatestToast())
        swipe(preview, 20f, 300f)
        // The first rightward swipe goes back to NONE, and the second wraps to the last filter.
        swipe(preview, 20f, 300f)
        assertEquals("当前滤镜切换为--ROMANCE", ShadowToast.getTextOfLatestToast())
        // A 10 px drag is under the swipe threshold, so no toast appears and the count stays at
        // the three from the earlier swipes.
        swipe(preview, 300f, 290f)
        assertEquals(3, ShadowToast.shownToastCount())
    }
}
