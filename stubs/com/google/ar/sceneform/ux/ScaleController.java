// Stand-in for Google Sceneform's com.google.ar.sceneform.ux.ScaleController (not served by any registry).
package com.google.ar.sceneform.ux;

public class ScaleController extends BaseTransformationController {
    ScaleController() {
    }
}
