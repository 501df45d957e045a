/*
 * Runs one NTRIP session over a plain TCP socket. It connects to the caster, sends an HTTP/1.0 GET
 * for the mount point with Basic credentials, then reads correction data until the scope is
 * cancelled or the connection fails. Being an extension on the caller's scope, start lets the
 * launched child write GGA sentences from the session's channel to the same output stream while
 * the caller reads. The first reply is checked for 200 or 401. Later chunks go to the station
 * parser and the data callback.
 */
package com.lanlanix.device

import android.util.Base64
import com.lanlanix.device.util.LogUtil
import java.io.EOFException
import java.io.InputStream
import java.net.Socket
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class NtripConnectJob(

    private val user: String,
    private val password: String,
    private val session: NtripClient

) {

    suspend fun CoroutineScope.start() {
        var socket: Socket? = null
        try {
            val raw = "$user:$password"
            // NO_WRAP keeps the encoded credentials on one line, so the Authorization header is
            // not split.
            val auth = Base64.encodeToString(raw.toByteArray(), Base64.NO_WRAP)

            socket = Socket(session.host, session.port)
            // A read that waits ten seconds without data throws, and the outer catch reports it as
            // disconnect 3102.
            socket.soTimeout = 10000
            if (!socket.isConnected)
                return
            val header = "GET /${session.mountPoint} HTTP/1.0\r\n" +
                    "User-Agent: NTRIP GNSSInternetRadio/1.4.10\r\n" +
                    "Accept: */*\r\n" +
                    "Connection: close\r\n" +
                    "Authorization: Basic $auth\r\n" +
                    "\r\n"
            var out = socket.getOutputStream()
            out.write("${header}\r\n".toByteArray())
            out.flush()
            // Forward queued GGA sentences to the caster once per second
            launch(Dispatchers.IO) {
                // The loop suspends until a sentence is queued and ends when the channel is
                // closed.
                for (gga in session.channel) {
                    ensureActive()
                    try {
                        out.write("${gga}\r\n".toByteArray())
                        out.flush()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed write cancels session.job, not just this loop.
                        session.job?.cancel()
                    }
                    delay(1000)
                }

            }
            var buffer = ByteArray(0)
            while (true) {
                ensureActive()
                // A null chunk retries the read instead of failing.
                buffer = readChunk(socket.getInputStream()) ?: continue
                val resp = String(buffer)
                // Only the first chunk is checked: any reply without 401 reaches break, so a reply
                // with neither code still enters the data loop.
                if (resp.contains("200")) {
                    LogUtil.i("ntrip login 200")
                }
                if (resp.contains("401")) {
                    session.errorListener.invoke(3101,"账号或密码错误")
                    session.cancel()
                    return
                }
                break

            }
            while (true) {
                ensureActive()
                buffer = readChunk(socket.getInputStream()) ?: continue
                // Only a non-null result replaces session.positions, so the last parsed location
                // is kept.
                val stationLocation = JniImp.INSTANCE.parseStationLocation(buffer)
                if(stationLocation!=null){
                    session.positions = stationLocation
                }
                session.onData?.invoke(buffer)
                if (LogUtil.isShowLog())
                    LogUtil.i("Ntrip result ${String(buffer)}")

            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // a read cut short by a cancel is no disconnect
            ensureActive()
            e.printStackTrace()
            session.errorListener.invoke(3102,"连接断开")
            session.job?.cancel()
        } finally {
            runCatching { socket?.close() }
        }

    }

    /**
     * Blocks for the next byte, then takes what else has arrived with it; null when that second
     * read fails. The end of the stream is an EOFException.
     */
    private fun readChunk(input: InputStream): ByteArray? {
        val first = input.read()
        if (first < 0)
            throw EOFException()
        // With 5 more bytes available the buffer holds 6. With none available it holds just the
        // first byte.
        val size = input.available()
        val buffer = ByteArray(size + 1)
        buffer[0] = first.toByte()
        return if (input.read(buffer, 1, size) < 0) null else buffer
    }

}
