/*
 * Loads one track from the database and hands it to GeoGuiinfoFragment. On save, it takes the
 * edited bean back from the fragment, writes it and tells the map. If the query returns nothing,
 * the activity finishes before any view is wired.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.sendFeature
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.GeoGuiinfoFragment
import com.ralravo.project.tx_common_util.system.BaseActivity
import databases.DataBasesTools
import org.greenrobot.eventbus.EventBus

/**
 * 轨迹属性（轨迹管理中打开）：extra "geoGuiBundle" {dirName, guid}；保存返回 1 并更新地图上的轨迹，返回为 0
 */
class GeoGuiEditActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geogui_edit)
        // Only the guid is read; a missing bundle or key gives an empty string.
        val guid = intent.getBundleExtra("geoGuiBundle")?.getString("guid") ?: ""
        val db = DataBasesTools.getDataBase(this)
        // The empty folder name and false are passed to the query as given, and only the first
        // GeoGui polyline returned is edited.
        val bean = db.queryPolyline("", guid, FeatureType.GeoGui, false).firstOrNull()
        if (bean == null) {
            finish()
            return
        }
        val info = GeoGuiinfoFragment().apply { arguments = Bundle().apply { putSerializable("polylineBean", bean) } }
        // commitNow attaches the fragment synchronously, so it exists before the save button can
        // reach it.
        supportFragmentManager.beginTransaction().replace(R.id.geogui_edit_container, info).commitNow()
        findViewById<TextView>(R.id.actionbar_title).text = bean.name
        findViewById<View>(R.id.actionbar_back).setOnClickListener {
            setResult(0)
            finish()
        }
        findViewById<View>(R.id.geogui_edit_save).setOnClickListener {
            // Saving happens only inside this callback; if the fragment never calls back, nothing
            // is written and the screen stays open.
            info.sendCurrentData(object : GeoGuiinfoFragment.PolylineInfoCallBack {
                override fun getInfoPolyline(polylineBean: PolylineBean) {
                    // The write happens before the map event is posted, so the event never
                    // describes unsaved data.
                    db.updatePolyline(polylineBean, false)
                    EventBus.getDefault().post(sendFeature(FeatureType.GeoGui, polylineBean, true))
                    setResult(1)
                    finish()
                }
            })
        }
    }
}
