/*
 * Abstract base for correction-data sources that consume strings and sort by priority. When built
 * with a non-empty device serial, it starts a coroutine that waits one minute and then posts the
 * serial as JSON once a minute. A response whose code is not 10000 invokes onHeartbeatFailure and
 * cancels the service, which ends the loop and clears onData. Network failures are only logged.
 */
package com.lanlanix.device

import com.lanlanix.device.util.LogUtil
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * The heartbeat starts in init, before any subclass initializer runs.
 */
abstract class DiffService(device: String?, private val priority: Int, val errorListener: (error: Int, msg: String) -> Unit) : StringConsumer, Comparable<DiffService> {
    private var heartJob: Job? = null

    @JvmField
    var positions: DoubleArray? = null

    @JvmField
    var onHeartbeatFailure: (() -> Unit)? = null

    @JvmField
    var onData: ((ByteArray) -> Unit)? = null

    init {
        startHeartbeat(device);
    }

    override fun compareTo(other: DiffService): Int {
        // Goes through getPriority(), so overrides change the order. Sorting is ascending, so
        // smaller values come first.
        return getPriority().compareTo(other.getPriority())
    }

    open fun getPriority(): Int = priority

    open fun cancel() {
        // Stops the loop, but a request already enqueued can still deliver its response.
        heartJob?.cancel()
        onData = null
    }

    fun startHeartbeat(device: String?) {
        // Without a serial there is no heartbeat, and heartJob stays null.
        if (device.isNullOrEmpty()) return
        heartJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            delay(1000 * 60L)
            while (true) {
                // Throws CancellationException once the job is cancelled, which ends the loop. The
                // delays are cancellable too.
                ensureActive()
                val client = OkHttpClient()
                val json = JSONObject()
                json.put("device_sn", device)
                val body = json.toString().toRequestBody(
                    "application/json;charset=UTF-8".toMediaTypeOrNull()
                )
                val request = Request.Builder().url("https://heartbeat.example/api/difference/heart").post(body).build()
                // The enqueue is asynchronous, so the loop does not wait: the next post follows 60
                // seconds later whatever the outcome.
                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        val string = response.body?.string() ?: return
                        try {
                            val data = JSONObject(string)
                            val message = data.optString("message")

                            val code = data.optInt("code")
                            // optInt returns 0 when the code is missing, so a reply without a code
                            // also counts as failure.
                            if (code != 10000) {
                                onHeartbeatFailure?.invoke()
                                this@DiffService.cancel()
                            }
                            LogUtil.i("heart onResponse $message")
                        } catch (exception: JSONException) {
                            exception.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call, exception: IOException) {
                        // Only logged, so the loop keeps running after network errors.
                        LogUtil.i(exception.message ?: "")
                    }
                })
                delay(1000 * 60L)
            }
        }
    }
}
