package com.calmerel.sucailib.viewmodes

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.UserInfoRes
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.util.launch

/**
 * The signed-in user's info for the home screen.
 */
class UserHomeVM : ViewModel() {

    /** The last fetch: its response, or why it failed. */
    val userinfo = MutableLiveData<Result<BaseEntity<UserInfoRes>>>()

    fun loadUserinfo() {
        launch({ userinfo.postValue(Result.success(AppApi.getKtInstance().getUserInfoV2())) },
            onError = { userinfo.postValue(Result.failure(it)) })
    }
}
