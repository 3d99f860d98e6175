// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.ShapeFactory (not served by any
// registry): shapes as renderables whose bounds are the shape's.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;

import java.util.ArrayList;
import java.util.Collections;

public class ShapeFactory {
    public static ModelRenderable makeSphere(float radius, Vector3 center, Material material) {
        Box bounds = new Box(new Vector3(2 * radius, 2 * radius, 2 * radius), center);
        return new ModelRenderable(new ArrayList<>(Collections.singletonList(material)), bounds, null);
    }
}
