/*
 * Checks the distance camera screen under Robolectric, with permissions granted and one fake
 * camera registered. The first test sets a camera height in a dialog and sends an orientation
 * event looking down, then reads the distance. It locks the distance with a button, sends an event
 * looking up and reads the height. Expected texts are computed with the same trigonometry, rounded
 * to two decimals and turned back into a Double. The other tests check that a dx ratio comes back
 * on a new screen instance and that the orientation listener goes away when the screen is
 * destroyed.
 */
package com.ralravo.project.txdistancecamera

import android.content.DialogInterface
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import kotlin.math.tan

/**
 * Camera height 1.5 m; the camera looks 30° down at the object's foot (orientation pitch -60)
 * -> distance h / tan 30°; distance locked, it looks 30° up at the top (pitch -120) -> height h + d tan 30°.
 */
@RunWith(RobolectricTestRunner::class)
class DistanceCameraTest {
    /**
     * Grants up front every permission the screen may ask for, then registers camera 0 with
     * default info so a camera is present.
     */
    private fun grantPermissionsAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
        )
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
    }

    @Test
    fun angleMethodShowsHeightOverTanOfDepression() {
        val app = RuntimeEnvironment.getApplication()
        grantPermissionsAndCamera()
        val sm = app.getSystemService(SensorManager::class.java)
        @Suppress("DEPRECATION")
        val orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)
        shadowOf(sm).addSensor(orientation)
        val activity = Robolectric.buildActivity(Discamera_MainActivity::class.java).setup().get()

        activity.findViewById<TextView>(R.id.distance_task_height).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The height dialog and the dx dialog both use this EditText id.
        dialog.findViewById<EditText>(R.id.distance_task_edittext)!!.setText("1.5")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("相机高度:1.5m", activity.findViewById<TextView>(R.id.distance_task_height).text.toString())

        shadowOf(sm).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(orientation, floatArrayOf(10f, -60f, 0f)).build()
        )
        val distance = String.format("%.2f", 1.5 / tan(Math.toRadians(30.0))).toDouble()
        assertEquals("距离:${distance}m", activity.findViewById<TextView>(R.id.distance_textview_distance).text.toString())

        // Locks the distance so that the next event changes only the height; the last assertion
        // checks that the distance stayed the same.
        activity.findViewById<TextView>(R.id.distance_button_distance).performClick()
        shadowOf(sm).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(orientation, floatArrayOf(10f, -120f, 0f)).build()
        )
        // The rounded distance is used: 1.5 + 2.6 × 0.57735 ≈ 3.001, formatted as "3.00" and shown
        // as 3.0.
        val height = String.format("%.2f", 1.5 + distance * tan(Math.toRadians(30.0))).toDouble()
        assertEquals("高度:${height}m", activity.findViewById<TextView>(R.id.distance_textview_height).text.toString())
        assertEquals("距离:${distance}m", activity.findViewById<TextView>(R.id.distance_textview_distance).text.toString())
    }

    /** a dx ratio set in its dialog is still on its button when the screen is opened again */
    @Test
    fun savedDxRatioShownWhenScreenOpensAgain() {
        grantPermissionsAndCamera()
        val first = Robolectric.buildActivity(Discamera_MainActivity::class.java).setup()
        // grout_pixel is clicked before the dx button in this order; the dx dialog is then read as
        // the latest dialog shown.
        first.get().findViewById<TextView>(R.id.grout_pixel).performClick()
        first.get().findViewById<TextView>(R.id.distance_button_dx).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.distance_task_edittext)!!.setText("50")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The first screen is torn down fully, so the value on the new screen can come only from
        // what was stored.
        first.pause().stop().destroy()

        val activity = Robolectric.buildActivity(Discamera_MainActivity::class.java).setup().get()
        // The 50 entered comes back as 50.0, a floating-point value.
        assertEquals("应宽:50.0", activity.findViewById<TextView>(R.id.distance_button_dx).text.toString())
    }

    /** closing the screen lets the orientation sensor go */
    @Test
    fun closedScreenStopsListeningToTheSensor() {
        grantPermissionsAndCamera()
        val sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        @Suppress("DEPRECATION")
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
        val screen = Robolectric.buildActivity(Discamera_MainActivity::class.java).setup()
        // Exactly one listener is registered while the screen is up, and none after it is
        // destroyed.
        assertEquals(1, shadowOf(sm).listeners.size)
        screen.pause().stop().destroy()
        assertTrue(shadowOf(sm).listeners.isEmpty())
    }
}
