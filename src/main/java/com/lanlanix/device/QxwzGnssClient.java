/*
 * Connects to a differential correction service through an SDK manager looked up by context. The
 * constructor stores credentials and settings, then initializes and authenticates the SDK. After
 * that, the callback object built in initSdk drives the work: it starts the stream once auth
 * succeeds and writes data back into this client's fields. accept forwards position reports, and
 * cancel stops and cleans up the SDK after the base service.
 */
package com.lanlanix.device;

import android.content.Context;
import android.os.Looper;

import com.melvelia.sdk.configs.AccountInfo;
import com.melvelia.sdk.configs.SDKConfig;
import com.melvelia.sdk.core.RtcmSDKManager;
import com.melvelia.sdk.types.KeyType;

public final class QxwzGnssClient extends DiffService {
    public final Context context;
    public final String appKey;
    public final String appSecret;
    public final String deviceType;
    public final String deviceId;
    public final CoordinateSystem coordinateSystem;
    public final int priority;

    /**
     * The callback holds this client, and it is set to run on the main looper. start is not called
     * here; the stream starts from onAuth after a success code.
     */
    public final void initSdk() {
        AccountInfo accountInfo = AccountInfo.builder()
                .setKeyType(KeyType.QXWZ_SDK_KEY_TYPE_AK)
                .setKey(appKey)
                .setSecret(appSecret)
                .setDeviceId(deviceId)
                .setDeviceType(deviceType)
                .build();
        SDKConfig sdkConfig = SDKConfig.builder()
                .setAccountInfo(accountInfo)
                .setRtcmSDKCallback(new QxwzSdkCallback(this))
                .setLooper(Looper.getMainLooper())
                .build();
        RtcmSDKManager.getInstance(context).init(sdkConfig);
        RtcmSDKManager.getInstance(context).auth();
    }

    public QxwzGnssClient(
            Context context,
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
        // Every field is set before initSdk, which reads them.
        this.context = context;
        this.appKey=appKey;
        this.appSecret=appSecret;
        this.deviceType=deviceType;
        this.deviceId=deviceId;
        this.coordinateSystem=system;
        this.priority=priority;
        // Init and auth happen during construction.
        initSdk();
    }


    @Override
    public final void accept(String gga) {
        RtcmSDKManager.getInstance(context).sendGga(gga);
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    @Override
    public final void cancel() {
        super.cancel();
        try{
            // stop gets the same argument 1 that onAuth passes to start. An exception from stop
            // skips cleanup, and any exception here is printed and swallowed.
            RtcmSDKManager.getInstance(context).stop(1);
            RtcmSDKManager.getInstance(context).cleanup();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
