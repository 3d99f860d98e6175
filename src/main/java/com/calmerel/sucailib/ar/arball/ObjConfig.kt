/*
 * Open base config holding one render color, defaulting to 255 in every channel.
 */
package com.calmerel.sucailib.ar.arball

import com.google.ar.sceneform.rendering.Color

open class ObjConfig {
    var color: Color = Color(255f, 255f, 255f, 255f)

}
