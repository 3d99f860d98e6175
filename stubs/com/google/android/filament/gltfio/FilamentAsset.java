// Stand-in for Filament's com.google.android.filament.gltfio.FilamentAsset (gltfio-android, not served
// by the registry): a loaded glTF asset; here it carries only its animations.
package com.google.android.filament.gltfio;

public class FilamentAsset {
    private final Animator animator;

    /** An asset whose animations last the given numbers of seconds. */
    public FilamentAsset(float[] animationDurations) {
        animator = new Animator(animationDurations);
    }

    public Animator getAnimator() {
        return animator;
    }
}
