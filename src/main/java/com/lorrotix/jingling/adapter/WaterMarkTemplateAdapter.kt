/*
 * Builds each template card in code. onCreateViewHolder makes a padded frame holding a VIP badge
 * pinned top-end. onBindViewHolder swaps in a fresh preview from TemplateView.createCard, shows
 * the badge only for VIP templates, and sends taps to the callback with that template. The holder
 * keeps the preview it added, so the next bind on a recycled holder can remove it first.
 */
package com.lorrotix.jingling.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrotix.jingling.adUtils.UIUtils
import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark
import com.lorrotix.jingling.widget.TemplateView

/**
 * 水印模板列表：每个模板一张卡片（水印预览、VIP 标记），点击把模板交给回调
 */
class WaterMarkTemplateAdapter(
    private val context: Context,
    private val templateWatermarks: List<TemplateWatermark>,
    private val onTemplateClick: (TemplateWatermark) -> Unit
) : RecyclerView.Adapter<WaterMarkTemplateAdapter.TemplateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val preview = FrameLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = UIUtils.dip2px(context, 6f)
                rightMargin = UIUtils.dip2px(context, 6f)
            }
            minimumHeight = UIUtils.dip2px(context, 160f)
            setBackgroundColor(Color.parseColor("#5B6B7B"))
            val pad = UIUtils.dip2px(context, 6f)
            setPadding(pad, pad, pad, pad)
        }
        val vipMark = TextView(context).apply {
            text = "VIP"
            setTextColor(Color.parseColor("#5C3A00"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            typeface = Typeface.DEFAULT_BOLD
            setBackgroundColor(Color.parseColor("#F5C542"))
            setPadding(UIUtils.dip2px(context, 6f), UIUtils.dip2px(context, 2f), UIUtils.dip2px(context, 6f), UIUtils.dip2px(context, 2f))
        }
        preview.addView(vipMark, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        return TemplateViewHolder(preview, vipMark)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val watermark = templateWatermarks[position]
        // Without this removal a recycled holder would stack one more preview on every bind.
        holder.card?.let { holder.preview.removeView(it) }
        val card = TemplateView.createCard(context, watermark)
        // Index 0 puts the card first in drawing order, so the VIP badge added earlier is drawn on
        // top of it.
        holder.preview.addView(card, 0, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        holder.card = card
        holder.vipMark.visibility = if (watermark.isVip) View.VISIBLE else View.GONE
        // The listener is replaced on each bind, so a recycled holder reports the template it
        // shows now, not the one it showed before.
        holder.preview.setOnClickListener { onTemplateClick(watermark) }
    }

    override fun getItemCount(): Int = templateWatermarks.size


    class TemplateViewHolder(val preview: FrameLayout, val vipMark: TextView) : RecyclerView.ViewHolder(preview) {
        /**
         * The preview currently inside the frame; null until the first bind.
         */
        var card: View? = null
    }
}
