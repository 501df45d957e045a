/*
 * Runs as a started Service that checks a remote version XML when it is created and prepares an
 * APK update. isUpdate fetches and parses the XML on a plain thread into mHashMap and compares its
 * version with the installed version name. If a file with the expected MD5 is already in the
 * download folder, it broadcasts an install intent; otherwise DownloadApkThread fetches the file,
 * broadcasts progress, then checks the MD5 again. DownloadApkThread reads mHashMap, so it is only
 * started after isUpdate has filled it. onCreate registers with EventBus and starts the check, and
 * onDestroy cancels the notice job, removes the notification and unregisters.
 */
package com.ralravo.outerhelper.outerhelper.services

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ProgressDialog
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Message
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralravo.outerhelper.outerhelper.beans.ContextUpdateEvent
import com.ralravo.outerhelper.outerhelper.beans.MessageEvent
import com.ralravo.project.tx_common_util.system.SystemUtil
import com.ralravo.project.tx_common_util.utils.HashUtil
import databases.DataBasesTools
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UpdateManager : Service() {
    private val serviceId = 1
    private val serviceChannel = "update"
    /**
     * Value of Message.what that mHandler uses to recognise a server text message.
     */
    private val showOnlineMessage = 2
    private val versionUrl = "https://appupdate.example/wyjl/config/version.xml"
    private val newFileName = "外业精灵.apk"
    private var serviceCode: String? = ""
    /**
     * One shared Intent is reused for every progress broadcast, and its "updateInfo" extra is
     * replaced on each send.
     */
    val updateBroadCast: Intent = Intent("com.ralravo.outerhelper.updatedownload")
    /**
     * Parsed server config, written by the isUpdate thread and read by DownloadApkThread; keys
     * used are version, least, name, md5, info, url and msg.
     */
    private var mHashMap: HashMap<String, String>? = null
    /**
     * Set only through the EventBus subscriber updateContext, and held weakly so the context can
     * still be garbage collected.
     */
    private var weakContext: WeakReference<Context>? = null
    private var advanceJob: Job? = null
    private var dialog: ProgressDialog? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Handler() with no arguments binds to the looper of the thread that builds the service, so
     * the EventBus post happens there and not on the network thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                showOnlineMessage -> {
                    val messageContent = msg.obj.toString()
                    EventBus.getDefault().post(MessageEvent(messageContent))
                }
                else -> {
                }
            }
        }
    }

    // 检查版本更新
    @Suppress("UNCHECKED_CAST")
    fun isUpdate() {
        //获取当前版本号
        val mCurrentVersionCode = getVersionName()
        //从固定的网址获取最新的版本号
        Thread {
            try {
                // The network call runs off the main thread, and any exception from here on is
                // caught below, so a failed check ends without any broadcast.
                val url = URL(versionUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.readTimeout = 5000
                connection.requestMethod = "GET"
                val versionXml = connection.inputStream
                mHashMap = SystemUtil.parseXml(versionXml)

                //展示提前公告
                if (mHashMap != null) {
                    // advanceBoard runs on the main thread and gets the whole map, before any
                    // version check is done.
                    initAdvanceBoard(mHashMap!!)
                }

                // A missing "version" key leaves serviceCode null, which skips the comparison,
                // although the null value is still written to the preferences below.
                serviceCode = mHashMap!!["version"]

                val tx = getSharedPreferences("serviceVersions", Context.MODE_PRIVATE).edit()
                // The server version is saved before any comparison, so it is stored even when no
                // update follows.
                tx.putString("serviceCode", serviceCode).apply()

                if( serviceCode != null
                    &&  mCurrentVersionCode != null
                    &&  serviceCode!!.isNotEmpty()
                    &&  mCurrentVersionCode.isNotEmpty()) {
                    val mServiceVersionArray = serviceCode!!.split(".")
                    val mCurrentVersionArray = mCurrentVersionCode.split(".") as List<String>
                    var mMinVersionArray: List<String>? = null

                    // "least" is an optional minimum version, and an installed version below it
                    // makes the update forced.
                    if (mHashMap!!.containsKey("least")) {
                        mMinVersionArray = (mHashMap!!["least"]!!).split(".") as MutableList<String>
                    }

                    //如果当前版本小于服务器版本时
                    if (checkVersionCode(mServiceVersionArray, mCurrentVersionArray)) {
                        //如果新版本的文件存在
                        val dataBasesTools = DataBasesTools
                        // The expected file is downloadPath() plus the server "name", or the
                        // default file name when the key is missing.
                        val mNewVersionFile = File(dataBasesTools.downloadPath(), mHashMap!!["name"] ?: newFileName)

                        if (mNewVersionFile.exists() && mNewVersionFile.isFile) {
                            //如果新版本的md5值与服务器则判定已经是最新版本
                            if (HashUtil.fileMd5(mNewVersionFile).equals(mHashMap!!["md5"], true)) {
                                val intent = Intent("com.ralravo.outerhelper.install")
                                val bundle = Bundle()
                                bundle.putString("path", dataBasesTools.downloadPath())
                                bundle.putString("name", mHashMap!!["name"] ?: newFileName)
                                bundle.putString("info", mHashMap!!["info"])
                                //查看当前版本是否是强制更新，如果不是查看是否低于配置的最低版本
                                if (dataBasesTools.isForceUpdate()) {
                                    bundle.putBoolean("force", true)
                                } else {
                                    //强制更新最低版本
                                    if (mMinVersionArray != null
                                            && mMinVersionArray!!.isNotEmpty()
                                            && checkVersionCode(mMinVersionArray!!, mCurrentVersionArray)) {
                                        bundle.putBoolean("force", true)
                                    }
                                }

                                bundle.putString("version", mHashMap!!["version"])
                                intent.putExtra("installInfo", bundle)

                                //发送广播通知弹出更新框
                                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

                            } else {
                                // 删除文件
                                mNewVersionFile.delete()
                                // 重新下载
                                val downloadThread = DownloadApkThread()
                                downloadThread.start()
                            }
                        } else {
                            // 重新下载
                            val downloadThread = DownloadApkThread()
                            downloadThread.start()
                        }
                    } else {
                        //当前版本已经是最新版
                        val intent = Intent("com.ralravo.outerhelper.install")
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    }
                }

                // The server message is sent after the version logic, whichever branch was taken,
                // but only if nothing above threw an exception.
                val serverMessage: String = mHashMap?.get("msg") ?: ""
                if (serverMessage.isNotEmpty()) {
                    val msg = Message()
                    msg.what = showOnlineMessage
                    msg.obj = serverMessage
                    mHandler.sendMessage(msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun initAdvanceBoard(
        hashMap: HashMap<String, String>
    ) {
        // GlobalScope is not tied to the service lifecycle, so the Job is kept here so that
        // onDestroy can cancel it.
        advanceJob = GlobalScope.launch(Dispatchers.Main) {
            advanceBoard(hashMap, this@UpdateManager)
        }
    }


    //检查版本代码
    private fun checkVersionCode(newCodeArray: List<String>, oldCodeArray: List<String>): Boolean {
        return when {
            newCodeArray[0].toDouble() > oldCodeArray[0].toDouble() -> true
            newCodeArray[0].toDouble() == oldCodeArray[0].toDouble() -> when {
                newCodeArray[1].toDouble() > oldCodeArray[1].toDouble() -> true
                newCodeArray[1].toDouble() == oldCodeArray[1].toDouble() -> when {
                    newCodeArray[2].toDouble() > oldCodeArray[2].toDouble() -> true
                    newCodeArray[2].toDouble() == oldCodeArray[2].toDouble() -> when {
                        // 三段版本号的第四段按 0 计
                        (newCodeArray.getOrNull(3)?.toDouble() ?: 0.0) > (oldCodeArray.getOrNull(3)?.toDouble() ?: 0.0) -> true
                        else -> false
                    }
                    else -> false
                }
                else -> false
            }
            else -> false
        }
    }

    // 获取版本号
    private fun getVersionName(): String? {
        return try {
            // The lookup uses the fixed PACKAGE_NAME, not the runtime package; on failure it
            // returns an empty string, which makes isUpdate skip the comparison.
            packageManager.getPackageInfo(PACKAGE_NAME, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    private fun initNotificationChannel() {
        // Notification channels exist only from Android O, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = serviceChannel
            val channelName = "检查更新"
            // IMPORTANCE_NONE, with sound and vibration turned off, keeps this channel silent.
            val importance: Int = NotificationManager.IMPORTANCE_NONE
            createNotificationChannel(channelId, channelName, importance)
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.apply {
            setSound(null, null)
            enableVibration(false)
        }
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager?.createNotificationChannel(channel)
    }

    // 删除通知
    private fun destroyNotification() {
        // notificationManager is set only by createNotificationChannel, so nothing is cancelled if
        // the channel was never created; the field is then cleared, which makes repeat calls do
        // nothing.
        if (notificationManager != null) {
            notificationManager!!.cancel(serviceChannel, serviceId)
            notificationManager = null
        }
    }

    @Subscribe
    fun updateContext(updateContextUpdateEvent: ContextUpdateEvent) {
        weakContext = WeakReference(updateContextUpdateEvent.context)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Registration has to come before isUpdate, so that updateContext can receive events while
        // the check is running; onDestroy undoes it.
        EventBus.getDefault().register(this)
        //检查是否有更新。
        isUpdate()
    }

    override fun onDestroy() {
        // Cancels the advanceBoard coroutine in case it is still running when the service stops.
        advanceJob?.let {
            if (!it.isCancelled)
                it.cancel()
        }
        destroyNotification()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 下载文件的子线程
     */
    private inner class DownloadApkThread : Thread() {
        /**
         * Downloads the APK named in mHashMap, then checks the file's MD5 whatever the outcome of
         * the download; an install intent is broadcast only when the hash matches.
         */
        override fun run() {
            val bundle = Bundle()

            try {
                // When external storage is not mounted, nothing is downloaded, but the MD5 check
                // after the try block still runs on any existing file.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val progressBundle = Bundle()
                    // 创建URL
                    val url: URL? = URL(mHashMap!!["url"])
                    // 创建连接
                    val conn = url!!.openConnection() as HttpURLConnection
                    conn.connectTimeout = 5000
                    conn.setRequestProperty("Accept-Charset", "UTF-8")
                    conn.connect()
                    try {

                    // 获取文件大小
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        // contentLength is the server-reported size and is the divisor for
                        // progress.
                        val length: Int = conn.contentLength
                        progressBundle.putInt("total", length)

                        // 创建输入流
                        val inputStream: InputStream = conn.inputStream

                        val dataBasesTools = DataBasesTools

                        //获取下载路径
                        val downloadDir = File(dataBasesTools.downloadPath())
                        if (!downloadDir.exists()) {
                            downloadDir.mkdirs()
                        }

                        val apkFile = File(dataBasesTools.downloadPath(), mHashMap!!["name"] ?: newFileName)
                        // FileOutputStream overwrites any existing file with the same name.
                        val fos = FileOutputStream(apkFile)
                        try {

                        var count = 0
                        // 缓存
                        val buf = ByteArray(8192)
                        // 写入到文件中
                        do {
                            // Reads up to 8192 bytes at a time, and -1 marks the end of the
                            // stream.
                            val numread = inputStream.read(buf)
                            if (numread == -1) {
                                break
                            }

                            fos.write(buf, 0, numread)
                            count += numread
                            // 计算进度条位置
                            progressBundle.putFloat("progress", count.toFloat() / length)
                            //进度条通知领量
                            updateBroadCast.putExtra("updateInfo", progressBundle)
                            LocalBroadcastManager
                                    .getInstance(applicationContext)
                                    .sendBroadcast(updateBroadCast)
                        } while (numread > 0)
                        } finally {
                            // Both streams are closed even when a read or write fails, before the
                            // outer finally block disconnects.
                            fos.close()
                            inputStream.close()
                        }
                    }
                    } finally {
                        conn.disconnect()
                    }
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                // Progress -1 marks a failed download for receivers; each catch block builds the
                // same failure broadcast from a fresh bundle.
                bundle.putFloat("progress", -1f)
                //进度条通知领量
                updateBroadCast.putExtra("updateInfo", bundle)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(updateBroadCast)
            } catch (e: IOException) {
                e.printStackTrace()
                bundle.putFloat("progress", -1f)
                //进度条通知领量
                updateBroadCast.putExtra("updateInfo", bundle)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(updateBroadCast)
            } catch (e: Exception) {
                e.printStackTrace()
                bundle.putFloat("progress", -1f)
                //进度条通知领量
                updateBroadCast.putExtra("updateInfo", bundle)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(updateBroadCast)
            }
            val dataBasesTools = DataBasesTools
            // The file is checked again here because the download may have failed or may never
            // have started.
            val mNewVersionFile = File(dataBasesTools.downloadPath(), mHashMap!!["name"] ?: newFileName)
            if (mNewVersionFile.exists() && mNewVersionFile.isFile) {
                //如果新版本的md5值与服务器则判定已经是最新版本
                if (HashUtil.fileMd5(mNewVersionFile).equals(mHashMap!!["md5"], true)) {
                    val intent = Intent("com.ralravo.outerhelper.install")
                    val bundle2 = Bundle()
                    bundle2.putString("path", dataBasesTools.downloadPath())
                    bundle2.putString("name", mHashMap!!["name"] ?: newFileName)
                    bundle2.putString("info", mHashMap!!["info"])
                    if (dataBasesTools.isForceUpdate()) {
                        bundle2.putBoolean("force", true)
                    } else {
                        // The minimum version is read again here, because the list built in
                        // isUpdate is local to that method; arguments go least first, so the
                        // result is true when the installed version is below it.
                        val least = mHashMap!!["least"]
                        val current = getVersionName()
                        if (!least.isNullOrEmpty() && !current.isNullOrEmpty()
                                && checkVersionCode(least.split("."), current.split("."))) {
                            bundle2.putBoolean("force", true)
                        }
                    }
                    bundle2.putString("version", mHashMap!!["version"])
                    intent.putExtra("installInfo", bundle2)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                }
            }
        }

    }

    companion object {
        /**
         * The package whose versionName getVersionName reads as the installed version.
         */
        private const val PACKAGE_NAME = "com.ralravo.outerhelper.outerhelper"
    }
}
