/*
 * Asks for one attribute value under a given title and hands it back to the caller. Callers start
 * it through either launcher overload, one using an ActivityResultLauncher and one using
 * startActivityForResult, and read the answer with the matching backResult. The result stays
 * RESULT_CANCELED unless save is tapped with non-empty text, in which case RESULT_OK carries that
 * text.
 */
package com.lorrotix.jingling.ui.editwater

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

import com.lorrotix.jingling.databinding.ActivityTemplateEditAttrBinding
import com.lorrotix.jingling.utils.Utils

class TemplateEditAttrActivity : AppCompatActivity() {

    private val activity = this
    private lateinit var binding: ActivityTemplateEditAttrBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setActivityBarStyle(activity)
        binding = ActivityTemplateEditAttrBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Set up front so that leaving by back, or saving empty text, reports cancelled and
        // backResult returns null.
        setResult(RESULT_CANCELED)
        val attrTitle = intent.getStringExtra(KEY_ATTR_TITLE_STRING)
        if (attrTitle != null) {
            binding.tvAttrTitle.text = attrTitle
        }
        initListener()
    }

    private fun initListener() {
        binding.imgBack.setOnClickListener {
            onBackPressed()
        }
        binding.tvSave.setOnClickListener {
            val attrValue = binding.etAttrValue.text.toString()
            // Only the empty string is rejected. Whitespace-only text such as " " is still
            // returned with RESULT_OK.
            if (attrValue.isNotEmpty()) {
                val intent = Intent()
                intent.putExtra(KEY_RESULT_STRING, attrValue)
                setResult(RESULT_OK, intent)
            }
            // onBackPressed closes the screen on both paths and delivers whichever result was set
            // last.
            onBackPressed()
        }
    }

    companion object {
        private const val KEY_ATTR_TITLE_STRING = "attr_title"
        private const val KEY_RESULT_STRING = "back_result"

        @JvmStatic
        fun launcher(context: Context, launcher: ActivityResultLauncher<Intent>, attrTitle: String) {
            val intent = Intent(context, TemplateEditAttrActivity::class.java)
            intent.putExtra(KEY_ATTR_TITLE_STRING, attrTitle)
            launcher.launch(intent)
        }

        @JvmStatic
        fun backResult(result: ActivityResult): String? {
            // Returns null when the screen was cancelled or no Intent came back. Otherwise it
            // returns the text read under the same private key the activity writes.
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                return result.data!!.getStringExtra(KEY_RESULT_STRING)
            }
            return null
        }

        @JvmStatic
        fun launcher(activity: AppCompatActivity, attrTitle: String, requestCode: Int) {
            val intent = Intent(activity, TemplateEditAttrActivity::class.java)
            intent.putExtra(KEY_ATTR_TITLE_STRING, attrTitle)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun backResult(resultCode: Int, data: Intent?): String? {
            if (resultCode == Activity.RESULT_OK && data != null) {
                return data.getStringExtra(KEY_RESULT_STRING)
            }
            return null
        }
    }

}
