/*
 * Builds an explicit intent for the watermark camera activity by class name, carrying the title,
 * file name, target directory, x/y/z and the compress flag. It registers a one-shot result
 * callback and launches the intent. On an OK result with a path extra, CompressUtil adds the photo
 * to assestList and adapter, compressing it first when compress is set; any other result is
 * ignored.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.ralravo.outerhelper.outerhelper.beans.FeatureAssestBean
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import java.util.UUID

/**
 * 打开水印相机拍一张附件照片：照片存到 dir，回来后（需要时先压缩）加入附件列表
 */
object MapPolygonHelper {
    /** showLonLat/showTime：水印内容由相机自己的模板决定，这里不再传递 */
    fun openWaterCamera(
        activity: FragmentActivity, title: String, fileName: String, x: Double, y: Double, z: Double,
        showLonLat: Boolean, showTime: Boolean, compress: Boolean,
        assestList: ArrayList<FeatureAssestBean>, adapter: BaseListAdapter<FeatureAssestBean>, dir: String
    ) {
        val intent = Intent().setClassName(activity, "com.ralravo.project.tx_watercamerax.water_activity.WaterActivity")
            .putExtra("title", title).putExtra("fileName", fileName).putExtra("path", dir)
            .putExtra("x", x).putExtra("y", y).putExtra("z", z).putExtra("compress", compress)
        // Declared before it is assigned so that the callback can unregister its own launcher.
        lateinit var launcher: ActivityResultLauncher<Intent>
        // A random key keeps each call's registration distinct, so repeated calls do not collide.
        launcher = activity.activityResultRegistry.register("water_camera_" + UUID.randomUUID(), ActivityResultContracts.StartActivityForResult()) {
            launcher.unregister()
            val path = it.data?.getStringExtra("path")
            if (it.resultCode == Activity.RESULT_OK && path != null) {
                if (compress) CompressUtil.WaterCompressImage(activity, path, assestList, adapter)
                else CompressUtil.addAssest(path, assestList, adapter)
            }
        }
        launcher.launch(intent)
    }
}
