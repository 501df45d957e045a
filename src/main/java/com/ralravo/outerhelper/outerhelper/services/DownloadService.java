/*
 * A bound foreground service that shows one progress notification while tiles download. onCreate
 * sets up the notification manager and builder, creates a channel on Android O and later, posts
 * the first notification and enters the foreground. A client binds, gets the instance through
 * LocalBinder, calls updateProgress repeatedly, then calls onDownloadFinished or
 * cancelNotification to remove the notification and leave the foreground. Every other method uses
 * the manager and builder that onCreate assigns, so onCreate must run first.
 */
package com.ralravo.outerhelper.outerhelper.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.ralravo.outerhelper.outerhelper.R;

public class DownloadService  extends Service {
    /**
     * Notification 标识
     */
    public static final int NOTIFICATION_ID = 110;
    /**
     * Log 标识
     */
    private static final String TAG = DownloadService.class.getSimpleName();

    private NotificationManager notificationManager;

    public Notification.Builder notificationBuilder;

    private DownloadService.LocalBinder binder = new DownloadService.LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns the enclosing service itself, so a bound client in the same process calls its
     * methods directly instead of through messages.
     */
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
    /**
     * 下载进度变化;<br/>
     *
     * @param fileName 文件名称
     * @param percent  已下载数量
     * @param allsize  总数量
     */
    public void updateProgress(String fileName, int percent, int allsize) {
        // The percent parameter is used as a count, not a percentage: with percent 3 and allsize
        // 10 the title reads "3/10" and the bar is 3/10 full.
        notificationBuilder.setContentText("正在下载瓦片");
        notificationBuilder.setContentTitle(percent + "/" + allsize);
        notificationBuilder.setProgress(allsize, percent, false);
            // Posting again with the same tag "map" and id replaces the earlier tagged
            // notification instead of adding a new one.
            notificationManager.notify("map",NOTIFICATION_ID, notificationBuilder.build());

    }
    public void cancelNotification() {
        notificationManager.cancel("map",NOTIFICATION_ID);
        stopForeground(true);
    }
    public void onDownloadFinished() {

        // Shows a finished state and then cancels it straight away, so the finished state may only
        // flash briefly.
        notificationBuilder.setContentText("");
        notificationBuilder.setContentTitle("下载完成");
        notificationBuilder.setProgress(0, 0, false);
        notificationManager.notify("map",NOTIFICATION_ID, notificationBuilder.build());
        notificationManager.cancel("map",NOTIFICATION_ID);
        stopForeground(true);
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.outer_logo))
                .setContentTitle("正在下载瓦片")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.outer_logo)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
        // On Android O and later a notification without a channel is not shown, so the channel is
        // created first and the builder is bound to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O 及以上需要通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "map", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder.setChannelId(String.valueOf(NOTIFICATION_ID));
        }

        Notification notification = notificationBuilder.build();
        // This notification has no tag, so it is a different entry from the "map" ones;
        // stopForeground(true) removes it because it is the foreground notification.
        notificationManager.notify(NOTIFICATION_ID, notification);
        startForeground(NOTIFICATION_ID, notification);
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // If the user swipes the app's task away, the notification is cleared and the service
        // leaves the foreground.
        onDownloadFinished();

        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
