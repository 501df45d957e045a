/*
 * Maps an XML element named DataDefine onto plain fields through XStream annotations. Each field
 * without an alias is matched by its own name, so the Java names must keep the exact
 * capitalisation of the XML tags. Nested HttpHeaders and Range elements are read into
 * QrCodeHttpHeadersBean and QrCodeRangeBean, and repeated FileExt elements gather into one list.
 * All values stay strings, so sizes, versions and paths are not parsed here.
 */
package com.ralravo.outerhelper.outerhelper.beans.qrcodebeans;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * The alias gives the class the XML name DataDefine instead of its class name; XStream applies it
 * only once it has processed this class's annotations.
 */
@XStreamAlias("DataDefine")
public class QrCodeDataBean {

    private String DataType; //资源格式和组织方式
    private String DataVersion; // 数据版本
    /**
     * Implicit collection: each FileExt child adds one entry with no wrapping list element, so two
     * FileExt tags give a two-item list. There is no initializer, so the field is null until it is
     * set.
     */
    @XStreamImplicit(itemFieldName="FileExt")
    private List<String> FileExt; // 数据文件扩展名
    private String GeoGridType; //球面网格类型
    private QrCodeHttpHeadersBean HttpHeaders; // 自定义请求的表头
    private String LocalPath; // 数据在本地的相对路径，是资源描述文件所在路径的相对路径，用"."表示资源描述文件所在路径
    private String MapSpaceType; // 资源空间类型
    private String Name; // 文件名称
    private String NetPath; // 数据在网络上的文件路径网址，是一个URL
    private QrCodeRangeBean Range; // 瓦片范围
    /**
     * Held as text rather than a number, so any conversion, and its failure on non-numeric input,
     * falls to the caller.
     */
    private String SampleSize; // 大小
    private String ServerParts; // 下载服务地址
    private String TileRowDir;
    private String UrlParamOrder;
    private String UrlScript;


    private String Version;

    private String attribution;

    public String getAttribution() {
        return attribution;
    }

    public String getDataType() {
        return DataType;
    }

    public String getDataVersion() {
        return DataVersion;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this bean.
     */
    public List<String> getFileExt() {
        return FileExt;
    }

    public String getGeoGridType() {
        return GeoGridType;
    }

    public QrCodeHttpHeadersBean getHttpHeaders() {
        return HttpHeaders;
    }

    public String getLocalPath() {
        return LocalPath;
    }

    public String getMapSpaceType() {
        return MapSpaceType;
    }

    public String getName() {
        return Name;
    }

    public String getNetPath() {
        return NetPath;
    }

    public QrCodeRangeBean getRange() {
        return Range;
    }

    public String getSampleSize() {
        return SampleSize;
    }

    public String getServerParts() {
        return ServerParts;
    }

    public String getTileRowDir() {
        return TileRowDir;
    }

    public String getUrlParamOrder() {
        return UrlParamOrder;
    }

    public String getUrlScript() {
        return UrlScript;
    }

    public String getVersion() {
        return Version;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public void setDataType(String dataType) {
        DataType = dataType;
    }

    public void setDataVersion(String dataVersion) {
        DataVersion = dataVersion;
    }

    public void setFileExt(List<String> fileExt) {
        FileExt = fileExt;
    }

    public void setGeoGridType(String geoGridType) {
        GeoGridType = geoGridType;
    }

    public void setHttpHeaders(QrCodeHttpHeadersBean httpHeaders) {
        HttpHeaders = httpHeaders;
    }

    public void setLocalPath(String localPath) {
        LocalPath = localPath;
    }

    public void setMapSpaceType(String mapSpaceType) {
        MapSpaceType = mapSpaceType;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setNetPath(String netPath) {
        NetPath = netPath;
    }

    public void setRange(QrCodeRangeBean range) {
        Range = range;
    }

    public void setSampleSize(String sampleSize) {
        SampleSize = sampleSize;
    }

    public void setServerParts(String serverParts) {
        ServerParts = serverParts;
    }

    public void setTileRowDir(String tileRowDir) {
        TileRowDir = tileRowDir;
    }

    public void setUrlParamOrder(String urlParamOrder) {
        UrlParamOrder = urlParamOrder;
    }

    public void setUrlScript(String urlScript) {
        UrlScript = urlScript;
    }

    public void setVersion(String version) {
        Version = version;
    }
}
