/*
 * A mutable pair of a service state code and an expiry time. setExpire is the setter for
 * expiredTime. Nothing restricts state to the listed codes.
 */
package com.ralravo.project.tx_pay_tools.tx_pay_bean;

/**
 * 用户服务状态：0 试用中，1 专业版，2 试用过期，3 专业版过期，4 无数据或异常，5 无服务且本地已过期
 */
public class ServiceState {
    private int state;
    private long expiredTime;

    public ServiceState(int state, long expiredTime) {
        this.state = state;
        this.expiredTime = expiredTime;
    }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public long getExpiredTime() { return expiredTime; }
    public void setExpire(long expiredTime) { this.expiredTime = expiredTime; }
}
