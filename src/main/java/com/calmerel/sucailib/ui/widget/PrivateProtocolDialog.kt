/*
 * A consent dialog that shows fixed HTML text with a cancel button and a confirm button, each
 * wired to a click listener supplied by the caller. Links inside the text open in
 * BaseBrowserActivity through LinkMovementMethodEx rather than the system handler. Outside taps do
 * not close the dialog, so the caller's listeners decide what happens next.
 */
package com.calmerel.sucailib.ui.widget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import com.calmerel.base.widget.BaseDialog
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.BaseBrowserActivity
import com.calmerel.sucailib.util.LinkMovementMethodEx

class PrivateProtocolDialog(context: Context, cancelListener: View.OnClickListener, confirmListener: View.OnClickListener) : BaseDialog(context) {
    /**
     * These fields are read once in onCreate, so assigning new listeners after the dialog is
     * created does not rebind the buttons.
     */
    var cancelListener: View.OnClickListener? = cancelListener
    var confirmListener: View.OnClickListener? = confirmListener

    override fun getContentView(): Int {
        return R.layout.dialog_private
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This keeps a stray tap outside the dialog from closing it without a choice through one
        // of the two buttons.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.cancel).setOnClickListener(cancelListener)
        findViewById<TextView>(R.id.confirm).setOnClickListener(confirmListener)
        // Anchor tags in the text become URL spans, and the movement method set below is what
        // makes them respond to taps. The two-argument fromHtml requires API 24 or later.
        findViewById<TextView>(R.id.content).setText(Html.fromHtml("\u611f\u8c22\u60a8\u5bf9\u672c\u516c\u53f8\u7684\u652f\u6301!\u672c\u516c\u53f8\u975e\u5e38\u91cd\u89c6\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\u548c\u9690\u79c1\u4fdd\u62a4\u3002\n\u4e3a\u4e86\u66f4\u597d\u5730\u4fdd\u969c\u60a8\u7684\u4e2a\u4eba\u6743\u76ca\uff0c\u5728\u60a8\u4f7f\u7528\u6211\u4eec\u7684\u4ea7\u54c1\u524d\uff0c\u8bf7\u52a1\u5fc5\u5ba1\u614e\u9605\u8bfb<a href=\"https://docs.example/terms/user-service.html\">\u300a\u7528\u6237\u534f\u8bae\u300b</a>\u548c<a href=\"https://docs.example/terms/privacy.html\">\u300a\u9690\u79c1\u653f\u7b56\u300b</a>\u5185\u7684\u6240\u6709\u6761\u6b3e\uff0c\n\u5c24\u5176\u662f:1.\u6211\u4eec\u5bf9\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\u7684\u6536\u96c6/\u4fdd\u5b58/\u4f7f\u7528/\u5bf9\u5916\u63d0\u4f9b/\u4fdd\u62a4\u7b49\u89c4\u5219\u6761\u6b3e\uff0c\u4ee5\u53ca\u60a8\u7684\u7528\u6237\u6743\u5229\u7b49\u6761\u6b3e;2. \u7ea6\u5b9a\u6211\u4eec\u7684\u9650\u5236\u8d23\u4efb\u3001\u514d\u8d23\u6761\u6b3e;3.\u5176\u4ed6\u4ee5\u989c\u8272\u6216\u52a0\u7c97\u8fdb\u884c\u6807\u8bc6\u7684\u91cd\u8981\u6761\u6b3e\u3002\n\u60a8\u70b9\u51fb\u201c\u540c\u610f\u5e76\u7ee7\u7eed\u201d\u7684\u884c\u4e3a\u5373\u8868\u793a\u60a8\u5df2\u9605\u8bfb\u5b8c\u6bd5\u5e76\u540c\u610f\u4ee5\u4e0a\u534f\u8bae\u7684\u5168\u90e8\u5185\u5bb9\u3002\n\u5982\u60a8\u540c\u610f\u4ee5\u4e0a\u534f\u8bae\u5185\u5bb9\uff0c\u8bf7\u70b9\u51fb\u201c\u540c\u610f\u201d\uff0c\u5f00\u59cb\u4f7f\u7528\u6211\u4eec\u7684\u4ea7\u54c1\u548c\u670d\u52a1!", 0))
        // 网页形式展示
        findViewById<TextView>(R.id.content).setMovementMethod(LinkMovementMethodEx(object : LinkMovementMethodEx.LinkClickListener {
            // The tapped link's URL is passed to the browser activity as webUrl with an empty
            // title, and true is returned once the activity has been started.
            override fun onLinkClick(mURL: String): Boolean {
                val intent = Intent(getContext(), BaseBrowserActivity::class.java)
                intent.putExtra("title", "")
                intent.putExtra("webUrl", mURL)
                // The intent is started from the dialog's own context, so the browser opens on top
                // of whatever activity that context belongs to.
                getContext().startActivity(intent)
                return true
            }

        }))
    }


}
