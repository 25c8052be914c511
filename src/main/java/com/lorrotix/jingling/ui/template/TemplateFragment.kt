/*
 * Shows watermark template groups as swipeable pages, with a row of tab views kept in step with
 * the current page. The selected page index and the template picked inside a page live in the
 * companion object, so they outlast this fragment instance. The page adapter writes the picked
 * template there, and this fragment exposes it through currentWatermarkTemplate. Because initView
 * runs from onResume, the adapter is rebuilt and the saved page restored each time the fragment
 * comes back. Choosing a template calls toCamera, which the host sets.
 */
package com.lorrotix.jingling.ui.template

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.lorrotix.jingling.MyApplication
import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark
import com.lorrotix.jingling.bean.templateWatermark.WaterMarkTemplateGroup
import com.lorrotix.jingling.databinding.FragmentTemplateBinding
import com.lorrotix.jingling.ui.mine.MineActivity
import com.lorrotix.jingling.ui.mine.VipActivity

class TemplateFragment : Fragment() {
    lateinit var binding: FragmentTemplateBinding
    /**
     * Read when a template is picked, not when the page adapter is built, so setting it after
     * initView still takes effect; while null, a pick only stores the selection.
     */
    var toCamera: (() -> Unit)? = null

    companion object {
        /**
         * Static, so a new fragment instance reopens on the last page the user was on, and every
         * instance shares the same value.
         */
        var currentSelectTabIndex = 0
        var currentSelectedTemplateWatermark: TemplateWatermark? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentTemplateBinding.inflate(inflater)
        return binding.root
    }


    override fun onResume() {
        super.onResume()
        initView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Keeps tab highlighting in step when the user swipes pages: the tab at child index i is
     * selected only while page i is current.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            currentSelectTabIndex = position
            tabs.forEachIndexed { index, view ->
                view.isSelected = index == currentSelectTabIndex
            }
        }
    }

    private fun initView() {
        val groupList=ArrayList<WaterMarkTemplateGroup>().apply {
            // The first page merges the work and life lists, and the order of this list fixes
            // which tab child opens which page.
            add(WaterMarkTemplateGroup("推荐",WaterMarkTemplateGroup.workMarkTemplateGroup.templateWatermarks+ WaterMarkTemplateGroup.lifeMarkTemplateGroup.templateWatermarks))
            add(WaterMarkTemplateGroup.workMarkTemplateGroup)
            add(WaterMarkTemplateGroup.lifeMarkTemplateGroup)
            add(WaterMarkTemplateGroup.newYearTemplateGroup)
        }
        val templatePageAdapter =
            TemplatePageAdapter(requireContext(), groupList).apply {
                toCamera = {
                    this@TemplateFragment.toCamera?.invoke()
                }

            }

        binding.vpTemplatePage.adapter = templatePageAdapter
        // Jumps without animation, so restoring the saved page does not scroll through the pages
        // in between.
        binding.vpTemplatePage.setCurrentItem(currentSelectTabIndex, false)
        // One callback, registered once however often the fragment resumes.
        binding.vpTemplatePage.unregisterOnPageChangeCallback(pageChangeCallback)
        binding.vpTemplatePage.registerOnPageChangeCallback(pageChangeCallback)
        binding.apply {
            // The icon shows only when isVip equals false.
            ivToVip.visibility = if (MyApplication.getUserInfo().isVip==false) View.VISIBLE else View.GONE
            ivToVip.setOnClickListener {
                startActivity(Intent(context, VipActivity::class.java))
            }
            ivToMine.setOnClickListener {
                startActivity(Intent(context, MineActivity::class.java))
            }
        }

        // A tab click sets the index and moves the pager; the swipe callback then repeats the same
        // highlighting for the new page.
        tabs.forEachIndexed { index, view ->
            view.isSelected = index == currentSelectTabIndex
            view.setOnClickListener {
                currentSelectTabIndex = index
                tabs.forEachIndexed { index, view ->
                    view.isSelected = index == currentSelectTabIndex
                }
                binding.vpTemplatePage.currentItem = currentSelectTabIndex
            }
        }

    }
    /**
     * Holds the template last picked in any page adapter, or null before the first pick.
     */
    val currentWatermarkTemplate: TemplateWatermark? get() =currentSelectedTemplateWatermark


    val tabs: Sequence<View> get() = binding.templateTabs.children


}
