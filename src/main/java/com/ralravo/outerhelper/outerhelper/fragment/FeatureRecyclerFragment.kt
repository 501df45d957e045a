/*
 * Lists the features of one FeatureType held by RecyclerHelper, and lets each row be restored or
 * deleted for good through a popup menu. The list comes from the caller's constructor, or from
 * RecyclerHelper.getFeatureList after the framework recreates the fragment. After a restore or
 * delete, the item leaves the local list, EventBus events announce the change, and the adapter is
 * redrawn. The fragment registers on EventBus in onStart and unregisters in onDestroy; a refresh
 * event with isRefresh set empties the list.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.recyclerRefreshEvent
import com.ralravo.outerhelper.outerhelper.beans.recyclerRemoveEvent
import com.ralravo.outerhelper.outerhelper.beans.sendFeature
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.databases.RecyclerRefreshCallback
import com.ralravo.outerhelper.outerhelper.utils.widget.PopupMenuHelper
import com.ralravo.project.tx_common_util.adapter.BaseRecyclerAdapter
import com.ralravo.project.tx_common_util.adapter.RecyclerViewHolder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FeatureRecyclerFragment(featureType: FeatureType) : Fragment() {
    /**
     * Mutable because onCreateView replaces the constructor's Marker default with the type saved
     * in the arguments.
     */
    var featureType = featureType
    private var recyclerView : RecyclerView? = null
    private var featureList = ArrayList<FeatureBean>()
    private var adapter: BaseRecyclerAdapter<FeatureBean>? = null
    /**
     * Set only by the no-arg constructor and cleared on first use, so a later onCreateView for the
     * same instance does not append the stored list a second time.
     */
    private var recreated = false

    /**
     * The framework recreates the fragment with this one (rotation, process restore); onCreateView
     * then takes the type from the arguments and reads the list from the bin again.
     */
    constructor() : this(FeatureType.Marker) { recreated = true }

    /**
     * The items are copied into this fragment's own list, so later removals do not change the
     * caller's list. The type is kept in the arguments for a recreation.
     */
    constructor(featureType:FeatureType,featureList:List<FeatureBean>):this(featureType){
        // Only this constructor fills the arguments; the no-arg path reads them with
        // requireArguments, which throws if they are absent.
        arguments = Bundle().apply { putString("featureType", featureType.name) }
        this.featureList.clear()
        this.featureList.addAll(featureList)
    }

    private fun initAdapter(){
        adapter = object: BaseRecyclerAdapter<FeatureBean>(context,featureList){
            override fun getLayoutId(viewType: Int): Int {
                return R.layout.item_layermanager
            }

            override fun convert(
                c: RecyclerViewHolder?,
                position: Int,
                itemBean: FeatureBean?
            ) {
                if(c==null) return
                if(itemBean==null) return
                // Casts the row to the class for the fragment's type, with GeoGui rows read as
                // PolylineBean; a bean of another class throws ClassCastException here.
                var bean = when(featureType){
                    FeatureType.Marker ->{
                        itemBean as MarkerBean
                    }
                    FeatureType.Polyline ->{
                        itemBean as PolylineBean
                    }
                    FeatureType.Polygon ->{
                        itemBean as PolygonBean
                    }
                    FeatureType.GeoGui ->{
                        itemBean as PolylineBean
                    }
                }
                c.setText(R.id.item_layermanager_title,bean.name)
                // The icon depends only on featureType, so every row in one fragment shows the
                // same drawable.
                val visibleDrawableRes = when(featureType){
                    FeatureType.Marker ->{
                        R.drawable.marker_icon
                    }
                    FeatureType.Polyline ->{
                        R.drawable.line_icon
                    }
                    FeatureType.Polygon ->{
                        R.drawable.polygon_icon
                    }
                    FeatureType.GeoGui ->{
                        R.drawable.gui_icon
                    }
                }
                c.setImageDrawable(R.id.item_layermanager_visible,resources.getDrawable(visibleDrawableRes,null))
                val dotButton = c.findView<AppCompatImageView>(R.id.item_layermanager_menu)
                // The cast bean and the raw itemBean are the same object, so showItemMenu may use
                // either one for the guid and for the removal, even though the arguments arrive in
                // swapped order.
                c.setClickListener(R.id.item_layermanager_menu) { clickView ->
                    showItemMenu(this@FeatureRecyclerFragment,dotButton,bean,itemBean,clickView)
                }
            }

        }
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
    }
    private fun showItemMenu(fragment: FeatureRecyclerFragment, menuImg: AppCompatImageView, itemBean: FeatureBean,bean:FeatureBean,targetView:View){
        // The !! calls throw if the fragment has lost its activity or context by the time the menu
        // opens.
        var popupMenuHelper = PopupMenuHelper.showMenu(fragment.activity!!,fragment.context!!,menuImg,R.menu.feature_recycler_item_menu,1.0f)
        popupMenuHelper.setOnMenuItemClickListener {menuItem ->
            when(menuItem.itemId){
                R.id.feature_recycler_item_restore ->{
                    // The list changes only inside the callback, so nothing is removed until
                    // RecyclerHelper reports that the restore has finished.
                    RecyclerHelper.restore(fragment.context!!, listOf(itemBean.guid),object :RecyclerRefreshCallback{
                        override fun dataRefresh() {
                            fragment.featureList.remove(bean)
                            // The restored feature goes out with its own type and a false flag;
                            // the recyclerRemoveEvent then carries the fragment's type so
                            // listeners can update.
                            EventBus.getDefault().post(sendFeature(itemBean.type,itemBean,false))
                            EventBus.getDefault().post(recyclerRemoveEvent(featureType))
                            fragment.adapter?.notifyDataSetChanged()
                        }
                    })
                }
                R.id.feature_recycler_item_delete ->{
                    // delete reports success synchronously, and on false the row stays and no
                    // event is sent.
                    if (RecyclerHelper.delete(fragment.context!!, listOf(itemBean.guid))){
                        fragment.featureList.remove(bean)
                        EventBus.getDefault().post(recyclerRemoveEvent(featureType))
                        fragment.adapter?.notifyDataSetChanged()
                    }
                }
            }
            // Returning true marks every menu click as handled, including ids that match neither
            // branch.
            return@setOnMenuItemClickListener true
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (recreated) {
            recreated = false
            // Throws if the saved name is missing or no longer matches a FeatureType constant.
            featureType = FeatureType.valueOf(requireArguments().getString("featureType")!!)
            featureList.addAll(RecyclerHelper.getFeatureList(featureType))
        }
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied
        // until the container attaches the view.
        var v = View.inflate(context, R.layout.fragment_recyclerview, null)
        recyclerView = v.findViewById(R.id.fragment_recycler)
        initAdapter()
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * With no threadMode, this runs on the poster's thread, so the adapter call happens there too.
     */
    @Subscribe
    fun onFragmentRefresh(refreshEvent: recyclerRefreshEvent){
        if (refreshEvent.isRefresh){
            featureList.clear()
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // The check stops EventBus from throwing when a second onStart finds the fragment already
        // registered. Because unregistering waits for onDestroy, events still arrive while the
        // fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }
}
