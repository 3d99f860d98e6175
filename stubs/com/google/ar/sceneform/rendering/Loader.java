// Part of the stand-in for Google Sceneform's rendering package (not served by any registry):
// builders and factories complete their futures on the main looper, as Sceneform's do.
package com.google.ar.sceneform.rendering;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

final class Loader {
    private Loader() {
    }

    static <T> CompletableFuture<T> onMainLooper(Callable<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                future.complete(work.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }
}
