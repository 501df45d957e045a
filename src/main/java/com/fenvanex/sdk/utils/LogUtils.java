/*
 * Sends tagged log messages to Android logcat and, through a single background worker thread,
 * appends them to text files under an Rtcm directory in external storage, alongside raw byte dumps
 * and timestamped data lines. Public level methods build a message, prefixed with the thread id
 * and calling source location, pass it to print for logcat and queue a file-writing task on the
 * shared executor. Each task type keeps its own static writer that is opened lazily on the worker
 * thread; the two log-file writers are closed whenever no further tasks are waiting in the shared
 * queue. The isDebug flag gates every level method, while the crash handler path writes to the
 * error file regardless of it.
 */
package com.fenvanex.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 调试打印及保存文件的工具类
 */
public class LogUtils {
    /**
     * Levels 1 to 5 rise in severity; print and levelName switch on these exact values, so any
     * other number reaches no logcat call and is labelled DEFAULT in files.
     */
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    /**
     * Public and mutable, and read by isLoggable on each call, so setting it false stops both
     * logcat output and log-file writes from the level methods; the crash handler and the savaData
     * and savaRtcm paths do not consult it.
     */
    public static boolean isDebug = true;//为true时打印日志和保存到本地
    private static final String GLOBAL = "GLOBAL";
    public static final String TAGPENG = "TAGPENG";
    /**
     * Used only by writeLog to name the logcat dump, so every call on the same calendar day
     * targets the same log_ file.
     */
    private static SimpleDateFormat mSdf = new SimpleDateFormat("yyyyMMdd");//设置默认时间格式

    /**
     * Unbounded, so submissions never block or get rejected for capacity; the file tasks read its
     * size after each write to tell whether more work is still waiting.
     */
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();//阻塞队列
    //创建线程池
    private static ExecutorService executorService = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, workQueue, new ThreadFactory() {
        // With core and maximum size 1 the pool runs one worker thread, so every file task from
        // this class executes alone and in submission order; this ordering lets the static writers
        // be shared without locking and is what the crash handler relies on when it waits for an
        // empty task.
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r);
        }
    });

    /**
     * Prefixes each file line with month-day and time to the millisecond; in this class it is
     * formatted only inside tasks on the executor thread.
     */
    public static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS");//用来设置打印内容前面的时间格式

    /**
     * Pattern month_day_hour_minute_second, using underscores so it can sit in a file name; the
     * data and RTCM files take it once, when their writer is first opened.
     */
    public static final SimpleDateFormat TIME_FORMAT_LOG =
            new SimpleDateFormat("MM_dd_HH_mm_ss");//用来设置保存文件头文件的时间格式


    /**
     * 是否打印日志，由isDebug决定
     *
     * @param tag
     * @param level
     * @return
     */
    public static boolean isLoggable(String tag, int level) {
        // Tag and level are ignored, so filtering is all-or-nothing on isDebug.
        return isDebug;
    }


    /**
     * 根据级别输出到logcat
     *
     * @param tag
     * @param level
     * @param msg
     * @param t
     */
    private static void print(int level, String tag, String msg, Throwable t) {
        // Levels outside the five constants match no case and produce no logcat output, though
        // callers still queue the same text for the file.
        switch (level) {
            case VERBOSE://根据不同的输出的级别使用不同的输出格式显示
                if (t != null) {
                    Log.v(tag, msg, t);
                } else {
                    Log.v(tag, msg);
                }
                break;

            case DEBUG:
                if (t != null) {
                    Log.d(tag, msg, t);
                } else {
                    Log.d(tag, msg);
                }
                break;

            case INFO:
                if (t != null) {
                    Log.i(tag, msg, t);
                } else {
                    Log.i(tag, msg);
                }
                break;

            case ERROR:
                if (t != null) {
                    Log.e(tag, msg, t);
                } else {
                    Log.e(tag, msg);
                }
                break;

            case WARN:
                if (t != null) {
                    Log.w(tag, msg, t);
                } else {
                    Log.w(tag, msg);
                }
                break;

        }
    }


    /**
     * 打印输出的日志信息样式
     *
     * @param level
     * @param tag
     * @param msg
     * @param t
     * @param stack
     */
    private static void printLoger(int level, String tag, String msg, Throwable t, boolean stack) {
        if (!isLoggable(tag, level)) {//isLoggable为false时忽略日志
            return;
        }
        // Concatenating with an empty string turns a null msg into the text "null"; unlike
        // printLog, no thread id or source location is added.
        String formatLog = "" + msg;
        //将格式化后的信息输入
        print(level, tag, formatLog, t);
        filePrintLog(level, tag, formatLog, t);
    }


    /**
     * 打印输出的日志信息样式
     *
     * @param level
     * @param tag
     * @param msg
     * @param t
     * @param stack
     */
    private static void printLog(int level, String tag, String msg, Throwable t, boolean stack) {
        if (!isLoggable(tag, level)) {//isLoggable为false时忽略日志
            return;
        }
        Thread thread = Thread.currentThread();
        // Frame 4 holds only while exactly one public wrapper sits between this method and the
        // caller; d("T", "hi") from MainActivity.onCreate on thread 2 yields 2|\tat
        // MainActivity.onCreate(MainActivity.java:120)|hi.
        StackTraceElement[] stackTrace = thread.getStackTrace();
        // stackTrace[4] 为调用公开日志方法的位置
        String formatLog = thread.getId() + "|" + getCodeLocation(CodeLocationStyle.FIRST, null, stackTrace[4]) + '|' + msg;
        //将格式化后的信息输入
        print(level, tag, formatLog, t);
        // Logcat and the file receive identical text, the file copy being written later on the
        // executor thread.
        filePrintLog(level, tag, formatLog, t);
        // With stack set, frames from index 5 upward (the caller's callers, outermost last) are
        // each emitted as their own line without a throwable, so a deep stack produces many logcat
        // entries and queued file tasks.
        if (stack) {
            for (int i = 5; i < stackTrace.length; i++) {
                String stackLog = getCodeLocation(CodeLocationStyle.SUBSEQUENT, thread, stackTrace[i]).toString();
                print(level, tag, stackLog, null);
                filePrintLog(level, tag, stackLog, null);
            }
        }
    }


    /**
     * 专门用于输出到Error文件中，多线程操作本地文件
     *
     * @param level
     * @param tag
     * @param msg
     * @param t
     * @param stack
     */
    private static void printError(int level, String tag, String msg, Throwable t, boolean stack) {
        // There is no isDebug check here, so crash reports are written even with logging turned
        // off, and they go to RtcmErrLog.log instead of printlog.log.
        Thread thread = Thread.currentThread();
        StackTraceElement[] stackTrace = thread.getStackTrace();
        // Same fixed frame index and the same thread id|location|message layout as printLog.
        String formatLog = thread.getId() + "|" + getCodeLocation(CodeLocationStyle.FIRST, null, stackTrace[4]) + '|' + msg;
        print(level, tag, formatLog, t);
        //将格式化后的信息输入到error文件中
        filePrintError(level, tag, formatLog, t);
        if (stack) {
            for (int i = 5; i < stackTrace.length; i++) {
                String stackLog = getCodeLocation(CodeLocationStyle.SUBSEQUENT, thread, stackTrace[i]).toString();
                print(level, tag, stackLog, null);
                filePrintError(level, tag, stackLog, null);
            }
        }
    }

    /**
     * Log输出样式类型，用于哪里打印
     */
    public static enum CodeLocationStyle {
        /**
         * 首次打印的标题样式
         */
        FIRST(true, true),
        /**
         * 后续打印的样式
         */
        SUBSEQUENT(true, true);

        /**
         * FIRST and SUBSEQUENT pass the same flags, so both styles render identically; the flags
         * only matter if a constant is given different values.
         */
        private boolean isAt;
        private boolean isSimpleClassName;

        CodeLocationStyle(boolean isAt, boolean isSimpleClassName) {
            this.isAt = isAt;
            this.isSimpleClassName = isSimpleClassName;
        }

        public boolean isAt() {
            return isAt;
        }

        public boolean isSimpleClassName() {
            return isSimpleClassName;
        }
    }


    /**
     * Builds one stack-trace-style line: class com.example.app.MainActivity, method onCreate, file
     * MainActivity.java at 120 gives "\tat MainActivity.onCreate(MainActivity.java:120)". A
     * missing file name appends as null, and frames without line data carry the negative number
     * StackTraceElement reports.
     */
    private static StringBuilder getCodeLocation(CodeLocationStyle style, Thread thread, StackTraceElement stackTraceElement) {
        String className = stackTraceElement.getClassName();
        int lineNumber = stackTraceElement.getLineNumber();
        String methodName = stackTraceElement.getMethodName();
        String fileName = stackTraceElement.getFileName();

        StringBuilder builder = new StringBuilder();
        if (style.isAt()) {
            builder.append("\tat ");
        }
        if (style.isSimpleClassName()) {
            builder.append(getSimpleName(className));
        } else {
            builder.append(className);
        }
        builder.append(".")
                .append(methodName).append("(")
                .append(fileName)
                .append(":")
                .append(lineNumber)
                .append(")");
        return builder;
    }


    private static String getSimpleName(String name) {
        // split takes a regex, hence the escaped dot; "a.b.Outer$Inner" gives "Outer$Inner", and a
        // name with no dot is returned whole.
        String[] split = name.split("\\.");
        String simpleName = split[split.length - 1];
        return simpleName;
    }


    /**
     * Verbose
     */

    public static void v(String tag, String msg, Throwable t) {
        // A throwable passed here goes to both logcat and the file, where its stack trace follows
        // the message.
        printLog(VERBOSE, tag, msg, t, false);
    }

    public static void v(String tag, String msg) {
        printLog(VERBOSE, tag, msg, null, false);
    }

    /**
     * The s-suffixed variants (vs, ds, is, ws) also dump every frame above the caller through the
     * stack loop in printLog.
     */
    public static void vs(String tag, String msg) {
        printLog(VERBOSE, tag, msg, null, true);
    }

    /**
     * Debug
     */
    public static void d(String tag, String msg, Throwable t) {
        printLog(DEBUG, tag, msg, t, false);
    }

    public static void d(String tag, String msg) {
        printLog(DEBUG, tag, msg, null, false);
    }

    public static void ds(String tag, String msg) {
        printLog(DEBUG, tag, msg, null, true);
    }


    /**
     * The single-argument form logs at ERROR under the fixed TAGPENG tag.
     */
    public static void e(String msg) {
        printLog(ERROR, TAGPENG, msg, null, false);
    }

    public static void e(String tag, String msg) {
        printLog(ERROR, tag, msg, null, false);
    }

    public static void e(String tag, String msg, Throwable t) {
        printLog(ERROR, tag, msg, t, false);
    }


    /**
     * Info
     */
    public static void i(String tag, String msg, Throwable t) {
        printLog(INFO, tag, msg, t, false);
    }

    public static void i(String tag, String msg) {
        printLog(INFO, tag, msg, null, false);
    }

    public static void is(String tag, String msg) {
        printLog(INFO, tag, msg, null, true);
    }

    /**
     * ii goes through printLoger, so the message is logged bare, with no thread id or source
     * location prefix.
     */
    public static void ii(String tag, String msg) {
        printLoger(INFO, tag, msg, null, false);
    }

    public static void ii(String tag, String msg, Throwable t) {
        printLoger(INFO, tag, msg, t, false);
    }

    /**
     * warn
     */
    public static void w(String tag, String msg, Throwable t) {
        printLog(WARN, tag, msg, t, false);
    }

    public static void w(String tag, String msg) {
        printLog(WARN, tag, msg, null, false);
    }

    public static void ws(String tag, String msg) {
        printLog(WARN, tag, msg, null, true);
    }


    /**
     * 捕获程序的崩溃
     */
    public static void registerUncaughtExceptionHandler() {
        // Captured before replacing, so the previously installed handler, if any, still receives
        // the crash afterwards.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The stack flag is false, so only the exception's own trace is recorded, not the
                // handler thread's frames.
                printError(ERROR, GLOBAL, "uncaughtException", e, false);
                try {
                    // The empty task is queued behind the error-file writes just submitted;
                    // because the single worker runs tasks in order, get() returns only after
                    // those writes finish, so the file is written before the previous handler
                    // runs. Interruption or failure while waiting is swallowed so the chain still
                    // continues.
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).get();
                } catch (Exception ignored) {
                }
                // Without a previous handler, handling ends here after logging.
                if (defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * 将日志输出到文件中
     *
     * @param level
     * @param tag
     * @param msg
     * @param t
     */
    public static void filePrintLog(int level, String tag, String msg, Throwable t) {
        // Returns at once; the write happens later on the worker thread, so a failure there is
        // only printed and never reported to the caller.
        executorService.submit(new FilePrintRunnableLog(level, tag, msg, t));
    }

    /**
     * Error输出到文件
     *
     * @param level
     * @param tag
     * @param msg
     * @param t
     */
    public static void filePrintError(int level, String tag, String msg, Throwable t) {
        executorService.submit(new FilePrintRunnableError(level, tag, msg, t));
    }


    /**
     * 将数据保存到GGAData+时间的文件中
     *
     * @param tag
     * @param msg
     * @param throwable
     */
    public static void fileSaveData(String tag, String msg, Throwable throwable) {
        // Not gated by isDebug, unlike the level methods.
        executorService.submit(new FileSaveRunnableData(tag, msg, throwable));
    }


    /**
     * 将rtcm数据格式保存
     *
     * @param bytes
     */
    public static void fileSaveRtcm(byte[] bytes) {
        // The array is stored by reference, not copied, so the caller must not modify it until the
        // queued task has written it.
        executorService.submit(new FileSaveRunnableRTCM(bytes));
    }


    /**
     * 根据等级简读等级名称
     *
     * @param level
     * @return
     */
    public static String levelName(int level) {
        // Feeds only the level column of file lines; logcat shows the level through the Log method
        // chosen in print.
        switch (level) {
            case VERBOSE:
                return "VERBOSE";

            case DEBUG:
                return "DEBUG";

            case INFO:
                return "INFO";

            case WARN:
                return "WARN";

            case ERROR:
                return "ERROR";

            default:
                return "DEFAULT";
        }
    }

    /**
     * 多线程，将日志输出到本地
     */
    private static final class FilePrintRunnableLog implements Runnable {
        /**
         * Holds one log call's values until run writes them on the executor thread.
         */
        private int level;
        private String tag;
        private String msg;
        private Throwable t;

        @Override
        public void run() {
            boolean exception = false;
            try {
                // The writer is static and shared by all tasks of this type; it is opened in
                // append mode on first use or after a previous task closed it, so the file grows
                // across runs. If opening fails, the exception is caught below and the next task
                // retries.
                if (printWriter == null) {
                    String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();//获取设备的根目录
                    File fileDri = new File(sdCard + "/Rtcm");//创建目录：Rtcm
                    if (!fileDri.exists()) {//如果目录不存在则创建
                        // mkdir creates only the last directory level, and its result is not
                        // checked; a failure shows up when the stream is opened.
                        fileDri.mkdir();
                    }
                    File file = new File(fileDri.getAbsolutePath() + File.separator + "printlog.log");
                    printWriter = new PrintWriter(new FileOutputStream(file, true));
                }

                // Each entry reads |LEVEL|MM-dd HH:mm:ss.SSS|tag|message, with any throwable's
                // stack trace written directly after the message, before the line break.
                printWriter.print("|");
                printWriter.print(LogUtils.levelName(level));
                printWriter.print("|");
                printWriter.print(TIME_FORMAT.format(new Date()));
                printWriter.print("|");
                printWriter.print(tag);
                printWriter.print("|");
                printWriter.print(msg);
                if (t != null) {
                    t.printStackTrace(printWriter);
                }
                printWriter.println();
                // PrintWriter swallows write errors instead of throwing, so only a failure to open
                // the file reaches the catch below.
                printWriter.flush();
            } catch (IOException e) {
                exception = true;
                e.printStackTrace();
            }

            // Close the writer when the queue is empty or writing failed
            if (workQueue.size() < 1 || exception) {
                // This task is already off the queue, so the size counts only tasks still waiting,
                // of any type; with three calls queued together, the file stays open for the first
                // two, closes after the third, and the next call reopens it.
                if (printWriter != null) {
                    printWriter.close();
                    printWriter = null;
                }
            }
        }

        private static PrintWriter printWriter;

        private FilePrintRunnableLog(int level, String tag, String msg, Throwable t) {
            this.level = level;
            this.tag = tag;
            this.msg = msg;
            this.t = t;
        }
    }


    /**
     * 多线程专门输出Error的日志到文件中
     */
    private static final class FilePrintRunnableError implements Runnable {
        /**
         * Same lifecycle and line layout as FilePrintRunnableLog, but with its own static writer,
         * so the error file and printlog.log can be open at the same time.
         */
        private int level;
        private String tag;
        private String msg;
        private Throwable t;

        @Override
        public void run() {
            boolean exception = false;
            try {
                if (printWriter == null) {
                    String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();//获取设备的根目录
                    File fileDri = new File(sdCard + "/Rtcm");//创建目录：Rtcm
                    if (!fileDri.exists()) {//如果目录不存在则创建
                        fileDri.mkdir();
                    }
                    File file = new File(fileDri.getAbsolutePath() + File.separator + "RtcmErrLog.log");
                    printWriter = new PrintWriter(new FileOutputStream(file, true));
                }

                printWriter.print("|");
                printWriter.print(LogUtils.levelName(level));
                printWriter.print("|");
                printWriter.print(TIME_FORMAT.format(new Date()));
                printWriter.print("|");
                printWriter.print(tag);
                printWriter.print("|");
                printWriter.print(msg);
                if (t != null) {
                    t.printStackTrace(printWriter);
                }
                printWriter.println();
                printWriter.flush();
            } catch (IOException e) {
                exception = true;
                e.printStackTrace();
            }

            // Close the writer when the queue is empty or writing failed
            if (workQueue.size() < 1 || exception) {
                // The queue is shared with every other task type, so a waiting log or data task
                // also keeps this file open.
                if (printWriter != null) {
                    printWriter.close();
                    printWriter = null;
                }
            }
        }

        private static PrintWriter printWriter;

        private FilePrintRunnableError(int level, String tag, String msg, Throwable t) {
            this.level = level;
            this.tag = tag;
            this.msg = msg;
            this.t = t;
        }
    }


    /**
     * 多线程将Data数据输出保存到文件
     */
    private static final class FileSaveRunnableData implements Runnable {
        /**
         * Data lines carry no level or tag column; each reads |MM-dd HH:mm:ss.SSS|message.
         */
        private String tag;
        private String msg;
        private Throwable t;

        @Override
        public void run() {
            try {
                // Once opened, this writer is never closed or reset, so the timestamp in the file
                // name is fixed at the first successful open and later tasks keep appending to
                // that one file.
                if (printWriter == null) {
                    String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();//获取设备的根目录
                    File fileDri = new File(sdCard + "/Rtcm");//创建目录：Rtcm
                    if (!fileDri.exists()) {//如果目录不存在则创建
                        fileDri.mkdir();
                    }
                    File file = new File(fileDri.getAbsolutePath() + File.separator + "GGAData" + TIME_FORMAT_LOG.format(new Date()) + ".log");
                    printWriter = new PrintWriter(new FileOutputStream(file, true));
                }

                printWriter.print("|");
                printWriter.print(TIME_FORMAT.format(new Date()));
                printWriter.print("|");
                printWriter.print(msg);
                if (t != null) {
                    t.printStackTrace(printWriter);
                }
                printWriter.println();
                printWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private static PrintWriter printWriter;

        private FileSaveRunnableData(String tag, String msg, Throwable t) {
            this.tag = tag;
            this.msg = msg;
            this.t = t;
        }
    }

    /**
     * 保存rtcm数据
     */
    private static final class FileSaveRunnableRTCM implements Runnable {
        private byte[] bytes;
        /**
         * Persists across tasks like the data writer; unlike the text files it is opened without
         * append, which truncates only when a file with the same timestamped name already exists.
         */
        private static BufferedOutputStream bufferedWriter;

        @Override
        public void run() {
            if (bufferedWriter == null) {
                String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();//获取设备的根目录
                File fileDri = new File(sdCard + "/Rtcm");//创建目录：Rtcm
                if (!fileDri.exists()) {//如果目录不存在则创建
                    fileDri.mkdir();
                }
                File file = new File(fileDri.getAbsolutePath() + File.separator + "RtcmData" + TIME_FORMAT_LOG.format(new Date()) + ".log");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Returning drops this chunk and leaves the stream null, so the next task
                    // tries again, possibly under a new timestamp.
                    return;
                }
                bufferedWriter = new BufferedOutputStream(fos);
            }
            try {
                // Bytes go out raw with no separator or timestamp, so the file is the
                // concatenation of every saved chunk, in submission order.
                bufferedWriter.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Flushed in its own try block so a failed write still attempts to push out bytes
            // buffered earlier.
            try {
                bufferedWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private FileSaveRunnableRTCM(byte[] bytes) {
            this.bytes = bytes;
        }
    }


    /**
     * 保存Log命令到txt文件中
     */
    public static void writeLog(Context context) {
        try {
            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Rtcm/";//目录：Rtcm
            File fileDri = new File(sdCard);
            if (!fileDri.exists()) {//如果目录不存在则创建
                // mkdirs, unlike the tasks' mkdir, also creates missing parent directories.
                fileDri.mkdirs();
            }
            String str = sdCard + "log_" + mSdf.format(System.currentTimeMillis()) + ".txt";
            // exec starts a separate logcat process that keeps writing in long format to the file;
            // the call returns without waiting, and each call launches another process. The
            // command string is split on whitespace, so the path must contain no spaces.
            Runtime.getRuntime().exec("logcat -v long -f " + str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存Data数据到本地
     *
     * @param tag
     * @param log
     */
    public static void savaData(String tag, String log) {
        // Queues one timestamped line with no throwable through the single worker.
        fileSaveData(tag, log, null);
    }

    /**
     * 保存rtcm数据到本地
     *
     * @param data
     */
    public static void savaRtcm(byte[] data) {
        // Same path as fileSaveRtcm, so the same rule holds: leave the array unchanged until it is
        // written.
        fileSaveRtcm(data);
    }

}
