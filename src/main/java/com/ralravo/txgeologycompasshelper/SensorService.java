/*
 * Reads accelerometer, magnetometer and barometer events and, at a timer-set pace, turns one fresh
 * accelerometer and magnetometer pair into attitude values through AttitudeCalculator. The results
 * are copied into static fields of SensorData, followed by a local broadcast. The Timer thread
 * posts a message to a Handler, which sets sampleDue; onSensorChanged consumes events only while
 * that flag is set, and once both readings are fresh it computes, publishes and clears all three
 * flags. The constructor only looks up sensors and records itself as the static instance;
 * startSensors registers listeners and starts the timer, and stopSensors undoes both.
 */
package com.ralravo.txgeologycompasshelper;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public class SensorService implements SensorEventListener {
    public static final String TAG = "TxGeology_SensorService";

   /**
    * Stays at -999 until the first barometer reading is turned into an altitude.
    */
   static  float baroAltitude = -999.0f;
    // Used to set the pressure at sea level for calculating relative altitude, which is otherwise set to a default
    static Float referencePressure = null;
    /**
     * Set by the constructor, so it refers to the most recently constructed service.
     */
    static SensorService instance;

    private static final long NANOS_PER_MS = 1000000L;
    public static final String ACTION_SENSOR_UPDATED = "nz.edison.android.geologicalinspector.TxGeology_SensorService.SENSOR_UPDATED";
    /**
     * A new altitude is computed only when more than this many milliseconds have passed since the
     * last computed one.
     */
    private static final int BARO_INTERVAL_MS = 5000;
    /**
     * Latest raw readings, kept until both are fresh and passed to the calculator.
     */
    float accelX, accelY, accelZ;
    float magX, magY, magZ;
    private float pressure;
    private Context context;
    /**
     * Built without an explicit Looper, so the constructor must run on a thread with a Looper; the
     * flag is then set on that thread, not on the Timer thread.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            sampleDue=true;
            return false;
        }
    });

    /**
     * Each flag marks a reading taken since the last publish; both are cleared only after
     * computeAndPublish.
     */
    boolean accelReady =false;
    boolean magReady = false;
    boolean sampleDue=false;


    Timer timer = null;
    Location location;

    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;
    public Sensor barometer;
    public Sensor uncalibratedMagnetometer;

    /**
     * The value -1 means no altitude has been computed yet, so the first pressure reading is
     * always used.
     */
    private long lastBaroTimeMs = -1;
    /**
     * Timer period in milliseconds; Timer.schedule throws if it is zero or negative.
     */
    private long sampleRate;

    LocalBroadcastManager broadcaster;

    AttitudeCalculator calculator;

    /**
     * Returns null before any service has been constructed.
     */
    public static SensorService getInstance(){
        if (instance!=null) {
            return instance;
        }
        return null;
    }

    public void stopSensors() {
        sensorManager.unregisterListener(this, accelerometer );
        sensorManager.unregisterListener(this, uncalibratedMagnetometer );
        sensorManager.unregisterListener(this, magnetometer );
        if (barometer != null) {
            sensorManager.unregisterListener(this, barometer);
        }
        // The timer is cancelled and cleared, because a cancelled Timer cannot be reused; the next
        // startSensors then builds a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    public void startSensors()
    {
        // Arguments are a 50000 us sampling period (20 Hz) and a 5000 us maximum report latency.
        // The barometer is registered here at the normal delay and unregistered in stopSensors.
        sensorManager.registerListener(this, accelerometer, 50000,5000);
        sensorManager.registerListener(this, uncalibratedMagnetometer, 50000,5000);
        sensorManager.registerListener(this, magnetometer, 50000,5000);
        if (barometer != null) {
            sensorManager.registerListener(this, barometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The null check keeps repeated starts from running two sample timers.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new SampleTask(), 0, sampleRate);
        }
    }
    public SensorService(Context context, long sampleRate) {
        this.context = context;
        this.sampleRate = sampleRate;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        uncalibratedMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);


        // the sensors and the sample timer are started by startSensors (on resume)

        instance = this;
        broadcaster = LocalBroadcastManager.getInstance(context);
        // Replaces the shared location with a fresh one each time a service is constructed.
        SensorData.location=new Location("");
        calculator = new AttitudeCalculator();
    }

    public void computeAndPublish() {
        // The declaration from SensorData is applied to the heading; the other outputs are read
        // back from the calculator right after this call.
        calculator.setInputsAndCompute(accelX,accelY,accelZ,magX,magY,magZ,SensorData.declination);
        SensorData.accelX = calculator.getAccelX();
        SensorData.accelY = calculator.getAccelY();
        SensorData.accelZ = calculator.getAccelZ();

        SensorData.roll = calculator.getRoll();
        SensorData.pitch = calculator.getPitch();
        SensorData.heading = calculator.getHeading();

        SensorData.magX = calculator.getMagX();
        SensorData.magY = calculator.getMagY();
        SensorData.magZ = calculator.getMagZ();

        SensorData.inclination = calculator.getInclination();
        SensorData.bearing = calculator.getBearing();


        SensorData.north = calculator.getNorth();
        SensorData.east = calculator.getEast();
        SensorData.down = calculator.getDown();

        SensorData.azimuth = calculator.getAzimuth();

        // Notify listeners of the new values
        broadcastUpdate();
    }

    public void broadcastUpdate() {
        // The intent carries no extras; receivers read the values from SensorData.
        Intent intent = new Intent(ACTION_SENSOR_UPDATED);
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    @Override
    public final void onSensorChanged(SensorEvent event) {

        // Events arriving while no sample is due are dropped entirely, barometer readings
        // included.
        if (sampleDue) {


            String logString = "";
            // Events from the uncalibrated magnetometer have their own type, so they reach the
            // default branch and change no state.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magX = event.values[0];
                    magY = event.values[1];
                    magZ = event.values[2];
                    magReady = true;
                    logString += "Mag updated: x:" + magX + " Y:" + magY + " Z:" + magZ;

                    break;

                case Sensor.TYPE_ACCELEROMETER:
                    accelX = event.values[0];
                    accelY = event.values[1];
                    accelZ = event.values[2];
                    accelReady=true;;
                    logString += "Acc updated: x:" + accelX + " Y:" + accelY + " Z:" + accelZ;
                    break;

                case Sensor.TYPE_PRESSURE:
                    // Calculate altitude from pressure
                    pressure = event.values[0];
                    // Event timestamps are in nanoseconds; for example 12,000,000,000 ns becomes
                    // 12000 ms.
                    long timestampMs = event.timestamp / NANOS_PER_MS;
                    // The comparison is strict: after a reading at 12000 ms, one at 17000 ms is
                    // skipped and one at 17001 ms is used.
                    if (lastBaroTimeMs == -1 || timestampMs - lastBaroTimeMs > BARO_INTERVAL_MS) {
                        baroAltitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
                        // The standard-atmosphere altitude is replaced whenever a reference
                        // pressure has been set.
                        if (referencePressure != null) {
                            baroAltitude = SensorManager.getAltitude(referencePressure, pressure);
                        }
                        logString += "BaroAltitude updated to: " + baroAltitude;
                        lastBaroTimeMs = timestampMs;
                    }
                    break;

                default:
                    logString += "Unknown sensor type " + event.sensor.getType();
            }
            // Publishing needs both readings, so a lone barometer or accelerometer event keeps
            // sampleDue set until the other sensor reports.
            if (magReady && accelReady) {

                computeAndPublish();
                magReady = false;
                accelReady = false;
                sampleDue =false;
            }
        }
    }

    public void refresh() {
    }

    class SampleTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, so the flag change happens on the
            // Handler's thread.
            handler.sendEmptyMessage(0);
        }
    }
}
