/*
 * Looks up ground altitude for a longitude and latitude from elevation tiles, and when the tile is
 * missing it runs a dialog that downloads and unpacks it. A coordinate is first mapped to a tile
 * name. A background coroutine then checks the remote zip size and any local zip, and sets a mode
 * string that decides what the confirm button does: start a download through HgtDownLoadService,
 * unpack the local zip, or close. Service callbacks and doUnzipHgtZip both end by calling
 * getHgtAltitude and passing the value to HgtDownloadListener. getHgtAltitude reads tiles from
 * hgtRoot, or from DataBasesTools.getHgtPath() while hgtRoot is unset.
 */
package com.ralravo.outerhelper.outerhelper.utils

import android.annotation.SuppressLint
import app.hgt.HgtServer
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ralravo.outerhelper.outerhelper.R
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.services.HgtDownLoadService
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.project.tx_common_util.widget.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.zeroturnaround.zip.ZipUtil

/**
 * Singleton, so hgtRoot is shared by every caller in the process, and each dialog keeps its own
 * state in local variables captured by its listeners.
 */
@SuppressLint("InflateParams")
object HgtUtils {
    private const val TAG = "HgtUtils"
    /**
     * Stays null until initHgtFile is called; getHgtAltitude falls back to
     * DataBasesTools.getHgtPath() while it is null.
     */
    private var hgtRoot: String? = null
    /**
     * Indexed by the latitude band in getHgtFileName; the largest index reached is 22, for |lat| =
     * 90, so the 26 entries always cover it.
     */
    val lonlatLetters = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    )

    /**
     * 判断是否有该文件的下载任务
     */
    fun hasHgtFile(hgtList: ArrayList<String>, fileName: String, isContain: Boolean): Boolean {
        // isContain flips the meaning: true returns whether fileName is in the list, false returns
        // whether it is absent; the comparison is exact string equality.
        return if (isContain) {
            val fileNameBean = hgtList.firstOrNull { it == fileName }
            fileNameBean != null
        } else {
            val fileNameBean = hgtList.firstOrNull { it == fileName }
            fileNameBean == null
        }
    }

    /**
     * 删除当前下载任务
     */
    fun removeHgtFile(hgtList: ArrayList<String>, fileName: String) {
        // remove drops only the first equal entry, so any duplicates of fileName stay in the list.
        val fileNameBean = hgtList.firstOrNull { it == fileName }
        if (fileNameBean != null) {
            hgtList.remove(fileNameBean)
        }
    }


    /**
     * 获取文件名称
     *
     * @param lon 经度
     * @param lat 纬度
     * @return hgt文件名称
     */
    private fun getHgtFileName(lon: Double, lat: Double): String {
        // The longitude column is computed from 6-degree steps. Example: lon 116.4 gives
        // 116.4/6+30 = 49.4, truncated to 49, plus 1 = 50. Example: lon −73.9 gives (286.1/6) =
        // 47.68, truncated to 47, |47−30|+1 = 18. Exactly 0 gives 30 with no +1.
        var mLon = if (lon > 0) ((lon / 6 + 30).toInt() + 1) else if (lon < 0) (abs(((lon + 360) / 6).toInt() - 30) + 1) else ((lon / 6 + 30).toInt())
        // toInt truncates toward zero, so a negative latitude uses the same band as its positive
        // mirror. Example: lat −33.9 gives |−8| = 8.
        val mLat = abs((lat / 4).toInt())
        val mLonLetters = lonlatLetters[mLat]
        // Southern latitudes get an "S" prefix. Example: (116.4, 39.9) gives band 9, letter "J",
        // and the name "J50"; (151.2, −33.9) gives "SI56".
        return (if (lat < 0) "S" else "") + "$mLonLetters$mLon"
    }

    /**
     * 获取压缩包的大小
     * @param urlStr 下载链接
     * @return 当前压缩包大小
     */
    fun getDownloadFileSize(urlStr: String): Int {
        // Returns 0 when opening the connection throws. HttpURLConnection.contentLength returns −1
        // when the server sends no length. Callers treat both results as "size unknown" through
        // their <= 0 checks.
        var contentLength = 0
        var conn: HttpURLConnection? = null
        try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            // Reading contentLength performs the request, so the 5-second connect timeout applies
            // here. No read timeout is set.
            contentLength = conn.contentLength
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            conn?.disconnect()
        }
        return contentLength
    }

    /**
     * 根据经纬度获取指定的海拔信息
     *
     * @param lon 经度
     * @param lat 纬度
     * @return 海拔信息
     */
    fun getHgtAltitude(lon: Double, lat: Double): Int {
        // −1 is returned when HgtServer throws, and HgtDownloadListener then receives it as the
        // altitude.
        var alt = -1
        try {
            alt = HgtServer().getElevation(hgtRoot ?: DataBasesTools.getHgtPath(), lon, lat)
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return alt
    }

    /**
     * 根据经纬度获取指定的海拔信息
     * @param: isVip 是否是开启Vip
     * @return 海拔信息
     */
    suspend fun getHgtAltitudeByVip(lon: Double, lat: Double,context: Context, isVip: Boolean = false): Int {
        // Delegates straight to getHgtAltitude with the same coordinates, and is a suspend
        // function only in its signature.
        return getHgtAltitude(lon, lat)
    }


    /**
     * get输入流
     *
     * @param url 路径
     * @return 输入流
     */
    @Throws(IOException::class)
    fun getInputStreamFromUrl(url: String?): InputStream? {
        // The stream is returned without being closed, so the caller owns both the stream and the
        // connection.
        val urlConnection = URL(url).openConnection() as HttpURLConnection
        return urlConnection.inputStream
    }

    /**
     * 写入文件
     *
     * @param path      路径
     * @param fileName  文件名称
     * @param ips       输入流
     * @return 写入的文件
     */
    fun write2SDFromInput(path: String, fileName: String, ips: InputStream?): File? {
        var file: File? = null
        try {
            // The existing file is kept if present, but FileOutputStream truncates it, so its old
            // content is replaced rather than appended to.
            file = File("$path/$fileName")
            if (!file.exists()) {
                file.createNewFile()
            }
            val fos = FileOutputStream(file)
            try {
                val buf = ByteArray(1024 * 4)
                var len: Int
                // Copies in 4 KB chunks until read returns −1. A null ips throws here and is
                // caught below, which yields null.
                while (ips!!.read(buf).also { len = it } != -1) {
                    fos.write(buf, 0, len)
                }
                fos.flush()
            } finally {
                try {
                    fos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // Any failure, including a partial write, returns null even though a partially written
            // file may remain on disk.
            e.printStackTrace()
            file = null
        }
        return file
    }

    /**
     * 初始化文件，将下载好的文件路径赋值给计算库工具
     *
     * @param path  路径
     */
    fun initHgtFile(path: String) {
        // Only changes where later lookups read tiles; it does not check that the path exists.
        hgtRoot = path
    }

    /**
     * 设置该经纬度对应的文件的下载信息
     *
     * @param activity            context
     * @param lon                 经度
     * @param lat                 纬度
     * @param hgtDownloadListener 获取海拔完成后的回调
     */
    @SuppressLint("SetTextI18n")
    fun showHgtDownloadDialog(activity: Activity, lon: Double, lat: Double, hgtDownloadListener: HgtDownloadListener) {
        // The chosen zip size in bytes, read by the confirm button: the remote length for a
        // download, or the local length for an unzip.
        var fileSize: Long = 0
        val view = View.inflate(activity, R.layout.dialog_hgt_down_load, null)
        val builder = AlertDialog.Builder(activity).setView(view)
        val downLoadDialog = builder.setCancelable(false).create()
        val aivHgtImage = view.findViewById<AppCompatImageView>(R.id.aiv_hgt_image)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvAttention = view.findViewById<TextView>(R.id.tvAttention)
        val dialogCancel = view.findViewById<TextView>(R.id.dialog_hgt_cancel)
        val dialogDownLoad = view.findViewById<TextView>(R.id.dialog_hgt_down_load)
        val hgtName = view.findViewById<AppCompatTextView>(R.id.atv_hgt_name)
        val hgtSize = view.findViewById<AppCompatTextView>(R.id.atv_hgt_size)
        val atvDownLoad = view.findViewById<AppCompatTextView>(R.id.atv_hgt_down_load)
        val hgtDownLoadNum = view.findViewById<AppCompatTextView>(R.id.atv_download_num)
        val hgtDownLoadPercentage = view.findViewById<AppCompatTextView>(R.id.atv_download_percentage)
        val atvHgtTotalSize = view.findViewById<AppCompatTextView>(R.id.atv_download_total_size)
        val rayHgtInfo = view.findViewById<RelativeLayout>(R.id.ray_hgt_info)
        val layDownLoad = view.findViewById<LinearLayout>(R.id.lay_hgt_down_load)
        val pbView = view.findViewById<ProgressBar>(R.id.progress_bar)
        val downLoadPb = view.findViewById<ProgressBar>(R.id.down_progress_bar)
        // All names below derive from this tile name: the zip is "<name>.zip" and the unpacked
        // folder is "<name>".
        val hgtFileName = getHgtFileName(lon, lat)

        //1.hgt文件下载链接
        val downLoadUrl = "http://viewfinderpanoramas.org/dem3/$hgtFileName.zip"
        // Passed by value to onCancelClick when the cancel listener is registered, so later
        // assignments in this function do not reach that call.
        var downloadAction = "null"
        // Mode of the confirm button: "download", "compress", or "null", which only dismisses. It
        // is set by the size check and by the listener callbacks.
        var showDownLoad = "null"
        //2.请求网络获取大小,压缩包存在获取压缩包大小，不存在获取下载链接的大小
        layDownLoad.visibility = View.VISIBLE
        atvDownLoad.text = "正在获取高程文件，请稍候...."
        pbView.isIndeterminate = true

        var fileLength = 0L
        var downLoadFileLength = 0L
        var result = false
        // The local zip lives in the download directory; if it exists, it is either a finished
        // download or a partial one left behind.
        val file = File(DataBasesTools.getHgtDownloadPath() + "/" + hgtFileName + ".zip")

        try {
            // true when the service's queue already holds this zip, meaning a download is in
            // progress. A shortfall in size is then not reported as a corrupt file.
            if (DataBasesTools.hgtService != null) {
                val hgtFile = DataBasesTools.hgtService!!.getDownloadUrls()
                result = hasHgtFile(hgtFile, "$hgtFileName.zip",true)
            }
            // Disk and network checks run off the main thread. Every view change waits for the
            // withContext(Main) block, so the dialog first shows the indeterminate "fetching"
            // state.
            GlobalScope.launch(Dispatchers.IO) {
                if (file.exists()) {
                    downLoadFileLength = file.length()
                }
                fileLength = getDownloadFileSize(downLoadUrl).toLong()
                withContext(Dispatchers.Main) {
                    // Neither a remote size nor a local zip is available, so the dialog only
                    // offers to close.
                    if (fileLength <= 0 && downLoadFileLength <= 0) {
                        showDownLoad = "null"
                        rayHgtInfo.visibility = View.GONE
                        tvAttention.visibility = View.VISIBLE
                        tvAttention.text = "连接失败，无法获取高程文件"
                        dialogDownLoad.text = "我知道了"
                    } else {
                        rayHgtInfo.visibility = View.VISIBLE
                        hgtName.text = "$hgtFileName.zip"
                        if (file.exists()) {
                            //当前下载文件的大小（MB）
                            val fileZipSize = downLoadFileLength / 1024.00 / 1024.00
                            //下载链接文件的大小（MB）
                            val downLoadFileSize = fileLength / 1024.00 / 1024.00
                            // A local zip more than 1 MB smaller than the remote one counts as
                            // incomplete. Example: local 20 MB and remote 22 MB gives 20 < 21, so
                            // a re-download is offered. Local 21.5 MB gives an unzip.
                            if (fileZipSize < downLoadFileSize - 1) {
                                //下载链接的文件大于当前下载的文件（MB），提示下载
                                fileSize = fileLength
                                hgtSize.text = String.format("%.2f", downLoadFileSize) + "MB"
                                if (result) {
                                    showDownLoad = "null"
                                    dialogDownLoad.text = "关闭"
                                } else {
                                    showDownLoad = "download"
                                    tvAttention.visibility = View.VISIBLE
                                    tvAttention.text = "文件已损坏，请重新下载"
                                    dialogDownLoad.text = "下载"
                                }
                            } else {
                                // This branch is also taken when the remote size failed:
                                // fileLength of 0 or −1 makes the threshold about −1 MB, so any
                                // existing local zip is offered for unzipping.
                                showDownLoad = "compress"
                                //当前下载的文件大于或等于指定链接文件的大小（MB），提示解压缩
                                fileSize = downLoadFileLength
                                hgtSize.text = String.format("%.2f", fileZipSize) + "MB"
                                dialogDownLoad.text = "解压"
                            }
                        } else {
                            if (fileLength > 0) {
                                showDownLoad = "download"
                                //第一次下载
                                fileSize = fileLength
                                val fileZipSize = fileLength / 1024.00 / 1024.00
                                hgtSize.text = String.format("%.2f", fileZipSize) + "MB"
                                dialogDownLoad.text = "下载"
                            } else {
                                showDownLoad = "null"
                                rayHgtInfo.visibility = View.GONE
                                tvAttention.visibility = View.VISIBLE
                                tvAttention.text = "连接失败，无法获取高程文件"
                                dialogDownLoad.text = "我知道了"
                            }
                        }
                    }
                    // Hides the "fetching" progress row in every outcome of the check.
                    layDownLoad.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            showDownLoad = "null"
            rayHgtInfo.visibility = View.GONE
            layDownLoad.visibility = View.GONE
            tvAttention.visibility = View.VISIBLE
            tvAttention.text = "连接失败，无法获取高程文件"
            dialogDownLoad.text = "我知道了"
            e.printStackTrace()
        }
        //3.停止下载 => 直接关闭dialog即可
        dialogCancel.setOnClickListener {v: View -> onCancelClick(downloadAction, downLoadDialog, activity, v) }
        // Filters every callback by this dialog's zip name, so events for other files in the
        // service are ignored.
        val listener = object : HgtDownLoadService.DownloadListener{
            override fun onProgress(progress: Int, fileName: String, fileState: String, nowSize: Double, fileSize: Double) {
                GlobalScope.launch(Dispatchers.Main) {
                    if(fileName == "$hgtFileName.zip" ) {
                        //隐藏解压缩状态，显示下载状态
                        layDownLoad.visibility = View.VISIBLE
                        pbView.visibility = View.GONE
                        dialogCancel.visibility = View.GONE

                        atvHgtTotalSize.text = "/ ${String.format("%.2f", fileSize)} MB"
                        atvDownLoad.text = "正在下载高程文件，请稍候...."
                        downLoadPb.progress = progress
                        hgtDownLoadNum.text = "${String.format("%.2f",nowSize)}MB"
                        hgtDownLoadPercentage.text = "${progress}%"
                    }
                }
            }

            override fun onCompressing(fileName: String, fileState: String) {
                if(fileName == "$hgtFileName.zip" ) {
                    GlobalScope.launch(Dispatchers.Main) {
                        atvDownLoad.text = "正在解压高程文件，请稍候...."
                        pbView.isIndeterminate = true
                    }
                }
            }

            // Reports success without a name check, so an unzip of any file while this listener is
            // set triggers the altitude lookup for this dialog's coordinates.
            override fun onUnzipSuccess(file: File) {
                GlobalScope.launch(Dispatchers.Main) {
                    atvDownLoad.text = "正在获取海拔信息，当前经纬度首次获取会过于缓慢，请耐心等待...."
                    pbView.isIndeterminate = true
                    // The tile lookup runs on IO, then the result, −1 on failure, is delivered on
                    // the main thread together with the still-open dialog.
                    val actAlt = withContext(Dispatchers.IO) { getHgtAltitude(lon, lat) }
                    hgtDownloadListener.onDownloadSuccess(actAlt,downLoadDialog)
                }
            }

            // Shows a toast and dismisses the dialog; the listener callback is not called.
            override fun onUnzipError(error: String, fileName: String) {
                ToastUtils.showDelayedToast(activity, "$fileName 文件解压异常，请重试", 2000)
                downLoadDialog.dismiss()
            }

            override fun onDownloadSuccess(file: File?) {
                //下载成功
                showDownLoad = "null"
                //do nothing
            }

            // Resets both modes, deletes the partial zip so the next dialog offers a fresh
            // download, and closes the dialog.
            override fun onDownloadError(exception: Exception, fileName: String) {
                downloadAction = "null"
                showDownLoad = "null"
                ToastUtils.showDelayedToast(activity, "$fileName 文件获取异常，下载失败", 2000)
                //文件下载失败，删除文件
                val dFile = File(DataBasesTools.getHgtDownloadPath() + "/" + fileName)
                if (dFile.exists()) {
                    dFile.delete()
                }
                exception.printStackTrace()
                downLoadDialog.dismiss()
                "onDownloadFailed: exception ${exception.message}".xLogI(TAG)
                "onDownloadFailed: fileName $fileName".xLogI(TAG)
            }


        }

        //4.设置下载监听
        DataBasesTools.hgtService?.setListener(listener)
        dialogDownLoad.setOnClickListener { v: View ->
            //5.显示具体信息，并执行逻辑
            val hgtSize = fileSize / 1024.0 / 1024.0
            when (showDownLoad) {
                "download" -> {
                    //第一次下载
                    layDownLoad.visibility = View.VISIBLE
                    tvAttention.visibility = View.GONE

                    // Requires room for five times the zip size on top of a 500 MB reserve.
                    // Example: a 20 MB zip needs the available size minus 500 MB to exceed 100 MB.
                    val fileHgtSize = hgtSize * 5
                    "size: $fileHgtSize".xLogI(TAG)
                    if ((FileUtil2.getAvailableStorageSize() - 500 * 1024 * 1024 * 1) <= fileHgtSize * 1024 * 1024) {
                        Toast.makeText(activity, "当前剩余空间不足,无法下载", Toast.LENGTH_LONG).show()
                        downLoadDialog.dismiss()
                        return@setOnClickListener
                    }
                    // Clearing the mode makes a second click only dismiss, so a tap during the
                    // download cannot start it twice.
                    showDownLoad = "null"
                    downloadAction = "null"
                    //初始设置下载文件大小
                    dialogDownLoad.text = "关闭"
                    val fileSizeStr = String.format("%.2f", (hgtSize))
                    atvHgtTotalSize.text = "/ $fileSizeStr MB"
                    atvDownLoad.text = "正在下载高程文件，请稍候...."
                    hgtDownLoadNum.text = "0.0 MB"
                    //启动下载任务
                    if (DataBasesTools.hgtService != null) {
                        DataBasesTools.hgtService!!.startDownload(
                            downLoadUrl, hgtFileName,
                            "$hgtFileName.zip", hgtSize
                        )
                    } else {
                        val intent = Intent(activity, HgtDownLoadService::class.java)
                        activity.startService(intent)
                        //绑定取得已启动的服务实例后即解绑，服务由 startService 保持，下载完后自行停止
                        activity.applicationContext.bindService(intent, object : ServiceConnection {
                            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                                activity.applicationContext.unbindService(this)
                                // Cached globally, so later dialogs reuse this instance and skip
                                // the bind.
                                DataBasesTools.hgtService = (service as HgtDownLoadService.LocalBinder).service
                                DataBasesTools.hgtService!!.startDownload(
                                    downLoadUrl, hgtFileName,
                                    "$hgtFileName.zip", hgtSize
                                )
                                DataBasesTools.hgtService?.setListener(listener)
                            }

                            override fun onServiceDisconnected(name: ComponentName?) {}
                        }, Context.BIND_AUTO_CREATE)
                    }
                }
                "compress" -> {
                    // Disabled so the unzip cannot be started twice while doUnzipHgtZip runs.
                    dialogDownLoad.isEnabled = false
                    layDownLoad.visibility = View.VISIBLE
                    rayHgtInfo.visibility = View.GONE
                    // Unzipping needs three times the zip size on top of the 500 MB reserve.
                    // Example: 20 MB needs more than 60 MB beyond it.
                    if ((FileUtil2.getAvailableStorageSize() - 500 * 1024 * 1024 * 1) <= hgtSize * 3 * 1024 * 1024) {
                        Toast.makeText(activity, "当前剩余空间不足,无法解压", Toast.LENGTH_LONG).show()
                        downLoadDialog.dismiss()
                        return@setOnClickListener
                    }

                    downloadAction = "compress"
                    // Unpacking and the altitude lookup run on IO; doUnzipHgtZip posts its own UI
                    // updates to the main thread.
                    GlobalScope.launch(Dispatchers.IO) {
                        doUnzipHgtZip(
                            activity,
                            atvDownLoad,
                            pbView,
                            hgtFileName,
                            lon,
                            lat,
                            file,
                            true,
                            downLoadDialog,
                            hgtDownloadListener
                        )
                    }
                }
                else -> {
                    // Handles "null", which covers both errors and the state after a download was
                    // started.
                    downLoadDialog.dismiss()
                }
            }
        }

        // Shown before the background size check finishes, so the user first sees the loading
        // state.
        downLoadDialog.show()
    }

    /**
     * 解压高程压缩包，再获取该经纬度的海拔
     * @param showDialog 是否弹窗弹出“正在解压文件”与错误信息
     */
    private fun doUnzipHgtZip(
        activity: Activity, atvDownLoad: AppCompatTextView, pbView: ProgressBar,
        hgtFileName: String, lon: Double, lat: Double, target: File, showDialog: Boolean,
        downLoadDialog: AlertDialog, hgtDownloadListener: HgtDownloadListener
    ) {
        // When showDialog is false, the status text, error toasts and success callback are
        // skipped; only dismissal and cleanup still happen.
        if (showDialog) {
            GlobalScope.launch(Dispatchers.Main) {
                atvDownLoad.text = "正在解压高程文件，请稍候...."
                pbView.isIndeterminate = true
            }
        }
        var error: String? = null
        // Despite its name, this is the extraction destination; the whole archive is unpacked
        // here.
        val source = File(DataBasesTools.getHgtUnzipPath())
        try {
            // Failure deletes the zip, so the next dialog for this tile finds no local file and
            // offers a new download.
            ZipUtil.unpack(target, source)
        } catch (e: Exception) {
            if (showDialog) {
                ToastUtils.showDelayedToast(activity, "$hgtFileName.zip 文件解压失败，请重新下载", 2000)
            }
            downLoadDialog.dismiss()
            target.delete()
            return
        }
        // The archive must contain a top-level folder named exactly like the tile; otherwise the
        // else branch reports failure.
        val targetFile = File(source.path + "/" + hgtFileName)
        //解压缩成功，赋值给计算库
        if (targetFile.exists()) {
            // Tiles are copied into the directory getHgtAltitude reads by default, and the
            // extracted folder is then removed so the unzip directory does not keep a second copy.
            FileUtil2.copyRecursively(
                targetFile,
                File(DataBasesTools.getHgtPath())
            )
            FileUtil2.deleteDirectory(targetFile.path)
            // The name check holds for the call in showHgtDownloadDialog, because that target is
            // built as "<name>.zip".
            if (showDialog && target.name == "$hgtFileName.zip") {
                //弹框提醒
                //获取海拔文件
                GlobalScope.launch(Dispatchers.Main) {
                    atvDownLoad.text = "正在获取海拔信息，当前经纬度首次获取会过于缓慢，请耐心等待...."
                    pbView.isIndeterminate = true
                }
                // Runs on the caller's IO thread. Only the status text and the callback are posted
                // to the main thread.
                val actAlt = getHgtAltitude(lon, lat)
                GlobalScope.launch(Dispatchers.Main) {
                    hgtDownloadListener.onDownloadSuccess(actAlt,downLoadDialog)
                }
            }
        } else {
            // A successful unpack without the expected folder ends here, and unlike an unpack
            // failure the zip is kept.
            if (showDialog) {
                //弹框提醒
                error = "$hgtFileName.zip 文件获取异常，解压失败"
                ToastUtils.showDelayedToast(activity, error, 2000)
            }
            downLoadDialog.dismiss()
        }
    }

    /**
     * 显示等待弹框
     * @param message 弹窗信息
     */
    @SuppressLint("SetTextI18n")
    fun createWaitDialog(activity: Activity, message: String): AlertDialog {
        val view = View.inflate(activity, R.layout.dialog_hgt_wait_layout, null)
        val builder = AlertDialog.Builder(activity, R.style.wait_progress_dialog).setView(view)
        // Non-cancelable and not shown here; the caller must call show and dismiss it.
        val downLoadDialog = builder.setCancelable(false).create()
        val pbView = view.findViewById<AppCompatTextView>(R.id.atv_wait_message)
        pbView.text = message
        return downLoadDialog
    }

    /**
     * 取消下载
     * @param downloadAction 正在做的下载操作
     * @param downLoadDialog 下载弹框
     * @param activity context
     */
    private fun onCancelClick(downloadAction: String, downLoadDialog: AlertDialog, activity: Activity, view: View) {
        // Only "compress" keeps the dialog open, with a wait message. Every other value, including
        // "null" and "download", closes it.
        when (downloadAction) {
            "compress" -> {
                ToastUtils.showDelayedToast(activity, "正在解析中，请耐心等待", 2000)
            }
            else -> {
                //取消下载
                downLoadDialog.dismiss()
            }
        }
    }

    /**
     * 高程文件处理完成后的海拔回调
     */
    interface HgtDownloadListener{
        /**
         * The dialog is not dismissed before this call on the success paths, so the implementer
         * decides when to close it. hgtAltitude is −1 if the lookup failed.
         */
        fun onDownloadSuccess(hgtAltitude: Int, downLoadDialog: AlertDialog)
    }




}
