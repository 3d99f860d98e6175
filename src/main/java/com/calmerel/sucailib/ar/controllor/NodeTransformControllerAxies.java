/*
 * Applies drag gestures along or around a node's axes. Each call sets the transform from a stored
 * base instead of adding to the previous result. setModel records the node and its rotation as the
 * first base. Callers must also set lastTransPosition before any translation, because a move is
 * that point plus the deviation along the chosen local axis, converted to world space. A rotation
 * is the base rotation times an axis-angle of deviation degrees, and the base is taken again
 * whenever the axis changes.
 */
package com.calmerel.sucailib.ar.controllor;

import com.google.ar.core.Camera;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.calmerel.sucailib.ar.Nodes;
import com.calmerel.sucailib.ui.activity.ARSceneActivity;
import com.calmerel.sucailib.util.KotlinToolsKt;

/**
 * Singleton for axis drags. deviation is an absolute offset or angle from a saved base, not
 * an increment.
 */
public class NodeTransformControllerAxies {
    private static NodeTransformControllerAxies operationControllor;
    private Nodes model = null;//ar的模型要放在这
    /**
     * Base rotation for the axis in currentAxis. It is read again from the node when a rotation on
     * a different axis arrives.
     */
    private Quaternion initModelRotation = null;
    /**
     * 1, 2 and 3 stand for the X, Y and Z rotations. Starting at 1 means the first ROT_X keeps the
     * rotation stored by setModel.
     */
    private int currentAxis = 1;
    private boolean isVideo = false;

    private ARSceneActivity activity;

    private Vector3 lastTransPosition;

    public ARSceneActivity getAct() {
        return activity;
    }

    public void setAct(ARSceneActivity act) {
        activity = act;
    }

    public Vector3 getLastTransPosition() {
        return lastTransPosition;
    }

    public void setLastTransPosition(Vector3 pos) {
        lastTransPosition = pos;
    }

    public void setModel(Nodes model) {
        this.model = model;
        isVideo = model.getModel().getMaterialType().equals("ORDINARY_VIDEO")
                || model.getModel().getMaterialType().equals("COMPOSITE_VIDEO");
        initModelRotation = model.getWorldRotation();
    }

    private NodeTransformControllerAxies() {
    }

    public Nodes getModel() {
        return model;
    }

    public void destroyModel() {
        model = null;
    }


    // 单例模式对象
    public static synchronized NodeTransformControllerAxies getOperationControllor() {
        if (operationControllor == null) {
            operationControllor = new NodeTransformControllerAxies();
        }
        return operationControllor;
    }

    public void sendOperationCmd(OperationType operationType,
                                 Camera camera,
                                 float deviation) {
        runOpType(operationType, camera, deviation);
    }

    /**
     * There is no null check on the node, so setModel must come first. Types not handled here only
     * trigger syncAxis.
     */
    private void runOpType(OperationType operationType,
                           Camera camera,
                           float deviation) {
        Quaternion rot = null;
        switch (operationType) {
            case TRANS_X:
                // Example with an unrotated node and base (0, 0, -1): deviation 0.2 gives (0.2, 0,
                // -1), and a later call with 0.3 gives (0.3, 0, -1), not 0.5.
                Vector3 newPosition = model.localToWorldDirection(new Vector3(deviation, 0, 0));
                model.setWorldPosition(Vector3.add(newPosition, lastTransPosition));
                break;
            case TRANS_Y:
                newPosition = model.localToWorldDirection(new Vector3(0, deviation, 0));
                model.setWorldPosition(Vector3.add(newPosition, lastTransPosition));
                break;
            case TRANS_Z:
                newPosition = model.localToWorldDirection(new Vector3(0, 0, deviation));
                model.setWorldPosition(Vector3.add(newPosition, lastTransPosition));
                break;

            case ROT_X:
                // Example: ROT_Y 30 then ROT_Y 45 leaves base × 45°. A following ROT_X 10 first
                // takes that result as the new base, then applies 10° about X.
                if (currentAxis != 1) {
                    initModelRotation = model.getWorldRotation();
                }
                currentAxis = 1;
                // For videos rotated by something other than a multiple of 180 degrees, the X and
                // Y drags swap axes; ROT_Y below does the same.
                Vector3 axis = isVideo
                        ? KotlinToolsKt.getModelVideoRotation(model.getModel(), activity) % 180 != 0 ? new Vector3(0, 1, 0) : new Vector3(1, 0, 0)
                        : new Vector3(1, 0, 0);
                rot = Quaternion.axisAngle(axis, deviation);
                break;
            case ROT_Y:
                if (currentAxis != 2) {
                    initModelRotation = model.getWorldRotation();
                }
                currentAxis = 2;
                axis = isVideo
                        ? KotlinToolsKt.getModelVideoRotation(model.getModel(), activity) % 180 != 0 ? new Vector3(1, 0, 0) : new Vector3(0, 1, 0)
                        : new Vector3(0, 1, 0);
                rot = Quaternion.axisAngle(axis, deviation);
                break;
            case ROT_Z:
                if (currentAxis != 3) {
                    initModelRotation = model.getWorldRotation();
                }
                currentAxis = 3;
                rot = Quaternion.axisAngle(new Vector3(0, 0, 1), deviation);
                break;
        }
        if (rot != null) {
            Quaternion rotQ = Quaternion.multiply(initModelRotation, rot);
            model.setWorldRotation(rotQ);
        }
        model.syncAxis();
    }
}
