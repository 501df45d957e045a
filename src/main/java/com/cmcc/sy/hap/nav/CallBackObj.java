/*
 * Forwards each received differential correction (RTCM) data chunk to the handler registered in
 * CallbackRegistry, and keeps a small file log beside it. rtcm counts every call and logs the
 * length, the status and a hex dump of the bytes before it forwards them. offerLog decodes log
 * messages and adds them to the static logQueue. A background thread started by startLogWriter
 * takes entries off that queue and writes them to one file per day. Each time that thread opens a
 * new day's file, it deletes older log files.
 */
package com.cmcc.sy.hap.nav;

import com.cmcc.sy.hap.inner.SdkLogger;
import com.cmcc.sy.hap.puzzle.StringUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 差分数据回调和简单的日志打印聚合类
 *
 */
public class CallBackObj {
    private static final String TAG = CallBackObj.class.getName();

    /**
     * 差分数据接收次数
     */
    private static AtomicLong rtcmReceiveCount = new AtomicLong(0);
    private static AtomicLong rtcmDecodenErrCount = new AtomicLong(0);
    private static AtomicLong rtcmCrcErrCount = new AtomicLong(0);
    /**
     * 日志组件是否已启动
     */
    private static AtomicBoolean logWriterStarted = new AtomicBoolean();
    /**
     * 日志队列
     */
    static Queue<String> logQueue = new LinkedBlockingQueue<>();
    public static native void printLog();

    private static String HEX_DIGITS = "0123456789ABCDEF";
    /**
     * Turns each byte into two uppercase hex digits and a space; for example {0x3C, -1} gives "3C
     * FF ", and null or empty input gives "". Masking with 0xF0 before the shift stops sign
     * extension, so -1 gives 15 for the high digit.
     */
    static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        String v = "";
        for (int i = 0; i < bytes.length; i++) {
            int num = 0;
            num = (bytes[i] & 0XF0) >> 4;
            v += String.valueOf(HEX_DIGITS.charAt(num));
            num = bytes[i] & 0X0F;
            v += String.valueOf(HEX_DIGITS.charAt(num));
            v += " ";
        }
        return v;
    }

    /**
     * Null or empty data is dropped. Otherwise the bytes are decoded as UTF-8 and queued as they
     * are, with no newline added, so entries are written one after another in the file.
     */
    public void offerLog(byte[] data, int cqueueSize) {
        if (data==null||data.length<=0){
            return;
        }
        String content = "";
        content = new String(data, Charset.forName("UTF-8"));
        String text = "SdkCLog=>" + content;
        logQueue.add(content);
    }

    /**
     * The counter goes up on every call, whatever the status. After logging, the registered
     * callback takes priority over the consumer. If neither is set, the data is only logged.
     */
    public void rtcm(byte[] rtcmData,int len,int status) {
        rtcmReceiveCount.incrementAndGet();
        if (status == 2001) {
            // This message is logged only when status is 2001 and len is below 50. Any other
            // status logs the bytes as a warning text.
            if (len < 50) {
                SdkLogger.i(TAG, "Login Success!");
            }
        } else {
            try {
                // Decodes with the platform default charset; if rtcmData is null this throws, and
                // the error message is logged instead.
                String tip = new String(rtcmData);
                SdkLogger.w(TAG, tip);
            } catch (Exception e) {
                SdkLogger.e(TAG, e.getMessage());
            }
        }
        SdkLogger.d("rtcmReceiveTimes:" + rtcmReceiveCount.get() + ", rtcm len:" +
                len + ", status:" + status);
        // Dumps the whole array, not just the first len bytes.
        SdkLogger.d("rtcmData_hex:" + toHexString(rtcmData));
        if (CallbackRegistry.getCallback() != null) {
            CallbackRegistry.getCallback().rtcmConsumer(rtcmData, len, status);
        } else if (CallbackRegistry.getConsumer() != null) {
            CallbackRegistry.getConsumer().accept(rtcmData, len, status);
        }
    }

    /**
     * Resets only the receive count.
     */
    public static void resetRtcmCount() {
        rtcmReceiveCount.set(0);
    }

    /**
     * 清理7天前的日志，然后把队列中的日志追加写入当天的日志文件。
     */
    private static void writeLogs(String dir) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Each pass covers one day: delete old files, open today's file, drain the queue until the
        // date changes, close the file, then start again. The only exit is the return in the inner
        // catch.
        while (true) {
        FileOutputStream out = null;
        String day = "";
        try {

            // Changes the default time zone for the whole JVM, not just for this thread.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Date nowDate = calendar.getTime();
            day = format.format(nowDate);

            //遍历删除7天前的日志
            File logsDir = new File(dir);
            File[] files;
            files = logsDir.listFiles();

            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isFile()) {
                        String name = f.getName();
                        if (StringUtils.contains(name, "cmccAndroidSdkLog_")) {
                            String dateStr = StringUtils.replace(name, "cmccAndroidSdkLog_", "");
                            dateStr = StringUtils.replace(dateStr, ".txt", "");
                            try {
                                //去掉分、秒、毫秒
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                Date now0clock = calendar.getTime();
                                // A name that does not parse as a date throws here, and that file
                                // is kept.
                                Date date = format.parse(dateStr);
                                long diff = now0clock.getTime() - date.getTime();
                                // 7天
                                if (diff >= 604800000L) {
                                    f.delete();
                                }
                            } catch (Exception pe) {
                                pe.getMessage();
                            }
                        }
                    }
                }
            }
            // dir already ends with "/", added by startLogWriter.
            String todayFile = dir + "cmccAndroidSdkLog_" + format.format(nowDate) + ".txt";
            File f = new File(todayFile);
            if (!f.exists()) {
                f.createNewFile();
            }
            // Opened in append mode, so writing again later the same day adds to the existing
            // file. If any earlier step throws, out stays null and queued lines are taken off the
            // queue but not written.
            out = new FileOutputStream(f, true);
        } catch (Exception e) {
            e.getMessage();
        }
        // This loop exits on an exception or when the date changes. It checks the queue once a
        // second while the queue is empty.
        while (true) {
            try {
                // If the setup failed before day was assigned, day is "", so this breaks at once
                // and the next pass retries.
                if (!day.equals(format.format(new Date()))) {
                    break;
                }
                // Sleeps one second when the queue is empty. When it is not empty, entries are
                // written one per iteration with no pause.
                if (logQueue.isEmpty()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ig) {
                        ig.getMessage();
                    }
                } else {
                    String lineToAppend = logQueue.poll();
                    try {
                        if (out != null) {
                            try {
                                // Encodes with the platform default charset.
                                out.write(lineToAppend.getBytes());
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    } finally {
                        String log = "lineToAppend=>" + lineToAppend;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                return;
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        }
    }

    static void startLogWriter(String dir) {
        if (StringUtils.isEmpty(dir)) {
            return;
        }
        // The flag makes later calls return early. The writer thread keeps running writeLogs for
        // as long as its loop lasts.
        if (logWriterStarted.get()) {
            return;
        }
        logWriterStarted.set(true);
        final String finalDir = dir + "/";
        Executors.newSingleThreadExecutor().execute(() -> {
            writeLogs(finalDir);
        });
    }

}
