/*
 * Shows two grids of watermark templates: custom ones built from the strings in
 * WaterActivity.customMap, and built-in ones parsed from the asset water.json. onAttach requires
 * the host to implement WareHouseClickListener, and onCreateView inflates the binding and runs
 * initView. initView reads the screen size first, because both the custom bean builder and the
 * item binders use mScreenWidth and mScreenHeight. Tapping an item either shows a help bubble,
 * when help mode is on and helpModeLast is false, or hands the host the bean returned by
 * WaterUtils2.copyOutViewBean through houseChose. onDetach drops the listener again.
 */
package com.ralravo.project.tx_watercamerax.water_fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.ralravo.project.tx_watercamerax.R
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import com.ralravo.project.tx_watercamerax.binding.FragmentWareHouseBinding
import com.ralravo.project.tx_watercamerax.util.BubbleHelper
import com.ralravo.project.tx_watercamerax.util.DataUtils
import com.ralravo.project.tx_watercamerax.util.WaterUtils2
import com.ralravo.project.tx_watercamerax.water_activity.WaterActivity
import com.ralravo.project.tx_watercamerax.water_databean.WaterInsideViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterOutViewBean
import com.ralravo.project.tx_watercamerax.water_view.DragViewGroup
import com.ralravo.project.tx_watercamerax.water_view.WaterCustomView

class WaterWareHouseFragment: Fragment() {


	/**
	 * Display size in pixels, filled by getScreenMetrix. The binders divide by these values, so
	 * they must be set before any item is bound.
	 */
	private var mScreenWidth = 0
	private var mScreenHeight = 0

	private var isCustomMode = false
	private var wareHouseClickListener: WareHouseClickListener? = null
	private var viewList: ArrayList<DragViewGroup> = ArrayList()
	/**
	 * Built-in beans in the same order as the built-in grid, so the adapter position from a click
	 * indexes straight into this list.
	 */
	private var beanList: ArrayList<WaterOutViewBean> = ArrayList()
	/**
	 * Custom beans in the order customMap iterates, indexed by click position in the custom grid.
	 */
	private var customList: ArrayList<WaterOutViewBean> = ArrayList()
	private lateinit var binding: FragmentWareHouseBinding

	/**
	 * The host receives the value from WaterUtils2.copyOutViewBean rather than the list item
	 * itself. Nothing happens when no listener is set, as after onDetach.
	 */
	private fun saveOutBean(position: Int, bean: WaterOutViewBean) {
		val outViewBean = WaterUtils2.copyOutViewBean(bean)
		wareHouseClickListener?.houseChose(position, outViewBean)
	}

	private fun getScreenMetrix(context: Context) {
		val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		val outMetrics = DisplayMetrics()
		windowManager.defaultDisplay.getMetrics(outMetrics)
		mScreenWidth = outMetrics.widthPixels
		mScreenHeight = outMetrics.heightPixels
	}

	/**
	 * A null map returns early and leaves the custom title visible. An empty map hides the title.
	 * A non-empty map rebuilds customList from the map values and ignores the keys.
	 */
	private fun initCustomWater() {
		val customMap = WaterActivity.customMap
		if (customMap == null) {
			return
		}
		if (customMap.isNotEmpty()) {
			customList.clear()
			for ((_, value) in customMap) {
				this.addCustomWater(value)
			}

			// If no bean was produced, no adapter or layout manager is set on the custom grid.
			if (customList.isNotEmpty()) {
				val recyclerAdapter: BaseListAdapter<WaterOutViewBean> =
					object : BaseListAdapter<WaterOutViewBean>(context, customList) {
						override fun getItemLayoutRes(position: Int): Int {
							return R.layout.water_adapter_house_item
						}

						// Holders are recycled, so each bind clears the row and rebuilds one
						// WaterCustomView per inside bean.
						override fun bindItem(holder: BaseViewHolder?, position: Int, outBean: WaterOutViewBean?) {
							if (holder == null || outBean == null) {
								return
							}
							val rayWaterHouse = holder.getView(R.id.ray_water_house) as RelativeLayout
							val layWareHouse = holder.getView(R.id.lay_ware_house) as LinearLayout
							val insideViewBeans = outBean.waterInsideViewBeans
							val layoutParams = rayWaterHouse.layoutParams


							layWareHouse.removeAllViews()

							// Only whether some inside bean has type 8, 9 or 10 matters here. The
							// first match stops the search, and its presence is passed to
							// bindCustomView for every view.
							var textBean: WaterInsideViewBean? = null
							for (inside in insideViewBeans) {
								if (inside.type == 8 || inside.type == 9 || inside.type == 10) {
									textBean = inside
									break
								}
							}

							val size = insideViewBeans.size
							for (i in 0 until size) {
								val insideViewBean = insideViewBeans[i]
								val view = WaterCustomView(context)
								val imageId = insideViewBean.imageId

								// A nonzero imageId is set directly. Zero calls
								// setViewVisibility(true, false) instead.
								if (imageId != 0) {
									view.setImageId(imageId)
								} else {
									view.setViewVisibility(true, false)
								}
								WaterUtils2.bindCustomView(
										insideViewBean,
										view,
										textBean != null
								)
								layWareHouse.addView(view)
							}
							// Stores 400 px as a truncated percentage of the screen. For example,
							// on a 1080x1920 screen, 400/1080*100 = 37.03 gives width 37, and
							// 400/1920*100 = 20.83 gives height 20. The bean is changed at bind
							// time, so the values are present once the item has been shown.
							outBean.width = (400.0 / mScreenWidth * 100).toInt()
							outBean.height = (400.0 / mScreenHeight * 100).toInt()
							outBean.maxHeight = mScreenHeight
							outBean.maxWidth = mScreenWidth

						}

					}


				binding.recycleCustomWare.layoutManager = GridLayoutManager(
						context,
						2
				)
				binding.recycleCustomWare.adapter = recyclerAdapter
				// In help mode, before helpModeLast is set, a tap only explains the item.
				// Otherwise customList[i] is handed to the host.
				recyclerAdapter.setOnItemClickListener { view, i ->
					if (WaterActivity.helpMode && !WaterActivity.helpModeLast) {
						BubbleHelper.showBubble(
								context,
								view,
								0,
								true,
								"点击后可将该水印进行添加使用"
						)
					} else {
						val waterOutViewBean: WaterOutViewBean = customList[i]
						saveOutBean(i, waterOutViewBean)
					}
				}
			}

		} else {
			binding.tvWaterCustomText.visibility = View.GONE
		}
	}

	/**
	 * The asset text is stored through DataUtils.saveWaterJson and then read back with
	 * readWaterJson before parsing. Each template's waterOutViewBeans are flattened, in order,
	 * into beanList.
	 */
	private fun initLocalWater() {
		val json = DataUtils.readAssetText(context, "water.json")

		DataUtils.saveWaterJson(json)
		val waterTemplates = DataUtils.parseWaterTemplates(DataUtils.readWaterJson())
		// Cleared so that a recreated view does not append the templates a second time.
		beanList.clear()
		if(waterTemplates.isNotEmpty()){
			for(template in waterTemplates){
				val waterOutViewBeans = template.waterOutViewBeans
				if(waterOutViewBeans.isNotEmpty()){
					beanList.addAll(waterOutViewBeans)
				}
			}
		}

		val recyclerAdapter: BaseListAdapter<WaterOutViewBean> =
			object : BaseListAdapter<WaterOutViewBean>(context, beanList) {
				override fun getItemLayoutRes(position: Int): Int {
					return R.layout.water_adapter_house_item
				}

				override fun bindItem(holder: BaseViewHolder?, position: Int, outBean: WaterOutViewBean?) {
					if (holder == null || outBean == null) {
						return
					}
					val rayWaterHouse = holder.getView(R.id.ray_water_house) as RelativeLayout

					val layWareHouse = holder.getView(R.id.lay_ware_house) as LinearLayout
					val insideViewBeans = outBean.waterInsideViewBeans
					val layoutParams = rayWaterHouse.layoutParams



					layWareHouse.removeAllViews()

					var textBean: WaterInsideViewBean? = null
					for (inside in insideViewBeans) {
						if (inside.type == 8 || inside.type == 9 || inside.type == 10) {

							textBean = inside
							break
						}
					}

					val size = insideViewBeans.size
					for (i in 0 until size) {
						val insideViewBean = insideViewBeans[i]
						val view = WaterCustomView(context)

						val imageId = insideViewBean.imageId
						val type = insideViewBean.type
						// An imageId above 1 is used as the image directly. Exactly 1 lets
						// bindImageView pick the image from the bean's type. Zero hides the image.
						// A negative value matches no branch and keeps the view's default state.
						if (imageId > 1) {
							view.setImageId(imageId)
						} else if (imageId == 1) {
							WaterUtils2.bindImageView(
									context,
									view.iv_water_custom_image,
									type
							)
						} else if (imageId == 0) {
							view.setViewVisibility(true, false)
						}

						WaterUtils2.bindCustomView(
								insideViewBean,
								view,
								textBean != null
						)
						layWareHouse.addView(view)
					}
					// Same size math as the custom grid. For example, on a 1080x1920 screen the
					// width is 37 and the height is 20.
					outBean.width = (400.0 / mScreenWidth * 100).toInt()
					outBean.height = (400.0 / mScreenHeight * 100).toInt()
					outBean.maxHeight = mScreenHeight
					outBean.maxWidth = mScreenWidth



				}

			}

		binding.recycleWareHouse.layoutManager = GridLayoutManager(context, 2)
		binding.recycleWareHouse.adapter = recyclerAdapter
		// Same tap rule as the custom grid, but it indexes beanList.
		recyclerAdapter.setOnItemClickListener { view, i ->
			if (WaterActivity.helpMode && !WaterActivity.helpModeLast) {
				BubbleHelper.showBubble(
						context,
						view,
						0,
						true,
						"点击后可将该水印进行添加使用"
				)
			} else {
				val waterOutViewBean: WaterOutViewBean = beanList[i]
				saveOutBean(i, waterOutViewBean)
			}
		}
	}


	@SuppressLint("UseRequireInsteadOfGet")
	private fun initView() {
		// The screen size must be read before initCustomWater, because addCustomWater passes it
		// into each bean.
		getScreenMetrix(context!!)
		initCustomWater()
		initLocalWater()


		binding.ivWaterLocalHelp.visibility = View.VISIBLE
		// The help icon always shows an explanation bubble, whatever the help mode.
		binding.ivWaterLocalHelp.setOnClickListener {
			BubbleHelper.showBubble(
					context!!,
					binding.ivWaterLocalHelp,
					0,
					true,
					"点击下方模块可进行水印添加，添加后的水印可进行拖动、缩放、旋转、编辑等操作"
			)
		}

	}

	interface WareHouseClickListener {
		fun houseChose(position: Int, waterOutViewBean: WaterOutViewBean)
	}


	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Attaching to a host that lacks WareHouseClickListener fails at once with a
		// RuntimeException. Later clicks therefore can rely on a listener until detach.
		if (context is WareHouseClickListener) {
			this.wareHouseClickListener = context
		} else {
			throw RuntimeException(
					context.toString()
							+ " must implement OnFragmentInteractionListener"
			)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {

		binding = FragmentWareHouseBinding
				.inflate(inflater, parent, false)
		// Runs every time the view is created, rebinding both grids to the fresh binding.
		initView()

		return binding.root
	}


	override fun onDestroy() {


		super.onDestroy()

	}

	/**
	 * Builds a bean from one customMap string, passing the current screen size. It relies on
	 * getScreenMetrix having run first.
	 */
	private fun addCustomWater(data: String?) {
		//初始化Bean
		val waterOutViewBean: WaterOutViewBean
		waterOutViewBean = WaterUtils2.createSingleOutViewBean(
				data,
				0, 0,
				mScreenWidth,
				mScreenHeight,
				0,
				0,
				7
		)
		customList.add(waterOutViewBean)

	}

	override fun onDetach() {
		super.onDetach()
		// After detach, saveOutBean does nothing, so taps no longer reach the old host.
		wareHouseClickListener = null
	}
}
