// Stand-in for Google Sceneform's com.google.ar.sceneform.ux.TransformableNode (not served by any
// registry): a selectable node with rotation, scale and translation controllers.
package com.google.ar.sceneform.ux;

public class TransformableNode extends BaseTransformableNode {
    private final RotationController rotationController = new RotationController();
    private final ScaleController scaleController = new ScaleController();
    private final TranslationController translationController = new TranslationController();

    public TransformableNode(TransformationSystem transformationSystem) {
        super(transformationSystem);
        // These controllers are empty and answer no gesture; Sceneform's controllers rotate, scale
        // and move the node.
        controllers.add(rotationController);
        controllers.add(scaleController);
        controllers.add(translationController);
    }

    public RotationController getRotationController() {
        return rotationController;
    }

    public ScaleController getScaleController() {
        return scaleController;
    }

    public TranslationController getTranslationController() {
        return translationController;
    }
}
