/*
 * Tests watermark templates across the home screen, the camera overlay, the template sheet, the
 * template editors and the live location and time rows. cameraFromHome lays out MainActivity at
 * 1080x1920, picks a tab and a card, and starts the camera. start rebuilds each started activity
 * from a parcelled copy of its intent. find and texts search the view tree by text, and click
 * climbs to the nearest clickable ancestor. Every controller goes into controllers so tearDown can
 * end those still alive, and the static tab index and reward switch are reset.
 */
package com.lorrotix.jingling.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.lorrotix.jingling.R
import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark
import com.lorrotix.jingling.bean.templateWatermark.WaterMarkTemplateGroup
import com.lorrotix.jingling.ui.MainActivity
import com.lorrotix.jingling.ui.camera.RecordedActivity
import com.lorrotix.jingling.ui.editwater.TemplateAttrEditActivity
import com.lorrotix.jingling.ui.editwater.TemplateEditActivity
import com.lorrotix.jingling.ui.editwater.TemplateEditAttrActivity
import com.lorrotix.jingling.ui.mine.VipActivity
import com.lorrotix.jingling.ui.template.TemplateFragment
import com.standin.ads.RewardedAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WatermarkTest {
    /**
     * Holds controllers in start order: the MainActivity from cameraFromHome is first and the
     * latest started activity is last, which homeTemplateOpensCamera and locationFixShowsAsPlace
     * rely on.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @After
    fun tearDown() {
        // Only activities still alive are ended, since some tests destroy their own.
        controllers.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        RewardedAd.setRewardForTest(false)
        // The selected home tab lives in a static field; without this reset, a test that left 新年
        // chosen would change where the next test starts.
        TemplateFragment.currentSelectTabIndex = 0
    }

    /** A tap on a card of the 新年 tab opens the camera with that template on the overlay. */
    @Test
    fun homeTemplateOpensCamera() {
        val camera = cameraFromHome("新年", "春节打卡")
        // The 新年 card 春节打卡 must put watermark 302 on the overlay with its title visible.
        assertEquals(302, camera.binding!!.tmvWatermark.watermarkId)
        assertTrue(find(camera.binding!!.tmvWatermark, "春节打卡").isShown)
        camera.finish()
        // MainActivity is brought back through stop and restart; it must then show pager page 3
        // with the 新年 tab selected, the tab the card came from.
        val main = controllers[0].pause().stop().restart().start().resume().get() as MainActivity
        ShadowLooper.idleMainLooper()
        assertEquals(3, main.findViewById<ViewPager2>(R.id.vp_template_page).currentItem)
        assertTrue(find(main.window.decorView, "新年").isSelected)
    }

    /** The sheet swaps the overlay; the rendered watermark carries the new title strip. */
    @Test
    fun sheetChangesWatermark() {
        val camera = cameraFromHome("推荐", "施工记录")
        val view = camera.binding!!.tmvWatermark
        // tvWater opens the template sheet; its tab and card are then found in the latest dialog.
        camera.binding!!.tvWater.performClick()
        click(find(dialog(), "新年"))
        click(find(dialog(), "新年快乐"))
        // Picking a card closes the sheet and puts watermark 301 on the overlay.
        assertFalse(view.isOpenedForDialog)
        assertEquals(301, view.watermarkId)
        assertTrue("新年快乐" in texts(view))
        val bitmap = view.watermarkBitmap!!
        // The corner pixel must match exactly, with no tolerance.
        assertEquals(0xFFD8312A.toInt(), bitmap.getPixel(2, 2))
        val titleHeight = (view.getChildAt(0) as ViewGroup).getChildAt(0).height
        // The title strip's height is taken from the first child of the overlay's first child;
        // some pixel in rows 2 up to that height must be exactly white.
        assertTrue((0 until bitmap.width).any { x -> (2 until titleHeight).any { bitmap.getPixel(x, it) == Color.WHITE } })
    }

    /** Sheet 编辑 → row → TemplateEditAttrActivity → 保存 reaches the camera overlay via EventBus. */
    @Test
    fun editedRowShowsOnCamera() {
        val camera = cameraFromHome("推荐", "施工记录")
        camera.binding!!.tvWater.performClick()
        click(find(dialog(), "编辑"))
        val edit = start(shadowOf(camera).nextStartedActivity, TemplateEditActivity::class.java)
        click(find(edit.window.decorView, "工程名称"))
        // The row opens TemplateEditAttrActivity for a result, which is handed back to the editor
        // by hand.
        val request = shadowOf(edit).nextStartedActivityForResult
        val attr = start(request.intent, TemplateEditAttrActivity::class.java)
        assertEquals("工程名称", attr.findViewById<TextView>(R.id.tv_attr_title).text.toString())
        attr.findViewById<EditText>(R.id.et_attr_value).setText("新大楼")
        attr.findViewById<View>(R.id.tv_save).performClick()
        assertTrue(attr.isFinishing)
        shadowOf(edit).receiveResult(request.intent, shadowOf(attr).resultCode, shadowOf(attr).resultIntent)
        click(find(edit.window.decorView, "保存"))
        // The editor's 保存 reaches the camera through EventBus, so the looper is idled before the
        // overlay is read.
        ShadowLooper.idleMainLooper()
        assertTrue("工程名称：新大楼" in texts(camera.binding!!.tmvWatermark))
        // The third row of the third shared work template keeps 施工项目, so the edit reaches the
        // overlay without changing the shared group.
        assertEquals("施工项目", WaterMarkTemplateGroup.workMarkTemplateGroup.templateWatermarks[2].rows[2].value)
    }

    /** 编辑 on a VIP template without VIP goes to VipActivity, then the ad-or-VIP dialog unlocks the editor. */
    @Test
    fun vipEditGoesThroughVip() {
        val camera = cameraFromHome("工作", "巡查记录")
        camera.binding!!.tvWater.performClick()
        click(find(dialog(), "编辑"))
        val vip = shadowOf(camera).nextStartedActivity
        assertEquals(VipActivity::class.java.name, vip.component!!.className)
        // Nothing else may be queued, so the editor is not opened before the VIP step returns.
        assertNull(shadowOf(camera).peekNextStartedActivity())
        // The reward switch is set before result 201 comes back, so 看广告解锁 in the dialog that
        // follows grants the unlock at once.
        RewardedAd.setRewardForTest(true)
        shadowOf(camera).receiveResult(vip, 201, null)
        click(find(dialog(), "看广告解锁"))
        val edit = shadowOf(camera).nextStartedActivity
        assertEquals(TemplateEditActivity::class.java.name, edit.component!!.className)
        // The editor gets the template parcelled under "watermark_id", and its id must be 102.
        assertEquals(102, edit.getParcelableExtra<TemplateWatermark>("watermark_id")!!.id)
    }

    /** Empty input leaves the row as it was; TemplateAttrEditActivity refuses blank input and returns 200. */
    @Test
    fun attributeEditorsRefuseBlankInput() {
        // Opens the editor directly on the first shared work template, without going through the
        // camera.
        val edit = start(Intent(app(), TemplateEditActivity::class.java)
            .putExtra("watermark_id", WaterMarkTemplateGroup.workMarkTemplateGroup.templateWatermarks[0]), TemplateEditActivity::class.java)
        click(find(edit.window.decorView, "备注"))
        val request = shadowOf(edit).nextStartedActivityForResult
        val attr = start(request.intent, TemplateEditAttrActivity::class.java)
        // Saving with no input still finishes, and the 备注 row keeps its text 今日工作已打卡  >.
        attr.findViewById<View>(R.id.tv_save).performClick()
        assertTrue(attr.isFinishing)
        shadowOf(edit).receiveResult(request.intent, shadowOf(attr).resultCode, shadowOf(attr).resultIntent)
        assertTrue("今日工作已打卡  >" in texts(edit.window.decorView))

        // TemplateAttrEditActivity fills its field from "value" and builds its hint from "key".
        val other = start(Intent(app(), TemplateAttrEditActivity::class.java).putExtra("key", "备注").putExtra("value", "x"),
            TemplateAttrEditActivity::class.java)
        val input = other.findViewById<EditText>(R.id.edit_text)
        assertEquals("x", input.text.toString())
        assertEquals("请输入备注", input.hint.toString())
        // Input of spaces only is refused like empty input: a toast appears and the screen stays.
        input.setText("   ")
        other.findViewById<View>(R.id.tv_titleRight).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertFalse(other.isFinishing)
        input.setText("加班")
        other.findViewById<View>(R.id.tv_titleRight).performClick()
        // Valid input finishes with result 200 and returns the text under "value".
        assertEquals(200, shadowOf(other).resultCode)
        assertEquals("加班", shadowOf(other).resultIntent.getStringExtra("value"))
    }

    /** A location fix is geocoded, posted as MyPoiInfo and shown as the place row; the time row ticks; pause stops updates. */
    @Test
    fun locationFixShowsAsPlace() {
        val lm = app().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is enabled before the camera starts, so its location request has a provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val camera = cameraFromHome("推荐", "工作打卡")
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2304; longitude = 121.4737; time = System.currentTimeMillis()
        })
        // The place row may appear later than the fix, so the test polls for up to 5 s of real
        // time and drains the main looper every 20 ms; the place shows five decimals, so 31.2304
        // becomes 31.23040.
        val deadline = System.currentTimeMillis() + 5000
        while ("地点：31.23040, 121.47370" !in texts(camera.binding!!.tmvWatermark) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue("地点：31.23040, 121.47370" in texts(camera.binding!!.tmvWatermark))
        val time = { texts(camera.binding!!.tmvWatermark).first { it.startsWith("时间：") } }
        val before = time()
        // Real time and the main looper's clock are both moved on by about a second, so the time
        // row has to change.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotEquals(before, time())
        controllers.last().pause().stop().destroy()
        // Destroying the camera must leave no location listener registered.
        assertTrue(shadowOf(lm).locationUpdateListeners.isEmpty())
    }

    private fun app() = RuntimeEnvironment.getApplication()

    private fun cameraFromHome(tab: String, title: String): RecordedActivity {
        // Grants the camera, audio, storage and location permissions up front, so no screen stops
        // to ask.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup().get()
        val root = main.window.decorView
        // Two passes at 1080x1920: the first lays out and picks the tab, and the second lays out
        // that tab's page so the card title is shown and can be found.
        repeat(2) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            ShadowLooper.idleMainLooper()
            if (it == 0) click(find(root, tab))
        }
        (find(root, title).parent.parent as View).performClick()
        return start(shadowOf(main).nextStartedActivity, RecordedActivity::class.java)
    }

    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Starts the activity with a parcelled copy of the intent, as the system hands it over. */
    private fun <T : Activity> start(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        // The intent goes through a Parcel and back, so extras arrive as new objects; the class
        // loader lets parcelable extras such as TemplateWatermark be read.
        val parcel = Parcel.obtain().apply { intent.writeToParcel(this, 0); setDataPosition(0) }
        val copy = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(type.classLoader) }
        val activity = Robolectric.buildActivity(type, copy).also { controllers += it }.setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun click(view: View) {
        var v: View = view
        // Climbs from the view to the nearest ancestor with a click listener, so a label inside a
        // clickable row works; the looper is then idled so posted work runs.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Returns the first shown TextView whose text matches exactly; throws NoSuchElementException
     * when none does.
     */
    private fun find(view: View, text: String): TextView =
        all(view).first { it.isShown && it.text.toString() == text }

    /**
     * Walks the tree depth first in child order; any TextView, EditText included, is a leaf, and
     * other views that are not groups are skipped.
     */
    private fun all(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Collects the text of every TextView in tree order, hidden ones included.
     */
    private fun texts(view: View) = all(view).map { it.text.toString() }
}
