/*
 * Shows a bottom sheet describing a MaterialPhoto's htmlInfo. It loads the logo as a circle
 * through GlideLoadUtils and fills name, address and description from its title, position and
 * text. The constructor inflates the layout, wires the drag callback and the collapse button, and
 * makes the text layout visible. The callers then push content through showText or freshDetail.
 * blurBg can replace the text layout's background with a blurred drawable at any time after
 * construction.
 */
package com.calmerel.sucailib.ui.widget

import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.MaterialPhoto
import com.calmerel.sucailib.util.blurDrawable

class BallFaceDialog(mContext: ARSceneActivity) : BottomSheetDialog(mContext, R.style.ARBallDialog) {

    internal var context: ARSceneActivity = mContext
    var textLayout: ConstraintLayout
    internal var logo: ImageView
    internal var collapse: ImageView
    internal var name: TextView
    internal var desc: TextView
    internal var address: TextView

    init {
        window!!.attributes.windowAnimations = R.style.ardialog_animation
        var view = View.inflate(context, R.layout.layout_ball_html_dialog, null)
        setContentView(view)
        var parent: View = view.parent as View
        var behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(parent)
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // This targets the dialog's own behavior property, not the local variable.
                    // Every drag start is answered by forcing the expanded state, so a drag does
                    // not carry the sheet down.
                    this@BallFaceDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

        })
        // These two ids come from com.calmerel.msubway.R, not this module's R.
        textLayout = view.findViewById<ConstraintLayout>(com.calmerel.msubway.R.id.text_layout)
        logo = view.findViewById<ImageView>(com.calmerel.msubway.R.id.logo)
        collapse = view.findViewById<ImageView>(R.id.collapse)
        name = view.findViewById<TextView>(R.id.name)
        desc = view.findViewById<TextView>(R.id.description)
        address = view.findViewById<TextView>(R.id.address)

        collapse.setOnClickListener {
            dismiss()
        }
        // The text block is made visible as soon as the dialog is built, even before any content
        // is set.
        textLayout.visibility = View.VISIBLE
    }


    /**
     * Replaces the text layout background with a blurred copy of bg_ar_ball_text.
     */
    fun blurBg() {
        val drawable = context.resources.getDrawable(R.drawable.bg_ar_ball_text, null)
        // The drawable is blurred into a bitmap with a radius argument of 25f.
        val bitmap = context.blurDrawable(drawable, 25f)
        // The layout is looked up again through the dialog instead of using the textLayout field.
        // The !! throws if no view has this id.
        var layout = findViewById<ConstraintLayout>(R.id.text_layout)!!
        layout.background = BitmapDrawable(context.resources, bitmap)
    }

    fun showText(photo: MaterialPhoto?) {
        // If the photo or its htmlInfo is null, nothing changes, and the views keep whatever they
        // showed before.
        if (photo != null && photo.htmlInfo != null) {

            var htmlInfo = photo.htmlInfo!!
            Log.d("marlow", "logo:${htmlInfo.logo}")
            GlideLoadUtils.getInstance()
                .loadCircle(this.context, photo.htmlInfo!!.logo, logo)
            name.text = photo.htmlInfo!!.title
            address.text = photo.htmlInfo!!.position
            desc.text = photo.htmlInfo!!.text

        }
    }


    /**
     * This only delegates to showText, so a refresh behaves exactly like the first display.
     */
    fun freshDetail(photo: MaterialPhoto?) {
        showText(photo)
    }
}
