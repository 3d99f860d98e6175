/*
 * Turns single step commands into changes of one shared AR node's world position, scale and
 * rotation. Callers get the single instance, give it the node with setModel and the activity with
 * setAct, then call sendOperationCmd. That call goes through an internal OperationCmdBus into
 * runOpType, which reads the node's current transform, applies one fixed step and writes it back.
 * Left and right moves follow the camera's horizontal view instead of the world axes. Rotations
 * are also gathered into a running quaternion that getQuaternion returns.
 */
package com.calmerel.sucailib.ar.controllor;

import com.google.ar.core.Camera;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.calmerel.sucailib.ar.Nodes;
import com.calmerel.sucailib.ui.activity.ARSceneActivity;
import com.calmerel.sucailib.util.KotlinToolsKt;

public class NodeTransformController {
    private static NodeTransformController operationControllor;
    OperationCmdBus operationCmdBus = null;
    Nodes model = null;//ar的模型要放在这
    /**
     * Move distance per step, 0.1 metre. The four step vectors below are built once from it, so
     * changing transStep later does not change them.
     */
    private float transStep = 0.10f;// mete单位
    private Vector3
            leftStep = new Vector3(-transStep, 0, 0),
            rightStep = new Vector3(transStep, 0, 0),
            upStep = new Vector3(0, transStep, 0),
            downStep = new Vector3(0, -transStep, 0);
    /**
     * Relative scale change per step: SCALE_ADD multiplies by 1.1 and SCALE_REDUCE by 0.9, so one
     * of each leaves 0.99 of the starting size.
     */
    private float scaleStep = 0.100f;// 缩放倍率
    private float angleStep = 5f;// 转动角

    /**
     * Product of every rotation step applied since the instance was created; setModel and
     * destroyModel do not reset it.
     */
    private Quaternion finalQuaternion = null;

    private boolean isVideo = false;

    ARSceneActivity activity;

    public ARSceneActivity getAct() {
        return activity;
    }

    public void setAct(ARSceneActivity act) {
        activity = act;
    }

    private NodeTransformController() {
        operationCmdBus = new OperationCmdBus() {
            @Override
            public void onOperationCmd(OperationType operationType, Camera camera) {
                runOpType(operationType, camera);
            }
        };
    }

    /**
     * The node must not be null. For video material types, rotation picks its axis from the
     * video's rotation.
     */
    public void setModel(Nodes model) {
        this.model = model;
        isVideo = model.getModel().getMaterialType().equals("ORDINARY_VIDEO")
                || model.getModel().getMaterialType().equals("COMPOSITE_VIDEO");
    }

    public Nodes getModel() {
        return model;
    }

    public void destroyModel() {
        model = null;
    }

    public float getScaleStep() {
        return scaleStep;
    }

    // 单例模式对象
    public static synchronized NodeTransformController getOperationControllor() {
        if (operationControllor == null) {
            operationControllor = new NodeTransformController();
        }
        return operationControllor;
    }

    public void sendOperationCmd(OperationType operationType, Camera camera) {
        operationCmdBus.onOperationCmd(operationType, camera);
    }

    /**
     * Unit vector in the ground plane at right angles to the camera-to-point direction: (cz, 0,
     * -cx) / length. With the camera at the origin and the point at (0, y, -1), cx = 0 and cz =
     * -1, giving (-1, 0, 0), so TRANS_LEFT moves 0.1 m along -x. A point straight above or below
     * the camera gives length 0 and NaN components.
     */
    public Vector3 getLeftRightOffset(
            Vector3 hitTestPosition,
            Camera camera) {
        double cx = (hitTestPosition.x - camera.getPose().tx());
        double cz = (hitTestPosition.z - camera.getPose().tz());
        double lengthXz = Math.sqrt(cx * cx + cz * cz);
        return new Vector3((float) (cz / lengthXz), 0, (float) (-cx / lengthXz));
    }

    /**
     * Does nothing until setModel has been called. Types with no case here still write back the
     * unchanged position and scale.
     */
    private void runOpType(OperationType operationType, Camera camera) {
        if (model == null) {
            return;
        }
        Vector3 newPos = model.getWorldPosition();
        Vector3 newScale = model.getWorldScale();
        Quaternion rot = null;
        switch (operationType) {
            case SCALE_ADD:
                float multiply = 1f + scaleStep;
                newScale.set(newScale.x * multiply, newScale.y * multiply, newScale.z * multiply);
                break;
            case SCALE_REDUCE:
                multiply = 1f - scaleStep;
                newScale.set(newScale.x * multiply, newScale.y * multiply, newScale.z * multiply);
                break;
            case TRANS_DOWN:
                newPos = Vector3.add(newPos, downStep);
                break;
            case TRANS_UP:
                newPos = Vector3.add(newPos, upStep);
                break;
            case TRANS_LEFT:
                // Left adds the perpendicular offset and TRANS_RIGHT subtracts it.
                float delx = transStep * getLeftRightOffset(newPos, camera).x;
                float delz = transStep * getLeftRightOffset(newPos, camera).z;
                newPos = new Vector3(newPos.x + delx, newPos.y, newPos.z + delz);
                break;
            case TRANS_RIGHT:
                delx = transStep * getLeftRightOffset(newPos, camera).x;
                delz = transStep * getLeftRightOffset(newPos, camera).z;
                newPos = new Vector3(newPos.x - delx, newPos.y, newPos.z - delz);
                break;
            case ROT_LEFT:
                // Videos whose rotation is not a multiple of 180 turn about X; all other cases
                // turn about Y.
                Vector3 axis = isVideo
                        ? KotlinToolsKt.getModelVideoRotation(model.getModel(), activity) % 180 != 0 ? new Vector3(1, 0, 0) : new Vector3(0, 1, 0)
                        : new Vector3(0, 1, 0);
                rot = Quaternion.axisAngle(axis, -angleStep);
                break;
            case ROT_RIGHT:
                axis = isVideo
                        ? KotlinToolsKt.getModelVideoRotation(model.getModel(), activity) % 180 != 0 ? new Vector3(1, 0, 0) : new Vector3(0, 1, 0)
                        : new Vector3(0, 1, 0);
                rot = Quaternion.axisAngle(axis, angleStep);
                break;
        }

        model.setWorldPosition(newPos);
        if (rot != null) {
            if (finalQuaternion == null) {
                finalQuaternion = rot;
            } else {
                finalQuaternion = Quaternion.multiply(finalQuaternion, rot);
            }
            // The step is multiplied on the right, so it turns the node about its own axis, not
            // the world's.
            Quaternion rotQ = Quaternion.multiply(model.getWorldRotation(), rot);
            model.setWorldRotation(rotQ);
        }
        model.syncAxis();
        model.setWorldScale(newScale);
    }

    public Quaternion getQuaternion() {
        return finalQuaternion;
    }
}
