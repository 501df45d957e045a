/*
 * Downloads a URL into a named file on OkHttp's callback thread, reporting progress, completion or
 * errors to a listener, and can also extract a video's first sync frame. A lazily created shared
 * instance holds the client and the in-flight call. cancelDownload cancels that call and drops the
 * shared instance, so the next getInstance builds a new downloader.
 */
package com.ralravo.outerhelper.outerhelper.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    /**
     * Created on demand by getInstance and set back to null by cancelDownload.
     */
    private static FileDownloader instance;

    private OkHttpClient client;

    /**
     * Holds the call started by the latest downloadFile. A new download replaces it, so
     * cancelDownload only reaches the most recent one.
     */
    private Call currentCall = null;

    /**
     * Read by the copy loop, which only keeps writing while this is true.
     */
    private boolean downloading = false;

    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private FileDownloader() {
        client = new OkHttpClient();
        client.newBuilder().connectTimeout(10L, TimeUnit.SECONDS);
    }

    /**
     * The first call, or the first call after cancelDownload, builds a fresh downloader with a new
     * client.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }
    /**
     * Its methods are invoked from the OkHttp callback thread, not the caller's thread.
     */
    public interface DownloadListener {
        void onComplete(File file);

        void onProgress(int progress,double size);

        void onError(Exception e);
    }

    /**
     * Callers still holding the old instance keep it, but getInstance will return a new one.
     */
    public void cancelDownload(){
        instance = null;
        if(currentCall!=null) {

            currentCall.cancel();
            currentCall = null;
        }
    }

    /**
     * Returns at once. All file work and listener calls happen later inside the enqueued callback.
     */
    public void downloadFile(String url, String dirPath, String fileName, DownloadListener listener) {
        Request request= new Request.Builder()
                .url(url)
                .build();

        currentCall = client.newCall(request);
        downloading = true;
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures and cancelled calls end here, before any file is opened.
                listener.onError(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If cancelDownload cleared the field while this response was pending, the field
                // is set back to this call so a later cancel can still reach it.
                if (currentCall == null) {
                    currentCall = call;
                    downloading = true;
                }
                int start;
                InputStream is = null;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;

                long total = 0;
                // The directory tree is created first, and an existing file with the same name is
                // overwritten when the stream opens.
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                try {
                    // A non-2xx status reaches onError through the catch below, before the output
                    // file is opened.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response code " + response.code());
                    }
                    is = response.body().byteStream();
                    long length = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    while ((start = is.read(buf)) != -1 && downloading) {
                        fos.write(buf, 0, start);
                        total += start;
                        // The percentage uses float math, so 512000 of 1024000 bytes gives 50.
                        int progress = (int) ((total * 1.0f / length) * 100);
                        // The second value is the size File.length reports for the partly written
                        // file.
                        listener.onProgress(progress,file.length());
                    }
                    fos.flush();
                    listener.onComplete(file);
                } catch (Exception e) {
                    listener.onError(e);
                } finally {
                    try {
                        // Runs on both success and error paths, so the streams are closed either
                        // way.
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
     /**
      * Returns the sync frame closest to time 0, or null when the source is rejected with
      * IllegalArgumentException. The retriever is released on every path.
      */
     public Bitmap getVideoFrame(String uri) throws IOException {
        Bitmap bitmap;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // Assume this is a corrupt video file.
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            retriever.release();
        }
        return bitmap;
    }
}
