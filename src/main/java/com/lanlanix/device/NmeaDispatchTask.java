/*
 * Coroutine body that forwards one NMEA sentence to the device's NMEA listener. create builds a
 * copy bound to a new continuation, invoke runs it with Unit, and invokeSuspend finishes without
 * suspending. The listener is read at run time, so nothing is delivered when none is registered
 * then.
 */
package com.lanlanix.device;

import com.lanlanix.device.listener.NMEAListener;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;

public final class NmeaDispatchTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final LiteRtkDevice device;
    public final String sentence;

    @Override
    public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
        // Each new instance carries the same device and sentence, so every run repeats one
        // sentence.
        return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new NmeaDispatchTask(device, sentence, (kotlin.coroutines.Continuation) completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((NmeaDispatchTask) (Object) create((CoroutineScope) value, (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        NMEAListener listener = device.nmeaListener;
        if (listener != null) {
            // Appends the CR LF line ending, so for a sentence "$GPGGA,..." the listener receives
            // "$GPGGA,...\r\n".
            listener.onReceiveNMEA(sentence + "\r\n");
        }

        return Unit.INSTANCE;
    }

    public NmeaDispatchTask(LiteRtkDevice device, String sentence, kotlin.coroutines.Continuation<? super NmeaDispatchTask> completion) {
        super(2, (kotlin.coroutines.Continuation) completion);
        this.device = device;
        this.sentence = sentence;
    }
}
