/*
 * Membership purchase screen: the open button asks the billing client to buy PRODUCT_VIP. When the
 * purchase callback runs, the screen sets result code RESULT_VIP and closes; the back button
 * closes without setting a result.
 */
package com.lorrotix.jingling.ui.mine

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorrotix.jingling.R
import com.standin.billing.BillingClient

/**
 * 会员开通页。“立即开通”向计费（stand-in）购买；有了回答就以 201 返回，调用方再读会员状态。
 */
class VipActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        findViewById<View>(R.id.tv_vipBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_vipOpen).setOnClickListener {
            // The callback runs whatever the purchase response is; callers must read the
            // membership state themselves and not rely on the result code alone.
            BillingClient.purchase(this, PRODUCT_VIP) {
                setResult(RESULT_VIP)
                finish()
            }
        }
    }

    companion object {
        private const val PRODUCT_VIP = "vip_member"
        private const val RESULT_VIP = 201
    }
}
