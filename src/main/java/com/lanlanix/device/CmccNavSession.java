/*
 * Runs a session on NavSdk, and the constructor stores the credentials and starts the SDK at once.
 * GGA sentences reach the SDK through accept, and cancel stops the SDK after the superclass
 * cleanup. Each SDK callback goes through onSdkResult, which stores any station position parsed
 * from the data and passes the data to the inherited onData handler. It also turns SDK codes into
 * device error codes for the inherited error listener, so data and errors reach the rest of the
 * program only through inherited fields and listeners.
 */
package com.lanlanix.device;

import com.cmcc.sy.hap.nav.NavSdk;
import com.cmcc.sy.hap.sdk.ServerPortEnum;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class CmccNavSession extends DiffService {
    /**
     * appKey may be null, which makes startSdk register only the device ID.
     */
    public final String deviceId;
    public final String appKey;
    public final String appSecret;
    public final CoordinateSystem coordinateSystem;
    /**
     * Held here and returned by getPriority; the same value is also passed to the superclass.
     */
    public final int priority;

    /**
     * Receives every SDK callback, with the session passed explicitly. Status 0 ends handling at
     * once; any other status processes the data and may raise an error.
     */
    public static final void onSdkResult(CmccNavSession cmccNavSession, byte[] bytes, Integer status, Integer code) {
        String errMsg;
        Intrinsics.checkNotNullParameter(cmccNavSession, "this$0");
        if (status != null && status.intValue() == 0) {
            return;
        }
        // Throws if the SDK delivers null data with a nonzero status.
        Intrinsics.checkNotNullExpressionValue(bytes, "bytes");
        Intrinsics.checkNotNullParameter(bytes, "data");
        // A null parse result keeps the previously stored positions.
        double[] parseStationLocation = JniImp.INSTANCE.parseStationLocation(bytes);
        if (parseStationLocation != null) {
            cmccNavSession.positions = parseStationLocation;
        }
        // The raw bytes are forwarded before any error mapping, so the handler receives data even
        // for callbacks that then report an error.
        kotlin.jvm.functions.Function1 onData = cmccNavSession.onData;
        if (onData != null) {
            onData.invoke(bytes);
        }
        // Code 2001, and further down any unlisted or null code, ends handling without an error
        // report.
        if (code != null && code.intValue() == 2001) {
            return;
        }
        // Translate the SDK status code into the device error code and message
        int errCode;
        // Maps 1001 to 1201, maps 3001 through 3041 onto 1211 through 1230 in listed order, and
        // maps 5001 to 1231. For example, 3003 fails the 1001, 3001 and 3002 tests and gets 1213.
        if (code != null && code.intValue() == 1001) {
            errCode = 1201;
            errMsg = "差分服务无响应";
        } else if (code == null || code.intValue() != 3001) {
            if (code == null || code.intValue() != 3002) {
                if (code == null || code.intValue() != 3003) {
                    // 1215 is preset here, and every later branch overwrites it except 3008. A
                    // code of 3008 passes the 3005 test, fails the 3008 test, and keeps 1215, with
                    // only its message set in the else below.
                    errCode = 1215;
                    if (code == null || code.intValue() != 3005) {
                        if (code == null || code.intValue() != 3008) {
                            if (code == null || code.intValue() != 3009) {
                                if (code == null || code.intValue() != 3010) {
                                    if (code == null || code.intValue() != 3011) {
                                        if (code == null || code.intValue() != 3012) {
                                            if (code == null || code.intValue() != 3016) {
                                                if (code == null || code.intValue() != 3017) {
                                                    if (code == null || code.intValue() != 3019) {
                                                        if (code == null || code.intValue() != 3020) {
                                                            if (code == null || code.intValue() != 3021) {
                                                                if (code == null || code.intValue() != 3022) {
                                                                    if (code == null || code.intValue() != 3025) {
                                                                        if (code == null || code.intValue() != 3026) {
                                                                            if (code == null || code.intValue() != 3030) {
                                                                                if (code == null || code.intValue() != 3031) {
                                                                                    if (code == null || code.intValue() != 3041) {
                                                                                        // A null code fails every equality test and reaches
                                                                                        // this return, as does any code not in the table.
                                                                                        if (code == null || code.intValue() != 5001) {
                                                                                            return;
                                                                                        }
                                                                                        errCode = 1231;
                                                                                        errMsg = "SDK启动失败";
                                                                                    } else {
                                                                                        errCode = 1230;
                                                                                        errMsg = "账号类型错误";
                                                                                    }
                                                                                } else {
                                                                                    errCode = 1229;
                                                                                    errMsg = "设备ID无效";
                                                                                }
                                                                            } else {
                                                                                errCode = 1228;
                                                                                errMsg = "Cors鉴权失败";
                                                                            }
                                                                        } else {
                                                                            errCode = 1227;
                                                                            errMsg = "账号过期";
                                                                        }
                                                                    } else {
                                                                        errCode = 1226;
                                                                        errMsg = "登录类型错误";
                                                                    }
                                                                } else {
                                                                    errCode = 1225;
                                                                    errMsg = "频繁登录";
                                                                }
                                                            } else {
                                                                errCode = 1224;
                                                                errMsg = "账号池鉴权入参为空";
                                                            }
                                                        } else {
                                                            errCode = 1223;
                                                            errMsg = "DNS解析异常";
                                                        }
                                                    } else {
                                                        errCode = 1222;
                                                        errMsg = "服务覆盖，但无差分";
                                                    }
                                                } else {
                                                    errCode = 1221;
                                                    errMsg = "失败次数超限";
                                                }
                                            } else {
                                                errCode = 1220;
                                                errMsg = "挂载点无效";
                                            }
                                        } else {
                                            errCode = 1219;
                                            errMsg = "账号被禁用";
                                        }
                                    } else {
                                        errCode = 1218;
                                        errMsg = "账号已登录";
                                    }
                                } else {
                                    errCode = 1217;
                                    errMsg = "ID错误";
                                }
                            } else {
                                errCode = 1216;
                                errMsg = "服务端认证失败";
                            }
                        } else {
                            errMsg = "账号无效";
                        }
                    } else {
                        errCode = 1214;
                        errMsg = "账号待激活";
                    }
                } else {
                    errCode = 1213;
                    errMsg = "账号过期";
                }
            } else {
                errCode = 1212;
                errMsg = "密码错误";
            }
        } else {
            errCode = 1211;
            errMsg = "网络错误";
        }
        // Each mapped code is sent once, with its message, to the inherited error listener.
        Intrinsics.checkNotNullParameter(errMsg, "errMsg");
        cmccNavSession.getErrorListener().invoke(Integer.valueOf(errCode), errMsg);
    }

    /**
     * appKey and appSecret are not null-checked because a null appKey is a valid mode. The SDK is
     * started before the constructor returns.
     */
    public CmccNavSession(String deviceId, String appKey, String appSecret, CoordinateSystem coordinateSystem, String script, int priority, Function2<? super Integer, ? super String, Unit> listener) {
        super(script, priority, listener);
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(coordinateSystem, "coordinateSystem");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.coordinateSystem = coordinateSystem;
        this.priority = priority;
        init();
    }

    @Override
    public final void cancel() {
        // NavSdk is driven only through static calls here, so stopSdk is not tied to this
        // instance; the superclass cleanup runs first.
        super.cancel();
        NavSdk.stopSdk();
    }

    @Override
    public final void accept(String gga) {
        Intrinsics.checkNotNullParameter(gga, "gga");
        // Forwards each GGA sentence unchanged to the SDK.
        NavSdk.sendGGA(gga);
    }

    @Override
    public final int getPriority() {
        return this.priority;
    }

    public final void init() {
        startSdk();
    }

    /**
     * Credentials are set before startSdk. With no appKey only the device ID is registered;
     * otherwise appKey, appSecret and deviceId are registered together.
     */
    public final void startSdk() {
        if (this.appKey == null) {
            NavSdk.setDeviceID(this.deviceId);
        } else {
            NavSdk.setTimeUserInfo(this.appKey, this.appSecret, this.deviceId);
        }
        // CGCS2000 selects port A; every other coordinate system, WGS84 included, selects port B.
        NavSdk.setServerPort(this.coordinateSystem == CoordinateSystem.CGCS2000 ? ServerPortEnum.CMCC_PORT_A : ServerPortEnum.CMCC_PORT_B);
        // The lambda captures this, so onSdkResult always receives the session that started the
        // SDK.
        NavSdk.startSdk((bytes, status, code) -> {
            onSdkResult(this, bytes, status, code);
        });
    }
}
