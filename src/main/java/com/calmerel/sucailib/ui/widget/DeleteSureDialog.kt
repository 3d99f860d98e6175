/*
 * Shows a confirmation dialog whose layout comes from getContentView. onCreate attaches the stored
 * cancel and confirm listeners to their buttons. setTitle writes straight into the layout's title
 * view, so it needs the content view to be in place first.
 */
package com.calmerel.sucailib.ui.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.calmerel.base.widget.BaseDialog
import com.calmerel.sucailib.R

class DeleteSureDialog(
    context: Context,
    cancelListener: View.OnClickListener,
    confirmListener: View.OnClickListener
) : BaseDialog(context) {

    var cancelListener: View.OnClickListener? = cancelListener
    var confirmListener: View.OnClickListener? = confirmListener

    override fun getContentView(): Int {
        return R.layout.dialog_delete
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener fields are read only here. Reassigning them after onCreate does not rewire
        // the buttons.
        findViewById<TextView>(R.id.cancel).setOnClickListener(cancelListener)
        findViewById<TextView>(R.id.confirm).setOnClickListener(confirmListener)
    }

    fun setTitle(titleStr: String) {
        findViewById<TextView>(R.id.title).text = titleStr
    }
}
