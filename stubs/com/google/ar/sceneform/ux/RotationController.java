// Stand-in for Google Sceneform's com.google.ar.sceneform.ux.RotationController (not served by any registry).
package com.google.ar.sceneform.ux;

public class RotationController extends BaseTransformationController {
    RotationController() {
    }
}
