/*
 * Coroutine body that reports one laser on or off state to the owning device's states listener.
 * create copies the device and flag into a new instance bound to a fresh continuation, invoke runs
 * it with Unit, and invokeSuspend completes without suspending. The listener is read at run time,
 * so none is called after disconnect cleared it.
 */
package com.lanlanix.device;

import com.lanlanix.device.listener.DeviceStatesListener;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;

public final class LaserStatusTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final DeviceImp device;
    public final boolean laserOn;

    @Override
    public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
        return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new LaserStatusTask(device, laserOn, (kotlin.coroutines.Continuation) completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((LaserStatusTask) (Object) create((CoroutineScope) value, (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        DeviceStatesListener listener = device.statesListener;
        if (listener != null) {
            // Only notifies; the device's laserOpen field is not updated here.
            listener.onLaserStateChange(laserOn);
        }

        return Unit.INSTANCE;
    }

    public LaserStatusTask(DeviceImp device, boolean laserOn, kotlin.coroutines.Continuation<? super LaserStatusTask> completion) {
        super(2, (kotlin.coroutines.Continuation) completion);
        this.device = device;
        this.laserOn = laserOn;
    }
}
