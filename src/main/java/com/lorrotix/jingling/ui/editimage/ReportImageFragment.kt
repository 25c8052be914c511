/*
 * Shows the files of the report folder in a two-column grid and lets the user move the selected
 * ones elsewhere or delete them after confirming. initView runs on every onResume, so each time it
 * re-reads the folder and builds a new adapter. ReportAdapter holds the selection. Each button
 * applies it to fileList and the disk, clears it and calls refreshBtnVisibility so the buttons
 * hide again.
 */
package com.lorrotix.jingling.ui.editimage

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.lorrotix.jingling.Constants
import com.lorrotix.jingling.databinding.FragmentReportImageBinding
import com.lorrotix.jingling.dialog.TipStyleTwoDialog
import com.lorrotix.jingling.utils.PathUtils
import com.lorrotix.jingling.utils.Utils

import java.io.File

class ReportImageFragment : Fragment() {

    lateinit var binding: FragmentReportImageBinding

    private val tipStyleTwoDialog: TipStyleTwoDialog by lazy {
        TipStyleTwoDialog(requireContext()).apply {
            setTitleColor(Color.parseColor("#FF0000"))
        }
    }

    private fun initView() {
        binding.tvToWriteImage.setOnClickListener {
            val intent = Intent(requireContext(), ImageReportActivity::class.java)
            startActivity(intent)
        }
        val docPath = PathUtils.getFilePath(requireContext(), PathUtils.REPORT_BIN + File.separator)
        // listFiles returns null when the path is not a readable directory, so a null result and
        // an empty folder both lead to the empty view.
        val fileList = File(docPath).listFiles()?.toMutableList()
        if (fileList == null || fileList.isEmpty()) {
            binding.reportImageList.visibility = View.INVISIBLE
            binding.tvSave.visibility = View.INVISIBLE
            binding.tvDelete.visibility = View.INVISIBLE
            binding.emptyView.visibility = View.VISIBLE
        } else {
            binding.emptyView.visibility = View.INVISIBLE
            binding.reportImageList.visibility = View.VISIBLE
            // fileList is the same list the adapter shows, so removing files from it and calling
            // notifyDataSetChanged updates the grid.
            val reportAdapter = ReportAdapter(requireContext(), fileList, selectedCallback = {
                refreshBtnVisibility(it)
            })
            binding.reportImageList.layoutManager = GridLayoutManager(requireContext(), 2)
            binding.reportImageList.adapter = reportAdapter

            // The loop runs over a copy of the selection because files that fail to move are
            // removed from the live set inside it, which would otherwise throw
            // ConcurrentModificationException.
            binding.tvSave.setOnClickListener {
                // A file that cannot be moved stays in the list, unselected.
                for (file in reportAdapter.selectedFileSet.toList()) {
                    // The target keeps the file's name. renameTo reports a failed move by
                    // returning false rather than throwing.
                    val path = Constants.getPath("", file.name)
                    if (file.renameTo(File(path))) {
                        Utils.notifyMediaToGallery(requireContext(), File(path))
                    } else reportAdapter.selectedFileSet.remove(file)
                }
                // The set now holds only moved files, so only they leave the grid. For example,
                // with three selected and one failing, two disappear and the failed one stays.
                fileList.removeAll(reportAdapter.selectedFileSet)
                for (file in reportAdapter.selectedFileSet) {
                    // Only moved files are left in the set, so the old path no longer exists and
                    // delete does nothing.
                    file.delete()
                }
                reportAdapter.selectedFileSet.clear()
                refreshBtnVisibility(reportAdapter.selectedFileSet.size)
                reportAdapter.notifyDataSetChanged()
            }

            binding.tvDelete.setOnClickListener {
                tipStyleTwoDialog.show("是否确定删除选定的所有照片?",
                    null, object : TipStyleTwoDialog.OnEventListener {
                        override fun onConfirm() {
                            // Files leave the grid list before deletion on disk. The delete result
                            // is not checked, so a file that fails to delete is still dropped from
                            // the grid.
                            fileList.removeAll(reportAdapter.selectedFileSet)
                            for (file in reportAdapter.selectedFileSet) {
                                file.delete()
                            }
                            reportAdapter.selectedFileSet.clear()
                            refreshBtnVisibility(reportAdapter.selectedFileSet.size)
                            reportAdapter.notifyDataSetChanged()
                        }
                    }, "取消", "删除")
            }

        }
    }

    /**
     * Zero or fewer selected hides both action buttons, and any higher count shows them.
     * ReportAdapter reaches this with the new count after each tap.
     */
    fun refreshBtnVisibility(size: Int) {
        if (size <= 0) {
            binding.tvSave.visibility = View.INVISIBLE
            binding.tvDelete.visibility = View.INVISIBLE
        } else {
            binding.tvSave.visibility = View.VISIBLE
            binding.tvDelete.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentReportImageBinding.inflate(inflater)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        initView()
    }

}
