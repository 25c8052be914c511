/*
 * Edits one text value. The caller passes a title under "key" and a starting text under "value",
 * which fill the header and the input field. Tapping the header's right-hand text returns the
 * non-blank input under "value" and closes the screen. The back area closes without setting a
 * result. Both paths hide the keyboard first.
 */
package com.lorrotix.jingling.ui.editwater

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.lorrotix.jingling.R
import com.lorrotix.jingling.databinding.ActivityTemplateAttrEditBinding
import com.lorrotix.jingling.utils.ToastUtil
import com.lorrotix.jingling.viewmodel.TemplateEditViewModel
import com.svkj.basemvvm.base.MvvmActivity

/**
 * @Description: 模板编辑属性
 */
class TemplateAttrEditActivity :
    MvvmActivity<ActivityTemplateAttrEditBinding, TemplateEditViewModel>() {

    override fun initView() {
        val title = intent.getStringExtra("key")
        val content = intent.getStringExtra("value")
        val inputMethodManager: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        mViewDataBinding.llHead.findViewById<TextView>(R.id.tv_title).text = title
        mViewDataBinding.llHead.findViewById<View>(R.id.rl_titleBack).setOnClickListener {
            inputMethodManager.hideSoftInputFromWindow(mViewDataBinding.editText.windowToken, 0)
            finish()
        }
        val tvFinish = mViewDataBinding.llHead.findViewById<TextView>(R.id.tv_titleRight)
        tvFinish.text = "完成"
        tvFinish.setTextColor(Color.parseColor("#3B83EB"))
        tvFinish.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

        mViewDataBinding.editText.hint = "请输入${title}"
        mViewDataBinding.editText.setText(content)

        tvFinish.setOnClickListener {
            val input = mViewDataBinding.editText.text
            // isBlank treats whitespace-only input as empty, so such input shows the toast and the
            // screen stays open.
            if (input.isBlank()) {
                ToastUtil.showToast(this, "请输入内容")
            } else {
                val intent = Intent()
                intent.putExtras(Bundle().apply {
                    putString("value", input.toString())
                })
                // The caller must check for result code 200 and read the text under the key
                // "value".
                setResult(200, intent)
                inputMethodManager.hideSoftInputFromWindow(mViewDataBinding.editText.windowToken, 0)
                finish()
            }
        }
        // The request is posted with a 100 ms delay, so focus and the keyboard come after initView
        // returns rather than during it. SHOW_FORCED keeps the keyboard up until it is hidden
        // explicitly, which is why both exit paths hide it.
        mViewDataBinding.editText.postDelayed({
            mViewDataBinding.editText.requestFocus()
            inputMethodManager.showSoftInput(mViewDataBinding.editText,
                InputMethodManager.SHOW_FORCED)
        }, 100)
    }

    override fun getBindingVariable(): Int {
        return 6
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_template_attr_edit
    }

    override fun getViewModel(): TemplateEditViewModel {
        return provideViewModel(TemplateEditViewModel::class.java)
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun enableToolbar(): Boolean = false

}
