// Stand-in for Filament's com.google.android.filament.gltfio.Animator (gltfio-android, not served by
// the registry): the animations of a glTF asset. The plain renderer poses nothing; the animator
// counts the animations, knows their lengths and keeps the time each one was last applied at.
package com.google.android.filament.gltfio;

public class Animator {
    private final float[] durations;
    private final float[] appliedSeconds;

    Animator(float[] durations) {
        this.durations = durations.clone();
        this.appliedSeconds = new float[durations.length];
    }

    public int getAnimationCount() {
        return durations.length;
    }

    public float getAnimationDuration(int animationIndex) {
        return durations[animationIndex];
    }

    public void applyAnimation(int animationIndex, float time) {
        appliedSeconds[animationIndex] = time;
    }

    /** Would upload the skinning matrices of the applied poses; the plain renderer has none. */
    public void updateBoneMatrices() {
    }
}
