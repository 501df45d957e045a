/*
 * Coroutine body that hands one NTRIP account value to the owning device's states listener. create
 * makes a fresh copy tied to a new continuation, invoke runs that copy with Unit, and
 * invokeSuspend does the delivery in one step without suspending. The listener is read when the
 * body runs, not when the task is built, so a listener cleared by disconnect before then receives
 * nothing.
 */
package com.lanlanix.device;

import com.lanlanix.device.bean.DeviceNtripAccount;
import com.lanlanix.device.listener.DeviceStatesListener;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;

public final class DeviceAccountTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final DeviceImp device;
    public final DeviceNtripAccount account;

    @Override
    public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
        return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new DeviceAccountTask(device, account, (kotlin.coroutines.Continuation) completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((DeviceAccountTask) (Object) create((CoroutineScope) value, (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();

        // Rethrows if the coroutine was resumed with a failure, before any listener call.
        ResultKt.throwOnFailure(result);
        DeviceStatesListener listener = this.device.statesListener;
        if (listener != null) {
            listener.onDeviceAccountChange(account);
        }

        return Unit.INSTANCE;
    }

    public DeviceAccountTask(DeviceImp device, DeviceNtripAccount account, kotlin.coroutines.Continuation<? super DeviceAccountTask> completion) {
        // Arity 2 matches the Function2 shape of scope plus continuation.
        super(2, (kotlin.coroutines.Continuation) completion);
        this.device = device;
        this.account = account;
    }
}
