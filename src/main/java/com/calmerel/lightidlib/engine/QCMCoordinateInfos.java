/*
 * Mutable holder for a light's latitude, longitude, altitude and height, filled one field at a
 * time through setters; it has no getters to read the values back.
 */
package com.calmerel.lightidlib.engine;

/**
 * Geographic position of a light (from the decode server).
 */
public class QCMCoordinateInfos {
    private double latitude;
    private double longitude;
    private double altitude;
    private double height;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
