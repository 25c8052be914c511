/*
 * Shows image files as a grid of Glide-loaded thumbnails and lets the user toggle each one in or
 * out of selectedFileSet. Every tap updates the set, passes the new count to selectedCallback and
 * redraws that item's indicator. The host reads and clears the set itself.
 */
package com.lorrotix.jingling.ui.editimage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.lorrotix.jingling.databinding.ItemReportBinding

import com.bumptech.glide.Glide

import java.io.File

class ReportAdapter(val context: Context, val fileList: List<File>, val selectedCallback: (Int) -> Unit) : RecyclerView.Adapter<ReportAdapter.RecycleViewHolder>() {

    /**
     * Keyed by File, not position, so selections still match the right files after others are
     * removed from fileList.
     */
    val selectedFileSet = mutableSetOf<File>()

    override fun getItemCount(): Int {
        return fileList.size
    }

    override fun onBindViewHolder(holder: RecycleViewHolder, position: Int) {
        val file = fileList[position]
        Glide.with(context).asBitmap().load(file).into(holder.ivRecycleItem)
        // Set on every bind because holders are recycled, so a reused view can't keep showing
        // another file's selected state.
        holder.selectIndicator.isSelected = selectedFileSet.contains(file)
        holder.itemView.setOnClickListener {
            if (holder.selectIndicator.isSelected) {
                selectedFileSet.remove(file)
            } else {
                selectedFileSet.add(file)
            }
            selectedCallback(selectedFileSet.size)
            holder.selectIndicator.isSelected = selectedFileSet.contains(file)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleViewHolder {
        val binding = ItemReportBinding.inflate(LayoutInflater.from(context))
        return RecycleViewHolder(binding)
    }

    inner class RecycleViewHolder(val binding: ItemReportBinding) : RecyclerView.ViewHolder(binding.root) {
        val ivRecycleItem: ImageView = binding.ivRecycleItem
        val selectIndicator: ImageView = binding.selectIndicator
    }
}
