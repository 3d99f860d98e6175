/*
 * Stand-in for a camera frame (android.media.Image, YUV_420_888 with planar U and V) made by
 * FrameSource.
 */
package com.calmerel.stubdevice;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

class FrameImage extends Image {
    private final int width;
    private final int height;
    private long timestamp;
    private final Plane[] planes;

    FrameImage(int width, int height, long timestamp, byte[] y, byte[] u, byte[] v) {
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        // Each plane wraps its own array with pixel stride 1, so U and V are planar and never
        // share bytes. A camera image of this format need not use that layout. Each row stride
        // equals the plane's width, with no padding.
        this.planes = new Plane[]{new FramePlane(y, width), new FramePlane(u, width / 2), new FramePlane(v, width / 2)};
        mIsImageValid = true;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        throwISEIfImageIsInvalid();
        this.timestamp = timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        throwISEIfImageIsInvalid();
        return planes;
    }

    @Override
    public void close() {
        mIsImageValid = false;
    }

    private static class FramePlane extends Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        FramePlane(byte[] data, int rowStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
