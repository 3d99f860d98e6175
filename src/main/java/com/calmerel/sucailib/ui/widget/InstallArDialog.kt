/*
 * Shows a dialog with a title, cancel and confirm buttons, and a TasksCompletedView progress
 * indicator. onCreate copies the title and both listeners from the fields into the views. After
 * that, disableDownload and ableDownload toggle the confirm button, and setProgress forwards a
 * value to the progress view. The constructor takes the confirm listener before the cancel
 * listener, which is the reverse of DeleteSureDialog's order.
 */
package com.calmerel.sucailib.ui.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.calmerel.base.widget.BaseDialog
import com.calmerel.sucailib.R
import com.calmerel.sucailib.widget.TasksCompletedView

class InstallArDialog(
    context: Context,
    title: String,
    confirmListener: View.OnClickListener,
    cancelListener: View.OnClickListener
) : BaseDialog(context) {

    var confirmListener: View.OnClickListener? = confirmListener
    var cancelListener: View.OnClickListener? = cancelListener
    var title: String? = title

    override fun getContentView(): Int {
        return R.layout.dialog_installar
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is applied only once, here, so a later change to the field is not shown.
        findViewById<TextView>(R.id.titleLabel).text = title
        findViewById<Button>(R.id.cancel).setOnClickListener(cancelListener)
        findViewById<Button>(R.id.confirm).setOnClickListener(confirmListener)
    }

    fun disableDownload() {
        findViewById<Button>(R.id.confirm).isEnabled = false
    }

    fun ableDownload() {
        findViewById<Button>(R.id.confirm).isEnabled = true
    }

    fun setProgress(progress: Int) {
        // The progress value is forwarded unchanged to the progress view, with no range check in
        // this class.
        findViewById<TasksCompletedView>(R.id.progressView).setProgress(progress)
    }

}
