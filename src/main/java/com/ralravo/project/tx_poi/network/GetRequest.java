package com.ralravo.project.tx_poi.network;

import java.util.Map;

import s.d0;
import s.e0;

public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }

    /**
     * A GET sends no body, and buildRequest ignores its requestBody argument.
     */
    @Override
    protected e0 buildRequestBody() {
        return null;
    }

    @Override
    protected d0 buildRequest(e0 requestBody) {
        return builder.g().b();
    }
}
