/*
 * Runs a native SDK session on one dedicated HandlerThread: each public call posts a numbered
 * Message to NativeHandler and blocks on a matching NativeFlag monitor until the handler thread
 * stores a result code in it and notifies, or 500 ms pass. sdkInit must come first because it
 * creates the thread and handler, and every other entry point returns -12 while mNativeHandler is
 * null. sdkFinal tears them down again only when its result is 0. sdkStart and sdktick also run
 * TickThread, which posts MSG_TICK every 80 ms until sdkStop or sdkFinal clears the shared
 * TICKFLAG.
 */
package com.fenvanex.sdk.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.fenvanex.sdk.conf.SdkConf;
import com.fenvanex.sdk.utils.LogUtils;

public class FenvanexSDKManagerImp implements IFenvanexSDKManager {

    private FenvanexSDKManagerImp() {
    }

    /**
     * The instance is created when FenvanexSDKManagerImpHolder is first loaded, on the first call
     * here, and JVM class initialization runs that creation once.
     */
    public static FenvanexSDKManagerImp getInstance() {
        return FenvanexSDKManagerImp.FenvanexSDKManagerImpHolder.INSTANCE;
    }

    private static final String TAG = "FenvanexSDKManagerImp";

    /**
     * Values carried in Message.what; handleMessage switches on them, and each is paired with the
     * NativeFlag below that shares its suffix.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_START = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_FINAL = 3;
    private static final int MSG_GGA_STR = 4;
    private static final int MSG_GGA = 5;
    private static final int MSG_TICK = 6;
    private static final int MSG_GEO = 7;

    /**
     * Each flag is both the monitor a caller waits on and the slot where the handler thread leaves
     * that request kind's result, so calls of different kinds never share a wait.
     */
    private final NativeFlag initFlag = new NativeFlag("c");
    private final NativeFlag startFlag = new NativeFlag("b");
    private final NativeFlag stopFlag = new NativeFlag("e");
    private final NativeFlag finalFlag = new NativeFlag("x");
    private final NativeFlag ggaStrFlag = new NativeFlag("r");
    private final NativeFlag ggaFlag = new NativeFlag("f");
    private final NativeFlag tickFlag = new NativeFlag("k");
    private final NativeFlag geoFlag = new NativeFlag("g");


    private HandlerThread mHandlerThread;
    private NativeHandler mNativeHandler;
    /**
     * Shared with TickThread, which reads it after every sleep and leaves its loop once it is
     * false; sdkStart and sdktick set it, sdkStop and sdkFinal clear it.
     */
    private boolean TICKFLAG = false;
    private TickThread tickThread;

    private static class FenvanexSDKManagerImpHolder {
        private static FenvanexSDKManagerImp INSTANCE = new FenvanexSDKManagerImp();
    }

    /**
     * The caller holds the flag's lock from sendMessage until wait releases it, and the handler
     * must take that lock before writing rescode and notifying, so the notify cannot run before
     * the caller waits. After 500 ms or an interrupt, whatever rescode holds is returned.
     */
    private int sdkSendMessageSync(Message message, NativeFlag flag) {

        synchronized (flag) {
            mNativeHandler.sendMessage(message);
            try {
                flag.wait(500);
            } catch (InterruptedException e) {
                LogUtils.e("Error on wait init :" + e);
            }
            return flag.rescode;
        }
    }

    @Override
    public int sdkFinal() {
        if (this.mNativeHandler == null) {
            return -12;
        }
        // TICKFLAG is cleared before interrupt because interrupt only cuts the 80 ms sleep short;
        // the loop then exits on seeing the flag false.
        if (tickThread != null) {
            if (tickThread.isAlive()) {
                if (TICKFLAG) {
                    TICKFLAG = false;
                }
                tickThread.interrupt();
                tickThread = null;
            } else {
                tickThread = null;
            }
        }

        // On any code other than 0 the handler and thread stay, so the session remains usable and
        // sdkFinal can be called again.
        int rescode = sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_FINAL), finalFlag);
        if (rescode == 0) {
            // Pending messages, including queued ticks, are dropped before the looper quits.
            mNativeHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
            mNativeHandler = null;
            mHandlerThread = null;
        }
        return rescode;
    }

    @Override
    public int sdkInit(SdkConf config) {
        if (config == null) {
            throw new RuntimeException("SDK config can not be null!");
        }
        // A second call while the handler exists returns -11 without reaching the native side.
        if (this.mNativeHandler == null) {
            // JNICall.c runs here on the calling thread, before the handler thread exists;
            // MSG_INIT only wakes the waiter, and the value returned is the one stored on this
            // line.
            initFlag.rescode = JNICall.c(config);
            mHandlerThread = new HandlerThread("native_handler");
            mHandlerThread.start();
            mNativeHandler = new NativeHandler(mHandlerThread.getLooper());
            return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_INIT, initFlag.rescode), initFlag);
        }
        return -11;
    }

    @Override
    public int sdkSendGGA(double lat, double lon, double height) {
        if (mNativeHandler == null) {
            return -12;
        }
        // Packed as {lat, lon, height}; handleMessage reads indices 0, 1 and 2 in that order.
        return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_GGA, new double[]{lat, lon, height}), ggaFlag);
    }

    @Override
    public int sdkSendGGAStr(String ggastr) {
        if (mNativeHandler == null) {
            return -12;
        }
        return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_GGA_STR, ggastr), ggaStrFlag);
    }

    @Override
    public int sdkSendGeo(double lat, double lon, int level) {
        if (mNativeHandler == null) {
            return -12;
        }

        // level rides in arg1 and the coordinates in obj as {lat, lon}, matching how the MSG_GEO
        // case unpacks them.
        Message message = mNativeHandler.obtainMessage(MSG_GEO);
        message.arg1 = level;
        message.obj = new double[]{lat, lon};

        return sdkSendMessageSync(message, geoFlag);
    }

    @Override
    public int sdkStart() {
        if (mNativeHandler == null) {
            return -12;
        }
        // With no thread, one is started. A thread still alive, e.g. one whose flag sdkStop
        // cleared while it sleeps, just gets the flag back and keeps looping, so no second thread
        // appears. A terminated thread is replaced.
        if (!TICKFLAG) {
            if (tickThread == null) {
                tickThread = new TickThread("tickThread");
                tickThread.start();
                TICKFLAG = true;
            } else if (tickThread.isAlive()) {
                TICKFLAG = true;
            } else {
                if (tickThread.getState() == Thread.State.TERMINATED) {
                    tickThread = null;
                    tickThread = new TickThread("tickThread");
                    tickThread.start();
                    TICKFLAG = true;
                }
            }

        }
        return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_START), startFlag);
    }

    /**
     * Sends MSG_TICK every 80 ms, about 12 per second, without waiting for a result; copying
     * mNativeHandler into a local keeps a concurrent sdkFinal from nulling it between the check
     * and the send.
     */
    public class TickThread extends Thread {
        TickThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            for (; ; ) {
                try {
                    NativeHandler handler = mNativeHandler;
                    if (handler != null) {
                        Message tickmsg = handler.obtainMessage(MSG_TICK);
                        handler.sendMessage(tickmsg);
                    }
                    Thread.sleep(80);

                } catch (InterruptedException ie) {
                    LogUtils.ii(TAG, "tickThread is interrupt");
                }
                // Checked after every sleep, interrupted or not, so the thread ends within one 80
                // ms cycle of the flag being cleared.
                if (!TICKFLAG) {
                    break;
                }
            }
        }
    }


    @Override
    public int sdkStop() {
        if (mNativeHandler == null) {
            return -12;
        }
        // Only the flag is cleared; the tick thread is not interrupted and ends after its current
        // sleep.
        if (TICKFLAG) {
            TICKFLAG = false;
        }
        return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_STOP), stopFlag);
    }

    @Override
    public String sdkGetVer() {
        return "1.1.3";
    }

    /**
     * Starts the tick thread like sdkStart, then sends one tick and waits on tickFlag. Ticks from
     * TickThread also notify tickFlag, so this wait can end when an earlier queued tick runs.
     */
    public int sdktick() {

        if (mNativeHandler == null) {
            return -12;
        }
        if (!TICKFLAG) {
            if (tickThread == null || tickThread.getState() == Thread.State.TERMINATED) {
                tickThread = new TickThread("tickThread");
                tickThread.start();
            }
            TICKFLAG = true;
        }

        return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_TICK), tickFlag);
    }

    /**
     * Runs on mHandlerThread, so its native calls happen one at a time in message order, each
     * writing its result and notifying under that request's flag.
     */
    private class NativeHandler extends Handler {

        public NativeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_INIT: {
                    // The init result was already stored by sdkInit, so this case only wakes the
                    // waiter.
                    synchronized (initFlag) {
                        initFlag.notify();
                    }
                }
                break;
                case MSG_START: {
                    synchronized (startFlag) {
                        startFlag.rescode = JNICall.b();
                        startFlag.notify();
                    }
                }
                break;
                case MSG_STOP: {
                    synchronized (stopFlag) {
                        stopFlag.rescode = JNICall.e();
                        stopFlag.notify();
                    }
                }
                break;
                case MSG_FINAL: {
                    synchronized (finalFlag) {
                        finalFlag.rescode = JNICall.x();
                        finalFlag.notify();
                    }
                }
                break;
                case MSG_GGA_STR: {
                    String str = (String) msg.obj;
                    synchronized (ggaStrFlag) {
                        ggaStrFlag.rescode = JNICall.r(str);
                        ggaStrFlag.notify();
                    }
                }
                break;
                case MSG_GGA: {
                    double[] ggaLatLng = (double[]) msg.obj;
                    synchronized (ggaFlag) {
                        ggaFlag.rescode = JNICall.f(ggaLatLng[0], ggaLatLng[1], ggaLatLng[2]);
                        ggaFlag.notify();
                    }
                }
                break;
                // No result is stored for ticks, and for ticks posted by TickThread this notify
                // may find nobody waiting.
                case MSG_TICK: {
                    synchronized (tickFlag) {
                        JNICall.k();
                        tickFlag.notify();
                    }
                }
                break;
                case MSG_GEO: {
                    // Unpacked in the order sdkSendGeo packed them: level from arg1, lat and lon
                    // from the array.
                    int dataSource = msg.arg1;
                    double[] dataArr = (double[]) msg.obj;
                    synchronized (geoFlag) {
                        geoFlag.rescode = JNICall.g(dataArr[0], dataArr[1], dataSource);
                        geoFlag.notify();
                    }
                }
                break;

            }

        }


    }

}
