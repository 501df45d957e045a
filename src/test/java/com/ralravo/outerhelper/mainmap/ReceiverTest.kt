/*
 * Joins GNSS receivers to the main map from its receiver button and checks what their NMEA fixes
 * do to the map, the status texts and track recording. A shadow USB manager records the connection
 * the app opens, so the test can write GGA sentences into it as if it were the receiver. In the
 * same way, a Bluetooth socket shadow feeds sentences from a helper thread. The USB test also
 * points the app at a local NTRIP caster with a wrong password and expects the refusal as a toast.
 * The Bluetooth test switches its receiver off and expects the map and the track recorder to
 * return to idle.
 */
package com.ralravo.outerhelper.mainmap

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.SolneVia.Globe.LSJGeoMarker
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJMap2DControl
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.outerhelper.testsupport.NtripCaster
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsbManager
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/** GNSS receivers joined to the map from its receiver button (USB with the NTRIP caster, Bluetooth). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReceiverTest.ShadowUsbManagerKeepingConnection::class])
class ReceiverTest {
    /** Robolectric's USB manager, keeping the connection the app opened so the test can be the receiver's end */
    @Implements(UsbManager::class)
    class ShadowUsbManagerKeepingConnection : ShadowUsbManager() {
        /**
         * Keeps the connection the app opened, so the test can write incoming bytes into it.
         */
        @Implementation
        override fun openDevice(device: UsbDevice): UsbDeviceConnection = super.openDevice(device).also { opened = it }
        companion object { @Volatile var opened: UsbDeviceConnection? = null }
    }

    private lateinit var server: AccountServer

    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
        // Cleared before each test, so a connection left over from an earlier test cannot end the
        // wait for the port.
        ShadowUsbManagerKeepingConnection.opened = null
    }
    @After fun down() = server.close()

    private fun openMap(): MainActivity {
        val main = AppDriver.startSignedIn(server, "13800000006", remembered = false) as MainActivity
        await("the task layer") { map(main).layers.GetLayerByName(MainModel.TASK_LAYER) }
        return main
    }

    private fun map(main: MainActivity) = main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun layer(main: MainActivity, name: String) = map(main).layers.let { l -> (0 until l.GetCount()).map { l.GetLayerByIndex(it) } }
        .firstOrNull { it.name == name }
    /**
     * Gives the marker only when the receiver layer holds exactly one feature; otherwise it gives
     * null, so await keeps polling.
     */
    private fun receiverOnMap(main: MainActivity) = layer(main, MainModel.BD_LAYER)?.allFeatures
        ?.takeIf { it.GetCount() == 1 }?.GetAt(0)?.geometry as LSJGeoMarker?

    private fun nmea(s: String) = "$s*%02X\r\n".format(s.substring(1).fold(0) { acc, c -> acc xor c.code }).toByteArray()
    /**
     * GGA fields in order: time, latitude as ddmm.mmmmm N, longitude as dddmm.mmmmm E, fix quality
     * 4, 24 satellites, HDOP 0.6, altitude in metres, geoid separation, correction age and station
     * id.
     */
    private fun gga(lon: String, lat: String, alt: String) =
        nmea("\$GNGGA,023512.00,$lat,N,$lon,E,4,24,0.6,$alt,M,-8.500,M,1.0,0001")

    /** a CDC-ACM receiver (0483:5740) with one bulk endpoint each way */
    private fun plugUsbReceiver(): UsbDevice {
        // One CDC data interface: endpoint 0x81 has the direction bit set and carries data in;
        // 0x01 carries data out. Both are bulk.
        val data = UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0).apply {
            setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        }
        val config = UsbConfiguration(1, "cdc", 0, 50).apply { setInterfaces(arrayOf(data)) }
        val usb = UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 2, 0, 0, "st", "gnss", "1.0",
            arrayOf(config), "SN1", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "SN1" })
        // Attached without permission, so the app has to ask for it.
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(usb, false)
        return usb
    }

    @Test
    fun aUsbReceiverShowsItsFixOnTheMapAndAWrongCasterPasswordIsShown() {
        val usb = plugUsbReceiver()
        val main = openMap()
        main.findViewById<View>(R.id.main_bd).performClick()
        // the user grants the permission the receiver asked for
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(usb, true)
        app.sendBroadcast(Intent("com.lanlanix.device.GRANT_USB").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        val port = await("the port opened") { ShadowUsbManagerKeepingConnection.opened }.let { shadowOf(it) }
        // The sentence is written again on each poll, so one written before the app starts reading
        // does not stall the test.
        val fix = await("the receiver's fix on the map") {
            port.writeIncomingData(gga("11623.5213200", "3954.4528300", "52.318"))
            receiverOnMap(main)
        }
        // Degrees plus minutes over 60: 116 + 23.52132 / 60 = 116.392022 and 39 + 54.45283 / 60 =
        // 39.90754717.
        assertEquals(116 + 23.52132 / 60, fix.x, 1e-9)
        assertEquals(39 + 54.45283 / 60, fix.y, 1e-9)
        // Eight decimals, then the fix quality and the satellite count from the sentence.
        assertEquals("116.39202200,39.90754717 解状态4 卫星24", text(main, R.id.main_bd_info))
        // The altitude 52.318 is shown rounded to 52.32.
        assertEquals("海拔 52.32 米", text(main, R.id.main_altitude))

        // use closes the caster when the block ends, whatever the result.
        NtripCaster("RTCM32", "user", "secret", doubleArrayOf(1.0, 2.0, 3.0)).use { caster ->
            // the receiver button of a connected receiver asks for the caster account
            main.findViewById<View>(R.id.main_bd).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Every field points at the local caster, except the password, which is "wrong".
            listOf(R.id.ntrip_host to "127.0.0.1", R.id.ntrip_port to "${caster.port}", R.id.ntrip_user to "user",
                R.id.ntrip_password to "wrong", R.id.ntrip_mount to "RTCM32").forEach { (id, v) -> dialog.findViewById<EditText>(id)!!.setText(v) }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // GGA keeps flowing while the app talks to the caster. The wait ends only at a toast
            // that contains 3101.
            val shown = await("the caster's refusal") {
                port.writeIncomingData(gga("11623.5213200", "3954.4528300", "52.318"))
                ShadowToast.getTextOfLatestToast()?.takeIf { it.contains("3101") }
            }
            assertEquals("北斗设备错误 3101：账号或密码错误", shown)
        }
    }

    @Test
    fun aBluetoothReceiverDrawsTheTrackAndItsLossStopsTheTrack() {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val receiver = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(receiver).setName("RTK-BT")
        // The named device is the only bonded one, so item 0 of the list opened by the receiver
        // button picks it.
        shadowOf(adapter).setBondedDevices(setOf(receiver))
        val main = openMap()
        main.findViewById<View>(R.id.main_bd).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        await("connected") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "北斗设备已通过蓝牙连接" } }

        // the receiver's end of the serial port: what it sends, until it is switched off
        val socket = shadowOf(receiver.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
        val sends = LinkedBlockingQueue<ByteArray>()
        // The thread does the socket's blocking writes, so the test thread never waits on them. An
        // empty array ends the loop and plays the receiver being switched off.
        val power = thread { while (true) { val b = sends.take(); if (b.isEmpty()) break; socket.inputStreamFeeder.write(b) } }
        sends.put(gga("11623.5213200", "3954.4528300", "52.318"))
        // x > 116.39 ensures the marker comes from the sent sentence.
        await("the first fix") { receiverOnMap(main)?.takeIf { it.x > 116.39 } }
        // Recording starts after the first fix, and then two more fixes move the receiver east and
        // then north.
        main.findViewById<View>(R.id.menu_track).performClick()
        sends.put(gga("11623.5813200", "3954.4528300", "53.000"))
        sends.put(gga("11623.5813200", "3954.5128300", "54.000"))
        // The wait ends only when the task layer holds a single polyline of three points.
        val track = await("the track") {
            map(main).layers.GetLayerByName(MainModel.TASK_LAYER).allFeatures.let { f -> (0 until f.GetCount()).map { f.GetAt(it).geometry } }
                .filterIsInstance<LSJGeoPolyline3D>().singleOrNull()?.getPart(0)?.takeIf { it.size == 3 }
        }
        // The last point is the northern fix: 39 + 54.51283 / 60.
        assertEquals(39 + 54.51283 / 60, track.last().y, 1e-9)

        // The empty array stops the feeding thread; join waits until it has finished.
        sends.put(ByteArray(0))
        power.join()
        await("offline") { text(main, R.id.main_bd_info).takeIf { it == "北斗设备已断开" } }
        // The receiver's layer is removed when the connection is lost.
        assertEquals(null, layer(main, MainModel.BD_LAYER))
        // the track was stopped by the loss of its fixes
        assertEquals("记录轨迹", text(main, R.id.menu_track))
        assertEquals(false, com.ralravo.outerhelper.outerhelper.databases.TraceRecorder.isRecordGeoGui)
    }
}
