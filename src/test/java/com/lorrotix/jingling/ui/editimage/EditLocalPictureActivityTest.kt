/*
 * Drives the local-picture editor under Robolectric. One test goes from the camera's gallery pick
 * through the watermark panel and a filter to a saved JPEG whose pixels are checked. The other
 * forces a failed save and then destroys the editor. The companion helpers write a one-colour PNG
 * into app storage, start the editor and wait for its image view to get a drawable, and compare
 * colours per channel. VipActivityTest calls picture and open too.
 */
package com.lorrotix.jingling.ui.editimage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lorrotix.jingling.Constants
import com.lorrotix.jingling.R
import com.lorrotix.jingling.ui.camera.AfterFlow
import com.lorrotix.jingling.widget.FilterImageView
import com.lorrotix.jingling.widget.TemplateView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import kotlin.math.abs

/**
 * Both tests run with the resource qualifiers held in AfterFlow.SCREEN.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AfterFlow.SCREEN)
class EditLocalPictureActivityTest {

    /** The camera's gallery pick opens the editor; a filter greys the picture; 保存 writes a JPEG with the watermark. */
    @Test
    fun pickedPictureIsFilteredAndSavedWithWatermark() {
        val rec = AfterFlow.openCamera().get()
        AfterFlow.click(rec, R.id.tv_galley)
        // The pending pick request is taken here and its intent is handed back to receiveResult,
        // which routes the picked URI to the request that asked for it; the editor that this
        // starts is then read as the next started activity.
        val pick = shadowOf(rec).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(rec).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture()))
        val edit = open(shadowOf(rec).nextStartedActivity)

        // With the watermark panel open, the first 保存 only closes the panel, so the editor must
        // still be running afterwards.
        AfterFlow.click(edit, R.id.ll_watermark)
        val mark = edit.findViewById<TemplateView>(R.id.tmv_watermark)
        assertTrue(mark.isOpenedForDialog)
        AfterFlow.click(edit, R.id.tv_save)
        assertFalse(mark.isOpenedForDialog)
        assertFalse(edit.isFinishing)

        AfterFlow.click(edit, R.id.ll_filter)
        // The filter list is reached through its dialog fragment, found by the tag "FilterDialog";
        // it must offer 11 entries, and position 3 is picked.
        val filters = (edit.supportFragmentManager.findFragmentByTag("FilterDialog") as DialogFragment).dialog as AlertDialog
        assertEquals(11, filters.listView.adapter.count)
        filters.listView.performItemClick(null, 3, 3)
        // Runs the work posted by the pick before the layout pass and the second 保存, which this
        // time finishes the editor.
        ShadowLooper.idleMainLooper()
        AfterFlow.shown(edit)
        AfterFlow.click(edit, R.id.tv_save)
        assertTrue(edit.isFinishing)

        // getPath("", "x") only supplies the save folder; single() fails unless exactly one
        // "daka_" file is in it.
        val saved = File(Constants.getPath("", "x")).parentFile!!.listFiles { f -> f.name.startsWith("daka_") }!!.single()
        val out = saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // A point 10 px in from the top-right corner, drawn from (200, 100, 50), must lie within
        // 11 of (125, 125, 125) in each channel.
        assertTrue(near(out.getPixel(out.width - 10, 10), Color.rgb(125, 125, 125)))
        // One pixel near 0xFF3B83EB anywhere in the left 200 columns, on any row, is enough to
        // pass.
        assertTrue((0 until out.height).any { y -> (0 until 200).any { near(out.getPixel(it, y), 0xFF3B83EB.toInt()) } })
    }

    /** 保存 that cannot write keeps the editor open; a closed editor has left the event bus. */
    @Test
    fun failedSaveKeepsEditorAndClosedEditorLeavesBus() {
        // Starts the editor straight from an intent with the "uri" extra and keeps the controller,
        // so the lifecycle can be ended by hand.
        val controller = Robolectric.buildActivity(EditLocalPictureActivity::class.java,
            Intent(AfterFlow.app, EditLocalPictureActivity::class.java).putExtra("uri", picture())).setup()
        val edit = controller.get()
        AfterFlow.waitFor { edit.findViewById<FilterImageView>(R.id.img_picture).drawable != null }
        AfterFlow.shown(edit)
        // Inside galleryUnavailable the write fails; the toast must read 保存失败 and the editor must
        // stay open.
        AfterFlow.galleryUnavailable { AfterFlow.click(edit, R.id.tv_save) }
        assertEquals("保存失败", AfterFlow.toast())
        assertFalse(edit.isFinishing)
        // After destroy, the activity must no longer be registered on the default EventBus.
        controller.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(edit))
    }

    companion object {
        /** A 480x360 picture of one colour (200, 100, 50) in the app's files. */
        fun picture(): Uri {
            val file = File(AfterFlow.app.filesDir, "picked.png")
            val bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 100, 50)) }
            // Each call overwrites picked.png; PNG is lossless, so the pixels read back are
            // exactly (200, 100, 50).
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return Uri.fromFile(file)
        }

        /** Starts the editor and waits for Glide to show the picture. */
        fun open(intent: Intent): EditLocalPictureActivity {
            val edit = AfterFlow.started(intent) as EditLocalPictureActivity
            AfterFlow.waitFor { edit.findViewById<FilterImageView>(R.id.img_picture).drawable != null }
            return AfterFlow.shown(edit)
        }

        /**
         * Compares red, green and blue by shifting 16, 8 and 0 bits and masking one byte, ignoring
         * alpha; each difference must be under 12, so (130, 120, 128) is near 0xFF7D7D7D
         * (differences 5, 5, 3) but (140, 125, 125) is not.
         */
        fun near(a: Int, b: Int) = listOf(16, 8, 0).all { abs((a shr it and 255) - (b shr it and 255)) < 12 }
    }
}
