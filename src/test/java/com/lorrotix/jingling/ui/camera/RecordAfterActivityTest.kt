/*
 * Robolectric tests of the after-capture screen, RecordAfterActivity. AfterFlow bundles the shared
 * steps: it sizes each started activity to 1080x1920 and drains the main looper, polls conditions,
 * opens the camera from the home screen with permissions granted, and turns a captured start
 * Intent into a running activity. The tests cover capture, the back key, save, retake and share
 * for a file path; share and save for a MediaStore uri alone; and video playback with seeking.
 * openAfter builds the screen for a new temporary photo through RecordAfterActivity.launcher.
 */
package com.lorrotix.jingling.ui.camera

import android.Manifest.permission.*
import android.app.Activity
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorrotix.jingling.Constants
import com.lorrotix.jingling.R
import com.lorrotix.jingling.ui.MainActivity
import com.lorrotix.jingling.utils.ImageSaveUtils
import com.lorrotix.jingling.widget.CameraView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Steps shared by the after-capture, VIP and report tests. */
internal object AfterFlow {
    /** The display that matches the 1080x1920 layout the tests give the screens. */
    const val SCREEN = "w360dp-h640dp-xxhdpi"
    /**
     * As a getter, it fetches the application afresh on each access instead of keeping one
     * instance.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns its argument so it can wrap a setup() call; idling the main looper afterwards runs
     * work the activity posted while starting.
     */
    fun <T : Activity> shown(a: T): T {
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        ShadowLooper.idleMainLooper()
        return a
    }

    /**
     * Polls for up to 10 seconds, sleeping 20 ms and running queued main-looper tasks between
     * checks, so results from background threads can arrive; the final assert fails the test on
     * timeout.
     */
    fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertTrue(cond())
    }

    /** MainActivity → tap the first template of 推荐 → the camera, permissions granted. */
    fun openCamera(): ActivityController<RecordedActivity> {
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val main = shown(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // The ViewPager2's first child is its internal RecyclerView, whose first child is the
        // first tab's page; the first watermark card on that page is clicked.
        val page = (main.findViewById<ViewPager2>(R.id.vp_template_page).getChildAt(0) as RecyclerView).getChildAt(0)
        page.findViewById<RecyclerView>(R.id.rc_watermark).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The camera activity is built from the Intent that MainActivity started, so it gets the
        // extras a real tap produces.
        val rec = Robolectric.buildActivity(RecordedActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        shown(rec.get())
        waitFor { CameraView.hasPermission }
        return rec
    }

    /**
     * Starts whichever activity the Intent's component names, so a test can follow a screen change
     * without naming the target class.
     */
    fun started(intent: Intent) = shown(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get())

    fun click(a: Activity, id: Int) = tap(a.findViewById(id))

    fun tap(v: View?) { v!!.performClick(); ShadowLooper.idleMainLooper() }

    fun answer(which: Int) = tap(ShadowAlertDialog.getLatestAlertDialog().getButton(which))

    /**
     * Depth-first search where any stops at the first TextView whose text matches; the result
     * tells whether something was clicked.
     */
    fun clickText(v: View, text: String): Boolean = when {
        v is TextView && v.text.toString() == text -> v.performClick().let { true }
        v is ViewGroup -> (0 until v.childCount).any { clickText(v.getChildAt(it), text) }
        else -> false
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Runs [block] while the gallery folder cannot be written: a plain file stands in its place. */
    fun galleryUnavailable(block: () -> Unit) {
        // The gallery folder is taken as the parent of a path that Constants.getPath builds for a
        // dummy name.
        val dir = File(Constants.getPath("", "x")).parentFile!!
        val kept = File(dir.parentFile, "gallery.kept")
        // The folder is moved aside and an empty plain file takes its name, so writes into it
        // fail. The finally block deletes that file and moves the folder back even when block
        // throws.
        dir.renameTo(kept); dir.writeText("")
        try { block() } finally { dir.delete(); kept.renameTo(dir) }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AfterFlow.SCREEN)
class RecordAfterActivityTest {

    /** A photo taken from the app's start is previewed; back is refused; 保存 moves it to the gallery. */
    @Test
    fun photoFromCameraIsSavedToGallery() {
        val rec = AfterFlow.openCamera().get()
        AfterFlow.click(rec, R.id.img_camera)
        // onDrawFrame is called directly with a null GL handle to run one frame after the capture
        // click; the activity started after it is the after-capture screen.
        rec.findViewById<CameraView>(R.id.camera_view).onDrawFrame(null)
        ShadowLooper.idleMainLooper()
        val after = AfterFlow.started(shadowOf(rec).nextStartedActivity)
        val photo = File(after.intent.getStringExtra("path")!!)
        assertTrue(photo.length() > 0)
        AfterFlow.waitFor { after.findViewById<ImageView>(R.id.img_preview)!!.drawable is BitmapDrawable }

        after.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("请先完成操作！", AfterFlow.toast())
        assertFalse(after.isFinishing)

        AfterFlow.click(after, R.id.tv_operation_save)
        assertEquals("保存成功！", AfterFlow.toast())
        // Saving moves the photo rather than copying it: the temporary file is gone, and a
        // non-empty file with the same name is in the gallery folder.
        assertFalse(photo.exists())
        assertTrue(File(Constants.getPath("", photo.name)).length() > 0)
        assertTrue(after.isFinishing)
    }

    /** 重拍 asks first and finishes only on confirm; 分享 sends the file's content Uri through a chooser. */
    @Test
    fun retakeAsksAndShareSendsTheFile() {
        val after = openAfter(101)
        AfterFlow.click(after, R.id.tv_operation_repeat)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("重拍会丢失刚才录制的照片，确认重拍吗？", shadowOf(ask).message)
        // Cancelling keeps the screen open; only the positive button finishes it and deletes the
        // photo file.
        AfterFlow.answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(after.isFinishing)
        AfterFlow.click(after, R.id.tv_operation_repeat)
        AfterFlow.answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(after.isFinishing)
        assertFalse(File(after.path).exists())

        val share = openAfter(101)
        // as on a device, DCIM lies under the external storage root that the FileProvider serves
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).parentFile!!.toPath())
        AfterFlow.click(share, R.id.tv_operation_share)
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The Uri's authority is the app's FileProvider and its last segment is the photo's file
        // name, which ties the shared Uri to that exact file.
        assertEquals("content://com.lorrotix.jingling.fileprovider", "${uri.scheme}://${uri.authority}")
        assertEquals(File(share.intent.getStringExtra("path")!!).name, uri.lastPathSegment)
    }

    /** A photo handed on only by its MediaStore uri: 分享 sends that uri, 保存 confirms it without a crash. */
    @Test
    fun uriOnlyPhotoIsSharedAndSaved() {
        val uri = Uri.parse("content://media/external/images/media/7")
        var intent: Intent? = null
        // The ContextWrapper overrides startActivity to capture the launcher's Intent instead of
        // starting anything. The path is null, so only the uri identifies the photo.
        RecordAfterActivity.launcher(object : ContextWrapper(AfterFlow.app) {
            override fun startActivity(i: Intent) { intent = i }
        }, null, uri, 101)
        val after = AfterFlow.started(intent!!)
        AfterFlow.click(after, R.id.tv_operation_share)
        val send = shadowOf(after).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        AfterFlow.click(after, R.id.tv_operation_save)
        assertEquals("保存成功！", AfterFlow.toast())
        assertTrue(after.isFinishing)
    }

    /** A recorded clip loops in the video view; the seek bar seeks it; a tap pauses and shows the play mark. */
    @Test
    fun videoPlaysAndSeeks() {
        val path = Constants.getPath("record/", "daka_video_1.mp4")
        val after = AfterFlow.started(Intent(AfterFlow.app, RecordAfterActivity::class.java).putExtra("path", path))
        // Advances the main looper by one second, so posted and delayed startup work runs before
        // the checks.
        shadowOf(after.mainLooper).idleFor(java.time.Duration.ofSeconds(1))
        val video = after.findViewById<android.widget.VideoView>(R.id.video_view)
        assertEquals(path, shadowOf(video).videoURIString)
        assertEquals(View.GONE, after.findViewById<View>(R.id.img_preview).visibility)
        // 65400 ms is 65 whole seconds, so the total-time label reads 01:05 and the leftover 400
        // ms is dropped.
        shadowOf(video).setDuration(65400)
        // The stub MediaPlayer turns start and setLooping into no-ops, so the prepared callback
        // runs without real playback.
        shadowOf(video).onPreparedListener.onPrepared(object : android.media.MediaPlayer() {
            override fun start() {}
            override fun setLooping(looping: Boolean) {}
        })
        assertEquals("01:05", after.findViewById<TextView>(R.id.tv_total_time).text.toString())
        AfterFlow.tap(video)
        val seekBar = after.findViewById<android.widget.SeekBar>(R.id.seek_bar)
        // The stop-tracking callback is invoked by hand, as at the end of a drag, after which the
        // video position must equal the bar's 30000.
        seekBar.progress = 30000
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertEquals(30000, video.currentPosition)
        AfterFlow.tap(video)
        assertFalse(video.isPlaying)
        assertEquals(View.VISIBLE, after.findViewById<View>(R.id.img_play).visibility)
    }

    companion object {
        /** RecordAfterActivity opened with its launcher's Intent for a fresh photo of [watermarkId]. */
        fun openAfter(watermarkId: Int): RecordAfterActivity {
            // System.nanoTime gives each temporary file its own name, so calls within one test get
            // separate photos. A 40x30 bitmap is written, so the screen has a real file to show,
            // save, share or delete.
            val path = Constants.getTempPath("", "daka_" + System.nanoTime() + ".jpg")
            ImageSaveUtils.saveBitmap(path, android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888))
            var intent: Intent? = null
            RecordAfterActivity.launcher(object : ContextWrapper(AfterFlow.app) {
                override fun startActivity(i: Intent) { intent = i }
            }, path, watermarkId)
            return AfterFlow.started(intent!!) as RecordAfterActivity
        }
    }
}
