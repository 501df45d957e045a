/*
 * Fetches ephemeris data over HTTP and passes it to native code through Jni, together with the
 * current UTC second and a location. getMyLocation can supply the last known Location that
 * getEphemeris needs; with a null location, getEphemeris makes no request. getEphemeris proceeds
 * only for device IDs starting with "BDP" whose model has a digit no greater than 6 at index 6.
 * The HTTP call is asynchronous, so the injection runs in an OkHttp callback after getEphemeris
 * has already returned.
 */
package com.lanlanix.device.uitl

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.lanlanix.device.Jni
import com.lanlanix.device.bean.DeviceInfo
import com.lanlanix.device.util.LogUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.nio.charset.StandardCharsets

object EphemerisUtil {


    /**
     * 获取星历信息
     */
    fun getEphemeris(deviceInfo: DeviceInfo, location: Location?, listener: ((Int, String) -> Unit)?) {
        if (location == null) return
        if (!deviceInfo.deviceID.startsWith("BDP")) return
        var version: Int
        try {
            // Index 6 is the seventh character of the model. A shorter model or a non-digit
            // character throws, and the catch block returns without making a request.
            var versionString = deviceInfo.model[6]
            version = Integer.parseInt(versionString.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // For example, a model "ABCDEF5" gives 5 and continues, while "ABCDEF8" gives 8 and stops
        // here.
        if (version > 6) return
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url("https://api.example/api/index/getEphemeris")
            .post(FormBody.Builder().build())
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Only network failures reach the listener, with code 2002. A success or an empty
                // body never invokes it.
                listener?.invoke(2002, "网络异常")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val body = response.body ?: return
                val bodyString = body.string()
                if (TextUtils.isEmpty(bodyString)) return
                // This is seconds since the Unix epoch, taken when the response arrives rather
                // than when the request was sent.
                val utcSecond = System.currentTimeMillis() / 1000
                // The body text is sent as UTF-8 bytes with the location that was captured when
                // getEphemeris was called.
                Jni.injectEphemeris(
                    bodyString.toByteArray(StandardCharsets.UTF_8),
                    utcSecond,
                    location.latitude,
                    location.longitude,
                    location.altitude,
                    "UBX"
                )
            }
        })
    }

    /**
     * 获取位置
     */
    @SuppressLint("MissingPermission")
    fun getMyLocation(context: Context): Location? {
        // Returns null only when both fine and coarse permissions are missing. Either one is
        // enough to continue.
        if (
            (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) &&
            (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)) {
            LogUtil.i("getMyLocation without permission")
            return null
        }
        var location: Location? = null
        val locManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locManager.getProviders(true)
        // Among the enabled providers, GPS is preferred over network. With neither enabled, the
        // provider is null and so is the result.
        val provider = if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            LocationManager.GPS_PROVIDER
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            LocationManager.NETWORK_PROVIDER
        } else {
            null
        }
        // getLastKnownLocation returns a cached fix without requesting a new one, and it may
        // itself be null.
        if (provider != null) location = locManager.getLastKnownLocation(provider)
        return location
    }

}
