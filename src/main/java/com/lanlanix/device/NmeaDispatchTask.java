package com.lanlanix.device;

import com.lanlanix.device.listener.NMEAListener;

import kotlinx.coroutines.u0;

import p.e1;
import p.l2;

@p.x2.n.a.f(
    f = "LiteRTKDevice.kt",
    l = {},
    i = {},
    s = {},
    n = {},
    m = "invokeSuspend",
    c = "com.lanlanix.device.device.bluetooth.LiteRTKDevice$parseData$1"
)
public final class NmeaDispatchTask extends p.x2.n.a.o_2 implements p.d3.w.p_2 {
    public final LiteRtkDevice parser;
    public final String sentence;

    @Override
    public final p.x2.d<l2> create(Object value, p.x2.d<?> completion) {
        // Each new instance carries the same parser and sentence, so every run repeats one
        // sentence.
        return (p.x2.d<l2>) (p.x2.d) new NmeaDispatchTask(parser, sentence, (p.x2.d) completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((NmeaDispatchTask) (Object) create((u0) value, (p.x2.d) completion)).invokeSuspend(l2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        p.x2.m.b.h();
        e1.n(result);
        NMEAListener listener = parser.nmeaListener;
        if (listener != null) {
            // CR LF is appended here, so the listener gets every sentence with its line ending.
            listener.onReceiveNMEA(sentence + "\r\n");
        }

        return l2.a;
    }

    public NmeaDispatchTask(LiteRtkDevice parser, String sentence, p.x2.d<? super NmeaDispatchTask> completion) {
        super(2, (p.x2.d) completion);
        this.parser = parser;
        this.sentence = sentence;
    }
}
