/*
 * Stand-in for the frames of android.media.ImageReader (Robolectric's reader has none): the
 * reader hands out the frames FrameSource delivers to it, at most maxImages pending.
 */
package com.calmerel.stubdevice;

import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.util.LinkedList;

@Implements(ImageReader.class)
public class ShadowFrameImageReader extends ShadowImageReader {
    @RealObject
    private ImageReader reader;
    private final LinkedList<Image> frames = new LinkedList<>();

    @Override
    @Implementation
    protected Surface nativeGetSurface() {
        Surface surface = super.nativeGetSurface();
        FrameSource.register(surface, reader);
        return surface;
    }

    /**
     * Android's ImageReader throws IllegalStateException when maxImages images are already
     * acquired and not yet closed; this stub counts no acquired images and only hands out the
     * oldest pending frame, or null.
     */
    @Implementation
    protected Image acquireNextImage() {
        synchronized (frames) {
            return frames.poll();
        }
    }

    @Implementation
    protected Image acquireLatestImage() {
        synchronized (frames) {
            while (frames.size() > 1) {
                frames.poll().close();
            }
            return frames.poll();
        }
    }

    @Override
    @Implementation
    protected void close() {
        FrameSource.stop(reader);
        super.close();
    }

    void deliver(Image frame) {
        synchronized (frames) {
            frames.add(frame);
            while (frames.size() > reader.getMaxImages()) {
                frames.poll().close();
            }
        }
    }
}
