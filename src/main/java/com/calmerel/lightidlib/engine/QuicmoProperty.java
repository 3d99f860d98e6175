package com.calmerel.lightidlib.engine;

/**
 * Keys for getProperty and setProperty. IDENTIFIES and IDENTITY are different strings, so a value
 * set under one is not read through the other.
 */
public final class QuicmoProperty {

    /**
     * 服务器地址
     */
    public static final String DECODE_DOMAIN_NAME = "SERVICE_SHELL_DOMAIN_NAME";
    /**
     * version
     */
    public static final String VERSION = "VERSION";
    /**
     * client application server auth token
     */
    public static final String TOKEN = "TOKEN";
    /**
     * @deprecated use {@link QuicmoProperty#IDENTITY}
     */
    @Deprecated
    public static final String IDENTIFIES = "IDENTIFIES";

    public static final String IDENTITY = "IDENTITY";
}
