/*
 * Coroutine body that passes one DeviceInfo value to the owning device's states listener. create
 * builds a fresh copy bound to a new continuation, invoke runs it with Unit, and invokeSuspend
 * finishes in one step without suspending. The listener is looked up when the body runs, so a
 * listener cleared by disconnect before then gets nothing.
 */
package com.lanlanix.device;

import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.listener.DeviceStatesListener;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;

public final class DeviceInfoTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final DeviceImp device;
    public final DeviceInfo info;

    @Override
    public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
        return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new DeviceInfoTask(device, info, (kotlin.coroutines.Continuation) completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((DeviceInfoTask) (Object) create((CoroutineScope) value, (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resume result is rethrown before the listener is touched.
        ResultKt.throwOnFailure(result);
        DeviceStatesListener listener = this.device.statesListener;
        if (listener != null) {
            listener.onDeviceInfoChange(info);
        }

        return Unit.INSTANCE;
    }

    public DeviceInfoTask(DeviceImp device, DeviceInfo info, kotlin.coroutines.Continuation<? super DeviceInfoTask> completion) {
        super(2, (kotlin.coroutines.Continuation) completion);
        this.device = device;
        this.info = info;
    }
}
