package com.lanlanix.device;

import com.lanlanix.device.listener.ProgressListener;
import com.lanlanix.device.uitl.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import p.d3.x.l0;

import s.f0;
import s.g0;

public final class UpdateCheckCallback implements s.f {
    public final ProgressListener listener;
    public final File file;
    public final DeviceController callback;

    public UpdateCheckCallback(ProgressListener listener, File file, DeviceController callback) {
        this.listener = listener;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public final void onFailure(s.e call, IOException e) {
        l0.p(call, "call");
        l0.p(e, "e");
        listener.onError("\u7f51\u7edc\u9519\u8bef");
    }

    @Override
    public final void onResponse(s.e call, f0 response) throws IOException {
        l0.p(call, "call");
        l0.p(response, "response");
        g0 body = response.E();
        if (body != null) {
            String json = body.Q();
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.optInt("code") == 10000) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String url = data.optString("url");
                    String extCode = data.optString("ext_code");
                    FileUtil fileUtil = FileUtil.INSTANCE;
                    l0.o(url, "url");
                    fileUtil.download(url, new DownloadCallback(listener, file, extCode, callback));
                    return;
                }
                listener.onError(jsonObject.optString("message"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
