/*
 * Robolectric test that starts MainActivity, lays its window out at 1080x1920 pixels and writes
 * the drawn screen to target/screens/home.png. It then checks the visible labels and the template
 * pager's page count, taps the report tab and expects its write button to be shown.
 */
package com.lorrotix.jingling.ui

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorrotix.jingling.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** The launcher shows the template home (four tabs, template cards) and the report tab. Also the README's start command. */
    @Test
    fun startsOnTemplateHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        // The explicit measure and layout give the decor view the same 1080x1920 size as the
        // bitmap it is drawn into, so the isShown checks see a full-size screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        ShadowLooper.idleMainLooper()
        val texts = texts(root)
        println("Screen texts: $texts")
        File("target/screens").mkdirs()
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        File("target/screens/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/screens/home.png")
        assertTrue(texts.containsAll(listOf("推荐", "工作", "生活", "新年", "模板", "汇报")))
        val pager = activity.findViewById<ViewPager2>(R.id.vp_template_page)
        assertEquals(4, pager.adapter!!.itemCount)
        activity.findViewById<View>(R.id.tv_tabReport).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.findViewById<View>(R.id.tv_to_write_image).isShown)
    }

    /**
     * Depth-first walk that collects, in child order, the text of every shown TextView, including
     * subclasses such as Button; other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
