/*
 * Serves as the home screen, with icons that open the library and show screens and an avatar that
 * shows a logout popup. The popup is built once in initWidget and positioned below and to the
 * right of the avatar each time it is shown. Pressing back does not simply close the screen; it
 * logs out. Logout blanks the stored token, calls the server, and then opens the scan screen and
 * finishes.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle
import android.view.Gravity
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.NoBodyEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.SPutils
import com.calmerel.base.utils.TDevice
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.util.ImageUtils
import com.calmerel.sucailib.widget.LogOutPopupWindow
import kotlinx.android.synthetic.main.activity_new_home.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import razerdp.basepopup.BasePopupWindow

class HomeActivity : BaseActivity() {
    /**
     * Built in initWidget; showLogoutPop relies on it already existing.
     */
    var popupWindow: LogOutPopupWindow? = null

    override fun getContentView(): Int {
        return R.layout.activity_new_home
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun isToolbarEnable(): Boolean {
        return false
    }

    /**
     * Back logs out; logout closes this screen once the server has answered.
     */
    override fun onBackPressed() {
        logout()
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        // The network check runs before any click handlers are attached.
        ImageUtils.checkNetwork(this)
        libraryIcon.onClick {
            startActivity<LibraryActivity>()
        }
        showIcon.onClick {
            startActivity<ShowActivity>()
        }
        userImg.onClick { showLogoutPop() }
        popupWindow = LogOutPopupWindow(this)
        // Aligns the popup to the avatar's side and positions it relative to the avatar.
        popupWindow!!.setPopupGravityMode(BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE, BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR)
        popupWindow!!.setPopupGravity(Gravity.BOTTOM or Gravity.RIGHT)
    }

    fun showLogoutPop() {
        // The 14dp gap is converted to pixels for the current screen each time the popup is shown.
        popupWindow!!.setOffsetY(TDevice.dp2px(14f).toInt())
        popupWindow!!.showPopupWindow(userImg)
    }

    fun logout() {
        // The token is blanked before the request, so it stays blank even if the request fails.
        SPutils.put("token", "")
        AppApi.getInstanceWithoutCache().logout()
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<NoBodyEntity>(this, true, true, true) {
                override fun onSuccess(responseData: NoBodyEntity?) {
                    stopProgressDialog()
                    // With a null body, the dialog closes but the screen stays open.
                    responseData?.let {
                        startActivity<ScanActivity>()
                        finish()
                    }
                }

                // A server error code still leads to the scan screen, so the user leaves home
                // either way.
                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    startActivity<ScanActivity>()
                    finish()
                    return false
                }
            })
    }
}
