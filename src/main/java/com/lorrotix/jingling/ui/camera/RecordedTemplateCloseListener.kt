package com.lorrotix.jingling.ui.camera

import android.view.View

import com.lorrotix.jingling.widget.TemplateView

class RecordedTemplateCloseListener(private val activity: RecordedActivity) : TemplateView.OnDialogListener {
    override fun onClosed() {
        // clMoreImage is shown again only on the puzzle tab. On other tabs its visibility is
        // left alone.
        if (activity.selectTab == RecordedActivity.SELECT_TAB_PUZZLE) {
            activity.binding!!.clMoreImage.visibility = View.VISIBLE
        }
    }
}
