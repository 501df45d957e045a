/*
 * Base state and default behaviour shared by device implementations: it keeps the address,
 * listeners, coordinate system, device info and the active correction source, and subclasses
 * supply onDataReceived to take in correction bytes. connect stops Bluetooth discovery and stores
 * the application context; disconnect cancels the connect job and correction source and drops
 * every listener and the context. setAccount builds an NtripClient and routes it through
 * setCorrection, which holds at most one source and picks between the current and an offered one
 * by priority. Errors are logged and forwarded to the location listener on the main dispatcher,
 * and equality and hashing rest on the address alone.
 */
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
import com.lanlanix.device.util.LogUtil;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import org.json.JSONException;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.Unit;

public abstract class DeviceImp implements Device {
    /**
     * Identity for equals and hashCode; both throw an UninitializedPropertyAccessException while
     * it is null, so setAddress must run before a device is compared or put into a hash
     * collection.
     */
    public String address;
    /**
     * Current correction source; null means no source, which is exactly what isUseCors and
     * getStationLocation test.
     */
    public DiffService correction;
    /**
     * Cancelled and cleared by disconnect; this class never assigns it.
     */
    public Job connectJob;
    public CoordinateSystem coordinateSystem = CoordinateSystem.WGS84;
    public DeviceInfo deviceInfo;
    public Context context;
    public WLocationListener locationListener;
    public NMEAListener nmeaListener;
    public DeviceStatesListener statesListener;
    /**
     * Starts null and isLaserOpen returns it unchanged, so callers must handle null.
     */
    public Boolean laserOpen;
    public RTCMListener rtcmListener;
    /**
     * Receives each block of correction bytes from the active source through the onData hook that
     * setCorrection installs.
     */
    public abstract void onDataReceived(byte[] rtcm);

    @Override
    public void closeDeviceNtrip() {}

    @Override
    public void connect(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Stops an ongoing Bluetooth scan before connecting; a missing manager or adapter simply
        // skips this step.
        BluetoothManager manager = ContextCompat.getSystemService(context, BluetoothManager.class);
        if (manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        }
        // Keeps the application context instead of the caller's, so an activity passed in is not
        // held by the device.
        this.context = context.getApplicationContext();
    }

    @Override
    public final void connect(Context context, CoordinateSystem coordinateSystem) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(coordinateSystem, "coordinateSystem");
        // Set before connect runs so the chosen coordinate system is already in place while
        // connecting.
        this.coordinateSystem = coordinateSystem;
        connect(context);
    }

    @Override
    public void disconnect() {
        Job job = this.connectJob;
        if (job != null) {
            // Cancels with no cause; a null job means nothing was started.
            job.cancel((java.util.concurrent.CancellationException) null);
        }

        this.connectJob = null;
        if (this.correction != null) {
            this.correction.cancel();
        }

        // After these resets isUseCors is false, getStationLocation returns null, and every
        // listener must be registered again.
        this.correction = null;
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
        if (ntripTask != null) {
            // Base station position comes from the active correction source; null when none is
            // set.
            return ntripTask.positions;
        }
        return null;
    }

    @Override
    public void getRssi(RSSIListener rssiListener) {
        Intrinsics.checkNotNullParameter(rssiListener, "rssiListener");
        // The default reports a constant 0 instead of reading a signal strength; subclasses can
        // override it.
        rssiListener.onRSSIReceiver(0);
    }

    @Override
    public Boolean isLaserOpen() {
        return this.laserOpen;
    }

    @Override
    public final boolean isUseCors() {
        // True only while a correction source is held; setCorrection sets it and disconnect clears
        // it.
        return this.correction != null;
    }

    @Override
    public final void registerLocationListener(WLocationListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.locationListener = listener;
    }

    @Override
    public final void registerRTCMAListener(RTCMListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.rtcmListener = listener;
    }

    @Override
    public void registerSatelliteListener(SatelliteListener listener) {
        // The default only validates the argument and keeps no reference, so nothing is delivered
        // unless a subclass overrides it.
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public final void registerSatesListener(DeviceStatesListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.statesListener = listener;
    }

    @Override
    public void setAccount(String ip, int port, String account, String password, String mountPoint) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(mountPoint, "mountPoint");
        // Priority 50 and a null tag are fixed here; client errors come back through handlerError,
        // which logs them and notifies the location listener.
        setCorrection(
                new NtripClient(ip, port, account, password, mountPoint, 50, null, (code, message) -> {
                    Intrinsics.checkNotNullParameter(message, "message");
                    handlerError(code.intValue(), message);
                    return Unit.INSTANCE;
                })
        );
    }

    @Override
    public void setAccountToDevice(String ip, int port, String account, String password, String mountPoint) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(password, "password");
        // Validates the arguments only; the base class sends nothing to the device.
        Intrinsics.checkNotNullParameter(mountPoint, "mountPoint");
    }

    @Override
    public void setNMEAEnable(NMEA nema, boolean enable) {
        Intrinsics.checkNotNullParameter(nema, "nema");
    }

    @Override
    public final void setNMEAListener(NMEAListener listener) {
        this.nmeaListener = listener;
    }

    @Override
    public void updateFirmware(Context context, ProgressListener progressListener) throws JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(progressListener, "progressListener");
    }

    public final void setAddress(String address) {
        Intrinsics.checkNotNullParameter(address, "<set-?>");
        this.address = address;
    }

    /**
     * Installs or swaps the correction source. With no current source the offered one is wired up
     * and kept. Otherwise it replaces the current one only if its priority is equal or higher: an
     * offer of 50 against a current 50 wins and the old source is cancelled, while an offer of 40
     * against 50 is cancelled itself and the current source stays.
     */
    public final void setCorrection(DiffService diffImp) {
        Intrinsics.checkNotNullParameter(diffImp, "diffImp");
        if (this.correction == null) {
            kotlin.jvm.functions.Function1 dataCb = data -> {
                byte[] bytes = (byte[]) data;
                Intrinsics.checkNotNullParameter(bytes, "data");
                DeviceImp.this.onDataReceived(bytes);
                return Unit.INSTANCE;
            };
            Intrinsics.checkNotNullParameter(dataCb, "block");
            // Routes every byte block from the source into onDataReceived.
            diffImp.onData = dataCb;
            kotlin.jvm.functions.Function0 heartbeatFailure = () -> {
                DeviceImp.this.resetAccount();
                return Unit.INSTANCE;
            };
            // The heartbeat-failure hook, which calls resetAccount, is installed only on this
            // first-source path.
            diffImp.onHeartbeatFailure = heartbeatFailure;
            this.correction = diffImp;
        } else {
            DiffService otherCorrection;
            // A DeviceController with internalDiffOnly set refuses any second source. It reports
            // code 2101, keeps the current one and shuts the offered source down.
            if (this instanceof DeviceController && ((DeviceController) this).internalDiffOnly) {
                diffImp.cancel();
                handlerError(2101, "设备只支持内置差分");
                return;
            }

            otherCorrection = this.correction;
            Intrinsics.checkNotNullParameter(otherCorrection, "other");
            // a source with equal or higher priority replaces the current one
            if (diffImp.getPriority() >= otherCorrection.getPriority()) {
                kotlin.jvm.functions.Function1 block = data -> {
                    byte[] bytes = (byte[]) data;
                    Intrinsics.checkNotNullParameter(bytes, "data");
                    DeviceImp.this.onDataReceived(bytes);
                    return Unit.INSTANCE;
                };
                Intrinsics.checkNotNullParameter(block, "block");
                // The replacing source gets only the data hook; its onHeartbeatFailure is left as
                // it was.
                diffImp.onData = block;
                if (this.correction != null) {
                    // The old source is cancelled before the field is overwritten so its stream
                    // stops feeding onDataReceived.
                    this.correction.cancel();
                }

                this.correction = diffImp;
            } else {
                // A lower-priority offer is shut down and dropped.
                diffImp.cancel();
            }
        }
    }

    /**
     * Logs the code and message at once, then posts a task on the main dispatcher that passes both
     * to the location listener if one is registered when the task runs.
     */
    public final void handlerError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        String msg = "device error code:" + code + "   message:" + message + "  ";
        LogUtil.i(msg);
        final class ErrorNotifyTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
            @Override
            public final Object invoke(Object value, Object completion) {
                return ((ErrorNotifyTask) (Object) create((CoroutineScope) value, (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            }

            @Override
            public final Object invokeSuspend(Object result) {
                kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(result);
                WLocationListener listener = DeviceImp.this.locationListener;
                if (listener != null) {
                    listener.onError(code, message);
                }
                return Unit.INSTANCE;
            }

            ErrorNotifyTask(kotlin.coroutines.Continuation<? super ErrorNotifyTask> completion) {
                super(2, (kotlin.coroutines.Continuation) completion);
            }

            @Override
            public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
                return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new ErrorNotifyTask((kotlin.coroutines.Continuation) completion);
            }
        }
        // Each call creates a new scope on Dispatchers.Main and builds the task with a null
        // completion; the listener is looked up when the task runs, not now.
        kotlinx.coroutines.BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, new ErrorNotifyTask(null));
    }

    @Override
    public final int hashCode() {
        String ownAddress = this.address;
        if (ownAddress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAddress");
            ownAddress = null;
        }

        return ownAddress.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof DeviceImp) {
            String ownAddress = this.address;
            if (this.address == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAddress");
                ownAddress = null;
            }

            String otherAddress = ((DeviceImp) other).address;
            if (otherAddress == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAddress");
                otherAddress = null;
            }

            // Devices are equal only when both addresses are set and equal; a non-DeviceImp
            // argument gives false without touching any address.
            if (Objects.equals(ownAddress, otherAddress)) {
                return true;
            }
        }

        return false;
    }

    public final void notifyConnectionState(boolean state) {
        DeviceStatesListener listener = this.statesListener;
        if (listener != null) {
            // Delivered directly on the calling thread; nothing is posted to a dispatcher here.
            listener.onConnectionStateChange(state);
        }
    }

}
