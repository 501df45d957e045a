/*
 * Holds the app id passed to WXAPIFactory.createWXAPI, a message type value and key strings
 * grouped under ShowMsgKeys. appId is not final, so it can be changed at run time.
 */
package com.ralravo.project.tx_pay_tools.wxapi;

public class WxConstants {

    public static String appId = "YOUR_WX_APP_ID";

    public static final int messageType = 1;

    public static class ShowMsgKeys {
        public static final String titleKey = "showmsg_title";
        public static final String messageKey = "showmsg_message";
        public static final String thumbDataKey = "showmsg_thumb_data";
    }

}
