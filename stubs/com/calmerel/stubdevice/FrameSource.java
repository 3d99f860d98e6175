/*
 * Stand-in for the device camera's sensor: Robolectric's Camera2 opens the camera and configures
 * the capture session, but no frames reach an ImageReader. While a repeating capture request
 * targets an ImageReader's surface, this source renders a YUV_420_888 frame of what stands in
 * front of the camera (the lights shown with show()) every 40 ms (25 fps, sensor time stamps) and
 * hands it to the reader (see ShadowFrameImageReader, ShadowFrameCaptureSession).
 *
 * A light is drawn as a square that carries its 16-bit code in 18 horizontal bands, the way its
 * modulated light shows up on a rolling-shutter sensor: a bright start band, the code bits MSB
 * first (bright = 1, dim = 0) and a dim end band. The phone is held by hand, so not level: each
 * light shows turned by HAND_TILT_DEGREES, and the bands run over the turned light's height.
 */
package com.calmerel.stubdevice;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class FrameSource {
    public static final long FRAME_INTERVAL_MS = 40;
    private static final int BANDS = 18;
    private static final byte BACKGROUND_Y = 16;
    private static final byte ON_Y = (byte) 250;
    private static final byte OFF_Y = (byte) 130;
    /** How far the lights show turned (clockwise in the frame) on the hand-held phone. */
    private static final double HAND_TILT_DEGREES = 12;

    /** A light in view: its code, centre (fractions of the frame) and side (fraction of the frame width). */
    public static class Light {
        final int code;
        final float centerX, centerY, side;

        public Light(int code, float centerX, float centerY, float side) {
            this.code = code;
            this.centerX = centerX;
            this.centerY = centerY;
            this.side = side;
        }
    }

    private static final List<Light> scene = new CopyOnWriteArrayList<>();
    private static final Map<Surface, ImageReader> readers = new WeakHashMap<>();
    private static final Set<ImageReader> feeding = java.util.Collections.newSetFromMap(new WeakHashMap<ImageReader, Boolean>());

    /** Puts a light in front of the camera. */
    public static void show(Light light) {
        scene.add(light);
    }

    /** Nothing in front of the camera. */
    public static void clear() {
        scene.clear();
    }

    /**
     * Registers the device's back camera "0" with Robolectric's CameraManager: FULL hardware level,
     * YUV_420_888 at 640x480 and 1280x720, ISO 100..3200.
     */
    public static void installCamera(Context context) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = Shadow.extract(c);
        sc.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720)).build());
        sc.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        sc.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        sc.set(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION, 100_000_000L);
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        ((ShadowCameraManager) Shadow.extract(cm)).addCamera("0", c);
    }

    static synchronized void register(Surface surface, ImageReader reader) {
        readers.put(surface, reader);
    }

    /** A repeating request targets surface: start feeding its reader, if it is one. */
    static void start(Surface surface) {
        final ImageReader reader;
        synchronized (FrameSource.class) {
            reader = readers.get(surface);
            if (reader == null || !feeding.add(reader)) {
                return;
            }
        }
        Thread sensor = new Thread(new Runnable() {
            @Override
            public void run() {
                feed(reader);
            }
        }, "stand-in camera sensor");
        sensor.setDaemon(true);
        sensor.start();
    }

    static synchronized void stop(Surface surface) {
        ImageReader reader = readers.get(surface);
        if (reader != null) {
            feeding.remove(reader);
        }
    }

    static synchronized void stop(ImageReader reader) {
        feeding.remove(reader);
    }

    private static synchronized boolean isFeeding(ImageReader reader) {
        return feeding.contains(reader);
    }

    private static void feed(final ImageReader reader) {
        ShadowFrameImageReader shadow = Shadow.extract(reader);
        long frame = 0;
        while (isFeeding(reader)) {
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            frame++;
            shadow.deliver(render(reader.getWidth(), reader.getHeight(), frame * FRAME_INTERVAL_MS * 1_000_000L));
            final ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
            Executor executor = ReflectionHelpers.getField(reader, "mListenerExecutor");
            if (listener != null && executor != null) {
                try {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageAvailable(reader);
                        }
                    });
                } catch (RuntimeException e) { // the listener's thread has quit
                    stop(reader);
                }
            }
        }
    }

    /** One frame of the scene: planar Y, U and V. */
    static FrameImage render(int width, int height, long timestamp) {
        byte[] y = new byte[width * height];
        java.util.Arrays.fill(y, BACKGROUND_Y);
        double cos = Math.cos(Math.toRadians(HAND_TILT_DEGREES)), sin = Math.sin(Math.toRadians(HAND_TILT_DEGREES));
        for (Light light : scene) {
            float half = light.side * width / 2f, cx = light.centerX * width, cy = light.centerY * height;
            int reach = (int) Math.ceil(half * (cos + sin)); // half the turned light's extent
            int left = Math.round(cx) - reach, top = Math.round(cy) - reach;
            for (int row = Math.max(0, top); row < Math.min(height, top + 2 * reach); row++) {
                int band = (row - top) * BANDS / (2 * reach);
                boolean on = band == 0 || (band < BANDS - 1 && ((light.code >> (BANDS - 2 - band)) & 1) == 1);
                for (int col = Math.max(0, left); col < Math.min(width, left + 2 * reach); col++) {
                    double dx = col + 0.5 - cx, dy = row + 0.5 - cy; // the pixel in the light's own axes: within its square?
                    if (Math.abs(dx * cos + dy * sin) <= half && Math.abs(dy * cos - dx * sin) <= half) {
                        y[row * width + col] = on ? ON_Y : OFF_Y;
                    }
                }
            }
        }
        byte[] u = new byte[width * height / 4];
        byte[] v = new byte[width * height / 4];
        java.util.Arrays.fill(u, (byte) 128);
        java.util.Arrays.fill(v, (byte) 128);
        return new FrameImage(width, height, timestamp, y, u, v);
    }
}
