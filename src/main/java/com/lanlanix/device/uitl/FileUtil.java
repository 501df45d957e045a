/*
 * Provides file and network helpers: createOrExistsFile makes sure a regular file exists, creating
 * missing parent directories first, while download and getVersionCall build OkHttp requests.
 * download enqueues a GET immediately and reports through the caller's Callback. getVersionCall
 * only builds a JSON POST Call and leaves executing it to the caller. Each request uses a new
 * OkHttpClient.
 */
package com.lanlanix.device.uitl;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileUtil {
	public static final FileUtil INSTANCE = new FileUtil();

	private FileUtil() {
	}

	public final boolean createOrExistsFile(File file) {
		if (file == null) return false;
		if (file.exists()) {
			// An existing path counts as success only when it is a regular file, not a directory.
			return file.isFile();
		}
		File parentFile = file.getParentFile();
		// The parent must already exist as a directory or be created here; a path with no parent
		// returns false.
		if (parentFile == null || !(parentFile.exists() ? parentFile.isDirectory() : parentFile.mkdirs())) {
			return false;
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 发送异步get请求，下载文件
	 * @param url 下载地址
	 * @param responseCallback 结果回调
	 */
	public final void download(String url, Callback responseCallback) {
		Request request = new Request.Builder()
				.url(url)
				.build();
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		// 异步请求
		call.enqueue(responseCallback);
	}

	/**
	 * 发送Post请求，获取Call，可自定义 okhttp enqueue请求
	 * @param sn 设备SN码
	 * @param type 设备类型
	 * @param version 版本号
	 * @return Call
	 */
	public final Call getVersionCall(String sn,
	                                 String type,
	                                 String version) throws JSONException {
		OkHttpClient client = new OkHttpClient();
		JSONObject json = new JSONObject();
		json.put("device_sn", sn);
		json.put("device_type", type);
		json.put("version_num", version);
		// The body is the JSON text with the serial number, type and version as fields.
		RequestBody requestBody = RequestBody.Companion.create(
				json.toString(),
				MediaType.Companion.get("application/json; charset=utf-8")
		);
		Request request = new Request.Builder()
				.url("https://device-service.example/api/version/get")
				.post(requestBody)
				.build();
		// 返回call
		return client.newCall(request);
	}

}
