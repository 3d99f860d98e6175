/*
 * Shows the app version name and opens the agreement and privacy pages in BaseBrowserActivity.
 * Each page gets a title and a web address as intent extras. The screen loads no data.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.utils.TDevice
import com.calmerel.sucailib.R
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class SettingsActivity : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_setting
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        showBack("返回")
        findViewById<TextView>(R.id.version).setText("Version " + TDevice.getAppVersionName())
        findViewById<TextView>(R.id.agreement).onClick {
            // The extras are passed as the pairs "title" and "webUrl".
            startActivity<BaseBrowserActivity>(
                "title" to "用户协议"
                , "webUrl" to "https://web.example/private/subway/user-service.html"
            )

        }
        findViewById<TextView>(R.id.policy).onClick {
            startActivity<BaseBrowserActivity>(
                "title" to "隐私保护"
                , "webUrl" to "https://web.example/private/subway/app-private.html"
            )
        }
    }


    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun isToolbarTransparent(): Boolean {
        // The toolbar is enabled but transparent, and the status bar is not white.
        return true
    }

    override fun isToolbarEnable() = true


}
