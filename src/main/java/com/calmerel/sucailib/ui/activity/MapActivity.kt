/*
 * Reads an identifier and six float values from the launching intent and waits for a GPS fix. It
 * then posts all of them, with the fix's coordinates, to the map endpoint. On success it adds a
 * ScalableImageView, placed at the returned left and top values, to the content view. The chain
 * runs initData → getll → the location listener → getMap → setUpMap. The progress dialog opened in
 * getll covers the whole wait and closes on missing permission, a response or an error code.
 */
package com.calmerel.sucailib.ui.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat

import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.ToastUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.ui.model.MapLocation
import com.calmerel.sucailib.util.requestJsonBody
import com.calmerel.sucailib.widget.ScalableImageView

class MapActivity : BaseActivity() {

    /**
     * Stays null until a successful map response; it is created and attached only in setUpMap.
     */
    var mapImg: ScalableImageView? = null
    var quicmoId: String = ""
    /**
     * These six values come from intent extras and stay 0 when the extras or a key are missing;
     * addRequestBody sends them unchanged.
     */
    var px:Float = 0.0f
    var py:Float = 0.0f
    var pz:Float = 0.0f
    var rx:Float = 0.0f
    var ry:Float = 0.0f
    var rz:Float = 0.0f
    /**
     * Longitude and latitude of the latest GPS fix; both stay 0.0 until onLocationChanged writes
     * them.
     */
    var long: Double = 0.0
    var lat: Double = 0.0

    var buffer: StringBuilder = StringBuilder()
    /**
     * Holds the listener registered in getll so onDestroy can remove the same instance; stays null
     * when location permission was missing.
     */
    var locationListener: LocationListener? = null

    override fun initData(savedInstanceState: Bundle?) {
        var bundle = intent.extras
        if (null != bundle) {
            quicmoId = bundle.getString("quicmoId", "")
            px = bundle.getFloat("px", 0.0f)
            py = bundle.getFloat("py", 0.0f)
            pz = bundle.getFloat("pz", 0.0f)
            rx = bundle.getFloat("rx", 0.0f)
            ry = bundle.getFloat("ry", 0.0f)
            rz = bundle.getFloat("rz", 0.0f)
        }

        // The progress dialog started here is stopped in the getMap callbacks, or at once without
        // location permission.
        getll()
    }

    fun setUpMap(location: MapLocation) {
        // The view fills its parent, and the cast requires the activity content view to be a
        // LinearLayout, throwing ClassCastException otherwise.
        mapImg = ScalableImageView(this, location.left, location.top)
        (getActContentView() as LinearLayout).addView(mapImg, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
    /**
     * Key "t" carries px, py, pz and key "r" carries rx, ry, rz, each in that order; the
     * coordinates are those stored by the most recent fix.
     */
    fun addRequestBody(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["r"] = arrayListOf<Float>(rx,ry,rz)
        map["t"] = arrayListOf<Float>(px,py,pz)
        map["quicmoId"] = quicmoId
        map["longitude"] = long
        map["latitude"] = lat



        return map
    }
    fun getMap() {
        AppApi.getInstanceWithoutCache().getMap(
            requestJsonBody(this, addRequestBody())
        ).compose(RxUtils.applySchedulers(this))
            .subscribe(object : RxObserverFilter<BaseEntity<MapLocation?>>(
                this,true, true) {
                override fun onSuccess(responseData: BaseEntity<MapLocation?>?) {
                    Log.d("steven", "get map response : " + responseData?.data)
                    stopProgressDialog()
                    // The dialog is closed first, so a response whose data is null returns without
                    // adding any view.
                    setUpMap(responseData?.data ?: return)
                }

                // An error code closes the dialog and shows an error toast; no view is added.
                override fun onCodeError(errorCode: Int): Boolean {

                    stopProgressDialog()
                    Log.d("steven", "get map erroCode : " + errorCode)
                    ToastUtils.showToast(this@MapActivity, "获取数据错误")

                    return true
                }
            })
    }

    fun getll() {
        // Shown before the permission check, so the return below stops it.
        startProgressDialog()
        val locationManager: LocationManager? = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Updates are requested if either fine or coarse permission is granted; only when both are
        // denied does it return, and then no map request is ever made.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            stopProgressDialog()
            return
        }
        // GPS provider, at most one update per 2000 ms, with no minimum distance. The listener is
        // removed at the first fix that requests the map, or when the screen is destroyed.
        locationManager?.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            2000,
            0f,
            object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    //here you can get location , current latitude and longitude
                    Log.d("steven", " onLocationChanged : " + location)
                    if (location != null) {
                        long = location.longitude
                        lat = location.latitude
                        buffer.append("$long/$lat")
                        // A fix with zero or negative longitude, e.g. -0.12, updates long and lat
                        // but keeps the listener running; a positive one, e.g. 116.4, unregisters
                        // it and triggers a single getMap call.
                        if (long > 0) {
                            locationManager?.removeUpdates(this)
                            getMap()
                        }

                    }
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

                }

                override fun onProviderEnabled(provider: String?) {
                }

                override fun onProviderDisabled(provider: String?) {
                }
            }.also { locationListener = it })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only if getll got past the permission check and registered a listener.
        locationListener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
    }

    override fun isToolbarEnable(): Boolean {
        return false
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun getContentView(): Int {
        return R.layout.activity_map
    }

    override fun initWidget(savedInstanceState: Bundle?) {

    }

}
