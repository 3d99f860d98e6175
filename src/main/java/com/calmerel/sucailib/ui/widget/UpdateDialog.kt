/*
 * Offers an app update described by a VersionBean and downloads the APK with OkGo, then passes the
 * file to installApk. A forced update shows a single update button; an optional one shows
 * update-now and ignore. Ignore saves the offered version under KEY_VERSION and then calls the
 * activity's checkArCoreInstalled. downloadApk checks the URL, swaps the buttons for a progress
 * bar and a percentage label, and the progress callbacks set isDownloading, which blocks more taps
 * on the buttons.
 */
package com.calmerel.sucailib.ui.widget

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.liys.view.LineProView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.calmerel.base.utils.SPutils
import com.calmerel.base.widget.BaseDialog
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.ScanActivity
import com.calmerel.sucailib.ui.model.VersionBean
import com.calmerel.sucailib.util.installApk

import java.io.File

import org.jetbrains.anko.onClick

class UpdateDialog constructor(context: ScanActivity, var model: VersionBean) :
    BaseDialog(context) {


    /**
     * Preference key under which an ignored version string is saved.
     */
    val KEY_VERSION = "KEY_VERSION"

    /**
     * Set to true by the first progress callback and back to false after a successful install
     * hand-off.
     */
    var isDownloading=false
    var act: ScanActivity = context

    override fun getContentView(): Int = R.layout.dialog_update


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.close).onClick {
            dismiss()
        }
        // checkArCoreInstalled runs on every tap, even when a download keeps the dialog open.
        findViewById<TextView>(R.id.ignorTop).onClick {
            if (!isDownloading) {
                SPutils.put(KEY_VERSION, model.updateVersion)
                dismiss()
            }
            act.checkArCoreInstalled()

        }
        findViewById<TextView>(R.id.updateNow).onClick {
            if (!isDownloading) {
                downloadApk(model.downloadUrl)
            }

        }

        findViewById<TextView>(R.id.updateSingle).onClick {
            if (!isDownloading) {
                downloadApk(model.downloadUrl)
            }
        }

        // For a forced update, ignore and update-now are hidden, so only updateSingle or the close
        // icon remains.
        if (model.isForceUpdate) {
            findViewById<TextView>(R.id.updateSingle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.updateNow).visibility = View.GONE
            findViewById<TextView>(R.id.ignorTop).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.updateSingle).visibility = View.GONE
            findViewById<TextView>(R.id.updateNow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ignorTop).visibility = View.VISIBLE
        }

        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.version).text = model.updateVersion
        findViewById<TextView>(R.id.content).text = model.content
    }


    fun downloadApk(url: String) {
        if (url.isEmpty()) {
            showToast("下载路径为空")
            return
        }

        if (!url.startsWith("http")) {
            showToast("下载路径不是正确路径")
            return
        }

        findViewById<TextView>(R.id.updateNow).visibility = View.GONE
        findViewById<TextView>(R.id.ignorTop).visibility = View.GONE
        findViewById<TextView>(R.id.updateSingle).visibility = View.GONE

        findViewById<LineProView>(R.id.progressView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.progressText).visibility = View.VISIBLE
        // The tag ties the request to this dialog instance.
        OkGo.get<File>(url)
            .tag(this)
            .execute(object : FileCallback() {
                // The dialog is dismissed before the body is checked, so a null file closes it
                // without installing.
                override fun onSuccess(response: Response<File>?) {
                    dismiss()
                    var file = response?.body()
                    if (file != null) {
                        act.installApk(file)
                        isDownloading=false
                        findViewById<LineProView>(R.id.progressView).visibility = View.GONE
                    }
                }


                override fun downloadProgress(progress: Progress?) {
                    super.downloadProgress(progress)
                    if (progress != null) {

                        isDownloading=true

                        // fraction runs from 0 to 1. For example, 0.437 sets the bar to 43.7, and
                        // toInt truncates the label to "43%".
                        findViewById<LineProView>(R.id.progressView).setProgress(progress.fraction * 100.0)
                        findViewById<TextView>(R.id.progressText).text = (progress.fraction * 100F).toInt().toString() + "%"
                    }
                }

                override fun onError(response: Response<File>?) {
                    super.onError(response)
                    // The toast goes through the activity.
                    act.showToast("下载失败，请退出APP再进入尝试")
                }

            })
    }
}
