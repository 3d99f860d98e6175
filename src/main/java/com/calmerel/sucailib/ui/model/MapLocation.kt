package com.calmerel.sucailib.ui.model

/**
 * Where the scanned light lies on the map image, in the image's pixels.
 */
data class MapLocation(
    var left: Float,
    var top: Float
)
