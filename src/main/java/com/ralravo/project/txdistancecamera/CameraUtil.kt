/*
 * Picks camera preview and picture sizes by aspect ratio and sets the preview rotation from the
 * display rotation and the sensor's mounting angle. All three methods are stateless and work on
 * the legacy Camera API objects passed in.
 */
package com.ralravo.project.txdistancecamera

import android.app.Activity
import android.hardware.Camera
import android.view.Surface
import kotlin.math.abs

/**
 * 相机尺寸与方向工具
 */
@Suppress("DEPRECATION")
class CameraUtil {

    /** 与 w:h 比例最接近、高度最接近 h 的预览尺寸 */
    fun getOptimalPreviewSize(sizes: List<Camera.Size>, w: Int, h: Int): Camera.Size {
        val targetRatio = w.toDouble() / h
        val sameRatio = sizes.filter { abs(it.width.toDouble() / it.height - targetRatio) <= 0.1 }
        // Falls back to every size when none is within 0.1 of the ratio. Example: for 1920x1080
        // (about 1.78), 1280x720 qualifies, and the candidate whose height is nearest 1080 wins.
        // An empty list makes !! throw.
        return (sameRatio.ifEmpty { sizes }).minByOrNull { abs(it.height - h) }!!
    }

    /** 比例为 ratioW:ratioH 的最大照片尺寸，没有时取最大尺寸 */
    fun getOptimalPictureSize(sizes: List<Camera.Size>, ratioW: Int, ratioH: Int): Camera.Size {
        val targetRatio = ratioW.toDouble() / ratioH
        // Uses a tolerance of 0.01, much tighter than the preview's 0.1. Among the matches the
        // largest pixel area wins, computed in Long.
        val sameRatio = sizes.filter { abs(it.width.toDouble() / it.height - targetRatio) <= 0.01 }
        return (sameRatio.ifEmpty { sizes }).maxByOrNull { it.width.toLong() * it.height }!!
    }

    /** 按屏幕旋转和摄像头安装角设置预览方向 */
    fun setDisplayOrientation(activity: Activity, cameraId: Int, camera: Camera) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        // Any other rotation value, including ROTATION_0, counts as 0 degrees.
        val degrees = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Example: a back camera mounted at 90 with the display at 90 gives (90 - 90 + 360) % 360
        // = 0. A front camera at 270 with the display at 0 gives (360 - 270) % 360 = 90, so the
        // front formula adds the angles and then mirrors the sum.
        val result = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(result)
    }
}
