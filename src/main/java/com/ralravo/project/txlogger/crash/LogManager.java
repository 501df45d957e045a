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

import k.a.a.a.a.c;
import k.a.a.a.a.d;
import k.a.a.a.a.h.i.e;
import k.a.a.a.a.h.i.f;
import k.a.a.a.a.k.k0;
import k.a.a.a.a.k.l0;

import org.json.JSONException;
import org.json.JSONObject;

import s.s_2;

public class LogManager {
    /**
     * 写日志锁，作用于同一进程内，使用公平锁（true），存在性能影响
     */
    private static Lock writeLock = new ReentrantLock(true);

    private static String unusedText = "";

    private static f stsCredentials = null;

    private static d ossClient = null;

    //服务地址
    private static String apiHost = "http://service.example:7900";
    private static String appName = "example-bucket";
    private static String stsHost = "http://service.example:7970";

    private static String basePath = "";

    private static String token = "";

    private static String regionInfoUrl = stsHost + "/api/pxx/house/v1.0.0/getRegionInfo";
    private static String stsUrl = stsHost + "/api/material/alioss/v1.0.0/getSTS";
    private static String saveHouseNoticeUrl = stsHost + "/api/pxx/house/v1.0.0/saveHouseNotice";
    private static String loginUrl = apiHost + "/api/v1.0.0/login";
    private static String loginUserInfoUrl = apiHost + "/api/v1.0.0/getLoginUserInfo";
    private static String loginUserIdUrl = apiHost + "/api/v1.0.0/getLoginUserId";

    public static void writeLog(Context context,String text, String filePath){
        writeLock.lock();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) +1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        File file = null;
        FileOutputStream fileOutputStream;
        BufferedWriter writer;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
            String Madate = simpleDateFormat.format(System.currentTimeMillis());
            //日志路径：未指定时为应用私有目录 log 下，以当前时间命名
            if (filePath.isEmpty()) {
                filePath = context.getDir("log", Context.MODE_PRIVATE) + "/" + Madate + ".log";
            } else {
                if (filePath.endsWith("/")) {
                    filePath = filePath + Madate + ".log";
                } else if (filePath.endsWith(".log")) {
                    ;
                } else {
                    filePath = filePath + "/" + Madate + ".log";
                }
            }
            String logPath = filePath;

            //日志文件：日志路径/传输的路径
            file = new File(logPath);
            if (!file.exists()) {
                file.createNewFile();
            }

            //数据写入文件
            fileOutputStream = new FileOutputStream(file, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            writer = new BufferedWriter(outputStreamWriter);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            int millis = calendar.get(Calendar.MILLISECOND);

            writer.write(String.format("[%04d-%02d-%02d  %02d:%02d:%02d:%03d]    %s\n",year, month, day,hour, minute, second, millis, text));
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    private static void refreshStsCredentials() throws IOException, JSONException {
        s_2.a reqBuilder = new s_2.a();
        reqBuilder.a("token", token);
        String jsonStr = HttpClient.postBody(stsUrl, reqBuilder.c());
        JSONObject jsonObject = new JSONObject(jsonStr);
        String code = jsonObject.getString("code");
        if (code.equals("0")) {
            JSONObject stsObject = jsonObject.optJSONObject("sts");
            String accessKeyId = stsObject.getString("accessKeyId");
            String accessKeySecret = stsObject.getString("accessKeySecret");
            String securityToken = stsObject.getString("securityToken");
            String expiration = stsObject.getString("expiration");
            stsCredentials = new f(accessKeyId, accessKeySecret, securityToken, expiration);
        } else {
            stsCredentials = null;
        }
    }

    public static c createOssClient(Context context, String token1) {
        token = token1;
        e stsProvider = new e() {
            @Override
            public f a() throws k.a.a.a.a.b {
                try {
                    refreshStsCredentials();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return stsCredentials;
            }
        };

        // 创建OSSClient实例。
        k.a.a.a.a.a conf = new k.a.a.a.a.a();
        conf.n(10 * 1000); // 连接超时。
        conf.v(10 * 1000); // socket超时。
        conf.q(5); // 最大并发请求数。
        conf.r(3); // 失败后最大重试次数。
        k.a.a.a.a.h.e.b();
        ossClient = new d(context, "http://oss-cn-beijing.aliyuncs.com", stsProvider, conf);
        return ossClient;
    }

    public static void startBackgroundTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    public static void uploadFile(c ossClient, String file, String objectPath) {
        k0 put = new k0(appName, basePath + "/" + objectPath, file);
        k.a.a.a.a.g.a<k0, l0> putb = new k.a.a.a.a.g.a<k0, l0>() {
            @Override
            public void a(k0 request, k.a.a.a.a.b clientException, k.a.a.a.a.f serviceException) {
            }

            @Override
            public void b(k0 request, l0 result) {
            }
        };
        ossClient.L(put, putb);
    }
}
