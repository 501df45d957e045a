package com.lanlanix.device;

import com.lanlanix.device.bean.DeviceInfo;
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
    c = "com.lanlanix.device.device.DeviceImp$onDeviceInfoReceiver$1"
)
public final class DeviceInfoTask extends p.x2.n.a.o_2 implements p.d3.w.p_2 {
    public final DeviceImp device;
    public final DeviceInfo info;

    @Override
    public final p.x2.d<l2> create(Object value, p.x2.d<?> completion) {
        // Each new instance reuses the captured device and info, so every run delivers the same
        // value.
        return (p.x2.d<l2>) (p.x2.d) new DeviceInfoTask(device, info, (p.x2.d) completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((DeviceInfoTask) (Object) create((u0) value, (p.x2.d) completion)).invokeSuspend(l2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        p.x2.m.b.h();
        e1.n(result);
        // The listener is read when the task runs. If disconnect has already cleared it, the info
        // is dropped.
        DeviceStatesListener listener = this.device.statesListener;
        if (listener != null) {
            listener.onDeviceInfoChange(info);
        }

        return l2.a;
    }

    public DeviceInfoTask(DeviceImp device, DeviceInfo info, p.x2.d<? super DeviceInfoTask> completion) {
        super(2, (p.x2.d) completion);
        this.device = device;
        this.info = info;
    }
}
