/*
 * Shows a bottom sheet with three buttons: picture, video and cancel. The picture and video
 * buttons open ArBallTextActivity or ArBallVideoActivity, passing the current model and uploadType
 * as extras. Cancel only closes the sheet. Each close path, whether a tap or a swipe that hides
 * the sheet, dismisses the dialog and then sets the behavior back to collapsed, so it is not left
 * in the hidden state. The caller must assign model before the user taps picture or video.
 */
package com.calmerel.sucailib.ui.widget

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.ArBallTextActivity
import com.calmerel.sucailib.ui.activity.ArBallVideoActivity
import com.calmerel.sucailib.ui.activity.UploadSuccessActivity
import com.calmerel.sucailib.ui.model.MaterialPhoto
import org.jetbrains.anko.startActivity

class BallDetailChooseDialog(mContext: UploadSuccessActivity, uploadType: String) :
    BottomSheetDialog(mContext, R.style.ARDialog) {

    /**
     * This stays null until the caller assigns it. The picture and video handlers force-unwrap it,
     * so a tap while it is null throws.
     */
    var model: MaterialPhoto? = null
    internal var context: UploadSuccessActivity = mContext
    internal var picBtn: TextView
    internal var videoBtn: TextView
    internal var cancelBtn: TextView
    /**
     * This is passed through unchanged as the "uploadType" extra to whichever activity is opened.
     */
    var uploadType: String = uploadType

    init {
        window!!.attributes.windowAnimations = R.style.ardialog_animation
        var view = View.inflate(context, R.layout.layout_ball_choose_dialog, null)
        setContentView(view)
        // This must come after setContentView. The inflated view only gets its sheet container as
        // a parent then, and the cast fails on a null parent.
        var parent: View = view.parent as View
        var behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(parent)
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Swiping the sheet fully down closes the dialog in the same way as the buttons
                // do.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

        })
        picBtn = view.findViewById<TextView>(R.id.type_pic)
        videoBtn = view.findViewById<TextView>(R.id.type_video)
        cancelBtn = view.findViewById<TextView>(R.id.type_cancel)
        picBtn.setOnClickListener {
            dismiss()
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // Anko's startActivity turns each pair into an intent extra under the keys "model" and
            // "uploadType".
            context.startActivity<ArBallTextActivity>(
                "model" to model!!,
                "uploadType" to uploadType
            )
        }
        videoBtn.setOnClickListener {
            dismiss()
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            context.startActivity<ArBallVideoActivity>(
                "model" to model!!,
                "uploadType" to uploadType
            )
        }
        cancelBtn.setOnClickListener {
            dismiss()
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }
}
