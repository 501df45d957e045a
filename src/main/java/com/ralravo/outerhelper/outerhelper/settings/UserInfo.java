/*
 * The logged-in user's state: a login flag, a nickname and a mobile number. Both string getters
 * turn a stored null into "", including nulls passed to the setters or the three-argument
 * constructor.
 */
package com.ralravo.outerhelper.outerhelper.settings;

/**
 * 登陆的用户
 */

public class UserInfo {
    private boolean isLogin = false;
    private String nickName ="";
    private String mobile ="";

    public UserInfo(){}

    public UserInfo(boolean isLogin,String nickName,String mobile){
        this.isLogin = isLogin;
        this.nickName = nickName;
        this.mobile = mobile;
    }


    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getMobile() {
        return mobile == null ? "" :mobile;
    }

    public String getNickName() {
        return nickName == null ? "" :nickName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
