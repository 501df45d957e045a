/*
 * Shows the watermark template picker: two built-in entries (a default template and "no
 * watermark") and a RecyclerView of templates saved as JSON in the "Water_Mould" preferences. The
 * current choice is kept in the "Water_Temp" preferences, either as a marker string or as the
 * chosen bean's JSON, and is used to highlight one entry. Picking an entry saves it, posts an
 * addWaterTemplate event on EventBus and closes the screen. Editing and deleting happen from a
 * long-press menu; edits arrive back as a sticky updateWaterTemplate event, which reloads the
 * list. initView must read the current choice before building the entries, because they use it for
 * highlighting.
 */
package com.ralravo.project.tx_watercamerax.water_activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralravo.project.tx_watercamerax.R
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import com.ralravo.project.tx_watercamerax.binding.WaterActivityTemplateBinding
import com.ralravo.project.tx_watercamerax.util.DataUtils
import com.ralravo.project.tx_watercamerax.util.WaterUtils
import com.ralravo.project.tx_watercamerax.util.WaterUtils2
import com.ralravo.project.tx_watercamerax.water_databean.EditWaterTemplate
import com.ralravo.project.tx_watercamerax.water_databean.WaterInsideViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterTemplateBean
import com.ralravo.project.tx_watercamerax.water_databean.addWaterTemplate
import com.ralravo.project.tx_watercamerax.water_databean.updateWaterTemplate
import com.ralravo.project.tx_watercamerax.water_view.BottomMenuDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WaterTemplateActivity : AppCompatActivity() {
    /**
     * This is the list the adapter is given, and it is cleared and refilled in place, so the
     * adapter's reference stays valid. Click positions index straight into it.
     */
    private val templateBeanList: ArrayList<WaterTemplateBean> = ArrayList<WaterTemplateBean>()
    private val TAG = "TAG"
    private lateinit var binding: WaterActivityTemplateBinding
    /**
     * Both values come from intent extras and default to 0; they are passed on to the
     * configuration screen and to the default template.
     */
    private var screenWidth = 0
    private var pictureHeight = 0
    private var waterJson: String? = null
    private var templateAdapter: BaseListAdapter<WaterTemplateBean>? = null
    /**
     * Holds "" (nothing saved), "Water_Temp_One", "No_Water", or the JSON of a saved
     * WaterTemplateBean. It is read once in initView; saveTemp writes only the preferences.
     */
    private var waterTemp = ""
    private var tempPreferences: SharedPreferences? = null

    /**
     * Because the event is sticky, it is delivered on register even if it was posted before this
     * screen existed. Removing it stops it from being delivered again at the next registration.
     */
    @Subscribe(sticky = true)
    fun updateWaterTemplate(template: updateWaterTemplate) {
        if (this.templateAdapter != null) {
            this.reloadTemplateList()
        } else {
            // The adapter is still null when no saved templates existed before, so the whole list
            // has to be built.
            this.initLocalTemp()
        }

        EventBus.getDefault().removeStickyEvent(template)
    }
    private fun getIntentData() {
        this.screenWidth = this.intent.getIntExtra("mScreenWidth", 0)
        this.pictureHeight = this.intent.getIntExtra("pictureHeight", 0)
    }

    @SuppressLint("SoonBlockedPrivateApi")
    private fun initActionBar() {
        this.binding.waterAtvActionTitle.text = "水印"
        this.binding.waterAtvActionAttachTitle.visibility = View.VISIBLE
        // The attached title opens the configuration screen so a new template can be created,
        // forwarding the picture dimensions.
        this.binding.waterAtvActionAttachTitle.setOnClickListener({ _ ->
            val intent = Intent(this@WaterTemplateActivity, WaterTemplateConfigerActivity::class.java)
            intent.putExtra("mScreenWidth", this@WaterTemplateActivity.screenWidth)
            intent.putExtra("pictureHeight", this@WaterTemplateActivity.pictureHeight)
            this@WaterTemplateActivity.startActivity(intent)
        })
        this.binding.waterRayBarView.background =
            this.resources.getDrawable(R.color.black)
        this.binding.waterAibBack.setOnClickListener({ _ ->
            this@WaterTemplateActivity.finish()
        })
    }

    @SuppressLint("CommitPrefEdits")
    private fun initTemplate() {
        val waterTemplateBean: WaterTemplateBean = WaterUtils.createDefaultTemplate(screenWidth, pictureHeight)
        val waterInsideList: ArrayList<WaterInsideViewBean> = java.util.ArrayList<WaterInsideViewBean>()
        // Measured sizes are 0 until layout, so drawing waits for the first global layout pass.
        binding.waterRayTemp.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Unregistering keeps this one-shot; without it each relayout would add another
                // full set of TextViews.
                binding.waterRayTemp.viewTreeObserver.removeGlobalOnLayoutListener(this)
                val parentWidth: Int = binding.waterRayTemp.measuredWidth
                val parentHeight: Int = binding.waterRayTemp.measuredHeight
                val outViews = waterTemplateBean.waterOutViewBeans
                // Only the first out view is drawn, so the default template must have at least
                // one, or indexing throws.
                val xBean = outViews[0]
                waterInsideList.addAll(xBean.waterInsideViewBeans)
                // Reversing means the last inside item sits at the anchor y and earlier items
                // stack above it; with y = 80 and three items, the views land at 80, 70 and 60
                // percent.
                waterInsideList.reverse()
                // Items after the first are stacked upwards, 10 percent apart
                var moveY = 0
                for (i in waterInsideList.indices) {
                    val insideViewBean: WaterInsideViewBean = waterInsideList[i]
                    val text: TextView = TextView(this@WaterTemplateActivity)
                    var x: Float = xBean.x
                    var y: Float = xBean.y
                    if (x < 0) {
                        x = 0f
                    }
                    if (i > 0) {
                        moveY++
                        y -= moveY * 10
                    }
                    text.x = parentWidth * x / 100
                    text.y = parentHeight * y / 100
                    text.text = WaterUtils2.getTypeName(insideViewBean.type)
                    text.rotation = xBean.rotation
                    text.setShadowLayer(
                        1f,
                        2f,
                        2f,
                        this@WaterTemplateActivity.resources.getColor(R.color.text_ff000000)
                    )
                    text.setTextColor(
                        this@WaterTemplateActivity.resources.getColor(R.color.white)
                    )
                    text.width = parentWidth * xBean.width / 100
                    text.height = parentHeight * xBean.height / 100
                    binding.waterRayTemp.addView(text)
                }
            }
        })
        // An empty value highlights "no watermark" as the default. A saved template's JSON
        // unhighlights both presets, and bindItem then highlights the matching list item.
        if ((waterTemp != "")) {
            if (waterTemp == "Water_Temp_One") {
                setViewBackGround(binding.waterRayTemp, true)
            } else if (waterTemp == "No_Water") {
                setViewBackGround(binding.waterRayNoWater, true)
            } else {
                setViewBackGround(binding.waterRayNoWater, false)
                setViewBackGround(binding.waterRayTemp, false)
            }
        } else {
            setViewBackGround(binding.waterRayNoWater, true)
        }
        binding.waterRayTemp.setOnClickListener { v: View? ->
            saveTemp("Water_Temp_One", waterTemplateBean)
            applyTemplate(0, waterTemplateBean)
        }
        binding.waterRayTemp.setOnLongClickListener { v: View? ->
            Toast.makeText(this@WaterTemplateActivity, "预置模板暂不支持更改", Toast.LENGTH_SHORT)
                .show()
            true
        }
        binding.waterRayNoWater.setOnClickListener { v: View? ->
            saveTemp("No_Water", waterTemplateBean)
            // A null template is posted for the no-watermark choice, instead of a template copy.
            EventBus.getDefault().post(addWaterTemplate(null))
            finish()
        }
        binding.waterRayNoWater.setOnLongClickListener { v: View? ->
            Toast.makeText(this@WaterTemplateActivity, "预置模板暂不支持更改", Toast.LENGTH_SHORT)
                .show()
            true
        }
    }

    private fun initLocalTemp() {
        // When the stored JSON is missing or empty, nothing is built and templateAdapter stays
        // null.
        val preferences = this.getSharedPreferences("Water_Mould", Context.MODE_PRIVATE)
        this.waterJson = preferences?.getString("Water_Json", "")
        if ((this.waterJson != null) && ("" != this.waterJson)) {
            this.templateBeanList.clear()
            val list: List<WaterTemplateBean> = DataUtils.parseWaterTemplates(this.waterJson)
            // All saved templates are listed: delete and edit write this list back whole.
            this.templateBeanList.addAll(list)
            // When the JSON parses to an empty list, the header is hidden and no adapter is
            // created.
            if (this.templateBeanList.isNotEmpty()) {
                this.binding.atvLocalTempText.visibility = View.VISIBLE
                this.templateAdapter = object :
                    BaseListAdapter<WaterTemplateBean>(this, this.templateBeanList) {
                    override fun getItemLayoutRes(index: Int): Int {
                        return R.layout.water_adapter_template_layout
                    }

                    override fun bindItem(
                        holder: BaseViewHolder?,
                        position: Int,
                        t: WaterTemplateBean?
                    ) {
                        if (holder != null && t != null) {
                            val layout: RelativeLayout = holder.getView(R.id.water_ray_template) as RelativeLayout
                            // Each bind attaches its own one-shot listener, so the preview is
                            // drawn only after this item's layout has been measured.
                            val layoutListener = TemplateLayoutListener(layout, t, this@WaterTemplateActivity)
                            layout.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                            // Only a JSON selection can match a list item. It is parsed on each
                            // bind and compared by guid; any other value leaves the item
                            // unhighlighted.
                            if (waterTemp != "" && waterTemp != "Water_Temp_One" && waterTemp != "No_Water") {
                                if (DataUtils.fromJsonString(waterTemp, WaterTemplateBean::class.java).guid.equals(t.guid)) {
                                    setViewBackGround(layout, true)
                                } else {
                                    setViewBackGround(layout, false)
                                }
                            } else {
                                setViewBackGround(layout, false)
                            }
                        }
                    }
                }
                this.binding.waterRecycleTemplate.setHasFixedSize(true)
                this.binding.waterRecycleTemplate.layoutManager = LinearLayoutManager(this)
                this.binding.waterRecycleTemplate.adapter = this.templateAdapter
                this.templateAdapter?.setOnItemClickListener(BaseListAdapter.OnItemClickListener { v: View?, position: Int ->
                    val bean: WaterTemplateBean = this.templateBeanList[position]
                    // "null" matches neither marker, so saveTemp stores the bean's JSON, which is
                    // what bindItem later compares by guid.
                    saveTemp("null", bean)
                    applyTemplate(position, bean)
                })
                this.templateAdapter?.setOnItemLongClickListener(BaseListAdapter.OnItemLongClickListener { v: View?, position: Int ->
                    BottomMenuDialog.BottomMenuBuilder()
                        .addItem("编辑") { view -> editWaterTemplate(position) }
                        .addItem("删除") { view -> deleteWaterTemplate(position) }
                        .addItem("取消", null)
                        .build()
                        .showIfNotAdded(supportFragmentManager)
                })
            } else {
                this.binding.atvLocalTempText.visibility = View.GONE
            }
        }
    }

    private fun initView() {
        this.getIntentData()
        this.initActionBar()

        // The current choice has to be loaded here, before initTemplate and initLocalTemp, because
        // both use waterTemp for highlighting.
        tempPreferences = this.getSharedPreferences("Water_Temp", Context.MODE_PRIVATE)
        if (tempPreferences != null) {
            this.waterTemp = tempPreferences!!.getString("Water_Temp", "").toString()
        }

        this.initTemplate()
        this.initLocalTemp()
    }

    protected override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        this.binding = WaterActivityTemplateBinding.inflate(this.layoutInflater)
        this.setContentView(this.binding.getRoot())
        try {
            this.initView()
            // Registering after initView means that a pending sticky update finds the list already
            // built. If initView throws, the exception is printed and registration is skipped.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    private fun applyTemplate(position: Int, bean: WaterTemplateBean) {
        // A copy made by WaterUtils.copyTemplate is posted rather than the bean held in
        // templateBeanList.
        EventBus.getDefault().post(addWaterTemplate(WaterUtils.copyTemplate(bean)))
        this.finish()
    }

    private fun editWaterTemplate(position: Int) {
        if (!this.templateBeanList.isEmpty()) {
            val intent = Intent(this, WaterTemplateConfigerActivity::class.java)
            intent.putExtra("mScreenWidth", this.screenWidth)
            intent.putExtra("pictureHeight", this.pictureHeight)
            startActivity(intent)
            // Posted as sticky, so the configuration screen receives the whole list and the index
            // when it registers, even though this is posted after startActivity.
            EventBus.getDefault().postSticky(EditWaterTemplate(templateBeanList, position))
        }
    }

    /**
     * Does the same as initLocalTemp but reuses the existing adapter; the !! relies on
     * updateWaterTemplate calling this only when the adapter is non-null. If the stored JSON has
     * become empty, the list and header are left as they were.
     */
    private fun reloadTemplateList() {
        val preferences = this.getSharedPreferences("Water_Mould", Context.MODE_PRIVATE)
        this.waterJson = preferences?.getString("Water_Json", "")
        if ((this.waterJson != null) && ("" != this.waterJson)) {
            this.templateBeanList.clear()
            val list = DataUtils.parseWaterTemplates(this.waterJson!!)
            this.templateBeanList.addAll(list)
            if (this.templateBeanList.isNotEmpty()) {
                this.binding.atvLocalTempText.visibility = View.VISIBLE
                this.templateAdapter!!.notifyDataSetChanged()
            } else {
                this.binding.atvLocalTempText.visibility = View.GONE
            }
        }
    }

    fun getScreenMetrics() {
        val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm: DisplayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val preferences = this.getSharedPreferences("Water_Pixel", Context.MODE_PRIVATE)
        val heights = preferences.getInt("Water_Pixel_Height", 0)
        // A nonzero stored "Water_Pixel_Height" overrides the display height; when it is 0,
        // dm.heightPixels is used.
        this.pictureHeight = if (heights == 0) dm.heightPixels else heights
        this.screenWidth = dm.widthPixels
    }

    /**
     * The two markers are stored as they are; any other value stores the bean as JSON. commit
     * writes synchronously. If tempPreferences is null, nothing is saved.
     */
    private fun saveTemp(temp: String, bean: WaterTemplateBean) {
        if (tempPreferences != null) {
            val preferences = tempPreferences?.edit()
            if (preferences != null) {
                if (temp == "Water_Temp_One") {
                    preferences.putString("Water_Temp", temp)
                } else if (temp == "No_Water") {
                    preferences.putString("Water_Temp", temp)
                } else {
                    preferences.putString("Water_Temp", DataUtils.toJson(bean))
                }
                preferences.commit()
            }
        }
    }

    private fun saveWaterJson() {
        val preferences: SharedPreferences = this.getSharedPreferences("Water_Mould", Context.MODE_PRIVATE)
        val edit: SharedPreferences.Editor = preferences.edit()
        // The whole list is serialized, replacing the stored value, so the stored value always
        // reflects the in-memory list after a delete.
        edit.putString("Water_Json", DataUtils.toJson(templateBeanList))
        edit.commit()
    }

    private fun setViewBackGround(view: View, backTrue: Boolean) {
        if (backTrue) {
            view.background =
                this@WaterTemplateActivity.resources.getDrawable(R.drawable.water_shape_chose_temp_bg)
        } else {
            view.background =
                this@WaterTemplateActivity.resources.getDrawable(R.drawable.water_shape_change_color_bg)
        }
    }

    /**
     * When the deleted template is the current choice (matched by guid), the choice falls back to
     * "no watermark", that preset is highlighted, and a null template is posted. After that the
     * list is saved and the adapter refreshed.
     */
    private fun deleteWaterTemplate(position: Int) {
        if (!this.templateBeanList.isEmpty()) {
            val bean = this.templateBeanList[position]
            if (this.templateBeanList.remove(bean) && (this.templateAdapter != null)) {
                if (
                    !waterTemp.equals("")
                    && !waterTemp.equals("Water_Temp_One")
                    && !waterTemp.equals("No_Water")
                    && DataUtils.fromJsonString(waterTemp, WaterTemplateBean::class.java).guid.equals(bean.guid)) {
                    saveTemp("No_Water", bean)
                    this.setViewBackGround(this.binding.waterRayNoWater, true)
                    EventBus.getDefault().post(addWaterTemplate(null))
                }
                this.saveWaterJson()
                templateAdapter!!.notifyDataSetChanged()
            }
        }
    }
}
