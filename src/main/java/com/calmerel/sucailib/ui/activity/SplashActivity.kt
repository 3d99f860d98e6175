/*
 * Runs the launch screen without a toolbar: it checks the network, then asks for agreement to the
 * privacy protocol. Agreement is kept in SPutils under "agreeprotocol". Once agreed, now or on an
 * earlier launch, it waits one second and opens ScanActivity. Declining closes the app screen.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.calmerel.base.base.BaseActivity
import com.calmerel.base.utils.SPutils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.widget.PrivateProtocolDialog
import com.calmerel.sucailib.util.ImageUtils

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_splash
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun isToolbarEnable(): Boolean {
        return false
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        ImageUtils.checkNetwork(this)
        initPrivateDialog()
    }

    var protocolDialog: PrivateProtocolDialog? = null
    fun initPrivateDialog() {
        // The flag is written only when the user accepts, so the dialog appears on every launch
        // until then.
        if (SPutils.getBoolean("agreeprotocol")) {
            askPermmission()
        } else {
            protocolDialog = PrivateProtocolDialog(this, View.OnClickListener {
                //关闭
                protocolDialog?.dismiss()
                // Closing without accepting stores nothing, so the next launch asks again.
                finish()
            }, View.OnClickListener {
                //接受
                protocolDialog?.dismiss()
                SPutils.put("agreeprotocol", true)
                askPermmission()
            })
            protocolDialog!!.show()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    fun askPermmission() {
        val handler = Handler()
        // After 1000 ms the splash opens ScanActivity and finishes itself, so pressing back does
        // not return to it.
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity<ScanActivity>()
                finish()
            }
        }, 1000)
    }
}
