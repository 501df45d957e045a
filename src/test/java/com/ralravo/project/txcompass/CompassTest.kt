/*
 * Drives the compass screen under Robolectric with a fake accelerometer and magnetometer
 * registered on one SensorManager, then reads the heading, orientation, rotation, dip-direction
 * and dip texts it shows. The first test turns on geology mode through a menu item and pumps the
 * same pose until the dip-direction text changes. It then enters a declination in a dialog and
 * checks that the dip direction moves by that amount. The second test checks that the
 * SensorService singleton drops its pressure listener on pause and registers it again on resume,
 * and an @After hook stops the geology service between tests.
 */
package com.ralravo.project.txcompass

import android.content.DialogInterface
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ralravo.txgeologycompasshelper.SensorService
import com.ralravo.txgeologycompasshelper.TxGeology_Manager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

/** Phone heading 75° (magnetic), screen tilted 40° about its long axis (right edge down). */
@RunWith(RobolectricTestRunner::class)
class CompassTest {
    /**
     * Gravity in device axes, in m/s²: 6.31² + 7.51² ≈ 96.2, a length of about 9.81, and atan(6.31
     * / 7.51) ≈ 40°, the rotation asserted below.
     */
    private val accel = floatArrayOf(-6.305746f, 0f, 7.514896f)
    /**
     * Field vector for the same pose; with accel it fixes the 75° heading, so the two arrays must
     * change together.
     */
    private val mag = floatArrayOf(10.912662f, 5.176381f, -43.05948f)
    /**
     * Shadow sensors reach the screen only once a test adds them to this manager, which must
     * happen before the activity is built.
     */
    private val sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
    private val acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val mf = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)

    /** the geology service samples on a timer: feed the pose until the text changes */
    private fun sendPoseUntilChanged(view: TextView) {
        // The loop ends when the text differs from this snapshot or after 40 tries (about 4 s of
        // sleeps); it never fails by itself, so the assertions that follow catch a timeout.
        val before = view.text.toString()
        var tries = 0
        while (view.text.toString() == before && tries++ < 40) {
            // The sleep gives the timer-driven service real time to pass between batches of
            // events.
            Thread.sleep(100)
            // Pending main-thread work runs before the events are sent, and again after them so
            // the new values reach the views.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, accel).build())
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mf, mag).build())
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Depth-first search of the view tree for the first EditText, or null if there is none; the
     * dialog's input is found this way, not by id.
     */
    private fun editTextIn(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editTextIn(g.getChildAt(it)) } }

    /** the geology service outlives one screen only through its stop */
    @After
    fun stopGeology() = TxGeology_Manager.stop(RuntimeEnvironment.getApplication())

    @Test
    fun compassShowsHeadingAndGeologyShowsDipDirectionAndDip() {
        // Both sensors are added before setup so the screen finds them when it starts.
        shadowOf(sm).addSensor(acc)
        shadowOf(sm).addSensor(mf)
        val activity = Robolectric.buildActivity(Compass_MainActivity::class.java).setup().get()
        // This menu item switches the screen to geology mode, and the info panel must then be
        // visible.
        shadowOf(activity).clickMenuItem(R.id.compass_state)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txcompass_geologyinfo).visibility)

        val strike = activity.findViewById<TextView>(R.id.strike_text)
        sendPoseUntilChanged(strike)
        assertEquals("75.0°", activity.findViewById<TextView>(R.id.angle_text).text.toString())
        assertEquals("东", activity.findViewById<TextView>(R.id.orientation_text).text.toString())
        assertEquals("旋转角:40.0°", activity.findViewById<TextView>(R.id.rotation_text).text.toString())
        // 165 = 75 + 90, the heading turned a quarter turn; the dip equals the 40° tilt.
        assertEquals("倾向:165.0°", strike.text.toString())
        assertEquals("倾角:40.0°", activity.findViewById<TextView>(R.id.dip_text).text.toString())

        // a declination of 10° east, entered in the dialog, turns the dip direction by +10°
        activity.findViewById<TextView>(R.id.magdec_text).performClick()
        // The dialog opened by the click is the one most recently shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editTextIn(dialog.window!!.decorView)!!.setText("10")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the positive button's handler update the declination label before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("磁偏角:10.0°", activity.findViewById<TextView>(R.id.magdec_text).text.toString())
        sendPoseUntilChanged(strike)
        // 165 + 10 = 175, the dip direction shifted by the declination.
        assertEquals("倾向:175.0°", strike.text.toString())
    }

    /** the barometer is let go while the screen is paused and taken again when it resumes */
    @Test
    fun barometerReleasedWhileScreenPaused() {
        // Only the pressure sensor is added; listener state is checked against SensorService's
        // singleton, which the screen must therefore register through.
        val baro = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE)
        shadowOf(sm).addSensor(baro)
        val screen = Robolectric.buildActivity(Compass_MainActivity::class.java).setup()
        val service = SensorService.getInstance()
        screen.pause()
        assertFalse(shadowOf(sm).hasListener(service, baro))
        screen.resume()
        assertTrue(shadowOf(sm).hasListener(service, baro))
    }
}
