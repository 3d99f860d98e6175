package com.calmerel.sucailib.ar

import android.widget.VideoView
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.ar.sceneform.rendering.ViewSizer
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.ArModel

/**
 * A video material played on a plane. The plane is one metre square, centred on the node: the
 * scene sizes it through the world scale (material width by height). The video loops and waits
 * paused until started; if it cannot be played, the scene is told through whenLoadVideoFail.
 */
class ArVideo(activity: ARSceneActivity, coordinator: Coordinator, model: ArModel, path: String) :
    Nodes(activity, "ArVideo", coordinator, model) {

    private val videoView = VideoView(activity)

    val isPlaying: Boolean
        get() = videoView.isPlaying

    init {
        videoView.setOnPreparedListener { it.isLooping = true }
        videoView.setOnErrorListener { _, _, _ ->
            activity.whenLoadVideoFail()
            true
        }
        videoView.setVideoPath(path)
        ViewRenderable.builder()
            .setView(activity, videoView)
            .setSizer(ViewSizer { Vector3(1f, 1f, 0f) })
            .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
            .build()
            .thenAccept { renderable = it }
    }

    fun startPlay() {
        videoView.start()
    }

    fun pause() {
        videoView.pause()
    }

    fun releaseVideo() {
        videoView.stopPlayback()
    }
}
