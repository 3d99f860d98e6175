/*
 * Holds one timestamped x, y, z position reading as public fields.
 */
package com.calmerel.lightidlib.data;

public class SensorSample {
    public long timestamp;
    public float posX;
    public float posY;
    public float posZ;
}
