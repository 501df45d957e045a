/*
 * Carries the same tags as QrCodeDataBean plus a list of href addresses, but maps each field
 * through its own alias. That lets the Java names carry letter prefixes such as a_ or d_ while the
 * XML tags stay plain; for example, field d_NetPath reads and writes a NetPath tag. Getters and
 * setters drop the prefixes, so callers use the same method names as on QrCodeDataBean. FileExt
 * differs in shape: it is a single String here rather than a list.
 */
package com.ralravo.outerhelper.outerhelper.beans.qrcodebeans;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

public class QrCodeProjectBean {

    /**
     * Each alias must match its XML tag exactly, case included; renaming a field leaves the XML
     * format unchanged only while its alias stays the same.
     */
    @XStreamAlias("Version")
    private String a_Version;

    @XStreamAlias("GeoGridType")
    private String b_GeoGridType;

    @XStreamAlias("Name")
    private String b_Name;

    @XStreamAlias("TileRowDir")
    private String b_TileRowDir;

    /**
     * Text, as in QrCodeDataBean, even though it describes a byte count, so it must be parsed
     * before any arithmetic.
     */
    @XStreamAlias("SampleSize")
    private String c_SampleSize; // 文件大小（byte为单位）

    @XStreamAlias("DataType")
    private String d_DataType; //数据类型

    @XStreamAlias("DataVersion")
    private String d_DataVersion;  // 数据版本

    /**
     * Holds only a single FileExt value, whereas QrCodeDataBean gathers repeated FileExt tags into
     * a list.
     */
    @XStreamAlias("FileExt")
    private String d_FileExt;  // 数据文件里的瓦片扩展名

    @XStreamAlias("LocalPath")
    private String d_LocalPath; // 在存储空间里面的文件名称

    @XStreamAlias("MapSpaceType")
    private String d_MapSpaceType; //地图瓦片空间类型

    @XStreamAlias("NetPath")
    private String d_NetPath; // 网络下载路径

    @XStreamAlias("ServerParts")
    private String d_ServerParts;

    @XStreamAlias("UrlParamOrder")
    private String d_UrlParamOrder; // 瓦片级别与行列号在URL中的参数顺序

    @XStreamAlias("Range")
    private QrCodeRangeBean e_Range;

    /**
     * The alias is lowercase, like href, while the other tags here start with a capital letter.
     */
    @XStreamAlias("attribution")
    private String e_attribution;

    @XStreamAlias("HttpHeaders")
    private QrCodeHttpHeadersBean f_HttpHeaders;

    @XStreamAlias("UrlScript")
    private String f_UrlScript; // 瓦片下载地址的模板

    /**
     * Each repeated href tag adds one string, with no wrapping element. The initializer gives an
     * empty list to instances made with new, so getHref returns an empty list rather than null
     * until setHref replaces it.
     */
    @XStreamImplicit(itemFieldName = "href")
    private List<String> href = new ArrayList<>(); // 下载服务器地址

    public String getAttribution() {
        return e_attribution;
    }

    public String getDataType() {
        return d_DataType;
    }

    public String getDataVersion() {
        return d_DataVersion;
    }

    public String getFileExt() {
        return d_FileExt;
    }

    public String getGeoGridType() {
        return b_GeoGridType;
    }

    /**
     * Returns the stored list itself, so callers can add addresses through it; setHref swaps in
     * the caller's own list reference rather than copying it.
     */
    public List<String> getHref() {
        return href;
    }

    public QrCodeHttpHeadersBean getHttpHeaders() {
        return f_HttpHeaders;
    }

    public String getLocalPath() {
        return d_LocalPath;
    }

    public String getMapSpaceType() {
        return d_MapSpaceType;
    }

    public String getName() {
        return b_Name;
    }

    public String getNetPath() {
        return d_NetPath;
    }

    public QrCodeRangeBean getRange() {
        return e_Range;
    }

    public String getSampleSize() {
        return c_SampleSize;
    }

    public String getServerParts() {
        return d_ServerParts;
    }

    public String getTileRowDir() {
        return b_TileRowDir;
    }

    public String getUrlParamOrder() {
        return d_UrlParamOrder;
    }

    public String getUrlScript() {
        return f_UrlScript;
    }

    public String getVersion() {
        return a_Version;
    }

    public void setAttribution(String e_attribution) {
        this.e_attribution = e_attribution;
    }

    public void setDataType(String d_DataType) {
        this.d_DataType = d_DataType;
    }

    public void setDataVersion(String d_DataVersion) {
        this.d_DataVersion = d_DataVersion;
    }

    public void setFileExt(String d_FileExt) {
        this.d_FileExt = d_FileExt;
    }

    public void setGeoGridType(String b_GeoGridType) {
        this.b_GeoGridType = b_GeoGridType;
    }

    public void setHref(List<String> href) {
        this.href = href;
    }

    public void setHttpHeaders(QrCodeHttpHeadersBean f_HttpHeaders) {
        this.f_HttpHeaders = f_HttpHeaders;
    }

    public void setLocalPath(String d_LocalPath) {
        this.d_LocalPath = d_LocalPath;
    }

    public void setMapSpaceType(String d_MapSpaceType) {
        this.d_MapSpaceType = d_MapSpaceType;
    }

    public void setName(String b_Name) {
        this.b_Name = b_Name;
    }

    public void setNetPath(String d_NetPath) {
        this.d_NetPath = d_NetPath;
    }

    public void setRange(QrCodeRangeBean e_Range) {
        this.e_Range = e_Range;
    }

    public void setSampleSize(String c_SampleSize) {
        this.c_SampleSize = c_SampleSize;
    }

    public void setServerParts(String d_ServerParts) {
        this.d_ServerParts = d_ServerParts;
    }

    public void setTileRowDir(String b_TileRowDir) {
        this.b_TileRowDir = b_TileRowDir;
    }

    public void setUrlParamOrder(String d_UrlParamOrder) {
        this.d_UrlParamOrder = d_UrlParamOrder;
    }

    public void setUrlScript(String f_UrlScript) {
        this.f_UrlScript = f_UrlScript;
    }

    public void setVersion(String a_Version) {
        this.a_Version = a_Version;
    }
}
