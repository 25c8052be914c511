/*
 * Binds three switches to the sound, vibration and guide-line flags in SharePreferenceUtils. Each
 * switch is first set from the stored value and then writes every change straight back, so the
 * camera screen sees the new value the next time it reads the flag.
 */
package com.lorrotix.jingling.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import com.lorrotix.jingling.R
import com.lorrotix.jingling.utils.SharePreferenceUtils

/**
 * 设置：拍照声音、拍照震动、参考线，存入 SharePreferenceUtils，相机页读取。
 */
class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<View>(R.id.tv_settingBack).setOnClickListener { finish() }

        val swSound = findViewById<Switch>(R.id.sw_takePhotoSound)
        // The stored state is applied before the listener is attached, so this first setChecked
        // does not trigger a save.
        swSound.isChecked = SharePreferenceUtils.getTakePhotoSound(this)
        // Each toggle is saved immediately through saveTakePhotoSound; there is no batching or
        // confirm step, and backing out keeps the change.
        swSound.setOnCheckedChangeListener { _, isChecked -> SharePreferenceUtils.saveTakePhotoSound(this, isChecked) }

        val swVibrate = findViewById<Switch>(R.id.sw_takePhotoVibrate)
        swVibrate.isChecked = SharePreferenceUtils.getTakePhotoVibrate(this)
        swVibrate.setOnCheckedChangeListener { _, isChecked -> SharePreferenceUtils.saveTakePhotoVibrate(this, isChecked) }

        val swLine = findViewById<Switch>(R.id.sw_referenceLine)
        swLine.isChecked = SharePreferenceUtils.getReferenceLineStatus(this)
        swLine.setOnCheckedChangeListener { _, isChecked -> SharePreferenceUtils.saveReferenceLineStatus(this, isChecked) }
    }
}
