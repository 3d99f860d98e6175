/*
 * Stand-in for the native library lightIDSDK (liblightIDSDK.so), which cannot be had: a plain Java
 * version of JniUtil's native side, registered as a Robolectric shadow in robolectric.properties.
 *
 * What it does, on the Y plane of the frames it is given:
 * - detection: every bright spot (Y >= 100 on a dark background) is a light. Its rows carry the
 *   light's code as 18 horizontal bands: a bright start band, 16 code bits (bright = 1, MSB first)
 *   and a dim end band. buf is the 16 bits (null when a band is under 2 rows: too small to read).
 *   Lights are tracked (innerIndex): a light keeps its index while it stays in view, from frame to
 *   frame until the camera closes, and a light that comes into view gets an index not used before.
 * - pose: one candidate per light size of the label config (lidSizeIndex -> width in millimetres), by
 *   the pinhole model with the focal length of the device config (or setCameraOptimization's fx).
 *   The light (a square) may show turned in the frame: its turn about the camera's axis (within
 *   45 degrees either way) comes from where its top corner stands, its side from its extent.
 * - configs (_lidAlgInit): key=value text. TYPE (device): iso, exposure, focus, width, height,
 *   focal. LABEL: size.<index>=<millimetres>. MODEL: any non-empty file.
 */
package com.calmerel.lightidlib.jni;

import com.calmerel.lightidlib.engine.QCMCoordinateInfo;
import com.calmerel.lightidlib.engine.QCMRelativeCoordinates;
import com.calmerel.lightidlib.engine.QCMVector3;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

@Implements(JniUtil.class)
public class ShadowJniUtil {
    static final int BANDS = 18;
    static final int CODE_BITS = 16;
    private static final int LIGHT_Y = 100;
    private static final int ON_Y = 200;

    private static Properties deviceConfig;
    private static final Map<Integer, Float> lightSizes = new TreeMap<>();
    private static int modelFiles;
    private static float focalOverride;
    private static boolean capture;
    private static String capturePath;
    private static final LinkedList<Frame> imageQueue = new LinkedList<>();
    /** The lights in view at the last frame, each {innerIndex, left, top, right, bottom}; the next new index. */
    private static List<int[]> tracked = new ArrayList<>();
    private static int nextIndex;

    private static class Frame {
        byte[] y;
        int width, height, stride;
        long time;
    }

    @Implementation
    protected static void _detectByLocal(boolean enabled) {
    }

    @Implementation
    protected static synchronized int _lidAlgInit(byte[] input, int len, int p) {
        if (input == null || len <= 0) {
            return -1;
        }
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(input, 0, len));
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
        if (p == 0) { // TYPE: the device config
            if (!props.containsKey("width") || !props.containsKey("height") || !props.containsKey("focal")) {
                return -1;
            }
            deviceConfig = props;
        } else if (p == 1) { // LABEL: the light sizes
            lightSizes.clear();
            for (String key : props.stringPropertyNames()) {
                if (key.startsWith("size.")) {
                    lightSizes.put(Integer.parseInt(key.substring(5)), Float.parseFloat(props.getProperty(key)));
                }
            }
            if (lightSizes.isEmpty()) {
                return -1;
            }
        } else {
            modelFiles++;
        }
        return 0;
    }

    @Implementation
    protected static synchronized CameraConfig _getCameraParams() {
        if (deviceConfig == null) {
            return null;
        }
        CameraConfig config = new CameraConfig();
        config.iso = Integer.parseInt(deviceConfig.getProperty("iso", "100"));
        config.exposure = Long.parseLong(deviceConfig.getProperty("exposure", "10000000"));
        config.focus = Float.parseFloat(deviceConfig.getProperty("focus", "0"));
        config.width = Integer.parseInt(deviceConfig.getProperty("width"));
        config.height = Integer.parseInt(deviceConfig.getProperty("height"));
        return config;
    }

    /** bit 0: device config, bit 1: label config, bit 2: model files */
    @Implementation
    protected static synchronized int _getBitMask() {
        return (deviceConfig != null ? 1 : 0) | (lightSizes.isEmpty() ? 0 : 2) | (modelFiles > 0 ? 4 : 0);
    }

    @Implementation
    protected static synchronized List<BaseQuicmoInfo> _detectQuicmo(float[] angle, ByteBuffer y, ByteBuffer uv, ByteBuffer v, long time, int width, int height, int bytesPerRow, int bytesPerPixel, CameraParams params, String hascapture, int frameId) {
        return detect(copy(y), width, height, bytesPerRow, time);
    }

    @Implementation
    protected static synchronized List<BaseQuicmoInfo> _detectQuicmoByCache(float[] angle, int width, int height, CameraParams params) {
        Frame frame = imageQueue.poll();
        return frame == null ? null : detect(frame.y, frame.width, frame.height, frame.stride, frame.time);
    }

    @Implementation
    protected static synchronized int _pushImgQueue(int width, int height, long time, ByteBuffer y, ByteBuffer uv, ByteBuffer v, int rotate) {
        Frame frame = new Frame();
        frame.y = copy(y);
        frame.width = width;
        frame.height = height;
        frame.stride = rotate; // CameraDetector passes the Y row stride here
        frame.time = time;
        imageQueue.add(frame);
        return 0;
    }

    @Implementation
    protected static synchronized boolean isImgQueueEmpty() {
        return imageQueue.isEmpty();
    }

    @Implementation
    protected static synchronized void _clearImageQueue() {
        imageQueue.clear();
        tracked = new ArrayList<>(); // the camera closes: no light stays in view
    }

    @Implementation
    protected static synchronized void releaseImageQueue() {
        imageQueue.clear();
    }

    @Implementation
    protected static synchronized void releaseAlg() {
        deviceConfig = null;
        lightSizes.clear();
        modelFiles = 0;
    }

    @Implementation
    protected static void _isCapture(boolean isCapture) {
        capture = isCapture;
    }

    @Implementation
    protected static void _setCaptureCachePath(String path) {
        capturePath = path;
    }

    @Implementation
    protected static String _getCaptureCachePath() {
        return capturePath;
    }

    @Implementation
    protected static void _setAlgLogLevel(int level) {
    }

    @Implementation
    protected static void _setCameraOptimization(float fx, float fy, float cx, float cy) {
        focalOverride = fx;
    }

    @Implementation
    protected static void _C1ROI(int width, int height, int roiX, int roiY, int roiWidth, int roiHeight, byte[] data, String path, long time) {
    }

    @Implementation
    protected static void _C2ROI(int width, int height, float screenWidth, float screenHeight, int roiX, int roiY, ByteBuffer y, ByteBuffer uv, Buffer v, String path, long time, int frameId) {
    }

    private static byte[] copy(ByteBuffer buffer) {
        ByteBuffer b = buffer.duplicate();
        b.rewind();
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        return bytes;
    }

    private static List<BaseQuicmoInfo> detect(byte[] y, int width, int height, int stride, long time) {
        if (capture && capturePath != null) {
            saveCapture(y, time);
        }
        // columns holding light pixels, grouped into runs: one run per light
        boolean[] lit = new boolean[width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if ((y[row * stride + col] & 0xff) >= LIGHT_Y) {
                    lit[col] = true;
                }
            }
        }
        List<BaseQuicmoInfo> result = new ArrayList<>();
        List<int[]> inView = new ArrayList<>();
        for (int col = 0; col < width; col++) {
            if (!lit[col]) {
                continue;
            }
            int left = col;
            while (col < width && lit[col]) {
                col++;
            }
            result.add(readLight(y, width, height, stride, left, col - 1, inView));
        }
        tracked = inView;
        return result;
    }

    /** The index of the light tracked at the last frame whose bounds hold this centre, or a new one. */
    private static int track(float cx, float cy) {
        for (int[] light : tracked) {
            if (light[1] <= cx && cx <= light[3] && light[2] <= cy && cy <= light[4]) {
                return light[0];
            }
        }
        return nextIndex++;
    }

    private static BaseQuicmoInfo readLight(byte[] y, int width, int height, int stride, int left, int right, List<int[]> inView) {
        int top = -1, bottom = -1, topLeft = -1, topRight = -1;
        for (int row = 0; row < height; row++) {
            for (int col = left; col <= right; col++) {
                if ((y[row * stride + col] & 0xff) >= LIGHT_Y) {
                    if (top < 0) {
                        top = row;
                    }
                    if (row == top) { // the top row's lit run, which ends at the light's top corner
                        topLeft = topLeft < 0 ? col : topLeft;
                        topRight = col;
                    }
                    bottom = row;
                }
            }
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        int index = track(left + w / 2f, top + h / 2f);
        inView.add(new int[]{index, left, top, right, bottom});
        // The top row's far end (the top corner) stands (1 - tan a) / (1 + tan a) of half the extent from the centre
        // for a light turned by a: left of it when turned clockwise, right when the other way; a level light's whole top edge gives 1.
        float half = w / 2f, farLeft = left + half - (topLeft + 0.5f), farRight = topRight + 0.5f - (left + half);
        float r = Math.max(farLeft, farRight) / half;
        double turn = Math.atan((1 - r) / (1 + r)) * (farLeft >= farRight ? 1 : -1);
        float side = (float) (w / (Math.cos(turn) + Math.abs(Math.sin(turn))));
        BaseQuicmoInfo info = new BaseQuicmoInfo();
        info.setInnerIndex(index);
        info.setQcmPosX(left + w / 2f);
        info.setQcmPosY(top + h / 2f);
        info.setWidth(w);
        info.setHeight(h);
        info.setBackgroundWidth(width);
        info.setBackgroundHeight(height);
        info.setConfidence(1f);
        info.setPositioningAreaValid(left > 0 && top > 0 && right < width - 1 && bottom < height - 1);
        info.setBuf(readCode(y, stride, left, right, top, h));
        info.setCoordinateInfoList(poseCandidates(left + w / 2f, top + h / 2f, side, (float) turn, width, height));
        return info;
    }

    /** The 16 code bits, or null when the light is too small to read its bands; a band's level is that of its lit pixels. */
    private static int[] readCode(byte[] y, int stride, int left, int right, int top, int h) {
        float band = h / (float) BANDS;
        if (band < 2) {
            return null;
        }
        int[] bits = new int[BANDS];
        for (int i = 0; i < BANDS; i++) {
            int r0 = top + Math.round(i * band), r1 = top + Math.round((i + 1) * band);
            long sum = 0;
            int n = 0;
            for (int row = r0; row < r1; row++) {
                for (int col = left; col <= right; col++) {
                    int level = y[row * stride + col] & 0xff;
                    if (level >= LIGHT_Y) {
                        sum += level;
                        n++;
                    }
                }
            }
            bits[i] = n > 0 && sum / n >= ON_Y ? 1 : 0;
        }
        if (bits[0] != 1 || bits[BANDS - 1] != 0) {
            return null;
        }
        int[] code = new int[CODE_BITS];
        System.arraycopy(bits, 1, code, 0, CODE_BITS);
        return code;
    }

    private static ArrayList<QCMCoordinateInfo> poseCandidates(float cx, float cy, float widthPx, float turn, int frameWidth, int frameHeight) {
        float focal = focalOverride > 0 ? focalOverride
                : deviceConfig == null ? frameWidth : Float.parseFloat(deviceConfig.getProperty("focal"));
        ArrayList<QCMCoordinateInfo> candidates = new ArrayList<>();
        for (Map.Entry<Integer, Float> size : lightSizes.entrySet()) {
            float z = focal * size.getValue() / widthPx;
            float x = (cx - frameWidth / 2f) * z / focal;
            float yy = (cy - frameHeight / 2f) * z / focal;
            // the camera seen from the light: the opposite of the light seen from the camera, in the light's axes
            float cos = (float) Math.cos(turn), sin = (float) Math.sin(turn);
            QCMRelativeCoordinates world = new QCMRelativeCoordinates(-(cos * x + sin * yy), -(cos * yy - sin * x), -z, true, 1f);
            candidates.add(new QCMCoordinateInfo(size.getKey(), world, new QCMVector3(x, yy, z), new QCMVector3(0, 0, turn)));
        }
        return candidates;
    }

    private static void saveCapture(byte[] y, long time) {
        File dir = new File(capturePath);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, time + ".y"))) {
            out.write(y);
        } catch (IOException e) {
            // a capture is for debugging only
        }
    }
}
