/*
 * Holds one comparison-table row whose three text columns are fixed in the constructor and read
 * through getters. The public isTableTitle flag is the only value that can change after
 * construction.
 */
package com.ralravo.outerhelper.outerhelper.beans;

/**
 * 会员权益对比表的一行：权益名称、普通用户、会员用户
 */
public class AdvMemberInfo {
    public boolean isTableTitle;
    private String vipInfoTitle;
    private String customMemberInfo;
    private String vipMemberInfo;

    public AdvMemberInfo(boolean isTableTitle, String vipInfoTitle, String customMemberInfo, String vipMemberInfo) {
        this.isTableTitle = isTableTitle;
        this.vipInfoTitle = vipInfoTitle;
        this.customMemberInfo = customMemberInfo;
        this.vipMemberInfo = vipMemberInfo;
    }

    public String getVipInfoTitle() { return vipInfoTitle; }
    public String getCustomMemberInfo() { return customMemberInfo; }
    public String getVipMemberInfo() { return vipMemberInfo; }
}
