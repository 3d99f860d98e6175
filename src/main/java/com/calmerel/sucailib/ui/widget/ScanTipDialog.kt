/*
 * Shows either a list of permission tips with a button that opens permission settings, or a short
 * message with a button that only closes the dialog. setMsg picks the mode: it sizes the window to
 * full screen width and a fixed height, shows the list or the text view and hides the other, and
 * wires the confirm button. setTitle and setConfirmText fill in the header and the button label.
 * Every view lookup is used as non-null, so the content layout must already be set.
 */
package com.calmerel.sucailib.ui.widget

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calmerel.base.base.BaseActivity
import com.calmerel.base.utils.TDevice
import com.calmerel.base.widget.BaseDialog
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.adapter.PermissionTipAdapter
import com.calmerel.sucailib.ui.model.PermissionTip
import com.calmerel.sucailib.util.toOpenPermission

import org.jetbrains.anko.onClick

class ScanTipDialog constructor(context: BaseActivity) :
    BaseDialog(context) {

    /**
     * Kept as a BaseActivity so setMsg can build the list's layout manager and call
     * toOpenPermission.
     */
    var act: BaseActivity = context

    override fun useCustomSetting(): Boolean {
        return true
    }

    override fun getContentView(): Int = R.layout.dialog_scan_tip


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a button can close the dialog, since taps outside it are ignored.
        setCanceledOnTouchOutside(false)

    }

    fun getDesc() {

    }


    /**
     * isScroll true selects the permission list at 286dp high; false selects the plain message at
     * 174dp high. In the list mode msg is ignored, and in the message mode permisions is ignored.
     */
    fun setMsg(isScroll: Boolean, msg: String = "", permisions: List<PermissionTip> = mutableListOf()) {
        val params = this.window!!.attributes
        params.width = TDevice.getScreenWidth();

        if (isScroll) {
            setTitle("权限获取")
            setConfirmText("去开启")

            params.height = TDevice.dp2px(286F).toInt();

            val recyclerView=findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility=View.VISIBLE

            val shortTv=findViewById<TextView>(R.id.shortTv)
            shortTv.visibility=View.GONE

            // With an empty list no layout manager or adapter is set, so the list area stays empty
            // but visible.
            if(permisions.size>0){
                recyclerView.layoutManager=LinearLayoutManager(act)
                val adapter= PermissionTipAdapter(permisions)
                recyclerView.adapter=adapter
            }


            // Opening the settings and then dismissing means the dialog is gone when the user
            // returns.
            findViewById<Button>(R.id.confirmBtn).onClick {
                act.toOpenPermission()
                dismiss()
            }
        } else {
            setTitle("提示")
            setConfirmText("确定")

            params.height = TDevice.dp2px(174F).toInt();

            val recyclerView=findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility=View.GONE

            val shortTv=findViewById<TextView>(R.id.shortTv)
            shortTv.visibility=View.VISIBLE
            shortTv.text=msg

            findViewById<Button>(R.id.confirmBtn).onClick {
                dismiss()
            }
        }

        // Assigning the attributes back to the window is what applies the new width and height.
        this.window!!.attributes = params;
    }

    fun setTitle(titleStr: String) {
        val title = findViewById<TextView>(R.id.title)
        title.text = titleStr
    }

    fun setConfirmText(str: String) {
        findViewById<Button>(R.id.confirmBtn).text = str
    }

}
