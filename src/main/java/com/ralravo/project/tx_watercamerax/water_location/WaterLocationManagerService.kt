/*
 * Runs a bound service, in the foreground on Android 8.0 and later, that sends locations to one
 * registered callback from either the AMap client or the system LocationManager. Satellite reports
 * from GpsStatesHelper pick the source. gpsInfoChanged sets isGaodeEnable when five or fewer
 * satellites are listed, and changeLocation then starts the matching source and stops the other.
 * Both sources deliver through the single locationListener, which forwards to
 * locationChangedCallBack. Clients get the service through MyBinder and call
 * setOnLocationChangeListener. onCreate must run first, because it assigns locationManager and the
 * AMap client that the other methods dereference.
 */
package com.ralravo.project.tx_watercamerax.water_location

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.SolneVia.Globe.LSJPoint2d
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.ralravo.project.tx_location.LocationOptionsManager
import com.ralravo.project.tx_watercamerax.util.CoordinateConverter
import com.ralravo.project.tx_watercamerax.water_databean.GpsStates

class WaterLocationManagerService : Service(), GpsStatesHelper.GpsInfoChangeListener {
    private lateinit var locationManager: LocationManager
    private var locationChangedCallBack: LocationChangedCallBack? = null
    /**
     * Records which source was last switched to. It stays NULL after onCreate even though the AMap
     * client is already running, so the first satellite report decides the source.
     */
    private var lastGaodeMode = LastLocationMode.NULL
    private var TAG = "LocationManagerService"
    private var CHANNELTAG = "locationPosition"
    private val CHANNELID = 111
    private var notificationManager: NotificationManager? = null
    private val SERVICE_ID = 2
    /**
     * Written only in gpsInfoChanged. While it is false, onLocationResult drops AMap fixes, so
     * AMap locations reach the callback only after a report of five or fewer satellites.
     */
    private var isGaodeEnable = false
    private var gaodeLocationClient: AMapLocationClient? = null
    private val gaodeService = GaodeLocationService()
    private var gpsStatesHelper: GpsStatesHelper? = null

    private enum class LastLocationMode {
        Gaode, GPS, NULL
    }


    val GAODE = 0
    val GPS = 1

    /**
     * 根据GPSState 更新高德定位和系统GPS
     */
    @Synchronized
    private fun changeLocation(isGaodeEnable: Boolean) {
        // Example: from NULL, a report of 8 satellites gives false and calls startGps. A later
        // report of 3 gives true and calls startGaode. A repeated report that gives the same
        // answer as the current mode returns without doing anything.
        when (lastGaodeMode) {
            LastLocationMode.NULL -> {
                if (isGaodeEnable) {
                    startGaode()
                } else {
                    startGps()
                }
            }
            LastLocationMode.Gaode -> {
                if (isGaodeEnable) {
                    return
                } else {
                    startGps()
                }
            }
            LastLocationMode.GPS -> {
                if (!isGaodeEnable) {
                    return
                } else {
                    startGaode()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun startGaode() {
        // Stops system updates first, so that only AMap feeds locationListener while this mode is
        // active.
        locationManager.removeUpdates(locationListener)
        // Reuses an existing client and starts it only if it is not already running. The else
        // branch builds a client when none exists.
        if (gaodeLocationClient != null) {
            if (!gaodeLocationClient!!.isStarted) {
                gaodeService.apply {
                    setMLocationTime(LocationOptionsManager.getOptions().effectiveInterval)
                }
                gaodeLocationClient!!.startLocation()
            }
        } else {
            gaodeLocationClient = gaodeService.initOption(
                applicationContext,
                locationListener
            )
            gaodeService.apply {
                setMLocationTime(LocationOptionsManager.getOptions().effectiveInterval)
            }
            gaodeLocationClient!!.startLocation()
        }
        lastGaodeMode = LastLocationMode.Gaode
    }

    private fun startGps() {
        // Assumes onCreate has already created the AMap client; the !! throws if it has not.
        if (gaodeLocationClient!!.isStarted)
            gaodeLocationClient!!.stopLocation()
        setRequestLocationUpdates()
        lastGaodeMode = LastLocationMode.GPS
    }

    override fun gpsInfoChanged(list: List<GpsStates>) {
        // Five or fewer satellites selects AMap and six or more selects the system provider. An
        // empty list counts as zero and selects AMap.
        isGaodeEnable = 5 >= list.size
        changeLocation(isGaodeEnable)
    }


    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {  //参数分别是channel的id，name和重要等级
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.setSound(null, null)
        channel.enableVibration(false)
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager?.createNotificationChannel(channel)
    }


    /**
     * Forwards AMap's cached fix, if there is one, after the same in-place coordinate conversion
     * used for live results. Unlike onLocationResult it does not check isGaodeEnable. Any
     * exception, including a null client, is only printed.
     */
    fun getLastKnownLocation() {
        try {
            val aMapLocation = gaodeLocationClient!!.lastLocation
            if (aMapLocation != null) {
                val pt: LSJPoint2d =
                    CoordinateConverter.convert(aMapLocation.longitude, aMapLocation.latitude)
                aMapLocation.longitude = pt.x
                aMapLocation.latitude = pt.y
                locationListener.onLocationChanged(aMapLocation)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    @SuppressLint("MissingPermission")
    fun setRequestLocationUpdates() {
        // Picks the best enabled provider for getCriteria. When none is enabled, the let block is
        // skipped and nothing is requested. Interval and distance are read from
        // LocationOptionsManager at call time.
        locationManager.getBestProvider(getCriteria(), true)?.let { provider ->
            try {
                locationManager.requestLocationUpdates(
                    provider,
                    LocationOptionsManager.getOptions().effectiveInterval,
                    LocationOptionsManager.getOptions().effectiveDistance,
                    locationListener
                )
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 定位设置改变后：在用的来源按新的间隔、距离重新请求。高德在用时只重启高德，不再打开系统定位。
     */
    fun applyLocationOptions() {
        // Both GPS and NULL mode take this branch. Before the first satellite report, calling this
        // therefore requests system updates while the AMap client started in onCreate keeps
        // running.
        if (lastGaodeMode != LastLocationMode.Gaode) return setRequestLocationUpdates()
        gaodeService.setMLocationTime(LocationOptionsManager.getOptions().effectiveInterval)
        // Restarts the client after the new interval has been stored in the option object. A null
        // client is skipped.
        gaodeLocationClient?.apply { stopLocation(); startLocation() }
    }

    private fun getCriteria(): Criteria {
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        //是否允许付费，例如移动网络，设置为false表示不允许花钱
        criteria.isCostAllowed = false
        //要求海拔
        criteria.isAltitudeRequired = true
        //要求速度
        criteria.isSpeedRequired = false
        //要求方位
        criteria.isBearingRequired = true
        criteria.powerRequirement = Criteria.POWER_HIGH
        return criteria
    }

    fun removeLocationChangeListener() {
        locationChangedCallBack = null
    }

    fun setOnLocationChangeListener(locationChangedCallBack: LocationChangedCallBack) {
        this.locationChangedCallBack = locationChangedCallBack
    }


    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed to
     * setOnLocationChangeListener. Only one callback is held, and setting a new one replaces the
     * old one.
     */
    fun interface LocationChangedCallBack {
        fun onLocationChanged(location: Location?)
    }

    private val binder = MyBinder()

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * 通过 Binder 返回[ WaterLocationManagerService ] 的对象
     */
    inner class MyBinder : Binder() {
        /**
         * Returns the outer service instance, so a client bound in the same process can call its
         * public methods directly.
         */
        fun getService(): WaterLocationManagerService {
            return this@WaterLocationManagerService
        }
    }


    private fun initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                CHANNELTAG,
                "位置服务", NotificationManager.IMPORTANCE_HIGH
            )
        }
    }


    override fun onCreate() {
        // Registers this service as the satellite listener. The gpsInfoChanged calls that follow
        // drive the switching between sources.
        gpsStatesHelper = GpsStatesHelper(applicationContext).setGpsInfoListener(this).getGpsStates()

        // 8.0适配，设置为前台服务。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initNotificationChannel()
            val notification: Notification =
                NotificationCompat.Builder(this, CHANNELTAG)
                    .setContentTitle("正在使用位置服务")
                    .setWhen(System.currentTimeMillis())
                    // 这个设置是前台，不允许侧滑删除
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .build()
            // The channel is created just above because the builder uses CHANNELTAG as the channel
            // id. The ongoing notification keeps the service in the foreground.
            startForeground(SERVICE_ID, notification)
        }

        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Starts AMap immediately while lastGaodeMode is still NULL. Its results are discarded
        // until isGaodeEnable becomes true.
        gaodeLocationClient = gaodeService.initOption(
            applicationContext,
            locationListener
        )
        gaodeService.apply {
            setMLocationTime(LocationOptionsManager.getOptions().effectiveInterval)
        }
        gaodeLocationClient!!.startLocation()
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        // Unregisters the satellite helper, then stops and destroys the AMap client, removes
        // system updates and cancels the notification. This relies on locationManager having been
        // assigned in onCreate.
        gpsStatesHelper?.removeGpsStates()
        gaodeLocationClient?.apply {
            stopLocation() //停止定位后，本地定位服务并不会被销毁
            onDestroy()
        }
        locationManager.removeUpdates(locationListener)
        if (notificationManager != null) {
            notificationManager!!.cancel(CHANNELTAG, CHANNELID)
            notificationManager = null
        }
        super.onDestroy()
    }


    /**
     * One listener instance serves both sources, so removeUpdates(locationListener) matches the
     * registration made in setRequestLocationUpdates. It is created when the service object is
     * constructed, before onCreate runs.
     */
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationChangedCallBack?.onLocationChanged(location)
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    /**
     * Inner class, so its callback can read the service's isGaodeEnable and TAG. It holds the AMap
     * option object together with the interval and timeout used to build it.
     */
    inner class GaodeLocationService {
        private var mLocationOption: AMapLocationClientOption? = null

        private var mLocationTime: Long = 2000 // 默认 2000 毫秒
        private var mLocationTimeOut: Long = 20000 // 默认请求超时时间为 20000 毫秒
        /**
         * Builds a client whose callback sends every result through onLocationResult to the given
         * listener. The option's interval is whatever mLocationTime holds at this moment, 2000 ms
         * unless it was set earlier, because callers set the interval only after this returns.
         */
        fun initOption(context: Context, locationListener: LocationListener): AMapLocationClient {
            // 初始化定位, 并设置定位回调监听
            val mLocationClient = AMapLocationClient(context).apply {
                setLocationListener { aMapLocation ->
                    onLocationResult(this@WaterLocationManagerService, locationListener, aMapLocation)
                }
            }
            // 初始化 AMapLocationClientOption 对象, 并设置请求参数
            mLocationOption = AMapLocationClientOption().apply {
                // 设置定位模式, 此处选择高精度模式
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                // 设置发送定位请求的时间间隔, 默认为 2000 毫秒
                interval = mLocationTime
                // 设置网络请求超时时间
                httpTimeOut = mLocationTimeOut
            }
            // 设置定位请求参数
            mLocationClient.setLocationOption(mLocationOption)
            return mLocationClient
        }


        private fun onLocationResult(
            service: WaterLocationManagerService,
            locationListener: LocationListener,
            location: AMapLocation?
        ) {
            // Null results are ignored. An errorCode of 0 means success; any other code is logged
            // with its error info and not forwarded.
            if (location != null) {
                if (location.errorCode == 0) {
                    // Successful fixes are forwarded only while isGaodeEnable is true. The
                    // coordinates are converted in place through CoordinateConverter, x into
                    // longitude and y into latitude, before the shared listener sees them.
                    if (service.isGaodeEnable) {
                        val pt: LSJPoint2d =
                            CoordinateConverter.convert(location.longitude, location.latitude)
                        location.longitude = pt.x
                        location.latitude = pt.y
                        locationListener.onLocationChanged(location)
                    }
                } else {
                    val errInfo = "location Error, ErrCode:" +
                            location.errorCode + ", errInfo:" + location.errorInfo
                    android.util.Log.e(service.TAG, errInfo)
                }
            }
        }

        /**
         * Stores the interval and, once initOption has created the option object, writes it there
         * as well. Before that only the field changes, and initOption reads it when building the
         * option.
         */
        fun setMLocationTime(mLocationTime: Long) {
            this.mLocationTime = mLocationTime
            if (mLocationOption != null) {
                mLocationOption!!.interval = mLocationTime
            }
        }

        /**
         * Works the same way for the HTTP timeout, which defaults to 20000 ms.
         */
        fun setMLocationTimeOut(mLocationTimeOut: Long) {
            this.mLocationTimeOut = mLocationTimeOut
            if (mLocationOption != null) {
                mLocationOption!!.httpTimeOut = mLocationTimeOut
            }
        }

        fun getMLocationTime(): Long {
            return mLocationTime
        }

        fun getMLocationTimeOut(): Long {
            return mLocationTimeOut
        }
    }
}
