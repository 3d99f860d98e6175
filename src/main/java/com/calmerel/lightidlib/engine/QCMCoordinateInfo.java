package com.calmerel.lightidlib.engine;

/**
 * One pose candidate of a detected light, for one physical light size (lidSizeIndex). The decode
 * result's struct index picks the candidate that holds.
 */
public class QCMCoordinateInfo {
    private final int lidSizeIndex;
    private final QCMRelativeCoordinates positionInWorld;
    private final QCMVector3 translationVector;
    private final QCMVector3 rotationVector;

    public QCMCoordinateInfo(int lidSizeIndex, QCMRelativeCoordinates positionInWorld, QCMVector3 translationVector, QCMVector3 rotationVector) {
        this.lidSizeIndex = lidSizeIndex;
        this.positionInWorld = positionInWorld;
        this.translationVector = translationVector;
        this.rotationVector = rotationVector;
    }

    public int getLidSizeIndex() {
        return lidSizeIndex;
    }

    public QCMRelativeCoordinates getPositionInWorld() {
        return positionInWorld;
    }

    public QCMVector3 getTranslationVector() {
        return translationVector;
    }

    public QCMVector3 getRotationVector() {
        return rotationVector;
    }
}
