/*
 * Builders that accept parameters as a whole map or one key at a time, returning the builder for
 * chaining.
 */
package com.ralravo.project.tx_poi.network;

import java.util.Map;

public interface HasParamsable {

    OkHttpRequestBuilder params(Map<String, String> params);

    OkHttpRequestBuilder addParams(String key, String val);
}
