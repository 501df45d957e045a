/*
 * Shows the features held by RecyclerHelper in four ViewPager2 tabs, one per FeatureType, and each
 * tab is backed by its own list. onCreate fills every list before the pager is built. After that,
 * a list is refilled in place when its tab is selected or when a recyclerRemoveEvent arrives, so
 * the same instances handed to the fragments are the ones updated. The overflow menu either
 * deletes or restores everything. A restore first posts each listed feature as a sendFeature
 * event, and both menu paths reload all lists and post recyclerRefreshEvent(true). The activity
 * stays registered with EventBus from onStart until onDestroy.
 */
package com.ralravo.outerhelper.outerhelper.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.recyclerRefreshEvent
import com.ralravo.outerhelper.outerhelper.beans.recyclerRemoveEvent
import com.ralravo.outerhelper.outerhelper.beans.sendFeature
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.FeatureRecyclerFragment
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.databases.RecyclerRefreshCallback
import com.ralravo.outerhelper.outerhelper.utils.widget.PopupMenuHelper
import com.ralravo.project.tx_common_util.system.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Recycle bin screen listing deleted markers, lines, polygons and tracks in tabs.
 */
class RecyclerBinActivity : BaseActivity() {
    /**
     * Built once in initView; it creates one FeatureRecyclerFragment per page when the pager asks
     * for it.
     */
    private var adapter: FragmentStateAdapter? = null
    /**
     * The four lists are val and are only cleared and refilled, never reassigned, so the
     * references passed to the fragments in initView stay the objects that initData updates.
     */
    private val markerBeanList = arrayListOf<FeatureBean>()
    private val lineList = arrayListOf<FeatureBean>()
    private val polygonList = arrayListOf<FeatureBean>()
    private val guiList = arrayListOf<FeatureBean>()
    /**
     * Starts as Marker to match tab 0, the first page shown, and the tab listener in initView
     * keeps it in step with the selected tab.
     */
    private var currentFeatureType: FeatureType = FeatureType.Marker

    /**
     * Holds the open overflow menu so a repeat tap can dismiss it and the item handler can close
     * it.
     */
    private var popupMenu: PopupMenu? = null

    /**
     * Sets the title, makes the back button act like the system back, and opens the overflow menu
     * anchored on the extra action-bar button.
     */
    @SuppressLint("WrongConstant")
    private fun initActionBar() {
            findViewById<AppCompatTextView>(R.id.actionbar_title).text = "回收站"

            findViewById<AppCompatImageButton>(R.id.actionbar_back).setOnClickListener {
                onBackPressed()
            }

            val actionBarOtherButton = findViewById<ImageView>(R.id.actionbar_other_button)
            actionBarOtherButton.setOnClickListener {
                menuPopupWindow(actionBarOtherButton)
            }

    }

    /**
     * With isAll true the type argument is ignored and all four lists are reloaded from
     * RecyclerHelper; otherwise only the matching list is reloaded, for example Polyline clears
     * and refills lineList alone.
     */
    private fun initData(type: FeatureType?, isAll: Boolean) {
        if (isAll) {
            markerBeanList.clear()
            markerBeanList.addAll(RecyclerHelper.getFeatureList(FeatureType.Marker))

            lineList.clear()
            lineList.addAll(RecyclerHelper.getFeatureList(FeatureType.Polyline))

            polygonList.clear()
            polygonList.addAll(RecyclerHelper.getFeatureList(FeatureType.Polygon))

            guiList.clear()
            guiList.addAll(RecyclerHelper.getFeatureList(FeatureType.GeoGui))
            return
        }
        // A partial reload needs a type, so a null type is reported with an explicit exception
        // instead of doing nothing.
        if (type == null) throw NullPointerException(" if isAll is false , the type must not be null")

        when (type) {
            FeatureType.Marker -> {
                markerBeanList.clear()
                markerBeanList.addAll(RecyclerHelper.getFeatureList(FeatureType.Marker))
            }
            FeatureType.Polyline -> {
                lineList.clear()
                lineList.addAll(RecyclerHelper.getFeatureList(FeatureType.Polyline))
            }
            FeatureType.Polygon -> {
                polygonList.clear()
                polygonList.addAll(RecyclerHelper.getFeatureList(FeatureType.Polygon))
            }
            FeatureType.GeoGui -> {
                guiList.clear()
                guiList.addAll(RecyclerHelper.getFeatureList(FeatureType.GeoGui))
            }
            else -> {
            }
        }
    }

    private fun initView() {

        // The page count is fixed at 4, and positions 0 to 3 map to Marker, Polyline, Polygon and
        // GeoGui, the same order used by the tab titles, the icons and the selection listener.
        adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return 4
            }


            override fun createFragment(position: Int): Fragment {
                when (position) {
                    0 -> {
                        val markerFragment = FeatureRecyclerFragment(FeatureType.Marker, markerBeanList)
                        return markerFragment
                    }
                    1 -> {
                        val lineFragment = FeatureRecyclerFragment(FeatureType.Polyline, lineList)
                        return lineFragment
                    }
                    2 -> {
                        val polygonFragment =
                            FeatureRecyclerFragment(FeatureType.Polygon, polygonList)
                        return polygonFragment
                    }
                    3 -> {
                        val gearFragment = FeatureRecyclerFragment(FeatureType.GeoGui, guiList)
                        return gearFragment
                    }
                }
                // Any position outside 0 to 3 falls back to a Marker page.
                return FeatureRecyclerFragment(FeatureType.Marker, markerBeanList)
            }
        }

        val viewPager2 = findViewById<ViewPager2>(R.id.recycler_bin_viewpager)
        viewPager2.adapter = adapter
        val tabLayout = findViewById<TabLayout>(R.id.recycler_bin_tablayout)
        val tabLayoutMediator = TabLayoutMediator(
            tabLayout,
            findViewById(R.id.recycler_bin_viewpager),
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    // Both arrays have four entries indexed by page position, matching
                    // getItemCount, so each position from 0 to 3 gets a title and an icon.
                    val titles = arrayOf("标点", "标线", "标面", "轨迹")
                    val icon = arrayOf(
                        R.drawable.new_dian_selector,
                        R.drawable.new_xian_selector,
                        R.drawable.new_mian_selector,
                        R.drawable.new_guiji_selector
                    )
                    tab.text = titles[position]
                    tab.icon = resources.getDrawable(icon[position], null)
                }
            }
        )
        // attach links the tabs and pages, so swiping the pager selects the tab and tapping a tab
        // moves the pager.
        tabLayoutMediator.attach()

        // Selecting a tab reloads only that tab's list; for example, position 2 sets
        // currentFeatureType to Polygon and refills polygonList from RecyclerHelper.
        tabLayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let { it ->
                    val position = it.position
                    when (position) {
                        0 -> {
                            currentFeatureType = FeatureType.Marker
                        }
                        1 -> {
                            currentFeatureType = FeatureType.Polyline
                        }
                        2 -> {
                            currentFeatureType = FeatureType.Polygon
                        }
                        3 -> {
                            currentFeatureType = FeatureType.GeoGui
                        }
                    }
                    initData(currentFeatureType, false)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * Any earlier menu is dismissed and dropped first, so at most one menu is open at a time.
     */
    private fun menuPopupWindow(view: View) {
        if (popupMenu != null) {
            popupMenu?.dismiss()
            popupMenu = null
        }
        popupMenu = PopupMenuHelper.showMenu(this, this, view, R.menu.recycle_bin_menu)
        // The !! assumes showMenu returned a menu, and onMenuItemClicked later relies on this
        // field still being set.
        popupMenu!!.setOnMenuItemClickListener {
            onMenuItemClicked(it)
        }
    }

    /**
     * Returns true for every item, so each click is reported as handled whether or not its id
     * matched.
     */
    private fun onMenuItemClicked(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.all_delete -> {
                popupMenu!!.dismiss()
                // deleteAll is called before all four lists are reloaded and
                // recyclerRefreshEvent(true) is posted.
                RecyclerHelper.deleteAll(this)
                initData(null, true)
                EventBus.getDefault().post(recyclerRefreshEvent(true))
            }
            R.id.all_restore -> {
                popupMenu!!.dismiss()
                // The callback posts whatever the lists hold when it runs, so they must still
                // contain the restored features at that point. The initData call after it then
                // reloads them.
                RecyclerHelper.restoreAll(this, object : RecyclerRefreshCallback {
                    override fun dataRefresh() {
                        restoreFeatureAll()
                        initData(null, true)
                        EventBus.getDefault().post(recyclerRefreshEvent(true))
                    }
                })
            }
        }
        return true
    }

    /**
     * Posts one sendFeature event per bean, carrying the bean's own type and false, in list order;
     * an empty list posts nothing.
     */
    private fun pushFeatureRestore(list: ArrayList<FeatureBean>) {
        if (!list.isEmpty()) {
            for (featureBean in list) {
                EventBus.getDefault().post(sendFeature(featureBean.type, featureBean, false))
            }
        }
    }

    /**
     * Posts markers first, then lines, polygons and GeoGui entries, using whatever the lists hold
     * when it is called.
     */
    private fun restoreFeatureAll() {
        pushFeatureRestore(markerBeanList)
        pushFeatureRestore(lineList)
        pushFeatureRestore(polygonList)
        pushFeatureRestore(guiList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_recyclerbin)
        initActionBar()
        // The lists are filled before initView sets the adapter, so the first pages are created
        // over loaded data.
        initData(null, true)
        initView()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering is only tried when onStart actually registered this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart can run several times in one lifetime, and EventBus throws if the same
        // subscriber is registered twice, so registration is checked first. Because unregistering
        // waits for onDestroy, events still arrive while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Reloads only the list for the event's featureType. Under EventBus's default thread mode it
     * runs on the posting thread, and a null featureType makes initData throw.
     */
    @Subscribe
    fun refreshData(event: recyclerRemoveEvent) {
        initData(event.featureType, false)
    }
}
