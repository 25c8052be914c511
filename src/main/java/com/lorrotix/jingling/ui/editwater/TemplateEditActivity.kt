/*
 * Edits a copy of a template watermark: a preview card and one row per field are rebuilt from the
 * copy after every change. Tapping an editable row records its index and opens the attribute
 * editor; the result callback writes the returned text into the title or that row and rebuilds.
 * Save posts the edited copy on the default EventBus and closes; the copy and the edit index are
 * kept in the saved state across re-creation.
 */
package com.lorrotix.jingling.ui.editwater

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.lorrotix.jingling.adUtils.UIUtils
import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark
import com.lorrotix.jingling.widget.TemplateView
import org.greenrobot.eventbus.EventBus

/**
 * @Description: 水印编辑：标题与文字行逐项编辑（TemplateEditAttrActivity），保存后经 EventBus 发出新水印
 */
class TemplateEditActivity : AppCompatActivity() {
    private lateinit var watermark: TemplateWatermark
    /** 正在编辑的行，-1 为标题 */
    private var editIndex = -1
    private lateinit var previewBox: FrameLayout
    private lateinit var rowBox: LinearLayout

    /**
     * The index is read when the result arrives, not when the row was tapped, so it must survive
     * re-creation; onSaveInstanceState keeps it.
     */
    private val attrLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val text = TemplateEditAttrActivity.backResult(result) ?: return@registerForActivityResult
        // -1 is the title; any other value is the index of an editable text row.
        if (editIndex < 0) {
            watermark.title = text
        } else {
            watermark.rows[editIndex].value = text
        }
        showWatermark()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edits go to a copy, so the template in its group stays as it was.
        val data: TemplateWatermark? = savedInstanceState?.getParcelable<TemplateWatermark>(KEY_EDITING)
            ?: intent.getParcelableExtra<TemplateWatermark>("watermark_id")?.copy()
        // With neither saved state nor an intent extra there is nothing to edit, so the screen
        // closes.
        if (data == null) {
            finish()
            return
        }
        watermark = data
        // Falls back to -1, the title, on a fresh start.
        editIndex = savedInstanceState?.getInt(KEY_INDEX, -1) ?: -1

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val header = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
        header.addView(textView("返回", 15f, Color.parseColor("#333333")).apply {
            setOnClickListener { finish() }
        })
        header.addView(textView("编辑水印", 17f, Color.parseColor("#333333")).apply {
            gravity = Gravity.CENTER
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(textView("保存", 15f, Color.parseColor("#3B83EB")).apply {
            setOnClickListener {
                // Nothing is posted on 返回, so leaving that way drops the edits.
                EventBus.getDefault().post(watermark)
                finish()
            }
        })
        root.addView(header)

        previewBox = FrameLayout(this).apply {
            setBackgroundColor(Color.parseColor("#5B6B7B"))
            setPadding(UIUtils.dip2px(context, 12f), UIUtils.dip2px(context, 12f), UIUtils.dip2px(context, 12f), UIUtils.dip2px(context, 12f))
        }
        root.addView(previewBox, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(this, 180f)))

        rowBox = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Zero height with weight 1 gives the scrolling rows all the height left under the header
        // and preview.
        root.addView(ScrollView(this).apply { addView(rowBox) },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        showWatermark()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the edited copy, so pending edits and the row being edited survive re-creation.
        outState.putParcelable(KEY_EDITING, watermark)
        outState.putInt(KEY_INDEX, editIndex)
    }

    /** 预览与各行：标题、文字行可编辑，时间、地点自动 */
    private fun showWatermark() {
        // Both boxes are cleared first, so calling this after each edit does not stack duplicate
        // views.
        previewBox.removeAllViews()
        previewBox.addView(TemplateView.createCard(this, watermark), FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))

        rowBox.removeAllViews()
        // The title row uses index -1, matching editIndex's title value.
        addRow("标题", watermark.title, -1)
        watermark.rows.forEachIndexed { index, row ->
            when (row.type) {
                // Time and place rows get a null index, so they show fixed text and cannot be
                // tapped.
                TemplateWatermark.ROW_TIME -> addRow(row.label, "自动（当前时间）", null)
                TemplateWatermark.ROW_PLACE -> addRow(row.label, "自动（当前位置）", null)
                else -> addRow(row.label, row.value ?: "", index)
            }
        }
    }

    /** index 为 null 的行不可编辑 */
    private fun addRow(label: String, value: String, index: Int?) {
        val line = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, UIUtils.dip2px(context, 4f), 0, UIUtils.dip2px(context, 4f))
        }
        line.addView(textView(label, 15f, Color.parseColor("#333333")),
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        // Editable rows get a trailing arrow mark; fixed rows show the value alone.
        line.addView(textView(if (index != null) "$value  >" else value, 14f, Color.parseColor("#999999")))
        if (index != null) {
            line.setOnClickListener {
                // Set before launching, so the result callback knows which field to update.
                editIndex = index
                TemplateEditAttrActivity.launcher(this, attrLauncher, label)
            }
        }
        rowBox.addView(line)
    }

    /**
     * Shared builder for labels, with size in sp and 16 by 12 dp padding.
     */
    private fun textView(text: String, sizeSp: Float, color: Int) = TextView(this).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(color)
        setPadding(UIUtils.dip2px(context, 16f), UIUtils.dip2px(context, 12f), UIUtils.dip2px(context, 16f), UIUtils.dip2px(context, 12f))
    }


    companion object {
        private const val KEY_EDITING = "editing_watermark"
        private const val KEY_INDEX = "editing_index"
    }
}
