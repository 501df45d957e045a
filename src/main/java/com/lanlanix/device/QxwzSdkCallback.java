/*
 * Turns SDK callbacks into client updates. Correction data is parsed for a base station position
 * and forwarded. Auth, status, start and coordinate system result codes become device error codes
 * with fixed messages, sent to the client's error listener. Auth success (201) is the only place
 * the stream is started and the coordinate system set. Codes not listed in a switch are ignored
 * without any report.
 */
package com.lanlanix.device;

import com.melvelia.sdk.core.CapInfo;
import com.melvelia.sdk.core.IRtcmSDKCallback;
import com.melvelia.sdk.core.RtcmSDKManager;

import java.util.List;

public final class QxwzSdkCallback implements IRtcmSDKCallback {
    /**
     * Written through positions, and read for onData, context, coordinateSystem and the error
     * listener.
     */
    public final QxwzGnssClient client;

    public QxwzSdkCallback(QxwzGnssClient client) {
        this.client=client;
    }

    /**
     * The type argument is not read; a null parse result keeps the previous position.
     */
    @Override
    public final void onData(int type, byte[] bytes) {
        // Keep the base station position decoded from the RTCM data, then forward the data
        double[] location = JniImp.INSTANCE.parseStationLocation(bytes);
        if (location != null) {
            client.positions = location;
        }
        kotlin.jvm.functions.Function1<? super byte[], kotlin.Unit> callback = client.onData;
        if (callback != null) {
            callback.invoke(bytes);
        }
    }

    @Override
    public final void onAuth(int code, List<CapInfo> list) {
        // Auth result codes are mapped to device error codes and messages
        switch (code) {
            // Success starts the stream with argument 1 and requests coordinate system type 3 for
            // CGCS2000, or 2 for any other value. Failures of that request come back through
            // reportCoordSysError.
            case 201:
                RtcmSDKManager.getInstance(client.context).start(1);
                int coordSysType = (client.coordinateSystem == CoordinateSystem.CGCS2000) ? 3 : 2;
                RtcmSDKManager.getInstance(client.context).setCoordSys(coordSysType, this::reportCoordSysError);
                break;
            // Network error here is 1311, distinct from 1341 in onStatus and 1351 in
            // reportCoordSysError, so the device code shows which stage failed.
            case -101:
                client.getErrorListener().invoke(1311, "\u7f51\u7edc\u9519\u8bef");
                break;
            case -308:
                client.getErrorListener().invoke(1322, "\u8d26\u53f7\u5df2\u8fc7\u671f");
                break;
            case -307:
                client.getErrorListener().invoke(1321, "\u8d26\u53f7\u5c1a\u672a\u7ed1\u5b9a");
                break;
            // The OPENAPI codes -401 and -402 continue the series at 1326 and 1327.
            case -401:
                client.getErrorListener().invoke(1326, "\u8c03\u2f64OPENAPI\u5931\u8d25");
                break;
            case -402:
                client.getErrorListener().invoke(1327, "OPENAPI\u54cd\u5e94\u62a5\u2f42\u9519\u8bef");
                break;
            // Account codes -301 to -304 and -307 to -311 map to 1317 through 1325 in ascending
            // order of magnitude; for example, -307 gives 1321 and -311 gives 1325.
            case -311:
                client.getErrorListener().invoke(1325, "\u8d26\u53f7\u6216\u79d8\u94a5\u9519\u8bef");
                break;
            case -304:
                client.getErrorListener().invoke(1320, "\u8d26\u53f7\u6b63\u5728\u7ed1\u5b9a\u4e2d");
                break;
            case -303:
                client.getErrorListener().invoke(1319, "\u9700\u8981\u624b\u52a8\u7ed1\u5b9a\u8d26\u53f7");
                break;
            case -302:
                client.getErrorListener().invoke(1318, "\u65e0\u53ef\u7528\u8d26\u53f7");
                break;
            case -301:
                client.getErrorListener().invoke(1317, "\u9274\u6743\u5931\u8d25");
                break;
            case -309:
                client.getErrorListener().invoke(1323, "\u8d26\u53f7\u6570\u4e0d\u591f");
                break;
            case -310:
                client.getErrorListener().invoke(1324, "\u5f53\u524d\u8d26\u53f7\u4e0d\u5141\u8bb8\u6b64\u64cd\u4f5c");
                break;
            // Capability codes -204, -207, -208, -211 and -212 map to 1312 through 1316 in that
            // order.
            case -207:
                client.getErrorListener().invoke(1313, "\u80fd\u529b\u9700\u8981\u624b\u52a8\u6fc0\u6d3b");
                break;
            case -204:
                client.getErrorListener().invoke(1312, "\u83b7\u53d6\u80fd\u529b\u4fe1\u606f\u5931\u8d25");
                break;
            case -208:
                client.getErrorListener().invoke(1314, "\u80fd\u529b\u9700\u8981\u8bbe\u5907\u7aef\u6fc0\u6d3b");
                break;
            case -211:
                client.getErrorListener().invoke(1315, "\u80fd\u529b\u7cfb\u7edf\u9519\u8bef");
                break;
            case -212:
                client.getErrorListener().invoke(1316, "\u8d26\u53f7\u672a\u5305\u542b\u8be5\u80fd\u529b");
                break;
        }
    }

    @Override
    public final void onStatus(int code) {

        // Runtime status codes use the block 1341 to 1348; for example, -505 gives 1345 and -507
        // gives 1347.
        switch (code) {
            case -101:
                client.getErrorListener().invoke(1341, "\u7f51\u7edc\u9519\u8bef");
                break;
            case -202:
                client.getErrorListener().invoke(1343, "GGA\u683c\u5f0f\u9519\u8bef");
                break;
            case -201:
                client.getErrorListener().invoke(1342, "GGA\u8d85\u51fa\u670d\u52a1\u8303\u56f4");
                break;
            case -313:
                client.getErrorListener().invoke(1344, "\u8d26\u53f7\u91cd\u590d\u767b\u5f55");
                break;
            case -506:
                client.getErrorListener().invoke(1346, "\u670d\u52a1\u7aef\u9519\u8bef");
                break;
            case -505:
                client.getErrorListener().invoke(1345, "SDK\u5185\u90e8\u9519\u8bef");
                break;
            case -507:
                client.getErrorListener().invoke(1347, "NOSR\u670d\u52a1\u505c\u2f4c");
                break;
            case -99999:
                client.getErrorListener().invoke(1348, "\u672a\u77e5\u5f02\u5e38");
                break;
        }
    }

    @Override
    public final void onStart(int code, int err) {
        switch (code) {
            case -203:
                client.getErrorListener().invoke(1331, "\u80fd\u2f12\u542f\u52a8\u5931\u8d25");
                break;
        }
    }

    /**
     * Passed as a method reference to setCoordSys. -101 gives 1351 and -307 gives 1352; other
     * codes are ignored.
     */
    void reportCoordSysError(int code) {
        switch (code) {
            case -307:
                client.getErrorListener().invoke(1352, "\u8d26\u53f7\u5c1a\u672a\u7ed1\u5b9a");
                break;
            case -101:
                client.getErrorListener().invoke(1351, "\u7f51\u7edc\u9519\u8bef");
                break;
        }
    }
}
