/*
 * Holds one detection result, returned in lists by the native detection calls in JniUtil, with
 * image, background and ROI sizes, confidences, a long quicmo id and a status. Most members are
 * plain get/set pairs with no checks, so values are kept exactly as set. setReversePosition is the
 * one step with logic: it stores the world-coordinate info, copies its position, pose flag and
 * confidence level into x, y, z, isPoseStatus and positioningAreaConfidence, and moves the status
 * to READY. The translation and rotation vector getters read through that stored info and return
 * null until it is set.
 */
package com.calmerel.lightidlib.jni;

import com.calmerel.lightidlib.engine.QCMCoordinateInfo;
import com.calmerel.lightidlib.engine.QCMCoordinateInfos;
import com.calmerel.lightidlib.engine.QCMCorrectArray;
import com.calmerel.lightidlib.engine.QCMEulerAngInfos;
import com.calmerel.lightidlib.engine.QCMRelativeCoordinates;
import com.calmerel.lightidlib.engine.QCMVector3;
import com.calmerel.lightidlib.engine.QuicmoStatus;

import java.util.ArrayList;

/**
 * 与native交互的返回结果
 */
public class BaseQuicmoInfo
{
    /**
     * Public and written by setReversePosition from the world position, so it reads 0 until that
     * call and is overwritten on each later call; y and z follow the same rule.
     */
    public float x;

    public float y;

    public float z;

    /**
     * Also reachable through getPoseStatus/setPoseStatus; setReversePosition overwrites it with
     * the world position's pose_status.
     */
    public boolean isPoseStatus;

    public boolean isDetected;

    public long timeDetection;

    public long timeNetworkDecode;

    private float qcmPosX;

    private float qcmPosY;

    private int Width;

    private int Height;

    /**
     * Id of the detected quicmo; JniUtil.detectQuicmo logs it for the first result of a non-empty
     * list.
     */
    private long quicmo;

    private float distance;

    private QCMEulerAngInfos eulerAngInfos;

    private QCMCorrectArray correctArray;

    private QCMCoordinateInfos coordinate;

    private float confidence;

    private ArrayList<QCMCoordinateInfo> coordinateInfoList;

    private int backgroundWidth;

    private int backgroundHeight;

    private int roiWidth;

    private int roiHeight;

    private float roiX;

    private float roiY;

    private boolean isPositioningAreaValid;

    /**
     * Set directly through its setter, or overwritten by setReversePosition with the world
     * position's confidenceLevel.
     */
    private float positioningAreaConfidence;

    private int[] buf;

    /**
     * Null until setReversePosition runs, and it has no plain setter; getTranslationVector and
     * getRotationVector return null while it is null.
     */
    private QCMCoordinateInfo reversePosition;

    /**
     * Starts at -1 and keeps that value until setInnerIndex is called.
     */
    private int innerIndex = -1;

    //quicmo是否加载有效
    private boolean quicMoValid = false;

    /**
     * Starts at -1 until setQuicmoStructindex, which like its getter is visible only within this
     * package.
     */
    private int quicMoStructIndex = -1;

    /**
     * Starts as NOT_DETECTED; setReversePosition switches it to READY, and setQuicmoStatus can set
     * any value.
     */
    private QuicmoStatus quicmoStatus = QuicmoStatus.NOT_DETECTED;

    public int[] getBuf()
    {
        return buf;
    }

    public void setBuf(int[] buf)
    {
        this.buf = buf;
    }

    public int getWidth()
    {
        return Width;
    }

    protected void setWidth(int width)
    {
        this.Width = width;
    }

    public int getHeight()
    {
        return Height;
    }

    protected void setHeight(int height)
    {
        this.Height = height;
    }

    /**
     * Deprecated but still stored, set through setQcmPosX and printed by toString.
     */
    @Deprecated
    public float getQcmPosX()
    {
        return qcmPosX;
    }

    protected void setQcmPosX(float qcmPosX)
    {
        this.qcmPosX = qcmPosX;
    }

    @Deprecated
    public float getQcmPosY()
    {
        return qcmPosY;
    }

    protected void setQcmPosY(float qcmPosY)
    {
        this.qcmPosY = qcmPosY;
    }

    public long getQuicmo()
    {
        return quicmo;
    }

    protected void setQuicmo(long quicmo)
    {
        this.quicmo = quicmo;
    }

    private float getDistance()
    {
        return distance;
    }

    private void setDistance(float distance)
    {
        this.distance = distance;
    }

    private QCMEulerAngInfos getEulerAngInfos()
    {
        return eulerAngInfos;
    }

    void setEulerAngInfos(QCMEulerAngInfos eulerAngInfos)
    {
        this.eulerAngInfos = eulerAngInfos;
    }

    private QCMCorrectArray getCorrectArray()
    {
        return correctArray;
    }

    private void setCorrectArray(QCMCorrectArray correctArray)
    {
        this.correctArray = correctArray;
    }

    private QCMCoordinateInfos getQuicmoPosition()
    {
        return coordinate;
    }

    void setQuicmoPosition(QCMCoordinateInfos coordinate)
    {
        this.coordinate = coordinate;
    }

    public float getConfidence()
    {
        return confidence;
    }

    public void setConfidence(float confidence)
    {
        this.confidence = confidence;
    }

    public int getBackgroundWidth()
    {
        return backgroundWidth;
    }

    protected void setBackgroundWidth(int backgroundWidth)
    {
        this.backgroundWidth = backgroundWidth;
    }

    public int getBackgroundHeight()
    {
        return backgroundHeight;
    }

    protected void setBackgroundHeight(int backgroundHeight)
    {
        this.backgroundHeight = backgroundHeight;
    }

    public ArrayList<QCMCoordinateInfo> getCoordinateInfoList()
    {
        return coordinateInfoList;
    }

    void setCoordinateInfoList(ArrayList<QCMCoordinateInfo> coordinateInfoList)
    {
        this.coordinateInfoList = coordinateInfoList;
    }

    public int getRoiWidth()
    {
        return roiWidth;
    }

    public void setRoiWidth(int roiWidth)
    {
        this.roiWidth = roiWidth;
    }

    public int getRoiHeight()
    {
        return roiHeight;
    }

    public void setRoiHeight(int roiHeight)
    {
        this.roiHeight = roiHeight;
    }

    public float getRoiX()
    {
        return roiX;
    }

    public void setRoiX(float roiX)
    {
        this.roiX = roiX;
    }

    public float getRoiY()
    {
        return roiY;
    }

    public void setRoiY(float roiY)
    {
        this.roiY = roiY;
    }

    public boolean isPositioningAreaValid()
    {
        return isPositioningAreaValid;
    }

    protected void setPositioningAreaValid(boolean positioningAreaValid)
    {
        isPositioningAreaValid = positioningAreaValid;
    }

    public void setPositioningAreaConfidence(float positioningAreaConfidence)
    {
        this.positioningAreaConfidence = positioningAreaConfidence;
    }

    public float getPositioningAreaConfidence()
    {
        return positioningAreaConfidence;
    }

    public QCMCoordinateInfo getReversePosition()
    {
        return reversePosition;
    }

    public int getInnerIndex()
    {
        return innerIndex;
    }

    protected void setInnerIndex(int innerIndex)
    {
        this.innerIndex = innerIndex;
    }

    protected boolean isQuicmoValid()
    {
        return quicMoValid;
    }

    protected void setQuicmoValid(boolean quicMoValid)
    {
        this.quicMoValid = quicMoValid;
    }

    public boolean getPoseStatus()
    {
        return isPoseStatus;
    }

    public void setPoseStatus(boolean poseStatus)
    {
        isPoseStatus = poseStatus;
    }

    public QuicmoStatus getQuicmoStatus()
    {
        return quicmoStatus;
    }

    public void setQuicmoStatus(QuicmoStatus quicmoStatus)
    {
        this.quicmoStatus = quicmoStatus;
    }

    int getQuicmoStructindex()
    {
        return quicMoStructIndex;
    }

    void setQuicmoStructindex(int quicMoStructIndex)
    {
        this.quicMoStructIndex = quicMoStructIndex;
    }

    @Override
    public String toString()
    {
        // Prints a fixed subset of fields; position, pose, ROI and status are left out, so this
        // string does not show whether a world position was set.
        return "BaseQuicmoInfo{" + "qcmPosX=" + qcmPosX + ", qcmPosY=" + qcmPosY + ", Width=" + Width + ", Height=" +
            Height + ", quicmo=" + quicmo + ", distance=" + distance + ", confidence=" + confidence +
            ", backgroundWidth=" + backgroundWidth + ", backgroundHeight=" + backgroundHeight + '}';
    }

    /**
     * 世界坐标位置
     */
    public void setReversePosition(QCMCoordinateInfo coordinateInfo)
    {
        // coordinateInfo and its getPositionInWorld() must be non-null: the field is assigned
        // first, so a null argument stores null here and then throws on the next call, leaving the
        // status unchanged.
        this.reversePosition = coordinateInfo;
        QCMRelativeCoordinates coordinates = coordinateInfo.getPositionInWorld();
        x = coordinates.x;
        y = coordinates.y;
        z = coordinates.z;
        isPoseStatus = coordinates.pose_status;
        positioningAreaConfidence = coordinates.confidenceLevel;
        // Status turns READY only after every copied value is in place; if a read above throws,
        // the status keeps its previous value.
        setQuicmoStatus(QuicmoStatus.READY);
    }

    /**
     * @return 平移向量
     */
    public QCMVector3 getTranslationVector()
    {
        // Goes through the getter, so the result follows whatever setReversePosition last stored;
        // a null position gives a null vector rather than an exception.
        QCMCoordinateInfo reversePosition = getReversePosition();
        return reversePosition != null ? reversePosition.getTranslationVector() : null;
    }

    /**
     * @return 旋转向量
     */
    public QCMVector3 getRotationVector()
    {
        QCMCoordinateInfo reversePosition = getReversePosition();
        return reversePosition != null ? reversePosition.getRotationVector() : null;
    }
}
