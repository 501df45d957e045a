/*
 * Connects to a differential correction service through an SDK singleton: the constructor stores
 * credentials and settings, then configures and starts the SDK at once. The SDK pushes correction
 * data into dispatchDiffData, which records any decoded station position in positions and forwards
 * the raw bytes to onData, while SDK status codes are only logged. Callers feed position reports
 * in through accept, and cancel shuts down the base service before finalizing the SDK.
 */
package com.lanlanix.device;

import com.fenvanex.sdk.base.FenvanexSDKManagerImp;
import com.fenvanex.sdk.conf.SdkConf;
import com.fenvanex.sdk.types.APIType;
import com.lanlanix.device.util.LogUtil;

/**
 * Differential service backed by the Fenvanex SDK, configured and started from the constructor.
 */
public final class FenvanexGnssClient extends DiffService{
    public final String appKey;
    public final String appSecret;
    public final String deviceType;
    public final String deviceId;
    public final CoordinateSystem coordinateSystem;
    public final int priority;

    /**
     * Bound as the SDK's data callback in configureAndStart. A null payload is dropped without
     * effect, and a null parse result leaves the last known position in place. The type argument
     * is not read.
     */
    public void dispatchDiffData(byte[] data, int type){
        if(data!=null){
            // Keep the base station position decoded from the RTCM data, then forward the data
            double[] location = JniImp.INSTANCE.parseStationLocation(data);
            if (location != null) {
                positions = location;
            }
            // Copying onData into a local means the null check and the call act on the same value.
            kotlin.jvm.functions.Function1 callback = onData;
            if (callback != null) {
                callback.invoke(data);
            }
        }
    }

    /**
     * The code is only written to the log, so SDK status changes never reach the error listener.
     */
    public static void logStatus(int code){
        LogUtil.i("diff sixent onStatus: "+code);
    }

    public FenvanexGnssClient(
           String appKey,
            String appSecret,
            String deviceType,
            String deviceId,
            CoordinateSystem system,
            String host,
            int priority,
            kotlin.jvm.functions.Function2<? super Integer, ? super String, kotlin.Unit> listener
    ){
        super(host, priority, listener);
        this.appKey=appKey;
        this.appSecret=appSecret;
        this.deviceType=deviceType;
        this.deviceId=deviceId;
        this.coordinateSystem=system;
        // getPriority returns this field.
        this.priority=priority;
        // Init and start run before the constructor returns, so a failed init reaches the error
        // listener during construction.
        start();

    }


    public final void start(){
        configureAndStart();

    }

    /**
     * The builder takes the stored credentials and device identity, a fixed mount point, and
     * callbacks bound to this instance and to logStatus. The port then follows the coordinate
     * system: CGCS2000 gives 8003, and any other value, including null, gives 8005.
     */
    public final void configureAndStart(){
                SdkConf.SdkConfBuilder builder = new SdkConf.SdkConfBuilder()
                 .keyType(APIType.API_TYPE_AK)
                 .key(appKey)
                 .secret(appSecret)
                 .devID(deviceId)
                 .devType(deviceType)
                 .mountPoint("RTCM32_GRECJ_S1")
                 .diffDataCallBack(this::dispatchDiffData)
                 .statusCallBack(FenvanexGnssClient::logStatus);
        int serverPort=8003;
         if(coordinateSystem==CoordinateSystem.CGCS2000){
             serverPort=8003;
         }else {
             serverPort=8005;
         }

         builder.serverPort(serverPort);
         // A non-zero sdkInit result goes to the error listener, and nothing starts.
         int initCode = FenvanexSDKManagerImp.getInstance().sdkInit(builder.build());
         if (initCode != 0) {
                getErrorListener().invoke(initCode, "差分服务初始化失败");
                return;
            }
            // Reached only when sdkInit returned 0.
            FenvanexSDKManagerImp.getInstance().sdkStart();

    }

    @Override
    public final void accept(String gga) {
        // Each GGA sentence is handed to the SDK singleton as is.
        FenvanexSDKManagerImp.getInstance().sdkSendGGAStr(gga);
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    @Override
    public final void cancel() {
        // The base service is cancelled first. An exception from sdkFinal is printed and
        // swallowed, so it does not escape cancel.
        super.cancel();
        try {
            FenvanexSDKManagerImp.getInstance().sdkFinal();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
