// Stand-in for Google Sceneform's com.google.ar.sceneform.FrameTime (not served by any registry):
// the token handed to every frame update; this project reads none of its members.
package com.google.ar.sceneform;

public class FrameTime {
    FrameTime() {
    }
}
