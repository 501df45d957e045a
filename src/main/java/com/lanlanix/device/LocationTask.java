package com.lanlanix.device;

import com.lanlanix.device.bean.WLocation;
import com.lanlanix.device.listener.WLocationListener;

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
    c = "com.lanlanix.device.device.DeviceImp$onLocationReceiver$1"
)
public final class LocationTask extends p.x2.n.a.o_2 implements p.d3.w.p_2 {
    public final DeviceImp device;
    public final WLocation location;

    @Override
    public final p.x2.d<l2> create(Object value, p.x2.d<?> completion) {
        // Each new instance carries the same device and location, so every run repeats the same
        // fix.
        return (p.x2.d<l2>) (p.x2.d) new LocationTask(this.device, this.location, (p.x2.d) completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((LocationTask) (Object) create((u0) value, (p.x2.d) completion)).invokeSuspend(l2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        p.x2.m.b.h();
        e1.n(result);
        // The listener is read at run time. After disconnect it is null and the fix is dropped.
        WLocationListener listener = this.device.locationListener;
        if (listener != null) {
            listener.onReceiveLocation(this.location);
        }

        return l2.a;
    }

    public LocationTask(DeviceImp device, WLocation location, p.x2.d<? super LocationTask> completion) {
        super(2, (p.x2.d) completion);
        this.device = device;
        this.location = location;
    }
}
