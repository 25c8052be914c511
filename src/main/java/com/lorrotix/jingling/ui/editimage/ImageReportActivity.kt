/*
 * Renders the typed title and content into a white JPEG under the report folder from PathUtils.
 * The create button checks the content, picks a timestamped file name and calls writeReport, which
 * lays out the text, sizes the bitmap to fit, draws and compresses it.
 */
package com.lorrotix.jingling.ui.editimage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.lorrotix.jingling.R
import com.lorrotix.jingling.utils.PathUtils
import com.lorrotix.jingling.utils.ToastUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 写汇报：把输入的标题和内容画成白底图片，存为 JPEG 到 PathUtils.REPORT_BIN
 */
class ImageReportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_report)
        val etTitle = findViewById<EditText>(R.id.et_report_title)
        val etContent = findViewById<EditText>(R.id.et_report_content)
        findViewById<View>(R.id.tv_report_create).setOnClickListener {
            val content = etContent.text.toString()
            // Only blank content is refused; an empty title just drops the title block.
            if (content.isBlank()) {
                ToastUtil.showToast(this, "请输入汇报内容")
                return@setOnClickListener
            }
            val dir = PathUtils.getFilePath(this, PathUtils.REPORT_BIN + File.separator)
            // The name carries the millisecond time, so reports made at different milliseconds get
            // different files.
            val file = File(dir + "report_" + System.currentTimeMillis() + ".jpg")
            if (writeReport(etTitle.text.toString().trim(), content.trim(), file)) {
                ToastUtil.showToast(this, "生成成功")
                finish()
            } else {
                // Removes a partial file when writing fails.
                file.delete()
                ToastUtil.showToast(this, "生成失败")
            }
        }
    }

    /**
     * 标题（可为空）居中在上，内容在下，宽 1080 像素，高随文字
     */
    @Suppress("DEPRECATION")
    private fun writeReport(title: String, content: String, file: File): Boolean {
        val width = 1080
        val padding = 64
        // 952 pixels of text width between the 64-pixel margins.
        val textWidth = width - padding * 2
        val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 56f
            isFakeBoldText = true
        }
        val contentPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            textSize = 42f
        }
        val titleLayout = if (title.isEmpty()) null
        else StaticLayout(title, titlePaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.2f, 0f, false)
        val contentLayout = StaticLayout(content, contentPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0f, false)
        // The title block adds half the padding, 32 pixels, as a gap before the content.
        val titleHeight = if (titleLayout == null) 0 else titleLayout.height + padding / 2

        // Height is both margins plus the title block plus the content: a 134-pixel title and
        // 400-pixel content give 128 + 166 + 400 = 694.
        val bitmap = Bitmap.createBitmap(width, padding * 2 + titleHeight + contentLayout.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.translate(padding.toFloat(), padding.toFloat())
        if (titleLayout != null) {
            titleLayout.draw(canvas)
            canvas.translate(0f, titleHeight.toFloat())
        }
        contentLayout.draw(canvas)
        return try {
            // Returns compress's own result, and use closes the stream even when compress throws.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: IOException) {
            false
        } finally {
            // Recycles in finally, after compress is done with the bitmap, whether writing
            // succeeded or not.
            bitmap.recycle()
        }
    }
}
