/*
 * Holds the HTTP request header values read from an HttpHeaders XML element, one String per
 * header, each set and read through its own getter and setter. Both QrCodeDataBean and
 * QrCodeProjectBean nest it under an HttpHeaders tag.
 */
package com.ralravo.outerhelper.outerhelper.beans.qrcodebeans;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * http请求的header头文件
 */
@XStreamAlias("HttpHeaders")
public class QrCodeHttpHeadersBean {

    /**
     * Fields without an alias, such as Accept, Connection and Referer, match tags of exactly the
     * same spelling, capital first letter included.
     */
    private String Accept; // http请求的accept
    /**
     * Hyphenated header names are not valid Java identifiers, so this field and the other
     * hyphenated headers rely on an alias to match the XML tag; for example, the tag
     * Accept-Encoding fills AcceptEncoding.
     */
    @XStreamAlias("Accept-Encoding")
    private String AcceptEncoding; // http请求的 Accept-Encoding
    @XStreamAlias("Accept-Language")
    private String AcceptLanguage; // http请求的 Accept-Language
    private String Connection; // http请求的Connection
    /**
     * Has no alias, so it matches only a tag spelled exactly Cookie.
     */
    private String Cookie;
    private String Referer; // http请求的referer
    @XStreamAlias("User-Agent")
    private String UserAgent; // http请求的user-agent
    @XStreamAlias("X-Requested-With")
    private String XRequestedWith; //http请求的 X-Requested-With

    public String getAccept() {
        return Accept;
    }

    public String getAcceptEncoding() {
        return AcceptEncoding;
    }

    public String getAcceptLanguage() {
        return AcceptLanguage;
    }

    public String getConnection() {
        return Connection;
    }

    public String getCookie() {
        return Cookie;
    }

    public String getReferer() {
        return Referer;
    }

    public String getUserAgent() {
        return UserAgent;
    }

    public String getXRequestedWith() {
        return XRequestedWith;
    }

    public void setAccept(String accept) {
        Accept = accept;
    }

    public void setAcceptEncoding(String acceptEncoding) {
        AcceptEncoding = acceptEncoding;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        AcceptLanguage = acceptLanguage;
    }

    public void setConnection(String connection) {
        Connection = connection;
    }

    public void setCookie(String cookie) {
        Cookie = cookie;
    }

    public void setReferer(String referer) {
        Referer = referer;
    }

    public void setUserAgent(String userAgent) {
        UserAgent = userAgent;
    }

    public void setXRequestedWith(String XRequestedWith) {
        this.XRequestedWith = XRequestedWith;
    }
}
