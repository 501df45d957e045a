/*
 * Displays a local panorama image, given as a file path in the "photoUrl" extra, with the Google
 * VR panorama widget. onCreate shows a loading dialog that cannot be cancelled and then calls
 * initView. initView sets up touch-only viewing and decodes and loads the bitmap. The widget's
 * success or error callback closes the dialog. The pause, resume and destroy overrides pass the
 * activity lifecycle on to the widget's rendering, so they depend on initView having assigned the
 * view.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener
import com.google.vr.sdk.widgets.pano.VrPanoramaView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.project.tx_common_util.system.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadVrPhotoActivity : BaseActivity() {

    private var vrPanoramaView: VrPanoramaView? = null
    private var rootView: View? = null
    private var loadingDialog: AlertDialog? = null

    private fun initView() {
        val url = intent.getStringExtra("photoUrl")
        vrPanoramaView = findViewById(R.id.vr_panorama_view)
        vrPanoramaView!!.setTouchTrackingEnabled(true)
        vrPanoramaView!!.setFullscreenButtonEnabled(false)
        vrPanoramaView!!.setInfoButtonEnabled(false)
        vrPanoramaView!!.setStereoModeButtonEnabled(false)
        vrPanoramaView!!.setPureTouchTracking(true)
        vrPanoramaView!!.setTransitionViewEnabled(true)
        vrPanoramaView!!.setEventListener(object : VrPanoramaEventListener() {
            override fun onClick() {
                super.onClick()
            }

            override fun onDisplayModeChanged(newDisplayMode: Int) {
                super.onDisplayModeChanged(newDisplayMode)
            }

            // Since the loading dialog is not cancelable, it stays up until the panorama reports
            // success or an error.
            override fun onLoadSuccess() {
                loadingDialog?.dismiss()
            }

            override fun onLoadError(errorMessage: String) {
                loadingDialog?.dismiss()
                Toast.makeText(this@LoadVrPhotoActivity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
        // With Dispatchers.Main, the file decoding runs on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            val bitmap = BitmapFactory.decodeFile(url)
            val options = com.google.vr.sdk.widgets.pano.VrPanoramaView.Options()
            // TYPE_MONO tells the widget that the bitmap is one panorama image and not a stacked
            // stereo pair.
            options.inputType = com.google.vr.sdk.widgets.pano.VrPanoramaView.Options.TYPE_MONO
            vrPanoramaView!!.loadImageFromBitmap(bitmap, options)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rootView = View.inflate(this, R.layout.activity_load_vr_photo, null)
        setContentView(rootView)

        // The dialog is shown before initView starts loading, so a load callback always has a
        // dialog to dismiss.
        loadingDialog = AlertDialog.Builder(this)
            .setTitle("正在加载全景图片")
            .setCancelable(false)
            .setView(ProgressBar(this))
            .create()
        loadingDialog?.show()

        initView()
    }

    override fun onDestroy() {
        // Closing the dialog here keeps it from outliving the activity if loading never finished.
        loadingDialog?.dismiss()
        vrPanoramaView!!.shutdown()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        vrPanoramaView!!.pauseRendering();
    }

    override fun onResume() {
        super.onResume()
        vrPanoramaView!!.resumeRendering();
    }
}
