/*
 * Handles the update-check HTTP reply. When the JSON code is 10000, it reads the download url and
 * ext_code from the data object and starts a download. That DownloadCallback writes into the same
 * file and reports to the same listener and controller. Otherwise, the server's message or a fixed
 * error string goes to onError.
 */
package com.lanlanix.device;

import com.lanlanix.device.listener.ProgressListener;
import com.lanlanix.device.uitl.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UpdateCheckCallback implements okhttp3.Callback {
    public final ProgressListener listener;
    public final File file;
    public final DeviceController callback;

    public UpdateCheckCallback(ProgressListener listener, File file, DeviceController callback) {
        this.listener = listener;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        listener.onError("\u7f51\u7edc\u9519\u8bef");
    }

    @Override
    public final void onResponse(okhttp3.Call call, Response response) throws IOException {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        ResponseBody body = response.body();
        // A null body ends the call without notifying the listener.
        if (body != null) {
            String json = body.string();
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.optInt("code") == 10000) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // optString yields an empty string for a missing key, and a missing data
                    // object throws inside the try and lands in the catch below.
                    String url = data.optString("url");
                    String extCode = data.optString("ext_code");
                    FileUtil fileUtil = FileUtil.INSTANCE;
                    Intrinsics.checkNotNullExpressionValue(url, "url");
                    fileUtil.download(url, new DownloadCallback(listener, file, extCode, callback));
                    return;
                }
                // Any other code reports the server's message field.
                listener.onError(jsonObject.optString("message"));
            } catch (Exception ex) {
                ex.printStackTrace();
                listener.onError("\u7f51\u7edc\u9519\u8bef");
            }
        }
    }
}
