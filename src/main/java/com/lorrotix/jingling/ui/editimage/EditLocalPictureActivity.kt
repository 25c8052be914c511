/*
 * Shows one picture passed in as the "uri" extra, lets the user choose a watermark template in
 * tmvWatermark and a colour array from FilterDialog, and saves the rendered flPhotoParent view as
 * a JPEG. initView wires every click and registers with EventBus, whose subscribers feed template
 * and location changes into tmvWatermark. A VIP template chosen by a non-VIP user diverts saving
 * through VipDialog, VipActivity and the vipDialogLauncher result. An open watermark bottom dialog
 * is closed before save or back act, and tmvWatermark is told of pause and destroy.
 */
package com.lorrotix.jingling.ui.editimage

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import androidx.activity.result.contract.ActivityResultContracts

import com.bumptech.glide.Glide
import com.lorrotix.jingling.Constants
import com.lorrotix.jingling.MyApplication
import com.lorrotix.jingling.R
import com.lorrotix.jingling.bean.EB_AddressLevel
import com.lorrotix.jingling.bean.MyPoiInfo
import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark
import com.lorrotix.jingling.databinding.ActivityLocalPictureEditBinding
import com.lorrotix.jingling.dialog.FilterDialog
import com.lorrotix.jingling.dialog.SeeAdOrVipDialog
import com.lorrotix.jingling.dialog.VipDialog
import com.lorrotix.jingling.gpufilter.SlideGpuFilterGroup
import com.lorrotix.jingling.gpufilter.basefilter.GPUImageFilter
import com.lorrotix.jingling.gpufilter.helper.MagicFilterFactory
import com.lorrotix.jingling.ui.mine.VipActivity
import com.lorrotix.jingling.utils.DataUtils
import com.lorrotix.jingling.utils.ImageSaveUtils
import com.lorrotix.jingling.utils.ToastUtil
import com.lorrotix.jingling.utils.Utils
import com.lorrotix.jingling.viewmodel.EditLocalPictureViewModel
import com.svkj.basemvvm.base.MvvmActivity

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @explain 选择照片编辑 界面
 */

class EditLocalPictureActivity : MvvmActivity<ActivityLocalPictureEditBinding, EditLocalPictureViewModel>() {
    private var currentPrefix: String? = null
    private var currentSuffix: String? = null
    /**
     * Kept so the vipDialogLauncher callback can dismiss the dialog after VipActivity returns.
     */
    private var vipDialog: VipDialog? = null


    override fun getBindingVariable(): Int {
        return 2
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_picture_edit
    }

    /**
     * 获取要使用的 GPUImageFilter
     */
    private fun getFilter(index: Int): GPUImageFilter {
        // Looks up the type at index in SlideGpuFilterGroup.types; a null from the factory is
        // replaced by a plain GPUImageFilter, so the result is never null, while an index outside
        // types throws.
        return MagicFilterFactory.initFilters(SlideGpuFilterGroup.types[index])
            ?: GPUImageFilter()
    }

    override fun initData() {

    }

    private fun savePictToLocal() {
        // Draws the flPhotoParent view as it is right now into a bitmap, so the saved file holds
        // whatever that view shows.
        val bitmap: Bitmap = Utils.convertViewToBitmap(mViewDataBinding!!.flPhotoParent)
        // The millisecond timestamp gives each save its own name, such as daka_<millis>.jpg.
        val path = Constants.getPath(
            "",
            "daka_" + System.currentTimeMillis() + ".jpg"
        )
        // On failure the activity stays open, so the user can try again.
        if (!ImageSaveUtils.saveBitmap(path, bitmap)) {
            ToastUtil.showToast(this@EditLocalPictureActivity, "保存失败")
            return
        }
        // The gallery is told of the new file before the event is posted and the screen closes.
        Utils.notifyMediaToGallery(this@EditLocalPictureActivity, File(path))

        ToastUtil.showToast(this@EditLocalPictureActivity, "保存成功")
        EventBus.getDefault().post(200)
        finish()
    }

    override fun initView() {
        // Without extras there is no uri to show, so the screen closes at once and none of the
        // listeners or the EventBus registration below are set up.
        if (intent.extras == null) {
            ToastUtil.showToast(context, "未正确获取到图片路径")
            finish()
            return
        }
        val bundle = intent.extras!!
        // Null when the "uri" extra is missing; it is handed to Glide as it is.
        val currentUri: Uri? = bundle.getParcelable("uri")

        mViewDataBinding!!.close.setOnClickListener { finish() }

        // Order matters: an open watermark picker is closed first, then the VIP check runs, and
        // only then is the picture saved.
        mViewDataBinding!!.tvSave.setOnClickListener {
            //如果素材库打开了，关闭
            if (mViewDataBinding!!.tmvWatermark.isOpenedForDialog) {
                mViewDataBinding!!.tmvWatermark.closeBottomDialog()
                return@setOnClickListener
            }
            // A VIP template blocks saving for non-VIP users; showVipDialog leads to VipActivity
            // and vipDialogLauncher handles the return.
            if (DataUtils.isVipTemplate(mViewDataBinding!!.tmvWatermark.watermarkId) && !MyApplication.getUserInfo()
                    .isVip
            ) {
                showVipDialog()
                return@setOnClickListener
            }
            savePictToLocal()
        }

        mViewDataBinding!!.llWatermark.setOnClickListener {
            // The watermark is set up only on the first open, so later opens keep the template
            // already chosen.
            if (mViewDataBinding!!.tmvWatermark.watermark == null) {
                mViewDataBinding!!.tmvWatermark.initWatermark()
            }
            mViewDataBinding!!.tmvWatermark.openBottomDialog()
        }
        mViewDataBinding!!.llFilter.setOnClickListener {
            // A fresh FilterDialog is built on every tap.
            val dialog = FilterDialog()

            dialog.setTypeCallback {
                Log.v("TAG", "设置滤镜: " + it)

                // The index from the dialog selects one of the 11 arrays in filters, so it must be
                // 0 to 10; indices 0, 1, 5, 7 and 10 all hold the same pattern of 1s on the
                // diagonal and 0s elsewhere.
                mViewDataBinding!!.imgPicture.setFilter(filters[it])
            }

            dialog.show(supportFragmentManager, "FilterDialog")
            dialog.isCancelable = true
        }



        // Glide loads the picture asynchronously, so it may appear after initView has returned.
        Glide.with(this)
            .load(currentUri)
            .into(mViewDataBinding!!.imgPicture)

        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    /**
     * 会员dialog启动时
     */
    val vipDialogLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Only result code 201 is handled; any other result leaves the VIP dialog as it is.
        if (it.resultCode == 201) {
            vipDialog?.dismiss()
            // Becoming VIP does not save the picture here; the user has to tap save again.
            if (MyApplication.getUserInfo().isVip) {
                ToastUtil.showToast(this, "开通会员成功")
            } else {
                // The SeeAdOrVipDialog gets savePictToLocal as its callback, so that path can
                // still end in a save.
                SeeAdOrVipDialog(this, "Vip水印") { savePictToLocal() }
                ToastUtil.showToast(this, "开通会员失败")
            }
        }
    }

    /**
     * 显示vip水印 hint dialog
     */
    private fun showVipDialog() {
        // Stored in vipDialog so vipDialogLauncher can dismiss it later.
        vipDialog = VipDialog(this).apply {
            setOnConfirmed {
                val intent = Intent(context, VipActivity::class.java)
                vipDialogLauncher.launch(intent)
            }
            setTitle("该水印为Vip专属水印")
        }
        // Not cancelable, so back or a tap outside does not close it.
        vipDialog?.isCancelable = false
        vipDialog?.show(supportFragmentManager, "VipDialog")
    }


    override fun onBackPressed() {
        // Back closes an open watermark picker first, as the save button does, before leaving the
        // screen.
        if (mViewDataBinding!!.tmvWatermark.isOpenedForDialog) {
            mViewDataBinding!!.tmvWatermark.closeBottomDialog()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscribers added in initView, then tells tmvWatermark that the activity is
        // being destroyed.
        EventBus.getDefault().unregister(this)
        mViewDataBinding!!.tmvWatermark.onActivityDestroy()
    }

    /**
     * 接收水印模板事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(watermark: TemplateWatermark) {
        // Runs on the main thread because it changes a view; each new template replaces
        // tmvWatermark's data.
        mViewDataBinding!!.tmvWatermark.data = watermark
    }

    /**
     * 更新省市信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(poiAddress: MyPoiInfo) {
        // The event's contents are not read; any new place just triggers a refresh of
        // tmvWatermark's location data.
        mViewDataBinding!!.tmvWatermark.updateLocationData()
    }

    /**
     * 更新选择省市信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(addressLevel: EB_AddressLevel) {
        // Same refresh as for MyPoiInfo; the address level itself is not read.
        mViewDataBinding!!.tmvWatermark.updateLocationData()
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to tmvWatermark after the base class has paused.
        mViewDataBinding!!.tmvWatermark.onActivityPause()
    }

    override fun enableToolbar(): Boolean {
        return false
    }

    override fun getViewModel(): EditLocalPictureViewModel {
        return provideViewModel(EditLocalPictureViewModel::class.java)
    }


    /**
     * 滤镜
     */
    val filters = arrayOf(
        floatArrayOf(
            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            0.9f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.8f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.5f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            0.3f, 0.6f, 0.1f, 0.0f, 0.0f,
            0.3f, 0.6f, 0.1f, 0.0f, 0.0f,
            0.3f, 0.6f, 0.1f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            0.2f, 0.5f, 0.1f, 0.0f, 40.8f,
            0.2f, 0.5f, 0.1f, 0.0f, 40.8f,
            0.2f, 0.5f, 0.1f, 0.0f, 40.8f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            0.17f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.50f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.83f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            0.9f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.1f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.9f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            0.9f, 0.0f, 0.0f, 0.0f, 63.0f,
            0.0f, 0.9f, 0.0f, 0.0f, 63.0f,
            0.0f, 0.0f, 0.9f, 0.0f, 63.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        ), floatArrayOf(
            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        )
    )
}
