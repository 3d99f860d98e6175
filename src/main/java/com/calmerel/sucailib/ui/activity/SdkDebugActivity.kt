/*
 * Debug screen for QuicmoManager: two buttons send a trigger command through setProperty, and a
 * third reads a comma-separated info string and shows a labelled summary in an EditText.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText

import com.calmerel.base.base.BaseActivity
import com.calmerel.lightidlib.engine.QuicmoManager
import com.calmerel.sucailib.R

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class SdkDebugActivity : BaseActivity() {
    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        showBack("返回")
        setTitle("SDK调试页面")

        //查看详细数据
        findViewById<Button>(R.id.lookBtn).onClick {
            lookInfo()
        }

        //立即采集帧画面
        findViewById<Button>(R.id.collectPic).onClick {
            // Sends the trigger value to the capture property; the toast appears as soon as
            // setProperty returns.
            QuicmoManager.setProperty("DEBUG_QCM_DO_CAPTURE", "CMD_TRIG")
            toast("设置成功")
        }

        //设置调试log级别
        findViewById<Button>(R.id.collectLog).onClick {
            QuicmoManager.setProperty("DEBUG_QCM_DO_LOG_LEVEL", "CMD_TRIG")
            toast("设置成功")
        }
    }

    fun lookInfo() {
        val debugInfo:String = QuicmoManager.getProperty("DEBUG_QCM_GET_INFO")

        Log.d("steven","info:${debugInfo}")

        // Needs at least six comma-separated fields or get throws; field 4 is shown before field
        // 3, so the text order differs from the string's order.
        var info = debugInfo.split(",")
        var level:String = "Log级别：" + getValue(info.get(0))
        var version:String = "\nSDK版本号：" + getValue(info.get(1))
        var interval:String = "\n帧间隔：" + getValue(info.get(2))
        var index:String = "\n帧索引：" + getValue(info.get(4))
        var uuid:String = "\nUUID：" + getValue(info.get(3))
        var capture:String = "\n采图状态：" + getValue(info.get(5))

        findViewById<EditText>(R.id.infoEt).setText("${level}${version}${interval}${index}${uuid}${capture}")
    }

    // Takes the text after '=' and strips its first and last character
    fun getValue(level:String) :String{
        // Example: "a=[5]" becomes "[5]" and then "5". With no '=', indexOf gives -1 and the whole
        // field is used; a value shorter than two characters makes substring throw.
        level.substring(level.indexOf('=')+1, level.length).let {
            return it.substring(1, it.length -1)
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_sdk_debug
    }

    override fun isToolbarEnable(): Boolean {
        return true
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun isToolbarTransparent(): Boolean {
        return false
    }
}
