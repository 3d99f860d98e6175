/*
 * A test screen whose button passes the activity to IndicatorLineUtil's onClickShare. Whenever a
 * permission request result arrives, it sends a fixed text-and-image share to QQ. Share outcomes
 * reach shareListener, which shows one long toast for success, for failure (with the error
 * message) or for cancel. onActivityResult forwards results to UMShareAPI so the share SDK can
 * finish its flow.
 */
package com.calmerel.sucailib.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.utils.TDevice
import com.calmerel.sucailib.R
import com.calmerel.sucailib.util.IndicatorLineUtil
import org.jetbrains.anko.onClick

class TestActivity : BaseActivity() {

    /**
     * Forwarding to UMShareAPI lets the share SDK handle the result returned after a share from
     * this activity, which is how the outcome reaches shareListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun getContentView(): Int {
        return R.layout.layout_test
    }

    override fun isToolbarEnable(): Boolean {
        return false
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    var margin: Float = 0.toFloat()

    override fun initWidget(savedInstanceState: Bundle?) {

        // Converts 2 dp to pixels with TDevice and stores the result in margin.
        margin = TDevice.dp2px(2F)

        val button = findViewById<Button>(R.id.btn)

        button.onClick {

            IndicatorLineUtil().onClickShare(this@TestActivity)



        }

    }

    /**
     * Each permission result starts a share of the text "hello" and the ic_quicmo drawable to QQ,
     * reported through shareListener; the super call runs first so base handling still happens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val image = UMImage(this, R.drawable.ic_quicmo)//资源文件
        ShareAction(this).withText("hello").withMedia(image)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener).share()
    }

    /**
     * Created with the activity, so it exists before any share can call back; onStart does
     * nothing, and each of the other three callbacks shows one long toast.
     */
    val shareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {

        }

        override fun onResult(share_media: SHARE_MEDIA) {

            Toast.makeText(this@TestActivity, "成功了", Toast.LENGTH_LONG).show()

        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            Toast.makeText(this@TestActivity, "失败" + throwable.message, Toast.LENGTH_LONG).show()

        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            Toast.makeText(this@TestActivity, "取消了", Toast.LENGTH_LONG).show()
        }
    }

    val VIDEO_URL_09 = "https://mov.bn.netease.com/open-movie/nos/mp4/2017/05/31/SCKR8V6E9_hd.mp4"

    override fun onDestroy() {

        super.onDestroy()

    }


}
