/*
 * Shows two two-column grids of watermark templates: a fixed set of presets built in code, and up
 * to six templates parsed from JSON saved in SharedPreferences. Each cell draws a template's outer
 * boxes as empty TextViews, placed and sized as percentages of the cell's layout size. Tapping a
 * cell either shows a help bubble in help mode, or deep-copies the template and passes the copy to
 * the host through TemplateClickListener, which onAttach requires the host to implement. initView
 * must run after the binding is inflated, and it reads the screen size before building presets
 * because the preset builders take mScreenWidth and mScreenHeight. updateTemplate rereads the
 * saved JSON and refreshes the saved-template grid, or builds the whole screen if that grid was
 * never created.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.ralravo.project.tx_watercamerax.R
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import com.ralravo.project.tx_watercamerax.binding.FragmentWareHouseBinding
import com.ralravo.project.tx_watercamerax.util.BubbleHelper
import com.ralravo.project.tx_watercamerax.util.DataUtils
import com.ralravo.project.tx_watercamerax.util.WaterConfig
import com.ralravo.project.tx_watercamerax.util.WaterUtils2
import com.ralravo.project.tx_watercamerax.water_activity.WaterActivity
import com.ralravo.project.tx_watercamerax.water_databean.WaterInsideViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterOutViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterTemplateBean

class WaterTemplateFragment : Fragment() {
    /**
     * Host activity set in onAttach and cleared in onDetach; a click selects a template only while
     * this is non-null.
     */
    private var templateClickListener: TemplateClickListener? = null
    /**
     * Raw JSON last read from the "Water_Mould" preferences; null or empty means no saved
     * templates.
     */
    private var water: String? = null
    /**
     * Screen size in pixels, filled by getScreenMetrix and passed to every preset builder, so it
     * must be set before addFirstMould runs.
     */
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private lateinit var binding: FragmentWareHouseBinding
    private var waterTemplateAdapter: BaseListAdapter<WaterTemplateBean>? = null
    private var waterTemplateMouldAdapter: BaseListAdapter<WaterTemplateBean>? = null
    /**
     * The saved-template adapter keeps this exact list instance, so it is cleared and refilled in
     * place and never reassigned, which lets notifyDataSetChanged show new data.
     */
    private val templateBeanList: ArrayList<WaterTemplateBean> = ArrayList()
    private val templateMouldBeanList: ArrayList<WaterTemplateBean> = ArrayList()
    /**
     * Declared but not read or written by any method here.
     */
    private val mouldOutBeanList: ArrayList<WaterOutViewBean> = ArrayList()

    @SuppressLint("UseRequireInsteadOfGet")
    fun initView() {
        // Needs the fragment to be attached, since context!! fails otherwise; it must come before
        // initTemplateMould so the presets see real screen sizes rather than 0.
        getScreenMetrix(context!!)
        //去掉模板帮助
        binding.ivWaterLocalHelp.visibility = View.GONE
        initTemplateMould()
        initTemplate()
    }

    private fun initTemplateMould() {
        binding.tvWaterCustomText.text = "预置模板"
        // Fills the preset list before the check below; the list then always holds four entries,
        // so the preset grid is always built.
        addFirstMould()
        if (templateMouldBeanList.isNotEmpty()) {
            waterTemplateMouldAdapter = object :
                BaseListAdapter<WaterTemplateBean>(context, templateMouldBeanList) {
                override fun getItemLayoutRes(viewType: Int): Int {
                    return R.layout.water_adapter_water_template_item
                }

                override fun bindItem(
                    holder: BaseViewHolder?,
                    position: Int,
                    templateBean: WaterTemplateBean?
                ) {
                    // Each box's x, y, width and height are percentages of the cell's
                    // layout-params size. Example: a 300 by 200 cell with x 20, y 85, width 48 and
                    // height 18 gives x 60f, y 170f, width 144 and height 36.
                    if (holder != null && templateBean != null) {
                        val rlMould1 =
                            holder.findView<View>(R.id.ray_water_tempalte_bg) as RelativeLayout
                        val params1 = rlMould1.layoutParams
                        val layoutParamsWidth1 = params1.width
                        val layoutParamsHeight1 = params1.height
                        val waterOutBeanList = templateBean.waterOutViewBeans
                        if (waterOutBeanList.isNotEmpty()) {
                            // Clears boxes left from an earlier bind of a recycled holder; a
                            // template with no boxes skips this and keeps whatever views the
                            // holder already has.
                            rlMould1.removeAllViews()
                            for (outBean in waterOutBeanList) {
                                val outBeanMould1 = TextView(this@WaterTemplateFragment.context)
                                outBeanMould1.x = layoutParamsWidth1 * outBean.x / 100f
                                outBeanMould1.y = layoutParamsHeight1 * outBean.y / 100f
                                outBeanMould1.background =
                                    this@WaterTemplateFragment.resources.getDrawable(R.drawable.water_shape_template_view_bg)
                                // The result has to be an Int because TextView.width takes one.
                                val width1 = layoutParamsWidth1 * outBean.width / 100
                                val height1 = layoutParamsHeight1 * outBean.height / 100
                                outBeanMould1.width = width1
                                outBeanMould1.height = height1
                                rlMould1.addView(outBeanMould1)
                            }
                        }
                    }
                }
            }
            binding.recycleCustomWare.layoutManager = GridLayoutManager(context, 2)
            binding.recycleCustomWare.adapter = waterTemplateMouldAdapter
            // Position indexes templateMouldBeanList, whose order is set by addFirstMould, so
            // position 0 is the creatThreeMould layout.
            waterTemplateMouldAdapter?.setOnItemClickListener { view, position ->
                if (WaterActivity.helpMode && !WaterActivity.helpModeLast) {
                    BubbleHelper.showBubble(context, view, 0, true, "点击后可将该模板进行添加使用")
                } else if (templateClickListener != null) {
                    creatTemplate(position, templateMouldBeanList[position])
                }
            }
            // While WaterConfig.addFirst is false, the first time presets are built also selects
            // the creatFirstMould layout, then sets the flag so later rebuilds do not repeat it.
            if (!WaterConfig.addFirst) {
                WaterConfig.addFirst = true
                setTempleMould()
            }
        }
    }

    /**
     * Clears first so repeated initView calls do not pile up duplicates. The layout from
     * creatFirstMould is not in this list and is reached only through setTempleMould.
     */
    private fun addFirstMould() {
        templateMouldBeanList.clear()
        templateMouldBeanList.add(creatThreeMould())
        templateMouldBeanList.add(creatOneMould())
        templateMouldBeanList.add(creatTwoMould())
        templateMouldBeanList.add(creatFourMould())
    }

    fun updateTemplate() {
        updateAdapter()
    }

    private fun updateAdapter() {
        // Same read as initTemplate. If the stored string is missing or empty, the list is left
        // untouched, so templates already shown stay on screen.
        val preferences = activity?.getSharedPreferences("Water_Mould", Context.MODE_PRIVATE)
        water = preferences?.getString("Water_Json", "")
        if (water != null && water != "") {
            templateBeanList.clear()
            val parseWaterTemplates = DataUtils.parseWaterTemplates(water!!)
            // only the first six saved templates are shown
            if (parseWaterTemplates.isNotEmpty() && parseWaterTemplates.size > 5) {
                for (i in 0..5) {
                    templateBeanList.add(parseWaterTemplates[i])
                }
            } else {
                templateBeanList.addAll(parseWaterTemplates)
            }
            if (templateBeanList.isNotEmpty()) {
                // A null adapter means initTemplate found no templates earlier, so initView builds
                // both grids again, presets included, now that data exists.
                if (waterTemplateAdapter != null) {
                    waterTemplateAdapter!!.notifyDataSetChanged()
                } else {
                    initView()
                }
            }
        }
    }

    /**
     * Builds the saved-template grid only when the preferences hold a non-empty JSON string that
     * parses to at least one template; otherwise recycleWareHouse gets no adapter.
     */
    private fun initTemplate() {
        binding.tvWaterLocalText.text = "本地模板"
        val preferences = activity?.getSharedPreferences("Water_Mould", Context.MODE_PRIVATE)
        water = preferences?.getString("Water_Json", "")
        if (water != null && water != "") {
            templateBeanList.clear()
            val parseWaterTemplates = DataUtils.parseWaterTemplates(water!!)
            // only the first six saved templates are shown
            if (parseWaterTemplates.isNotEmpty() && parseWaterTemplates.size > 5) {
                for (i in 0..5) {
                    templateBeanList.add(parseWaterTemplates[i])
                }
            } else {
                templateBeanList.addAll(parseWaterTemplates)
            }
            if (templateBeanList.isNotEmpty()) {
                // Cell drawing matches the preset grid: boxes are placed as percentages of the
                // cell's layout-params width and height.
                waterTemplateAdapter = object :
                    BaseListAdapter<WaterTemplateBean>(context, templateBeanList) {
                    override fun getItemLayoutRes(viewType: Int): Int {
                        return R.layout.water_adapter_water_template_item
                    }

                    override fun bindItem(
                        holder: BaseViewHolder?, position: Int,
                        templateBean: WaterTemplateBean?
                    ) {
                        if (holder != null && templateBean != null) {
                            val rlMould2 =
                                holder.findView<View>(R.id.ray_water_tempalte_bg) as RelativeLayout
                            val params2 = rlMould2.layoutParams
                            val layoutParamsWidth2 = params2.width
                            val layoutParamsHeight2 = params2.height
                            val waterOutBeanList = templateBean.waterOutViewBeans
                            if (waterOutBeanList.isNotEmpty()) {
                                rlMould2.removeAllViews()
                                for (outBean in waterOutBeanList) {
                                    val outBeanMould2 = TextView(this@WaterTemplateFragment.context)
                                    outBeanMould2.x = layoutParamsWidth2 * outBean.x / 100f
                                    outBeanMould2.y = layoutParamsHeight2 * outBean.y / 100f
                                    outBeanMould2.background =
                                        this@WaterTemplateFragment.resources.getDrawable(R.drawable.water_shape_template_view_bg)
                                    val width2 = layoutParamsWidth2 * outBean.width / 100
                                    val height2 = layoutParamsHeight2 * outBean.height / 100
                                    outBeanMould2.width = width2
                                    outBeanMould2.height = height2
                                    rlMould2.addView(outBeanMould2)
                                }
                            }
                        }
                    }
                }
                binding.recycleWareHouse.layoutManager = GridLayoutManager(context, 2)
                binding.recycleWareHouse.adapter = waterTemplateAdapter
                waterTemplateAdapter?.setOnItemClickListener { view, position ->
                    if (WaterActivity.helpMode && !WaterActivity.helpModeLast) {
                        BubbleHelper.showBubble(context, view, 0, true, "点击后可将该模板进行添加使用")
                    } else if (templateClickListener != null) {
                        // Indexes templateBeanList, the same list the adapter shows, so the
                        // position matches the tapped cell.
                        creatTemplate(position, templateBeanList[position])
                    }
                }
            }
        }
    }

    /**
     * Builds new outer and inner beans field by field, so the listener gets new objects and
     * changes to their fields do not touch the beans held by either adapter list. Fields not
     * copied here keep the defaults of a newly created bean. Callers must check that
     * templateClickListener is non-null first, because the last step uses !!.
     */
    private fun creatTemplate(position: Int, templateBean: WaterTemplateBean) {
        val waterOutViewBeans: ArrayList<WaterOutViewBean> = ArrayList()
        // Inner beans are collected into a new list for each outer view, then attached to that
        // view's copy, which keeps the nesting of the source template.
        for (outView in templateBean.waterOutViewBeans) {
            val innerBeans: ArrayList<WaterInsideViewBean> = ArrayList()
            for (inner in outView.waterInsideViewBeans) {
                creatInside(inner, innerBeans)
            }
            creatWaterOut(outView, waterOutViewBeans, innerBeans)
        }
        val waterTemplateBean = WaterTemplateBean()
        waterTemplateBean.guid = templateBean.guid
        waterTemplateBean.id = templateBean.id
        waterTemplateBean.tempName = templateBean.tempName
        waterTemplateBean.waterOutViewBeans = waterOutViewBeans
        templateClickListener!!.TemplateChose(position, waterTemplateBean)
    }

    /**
     * Copies an outer bean's layout fields onto a new bean, attaches the already-copied inner
     * list, and appends the copy to outOutBeans; list order follows the source.
     */
    private fun creatWaterOut(
        outView: WaterOutViewBean,
        outOutBeans: ArrayList<WaterOutViewBean>,
        waterInsideBeans: ArrayList<WaterInsideViewBean>
    ) {
        val outBean = WaterOutViewBean()
        outBean.guid = outView.guid
        outBean.id = outView.id
        outBean.tempName = outView.tempName
        outBean.isCustom = outView.isCustom
        outBean.width = outView.width
        outBean.maxWidth = outView.maxWidth
        outBean.height = outView.height
        outBean.maxHeight = outView.maxHeight
        outBean.x = outView.x
        outBean.isPresupposition = outView.isPresupposition
        outBean.y = outView.y
        outBean.scale = outView.scale
        outBean.type = outView.type
        outBean.rotation = outView.rotation
        // Uses the fresh list built by the caller instead of the source's list, so the copy shares
        // no inner list with the source.
        outBean.waterInsideViewBeans = waterInsideBeans
        outOutBeans.add(outBean)
    }

    /**
     * Copies one inner bean's text, image, color, size and position onto a new bean and appends it
     * to innerBeans.
     */
    private fun creatInside(inner: WaterInsideViewBean, innerBeans: ArrayList<WaterInsideViewBean>) {
        val innerBean = WaterInsideViewBean()
        innerBean.id = inner.id
        innerBean.guid = inner.guid
        innerBean.width = inner.width
        innerBean.height = inner.height
        innerBean.type = inner.type
        innerBean.textColor = inner.textColor
        innerBean.textSize = inner.textSize
        innerBean.imageId = inner.imageId
        innerBean.imagePath = inner.imagePath
        innerBean.x = inner.x
        innerBean.y = inner.y
        innerBean.isSelect = inner.isSelect
        innerBean.text = inner.text
        innerBeans.add(innerBean)
    }

    /**
     * Builds the layout applied automatically by setTempleMould; each preset is a list of outer
     * beans from WaterUtils2.createOutViewBean, fed with the screen size read by getScreenMetrix.
     */
    private fun creatFirstMould(): WaterTemplateBean {
        val outOutBeans: ArrayList<WaterOutViewBean> = ArrayList()
        val nameOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", true, false, 2, 48, 18, mScreenWidth, mScreenHeight,
                -5.5f, 0f, 2)
        outOutBeans.add(nameOutView)
        val addressOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", false, false, 1, 55, 18, mScreenWidth, mScreenHeight,
                -3f, 85f, 4)
        outOutBeans.add(addressOutView)
        val timeOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", false, false, 1, 55, 18, mScreenWidth, mScreenHeight,
                55f, 86f, 5)
        outOutBeans.add(timeOutView)
        val waterTemplateBean = WaterTemplateBean()
        waterTemplateBean.waterOutViewBeans = outOutBeans
        return waterTemplateBean
    }

    /**
     * Shares its second and third boxes with creatFourMould; the two differ only in the first
     * box's values.
     */
    private fun creatThreeMould(): WaterTemplateBean {
        val outOutBeans: ArrayList<WaterOutViewBean> = ArrayList()
        val nameOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", true, false, 1, 48, 18, mScreenWidth, mScreenHeight,
                -5f, 0f, 1)
        outOutBeans.add(nameOutView)
        val addressOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", false, false, 1, 48, 18, mScreenWidth, mScreenHeight,
                -3f, 85f, 4)
        outOutBeans.add(addressOutView)
        val timeOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", false, false, 1, 55, 18, mScreenWidth, mScreenHeight,
                55f, 86.5f, 5)
        outOutBeans.add(timeOutView)
        val waterTemplateBean = WaterTemplateBean()
        waterTemplateBean.waterOutViewBeans = outOutBeans
        return waterTemplateBean
    }

    private fun creatFourMould(): WaterTemplateBean {
        val outOutBeans: ArrayList<WaterOutViewBean> = ArrayList()
        val nameOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", true, false, 2, 48, 18, mScreenWidth, mScreenHeight,
                -5.5f, 75f, 2)
        outOutBeans.add(nameOutView)
        val addressOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", false, false, 1, 48, 18, mScreenWidth, mScreenHeight,
                -3f, 85f, 4)
        outOutBeans.add(addressOutView)
        val timeOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", false, false, 1, 55, 18, mScreenWidth, mScreenHeight,
                55f, 86.5f, 5)
        outOutBeans.add(timeOutView)
        val waterTemplateBean = WaterTemplateBean()
        waterTemplateBean.waterOutViewBeans = outOutBeans
        return waterTemplateBean
    }

    /**
     * Two boxes only; creatTwoMould also has two, with different values for both.
     */
    private fun creatOneMould(): WaterTemplateBean {
        val outOutBeans: ArrayList<WaterOutViewBean> = ArrayList()
        val nameOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", true, false, 1, 48, 18, mScreenWidth, mScreenHeight,
                -5f, 84f, 1)
        outOutBeans.add(nameOutView)
        val timeOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", false, false, 1, 55, 18, mScreenWidth, mScreenHeight,
                55f, 86.5f, 5)
        outOutBeans.add(timeOutView)
        val waterTemplateBean = WaterTemplateBean()
        waterTemplateBean.waterOutViewBeans = outOutBeans
        return waterTemplateBean
    }

    private fun creatTwoMould(): WaterTemplateBean {
        val outOutBeans: ArrayList<WaterOutViewBean> = ArrayList()
        val nameOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", true, false, 2, 48, 18, mScreenWidth, mScreenHeight,
                -5f, 0f, 1)
        outOutBeans.add(nameOutView)
        val timeOutView: WaterOutViewBean =
            WaterUtils2.createOutViewBean("", false, false, 1, 55, 18, mScreenWidth, mScreenHeight,
                -5f, 86.5f, 5)
        outOutBeans.add(timeOutView)
        val waterTemplateBean = WaterTemplateBean()
        waterTemplateBean.waterOutViewBeans = outOutBeans
        return waterTemplateBean
    }

    /**
     * Does nothing when no listener is attached; otherwise it sends the creatFirstMould layout as
     * position 0, even though that layout is not an entry in the preset grid.
     */
    fun setTempleMould() {
        if (templateClickListener != null) {
            val firstMould = creatFirstMould()
            creatTemplate(0, firstMould)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Requires the host to implement TemplateClickListener; any other host makes attach fail
        // with a RuntimeException.
        if (context is TemplateClickListener) {
            templateClickListener = context
        } else {
            throw RuntimeException(
                context
                    .toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // binding must be assigned before initView, because initView and the methods it calls use
        // the lateinit binding.
        binding = FragmentWareHouseBinding.inflate(inflater, container, false)
        initView()
        return binding.root
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener makes clicks after detach fall through without selecting, and
        // drops the reference to the activity.
        templateClickListener = null
    }

    /**
     * Implemented by the host activity, which receives a copy of the chosen template together with
     * its grid position.
     */
    interface TemplateClickListener {
        fun TemplateChose(position: Int, templateBean: WaterTemplateBean)
    }

    @SuppressLint("UseRequireInsteadOfGet")
    fun deleteFragment() {
        // Hands closing over to the host's back handling; it needs the fragment to be attached,
        // because activity!! fails otherwise.
        activity!!.onBackPressed()
    }

    /**
     * Height comes from "Water_Pixel_Height" in the "Water_Pixel" preferences unless that is 0 or
     * missing, and width always comes from the display. Example: on a 1080 by 2340 display, a
     * stored 0 gives 1080 by 2340, while a stored 2200 gives 1080 by 2200.
     */
    fun getScreenMetrix(context: Context) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        var savedHeight: Int
        val preferences = context.getSharedPreferences("Water_Pixel", Context.MODE_PRIVATE)
        savedHeight = preferences.getInt("Water_Pixel_Height", 0)
        mScreenHeight = if (savedHeight == 0) {
            dm.heightPixels
        } else {
            savedHeight
        }
        mScreenWidth = dm.widthPixels
    }
}
