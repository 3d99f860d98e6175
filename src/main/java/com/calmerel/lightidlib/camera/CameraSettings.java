/*
 * Holds process-wide camera state in one instance: the native CameraConfig with its loaded flag
 * and change listeners, and the camera-ready flag CameraManager checks before using detection
 * results. It also keeps location, log level, data beans and a queue of IMU samples matched
 * against frame timestamps. The app key and signature are read from DeviceInfo3 through
 * QuicmoManager's context on every call. Setting a non-null config notifies every listener with
 * CAMERA_CONFIG.
 */
package com.calmerel.lightidlib.camera;

import android.location.Location;

import com.calmerel.lightidlib.configuration.LidCredentials;
import com.calmerel.lightidlib.data.SensorSample;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.jni.CameraConfig;
import com.calmerel.lightidlib.logs.RunLogManager;
import com.calmerel.lightidlib.network.retrofit.model.LidListResModel;
import com.calmerel.lightidlib.network.retrofit.model.StructListResponseModel;
import com.calmerel.lightidlib.util.DeviceInfo3;
import com.calmerel.lightidlib.util.LocationHelper;
import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.util.StringUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CameraSettings {
    private static CameraSettings instance;

    /**
     * True only after a non-null CameraConfig is set; being public, it can also be written
     * directly.
     */
    public boolean configLoaded;

    private List<LidListResModel.DataBean> dataBeans;
    /**
     * Defaults to 5. setLogLevel also forwards the value to RunLogManager.
     */
    private int logLevel = 5;
    /**
     * addListener skips a listener already present by equals, so each is notified once.
     */
    private List<CameraConfigListener> listeners = new ArrayList<>();
    private Location location;
    /**
     * Samples are polled off as frames are matched and are never put back.
     */
    private volatile ConcurrentLinkedQueue<SensorSample> imuQueue = new ConcurrentLinkedQueue<>();
    private CameraConfig cameraConfig;

    private CameraSettings() {

    }

    public static CameraSettings getInstance() {
        if (instance == null) {
            instance = new CameraSettings();
        }

        return instance;
    }


    /**
     * Package-private; filled by the requestLocation callback.
     */
    void setLocation(Location location) {
        this.location = location;
    }


    public Location getLocation() {
        return location;
    }


    public String getAppKey() {
        String appkey = DeviceInfo3.getValue(QuicmoManager.getContext(), LidCredentials.lidKey);
        return appkey;
    }

    public List<LidListResModel.DataBean> getDataBeans() {
        return dataBeans;
    }

    /**
     * MD5 of the app key concatenated with the secret, both read through DeviceInfo3.
     */
    public String getSignature() {
        String skey = DeviceInfo3.getValue(QuicmoManager.getContext(), LidCredentials.lidSecret);

        String signature = StringUtil2.md5(this.getAppKey() + skey);
        return signature;
    }


    void applyStructData(List<StructListResponseModel.DataBean> dataBeans) {

    }


    public int getLogLevel() {
        return logLevel;
    }

    /**
     * False until setCameraReady(true); CameraManager discards detection results while it is
     * false.
     */
    private boolean cameraReady;


    public boolean isCameraReady() {
        return cameraReady;
    }

    void requestLocation() {
        // Asynchronous: getLocation returns null until the helper reports a location.
        LocationHelper.getInstance(QuicmoManager.getContext()).requestLocation(new LocationHelper.LocationUpdateListener() {
            @Override
            public void onLocation(Location location) {
                CameraSettings.getInstance().setLocation(location);
            }
        });

    }

    public void notifyListeners() {
        Logger.info("mSubList:" + listeners.size());
        // Listeners must not add or remove listeners inside onConfigChanged, because the ArrayList
        // iterator would throw ConcurrentModificationException.
        for (CameraConfigListener listener : listeners) {
            listener.onConfigChanged(CameraConfigListener.ConfigEventType.CAMERA_CONFIG);
        }
    }

    public void setDataBeans(List<LidListResModel.DataBean> dataBeans) {
        this.dataBeans = dataBeans;
    }

    public void removeListener(CameraConfigListener cameraListListener) {
        this.listeners.remove(cameraListListener);
    }

    public interface CameraConfigListener {
        enum ConfigEventType {
            CAMERA_CONFIG, LABEL, MODEL
        }

        void onConfigChanged(ConfigEventType type);
    }

    /**
     * Consumes samples from the head of the queue, discarding each one at least 10,000,000
     * timestamp units from the frame, and removes the match too. Example: frame 50,000,000 with
     * samples 30,000,000 (20,000,000 apart, dropped) then 45,000,000 (5,000,000 apart, returned).
     * An exhausted queue returns null.
     */
    public float[] findNearestImuSample(long frameTS) {
        SensorSample sensorSample = null;
        while (!imuQueue.isEmpty()) {
            sensorSample = imuQueue.poll();
            if (sensorSample != null) {
                if (Math.abs(frameTS - sensorSample.timestamp) < 10 * 1000 * 1000) {
                    return new float[]{sensorSample.posX, sensorSample.posY, sensorSample.posZ};
                }
            } else {
                Logger.warn("not find nearest imu data...");
            }
        }
        return null;
    }

    public void setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig =cameraConfig;
        // A null config clears the flag without notifying listeners.
        if(cameraConfig!=null){
            this.configLoaded = true;
            this.notifyListeners();
        }else{
            configLoaded = false;
        }
    }

    public CameraConfig getCameraConfig() {
        return this.cameraConfig;
    }


    public void setCameraReady(boolean cameraReady) {
        this.cameraReady = cameraReady;
    }

    public void addListener(CameraConfigListener listener) {
        if(!this.listeners.contains(listener)){
            this.listeners.add(listener);

        }
    }

    public void setLogLevel(int logLevel) {
        // The level is also forwarded to RunLogManager.
        this.logLevel = logLevel;
        RunLogManager.getInstance().setLogLevel(this.logLevel);
    }
}
