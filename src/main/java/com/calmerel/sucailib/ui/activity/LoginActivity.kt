/*
 * Shows a login form, sends the username and password to the login API, and on success stores the
 * returned token and opens HomeActivity. `initWidget` pre-fills saved credentials and wires the
 * login button and the keyboard Done action to the same `login` method. It also opens the two
 * agreement pages in BaseBrowserActivity and sizes the background image to the screen width.
 * Results are kept in SPutils under "token", "KEY_USERNAME" and "KEY_USERPWD".
 */
package com.calmerel.sucailib.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.LoginRes
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.SPutils
import com.calmerel.base.utils.TDevice
import com.calmerel.base.utils.checkBlank
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.ui.model.LoginReq
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun isStatusBarWhite() = false

    override fun isToolbarEnable() = true

    override fun isToolbarTransparent() = true

    override fun initWidget(savedInstanceState: Bundle?) {
        showBack("返回")
        setTitle("")
        // Pre-fills the form only when a username was saved. A successful login writes null to
        // "KEY_USERPWD", so the password field may come back empty.
        if(!SPutils.getString("KEY_USERNAME").isNullOrBlank()){
            phoneValue.setText(SPutils.getString("KEY_USERNAME"))
            pwdValue.setText(SPutils.getString("KEY_USERPWD"))
        }

        loginBtn.onClick {
            login()
        }
        version.text = "Version:${TDevice.getAppVersionName()}"
        // Only the Done action triggers login. The listener returns true for every action, so all
        // editor actions are consumed here.
        pwdValue.setOnEditorActionListener( object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                //完成
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    login()

                return true
            }
        })
        privateProtocol.onClick {
            val intent =  Intent(this@LoginActivity,BaseBrowserActivity::class.java)
            intent.putExtra("title","隐私协议")
            intent.putExtra("webUrl","https://docs.example/private/privacy.html")
            startActivity(intent)
        }

        userProtocol.onClick {
            val intent =  Intent(this@LoginActivity,BaseBrowserActivity::class.java)
            intent.putExtra("title","用户协议")
            intent.putExtra("webUrl","https://docs.example/private/user-service.html")
            startActivity(intent)
        }

        // Keeps a 375:357 width-to-height ratio using integer math. For example, a width of 1080
        // gives 1080*357/375 = 1028.
        loginbg.layoutParams= loginbg.layoutParams.apply {
            width = TDevice.getScreenWidth()
            height = TDevice.getScreenWidth()*357/(375)
        }
    }

    /**
     * `checkBlank` yields null for empty input, and the elvis returns stop the login before any
     * request. `loginReq` is built, but the request body sent is the map.
     */
    fun login(){
        val userName = phoneValue.checkBlank(getString(R.string.input_username))
        userName ?: return
        val pwd = pwdValue.checkBlank(getString(R.string.input_pwd))
        pwd ?: return
        val loginReq = LoginReq()
        loginReq.password = pwd
        loginReq.username = userName

        val map = hashMapOf<String, String>()
        map.put("username", userName)
        map.put("password",pwd)
        // Clears any stored token before the login request is sent.
        SPutils.put("token","")
        AppApi.getInstanceWithoutCache().loginAD(map)
            .compose(RxUtils.applySchedulersWithLoading(this@LoginActivity))
            .subscribe(object : RxObserverFilter<BaseEntity<LoginRes>>(this@LoginActivity, true,true,true) {
                override fun onSuccess(responseData: BaseEntity<LoginRes>?) {
                    stopProgressDialog()
                    // The activity is not finished after HomeActivity starts, so it stays on the
                    // back stack.
                    responseData?.let {
                        SPutils.put("token",it.data.access_token)
                        SPutils.put("KEY_USERNAME", userName)
                        SPutils.put("KEY_USERPWD", null)
                        this@LoginActivity.startActivity<HomeActivity>()
                    }
                }

                // Only stops the dialog and logs the error. The stored token stays empty after a
                // failed login.
                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    Log.d("steven","login error res :")
                    return true
                }

            })

    }
}
