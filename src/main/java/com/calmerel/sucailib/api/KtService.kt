package com.calmerel.sucailib.api

import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.UserInfoRes
import retrofit2.http.POST

/**
 * Coroutine twin of AppService, for the view models.
 */
interface KtService {
    /**
     * 获取用户信息
     */
    @POST("gin/user/info")
    suspend fun getUserInfoV2(): BaseEntity<UserInfoRes>
}
