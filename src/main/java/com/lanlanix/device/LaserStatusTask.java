package com.lanlanix.device;

import com.lanlanix.device.listener.DeviceStatesListener;

import kotlinx.coroutines.u0;

import p.e1;
import p.l2;

@p.x2.n.a.f(
    f = "DeviceImp.kt",
    l = {},
    i = {},
    s = {},
    n = {},
    m = "invokeSuspend",
    c = "com.lanlanix.device.device.DeviceImp$refreshLaserStatus$1"
)
public final class LaserStatusTask extends p.x2.n.a.o_2 implements p.d3.w.p_2 {
    public final DeviceImp device;
    public final boolean laserOn;

    @Override
    public final p.x2.d<l2> create(Object value, p.x2.d<?> completion) {
        // Each new instance carries the captured device and laser flag unchanged into the new
        // task.
        return (p.x2.d<l2>) (p.x2.d) new LaserStatusTask(device, laserOn, (p.x2.d) completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((LaserStatusTask) (Object) create((u0) value, (p.x2.d) completion)).invokeSuspend(l2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        p.x2.m.b.h();
        e1.n(result);
        // The listener is read at run time, so the state is dropped if disconnect cleared the
        // listener first.
        DeviceStatesListener listener = device.statesListener;
        if (listener != null) {
            listener.onLaserStateChange(laserOn);
        }

        return l2.a;
    }

    public LaserStatusTask(DeviceImp device, boolean laserOn, p.x2.d<? super LaserStatusTask> completion) {
        super(2, (p.x2.d) completion);
        this.device = device;
        this.laserOn = laserOn;
    }
}
