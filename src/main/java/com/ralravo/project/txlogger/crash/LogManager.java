/*
 * Appends timestamped lines to log files under a process-wide fair lock, and uploads files to an
 * object storage bucket through the OSS client library. writeLog works out a target path, appends
 * one formatted line and releases the lock on every exit path. createOssClient stores the caller's
 * token, which refreshStsCredentials later posts to fetch temporary credentials each time the
 * client's credential provider is asked, so it has to run before any upload that needs them.
 * Instances from getInstance hold an application context and send events to a single operation log
 * through writeLog.
 */
package com.ralravo.project.txlogger.crash;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.ralravo.project.txhttputil.HttpClient;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;

public class LogManager {
    /**
     * 写日志锁，作用于同一进程内，使用公平锁（true），存在性能影响
     */
    private static Lock writeLock = new ReentrantLock(true);

    private static String unusedText = "";

    /**
     * Last credentials fetched by refreshStsCredentials, set to null when the service answers with
     * a code other than "0", and handed to the OSS client as they are.
     */
    private static OSSFederationToken stsCredentials = null;

    /**
     * Replaced by each createOssClient call; uploadFile uses its own parameter of the same name
     * instead.
     */
    private static OSSClient ossClient = null;

    //服务地址
    private static String apiHost = "https://service.example:7900";
    private static String appName = "example-bucket";
    private static String stsHost = "https://service.example:7970";

    /**
     * Prefix for object keys in uploadFile; when empty, objectPath is used as the whole key.
     */
    private static String basePath = "";

    /**
     * Stored by createOssClient and sent as the form field token on every credential refresh.
     */
    private static String token = "";

    /**
     * Built once at class load from the host fields above, so later changes to a host field do not
     * reach these URLs.
     */
    private static String regionInfoUrl = stsHost + "/api/pxx/house/v1.0.0/getRegionInfo";
    private static String stsUrl = stsHost + "/api/material/alioss/v1.0.0/getSTS";
    private static String saveHouseNoticeUrl = stsHost + "/api/pxx/house/v1.0.0/saveHouseNotice";
    private static String loginUrl = apiHost + "/api/v1.0.0/login";
    private static String loginUserInfoUrl = apiHost + "/api/v1.0.0/getLoginUserInfo";
    private static String loginUserIdUrl = apiHost + "/api/v1.0.0/getLoginUserId";

    /**
     * Blocks on writeLock before anything else; the finally block releases it, so an exception
     * inside the try does not leave later writers waiting. IOExceptions are printed and swallowed,
     * so callers get no failure signal.
     */
    public static void writeLog(Context context,String text, String filePath){
        writeLock.lock();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January reads 0 and is shifted to 1.
        int month = calendar.get(Calendar.MONTH) +1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        File file = null;
        FileOutputStream fileOutputStream = null;
        BufferedWriter writer;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
            // This second-resolution stamp only names new files, so two writes within the same
            // second to a directory path append to the same file.
            String timestamp = simpleDateFormat.format(System.currentTimeMillis());
            //日志路径：未指定时为应用私有目录 log 下，以当前时间命名
            if (filePath.isEmpty()) {
                filePath = context.getDir("log", Context.MODE_PRIVATE) + "/" + timestamp + ".log";
            } else {
                // A trailing slash marks a directory: dir/ becomes dir/<timestamp>.log.
                if (filePath.endsWith("/")) {
                    filePath = filePath + timestamp + ".log";
                } else if (filePath.endsWith(".log")) {
                    // A path already ending in .log is used unchanged, which is how addEvent keeps
                    // appending to one file.
                    ;
                } else {
                    // Anything else is treated as a directory without its slash: dir becomes
                    // dir/<timestamp>.log.
                    filePath = filePath + "/" + timestamp + ".log";
                }
            }
            String logPath = filePath;

            //日志文件：日志路径/传输的路径
            file = new File(logPath);
            // Only the file is created, not its parent directories; a missing parent makes
            // createNewFile throw IOException, which is caught below.
            if (!file.exists()) {
                file.createNewFile();
            }

            //数据写入文件
            fileOutputStream = new FileOutputStream(file, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            writer = new BufferedWriter(outputStreamWriter);

            // These fields come from the calendar read at method entry, so they can differ
            // slightly from the file-name stamp taken from the clock later.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            int millis = calendar.get(Calendar.MILLISECOND);

            // Fields are zero-padded, so month 3 prints as 03 and millisecond 4 as 004; two spaces
            // separate the date from the time, and four come before the text.
            writer.write(String.format("[%04d-%02d-%02d  %02d:%02d:%02d:%03d]    %s\n",year, month, day,hour, minute, second, millis, text));
            // Closing the writer flushes its buffer into the stream; without it the line could
            // stay in memory.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the case where writing failed before the writer was closed; by the Closeable
            // contract, closing a stream that is already closed has no effect.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            writeLock.unlock();
        }
    }

    /**
     * Posts the stored token as a form field and parses the JSON reply. Only a code of "0" yields
     * credentials, built from the key id, secret, security token and expiration in the sts object;
     * a missing field makes getString throw JSONException.
     */
    private static void refreshStsCredentials() throws IOException, JSONException {
        FormBody.Builder reqBuilder = new FormBody.Builder();
        reqBuilder.add("token", token);
        String jsonStr = HttpClient.postBody(stsUrl, reqBuilder.build());
        JSONObject jsonObject = new JSONObject(jsonStr);
        String code = jsonObject.getString("code");
        if (code.equals("0")) {
            JSONObject stsObject = jsonObject.optJSONObject("sts");
            String accessKeyId = stsObject.getString("accessKeyId");
            String accessKeySecret = stsObject.getString("accessKeySecret");
            String securityToken = stsObject.getString("securityToken");
            String expiration = stsObject.getString("expiration");
            stsCredentials = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
        } else {
            // Clearing on failure means the provider returns null instead of reusing older
            // credentials.
            stsCredentials = null;
        }
    }

    public static OSS createOssClient(Context context, String token) {
        LogManager.token = token;
        OSSFederationCredentialProvider stsProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws com.alibaba.sdk.android.oss.ClientException {
                // The OSS client calls this whenever it needs credentials, and each call makes a
                // fresh network request. Both checked exceptions are wrapped in the library's
                // ClientException to fit the interface's throws clause.
                try {
                    refreshStsCredentials();
                } catch (IOException e) {
                    throw new com.alibaba.sdk.android.oss.ClientException(e.getMessage(), e);
                } catch (JSONException e) {
                    throw new com.alibaba.sdk.android.oss.ClientException(e.getMessage(), e);
                }
                return stsCredentials;
            }
        };

        // 创建OSSClient实例。
        com.alibaba.sdk.android.oss.ClientConfiguration conf = new com.alibaba.sdk.android.oss.ClientConfiguration();
        // Timeouts are in milliseconds, so 10 * 1000 is ten seconds.
        conf.setConnectionTimeout(10 * 1000); // 连接超时。
        conf.setSocketTimeout(10 * 1000); // socket超时。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数。
        conf.setMaxErrorRetry(3); // 失败后最大重试次数。
        // Turns on the library's own logging globally each time a client is created.
        com.alibaba.sdk.android.oss.common.OSSLog.enableLog();
        ossClient = new OSSClient(context, "https://oss-cn-beijing.aliyuncs.com", stsProvider, conf);
        return ossClient;
    }

    public static void startBackgroundTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Starts an asynchronous put into the appName bucket and returns before the upload ends. The
     * key joins basePath and objectPath: basePath logs with objectPath a.log gives logs/a.log, and
     * an empty basePath gives a.log.
     */
    public static void uploadFile(OSS ossClient, String file, String objectPath) {
        PutObjectRequest put = new PutObjectRequest(appName, basePath.isEmpty() ? objectPath : basePath + "/" + objectPath, file);
        com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult> putCallback = new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, com.alibaba.sdk.android.oss.ServiceException serviceException) {
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            }
        };
        ossClient.asyncPutObject(put, putCallback);
    }

    /**
     * Application context set by getInstance and used to find the private log directory.
     */
    private Context context;

    /** 操作日志：取得写入本应用私有目录的记录器 */
    public static LogManager getInstance(Context context) {
        // Each call builds a new instance with no caching; keeping the application context rather
        // than the given one avoids holding on to a shorter-lived context.
        LogManager manager = new LogManager();
        manager.context = context.getApplicationContext();
        return manager;
    }

    /** 一条界面事件追加到 log/operation.log */
    public void addEvent(com.ralravo.project.txlogger.LogEvent event) {
        // The target ends in .log, so writeLog uses it unchanged and every event's name() is
        // appended to the same operation.log.
        writeLog(context, event.name(), context.getDir("log", Context.MODE_PRIVATE) + "/operation.log");
    }
}
