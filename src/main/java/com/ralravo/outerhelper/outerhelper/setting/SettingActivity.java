/*
 * Shows the settings screen. On creation it sets up the action bar, fills in the cache size and a
 * three-part version label, and sends every row click through one onClick switch. Clearing the
 * cache asks for confirmation, then empties the cache directory recursively. Updating the base
 * layers downloads a zip on a background thread and unpacks it. The thread reports the outcome to
 * updateHandler, which shows the matching toast on the main thread, because the worker thread
 * cannot touch views.
 */
package com.ralravo.outerhelper.outerhelper.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralravo.outerhelper.outerhelper.R;
import com.ralravo.outerhelper.outerhelper.activitys.RecyclerBinActivity;
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper;
import com.ralravo.project.tx_base.MyApplication;
import com.ralravo.project.tx_common_util.system.BaseActivity;
import com.ralravo.project.tx_common_util.widget.MessageDialog;
import com.ralravo.project.txhttputil.HttpClient;
import com.ralravo.project.txlogger.LogEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;

import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipException;
import org.zeroturnaround.zip.ZipUtil;

import databases.DataBasesTools;
import okhttp3.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout laboratoryItem, clearCacheItem, updateItem, featureRecyclerItem, writeOffItem;
    TextView cacheSizeText, versionText;

    /**
     * Message codes sent by the download thread; handleMessage switches on them, so each value
     * must stay distinct.
     */
    final int MSG_UPDATE_SUCCESS = 1;
    final int MSG_UPDATE_FAILED = 2;
    final int MSG_UPDATE_ERROR = 3;
    /**
     * Built while the activity is constructed, so it runs on the main looper and can show toasts;
     * only the success case also records a log event. Returning false lets the Handler's own
     * handleMessage run as well, which this plain Handler leaves empty.
     */
    Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SUCCESS:
                    LogHelper.INSTANCE.addLog(SettingActivity.this, LogEvent.UpdateMapSource);
                    Toast.makeText(SettingActivity.this, "更新成功，请重启软件", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UPDATE_FAILED:
                    Toast.makeText(SettingActivity.this, "更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UPDATE_ERROR:
                    Toast.makeText(SettingActivity.this, "更新数据访问异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * Deletes everything under path, recursing into subdirectories first so each is empty by the
     * time its own delete runs; the directory at path itself is kept. Returns false only when path
     * does not exist, and true otherwise, even if some deletes failed, which are only printed to
     * stderr.
     */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        // 如果dir对应的文件不存在，则退出
        if (!dir.exists()) {
            System.err.println("The dir are not exists!");
            return false;
        }

        for (String p : dir.list()) {
            File file = new File(path, p);
            if (file.isDirectory()) {
                deleteDir(file.getAbsolutePath());
                file.delete();
            } else {
                boolean delete = file.delete();
                if (!delete)
                    System.err.println("Failed to delete " + p);
            }
        }
        return true;
    }

    /**
     * Sums file lengths in bytes recursively; a plain file returns its own length, and a directory
     * whose listFiles is null adds 0. Example: a folder with a 300-byte file and a subfolder
     * holding a 724-byte file yields 1024.
     */
    private long getDirSize(File file) {
        long size = 0;
        if (file.isFile()) {
            //如果是文件则直接返回其大小
            return file.length();
        } else {
            //如果是目录则提取其下文件或目录，递归
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File f : fileList) {
                    size += getDirSize(f);
                }
            }
        }
        return size;
    }

    /**
     * Reads versionName of the app's own package through the application instance; if the lookup
     * throws NameNotFoundException the fallback text is returned, which initViews cannot split
     * into three parts.
     */
    public static String getVersionName() {
        try {
            return MyApplication.getInstance().getPackageManager().getPackageInfo(MyApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "undefined version name";
        }
    }

    private void initActionBar() {
        ConstraintLayout actionBar = findViewById(R.id.action_bar);
        TextView titleTextView = actionBar.findViewById(R.id.action_bar_title_text);
        titleTextView.setText("设置");
        actionBar.findViewById(R.id.action_bar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.onBackPressed();
            }
        });
    }

    private void initViews() {
        laboratoryItem = findViewById(R.id.setting_laboratory);
        clearCacheItem = findViewById(R.id.setting_clear_cache);
        cacheSizeText = findViewById(R.id.setting_cache_size);
        versionText = findViewById(R.id.setting_version_num);
        updateItem = findViewById(R.id.setting_update_layer);
        featureRecyclerItem = findViewById(R.id.setting_feature_recycler);
        writeOffItem = findViewById(R.id.write_off_account);

        // The size label is filled only when the cache directory exists; otherwise it keeps
        // whatever the layout holds.
        File cacheDir = new File(DataBasesTools.instance.getCacheDirPath());
        if (cacheDir.exists()) {
            long size = getDirSize(cacheDir); // B
            cacheSizeText.setText(formatSize(size));
        }
        try {
            String s = getVersionName();
            String[] split = s.split("\\.");
            versionText.setText("V" + split[0] + "." + split[1] + "." + split[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }


        laboratoryItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        featureRecyclerItem.setOnClickListener(this);
        writeOffItem.setOnClickListener(this);
    }


    /**
     * Picks the unit from the base-1024 logarithm: i counts the whole powers of 1024 in size, and
     * size / 1024^i is printed with at most one decimal and digit grouping. Example: 1,572,864
     * bytes gives a log of about 2.06, so i = 2 and the result is "1.5 MB". Zero or negative sizes
     * return early because their logarithm is undefined.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0KB";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        double intpart = Math.log10(size) / Math.log10(1024);
        int i = (int) intpart;
        double calc = size / Math.pow(1024, i);
        DecimalFormat mFormat = new DecimalFormat("#,##0.#");
        return mFormat.format(calc) + " " + units[i];
    }

    /**
     * Resolves both paths canonically, collapsing ".." and symlinks, and accepts the entry only if
     * it equals the base or lies under base plus a separator. The separator check stops a sibling
     * such as base-old from matching by prefix. Resolution errors count as outside.
     */
    private static boolean isInsideDir(File baseDir, String name) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each tap starts a new worker thread; the lock on the activity covers only starting it. The
     * class-level lock inside the thread makes overlapping downloads run one after another, so two
     * unpacks never write the same directory at once.
     */
    private void downloadUpdate() {
        synchronized (SettingActivity.this) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (SettingActivity.class) {
                    // try-with-resources closes the response on every path; only HTTP 200 goes on
                    // to unpack, any other code sends MSG_UPDATE_ERROR.
                    try (Response res = HttpClient.getResponse("https://update.layers.example/viewer/Layer/BaseLayers.zip")) {
                        if (res.code() == 200) {
                            InputStream zipInputStream = res.body().byteStream();
                            // unzip
                            File zip = new File(DataBasesTools.instance.getZipFilePath());
                            if (zip.exists()) {
                                zip.delete();
                            }
                            boolean created = zip.createNewFile();
                            if (created) {
                                // 获取到 basemap 文件之后. 先删除, 再导入.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {     // 这里用判断代表低版本不解压,防止崩溃.
                                    final File unpackDir = new File(DataBasesTools.instance.getUnpackDirPath());
                                    // Returning null from the NameMapper makes ZipUtil skip that
                                    // entry, so only entries inside unpackDir are written; GBK is
                                    // the charset used to decode entry names.
                                    ZipUtil.unpack(zipInputStream, unpackDir, new NameMapper() {
                                        @Override
                                        public String map(String name) {
                                            return isInsideDir(unpackDir, name) ? name : null;
                                        }
                                    }, Charset.forName("GBK"));   // 保留文件原始编码
                                } else {
                                    // On older platforms the stream is closed and an exception
                                    // thrown, so the shared catch reports MSG_UPDATE_FAILED
                                    // instead of unpacking.
                                    zipInputStream.close();
                                    throw new NoSuchMethodException("jre version need be updraged");
                                }
                            }
                            zipInputStream.close();
                            updateHandler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
                        } else {
                            updateHandler.sendEmptyMessage(MSG_UPDATE_ERROR);
                        }
                    } catch (IOException | NullPointerException | NoSuchMethodException | ZipException e) {
                        updateHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
                        e.printStackTrace();
                    }
                    }
                }
            }).start();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        initActionBar();
        // initViews resolves every view against the content view, so setContentView must come
        // first.
        initViews();

        MyApplication.getInstance().addActivity(this);
    }


    @Override
    public void onClick(View view) {
        // Every row registered in initViews arrives here by view id; other ids are ignored.
        switch (view.getId()) {
            case R.id.setting_laboratory:
                Intent it = new Intent(SettingActivity.this, SettingLaboratoryActivity.class);
                startActivity(it);
                break;
            case R.id.setting_update_layer:
                downloadUpdate();
                break;
            case R.id.setting_feature_recycler:
                LogHelper.INSTANCE.addLog(SettingActivity.this, LogEvent.ToRecycleBin);
                Intent itRB = new Intent(SettingActivity.this, RecyclerBinActivity.class);
                startActivity(itRB);
                break;
            case R.id.setting_clear_cache:
                // Nothing is deleted until the user confirms in this dialog.
                final MessageDialog messageDialog = MessageDialog.create(SettingActivity.this).setMessage("确定清除缓存？");
                messageDialog.setOkButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogHelper.INSTANCE.addLog(SettingActivity.this, LogEvent.ClearCache);
                        File cacheDir = new File(DataBasesTools.instance.getCacheDirPath());
                        // After deleteDir empties it, mkdir makes sure the directory still exists
                        // for later cache writes; the size label is hidden rather than reset. The
                        // toast shows even when there was no cache directory.
                        if (cacheDir.exists() && cacheDir.isDirectory()) {
                            deleteDir(DataBasesTools.instance.getCacheDirPath());
                            cacheDir.mkdir();
                            cacheSizeText.setVisibility(View.INVISIBLE);
                        }
                        Toast.makeText(SettingActivity.this, "缓存清除成功，请重启APP，使操作生效", Toast.LENGTH_LONG).show();
                    }
                }).show();
                break;
            case R.id.write_off_account:
                Intent itWff = new Intent(SettingActivity.this, WriteOffActivity.class);
                startActivity(itWff);
                break;
        }
    }
}
