package com.lanlanix.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.listener.DeviceStatesListener;
import com.lanlanix.device.listener.NMEAListener;
import com.lanlanix.device.listener.ProgressListener;
import com.lanlanix.device.listener.RSSIListener;
import com.lanlanix.device.listener.RTCMListener;
import com.lanlanix.device.listener.SatelliteListener;
import com.lanlanix.device.listener.WLocationListener;
import com.lanlanix.device.uitl.LogUtil;

import kotlinx.coroutines.m1;
import kotlinx.coroutines.n2;
import kotlinx.coroutines.u0;
import kotlinx.coroutines.v0;

import org.json.JSONException;

import p.d3.x.l0;
import p.e1;
import p.l2;

/**
 * Abstract base for a device connection. It holds the listeners and at most one correction source
 * at a time, and it keys equality and hashing on the address alone.
 */
public abstract class DeviceImp implements Device {
    public String address;
    public DiffService correction;
    public n2 connectJob;
    public CoordinateSystem coordinateSystem = CoordinateSystem.WGS84;
    public DeviceInfo deviceInfo;
    public Context context;
    public WLocationListener locationListener;
    public NMEAListener nmeaListener;
    public DeviceStatesListener statesListener;
    public Boolean laserOpen;
    public RTCMListener rtcmListener;
    /**
     * Receives the raw bytes of whichever correction source setCorrection wired up last.
     */
    public abstract void onDataReceived(byte[] rtcm);

    @Override
    public void closeDeviceNtrip() {}

    @Override
    public void connect(Context context) {
        l0.p(context, "context");
        // Android advises cancelling ongoing Bluetooth discovery before connecting because
        // discovery slows connections, so it is stopped first.
        BluetoothManager manager = ContextCompat.getSystemService(context, BluetoothManager.class);
        if (manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        }
        // The application context is kept rather than the one passed in, so the device never holds
        // on to a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public final void connect(Context context, CoordinateSystem coordinateSystem) {
        l0.p(context, "context");
        l0.p(coordinateSystem, "coordinateSystem");
        // The coordinate system is stored before connect runs, so connect code can already read
        // it.
        this.coordinateSystem = coordinateSystem;
        connect(context);
    }

    @Override
    public void disconnect() {
        // The job is cancelled and the correction source shut down before the references are
        // cleared. Clearing first would leave both running with no handle to stop them.
        n2 job = this.connectJob;
        if (job != null) {
            n2.a.b(job, null, 1, null);
        }

        this.connectJob = null;
        if (this.correction != null) {
            DiffService ntripTask = this.correction;
            ntripTask.cancel();
        }

        this.correction = null;
        // The address, coordinate system and laser state survive a disconnect. All listeners must
        // be registered again after reconnecting.
        this.deviceInfo = null;
        this.context = null;
        this.locationListener = null;
        this.statesListener = null;
        this.nmeaListener = null;
        this.rtcmListener = null;
    }

    @Override
    public final CoordinateSystem getCoordinateSystem() {
        return this.coordinateSystem;
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    @Override
    public final double[] getStationLocation() {
        DiffService ntripTask = this.correction;
        // Returns null when no correction source is set.
        if (ntripTask != null) {
            return ntripTask.positions;
        }
        return null;
    }

    @Override
    public void getRssi(RSSIListener rssiListener) {
        l0.p(rssiListener, "rssiListener");
        // The base class always reports 0.
        rssiListener.onRSSIReceiver(0);
    }

    @Override
    public Boolean isLaserOpen() {
        return this.laserOpen;
    }

    @Override
    public final boolean isUseCors() {
        // True for any correction source at all, whatever its priority.
        return this.correction != null;
    }

    @Override
    public final void registerLocationListener(WLocationListener listener) {
        l0.p(listener, "listener");
        this.locationListener = listener;
    }

    @Override
    public final void registerRTCMAListener(RTCMListener listener) {
        l0.p(listener, "listener");
        this.rtcmListener = listener;
    }

    @Override
    public void registerSatelliteListener(SatelliteListener listener) {
        // The base class keeps nothing, so satellite data is only delivered where a subclass
        // overrides this.
        l0.p(listener, "listener");
    }

    @Override
    public final void registerSatesListener(DeviceStatesListener listener) {
        l0.p(listener, "listener");
        this.statesListener = listener;
    }

    @Override
    public void setAccount(String ip, int port, String account, String password, String mountPoint) {
        l0.p(ip, "ip");
        l0.p(account, "account");
        l0.p(password, "password");
        l0.p(mountPoint, "mountPoint");
        // The caster client gets priority 50, which setCorrection compares against any source
        // already set. Its errors reach the location listener through handlerError.
        setCorrection(
                new NtripClient(ip, port, account, password, mountPoint, 50, null, (code, message) -> {
                    l0.p(message, "message");
                    handlerError(code.intValue(), message);
                    return l2.a;
                })
        );
    }

    @Override
    public void setAccountToDevice(String ip, int port, String account, String password, String mountPoint) {
        // The base class only checks its arguments here. The same holds for setNMEAEnable and
        // updateFirmware.
        l0.p(ip, "ip");
        l0.p(account, "account");
        l0.p(password, "password");
        l0.p(mountPoint, "mountPoint");
    }

    @Override
    public void setNMEAEnable(NMEA nema, boolean enable) {
        l0.p(nema, "nema");
    }

    @Override
    public final void setNMEAListener(NMEAListener listener) {
        // Passing null clears the listener.
        this.nmeaListener = listener;
    }

    @Override
    public void updateFirmware(Context context, ProgressListener progressListener) throws JSONException {
        l0.p(context, "context");
        l0.p(progressListener, "progressListener");
    }

    public final void setAddress(String address) {
        l0.p(address, "<set-?>");
        this.address = address;
    }

    /**
     * With no current source, the offered one gets both the data callback and a heartbeat-failure
     * callback that calls resetAccount.
     */
    public final void setCorrection(DiffService diffImp) {
        l0.p(diffImp, "diffImp");
        if (this.correction == null) {
            p.d3.w.l_2 dataCb = data -> {
                byte[] bytes = (byte[]) data;
                l0.p(bytes, "data");
                DeviceImp.this.onDataReceived(bytes);
                return l2.a;
            };
            l0.p(dataCb, "block");
            diffImp.onData = dataCb;
            p.d3.w.a heartbeatFailure = () -> {
                DeviceImp.this.resetAccount();
                return l2.a;
            };
            diffImp.onHeartbeatFailure = heartbeatFailure;
            this.correction = diffImp;
        } else {
            DiffService otherCorrection;
            // A DeviceController with internalDiffOnly set refuses any second source. It reports
            // code 2101, keeps the current one and leaves the offered source running.
            if (this instanceof DeviceController && ((DeviceController) this).internalDiffOnly) {
                handlerError(2101, "设备只支持内置差分");
                return;
            }

            otherCorrection = this.correction;
            l0.p(otherCorrection, "other");
            // a source with equal or higher priority replaces the current one
            if (l0.t(diffImp.getPriority(), otherCorrection.getPriority()) >= 0) {
                p.d3.w.l_2 block = data -> {
                    byte[] bytes = (byte[]) data;
                    l0.p(bytes, "data");
                    DeviceImp.this.onDataReceived(bytes);
                    return l2.a;
                };
                l0.p(block, "block");
                // On replacement only onData is wired up. The new source's onHeartbeatFailure is
                // not set here.
                diffImp.onData = block;
                if (this.correction != null) {
                    DiffService otherCorrect = this.correction;
                    // The old source is cancelled before the swap so two sources never feed
                    // onDataReceived together.
                    otherCorrect.cancel();
                }

                this.correction = diffImp;
            } else {
                // A source with lower priority is shut down at once and the current one stays.
                diffImp.cancel();
            }
        }
    }

    /**
     * Logs the error, then hands the listener callback to a coroutine.
     */
    public final void handlerError(int code, String message) {
        l0.p(message, "message");
        String msg = "device error code:" + code + "   message:" + message + "  ";
        LogUtil.INSTANCE.i(msg);
        @p.x2.n.a.f(c = "com.lanlanix.device.device.DeviceImp$handlerError$1", f = "DeviceImp.kt", i = {}, l = {}, m = "invokeSuspend", n = {}, s = {})
        final class ErrorNotifyTask extends p.x2.n.a.o_2 implements p.d3.w.p_2 {
            @Override
            public final Object invoke(Object value, Object completion) {
                return ((ErrorNotifyTask) (Object) create((u0) value, (p.x2.d) completion)).invokeSuspend(l2.a);
            }

            @Override
            public final Object invokeSuspend(Object result) {
                p.x2.m.b.h();
                e1.n(result);
                // The listener is read when the task runs, not when the error was raised. A
                // disconnect in between therefore drops the callback.
                WLocationListener listener = DeviceImp.this.locationListener;
                if (listener != null) {
                    listener.onError(code, message);
                }
                return l2.a;
            }

            ErrorNotifyTask(p.x2.d<? super ErrorNotifyTask> completion) {
                super(2, (p.x2.d) completion);
            }

            @Override
            public final p.x2.d<l2> create(Object value, p.x2.d<?> completion) {
                return (p.x2.d<l2>) (p.x2.d) new ErrorNotifyTask((p.x2.d) completion);
            }
        }
        kotlinx.coroutines.k_2.e(v0.a(m1.e()), m1.e(), null, new ErrorNotifyTask(null), 2, null);
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the address, matching equals.
        String ownAddress = this.address;
        if (ownAddress == null) {
            l0.S("mAddress");
            ownAddress = null;
        }

        return ownAddress.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        // Devices with the same address are equal even when they are different subclasses.
        if (other instanceof DeviceImp) {
            String ownAddress = this.address;
            if (this.address == null) {
                l0.S("mAddress");
                ownAddress = null;
            }

            String otherAddress = ((DeviceImp) other).address;
            if (otherAddress == null) {
                l0.S("mAddress");
                otherAddress = null;
            }

            if (l0.g(ownAddress, otherAddress)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs on the caller's thread and does nothing without a registered listener.
     */
    public final void notifyConnectionState(boolean state) {
        DeviceStatesListener listener = this.statesListener;
        if (listener != null) {
            listener.onConnectionStateChange(state);
        }
    }

}
