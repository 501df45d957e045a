/*
 * Wraps the Android SensorManager. Callers pick sensor types with chained setters, set a
 * SensorListener, then call initSensors. initSensors walks every sensor the device reports,
 * records a label for each of twelve known types and registers this object for those whose flag is
 * true. Sensor callbacks arrive on this object and are passed straight to the listener. The flags
 * are read only inside initSensors, so changing one afterwards neither registers nor unregisters
 * anything; unregister removes this object from every sensor at once.
 */
package com.ralravo.project.tx_watercamerax.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SensorEventListener itself, so the same instance is passed to every registerListener
 * call and to unregisterListener.
 */
public class SensorHelper
        implements SensorEventListener {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 传感器管理
     */
    private SensorManager sensorManager;
    /**
     * 传感器集合
     */
    private List<Sensor> sensors;
    /**
     * 传感器名字集合
     */
    private List<String> sensorNames = new ArrayList<>();

    /**
     * 传感器监听器
     */
    private SensorListener listener;

    /**
     * 是否激活
     */
    private boolean //
            /**
             * 加速度计
             */
            accelerometerEnabled = false, //1
    /**
     * 磁场
     */
    magneticEnabled = false, //2
            /**
             * 方向
             */
            orientationEnabled = false, //3
            /**
             * 陀螺仪
             */
            gyroscopeEnabled = false, //4
            /**
             * 光强
             */
            lightEnabled = false, //5
            /**
             * 气压
             */
            pressureEnabled = false, //6
            /**
             * 临近
             */
            proximityEnabled = false, //8
            /**
             * 重力
             */
            gravityEnabled = false, //9
            /**
             * 线性加速度
             */
            linearAccelerationEnabled = false, //10
            /**
             * 旋转
             */
            rotationVectorEnabled = false, //11
            /**
             * 湿度
             */
            humidityEnabled = false, //12
            /**
             * 温度
             */
            temperatureEnabled = false;//13

    /**
     * 构造
     *
     * @param context 上下文
     */
    public SensorHelper(Context context) {
        // Only the context is stored here; no system service is requested until initSensors runs.
        this.context = context;

    }

    /**
     * 设置旋转矢量是否激活
     *
     * @param enable 是否激活
     * @return 此对象
     */
    public SensorHelper setRotationVectorEnabled(boolean enable) {
        // Takes effect only if called before initSensors, which is the only place the flag is
        // checked.
        rotationVectorEnabled = enable;
        return this;
    }

    /**
     * 注销监听
     */
    public void unregister() {
        // sensorManager stays null until initSensors runs, or if the service lookup returns null;
        // in both cases nothing is unregistered.
        if (sensorManager != null) {
            // Unregistering with only the listener removes it from every sensor it was registered
            // for, not just one type.
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * 获取传感器列表
     *
     * @return 返回传感器列表
     * @throws Exception 传感器列表为空时
     */
    public List<String> getSensorNames() throws Exception {
        // The list is empty before initSensors. It is also empty afterwards if the device has none
        // of the recognized types, so both cases end in the exception.
        if (sensorNames.size() > 0) {
            // Returns the internal list itself, so changes made by the caller show up here too.
            return sensorNames;
        } else {
            throw new Exception("请在初始化传感器后调用此方法/please use this function after initSensor()");
        }
    }

    /**
     * 初始化传感器
     *
     * @return 此对象
     */
    public SensorHelper initSensors() {
        // Each call appends to sensorNames without clearing it. Calling this twice therefore lists
        // each recognized sensor twice; for example, a device with one accelerometer yields two
        // accelerometer labels.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If the service lookup returns null, the method returns with no names or registrations,
        // and getSensorNames will then throw.
        if (sensorManager != null) {
            // TYPE_ALL returns every sensor on the device; types not matched below are skipped
            // without a label.
            sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            for (Sensor sensor : sensors) {
                int type = sensor.getType();
                // A label is added for each matching sensor regardless of its flag, so the name
                // list reflects what the device has, not what is being listened to.
                if (type == Sensor.TYPE_ACCELEROMETER) {
                    sensorNames.add("加速度");
                    if (accelerometerEnabled) {
                        // Every branch registers at SENSOR_DELAY_NORMAL, so all enabled sensors
                        // report at the same requested rate.
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                    sensorNames.add("磁场");
                    if (magneticEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_ORIENTATION) {
                    sensorNames.add("方向");
                    if (orientationEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_GYROSCOPE) {
                    sensorNames.add("陀螺仪");
                    if (gyroscopeEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_LIGHT) {
                    sensorNames.add("光强");
                    if (lightEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_PRESSURE) {
                    sensorNames.add("气压");
                    if (pressureEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_PROXIMITY) {
                    sensorNames.add("临近");
                    if (proximityEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_GRAVITY) {
                    sensorNames.add("重场");
                    if (gravityEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_LINEAR_ACCELERATION) {
                    sensorNames.add("线性加速度");
                    if (linearAccelerationEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_ROTATION_VECTOR) {
                    sensorNames.add("旋转矢量");
                    if (rotationVectorEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_RELATIVE_HUMIDITY) {
                    sensorNames.add("湿度");
                    if (humidityEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else if (type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                    sensorNames.add("温度");
                    if (temperatureEnabled) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                }
            }
        }
        // Returns this for chaining, whether or not any sensor was registered.
        return this;
    }

    /**
     * Reports the stored flag only, not whether a sensor of this type exists or was actually
     * registered.
     */
    public boolean isAccelerometerEnabled() {
        return accelerometerEnabled;
    }

    public boolean isTemperatureEnabled() {
        return temperatureEnabled;
    }

    public boolean isGravityEnabled() {
        return gravityEnabled;
    }

    public boolean isGyroscopeEnabled() {
        return gyroscopeEnabled;
    }

    public boolean isLightEnabled() {
        return lightEnabled;
    }

    public boolean isLinearAccelerationEnabled() {
        return linearAccelerationEnabled;
    }

    public boolean isMagneticEnabled() {
        return magneticEnabled;
    }

    public boolean isOrientationEnabled() {
        return orientationEnabled;
    }

    public boolean isPressureEnabled() {
        return pressureEnabled;
    }

    public boolean isProximityEnabled() {
        return proximityEnabled;
    }

    public boolean isHumidityEnabled() {
        return humidityEnabled;
    }

    public boolean isRotationVectorEnabled() {
        return rotationVectorEnabled;
    }

    /**
     * Must be set before initSensors registers any sensor, since the callbacks below use listener
     * without a null check.
     */
    public SensorHelper setListener(SensorListener l) {
        this.listener = l;
        return this;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Forwarded unchanged; if listener is null, this throws NullPointerException inside the
        // sensor callback.
        listener.onAccuracyChanged(sensor, accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events for every registered type come through this single method, so the listener tells
        // them apart by sensorEvent.sensor.
        listener.onSensorChanged(sensorEvent);
    }

    /**
     * 传感器事件接口
     */
    public interface SensorListener {


        public void onAccuracyChanged(Sensor sensor, int accuracy);


        public void onSensorChanged(SensorEvent sensorEvent);
    }

    /**
     * Like the other setters, this only records the flag for the next initSensors call and returns
     * this for chaining.
     */
    public SensorHelper setAccelerometerEnabled(boolean accelerometerEnabled) {
        this.accelerometerEnabled = accelerometerEnabled;
        return this;
    }

    public SensorHelper setTemperatureEnabled(boolean temperatureEnabled) {
        this.temperatureEnabled = temperatureEnabled;
        return this;
    }

    public SensorHelper setGravityEnabled(boolean gravityEnabled) {
        this.gravityEnabled = gravityEnabled;
        return this;
    }

    public SensorHelper setGyroscopeEnabled(boolean gyroscopeEnabled) {
        this.gyroscopeEnabled = gyroscopeEnabled;
        return this;
    }

    public SensorHelper setLightEnabled(boolean lightEnabled) {
        this.lightEnabled = lightEnabled;
        return this;
    }

    public SensorHelper setLinearAccelerationEnabled(boolean linearAccelerationEnabled) {
        this.linearAccelerationEnabled = linearAccelerationEnabled;
        return this;
    }

    public SensorHelper setMagneticEnabled(boolean magneticEnabled) {
        this.magneticEnabled = magneticEnabled;
        return this;
    }

    public SensorHelper setOrientationEnabled(boolean orientationEnabled) {
        this.orientationEnabled = orientationEnabled;
        return this;
    }

    public SensorHelper setPressureEnabled(boolean pressureEnabled) {
        this.pressureEnabled = pressureEnabled;
        return this;
    }

    public SensorHelper setProximityEnabled(boolean proximityEnabled) {
        this.proximityEnabled = proximityEnabled;
        return this;
    }

    public SensorHelper setHumidityEnabled(boolean humidityEnabled) {
        this.humidityEnabled = humidityEnabled;
        return this;
    }
}
