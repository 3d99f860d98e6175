package com.calmerel.sucailib.ui.model

/**
 * Upload token from gin/upload/qn-token, passed to QiniuUploadUtils.
 */
data class QiniuToken(
    var qn_token: String
)
