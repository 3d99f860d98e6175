// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.Material (not served by any
// registry): a material as a value, the named parameters it was given.
package com.google.ar.sceneform.rendering;

import java.util.HashMap;
import java.util.Map;

public class Material {
    final Map<String, Object> parameters = new HashMap<>();

    Material() {
    }

    public void setFloat4(String name, Color color) {
        parameters.put(name, new Color(color.r, color.g, color.b, color.a));
    }
}
