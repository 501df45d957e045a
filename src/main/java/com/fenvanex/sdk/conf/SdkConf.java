/*
 * Holds the settings and callbacks that sdkInit hands to JNICall.c. The constructor is private, so
 * instances come from SdkConfBuilder, whose chained setters fill builder fields and whose build()
 * copies every one of them into a new SdkConf. The public setters can still change a config after
 * it is built. Two nested classes hold int constants: log levels 0 to 4, and a set numbered 1 to
 * 12.
 */
package com.fenvanex.sdk.conf;

import com.fenvanex.sdk.base.IDiffDataCallBack;
import com.fenvanex.sdk.base.ILogCallBack;
import com.fenvanex.sdk.base.IStatusCallBack;

public class SdkConf {

    /**
     * No field has an initializer, so anything not set on the builder is null for strings and
     * callbacks and 0 for ints.
     */
    private int keyType;
    private String key;
    private String secret;
    private String devID;
    private String devType;
    private String openApiHost;
    private int openApiPort;
    private String serverHost;
    private int serverPort;
    private String mountPoint;
    private int timeout;
    private int logPrintLevel;
    /**
     * Callbacks are kept by reference, so the config holds the same instances the builder was
     * given.
     */
    private IDiffDataCallBack diffDataCallBack;
    private IStatusCallBack statusCallBack;
    private ILogCallBack logCallBack;

    public String getDevID() {
        return devID;
    }

    public String getDevType() {
        return devType;
    }

    public IDiffDataCallBack getDiffDataCallBack() {
        return diffDataCallBack;
    }

    public String getKey() {
        return key;
    }

    public int getKeyType() {
        return keyType;
    }

    public ILogCallBack getLogCallBack() {
        return logCallBack;
    }

    public int getLogPrintLevel() {
        return logPrintLevel;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public String getOpenApiHost() {
        return openApiHost;
    }

    public int getOpenApiPort() {
        return openApiPort;
    }

    public String getSecret() {
        return secret;
    }

    public String getServerHost() {
        return serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public IStatusCallBack getStatusCallBack() {
        return statusCallBack;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Setters do no checks; null, 0 or negative values are stored as given and reach whatever
     * reads the config.
     */
    public void setDevID(String devID) {
        this.devID = devID;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setDiffDataCallBack(IDiffDataCallBack diffDataCallBack) {
        this.diffDataCallBack = diffDataCallBack;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public void setLogCallBack(ILogCallBack logCallBack) {
        this.logCallBack = logCallBack;
    }

    public void setLogPrintLevel(int logPrintLevel) {
        this.logPrintLevel = logPrintLevel;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public void setOpenApiHost(String openApiHost) {
        this.openApiHost = openApiHost;
    }

    public void setOpenApiPort(int openApiPort) {
        this.openApiPort = openApiPort;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setStatusCallBack(IStatusCallBack statusCallBack) {
        this.statusCallBack = statusCallBack;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Copies each builder field at this moment, so later changes to the builder leave an already
     * built config alone, and one builder can build several configs.
     */
    private SdkConf(SdkConfBuilder builder) {
        this.keyType = builder.keyType;
        this.key = builder.key;
        this.secret = builder.secret;
        this.devID = builder.devID;
        this.devType = builder.devType;
        this.openApiHost = builder.openApiHost;
        this.openApiPort = builder.openApiPort;
        this.serverHost = builder.serverHost;
        this.serverPort = builder.serverPort;
        this.mountPoint = builder.mountPoint;
        this.timeout = builder.timeout;
        this.logPrintLevel = builder.logPrintLevel;
        this.diffDataCallBack = builder.diffDataCallBack;
        this.statusCallBack = builder.statusCallBack;
        this.logCallBack = builder.logCallBack;
    }


    /**
     * Each setter returns this so calls chain, e.g. new
     * SdkConfBuilder().key(k).serverPort(p).build(); calling a setter twice keeps the last value.
     */
    public static class SdkConfBuilder {
        private int keyType;
        private String key;
        private String secret;
        private String devID;
        private String devType;
        private String openApiHost;
        private int openApiPort;
        private String serverHost;
        private int serverPort;
        private String mountPoint;
        private int timeout;
        // 日志输出等级
        private int logPrintLevel;
        private IDiffDataCallBack diffDataCallBack;
        private IStatusCallBack statusCallBack;
        private ILogCallBack logCallBack;

        /**
         * No validation happens here; sdkInit rejects only a null config, so unset fields arrive
         * as null or 0.
         */
        public SdkConf build() {
            return new SdkConf(this);
        }

        public SdkConfBuilder devID(String devID) {
            this.devID = devID;
            return this;
        }

        public SdkConfBuilder devType(String devType) {
            this.devType = devType;
            return this;
        }

        public SdkConfBuilder diffDataCallBack(IDiffDataCallBack diffDataCallBack) {
            this.diffDataCallBack = diffDataCallBack;
            return this;
        }

        public SdkConfBuilder key(String key) {
            this.key = key;
            return this;
        }

        public SdkConfBuilder keyType(int keyType) {
            this.keyType = keyType;
            return this;
        }

        public SdkConfBuilder logCallBack(ILogCallBack logCallBack) {
            this.logCallBack = logCallBack;
            return this;
        }

        /**
         * Left unset, the level is 0, which equals FENVANEX_LL_OFF.
         */
        public SdkConfBuilder logPrintLevel(int logPrintLevel) {
            this.logPrintLevel = logPrintLevel;
            return this;
        }

        public SdkConfBuilder mountPoint(String mountPoint) {
            this.mountPoint = mountPoint;
            return this;
        }

        public SdkConfBuilder openApiHost(String openApiHost) {
            this.openApiHost = openApiHost;
            return this;
        }

        public SdkConfBuilder openApiPort(int openApiPort) {
            this.openApiPort = openApiPort;
            return this;
        }

        public SdkConfBuilder secret(String secret) {
            this.secret = secret;
            return this;
        }

        public SdkConfBuilder serverHost(String serverHost) {
            this.serverHost = serverHost;
            return this;
        }

        public SdkConfBuilder serverPort(int serverPort) {
            this.serverPort = serverPort;
            return this;
        }

        public SdkConfBuilder statusCallBack(IStatusCallBack statusCallBack) {
            this.statusCallBack = statusCallBack;
            return this;
        }

        /**
         * Named timeOut, unlike the field and the SdkConf setter setTimeout, but it fills the same
         * timeout field.
         */
        public SdkConfBuilder timeOut(int timeout) {
            this.timeout = timeout;
            return this;
        }
    }

    //日志输出等级
    public static final class LogPrintLevel {
        /**
         * Plain int constants rather than an enum, so logPrintLevel accepts any int, including
         * values outside 0 to 4.
         */
        public static final int FENVANEX_LL_OFF = 0;
        public static final int FENVANEX_LL_ERROR = 1;
        public static final int FENVANEX_LL_WARN = 2;
        public static final int FENVANEX_LL_INFO = 3;
        public static final int FENVANEX_LL_DEBUG = 4;
    }

    public static final class fenvanexGhpLevel {
        /**
         * Consecutive values from 1 to 12; none is 0, so an int left at its default matches none
         * of them.
         */
        public static final int FENVANEX_GHP_LV1 = 1;
        public static final int FENVANEX_GHP_LV2 = 2;
        public static final int FENVANEX_GHP_LV3 = 3;
        public static final int FENVANEX_GHP_LV4 = 4;
        public static final int FENVANEX_GHP_LV5 = 5;
        public static final int FENVANEX_GHP_LV6 = 6;
        public static final int FENVANEX_GHP_LV7 = 7;
        public static final int FENVANEX_GHP_LV8 = 8;
        public static final int FENVANEX_GHP_LV9 = 9;
        public static final int FENVANEX_GHP_LV10 = 10;
        public static final int FENVANEX_GHP_LV11 = 11;
        public static final int FENVANEX_GHP_LV12 = 12;
    }
}
