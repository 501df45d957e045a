package com.lanlanix.device;

import com.lanlanix.device.listener.ProgressListener;
import com.lanlanix.device.uitl.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import p.a3.c;
import p.d3.x.l0;

import s.f0;
import s.g0;

public final class DownloadCallback implements s.f {
    public final ProgressListener listener;
    public final File file;
    public final String extCode;
    public final DeviceController callback;

    public DownloadCallback(ProgressListener listener, File file, String extCode, DeviceController callback) {
        this.listener = listener;
        this.file = file;
        this.extCode = extCode;
        this.callback = callback;
    }

    @Override
    public final void onFailure(s.e call, IOException e) {
        l0.p(call, "call");
        l0.p(e, "e");
        LogUtil.INSTANCE.i("onFailure:" + e.getMessage());
        listener.onError("\u4e0b\u8f7d\u5931\u8d25");
    }

    @Override
    public final void onResponse(s.e call, f0 response) throws IOException {
        l0.p(call, "call");
        l0.p(response, "response");
        if (response.a0()) {
            g0 body = response.E();
            if (body == null) return;
            long length = body.l();
            DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(file));
            ProgressListener progressListener = listener;
            try {
                InputStream input = body.a();
                try {
                    long total = 0;
                    byte[] buffer = new byte[1024];
                    int progress = 0;
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        dataOutputStream.write(buffer, 0, read);
                        total += read;
                        int percent = (int) ((100 * total) / length);
                        if (progress != percent) {
                            // the download is reported as 0-30 of the overall progress
                            progressListener.onProgress((percent * 3) / 10);
                            progress = percent;
                        }
                        dataOutputStream.flush();
                    }
                } catch (Throwable throwable) {
                    c.a(input, throwable);
                    throw throwable;
                }
                c.a(input, null);
            } catch (Throwable throwable) {
                c.a(dataOutputStream, throwable);
                throw throwable;
            }
            c.a(dataOutputStream, null);
            String absolutePath = file.getAbsolutePath();
            l0.o(absolutePath, "downloadFile.absolutePath");
            String extCode = this.extCode;
            l0.o(extCode, "extCode");
            byte[][] result = JniImp.INSTANCE.update(absolutePath, extCode);
            callback.storePacks(result);
        }
    }
}
