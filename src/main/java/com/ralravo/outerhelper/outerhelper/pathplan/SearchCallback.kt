/*
 * Generic callback that receives one search result of type T.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

interface SearchCallback<T> {

    /**
     * 请求返回
     */
    fun searchResult(result: T)

}
