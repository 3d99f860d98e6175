/*
 * Shared string and number constants: the preference key for the user id, material type codes,
 * ball content kinds, two agreement page addresses, and integer codes.
 */
package com.calmerel.sucailib.constant;

public interface ShareData {


    String KEY_USERID = "userId";

    /**
     * Material type codes; AddSceneAdapter compares getMaterialType() against TYPE_ARMODEL and
     * TYPE_VIDEO_GREEN to choose a thumbnail.
     */
    String TYPE_VIDEO_GREEN = "COMPOSITE_VIDEO";
    String TYPE_VIDEO = "ORDINARY_VIDEO";
    String TYPE_BANNER = "CAROUSEL";
    String TYPE_BRAND = "SIGNAGE";
    String TYPE_ALL = "ALL";
    String TYPE_ARMODEL = "ARMODEL";
    String TYPE_BALL = "ARBALL";
    String BALL_VIDEO = "video";
    String BALL_HTML = "image_text";
    //  用户协议
    String USER_PROTOCOL = "https://legal.example/private/subway/user-service.html";
    //    隐私政策
    String PRIVATE_PROTOCOL = "https://legal.example/private/subway/app-private.html";

    /**
     * AR拍摄完成
     */
    int AR_SHOT_COMPLETE = 1004;

    int DPPERMETER = 1000;

}
