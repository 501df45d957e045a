/*
 * Compresses picked photos, adds them to a shared list shown by an adapter, and builds photo and
 * watermark file names. CompressImage and WaterCompressImage both hand the photo to ImageCompress,
 * and every outcome ends in addAssest, which appends a FeatureAssestBean and refreshes the
 * adapter. CompressImage first reads the photo's Exif data and fills in missing coordinates in the
 * text form built by covertLatToDMS and covertLongToDMS, so addAssest can write that Exif back.
 * getWaterFileName builds on getPhotoName, which builds on getUserName.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.outerhelper.beans.FeatureAssestBean
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.project.tx_base.entity.UserInfo
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.beans.ExifInfoBean
import com.ralravo.project.tx_common_util.exif.ExifManager
import com.ralravo.project.tx_common_util.time.DateTimeUtils
import com.ralravo.project.tximagecompress.ImageCompress
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import databases.DataBasesTools
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.floor

object CompressUtil {

    /**
     * Output goes to an "附件" folder beside the current database file; on success the compressed
     * file takes the original's place at photoUrl when it can, and on failure the original is
     * listed.
     */
    fun CompressImage(
        context: Context,
        photoUrl: String,
        assestList: ArrayList<FeatureAssestBean>,
        mAdapter: BaseListAdapter<FeatureAssestBean>,
    ) {

        // 获取原始文件中的Exif信息
        var photoExif: ExifInfoBean? = null
        try {
            val fileExifResource = ExifManager.readExif(photoUrl)

            // photoExif is declared outside the try so the catch block can still pass on whatever
            // Exif was read before a later step threw.
            photoExif = fileExifResource

            if (fileExifResource != null) {
                // Only an empty or "0.0" latitude counts as missing; the current point's x becomes
                // longitude, y latitude and z altitude.
                if (fileExifResource.latitude == "" || fileExifResource.latitude == "0.0") {
                    val longitude = DataBasesTools.getCurrentPoint().x
                    val longitudeStr = covertLongToDMS(longitude)
                    fileExifResource.longitude = longitudeStr ?: ""
                    val latitude = DataBasesTools.getCurrentPoint().y
                    val latitudeStr = covertLatToDMS(latitude)
                    fileExifResource.latitude = latitudeStr ?: ""
                    fileExifResource.altitude = DataBasesTools.getCurrentPoint().z.toString()
                }
            }

            // If the database path has no parent folder, the !! throws and the catch lists the
            // original photo.
            val cachePhot = File(DataBasesTools.getCurrentDbPath()).parentFile!!.path + "/附件"

            ImageCompress.compress(
                context,
                photoUrl,
                cachePhot,
                object : ImageCompress.TxCompressListener {
                    override fun onStart(p0: Int) {}

                    override fun onFinish() {}

                    override fun onSuccess(p0: InputStream?) {}

                    override fun onSuccess(file: File?) {
                        if (file != null) {
                            val cacheFile = File(photoUrl)

                            // If the original still exists and cannot be deleted, the original is
                            // listed; if the rename fails, the compressed copy is listed at its
                            // own path; otherwise the compressed file now sits at photoUrl.
                            if (cacheFile.exists() && !cacheFile.delete()) {
                                addAssest(photoUrl, assestList, mAdapter, fileExifResource)
                            } else if (!file.renameTo(cacheFile)) {
                                addAssest(file.path, assestList, mAdapter, fileExifResource)
                            } else {
                                addAssest(cacheFile.path, assestList, mAdapter, fileExifResource)
                            }
                        }
                    }

                    override fun onProgress(progress: Int) {}

                    override fun onError(e: Throwable?) {
                        addAssest(photoUrl, assestList, mAdapter, fileExifResource)
                        e?.printStackTrace()
                    }
                }, null
            )
        } catch (e: Exception) {
            addAssest(photoUrl, assestList, mAdapter, photoExif)
        }
    }

    /**
     * Works like CompressImage but writes into the watermark image folder and passes no Exif, so
     * addAssest writes none.
     */
    fun WaterCompressImage(
        context: Context,
        photoUrl: String,
        assestList: ArrayList<FeatureAssestBean>,
        mAdapter: BaseListAdapter<FeatureAssestBean>,
    ) {
        try {
            ImageCompress.compress(
                context,
                photoUrl,
                DataBasesTools.getWaterImageDir(),
                object : ImageCompress.TxCompressListener {
                    override fun onStart(p0: Int) {}

                    override fun onFinish() {}

                    override fun onSuccess(p0: InputStream?) {}

                    override fun onSuccess(file: File?) {
                        if (file != null) {
                            // When the compressor wrote straight to photoUrl, deleting the
                            // original would remove the result, so that path is listed as it is.
                            if (file.path != photoUrl) {
                                val cacheFile = File(photoUrl)

                                if (cacheFile.exists() && !cacheFile.delete()) {
                                    addAssest(photoUrl, assestList, mAdapter)
                                } else if (!file.renameTo(cacheFile)) {
                                    addAssest(file.path, assestList, mAdapter)
                                } else {
                                    addAssest(cacheFile.path, assestList, mAdapter)
                                }
                            } else {
                                addAssest(file.path, assestList, mAdapter)
                            }
                        }
                    }

                    override fun onProgress(progress: Int) {}

                    override fun onError(e: Throwable?) {
                        addAssest(photoUrl, assestList, mAdapter)
                        e?.printStackTrace()
                    }
                }, null
            )
        } catch (e: Exception) {
            addAssest(photoUrl, assestList, mAdapter)
        }
    }

    /** Lists a photo; exif, when given, is written onto it again. */
    fun addAssest(path: String, assestList: ArrayList<FeatureAssestBean>, mAdapter: BaseListAdapter<FeatureAssestBean>, exif: ExifInfoBean? = null) {
        // exif info 再次写入
        GlobalScope.launch {
            // The Exif write runs on GlobalScope and may finish after the bean is added and the
            // adapter refreshed; a missing file or null exif skips it.
            if (File(path).exists() && exif != null) {
                ExifManager.writeExif(path, exif)
            }
        }

        val assestBean = FeatureAssestBean()
        val file = File(path)
        assestBean.imageName = file.nameWithoutExtension
        // Sizes use decimal units and integer division: 2,500,000 bytes shows "2M", 800,000 bytes
        // shows "800K", and anything under 1,000 bytes shows "0K".
        if (file.length() / 1000000 >= 1) {
            assestBean.imageSize = (file.length() / 1000000).toString() + "M"
        }else {
            assestBean.imageSize = (file.length() / 1000).toString() + "K"
        }
        assestBean.imagePath = path
        assestList.add(assestBean)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Splits decimal degrees into whole degrees, whole minutes and leftover seconds, each written
     * as numerator/denominator; 30.5 gives 30000000/1000000, 3000000/100000 and 0/33685504.
     */
    fun covertLatToDMS(decimalDegrees: Double): String? {
        val latDegree = floor(decimalDegrees).toFloat()
        val latMinute = floor((decimalDegrees - latDegree) * 60.0).toFloat()
        val latSecond = ((decimalDegrees - latDegree) * 3600.0 - latMinute * 60).toFloat() * 33685504
        val newLatitude = "${latDegree.toInt() * 1000000}/1000000,${latMinute.toInt() * 100000}/100000,${latSecond.toInt()}/33685504"
        return newLatitude
    }

    /**
     * Same split as covertLatToDMS; only the degree and minute denominators differ.
     */
    fun covertLongToDMS(decimalDegrees: Double): String? {
        val latDegree = floor(decimalDegrees).toFloat()
        val latMinute = floor((decimalDegrees - latDegree) * 60.0).toFloat()
        val latSecond = ((decimalDegrees - latDegree) * 3600.0 - latMinute * 60).toFloat() * 33685504
        val newLatitude = "${latDegree.toInt() * 100000}/100000,${latMinute.toInt() * 65540}/65540,${latSecond.toInt()}/33685504"
        return newLatitude
    }

    fun getPhotoName(activity: Activity?): String {
        val userName = activity?.let { getUserName(it) } ?: ""

        // Without a user name, or when the config turns isUse_personphone off, the name is the UTC
        // time, "_" and a random number from 0 to 50 inclusive.
        val result: String = if ("" == userName) {
            // utc时间戳
            DateTimeUtils.getUtcTimeWindows().toString() + "_" + (0..50).random()
        } else {
            // 是否个人手机标识
            if (MapConfigManager.getConfig().isUse_personphone) {
                "${userName}_${DateTimeUtils.getUtcTimeWindows()}"
            } else {
                DateTimeUtils.getUtcTimeWindows().toString() + "_" + (0..50).random()
            }
        }

        return result
    }

    fun getUserName(activity: Activity): String {
        // The login service is looked up by its ARouter path and cast, and the cast throws if the
        // route gives nothing or another type; a null user info or user name yields "".
        val service11: LoginService = ARouter.getInstance().build("/login/loginservice").navigation() as LoginService
        val userInfo: UserInfo = service11.getUserInfo(activity) ?: return ""
        return userInfo.userName ?: ""

    }

    fun getWaterFileName(activity: Activity?): String {
        // Every result of getPhotoName contains "_", so it is never empty; the timestamp fallback
        // below is reached only for a null activity.
        val userName = activity?.let { getPhotoName(activity) } ?: ""

        val result: String = if ("" == userName) {
            // utc时间戳
            DateTimeUtils.getUtcTimeWindows().toString() + "_" + (0..50).random() + ".jpg"
        } else {
            "$userName.jpg"
        }

        return result
    }

    /**
     * Opens the file in append mode, so text is added to the end; failures are printed and not
     * rethrown, and the writer is closed in finally either way.
     */
    fun writeFileMethod(file: String?, conent: String?) {
        var bw: BufferedWriter? = null
        try {
            bw = BufferedWriter(
                OutputStreamWriter(
                    FileOutputStream(file, true)
                )
            )
            bw.write(conent)

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                bw?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
