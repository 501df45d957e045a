/*
 * Drives a USB GNSS receiver and an NTRIP client end to end under Robolectric. connectReceiver
 * builds a CDC-ACM device, grants it permission, connects a UsbSerialDevice and reaches into its
 * serial port for the shadow connection. receiverSends feeds NMEA bytes through that connection,
 * and tests read from it what the device writes. The listener registered during setup collects
 * locations and error codes into shared lists. The NTRIP tests start a local caster, give the
 * device its account, and then check the corrections written, the station position or the error
 * codes reported.
 */
package com.lanlanix.device

import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.hoho.android.usbserial.driver.CdcAcmSerialDriver
import com.hoho.android.usbserial.driver.ProbeTable
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.lanlanix.device.bean.WLocation
import com.lanlanix.device.listener.WLocationListener
import com.ralravo.outerhelper.testsupport.NtripCaster
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream

/** The USB receiver (NMEA in, corrections out) and the NTRIP client, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class DeviceStackTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var device: UsbSerialDevice
    private lateinit var connection: UsbDeviceConnection
    private val locations = mutableListOf<WLocation>()
    private val errors = mutableListOf<Int>()

    @Before
    fun connectReceiver() {
        // a CDC-ACM receiver (0483:5740) with one bulk endpoint each way
        val data = UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0).apply {
            // Endpoint 0x81 has the direction bit set, so it is the IN endpoint that receiver data
            // arrives on; 0x01 is the OUT endpoint that corrections are written to.
            setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        }
        val config = UsbConfiguration(1, "cdc", 0, 50).apply { setInterfaces(arrayOf(data)) }
        val usbDevice = UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 2, 0, 0, "st", "gnss", "1.0",
            arrayOf(config), "SN1", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?) = "SN1"
            })
        val manager = context.getSystemService(UsbManager::class.java)
        // The device is first added without permission, so connect has to ask for it. Re-adding it
        // with permission and delivering the grant broadcast on the main looper lets the
        // connection go ahead.
        shadowOf(manager).addOrUpdateUsbDevice(usbDevice, false)

        val driver = UsbSerialProber(ProbeTable().addProduct(0x0483, 0x5740, CdcAcmSerialDriver::class.java))
            .findAllDrivers(manager).single()
        device = UsbSerialDevice(driver)
        device.connect(context)
        // the user grants the permission the device asked for
        shadowOf(manager).addOrUpdateUsbDevice(usbDevice, true)
        context.sendBroadcast(android.content.Intent("com.lanlanix.device.GRANT_USB").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        shadowOf(Looper.getMainLooper()).idle()
        device.registerLocationListener(object : WLocationListener {
            override fun onReceiveLocation(location: WLocation) { locations.add(location) }
            override fun onError(errCode: Int, message: String) { errors.add(errCode) }
        })
        // serialPort and its mConnection are read by reflection so that the shadow connection can
        // inject incoming bytes and expose outgoing ones.
        val port = ReflectionHelpers.getField<Any>(device, "serialPort")
        connection = ReflectionHelpers.getField(port, "mConnection")
        waitFor { device.dataChannel != null && device.commandChannel != null }
    }

    @After
    fun disconnect() = device.disconnect()

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for up to 10 s, idling the main looper on each pass so that callbacks
        // posted there run. The assertion fails the test on timeout.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun receiverSends(vararg sentences: String) {
        for (s in sentences) {
            // The NMEA checksum is the XOR of every character after the leading $, written as two
            // uppercase hex digits before CRLF. For example, "$AB" gives 0x41 xor 0x42 = 03 and is
            // sent as "$AB*03\r\n".
            val sum = s.substring(1).fold(0) { acc, c -> acc xor c.code }
            shadowOf(connection).writeIncomingData("$s*%02X\r\n".format(sum).toByteArray())
        }
    }

    /**
     * Latitude and longitude are in ddmm.mmmm form, so 3954.45283 N reads as 39 + 54.45283/60
     * degrees. Quality 4, 24 satellites, altitude 52.318 and separation -8.5 are the values the
     * location test expects.
     */
    private val gga = "\$GNGGA,023512.00,3954.4528300,N,11623.5213200,E,4,24,0.6,52.318,M,-8.500,M,1.0,0001"

    @Test
    fun nmeaFromReceiverGivesLocation() {
        // GSA and GST go first so their values are in place when GGA arrives. pDOP 1.2 comes from
        // GSA, and accuracy 0.02 comes from the GST field after the RMS. Only the GGA yields a
        // location, hence single.
        receiverSends("\$GNGSA,A,3,01,02,03,04,,,,,,,,,1.2,0.6,1.0", "\$GNGST,023512.00,0.5,0.02,0.01,0,0.012,0.016,0.030", gga)
        waitFor { locations.isNotEmpty() }
        val loc = locations.single()
        assertEquals(39 + 54.45283 / 60, loc.latitude, 1e-9)
        assertEquals(116 + 23.52132 / 60, loc.longitude, 1e-9)
        assertEquals(52.318, loc.altitude, 1e-9)
        assertEquals(-8.5f, loc.altitudeCorr)
        assertEquals(4, loc.fixStatus)
        assertEquals(24, loc.nSatsInUse)
        assertEquals(1.2, loc.pDOP)
        assertEquals(0.02f, loc.accuracy, 1e-6f)
        assertEquals("023512.00", loc.utc)
    }

    @Test
    fun ntripCorrectionsReachTheReceiver() {
        val station = doubleArrayOf(-2148744.1234, 4426641.5678, 4044655.9012)
        NtripCaster("RTCM32", "user", "secret", station).use { caster ->
            device.setAccount("127.0.0.1", caster.port, "user", "secret", "RTCM32")
            receiverSends(gga)
            // the caster gets the GGA, the device is written the caster's frames
            val frame = NtripCaster.frame1005(station)
            val written = ByteArrayOutputStream()
            val out = shadowOf(connection).outgoingDataStream
            waitFor {
                while (out.available() > 0) written.write(out.read())
                // Each offset of the bytes written so far is compared with the frame. Near the end
                // the slice is shorter than the frame, so it cannot match.
                written.toByteArray().let { w -> w.indices.any { i -> w.copyOfRange(i, minOf(w.size, i + frame.size)).contentEquals(frame) } }
            }
            assertTrue(caster.ggas.any { it.startsWith("\$GNGGA,023512.00") })
            // stationLocation is decoded from the caster's frame and must match the station
            // coordinates to within 1e-4.
            assertArrayEquals(station, device.stationLocation, 1e-4)
            assertTrue(errors.isEmpty())
        }
    }

    @Test
    fun ntripBadPasswordReports3101() {
        NtripCaster("RTCM32", "user", "secret", doubleArrayOf(1.0, 2.0, 3.0)).use { caster ->
            device.setAccount("127.0.0.1", caster.port, "user", "wrong", "RTCM32")
            // The receiver's GGA follows the account so that the caster is sent a position. With
            // the wrong password, 3101 must be the only code reported.
            receiverSends(gga)
            waitFor { errors.isNotEmpty() }
            assertEquals(listOf(3101), errors)
        }
    }

    @Test
    fun ntripCasterGoingAwayReports3102() {
        NtripCaster("RTCM32", "user", "secret", doubleArrayOf(1.0, 2.0, 3.0)).use { caster ->
            device.setAccount("127.0.0.1", caster.port, "user", "secret", "RTCM32")
            receiverSends(gga)
            waitFor { caster.ggas.isNotEmpty() }
        }
        // Leaving use closes the caster, and the device must then report exactly one error, 3102.
        waitFor { errors.isNotEmpty() }
        assertEquals(listOf(3102), errors)
    }

    @Test
    fun ntripAccountEnteredAgainReportsNoDisconnect() {
        NtripCaster("RTCM32", "user", "secret", doubleArrayOf(1.0, 2.0, 3.0)).use { caster ->
            device.setAccount("127.0.0.1", caster.port, "user", "secret", "RTCM32")
            receiverSends(gga)
            waitFor { caster.ggas.isNotEmpty() }
            // the new account replaces the running connection
            device.setAccount("127.0.0.1", caster.port, "user", "secret", "RTCM32")
            receiverSends(gga)
            waitFor { caster.ggas.size >= 2 }
            // Waiting and idling again gives a late disconnect report time to arrive before the
            // test checks that none came.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Int>(), errors)
        }
    }
}
