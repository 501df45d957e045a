/*
 * Read-only reply shape for Gson. code defaults to 1, so a reply without a code field keeps 1.
 */
package com.ralravo.project.tx_login.model;

/**
 * 通用接口返回
 */
public class ApiResponse {
    private int code = 1;
    private Object data;
    private String msg;
    private String errorMsg;

    public int getCode() { return code; }
    public Object getData() { return data; }
    public String getMsg() { return msg; }
    public String getErrorMsg() { return errorMsg; }
}
