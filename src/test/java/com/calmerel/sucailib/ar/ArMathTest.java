package com.calmerel.sucailib.ar;

import static com.calmerel.sucailib.util.KotlinToolsKt.getModelShowPosition;
import static com.calmerel.sucailib.util.KotlinToolsKt.matrix2Transform;
import static com.calmerel.sucailib.util.KotlinToolsKt.trans2SceneFormMatrix;
import static org.junit.Assert.assertEquals;

import com.calmerel.sucailib.ar.controllor.NodeTransformController;
import com.calmerel.sucailib.ar.controllor.OperationType;
import com.calmerel.sucailib.ar.coordinatetransfer.WHQuicmoToARworld;
import com.calmerel.sucailib.ui.activity.ARSceneActivity;
import com.calmerel.sucailib.ui.model.ArModel;
import com.google.ar.core.Camera;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.sceneform.math.Matrix;
import com.google.ar.sceneform.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import kotlin.Unit;

/** The math the AR screen rests on: the light's frame to the AR world and back, and one move of the selected node. */
@RunWith(RobolectricTestRunner.class)
public class ArMathTest {
    private static final float EPS = 1e-4f;

    /** The AR camera as ARSceneActivity reads it: arFrame.camera of the device at the given pose. */
    private static Camera camera(float[] position, float[] rotation) {
        Session session = new Session(RuntimeEnvironment.getApplication(), Collections.emptySet());
        session.setCameraPose(new Pose(position, rotation));
        return session.update().getCamera();
    }

    @Test
    public void aModelTransformGoesFromTheLightsFrameIntoTheArWorldAndBack() {
        WHQuicmoToARworld tool = WHQuicmoToARworld.getInstance();
        // initData: the light's pose from the SDK, rotation vector in radians (30 degrees about its Y)
        // and translation in mm (1 m right, 2 m down, 0.5 m ahead of the camera, camera axes x right, y down, z ahead).
        tool.quicmoRTToMat(0f, (float) (Math.PI / 6), 0f, 1000f, 2000f, 500f);
        // AR_INIT_COMPLETE: the AR camera at (1, 2, 3), turned 90 degrees about the world's up axis.
        float h = (float) Math.sqrt(0.5);
        tool.setMC0(camera(new float[]{1f, 2f, 3f}, new float[]{0f, h, 0f, h}));

        // getArModelMatrix: a model 0.2 m along the light's X axis, stored row-major as ArModel.transform.
        double[][] transform = {{1, 0, 0, 0.2}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}};
        Matrix world = tool.quicmoToARworld(trans2SceneFormMatrix(transform));

        // Worked out by hand: the light sits at camera + R_y(90)(1, -2, -0.5) = (0.5, 0, 2) and is turned
        // 90 - 30 = 60 degrees about up, so its +X runs along (cos 60, 0, -sin 60).
        Vector3 p = getModelShowPosition(world);
        assertEquals(0.5f + 0.2f * 0.5f, p.x, EPS);
        assertEquals(0f, p.y, EPS);
        assertEquals(2f - 0.2f * (float) Math.sin(Math.PI / 3), p.z, EPS);

        // modifyModel: the AR-world matrix goes back into the light's frame as the transform it came from.
        double[][] back = matrix2Transform(tool.ARworldToQuicmo(world));
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                assertEquals("transform[" + r + "][" + c + "]", transform[r][c], back[r][c], EPS);
            }
        }
    }

    @Test
    public void oneMoveLeftStepsTheSelectedNodeTenCentimetresToTheViewersLeft() {
        ARSceneActivity activity = Robolectric.buildActivity(ARSceneActivity.class).get();
        Coordinator coordinator = new Coordinator(activity, e -> Unit.INSTANCE, (o, n) -> Unit.INSTANCE, n -> Unit.INSTANCE);
        ArModel model = new ArModel();
        model.setMaterialType("SIGNAGE");
        ShopBrand node = new ShopBrand(activity, coordinator, model);
        node.setWorldPosition(new Vector3(1f, 0.5f, -1f));

        // initData and setSeletedNode, then one tap of the left button with the frame's camera
        // 2 m behind the node (looking along -Z, so the viewer's left is -X).
        NodeTransformController controller = NodeTransformController.getOperationControllor();
        controller.setAct(activity);
        controller.setModel(node);
        controller.sendOperationCmd(OperationType.TRANS_LEFT, camera(new float[]{1f, 1.6f, 1f}, new float[]{0f, 0f, 0f, 1f}));

        Vector3 p = node.getWorldPosition();
        assertEquals(0.9f, p.x, EPS);
        assertEquals(0.5f, p.y, EPS);
        assertEquals(-1f, p.z, EPS);
    }
}
