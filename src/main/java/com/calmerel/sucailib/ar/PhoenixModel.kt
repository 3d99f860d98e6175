/*
 * Loads a glTF model from the locally cached file for this ArModel, tints every submesh, and
 * records one playback-state object for each animation the model carries. startAnimation slides
 * the node from a given start point to the model's moveX/moveZ target with an ObjectAnimator,
 * turning it half a round on each repeat, and stopAnimation cancels it so it can be started again.
 * doGlbAnimation advances all skeletal animations by the time elapsed since the model loaded, so
 * it must be called repeatedly to keep them playing. recover resets position, scale and rotation
 * from the saved model matrix.
 */
package com.calmerel.sucailib.ar

import android.animation.ObjectAnimator
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import com.google.android.filament.gltfio.Animator
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Color
import com.google.ar.sceneform.rendering.ModelRenderable
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.ArModel
import com.calmerel.sucailib.util.createGlbAnimator
import com.calmerel.sucailib.util.getModelShowPosition
import com.calmerel.sucailib.util.getModelShowRotation
import com.calmerel.sucailib.util.getModelShowScale
import java.util.concurrent.TimeUnit

class PhoenixModel(var handler: Handler, context: ARSceneActivity, coordinator: Coordinator, model: ArModel) : Nodes(context, "PhoenixModel", coordinator, model) {
    var modelAnimation:ObjectAnimator?=null // 移动动画
    var animCount=0 // glb模型中的动画总数
     var repeatCount=0 // 运行多少个循环，修改方向
    /**
     * Holds one entry per glTF animation and is filled only after the asynchronous load, so until
     * then doGlbAnimation finds animCount at 0 and does nothing.
     */
    private var animators=HashSet<AnimationInstance>()

    /**
     * Index into colors of the tint for the next load; it advances by one after each tint.
     */
    var nextColor=0
    val colors=listOf(
        Color(0f, 0f, 0f, 1f), //Black
        Color(1f, 0f, 0f, 1f),// Red
        Color(0f, 1f, 0f, 1f),// Green
        Color(0f, 0f, 1f, 1f),// Blue
        Color(1f, 1f, 0f, 1f),// Yellow
        Color(0f, 1f, 1f, 1f),// Cyan
        Color(1f, 0f, 1f, 1f), // Magenta
        Color(1f, 1f, 1f, 1f) //White
    )
    init {
        // The file path is looked up by download URL in the activity's local map, so the model
        // file must already have been fetched.
        val uri = Uri.parse(context.modelLocalPathMap[model.androidDownloadUrl])
        ModelRenderable.builder()
            .setSource(context, uri)
            .setIsFilamentGltf(true)
            .build()
            .thenAccept { modelRenderable: ModelRenderable?->
                renderable = modelRenderable
                // renderableInstance is read only after renderable has just been assigned, and its
                // filament asset exposes the glTF animator.
                val filamentAsset = renderableInstance!!.filamentAsset
                animCount=filamentAsset!!.animator.animationCount
                if (animCount>0){// 模型有动画时，为每个动画创建实例
                    for (index in 0 until animCount)
                        // Every instance shares the same animator but keeps its own animation
                        // index and the load time as its start, so playback time counts from when
                        // the model appeared.
                        animators.add(AnimationInstance(filamentAsset.animator,index,System.nanoTime()))
                }

                // 修改颜色
                val color=colors[nextColor]
                nextColor++
                for (i in 0 until renderable!!.submeshCount) {
                    val material = renderable!!.getMaterial(i)
                    // baseColorFactor is the glTF base color multiplier, and the same color is
                    // written into every submesh material.
                    material.setFloat4("baseColorFactor", color)
                }}
            .exceptionally { throwable: Throwable? ->
                val toast = Toast.makeText(context, "无法加载模型文件，请确认格式是否正确", Toast.LENGTH_LONG)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                // Returning null ends the failed future with a value, so the error stops at the
                // toast.
                null
            }

    }
    // 移动模型的动画
    fun startAnimation(startPosition: Vector3) { // 需要确定运动的方向
       Log.d("demo_user", "PhoenixModel start position ......")
        // The target keeps the start height and takes only x and z from the model.
        val endPosition=Vector3(model.moveX.toFloat(),startPosition.y,model.moveZ.toFloat())
        // A call while an animation exists does nothing; stopAnimation clears the field to allow a
        // restart.
        if (modelAnimation!=null)
            return

        // 设置移动动画
        modelAnimation= createGlbAnimator(this,startPosition,endPosition)
        modelAnimation!!.addListener(object: android.animation.Animator.AnimatorListener{
            override fun onAnimationStart(animation: android.animation.Animator) {

            }
            override fun onAnimationCancel(animation: android.animation.Animator) {

            }
            override fun onAnimationEnd(animation: android.animation.Animator) {

            }
            override fun onAnimationRepeat(animation: android.animation.Animator) { // 每个循环都变换方向
                repeatCount++
                worldRotation=Quaternion.multiply(worldRotation, Quaternion.axisAngle(Vector3(0f,1f,0f),180f)) // 旋转180度，面向相反的方向

            }
        })
        modelAnimation!!.setTarget(this)
        // cycle is in seconds and converted to milliseconds, e.g. a cycle of 5 gives 5000 ms per
        // pass.
        modelAnimation!!.duration=model.cycle.toLong()*1000
        modelAnimation!!.start()
    }

    fun stopAnimation() { // 停止移动动画
        // Returns at once when nothing is running, so calling it twice is harmless.
        modelAnimation?:return
        modelAnimation!!.cancel()
        modelAnimation=null
    }

    /** Puts the model back where its saved transform places it, as when it was shown. */
    fun recover() {
        val modelMatrix = activity.getArModelMatrix(model)
        worldPosition = getModelShowPosition(modelMatrix)
        worldScale = getModelShowScale(modelMatrix)
        // Rotation is derived after scale because getModelShowRotation needs the extracted scale
        // to read the rotation out of the matrix.
        worldRotation = getModelShowRotation(worldScale, modelMatrix)
    }

    fun doGlbAnimation(){
        if (animCount>0){
            val currentTime=System.nanoTime()
            for (instance in animators){
                // Elapsed nanoseconds become seconds, e.g. 2,500,000,000 ns gives 2.5 s.
                val animationTime=(currentTime-instance.startTime).toDouble()/ TimeUnit.SECONDS.toNanos(1)
                // The remainder loops playback, e.g. 5.3 s into a 2 s animation plays the frame at
                // 1.3 s.
                instance.animator.applyAnimation(instance.index,animationTime.toFloat()%instance.duration)
                // Bone matrices are refreshed after each pose is applied so skinned meshes follow
                // the new pose.
                instance.animator.updateBoneMatrices()

            }
        }
    }


    class AnimationInstance( // glb模型中单个动画的播放状态
        var animator: Animator,
        var index: Int,
        var startTime: Long
    ) {
        var duration= 0f
        init {
            // Duration is read once from the animator, in seconds, and used as the loop length.
            duration=animator.getAnimationDuration(index)
        }
    }
}
