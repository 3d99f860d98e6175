/*
 * Places an ArModel material in the AR scene as a transformable node whose built-in rotate, scale
 * and translate controllers are all switched off, so its pose is set by code. On every frame,
 * onUpdate runs the onNodeUpdate callback and, when the model asks for it, yaws the node toward
 * the camera. An optional AxisModel can be hung on the same anchor: addAxis creates and sizes it,
 * and syncAxis copies this node's world pose onto it. attach must run before addAxis, because
 * addAxis reads the anchor that attach records. Equality and hashing depend only on the model.
 */
package com.calmerel.sucailib.ar

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.HitTestResult
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Renderable
import com.google.ar.sceneform.rendering.ViewSizer
import com.google.ar.sceneform.ux.TransformableNode
import com.calmerel.sucailib.ar.controllor.Utils
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.ArModel
import com.calmerel.sucailib.util.getModelVideoRotation
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KClass

abstract class Nodes protected constructor(
    activity: ARSceneActivity, name: String, coordinator: Coordinator,
    model: ArModel
) : TransformableNode(coordinator), ViewSizer {
    var activity: ARSceneActivity
    var anchor: AnchorNode? = null
    var model: ArModel
    var onNodeUpdate: ((Nodes) -> Any)? = null
    var axiesModel: AxisModel? = null

    /**
     * Turns the material width into a pixel count: xdpi divided by 160 gives a scale, so xdpi 320
     * and width 1 give 1 * 2 * 250 = 500. toInt drops any fraction.
     */
    fun getWidthMeterMap(): Int {
        val dm = Resources.getSystem().displayMetrics
        //像素间距 逻辑像素间距
        val sc = dm.xdpi / DisplayMetrics.DENSITY_DEFAULT
        return (model.materialWidth * sc * 250).toInt()
    }

    /**
     * Same conversion as the width, applied to the material height.
     */
    fun getHeightMeterMap(): Int {
        val dm = Resources.getSystem().displayMetrics
        //像素间距 逻辑像素间距
        val sc = dm.xdpi / DisplayMetrics.DENSITY_DEFAULT
        return (model.materialHeight * sc * 250).toInt()
    }

    /**
     * The setter writes through to worldPosition, so assigning this moves the node. Reading it
     * returns the last value assigned, not the current world position.
     */
    var animatorPosition: Vector3 = Vector3.zero()
        set(value) {
            field = value
            worldPosition = value
        }


    /**
     * Uses the material width and height as the world size, with a fixed depth of 0.01.
     */
    override fun getSize(view: View): Vector3 {
        return Vector3(model.materialWidth.toFloat(), model.materialHeight.toFloat(), 0.01f)
    }

    /**
     * Shadows are turned off before the renderable is handed to the base class. Passing null skips
     * this and clears the renderable.
     */
    override fun setRenderable(renderable: Renderable?) {
        if (renderable != null) {
            renderable.isShadowCaster = false
            renderable.isShadowReceiver = false
        }
        super.setRenderable(renderable)
    }

    /**
     * The constructor hands a Coordinator to the base class, so this cast holds for nodes built
     * here.
     */
    override fun getTransformationSystem(): Coordinator {
        return super.getTransformationSystem() as Coordinator
    }

    override fun onUpdate(frameTime: FrameTime) {
        onNodeUpdate?.invoke(this)
        if (model?.isLookCamera == true) {
            facingCamera()
        }
    }

    /**
     * Does nothing while a gesture is transforming the node. The camera-to-node direction has its
     * y set to 0, so the node only turns around the vertical axis.
     */
    open fun facingCamera() {
        if (isTransforming)
            return
        scene?.camera?.apply {
            val isVideo =
                model.materialType == "ORDINARY_VIDEO" || model.materialType == "COMPOSITE_VIDEO"
            val videoPropertyRotation = getModelVideoRotation(model, activity)
            // A rotation of 90 or 270 takes this branch, while 0 or 180 gives a remainder of 0 and
            // goes to the plain yaw below. Axis nodes keep up as the up vector, and other nodes
            // use right so the frame follows the rotated video. The yaw computed inside run is
            // only logged.
            if (isVideo && videoPropertyRotation % 180 != 0) {
                // If video is rotating camera then not horizontal
                val nodePosition = this@Nodes.worldPosition
                val cameraPosition = worldPosition
                val direction = Vector3.subtract(nodePosition, cameraPosition)
                direction.run {
                    direction.y = 0f
                    val yawRotation = Quaternion.lookRotation(direction, Vector3.up())
                    val yawPhone = Utils.Quaternion2Eular(yawRotation).y
                    Log.d("steven", "yawPhone。。。。 $yawPhone")
                }
                if (this@Nodes is AxisModel) {
                    this@Nodes.worldRotation = Quaternion.lookRotation(direction, Vector3.up())
                } else {
                    this@Nodes.worldRotation = Quaternion.lookRotation(direction, Vector3.right())
                }
            } else {
                // Filter the Y-axis direction
                val direction = Vector3.subtract(this@Nodes.worldPosition, worldPosition)
                direction.run {
                    direction.y = 0f
                    this@Nodes.worldRotation = Quaternion.lookRotation(direction, Vector3.up())
                }
            }

        }
    }

    /**
     * Focus moves to the tapped node after the base tap handling, unless a gesture is in progress
     * or the node is named "AxisModel".
     */
    override fun onTap(hitTestResult: HitTestResult?, motionEvent: MotionEvent?) {
        super.onTap(hitTestResult, motionEvent)
        if (isTransforming)
            return
        if (name != "AxisModel") {
            transformationSystem.focusNode(this)
        }
    }


    /**
     * Deselects this node if it is selected, then detaches it together with its anchor.
     */
    open fun detach() {
        // The selection is cleared before the node leaves the scene, so the coordinator does not
        // keep holding it. The renderable is dropped as well.
        if (this@Nodes == transformationSystem.selectedNode)
            transformationSystem.selectNode(null)
        (parent as? AnchorNode)?.anchor?.detach()
        setParent(null)
        renderable = null
    }

    /**
     * Records the anchor for later use by addAxis. The anchor is parented to the scene and this
     * node to the anchor.
     */
    open fun attach(anchor: AnchorNode, scene: Scene, focus: Boolean = false) {
        this@Nodes.anchor = anchor
        anchor.setParent(scene)
        setParent(anchor)
        if (focus) {
            transformationSystem.focusNode(this@Nodes)
        }
    }


    /**
     * Reuses an existing AxisModel if there is one. Since ARBALL has already returned, the check
     * below only skips scaling for ARMODEL. With width 3 and height 1.2, the scale is 0.55 by
     * 0.25, and a 90-degree video swaps the two.
     */
    fun addAxis() {
        if (model.materialType == "ARBALL")
            return
        if (axiesModel == null) axiesModel = AxisModel(activity, transformationSystem, model)
        axiesModel?.attach(anchor!!, activity.arSceneView!!.scene)
        if (model.materialType != "ARBALL"&&model.materialType != "ARMODEL"){
            val scaleX = model.materialWidth.toDouble() / 6
            val scaleY = model.materialHeight.toDouble() / 6
            val videoPropertyRotation = getModelVideoRotation(model, activity)
            //视频需要支持角度，轴的长度因为根据材质长度重新计算
            if (videoPropertyRotation % 180 != 0) {
                axiesModel!!.worldScale = Vector3((scaleY + 0.05).toFloat(), (scaleX + 0.05).toFloat(), 0.05f)
            } else {
                axiesModel!!.worldScale = Vector3((scaleX + 0.05).toFloat(), (scaleY + 0.05).toFloat(), 0.05f)
            }
        }
        syncAxis()
    }

    /**
     * For videos rotated by 90 or 270, the axis gets that many extra degrees about z on top of the
     * node's rotation. In every other case it copies the node's rotation and position unchanged.
     */
    fun syncAxis() {
        if (model.materialType == "ARBALL") return
        if (axiesModel == null) return
        val isVideo =
            model.materialType == "ORDINARY_VIDEO" || model.materialType == "COMPOSITE_VIDEO"
        if (isVideo) {
            val videoPropertyRotation = getModelVideoRotation(model, activity)
            if (videoPropertyRotation % 180 != 0) {
                val videoRotation =
                    Quaternion.axisAngle(Vector3(0.0f, 0.0f, 1.0f), videoPropertyRotation.toFloat())
                axiesModel!!.worldRotation = Quaternion.multiply(worldRotation, videoRotation)
                axiesModel!!.worldPosition = this.worldPosition
            } else {
                axiesModel!!.worldRotation = worldRotation
                axiesModel!!.worldPosition = worldPosition
            }
        } else {
            axiesModel!!.worldRotation = worldRotation
            axiesModel!!.worldPosition = worldPosition
        }
    }

    fun removeAxis() {
        axiesModel?.detach()
        axiesModel = null
    }


    /**
     * Every transform change resyncs the axis for non-video materials. Video materials are not
     * resynced by this listener.
     */
    init {
        this@Nodes.activity = activity
        this.name = name
        this@Nodes.model = model
        rotationController.isEnabled = false
        scaleController.isEnabled = false
        translationController.isEnabled = false
        if (model?.isLookCamera == true) {
            rotationController.isEnabled = false
        }
        addTransformChangedListener(object : Node.TransformChangedListener {
            override fun onTransformChanged(node: Node, oldPoseNode: Node?) {
                val isVideo =
                    model.materialType == "ORDINARY_VIDEO" || model.materialType == "COMPOSITE_VIDEO"
                if (!isVideo) {
                    syncAxis()
                }
            }
        })
    }

    /**
     * Two nodes are equal when they have the same runtime class and equal models, which matches
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Nodes
        if (model != other.model) return false
        return true
    }

    override fun hashCode(): Int {
        return model.hashCode()
    }

    companion object {
        /**
         * Keeps one counter per runtime class, so each class gets its own id sequence starting at
         * 1.
         */
        private val IDS: MutableMap<KClass<*>, AtomicLong> = mutableMapOf()
        fun Any.newId(): Long {
            return IDS.getOrPut(this::class) { AtomicLong() }.incrementAndGet()
        }
    }


}
