/*
 * Shows whether the user is a member and links to the membership and settings screens; the state
 * label is refreshed in onResume instead of onCreate, so it also changes after returning from
 * either screen.
 */
package com.lorrotix.jingling.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorrotix.jingling.MyApplication
import com.lorrotix.jingling.R

/**
 * 我的：会员状态，开通会员和设置的入口。
 */
class MineActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine)
        findViewById<View>(R.id.tv_mineBack).setOnClickListener { finish() }
        // Starts the screen without asking for a result; the label is re-read in onResume whatever
        // VipActivity returns.
        findViewById<View>(R.id.tv_mineToVip).setOnClickListener {
            startActivity(Intent(this, VipActivity::class.java))
        }
        findViewById<View>(R.id.tv_mineToSetting).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on each return, e.g. from VipActivity.
        findViewById<TextView>(R.id.tv_mineVipState).text =
            if (MyApplication.getUserInfo().isVip) "已开通" else "未开通"
    }
}
