// Stand-in for Google Sceneform's com.google.ar.sceneform.ux.BaseTransformableNode (not served by any
// registry): a node a TransformationSystem can select; tapping it selects it.
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Node;

import java.util.ArrayList;
import java.util.List;

public class BaseTransformableNode extends Node implements Node.OnTapListener {
    private final TransformationSystem transformationSystem;
    final List<BaseTransformationController> controllers = new ArrayList<>();

    public BaseTransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
        setOnTapListener(this);
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    /** Whether one of its controllers is moving it now. */
    public boolean isTransforming() {
        for (BaseTransformationController c : controllers) {
            if (c.isTransforming()) return true;
        }
        return false;
    }

    public boolean select() {
        return transformationSystem.selectNode(this);
    }

    @Override
    public void onTap(HitTestResult hitTestResult, MotionEvent motionEvent) {
        select();
    }
}
