/*
 * Tests the VIP gates: a VIP watermark that blocks a photo save, the ad-or-VIP unlock in the
 * editor, and the VIP state and guide-line setting reached from the camera. Billing and reward
 * outcomes come from static test switches on BillingClient and RewardedAd, which a test sets and
 * reset clears. buyVip walks from VipDialog to VipActivity and back to the caller, then returns
 * the toast that the returned result produced. The other screens are opened through helpers in
 * RecordAfterActivityTest and EditLocalPictureActivityTest.
 */
package com.lorrotix.jingling.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.lorrotix.jingling.Constants
import com.lorrotix.jingling.MyApplication
import com.lorrotix.jingling.R
import com.lorrotix.jingling.dialog.SeeAdOrVipDialog
import com.lorrotix.jingling.dialog.VipDialog
import com.lorrotix.jingling.ui.camera.AfterFlow
import com.lorrotix.jingling.ui.camera.RecordAfterActivityTest
import com.lorrotix.jingling.ui.editimage.EditLocalPictureActivity
import com.lorrotix.jingling.ui.editimage.EditLocalPictureActivityTest
import com.standin.ads.RewardedAd
import com.standin.billing.BillingClient
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AfterFlow.SCREEN)
class VipActivityTest {

    @After
    fun reset() {
        // The switches are static, so they are cleared after each test to keep a paid or rewarded
        // state from reaching the next one.
        BillingClient.setPaidForTest(false)
        RewardedAd.setRewardForTest(false)
    }

    /** A VIP photo stays behind VipDialog; 开通 returns 201 and the user stays non-VIP unless the purchase is paid. */
    @Test
    fun vipPhotoSaveGoesThroughVipActivity() {
        val after = RecordAfterActivityTest.openAfter(102)
        // The photo path comes from the "path" extra; the gallery copy keeps the same file name,
        // which is how a save is detected.
        val photo = File(after.intent.getStringExtra("path")!!)
        val gallery = File(Constants.getPath("", photo.name))
        AfterFlow.click(after, R.id.tv_operation_save)
        val dialog = vipDialog(after)
        assertEquals("该水印为Vip专属水印", dialog.requireView().findViewById<TextView>(R.id.tv_vipDialogTitle).text)
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.tv_vipDialogCancel).visibility)
        // The save is held: the photo stays where it is, nothing is in the gallery, and the screen
        // does not finish.
        assertTrue(photo.exists() && !gallery.exists() && !after.isFinishing)

        assertEquals("开通会员失败", buyVip(after, paid = false))
        // A refused purchase leaves the user non-VIP, removes VipDialog and shows
        // SeeAdOrVipDialog.
        assertFalse(MyApplication.getUserInfo().isVip || dialog.isAdded)
        assertTrue(ShadowDialog.getLatestDialog() is SeeAdOrVipDialog)
        // Another 保存 brings VipDialog back, which buyVip needs; after a paid purchase, the third
        // 保存 copies the photo.
        AfterFlow.click(after, R.id.tv_operation_save)
        assertEquals("开通会员成功", buyVip(after, paid = true))
        AfterFlow.click(after, R.id.tv_operation_save)
        assertTrue(gallery.exists())
    }

    /** After a failed 开通 in the editor, SeeAdOrVipDialog's ad unlocks the save only when the reward is granted. */
    @Test
    fun adUnlocksOnlyWithReward() {
        val edit = EditLocalPictureActivityTest.open(Intent(AfterFlow.app, EditLocalPictureActivity::class.java).putExtra("uri", EditLocalPictureActivityTest.picture()))
        AfterFlow.click(edit, R.id.ll_watermark)
        // clickText reports whether the label was found; the label has two spaces before VIP.
        assertTrue(AfterFlow.clickText(ShadowDialog.getLatestDialog().window!!.decorView, "巡查记录  VIP"))
        AfterFlow.click(edit, R.id.tv_save)
        assertEquals("开通会员失败", buyVip(edit, paid = false))
        val ad = ShadowDialog.getLatestDialog() as SeeAdOrVipDialog
        // getPath("", "x") only supplies the gallery folder.
        val gallery = File(Constants.getPath("", "x")).parentFile!!
        AfterFlow.tap(ad.findViewById(R.id.tv_seeAdUnlock))
        assertEquals("广告未看完，未能解锁", AfterFlow.toast())
        // Without the reward, the dialog stays, the editor stays open and no "daka_" file is
        // written.
        assertTrue(ad.isShowing && !edit.isFinishing && gallery.list()!!.none { it.startsWith("daka_") })
        RewardedAd.setRewardForTest(true)
        AfterFlow.tap(ad.findViewById(R.id.tv_seeAdUnlock))
        assertTrue(!ad.isShowing && edit.isFinishing && gallery.list()!!.any { it.startsWith("daka_") })
    }

    /** The camera's 我的 shows the VIP state; turning 参考线 off in 设置 hides the camera's guide lines. */
    @Test
    fun mineShowsVipStateAndSettingHidesGuideLines() {
        // The controller is kept so the camera can be paused and resumed after the setting
        // changes.
        val camera = AfterFlow.openCamera()
        val rec = camera.get()
        assertEquals(View.VISIBLE, rec.findViewById<View>(R.id.guide_line_view).visibility)
        AfterFlow.click(rec, R.id.tv_mine)
        val mine = Robolectric.buildActivity(MineActivity::class.java, shadowOf(rec).nextStartedActivity).setup()
        val state = mine.get().findViewById<TextView>(R.id.tv_mineVipState)
        assertEquals("未开通", state.text)
        AfterFlow.click(mine.get(), R.id.tv_mineToSetting)
        val setting = AfterFlow.started(shadowOf(mine.get()).nextStartedActivity)
        val line = setting.findViewById<Switch>(R.id.sw_referenceLine)
        assertTrue(line.isChecked)
        AfterFlow.tap(line)
        // The guide lines only hide once the camera resumes.
        camera.pause().resume()
        assertEquals(View.GONE, rec.findViewById<View>(R.id.guide_line_view).visibility)
        BillingClient.setPaidForTest(true)
        mine.pause().resume()
        // The same TextView shows 已开通 after resume once billing reports paid.
        assertEquals("已开通", state.text)
    }

    /**
     * Casts to FragmentActivity to reach the fragment tagged "VipDialog"; the cast fails if none
     * is added.
     */
    private fun vipDialog(a: Activity) = (a as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag("VipDialog") as VipDialog

    /** VipDialog's 去开通 → VipActivity → 开通 with the billing answering [paid]; its result goes back to [from]. */
    private fun buyVip(from: Activity, paid: Boolean): String? {
        AfterFlow.tap(vipDialog(from).requireView().findViewById(R.id.tv_vipDialogConfirm))
        // Takes the request made by 去开通; its intent starts VipActivity and later routes the result
        // back.
        val request = shadowOf(from).nextStartedActivityForResult
        val vip = AfterFlow.started(request.intent)
        // The billing answer is set after VipActivity is up and before 开通 is pressed.
        BillingClient.setPaidForTest(paid)
        AfterFlow.click(vip, R.id.tv_vipOpen)
        assertTrue(vip.isFinishing)
        assertEquals(201, shadowOf(vip).resultCode)
        // Feeds VipActivity's code and data back to the caller, then idles the looper so the
        // caller's toast is posted before it is read.
        shadowOf(from).receiveResult(request.intent, shadowOf(vip).resultCode, shadowOf(vip).resultIntent)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        return AfterFlow.toast()
    }
}
