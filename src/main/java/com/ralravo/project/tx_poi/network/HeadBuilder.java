/*
 * Sends a HEAD request through OtherRequest; unlike GetBuilder.build, it does not append params to
 * url.
 */
package com.ralravo.project.tx_poi.network;

public class HeadBuilder extends GetBuilder {

    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }

}
