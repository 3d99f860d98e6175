/*
 * Shows the user's own profile screen. initData observes the user info held by UserHomeVM and
 * stores the returned user id and mobile phone with SPutils. It then asks the view model to load
 * the data.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.calmerel.base.base.BaseActivity
import com.calmerel.base.utils.SPutils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.events.MaterialDelEvent
import com.calmerel.sucailib.viewmodes.UserHomeVM

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
* 用户个人信息界面
*
* */

class MyHomeActivity : BaseActivity() {

    /**
     * Created on first use and scoped to this activity through ViewModelProvider.
     */
    private val viewModel: UserHomeVM by lazy {
        ViewModelProvider(this)[UserHomeVM::class.java]
    }


    override fun isStatusBarWhite(): Boolean {
        return true
    }

    override fun isToolbarEnable(): Boolean {
        return true
    }

    override fun isToolbarTransparent(): Boolean {
        return true
    }

    override fun isEventBusRegistered(): Boolean {
        return true
    }

    override fun hasBaseLayout(): Boolean {
        return false
    }

    override fun getContentView() = R.layout.activity_my_home


    override fun initWidget(savedInstanceState: Bundle?) {
        setTitle("")
    }


    override fun initData(savedInstanceState: Bundle?) {


        // If getOrNull or data yields null, nothing is stored and earlier saved values stay as
        // they were.
        viewModel.userinfo.observe(this, Observer { result ->
            result.getOrNull()?.data?.run {
                SPutils.put("userId", this.userId)
                SPutils.put("userPhone", this.mobilePhone)
                SPutils.put("userId", this.userId)
            }
        })
        viewModel.loadUserinfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialDelEvent) {
    }

    val clearCacheDialog: Unit by lazy {
    }

}
