/*
 * Hosts two tabs that swap one container between a template fragment and a report fragment; both
 * fragments are created once with the activity and reused on every switch.
 */
package com.lorrotix.jingling.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lorrotix.jingling.R
import com.lorrotix.jingling.ui.camera.RecordedActivity
import com.lorrotix.jingling.ui.editimage.ReportImageFragment
import com.lorrotix.jingling.ui.template.TemplateFragment

/**
 * 启动页：模板与汇报两个标签
 */
class MainActivity : AppCompatActivity() {

    private val templateFragment = TemplateFragment().apply {
        // Runs at call time, so it passes whichever template is selected when the fragment asks
        // for the camera.
        toCamera = { RecordedActivity.launcher(this@MainActivity, TemplateFragment.currentSelectedTemplateWatermark) }
    }
    private val reportFragment = ReportImageFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val tabs = listOf(findViewById<TextView>(R.id.tv_tabTemplate), findViewById<TextView>(R.id.tv_tabReport))
        val fragments = listOf<Fragment>(templateFragment, reportFragment)
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                tabs.forEach { it.isSelected = it == tab }
                // Each click replaces the container, even when its tab is already selected.
                supportFragmentManager.beginTransaction().replace(R.id.fl_mainContent, fragments[index]).commit()
            }
        }
        // Selects the first tab at start, including after the activity is re-created.
        tabs[0].performClick()
    }
}
