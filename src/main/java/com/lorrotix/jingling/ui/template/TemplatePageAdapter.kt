/*
 * Supplies one page per template group to the fragment's ViewPager2, and each page is a
 * RecyclerView laying that group's templates out in a two-column staggered grid. Picking a
 * template stores it in TemplateFragment's companion object and then calls toCamera, so whatever
 * toCamera opens can already read the new selection. Pages are recycled, so each bind replaces the
 * inner adapter and decoration instead of adding to them.
 */
package com.lorrotix.jingling.ui.template

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrotix.jingling.R
import com.lorrotix.jingling.adapter.WaterMarkTemplateAdapter
import com.lorrotix.jingling.bean.templateWatermark.WaterMarkTemplateGroup
import com.lorrotix.jingling.databinding.ItemTemplatePageBinding
import com.lorrotix.jingling.utils.removeAllItemDecorations

class TemplatePageAdapter(
    val context: Context,
    val waterMarkTemplateGroupList: List<WaterMarkTemplateGroup>
) :
    RecyclerView.Adapter<TemplatePageAdapter.TemplatePageViewHolder>() {
    var toCamera: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplatePageViewHolder {
        val inflater = LayoutInflater.from(context)
        val binding = ItemTemplatePageBinding.inflate(inflater, parent, false)
        return TemplatePageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TemplatePageViewHolder, position: Int) {
        val list = holder.list
        // Built anew on each bind; every item gets dp_14 above it, and only the items chosen as
        // the final row get dp_80 below.
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val verticalSpace =
                    context.resources.getDimensionPixelOffset(R.dimen.dp_80)
                val paddingTop =
                    context.resources.getDimensionPixelOffset(R.dimen.dp_14)
                val itemPosition =
                    parent.getChildAdapterPosition(view)
                outRect.top = paddingTop
                val itemCount =
                    parent.adapter?.itemCount ?: 0
                // Items in the last row of the two-column grid get extra bottom space
                if (itemCount % 2 == 0) {
                    // With 6 items, positions 4 and 5 get the bottom space and positions 0 to 3
                    // get none.
                    if (itemPosition == itemCount - 1 ||
                        itemPosition == itemCount - 2
                    ) {
                        outRect.bottom = verticalSpace
                    } else {
                        outRect.bottom = 0

                    }
                }
                // With 5 items only position 4 gets the space; with 0 items there are no children,
                // so neither branch matters.
                if (itemCount % 2 == 1) {
                    if (itemPosition == itemCount - 1) {
                        outRect.bottom = verticalSpace
                    } else {
                        outRect.bottom = 0
                    }
                }
            }
        }
        val templateAdapter =
            WaterMarkTemplateAdapter(context, waterMarkTemplateGroupList[position].templateWatermarks) {
                // Stored before toCamera runs, so the receiver of toCamera sees this pick.
                TemplateFragment.currentSelectedTemplateWatermark = it
                toCamera?.invoke()
            }
        list.apply {
            // Removes the item animator, so changes in this list are not animated.
            setItemAnimator(null)
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = templateAdapter
            // Clears the decoration from this holder's earlier bind; without it, a recycled page
            // would gain another layer of spacing on every bind.
            removeAllItemDecorations()
            addItemDecoration(itemDecoration)
        }
    }

    /**
     * One page per group, in the order the list was given.
     */
    override fun getItemCount(): Int = waterMarkTemplateGroupList.size

    inner class TemplatePageViewHolder(val binding: ItemTemplatePageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val list = binding.rcWatermark
    }

}
