/*
 * Coroutine body that delivers one location fix to the owning device's location listener. create
 * rebuilds the task around a new continuation, invoke runs it with Unit, and invokeSuspend
 * finishes in a single step with no suspension. Because the listener is read when the body runs, a
 * listener removed by disconnect beforehand receives nothing.
 */
package com.lanlanix.device;

import com.lanlanix.device.bean.WLocation;
import com.lanlanix.device.listener.WLocationListener;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;

public final class LocationTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final DeviceImp device;
    public final WLocation location;

    @Override
    public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
        return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new LocationTask(this.device, this.location, (kotlin.coroutines.Continuation) completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((LocationTask) (Object) create((CoroutineScope) value, (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resume result is rethrown before any delivery.
        ResultKt.throwOnFailure(result);
        WLocationListener listener = this.device.locationListener;
        if (listener != null) {
            listener.onReceiveLocation(this.location);
        }

        return Unit.INSTANCE;
    }

    public LocationTask(DeviceImp device, WLocation location, kotlin.coroutines.Continuation<? super LocationTask> completion) {
        super(2, (kotlin.coroutines.Continuation) completion);
        this.device = device;
        this.location = location;
    }
}
