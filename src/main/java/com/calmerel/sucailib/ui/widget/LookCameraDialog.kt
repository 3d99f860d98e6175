/*
 * A bottom-anchored dialog over an AR scene that edits the ArModel passed to refreshCheckboxBg and
 * sets the Sceneform camera's far clip plane. refreshCheckboxBg stores the model, draws the switch
 * images from its flags, and shows or hides the animation rows by materialType. The switch clicks
 * flip flags on that stored model, and the seek bar changes the far clip plane. On cancel,
 * closeMyself copies the animation time field into the activity and dismisses. Views are looked up
 * again on each use, so refreshCheckboxBg relies on the content view already being set by
 * onCreate.
 */
package com.calmerel.sucailib.ui.widget

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.ar.sceneform.Camera
import com.calmerel.base.utils.TDevice
import com.calmerel.base.widget.BaseDialog
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.ArModel
import com.xw.repo.BubbleSeekBar

import org.jetbrains.anko.onClick

/**
 * top is a dp distance turned into the window's offset from the screen bottom. act receives the
 * animation time on cancel. camera is the one whose far clip plane the seek bar changes.
 */
class LookCameraDialog(var top: Int, var act: ARSceneActivity, var camera: Camera) : BaseDialog(act, R.style.Mdialog) {
    override fun getContentView(): Int {
        return R.layout.dialog_look_camera
    }

    override fun useCustomSetting(): Boolean {
        return true
    }

    /**
     * Stays null until refreshCheckboxBg runs; while it is null, both switch clicks do nothing and
     * closeMyself only dismisses.
     */
    var model: ArModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = this.window!!.windowManager
        manager.defaultDisplay
        val params = this.window!!.attributes
        params.width = TDevice.dp2px(306f).toInt()
        // Each part is rounded on its own, so top = 60 gives dp2px(60) plus dp2px(14) pixels,
        // about 74 dp.
        params.y = TDevice.dp2px(top.toFloat()) .toInt() + TDevice.dp2px(14f).toInt()
        this.window!!.attributes = params

        // With bottom gravity, params.y counts upward from the bottom edge, so the dialog's lower
        // edge sits that far above the bottom of the screen.
        this.window!!.setGravity(Gravity.BOTTOM)
        // Back presses and outside taps reach closeMyself this way, so the time field is read
        // before the dialog goes away.
        setOnCancelListener { closeMyself() }

        findViewById<ImageView>(R.id.autoRotationCheck).onClick {
            this.model?.apply {
                // The flag is flipped first and the image is then chosen from the new value, so
                // the switch shows the state just stored.
                this.setLookCamera(!this.isLookCamera)
                if (this.isLookCamera) {
                    findViewById<ImageView>(R.id.autoRotationCheck).setImageResource(R.drawable.bg_swich_on)
                } else {
                    findViewById<ImageView>(R.id.autoRotationCheck).setImageResource(R.drawable.bg_swich_off)
                }
            }
        }
        findViewById<ImageView>(R.id.animationCheck).onClick {
            this.model?.apply {
                // ARMODEL materials toggle isMove and all others toggle isHorizontal, but the
                // image in both cases is chosen from isMove.
                if (this.materialType == "ARMODEL") {
                    this.setMove(!this.isMove)
                } else {
                    this.setHorizontal(!this.isHorizontal)
                }
                if (this.isMove) {
                    findViewById<ImageView>(R.id.animationCheck).setImageResource(R.drawable.bg_swich_on)
                } else {
                    findViewById<ImageView>(R.id.animationCheck).setImageResource(R.drawable.bg_swich_off)
                }
            }
        }
        // Labels are keyed by section index 0, 1 and 2 and replace the bar's default numeric
        // labels; sectionCount is not read.
        findViewById<BubbleSeekBar>(R.id.far_seekbar).setCustomSectionTextArray { sectionCount, array ->
            array.clear()
            array.put(0, "20米")
            array.put(1, "50米")
            array.put(2, "无限制")
            array
        }
        // Only getProgressOnFinally acts on the progress; the other two callbacks change nothing
        // beyond what the adapter already does.
        findViewById<BubbleSeekBar>(R.id.far_seekbar).setOnProgressChangedListener(object: BubbleSeekBar.OnProgressChangedListenerAdapter() {
            override fun onProgressChanged(
                bubbleSeekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {

            }

            override fun getProgressOnActionUp(
                bubbleSeekBar: BubbleSeekBar?,
                progress: Int,
                progressFloat: Float)  {
                super.getProgressOnActionUp(bubbleSeekBar, progress, progressFloat)

            }

            override fun getProgressOnFinally(
                bubbleSeekBar: BubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                super.getProgressOnFinally(bubbleSeekBar, progress, progressFloat, fromUser)
                Log.d("steven", "getProgressOnFinally progress:" + progress)
                // Seek bar sections map to far clip distances of 20, 50 and "unlimited"
                when(progress) {
                    // Only the exact values 0, 50 and 100 match, so any other final progress
                    // leaves the far clip plane as it was.
                    0 -> {
                        camera.setFarClipPlane(20f)
                    }
                    50 -> {
                        camera.setFarClipPlane(50f)
                    }
                    100 -> {
                        // 10000 is a large finite distance that stands in for no limit.
                        camera.setFarClipPlane(10000f)
                    }
                }

            }
        })
    }

    /**
     * Runs on cancel (back, or a tap outside). The animation time is handed to the activity before
     * its dismiss listener runs modifyModel, and only for ARMODEL materials.
     */
    fun closeMyself() {
        this.model?.apply {
            if (this.materialType == "ARMODEL") {
                // An empty field, or one that reads as no number (a lone dot), falls back to a
                // 20.0 cycle.
                if (findViewById<EditText>(R.id.timeValue).text.toString().isEmpty()) {
                    act.animationTime = 20.0
                } else {
                    // For example, "7" becomes 7.0, and text that does not parse falls back to
                    // 20.0.
                    act.animationTime = findViewById<EditText>(R.id.timeValue).text.toString().toDoubleOrNull() ?: 20.0
                }
            }
        }
        this.dismiss()
    }

    /**
     * Must run before the switches respond, because it supplies the model they act on; it also
     * brings the images and visible rows in line with that model.
     */
    fun refreshCheckboxBg(model: ArModel) {
        this.model = model
        if (model.isLookCamera) {
            findViewById<ImageView>(R.id.autoRotationCheck).setImageResource(R.drawable.bg_swich_on)
        } else {
            findViewById<ImageView>(R.id.autoRotationCheck).setImageResource(R.drawable.bg_swich_off)
        }
        // For materials other than ARMODEL, the animationCheck image is not redrawn, and the time
        // field keeps whatever text it already had.
        if (model.materialType == "ARMODEL") {
            if (model.isMove) {
                findViewById<ImageView>(R.id.animationCheck).setImageResource(R.drawable.bg_swich_on)
            } else {
                findViewById<ImageView>(R.id.animationCheck).setImageResource(R.drawable.bg_swich_off)
            }
            findViewById<ConstraintLayout>(R.id.animationLayout).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.timeLabel).setVisibility(View.VISIBLE)
            findViewById<EditText>(R.id.timeValue).setVisibility(View.VISIBLE)
            // The field is filled from the model's cycle value, so closeMyself reads that value
            // back unless the user edits it.
            findViewById<EditText>(R.id.timeValue).setText(model.cycle.toString())
        } else {
            findViewById<ConstraintLayout>(R.id.animationLayout).setVisibility(View.GONE)
            findViewById<TextView>(R.id.timeLabel).setVisibility(View.GONE)
            findViewById<EditText>(R.id.timeValue).setVisibility(View.GONE)
        }
    }
}
