/*
 * Checks the report tab of MainActivity. A report written in the write screen is listed on return,
 * selected and moved into the gallery, and a seeded report is deleted only after a confirm dialog.
 * Each test instance has one controller, which openReportTab sets up, so that call must come
 * before any view lookup. Files under REPORT_BIN are read directly to see what each action did.
 */
package com.lorrotix.jingling.ui.editimage

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrotix.jingling.Constants
import com.lorrotix.jingling.R
import com.lorrotix.jingling.dialog.TipStyleTwoDialog
import com.lorrotix.jingling.ui.MainActivity
import com.lorrotix.jingling.ui.camera.AfterFlow
import com.lorrotix.jingling.utils.PathUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReportImageFragmentTest {

    /**
     * Built here but not set up; JUnit makes a new instance per test, so each test gets its own
     * MainActivity.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * A getter, so each use looks the list up again and reflects the current rows.
     */
    private val list get() = main.get().findViewById<RecyclerView>(R.id.report_image_list)!!

    /** The empty report tab → 写报告 → the report is listed on return → select → 保存 moves it to the gallery. */
    @Test
    fun writtenReportIsListedAndSavedToGallery() {
        openReportTab()
        assertEquals(View.VISIBLE, visibility(R.id.empty_view))
        AfterFlow.click(main.get(), R.id.tv_to_write_image)
        val write = AfterFlow.started(shadowOf(main.get()).nextStartedActivity)
        AfterFlow.click(write, R.id.tv_report_create)
        // An empty report is refused with a toast, and the write screen stays.
        assertEquals("请输入汇报内容", AfterFlow.toast())
        write.findViewById<EditText>(R.id.et_report_content).setText("今日巡查完成")
        AfterFlow.click(write, R.id.tv_report_create)
        assertTrue(write.isFinishing)

        // The pause and resume make the tab reload; the new report only shows after it.
        main.pause().resume()
        AfterFlow.shown(main.get())
        // single() fails unless the report folder holds exactly one file.
        val report = reports().single()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.INVISIBLE, visibility(R.id.empty_view))
        assertEquals(View.INVISIBLE, visibility(R.id.tv_save))
        AfterFlow.tap(list.getChildAt(0))
        assertTrue(list.getChildAt(0).findViewById<View>(R.id.select_indicator).isSelected)
        assertEquals(View.VISIBLE, visibility(R.id.tv_save))
        // A 保存 that cannot write must leave both the file and the row in place.
        AfterFlow.galleryUnavailable { AfterFlow.click(main.get(), R.id.tv_save) }
        assertTrue(report.exists())
        assertEquals(1, list.adapter!!.itemCount)
        AfterFlow.tap(list.getChildAt(0))
        AfterFlow.click(main.get(), R.id.tv_save)
        // A successful 保存 moves the file: it is gone from the report folder, and a non-empty copy
        // of the same name is at the gallery path.
        assertFalse(report.exists())
        assertTrue(File(Constants.getPath("", report.name)).length() > 0)
        assertEquals(View.INVISIBLE, visibility(R.id.tv_save))
        assertEquals(View.INVISIBLE, visibility(R.id.tv_delete))
    }

    /** A second tap deselects; 删除 asks in TipStyleTwoDialog: 取消 keeps the file, 删除 removes it. */
    @Test
    fun deleteAsksFirst() {
        // Seeds a 10-byte report before the tab opens, so the list starts with one row.
        val report = File(PathUtils.getFilePath(AfterFlow.app, PathUtils.REPORT_BIN + File.separator), "report_1.jpg")
        report.writeBytes(ByteArray(10))
        openReportTab()
        AfterFlow.tap(list.getChildAt(0))
        AfterFlow.tap(list.getChildAt(0))
        // Two taps toggle the row back to unselected, which hides 删除.
        assertEquals(View.INVISIBLE, visibility(R.id.tv_delete))
        AfterFlow.tap(list.getChildAt(0))
        AfterFlow.click(main.get(), R.id.tv_delete)
        val ask = ShadowDialog.getLatestDialog() as TipStyleTwoDialog
        assertEquals("是否确定删除选定的所有照片?", ask.findViewById<TextView>(R.id.tv_tip_two_title).text)
        AfterFlow.tap(ask.findViewById(R.id.tv_tip_two_cancel))
        assertTrue(!ask.isShowing && report.exists())
        AfterFlow.click(main.get(), R.id.tv_delete)
        AfterFlow.tap(ask.findViewById(R.id.tv_tip_two_confirm))
        assertFalse(report.exists())
        // Confirming removes both the file and its row, and the emptied selection hides 删除.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.INVISIBLE, visibility(R.id.tv_delete))
    }

    private fun openReportTab() {
        // setup runs create, start and resume; the report tab is then chosen and laid out.
        AfterFlow.shown(main.setup().get())
        AfterFlow.click(main.get(), R.id.tv_tabReport)
        AfterFlow.shown(main.get())
    }

    private fun visibility(id: Int) = main.get().findViewById<View>(id)!!.visibility

    /**
     * listFiles gives null when the folder is missing, so the !! fails unless the folder exists.
     */
    private fun reports() = File(PathUtils.getFilePath(AfterFlow.app, PathUtils.REPORT_BIN)).listFiles()!!.toList()
}
