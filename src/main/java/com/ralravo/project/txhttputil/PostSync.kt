package com.ralravo.project.txhttputil

import okhttp3.RequestBody

/**
 * 同步 POST，返回响应字符串
 */
fun _postSync(url: String, body: RequestBody): String = HttpClient.postBody(url, body)
