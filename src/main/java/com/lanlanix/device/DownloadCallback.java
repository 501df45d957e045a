/*
 * Takes the HTTP response for a downloaded package and streams its body into the given file,
 * reporting progress as it goes. It then passes the saved path and the extension code to
 * JniImp.update, and gives the resulting byte arrays to DeviceController.storePacks. A transport
 * failure or a non-success status is reported once through the listener's onError. The listener
 * sees download progress only in the 0 to 30 range.
 */
package com.lanlanix.device;

import com.lanlanix.device.listener.ProgressListener;
import com.lanlanix.device.util.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadCallback implements okhttp3.Callback {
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
    public final void onFailure(okhttp3.Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        LogUtil.i("onFailure:" + e.getMessage());
        listener.onError("\u4e0b\u8f7d\u5931\u8d25");
    }

    @Override
    public final void onResponse(okhttp3.Call call, Response response) throws IOException {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // A successful response with no body returns without calling the listener or the
        // controller.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body == null) return;
            long length = body.contentLength();
            DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(file));
            try {
                InputStream input = body.byteStream();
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
                        // When the length is unknown (zero or negative), percent stays equal to
                        // progress, so nothing is reported. With length 2048, the first 1024-byte
                        // chunk gives 100*1024/2048 = 50.
                        int percent = length > 0 ? (int) ((100 * total) / length) : progress;
                        // Reports only when the whole percentage changes; a percentage of 50 is
                        // passed on as 50*3/10 = 15.
                        if (progress != percent) {
                            // the download is reported as 0-30 of the overall progress
                            listener.onProgress((percent * 3) / 10);
                            progress = percent;
                        }
                        dataOutputStream.flush();
                    }
                } catch (Throwable throwable) {
                    // closeFinally closes the stream, adds any close error to the original
                    // throwable as suppressed, and the original is then rethrown.
                    CloseableKt.closeFinally(input, throwable);
                    throw throwable;
                }
                CloseableKt.closeFinally(input, null);
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(dataOutputStream, throwable);
                throw throwable;
            }
            CloseableKt.closeFinally(dataOutputStream, null);
            String absolutePath = file.getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(absolutePath, "downloadFile.absolutePath");
            String extCode = this.extCode;
            Intrinsics.checkNotNullExpressionValue(extCode, "extCode");
            // Runs only after both streams are closed, so the native code reads the complete file.
            byte[][] result = JniImp.INSTANCE.update(absolutePath, extCode);
            callback.storePacks(result);
        } else {
            // The body is not read on this path, so the response is closed explicitly.
            response.close();
            listener.onError("\u4e0b\u8f7d\u5931\u8d25");
        }
    }
}
