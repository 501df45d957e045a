// Stand-in for the CMCC positioning SDK (not served; native library): where the app registers for the RTCM that CallBackObj receives.
package com.cmcc.sy.hap.nav;

public final class CallbackRegistry {
    public interface RtcmCallback {
        void rtcmConsumer(byte[] data, int len, int status);
    }

    public interface RtcmConsumer {
        void accept(byte[] data, int len, int status);
    }

    private static RtcmCallback callback;
    private static RtcmConsumer consumer;

    private CallbackRegistry() {
    }

    public static RtcmCallback getCallback() {
        return callback;
    }

    public static RtcmConsumer getConsumer() {
        return consumer;
    }
}
