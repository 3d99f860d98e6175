/*
 * A two-button confirmation dialog. The cancel and confirm listeners passed to the constructor are
 * attached to their buttons in onCreate, and setMsg sets the title text.
 */
package com.calmerel.sucailib.ui.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.calmerel.base.widget.BaseDialog
import com.calmerel.sucailib.R

class WarningDialog constructor(context: Context, cancelListener: View.OnClickListener, confirmListener: View.OnClickListener) :
    BaseDialog(context) {

    var cancelListener: View.OnClickListener? = cancelListener
    var confirmListener: View.OnClickListener? = confirmListener

    override fun getContentView(): Int = R.layout.dialog_warning


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.cancel).setOnClickListener(cancelListener)
        findViewById<TextView>(R.id.confirm).setOnClickListener(confirmListener)
    }

    /**
     * Writes into the title view, so the layout must already be set.
     */
    fun setMsg(titleStr: String) {
        val title = findViewById<TextView>(R.id.title)
        title.text = titleStr
    }


}
