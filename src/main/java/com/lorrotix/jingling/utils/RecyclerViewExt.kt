/*
 * Strips every item decoration from the RecyclerView by removing index 0 until none is left.
 */
package com.lorrotix.jingling.utils

import androidx.recyclerview.widget.RecyclerView

/**
 * 移除 RecyclerView 上的全部 ItemDecoration
 */
fun RecyclerView.removeAllItemDecorations() {
    while (itemDecorationCount > 0) {
        removeItemDecorationAt(0)
    }
}
