/*
 * Wraps a native detection result for callers by copying the base result's position, size,
 * confidence, pose, decoded buffer and status into this object. Given the frame size as well, it
 * also derives the detected position as fractions of the camera frame. The private setters are
 * called only by the constructors, so the fractions and output size are fixed once the object is
 * built. Through the one-argument constructor they stay 0 and null.
 */
package com.calmerel.lightidlib.engine;

import android.util.Size;

import com.calmerel.lightidlib.jni.BaseQuicmoInfo;

/**
 * QuicmoInfo 封装QuicmoInfo
 */

public class QuicmoInfo extends BaseQuicmoInfo {
    private float xPercent;
    private float yPercent;

    private Size mOutPutImgSize;


    public float x;
    public float y;
    public float z;


    /**
     * Filled from the base getters into this class's own fields and exposed through
     * getTranslationInfos and getRotaionInfos.
     */
    private QCMVector3 mTranslationInfos;
    private QCMVector3 mRotaionInfos;

    public QuicmoInfo() {
    }

    private void setIconPosInCameraFrameX(float posX) {
        this.xPercent = posX;
    }

    private void setIconPosInCameraFrameY(float posY) {
        this.yPercent = posY;
    }


    private void setOutPutImgSize(Size mOutPutImgSize) {
        this.mOutPutImgSize = mOutPutImgSize;
    }

    public float getIconPosInCameraFrameX() {
        return xPercent;
    }

    public float getIconPosInCameraFrameY() {
        return yPercent;
    }


    @Deprecated
    public Size getOutPutImgSize() {
        return mOutPutImgSize;
    }

    public QCMVector3 getRotaionInfos() {
        return mRotaionInfos;
    }

    public QCMVector3 getTranslationInfos() {
        return mTranslationInfos;
    }

    /**
     * frameSize must be non-null; its height scales X and its width scales Y.
     */
    public QuicmoInfo(BaseQuicmoInfo baseInfo, Size frameSize) {
        // Base fields are copied first. The fractions below depend only on baseInfo and frameSize.
        this(baseInfo);
        setOutPutImgSize(frameSize);
        // X is measured against the frame height, not its width, so for a 1920x1080 frame X is
        // divided by 1080.
        setIconPosInCameraFrameX(baseInfo.getQcmPosX() / frameSize.getHeight());
        // Y is doubled before dividing by the width, e.g. posY 480 on a 1920-wide frame gives 2 *
        // 480 / 1920 = 0.5.
        setIconPosInCameraFrameY(2f * baseInfo.getQcmPosY() / frameSize.getWidth());
    }

    /**
     * Copies the base values through its setters one by one, then takes the vectors from the base
     * getters.
     */
    public QuicmoInfo(BaseQuicmoInfo quicmoInfo) {
        setQcmPosX(quicmoInfo.getQcmPosX());
        setQcmPosY(quicmoInfo.getQcmPosY());
        setWidth(quicmoInfo.getWidth());
        setHeight(quicmoInfo.getHeight());
        setBackgroundWidth(quicmoInfo.getBackgroundWidth());
        setBackgroundHeight(quicmoInfo.getBackgroundHeight());
        setInnerIndex(quicmoInfo.getInnerIndex());

        //Quicmo
        setQuicmo(quicmoInfo.getQuicmo());

        //定位区域
        setPositioningAreaValid(quicmoInfo.isPositioningAreaValid());
        setPositioningAreaConfidence(quicmoInfo.getPositioningAreaConfidence());
        setConfidence(quicmoInfo.getConfidence());

        setPoseStatus(quicmoInfo.getPoseStatus());


        // The coordinate and timing values are copied by direct field access rather than through
        // setters.
        x = quicmoInfo.x;
        y = quicmoInfo.y;
        z = quicmoInfo.z;

        mTranslationInfos = quicmoInfo.getTranslationVector();
        mRotaionInfos = quicmoInfo.getRotationVector();
        timeNetworkDecode = quicmoInfo.timeNetworkDecode;
        timeDetection = quicmoInfo.timeDetection;

        //识别信息
        setBuf(quicmoInfo.getBuf());

        setQuicmoStatus(quicmoInfo.getQuicmoStatus());
    }
}
