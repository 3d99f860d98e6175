// Stand-in for Google Sceneform's com.google.ar.sceneform.ux.TransformationSystem (not served by any
// registry): keeps the one selected node and shows it through the selection visualizer. This stand-in
// recognises no drag, pinch or twist gestures, so touches move nothing.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class TransformationSystem {
    private final SelectionVisualizer selectionVisualizer;
    private BaseTransformableNode selectedNode;

    /** The display metrics would scale gestures; this stand-in recognises none. */
    public TransformationSystem(DisplayMetrics displayMetrics, SelectionVisualizer selectionVisualizer) {
        this.selectionVisualizer = selectionVisualizer;
    }

    public BaseTransformableNode getSelectedNode() {
        return selectedNode;
    }

    /** Selects the node (null clears the selection), moving the selection visual to it. */
    public boolean selectNode(BaseTransformableNode node) {
        if (node == selectedNode) return true;
        if (selectedNode != null) selectionVisualizer.removeSelectionVisual(selectedNode);
        selectedNode = node;
        if (node != null) selectionVisualizer.applySelectionVisual(node);
        return true;
    }

    /** Would feed the gesture recognisers; there are none here. */
    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
    }
}
