// Stand-in for Google Sceneform's com.google.ar.sceneform.ux.TranslationController (not served by any registry).
package com.google.ar.sceneform.ux;

public class TranslationController extends BaseTransformationController {
    TranslationController() {
    }
}
