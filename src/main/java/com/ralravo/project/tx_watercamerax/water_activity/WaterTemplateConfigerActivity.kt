/*
 * Lets the user build a watermark template, or edit a stored one, over a preview area. A catalogue
 * list read from water.json toggles draggable DragViewGroup views on and off the canvas. A bottom
 * sheet edits the texts, icons, photos and text colour of one placed watermark. New-template mode
 * collects views in waterViewList; a sticky EditWaterTemplate event turns isEdit on and rebuilds
 * tempalteViewList from the stored template at position. Saving reads each view back into a
 * WaterOutViewBean and writes the template list as JSON under "Water_Mould"/"Water_Json". It then
 * posts updateWaterTemplate through EventBus and finishes.
 */
package com.ralravo.project.tx_watercamerax.water_activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonParser
import com.ralravo.project.tx_watercamerax.R
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import com.ralravo.project.tx_watercamerax.binding.WaterActivityTemplateConfigerBinding
import com.ralravo.project.tx_watercamerax.util.DataUtils
import com.ralravo.project.tx_watercamerax.util.WaterUtils
import com.ralravo.project.tx_watercamerax.util.WaterUtils2
import com.ralravo.project.tx_watercamerax.water_databean.EditWaterTemplate
import com.ralravo.project.tx_watercamerax.water_databean.WaterInsideViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterOutViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterTemplateBean
import com.ralravo.project.tx_watercamerax.water_databean.updateWaterTemplate
import com.ralravo.project.tx_watercamerax.water_fragment.WaterWareHouseFragment
import com.ralravo.project.tx_watercamerax.water_view.DragViewGroup
import com.ralravo.project.tx_watercamerax.water_view.WaterIconListView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WaterTemplateConfigerActivity : AppCompatActivity() {

    private var waterListener: WaterWareHouseFragment.WareHouseClickListener? = null

    /**
     * Flattened catalogue shown in waterRecycleWater: every WaterOutViewBean of every template
     * parsed from water.json, in order. The item click and the scroll listener index directly into
     * this list.
     */
    private var beanList = ArrayList<WaterOutViewBean>()

    private var waterOutViewBeans = arrayListOf<WaterOutViewBean>()

    /**
     * Type codes of the watermarks now on the canvas. The catalogue adapter highlights an item
     * whose type is here, and an item click adds the type or removes it.
     */
    private var choseList = arrayListOf<Int>()

    /**
     * Scratch copies used by removeDrag. The filtered result is built here and then swapped back,
     * so the list being iterated is never modified during its loop.
     */
    private var tempChoseList= arrayListOf<Int>()
    private var tempWaterList = arrayListOf<DragViewGroup>()

    /**
     * Display size in pixels, filled by getScreenMetrix.
     */
    private var screenWidth = 0

    private var screenHeight = 0

    /**
     * False while a new template is built. The sticky updateWaterTemplate subscriber sets it,
     * after which new views join tempalteViewList and saving replaces the template at position
     * instead of prepending one.
     */
    private var isEdit = false

    /**
     * Guards the one-time swap of rayWaterCover's content for an empty TextView when the first
     * watermark view is added.
     */
    private var textViewAdded = false

    /**
     * Index in tempalteBeanList of the template being edited; -1 until the edit event arrives.
     */
    private var position: Int = -1

    /**
     * Working copy of the template being edited; its waterOutViewBeans are replaced with the
     * views' beans on save.
     */
    private var waterTemplateBean: WaterTemplateBean? = null

    private var bottomSheetDialogBehavior: BottomSheetBehavior<RelativeLayout>? = null

    /**
     * Path of the last photo returned by the picker; clearButtomDialog resets it to an empty
     * string.
     */
    private var photo: String? = null

    /**
     * Size of the preview area, taken from the intent extras or measured after the first layout
     * pass. Used to stack new views and stamped on catalogue beans as maxWidth/maxHeight.
     */
    private var waterViewWidth = 0
    private var waterViewHeight = 0

    /**
     * Copy of the watermark being edited in the sheet. Rows edit this copy, and only the confirm
     * button hands it to the view, so cancelling leaves the view's own bean untouched.
     */
    private var choseItem: WaterOutViewBean? = null

    /**
     * Sheet row adapter, built lazily by updateWaterView. clearButtomDialog nulls it, so the next
     * opening builds a fresh one.
     */
    private var waterCustomAdapter: BaseListAdapter<WaterInsideViewBean>? = null

    /**
     * Row waiting for a photo-picker result, read in onActivityResult.
     */
    private var tempWaterInsideViewBean: WaterInsideViewBean? = null

    /**
     * Canvas views in new-template mode. Each view also receives this list through setDragList, so
     * a removed view can drop itself from it.
     */
    private var waterViewList = arrayListOf<DragViewGroup>()

    /**
     * All stored templates delivered by the edit event; on save the whole list is rewritten to
     * preferences.
     */
    private var tempalteBeanList = arrayListOf<WaterTemplateBean>()

    /**
     * Canvas views in edit mode, the counterpart of waterViewList.
     */
    private var tempalteViewList = arrayListOf<DragViewGroup>()

    /**
     * Beans collected by saveWaterView; the saved template references this list directly.
     */
    private var waterOutList = arrayListOf<WaterOutViewBean>()
    /**
     * One false flag per sheet row, rebuilt in updateWaterView.
     */
    private val tempIconChoseList = ArrayList<Boolean>()
    /**
     * Inside beans of choseItem shown as sheet rows. It is the backing list of waterCustomAdapter,
     * so refilling it and notifying updates the rows.
     */
    private val tempInsideList = arrayListOf<WaterInsideViewBean>()
    /**
     * Adapter position of the row waiting for a photo, or -1 when none.
     */
    private var choseIndex = -1
    /**
     * Colour resource id picked in the palette, or -1 when none. With -1, each row falls back to
     * its item's stored ARGB textColor.
     */
    private var textColor = -1

    /**
     * Request code used for the photo picker and matched in onActivityResult.
     */
    public var PHOTO_REQUEST = 1000

    /**
     * Icon drawable ids offered by the most recently opened WaterIconListView.
     */
    private var iconList = mutableListOf<Int>()

    /**
     * Palette colour resource ids backing the colour adapter built in initTestColor.
     */
    private val colorList = arrayListOf<Int>()

    private lateinit var binding: WaterActivityTemplateConfigerBinding

    private var hang = 1

    private var lie = 1

    /**
     * Removes a watermark type from choseList and from the canvas, touching only the view list of
     * the current mode. Every matching view is dropped from that list and from waterRayConfiger.
     * Each matching choseList entry is removed one at a time by value. Example: choseList [3, 5,
     * 3] with type 3 becomes [5].
     */
    private fun removeDrag(type: Int) {
        tempChoseList.clear()
        tempChoseList.addAll(choseList)
        for (it in choseList) {
            if (it == type) {
                tempChoseList.remove(it)
            }
        }
        choseList.clear()
        choseList.addAll(tempChoseList)

        //模板内容更新
        if (isEdit) {
            tempWaterList.clear()
            tempWaterList.addAll(tempalteViewList)
            for (it in tempalteViewList) {
                if (it.dragType == type) {
                    tempWaterList.remove(it)
                    binding.waterRayConfiger.removeView(it)
                }
            }
            tempalteViewList.clear()
            tempalteViewList.addAll(tempWaterList)
        } else {
            tempWaterList.clear()
            tempWaterList.addAll(waterViewList)
            for (it in waterViewList) {
                if (it.dragType == type) {
                    tempWaterList.remove(it)
                    binding.waterRayConfiger.removeView(it)
                }
            }
            waterViewList.clear()
            waterViewList.addAll(tempWaterList)
        }
    }

    /**
     * Places a copy of the catalogue bean, so later edits to the view never change the entry kept
     * in beanList.
     */
    private fun saveOutBean(pos: Int, it: WaterOutViewBean) {
        val bean = WaterUtils2.copyOutViewBean(it)
        addDragViewList(pos, bean)
    }


    /**
     * Stores a new template at the head of the list under "Water_Json": the new bean at index 0,
     * then every stored template in stored order. A missing or empty value starts a one-item list.
     * commit writes synchronously, so the data is on disk before the caller finishes the activity.
     */
    private fun saveWaterJson() {
        val bean = WaterTemplateBean()
        bean.waterOutViewBeans = waterOutList

        val preferences = getSharedPreferences(
            "Water_Mould", MODE_PRIVATE
        )
        val json = preferences.getString("Water_Json", "")
        if (null == json || "" == json) {
            val templateList = ArrayList<WaterTemplateBean>()
            templateList.add(bean)
            val editor = preferences.edit()
            editor.putString("Water_Json", DataUtils.toJson(templateList))
            editor.commit()
        } else {
            // Each stored element is parsed back into a WaterTemplateBean before the whole list is
            // serialized again.
            val jsonArray = JsonParser().parse(json).asJsonArray
            val templateList = ArrayList<WaterTemplateBean>()
            templateList.add(bean)
            for (it in jsonArray) {
                val bean =
                    DataUtils.fromJsonElement(
                        it,
                        WaterTemplateBean::class.java
                    )
                templateList.add(bean)
            }

            val editor = preferences.edit()
            editor.putString("Water_Json", DataUtils.toJson(templateList))
            editor.commit()
        }
    }

    /**
     * Edit-mode save. Each view leaves edit state, its bean is read back, and beans with y below
     * 100 are kept. The template at position is replaced with waterTemplateBean, and the whole
     * template list is rewritten. The first kept bean is posted and the activity finishes. With no
     * views, no template or no kept bean, a toast is shown and the screen stays open.
     */
    private fun saveWaterTemplate() {
        if (tempalteViewList.isNotEmpty()&&waterTemplateBean!=null) {
            val tempList= arrayListOf<WaterOutViewBean>()
            for (it in tempalteViewList) {
                it.setEditState(false)
                it.setSave(true)
                val outBean = it.updateWaterOutBean
                // addTemplateDragView scales a stored y by maxHeight/100. A bean with y of 100 or
                // more therefore lands at or past the bottom edge, and the toast reports it as
                // outside the screen.
                if (null != outBean && outBean.y < 100f) {
                    tempList.add(outBean)
                }
            }
            if (tempList.isNotEmpty()){
                waterTemplateBean!!.waterOutViewBeans=tempList
                // templateBeans is the same list object as tempalteBeanList. Removing the old
                // element and inserting at the same index keeps every other template in its place.
                val templateBeans = tempalteBeanList
                if (templateBeans.remove(tempalteBeanList[position])) {
                    templateBeans.add(position, waterTemplateBean!!)
                    updateWaterJson()
                    EventBus.getDefault().post(updateWaterTemplate(tempList[0]))
                    finish()
                }
            }else{
                Toast.makeText(this@WaterTemplateConfigerActivity, "当前无配置水印或水印超出屏幕，无法进行保存", Toast.LENGTH_SHORT)
                    .show()
            }
        }else{
            Toast.makeText(this@WaterTemplateConfigerActivity, "当前无配置水印或水印超出屏幕，无法进行保存", Toast.LENGTH_SHORT)
                .show()
        }

    }

    /**
     * New-template save. Views leave edit state, stop moving and are read back, keeping beans with
     * y below 100 in waterOutList. Those beans are prepended as a new template, the first one is
     * posted and the activity finishes. Otherwise a toast explains why nothing was saved.
     */
    private fun saveWaterView() {
        if (waterViewList.isNotEmpty()) {
            for (it in waterViewList) {
                it.setEditState(false)
                it.setSave(true)
                val bean =it.updateWaterOutBean
                if (null!=bean&&bean.y < 100f) waterOutList.add(bean)
                it.setMove(false)
            }
            if (waterOutList.isNotEmpty()) {
                saveWaterJson()
                EventBus.getDefault().post(updateWaterTemplate(waterOutList[0]))
                finish()
            }else{
                Toast.makeText(this@WaterTemplateConfigerActivity, "当前无配置水印或水印超出屏幕，无法进行保存", Toast.LENGTH_SHORT)
                    .show()
            }
        }else{
            Toast.makeText(this@WaterTemplateConfigerActivity, "当前无配置水印，无法进行保存", Toast.LENGTH_SHORT)
                .show()
        }

    }

    /**
     * Toggles the bottom sheet for one canvas view. It first loads a copy of the view's bean into
     * the rows and rebuilds the palette. Hidden becomes collapsed; collapsed becomes hidden and
     * the sheet state is reset. Other sheet states are left as they are. The confirm listener is
     * rebound on each call, so it always targets the view that opened the sheet last.
     */
    private fun updataButtom(bean: WaterOutViewBean, group: DragViewGroup) {

        updateWaterView(bean)
        initTestColor()
        val houseHeight = WaterUtils2.measureView(binding.includeWaterHouse.layWaterBottomView)
        val iconHeight = WaterUtils2.measureView(binding.includeWaterHouse.tvWaterTrue)
        val dialogChangeHeight = binding.includeWaterHouse.rayWaterUpdateDialog
        // The sheet height is the sum of the second entry of each measureView result, for the
        // bottom view and the confirm button. Example: 300 and 48 give 348.
        dialogChangeHeight.layoutParams.height = houseHeight[1] + iconHeight[1]
        if (null != bottomSheetDialogBehavior) {
            when (bottomSheetDialogBehavior!!.state) {
                BottomSheetBehavior.STATE_HIDDEN -> bottomSheetDialogBehavior!!.state =
                    BottomSheetBehavior.STATE_COLLAPSED
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    bottomSheetDialogBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                    clearButtomDialog()
                }
            }
        }

        // Confirm applies the edited copy before clearButtomDialog runs, because clearing sets
        // choseItem to null.
        binding.includeWaterHouse.tvWaterTrue.setOnClickListener {
            group.setIsUpdate(true)
            group.setCustomView(choseItem, false)
            if (null != bottomSheetDialogBehavior) {
                bottomSheetDialogBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                clearButtomDialog()
            }
        }
    }

    /**
     * Overwrites "Water_Json" with the whole in-memory template list, including the replaced entry
     * at position.
     */
    private fun updateWaterJson() {
        val preferences = getSharedPreferences(
            "Water_Mould", MODE_PRIVATE
        )
        val editor = preferences.edit()
        editor.putString("Water_Json", DataUtils.toJson(tempalteBeanList))
        editor.commit()
    }


    /**
     * Sizes both the canvas and the cover to the extras' size, swapping the two sides when
     * WaterUtils2.isPortrait is true. Example: mScreenWidth 1920 and pictureHeight 1080 give 1080
     * wide by 1920 tall in portrait.
     */
    private fun updateWaterSize() {
        val orientationState = WaterUtils2.isPortrait(this)
        if (orientationState) {
            val configerLayoutParams = binding.waterRayConfiger.layoutParams
            configerLayoutParams.width = waterViewHeight
            configerLayoutParams.height = waterViewWidth
            val coverLayoutParams = binding.rayWaterCover.layoutParams
            coverLayoutParams.width = waterViewHeight
            coverLayoutParams.height = waterViewWidth
        } else {
            val configerLayoutParams = binding.waterRayConfiger.layoutParams
            configerLayoutParams.width = waterViewWidth
            configerLayoutParams.height = waterViewHeight
            val coverLayoutParams = binding.rayWaterCover.layoutParams
            coverLayoutParams.width = waterViewWidth
            coverLayoutParams.height = waterViewHeight
        }
    }

    /**
     * Moves each view left by its waterMoveBg left offset plus 17 px. With a left offset of 25
     * this gives x = -42, the same starting x used by addDragView.
     */
    private fun waterLeftAlign(list: ArrayList<DragViewGroup>) {
        for (it in list) {
            it.x = -(it.waterMoveBg.left + 17).toFloat()
        }
    }

    /**
     * Adds a canvas view for a catalogue bean at x -42, stacking it below the last view of the
     * current mode. The new y is the last view's y plus half its height, using integer division.
     * If the last view's bottom reaches waterViewHeight, the new view wraps to y 0. Example with
     * an area height of 1080: last y 200 and height 120 give 260; last y 1000 and height 120 give
     * 0.
     */
    private fun addDragView(it: WaterOutViewBean) {
        val dragViewGroup = DragViewGroup(this@WaterTemplateConfigerActivity)
        dragViewGroup.setSeatData()
        dragViewGroup.setCustomView(it, false)
        dragViewGroup.setFragmentManager(supportFragmentManager)
        dragViewGroup.setEditState(false)
        dragViewGroup.dragType = it.type
        dragViewGroup.x = -42f
        if (!isEdit && waterViewList.size > 0) {
            val lastView = waterViewList[waterViewList.size - 1]
            val width = lastView.width
            val height = lastView.height
            val x = lastView.x
            val layoutY = lastView.y
            // When the last view already starts at or below the area height, or waterViewHeight is
            // 0, y keeps the view's default.
            if (layoutY < waterViewHeight) {
                val futureY = layoutY + height / 2
                if (waterViewHeight > 0) {
                    if (layoutY + height >= waterViewHeight) {
                        dragViewGroup.y = 0f
                    } else {
                        dragViewGroup.y = futureY
                    }
                }
            }
        } else if (isEdit && tempalteViewList.size > 0) {
            val lastView = tempalteViewList[tempalteViewList.size - 1]
            val width = lastView.width
            val height = lastView.height
            val x = lastView.x
            val layoutY = lastView.y
            if (layoutY < waterViewHeight) {
                val futureY = layoutY + height / 2
                if (waterViewHeight > 0) {
                    if (layoutY + height >= waterViewHeight) {
                        dragViewGroup.y = 0f
                    } else {
                        dragViewGroup.y = futureY
                    }
                }
            }
        } else {
            dragViewGroup.y = 0f
        }

        // setDragList hands the view the list of its own mode, which initWaterRemove later reads
        // back as group.dragList.
        if (isEdit) {
            dragViewGroup.setTemAdd(true)
            tempalteViewList.add(dragViewGroup)
            dragViewGroup.setDragList(tempalteViewList)
        } else {
            waterViewList.add(dragViewGroup)
            dragViewGroup.setDragList(waterViewList)
        }
        // The first added view replaces whatever rayWaterCover showed with one empty TextView as
        // wide as the cover.
        if (!textViewAdded) {
            binding.rayWaterCover.removeAllViews()
            val textView = TextView(this@WaterTemplateConfigerActivity)
            textView.width = binding.rayWaterCover.width
            binding.rayWaterCover.addView(textView)
            textViewAdded = true
        }
        // Update and remove handlers are wired before the view is attached to the canvas.
        initWaterUpdate(dragViewGroup)
        initWaterRemove(dragViewGroup)
        binding.waterRayConfiger.addView(dragViewGroup)
    }

    /**
     * Rebuilds a stored watermark in edit mode. The stored x and y are treated as hundredths of
     * maxWidth and maxHeight. Example: x 25 with maxWidth 1080 gives 270. A width or height of 100
     * or more pins that coordinate to 0. Positions are set only when both max sizes are positive.
     */
    private fun addTemplateDragView(it: WaterOutViewBean) {
        val dragViewGroup = DragViewGroup(this@WaterTemplateConfigerActivity)

        dragViewGroup.setSeatData()

        dragViewGroup.setFragmentManager(supportFragmentManager)
        val beanWidth=it.maxWidth
        val beanHeight=it.maxHeight
        dragViewGroup.setCustomView(it, true)
        dragViewGroup.setEditState(false)

        if (beanWidth>0&&beanHeight>0){
            if (it.width>=100) {
                dragViewGroup.x = 0f
            } else {
                dragViewGroup.x = it.x * beanWidth / 100
            }
            if (it.height >=100) {
                dragViewGroup.y = 0f
            } else {
                dragViewGroup.y = it.y * beanHeight / 100
            }
        }
        dragViewGroup.dragType = it.type
        tempalteViewList.add(dragViewGroup)
        dragViewGroup.setDragList(tempalteViewList)
        initWaterUpdate(dragViewGroup)
        initWaterRemove(dragViewGroup)
        binding.waterRayConfiger.addView(dragViewGroup)
        if (!textViewAdded) {
            textViewAdded = true
            binding.rayWaterCover.removeAllViews()
            val textView = TextView(this@WaterTemplateConfigerActivity)
            textView.width = binding.rayWaterCover.width
            binding.rayWaterCover.addView(textView)
        }
    }

    /**
     * Resets all bottom-sheet state after it is hidden. With textColor back at -1, the next
     * opening shows each item's own colour, and a null adapter makes updateWaterView build a new
     * one.
     */
    private fun clearButtomDialog() {
        tempInsideList.clear()
        colorList.clear()
        waterCustomAdapter = null
        tempWaterInsideViewBean = null
        tempIconChoseList.clear()
        textColor = -1
        iconList.clear()
        photo = ""
        choseIndex = -1
        choseItem = null
    }

    /**
     * requestWindowFeature has to run before setContentView, so the window is configured before
     * super.onCreate and the inflation. EventBus registration comes after initView, so the sticky
     * edit event, delivered during register, finds the binding and the catalogue ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        binding = WaterActivityTemplateConfigerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Takes the preview size from the intent extras and resizes the canvas to it. If either extra
     * is 0, it instead waits for the first layout pass and reads the canvas's measured size. The
     * listener removes itself, so it runs once. In that case initLocalWater, which runs right
     * after, stamps catalogue beans with 0 sizes.
     */
    private fun getIntentData() {
        waterViewWidth = intent.getIntExtra("mScreenWidth", 0)
        waterViewHeight = intent.getIntExtra("pictureHeight", 0)
        if (waterViewWidth == 0 || waterViewHeight == 0) {
            val observer = binding.waterRayConfiger.viewTreeObserver
            observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding.waterRayConfiger.viewTreeObserver
                        .removeGlobalOnLayoutListener(this)
                    waterViewWidth = binding.waterRayConfiger.measuredWidth
                    waterViewHeight = binding.waterRayConfiger.measuredHeight
                }
            })
        } else {
            updateWaterSize()
        }
    }

    /**
     * Records the display size, then registers a one-shot layout listener that overwrites
     * waterViewWidth and waterViewHeight with the canvas's measured size.
     */
    private fun getScreenMetrix() {
        val wm = this.getSystemService(WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        val observer = binding.waterRayConfiger.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.waterRayConfiger.viewTreeObserver
                    .removeGlobalOnLayoutListener(this)
                waterViewWidth = binding.waterRayConfiger.measuredWidth
                waterViewHeight = binding.waterRayConfiger.measuredHeight
            }
        })
    }


    /**
     * Sets the title and the three action-bar buttons. Save dispatches by mode. Align-left acts on
     * waterViewList when it has views, otherwise on tempalteViewList. Back finishes without
     * saving.
     */
    @SuppressLint("SoonBlockedPrivateApi")
    private fun initActionBar() {
        binding.waterIcActionBar.waterAtvActionTitle.text = "模板编辑"
        binding.waterIcActionBar.waterAtvActionAttachTitle.visibility = View.VISIBLE
        binding.waterIcActionBar.waterAtvActionAttachTitle.setOnClickListener {
            if (isEdit) {
                saveWaterTemplate()
            } else {
                saveWaterView()
            }
        }

        //靠左对齐水印
        binding.waterIcActionBar.waterAibActionAttachTitle.visibility = View.VISIBLE
        binding.waterIcActionBar.waterAibActionAttachTitle
            .setImageDrawable(resources.getDrawable(R.drawable.water_configer_align_left))
        binding.waterIcActionBar.waterAibActionAttachTitle
            .setOnClickListener(View.OnClickListener {
                    if (waterViewList.isNotEmpty()) {
                        waterLeftAlign(waterViewList)
                    } else if(tempalteViewList.isNotEmpty()){
                        waterLeftAlign(tempalteViewList)
                    }
                })
        binding.waterIcActionBar.waterAibBack
            .setOnClickListener(View.OnClickListener { finish() })
    }

    private fun addDragViewList(pos: Int, it: WaterOutViewBean) {
        addDragView(it)
    }

    /**
     * The sheet starts hidden, so the first updataButtom call opens it to collapsed.
     */
    private fun initBottomUpdateDialog() {
        bottomSheetDialogBehavior = BottomSheetBehavior.from(binding.includeWaterHouse.rayWaterUpdateDialog)
        bottomSheetDialogBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Copies the asset water.json into DataUtils' stored watermark JSON, parses it back, and
     * flattens every template's beans into beanList. Each bean is stamped with the current preview
     * size. It then wires the catalogue list: horizontal in portrait, vertical otherwise.
     */
    private fun initLocalWater() {
        DataUtils.saveWaterJson(
            DataUtils.readAssetText(
                this@WaterTemplateConfigerActivity,
                "water.json"
            )
        )
        val templateBeanList: List<WaterTemplateBean> =
            DataUtils.parseWaterTemplates(DataUtils.readWaterJson())
        if (templateBeanList.isNotEmpty())for (bean in templateBeanList) {
            val insideBeans = bean.waterOutViewBeans
            for (it in insideBeans) {
                it.maxHeight = waterViewHeight
                it.maxWidth = waterViewWidth
            }
            if (insideBeans.isNotEmpty()){
                beanList.addAll(insideBeans)
            }
        }

        val adapter = object : BaseListAdapter<WaterOutViewBean>(this@WaterTemplateConfigerActivity, beanList) {
            override fun getItemLayoutRes(i: Int): Int {
                return R.layout.water_adapter_house_item
            }

            // All inside beans bind into the same name and icon views, so the last one is what
            // shows. When there is exactly one inside bean, its type is copied onto the outer
            // bean, and that type is what choseList is matched against.
            override fun bindItem(holder: BaseViewHolder?, p: Int, t: WaterOutViewBean?) {
                if (null == holder || null == t) return
                val relativeLayout = holder.getView(R.id.ray_water_house) as RelativeLayout
                val ivLogo = holder.getView(R.id.water_aiv_water_icon) as ImageView
                val typeName = holder.getView(R.id.water_atv_type_name) as AppCompatTextView
                val insideList = t.getWaterInsideViewBeans()
                var i = 0
                val size = insideList.size
                while (i < size) {
                    val it = insideList[i]
                    val type = it.type
                    if (insideList.size == 1) {
                        if (i == 0) {
                            t.type = type
                        }
                    }
                    WaterUtils2.bindTextView(it,typeName, false)
                    WaterUtils2.bindImageView(this@WaterTemplateConfigerActivity, ivLogo, type)
                    i++
                }

                val anyEqual = choseList.find { it == t.type }
                if (anyEqual != null) {
                    relativeLayout.background =
                        resources.getDrawable(R.drawable.water_shape_house_chose_bg)
                } else {
                    relativeLayout.background =
                        resources.getDrawable(R.drawable.water_shape_house_bg)
                }
            }
        }
        // The edge arrows update only when the scroll state changes. The left arrow hides when
        // item 0 is the first visible item. The right arrow hides when the last visible item is
        // the last index of beanList.
        binding.waterRecycleWater.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = binding.waterRecycleWater.getLayoutManager() as LinearLayoutManager
                val lastVisibility = manager.findLastVisibleItemPosition()
                when (manager.findFirstVisibleItemPosition()) {
                    0 -> {
                        binding.atvWaterLeftMore.visibility = View.GONE
                    }
                    else -> {
                        binding.atvWaterLeftMore.visibility = View.VISIBLE
                    }
                }
                when (lastVisibility) {
                    beanList.size -1-> {
                        binding.atvWaterRightMore.visibility = View.GONE
                    }
                    else -> {
                        binding.atvWaterRightMore.visibility = View.VISIBLE
                    }
                }
            }
        })
        if (WaterUtils2.isPortrait(this@WaterTemplateConfigerActivity)) {
            binding.waterRecycleWater.layoutManager =
                LinearLayoutManager(this@WaterTemplateConfigerActivity,LinearLayoutManager.HORIZONTAL,false)
        } else {
            binding.waterRecycleWater.layoutManager =
                LinearLayoutManager(this@WaterTemplateConfigerActivity,LinearLayoutManager.VERTICAL,false)
        }
        binding.waterRecycleWater.adapter = adapter
        // The click toggles a type. If it is absent, the type is recorded and a copy of the bean
        // is placed on the canvas. If it is present, every view of that type is removed. The full
        // refresh repaints the chosen highlights.
        adapter.setOnItemClickListener(BaseListAdapter.OnItemClickListener { _, position ->
            val outViewBean = beanList[position]
            val anyEqual = choseList.find { it == outViewBean.type}
            tempChoseList.clear()
            tempWaterList.clear()
            if (anyEqual == null) {
                choseList.add(outViewBean.type)
                saveOutBean(position, outViewBean)
            } else {
                removeDrag(outViewBean.type)
            }
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * Builds a six-column palette of six colour resources. A click stores the picked resource id
     * in textColor and rebinds the sheet rows, so the rows apply the colour and write it into
     * their items.
     */
    private fun initTestColor() {
        val testIcon = arrayOf<Int>(R.color.red, R.color.black, R.color.bgBlue,R.color.white,R.color.textGreen,R.color.buttonOrange)
        colorList.clear()
        colorList.addAll(testIcon)
        // The adapter is given colorList itself, so clearing colorList in clearButtomDialog also
        // empties this adapter's data.
        val adapter = object : BaseListAdapter<Int?>(this@WaterTemplateConfigerActivity, colorList as MutableList<Int?>?) {
            override fun getItemLayoutRes(i: Int): Int {
                return R.layout.water_adapter_water_change_color_item
            }

            override fun bindItem(
                holder:BaseViewHolder,
                position: Int,
                item: Int?
            ) {
                val tvContnet = holder.getView(R.id.tv_water_text_color) as TextView
                val colorView = holder.getView(R.id.ray_water_icon) as RelativeLayout
                // The swatch layout's background must be a GradientDrawable for the cast; stroke
                // and fill are then set on it directly.
                val drawable = colorView.background as GradientDrawable
                // White gets a visible 1 px stroke so the swatch stands out from its background;
                // other colours get a transparent stroke.
                if (item == null || item != R.color.white) {
                    drawable.setStroke(1, resources.getColor(R.color.transparency))
                } else {
                    drawable.setStroke(1, resources.getColor(R.color.text_8c000000))
                }
                drawable.setColor(resources.getColor(item!!))
            }
        }
        adapter.setOnItemClickListener(BaseListAdapter.OnItemClickListener { _, position ->
            textColor=colorList[position]
            waterCustomAdapter?.notifyDataSetChanged()
        })

        binding.includeWaterHouse.waterRecycleColor.layoutManager = GridLayoutManager(this@WaterTemplateConfigerActivity, 6)
        binding.includeWaterHouse.waterRecycleColor.adapter = adapter
    }

    /**
     * Order matters: getIntentData sets the preview size before initLocalWater stamps it on
     * catalogue beans. A tap on the bare canvas hides and resets the sheet.
     */
    private fun initView() {
        initActionBar()
        getIntentData()
        initBottomUpdateDialog()
        initLocalWater()
        binding.waterRayConfiger.setOnClickListener(View.OnClickListener {
            if (null != bottomSheetDialogBehavior) {
                bottomSheetDialogBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                clearButtomDialog()
            }
        })
    }

    /**
     * The remove button empties the view's parentLayout and drops the view from its own drag list.
     * removeDrag then clears the type from choseList and removes any remaining views of that type.
     * This happens only when the drag list has entries. The sheet is hidden but its state is not
     * reset here.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initWaterRemove(group: DragViewGroup) {
        group.setRemove(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val type = group.dragType
                group.parentLayout.removeAllViews()
                val dragList= group.dragList
                if (dragList != null) {
                    if (dragList.size > 0) {
                        dragList.remove(group)
                        removeDrag(type)
                        binding.waterRecycleWater.adapter?.notifyDataSetChanged()
                    }
                }
                if (null != bottomSheetDialogBehavior) {
                    bottomSheetDialogBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
        })
    }

    /**
     * The view's update button opens the sheet with the bean the view currently holds.
     */
    private fun initWaterUpdate(group: DragViewGroup) {
        group.setUpdateDialogClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val viewBean = group.waterOutViewBean
                updataButtom(viewBean, group)
            }
        })
    }

    //底部更换弹窗更新及编辑按钮逻辑
    private fun updateWaterView(bean: WaterOutViewBean) {
        // Loads a copy of bean into the sheet. tempInsideList is refilled in place because it
        // backs the adapter. An existing adapter is just notified; otherwise one is created and
        // attached to recycleWaterUpdate with a vertical LinearLayoutManager.
        choseItem = WaterUtils2.copyOutViewBean(bean)
        tempIconChoseList.clear()
        tempInsideList.clear()
        tempInsideList.addAll(choseItem!!.waterInsideViewBeans )
        var i = 0
        val size = tempInsideList.size
        while (i < size) {
            tempIconChoseList.add(false)
            i++
        }
        if (null != waterCustomAdapter) {
            waterCustomAdapter!!.notifyDataSetChanged()
        } else {
            waterCustomAdapter = object : BaseListAdapter<WaterInsideViewBean>(this@WaterTemplateConfigerActivity, tempInsideList) {
                override fun getItemLayoutRes(i: Int): Int {
                    return R.layout.water_water_update_item
                }
                override fun bindItem(
                    holder: BaseViewHolder,
                    position: Int,
                    item: WaterInsideViewBean
                ) {
                    val choseLogo = holder.getView(R.id.tv_water_chose_image) as TextView
                    val clearLogo = holder.getView(R.id.tv_water_clear_icon) as TextView
                    val showLogo = holder.getView(R.id.iv_water_image) as ImageView
                    val choseEdit = holder.getView(R.id.edt_water_data) as EditText
                    val choseData = holder.getView(R.id.tv_water_data) as TextView
                    val typeName = holder.getView(R.id.tv_water_type_icon) as TextView
                    val choseIconLayout = holder.getView(R.id.ray_water_chose_icon) as RelativeLayout
                    val imgLayout = holder.getView(R.id.ray_water_img) as RelativeLayout
                    val type = item.type
                    //已经选择绑定图片和刚进来的绑定图片区分
                    if (item.isSelect==1) {
                        // A row with isSelect 1 shows its picked photo through Glide. Otherwise it
                        // shows its drawable when imageId is non-zero, or an empty image.
                        Glide.with(this@WaterTemplateConfigerActivity).load(item.imagePath).into(showLogo)
                    } else if (item.imageId != 0) {
                        showLogo.setImageDrawable(resources.getDrawable(item.imageId))
                    } else {
                        showLogo.setImageDrawable(null)
                    }
                    typeName.text =
                        WaterUtils2.getTypeName(
                            type
                        )
                    // Type 7 rows edit their text in the EditText; every other type shows
                    // read-only text.
                    if (type == 7) {
                        choseData.visibility = View.GONE
                        choseEdit.visibility = View.VISIBLE
                        (choseEdit.getTag(R.id.edt_water_data) as? TextWatcher)?.let {
                            choseEdit.removeTextChangedListener(it)
                        }
                        choseEdit.setText(item.text)
                        choseEdit.hint = "编辑文字"
                        // keeps the edited text in the bean
                        val watcher = object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            }

                            override fun afterTextChanged(s: Editable?) {
                                item.text = s.toString()
                            }
                        }
                        choseEdit.addTextChangedListener(watcher)
                        // The watcher is stored in a tag keyed by the EditText's id, so the next
                        // bind of this holder can find and remove it.
                        choseEdit.setTag(R.id.edt_water_data, watcher)
                    } else {
                        choseData.visibility = View.VISIBLE
                        choseEdit.visibility = View.GONE
                        choseData.text = item.text
                    }
                    // The text size is capped at 25 only when scale times textSize reaches 25;
                    // below that the unscaled textSize is used. Example: scale 2 and size 14 give
                    // 28, so 25 is shown; scale 1.5 and size 14 give 21, so 14 is shown.
                    val storeFontSizeScale = choseItem!!.scale * item.textSize
                    //处理+判断文字类型的大小
                    if (type != 7) {
                        if (storeFontSizeScale >= 25f) {
                            choseData.textSize = 25f
                        } else {
                            choseData.textSize = item.textSize
                        }
                    } else {
                        if (storeFontSizeScale >= 25f) {
                            choseEdit.textSize = 25f
                        } else {
                            choseEdit.textSize = item.textSize
                        }
                    }

                    // A palette pick overrides the item's colour, and 0 is treated as white. White
                    // text gets a grey background so it stays readable. The resolved ARGB value is
                    // written into item.textColor, so the choice survives when the sheet state is
                    // cleared.
                    if (this@WaterTemplateConfigerActivity.textColor!=-1){
                        if (this@WaterTemplateConfigerActivity.textColor == 0) {
                            this@WaterTemplateConfigerActivity.textColor = R.color.white
                        }
                        if (type != 7) {
                            if (this@WaterTemplateConfigerActivity.textColor == R.color.white) {
                                choseData.setBackground(resources.getDrawable(R.color.text_cfcfcf))
                            } else {
                                choseData.setBackground(resources.getDrawable(R.drawable.water_shape_change_title_bg))
                            }
                            choseData.setTextColor(resources.getColor(this@WaterTemplateConfigerActivity.textColor))
                        } else {
                            if (this@WaterTemplateConfigerActivity.textColor == R.color.white) {
                                choseEdit.setBackground(resources.getDrawable(R.color.text_cfcfcf))
                            } else {
                                choseEdit.setBackground(resources.getDrawable(R.drawable.water_shape_change_title_bg))
                            }
                            choseEdit.setTextColor(resources.getColor(this@WaterTemplateConfigerActivity.textColor))
                            choseEdit.setHintTextColor(resources.getColor(this@WaterTemplateConfigerActivity.textColor))
                        }
                        item.textColor = resources.getColor(this@WaterTemplateConfigerActivity.textColor)

                    }else{
                        // The item keeps an ARGB colour (0 = white), not a resource id.
                        var textColor = item.textColor
                        if (textColor == 0) {
                            textColor = resources.getColor(R.color.white)
                        }
                        if (type != 7) {
                            // The item colour is compared as an ARGB value against the resolved
                            // white.
                            if (textColor==resources.getColor(R.color.white)) {
                                choseData.setBackground(resources.getDrawable(R.color.text_cfcfcf))
                            } else {
                                choseData.setBackground(resources.getDrawable(R.drawable.water_shape_change_title_bg))
                            }
                            choseData.setTextColor(textColor)
                        } else {
                            if (textColor==resources.getColor(R.color.white)) {
                                choseEdit.setBackground(resources.getDrawable(R.color.text_cfcfcf))
                            } else {
                                choseEdit.setBackground(resources.getDrawable(R.drawable.water_shape_change_title_bg))
                            }
                            choseEdit.setTextColor(textColor)
                            choseEdit.setHintTextColor(textColor)
                        }
                    }
                    // Clearing drops both the drawable id and the photo flag, then rebinds the row
                    // so the empty image sticks.
                    clearLogo.setOnClickListener {
                        item.imageId = 0
                        item.isSelect=0
                        showLogo.setImageDrawable(null)
                        notifyItemChanged(position)
                    }
                    // Remembers the row and its position for onActivityResult, then opens the
                    // single-image picker with camera and video disabled.
                    choseLogo.setOnClickListener(View.OnClickListener {
                        this@WaterTemplateConfigerActivity.tempWaterInsideViewBean = item
                        this@WaterTemplateConfigerActivity.choseIndex = position
                        droidninja.filepicker.FilePickerBuilder.instance.setMaxCount(1).setActivityTheme(R.style.LibAppTheme).setActivityTitle("相册选择").enableCameraSupport(false).enableImagePicker(true).enableVideoPicker(false)
                            .pickPhoto(this@WaterTemplateConfigerActivity, this@WaterTemplateConfigerActivity.PHOTO_REQUEST)
                    })
                    // Opens an inline icon list in the row, replacing any earlier one. A picked
                    // icon id is stored in imageId, the list is removed and all rows rebind.
                    imgLayout.setOnClickListener {
                        choseIconLayout.removeAllViews()
                        val iconListView =
                            WaterIconListView(this@WaterTemplateConfigerActivity)
                        choseIconLayout.addView(iconListView)
                        this@WaterTemplateConfigerActivity.iconList = iconListView.iconList
                        if (this@WaterTemplateConfigerActivity.iconList.isNotEmpty()) {
                            iconListView.setOnItemClick { view, position ->
                                item.imageId =
                                    this@WaterTemplateConfigerActivity.iconList[position]
                                choseIconLayout.removeAllViews()
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
            binding.includeWaterHouse.recycleWaterUpdate.layoutManager = LinearLayoutManager(this@WaterTemplateConfigerActivity)
            binding.includeWaterHouse.recycleWaterUpdate.adapter = waterCustomAdapter
        }
    }

    /**
     * Only PHOTO_REQUEST results with data are handled, and resultCode is not checked. The first
     * path in SELECTED_PHOTOS marks the pending row as photo-backed, and only that row is rebound
     * so Glide loads the path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PHOTO_REQUEST && null != data) {
            val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
            if (null != photos && photos.size > 0) {
                photos[0].also { this.photo = it }
                if ("" != photo && choseIndex != -1) {
                    if (null != tempWaterInsideViewBean) {
                        tempWaterInsideViewBean!!.isSelect=1
                        tempWaterInsideViewBean!!.imagePath = photo
                        waterCustomAdapter?.notifyItemChanged(choseIndex)
                    }
                }
            }
        }
    }

    /**
     * Removes a sticky Int event on delivery, so it is not delivered again on a later
     * registration.
     */
    @Subscribe(sticky = true)
    fun removeCode(type: Int) {
        EventBus.getDefault().removeStickyEvent(type)
    }

    /**
     * Arrives during register in onCreate. It copies the template list and index, switches to edit
     * mode, rebuilds choseList from the template's beans and places one view per bean. The sticky
     * event is removed so it is not replayed later.
     */
    @Subscribe(sticky = true)
    fun updateWaterTemplate(it: EditWaterTemplate) {
        tempalteBeanList.clear()
        val templateList = it.templateList
        position = it.position
        tempalteBeanList.addAll(templateList)
        isEdit = true
        // A copy is edited, so the entry in tempalteBeanList stays unchanged until
        // saveWaterTemplate swaps it in.
        waterTemplateBean = WaterUtils.copyTemplate(tempalteBeanList[position])
        if (waterTemplateBean!=null){
            choseList.clear()
            for (bean in waterTemplateBean!!.waterOutViewBeans) {
                choseList.add(bean.type)
                addTemplateDragView(bean)
            }
        }
        EventBus.getDefault().removeStickyEvent(it)
    }
}
