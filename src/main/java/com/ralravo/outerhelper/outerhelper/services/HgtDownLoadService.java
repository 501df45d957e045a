/*
 * A bound service that downloads zipped HGT files, unpacks each one and copies the unpacked file
 * into the HGT directory, reporting each stage to one optional DownloadListener. startDownload
 * adds a file name to downloadUrls only when HgtUtils.hasHgtFile(downloadUrls, filename, false)
 * returns true, then starts FileDownloader. When a download completes, the callback reports
 * success, runs unzipAndMove on the same thread, then calls finishDownload. If the download fails,
 * the callback reports the error and calls finishDownload. finishDownload removes the name from
 * the list, and once the list is empty it clears the service reference in DataBasesTools and stops
 * the service; onDestroy clears that reference too.
 */
package com.ralravo.outerhelper.outerhelper.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import databases.DataBasesTools;
import com.ralravo.outerhelper.outerhelper.utils.FileDownloader;
import com.ralravo.outerhelper.outerhelper.utils.HgtUtils;
import com.ralravo.project.tx_common_util.utils.FileUtil2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.zeroturnaround.zip.ZipUtil;

public class HgtDownLoadService extends Service {

    public  Notification.Builder notificationBuilder;

    /**
     * Log 标识
     */
    private static final String LOG_TAG = "TAG";

    /**
     * Holds file names, not URLs, of downloads in progress. startDownload adds them and
     * finishDownload removes them through HgtUtils.
     */
    public ArrayList<String> downloadUrls = new ArrayList<>();

    private HgtDownLoadService.LocalBinder binder = new HgtDownLoadService.LocalBinder();

    /**
     * Returns the live list, so changes made by a caller affect the service's queue.
     */
    public ArrayList<String> getDownloadUrls() {
        return downloadUrls;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationBuilder = new Notification.Builder(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataBasesTools.instance.setHgtService(null);
    }

    /**
     * May be null or replaced at any time. Every callback copies it into a local variable before
     * the null check, so it is read only once per report.
     */
    public DownloadListener listener = null;

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Replaced on every unzipAndMove call, because a cancelled Timer cannot schedule again.
     */
    private  Timer timer;

    public class LocalBinder extends Binder {
        public HgtDownLoadService getService() {
            return HgtDownLoadService.this;
        }
    }

    public interface DownloadListener{
        void onDownloadSuccess( File file);
        void onUnzipSuccess( File file);
        void onUnzipError( String msg, String fileName);
        void onCompressing( String fileName, String compress);
        void onProgress(int progress, String fileName,String status,double receiveFileSize,double totalSize);
        void onDownloadError( Exception ec,String fileName);
    }

    /**
     * Stops the service only once the last queued name has been removed; a download that is still
     * running keeps the service alive.
     */
    private void finishDownload(String filename){
        HgtUtils.INSTANCE.removeHgtFile(downloadUrls, filename);
        if (downloadUrls.size()==0){
            DataBasesTools.instance.setHgtService(null);
            stopSelfSafely();
        }
    }

    /**
     * stopSelf is wrapped so that a failure is only logged and cannot escape into the download
     * callback that called it.
     */
    public void stopSelfSafely() {
        try {
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onCompressing fires only if unpacking and copying take longer than 200 ms. Every exit path
     * cancels the timer before reporting, so a job that finishes in 150 ms never reports
     * compressing. When it does fire, it runs on the Timer's own thread.
     */
    public void unzipAndMove(File file, String hgtName){
        // 每次解压用一个新的 Timer（取消过的 Timer 不能再用）
        timer = new Timer();
        // 解压开始后通知监听器正在解压
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DownloadListener listener1 = listener;
                if(listener1!=null){
                    listener1.onCompressing( hgtName+".zip", "compress");
                }
            }
        }, 200);

        //解压 -> 然后拷贝 -> 然后删除解压文件缓存
        File unzipDir = new File(DataBasesTools.instance.getHgtUnzipPath());
        try {
            // ZipUtil reports failures as unchecked exceptions, so RuntimeException is caught here
            // and the method returns without copying anything.
            ZipUtil.unpack(file, unzipDir);
        } catch (RuntimeException e) {
            timer.cancel();
            DownloadListener listener1 = listener;
            if(listener1!=null){
                listener1.onUnzipError( "文件解压异常，请重试", hgtName+".zip");
            }
            e.printStackTrace();
            return;
        }
        // The archive must unpack to an entry named exactly hgtName directly under the unzip
        // directory; any other layout takes the error branch below.
        File unzippedHgt = new File(unzipDir.getPath()+"/"+hgtName);
        File hgtDir = new File(DataBasesTools.instance.getHgtPath());

        if (unzippedHgt.exists()){
            try {
                // The unpacked file is deleted only after the copy succeeds. onUnzipSuccess
                // receives the target directory, not the copied file.
                FileUtil2.copy(unzippedHgt,hgtDir);
                FileUtil2.delete(unzippedHgt.getPath());
                timer.cancel();
                DownloadListener listener1 = listener;
                if(listener1!=null){
                    listener1.onUnzipSuccess( hgtDir);
                }
            } catch (IOException e) {
                timer.cancel();
                DownloadListener listener1 = listener;
                if(listener1!=null){
                    listener1.onUnzipError( "文件解压异常，请重试", hgtName+".zip");
                }
                e.printStackTrace();
            }
        }else{
            timer.cancel();
            DownloadListener listener1 = listener;
            if(listener1!=null){
                listener1.onUnzipError( "文件解压异常，请重试", hgtName+".zip");
            }
        }


    }

    /**
     * If hasHgtFile returns false, the call does nothing at all: no listener callback and no
     * download.
     */
    public void startDownload(String urlHgt, String hgtName, String filename, double hgtSize){
        //加入下载队列
        if (HgtUtils.INSTANCE.hasHgtFile(downloadUrls,filename,false)){
            downloadUrls.add(filename);

            FileDownloader.getInstance().downloadFile(urlHgt, DataBasesTools.instance.getHgtDownloadPath(), filename, new FileDownloader.DownloadListener() {
                @Override
                public void onComplete(File file) {
                    DownloadListener listener1 = listener;
                    if(listener1!=null){
                        listener1.onDownloadSuccess( file);
                    }
                     // Unpacking runs before finishDownload, so the name stays queued, and the
                     // service stays running, until unpacking and copying end.
                     unzipAndMove(file, hgtName);
                    finishDownload(filename);
                }

                @Override
                public void onProgress(int pro, double loadedSize) {
                    // Converts bytes to MiB: 5242880 bytes gives 5.0. The total passed on is the
                    // caller's hgtSize, unchanged.
                    double fileSize = loadedSize/1024/1024;

                    DownloadListener listener1 = listener;
                    if(listener1!=null){
                        listener1.onProgress( pro, filename, "download", fileSize, hgtSize);
                    }
                }

                @Override
                public void onError(Exception e) {
                    DownloadListener listener1 = listener;
                    if(listener1!=null){
                        listener1.onDownloadError( e, filename);
                    }
                    // A failed download is also removed from the queue, so the service can still
                    // stop once nothing is left.
                    finishDownload(filename);
                    e.printStackTrace();
                }
            });
        }
    }
}
