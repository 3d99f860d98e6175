/*
 * Handles a save request's response through RxObserverFilter, which uses the given view for
 * loading and error display, and shows a success toast through the activity once the save
 * succeeds.
 */
package com.calmerel.sucailib.ui.activity

import com.calmerel.base.base.BaseView
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import kotlin.jvm.internal.Ref

class SaveObserver(val view: BaseView,showLoading:Boolean,showLoadError:Boolean,val activity: ARSceneActivity,val paraMap: Ref.ObjectRef<HashMap<String, String?>>): RxObserverFilter<BaseEntity<Any>>(view,showLoading,showLoadError){
    override fun onSuccess(responseData: BaseEntity<Any>?) {
        // A null response body shows no toast.
        responseData ?: return
        activity.showToast("保存成功")
    }
    override fun onCodeError(errorCode: Int): Boolean {
        // Every error code, zero included, yields false.
        return when(errorCode){
            0->{
                false
            }
            else->{
                false
            }
        }
    }
}
