/*
 * Reply for the phone-number check. getData is null when the reply has no data, so check it before
 * reading usable.
 */
package com.ralravo.project.tx_login.model;

/**
 * 手机号是否可注册的返回
 */
public class MobileCheckResponse {
    private int code = 1;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        /** true: 手机号未注册，可以注册 */
        private boolean usable;

        public boolean isUsable() { return usable; }
    }
}
