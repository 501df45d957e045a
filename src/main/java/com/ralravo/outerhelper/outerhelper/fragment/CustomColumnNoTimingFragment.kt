/*
 * Lets the user build a list of custom columns for a directory in memory, then writes them to the
 * database as two new tables. Columns arrive from a sticky copyDirInfo event, which either copies
 * them from an existing directory or clears them, or from the add-column dialog. The rename,
 * remove, drag and list or preset editors all change the shared columnList and the beans it holds,
 * and initView rebuilds the list adapter over it. Nothing reaches the database until a caller
 * invokes saveCustomColumn with a directory name and type. The db handle is set in onCreate and
 * the view in onCreateView, and the event subscription is registered only after the view exists,
 * so a delivered sticky event can call initView.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.ColumnEnumBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnTagBean
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.copyDirInfo
import com.ralravo.outerhelper.outerhelper.customview.SwapRecyclerView
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.utils.widget.FullScreenDialog
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
import com.ralravo.project.tx_common_util.adapter.BaseRecyclerAdapter
import com.ralravo.project.tx_common_util.adapter.RecyclerViewHolder
import com.ralravo.project.tx_common_util.density.DensityUtil
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener

import databases.DataBasesTools

import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.UUID

import kotlin.math.max

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CustomColumnNoTimingFragment : Fragment() {
    /**
     * Root view inflated in onCreateView. initView and the add, rename and remove handlers find
     * the empty-state panel and the list through it, so none of them may run before onCreateView.
     */
    private lateinit var thisView: View
    /**
     * Each initView call replaces this with a new adapter bound to whatever list columnList refers
     * to at that moment.
     */
    private lateinit var mAdapter: BaseRecyclerAdapter<ColumnIndexBean>
    /**
     * Read from the add-column dialog on save. The type first holds the spinner label and is then
     * overwritten with the string from changeTextToSqlType before the bean is built.
     */
    private var newColumnName: String? = null
    private var newColumnType: String? = null
    /**
     * Typed default of a new column. It is set only when the first spinner entry is selected and
     * the field is not blank; otherwise it is null, which becomes an empty string in the bean.
     */
    private var defaultString: String? = null

    /**
     * Database handle obtained in onCreate; copyDirInfo and saveCustomColumn use it.
     */
    private lateinit var db: DataBasesTools
    /**
     * Shared by every enum dialog and kept for the fragment's life. When true, new items go to the
     * front of the list. Each press of the sort button flips it and reverses the current items, so
     * new items keep matching the displayed order.
     */
    private var sort: Boolean = false

    /**
     * The in-memory columns being edited. copyDirInfo can replace this reference, which is why it
     * calls initView afterwards so the adapter is rebuilt over the new list.
     */
    private var columnList: ArrayList<ColumnIndexBean> = ArrayList()
    /**
     * Column definitions that saveCustomColumn passes to createNewTable: columnMap for the table
     * named by columnIndexName, customMap for the one named by customInfoName. initData fills
     * both, and LinkedHashMap keeps the keys in insertion order.
     */
    private val columnMap = LinkedHashMap<String, String>()
    private val customMap = LinkedHashMap<String, String>()
    /**
     * Chooses which label set createAutoDialog offers and which type the directory lookup uses;
     * every copyDirInfo event updates it.
     */
    private var featureType = FeatureType.Marker

    //当前目录索引名 和 自定义字段表索引名
    private var columnIndexName = ""
    /**
     * Both stay empty until saveCustomColumn assigns them from a fresh random id.
     */
    private var customInfoName = ""


    /**
     * The subscription is sticky, so an event posted before this fragment registers in
     * onCreateView is still delivered at registration. Removing the event at the end stops a later
     * registration from receiving it again.
     */
    @Subscribe(sticky = true)
    fun copyDirInfo(event: copyDirInfo) {
        event.dirInfo?.run {
            changeFeatureType(type) // every type change on the basic info page posts the new type
            if (event.isCopy) {
                // Looks up the source directory by type and name. When no record matches,
                // columnList is left as it was.
                val dirIndex = db.queryDirIndex(type, name)
                if (dirIndex.isNotEmpty()) {
                    val recordIndex = dirIndex[0]
                    // Reassigns columnList to a new list built from the source directory's custom
                    // column table. The current adapter does not see this list until initView runs
                    // below.
                    columnList = TableAndColumnHelper.getColumnIndexInfo(
                        requireContext(), recordIndex.customColumn, "", db
                    )
                }
            } else {
                // Not copying, so the fragment starts with no columns; clear keeps the same list
                // instance.
                columnList.clear()
            }
            // Rebuilds the adapter and the empty-state panel. This needs thisView, which exists
            // because registration happens after inflation.
            initView()
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Shows one radio button per preset label and stores the pick as ColumnEnumBean JSON in the
     * named column's defaultValue. maxValue holds the previously saved selected label so it can be
     * pre-checked; a blank defaultValue leaves nothing checked.
     */
    private fun createAutoDialog(columnName: String) {
        var maxValue = ""
        // find returns the first column with that name. If none matches, the later ?. calls mean
        // the chosen value is not stored anywhere.
        val columnIndexBean = columnList.find { it.name == columnName }
        columnIndexBean?.defaultValue?.run {
            if (length > 0) {
                val result: ColumnEnumBean = Gson().fromJson(
                    this, ColumnEnumBean::class.java
                )
                maxValue = result.selected
            }
        }
        val currentView = View.inflate(context, R.layout.dialog_radio_group, null)
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(currentView)
        val autoDialog = builder.create()
        // The label list depends on featureType: the default list has 13 labels, Polyline adds one
        // for 14, and Polygon adds two for 15.
        val content = when (featureType) {
            FeatureType.Polyline -> {
                arrayOf(
                    "方向", "方位角", "俯仰角", "旋转角", "亮度", "气压", "温度", "湿度", "长度", "当前位置", "海拔", "速度", "航向", "精度"
                )
            }

            FeatureType.Polygon -> {
                arrayOf(
                    "方向",
                    "方位角",
                    "俯仰角",
                    "旋转角",
                    "亮度",
                    "气压",
                    "温度",
                    "湿度",
                    "长度",
                    "面积",
                    "当前位置",
                    "海拔",
                    "速度",
                    "航向",
                    "精度"
                )
            }

            else -> {
                arrayOf("方向", "方位角", "俯仰角", "旋转角", "亮度", "气压", "温度", "湿度", "当前位置", "海拔", "速度", "航向", "精度")
            }
        }
        // The full label array is stored along with the selection, so the saved JSON also carries
        // every option.
        val autoEnumBean = ColumnEnumBean("", content)
        for (item in content) {
            val rdBtn = AppCompatRadioButton(context)
            rdBtn.text = item
            // Each button's id is its index in content, so the listener's i resolves back to the
            // button. All labels in each list are distinct, so indexOf gives every button its own
            // id.
            rdBtn.id = content.indexOf(item)
            currentView.findViewById<RadioGroup>(R.id.sm_radio_group).addView(rdBtn)
            if (maxValue.isNotEmpty() && item == maxValue) {
                // Pre-checking happens before the change listener is attached below, so restoring
                // the saved value neither writes it back nor closes the dialog.
                currentView.findViewById<RadioGroup>(R.id.sm_radio_group).check(rdBtn.id)
            }
        }
        // Any new pick rewrites defaultValue and closes the dialog at once. Closing the dialog
        // without a pick leaves defaultValue unchanged.
        currentView.findViewById<RadioGroup>(R.id.sm_radio_group)
            .setOnCheckedChangeListener { radioGroup, i ->
                autoEnumBean.selected =
                    radioGroup.findViewById<AppCompatRadioButton>(i).text.toString()
                val enumBean = Gson().toJson(autoEnumBean)
                columnIndexBean?.defaultValue = enumBean
                autoDialog.dismiss()
            }
        autoDialog.show()
    }

    /**
     * Single-line field whose LengthFilter caps input at length characters. It uses RelativeLayout
     * params, 40dp tall with a 12dp right margin.
     */
    private fun createEdittext(length: Int): AppCompatEditText {
        val atv = AppCompatEditText(requireContext())
        atv.setSingleLine(true)
        atv.isFocusable = true
        atv.filters = arrayOf(InputFilter.LengthFilter(length))
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(requireContext(), 40f)
        )
        layoutParams.setMargins(0, 0, DensityUtil.dpToPx(requireContext(), 12f), 0)
        atv.layoutParams = layoutParams
        return atv
    }

    /**
     * Edits the item list of an ENUM column, or of a TAG column when isTag is true. Items are
     * copied out of the column's defaultValue JSON into mList and edited there. They are written
     * back only when OK is pressed, so cancel discards every change.
     */
    private fun createEnumDialog(columnName: String, isTag: Boolean = false) {
        val currentView = View.inflate(context, R.layout.dialog_column_enum, null)
        val mList = ArrayList<String>()

        if (!columnList.isEmpty()) {
            val columnIndexBean = columnList.find { it.name == columnName }
            columnIndexBean?.defaultValue?.run {
                if (length > 0) {
                    if (!isTag) {
                        val result: ColumnEnumBean =
                            Gson().fromJson(this, ColumnEnumBean::class.java)
                        // Only enumArray is copied here. The OK handler parses the stored JSON
                        // again so the other fields survive.
                        mList.addAll(result.enumArray)
                    } else {
                        val result: ColumnTagBean =
                            Gson().fromJson(this, ColumnTagBean::class.java)
                        mList.addAll(result.enumArray)
                    }
                }
            }
        }
        // The adapter and the SwapRecyclerView both receive mList. Adds and reversals change it in
        // place and are followed by notifyDataSetChanged.
        val adapter = EnumAdapter(mList, this, currentView, context)
        currentView.findViewById<SwapRecyclerView>(R.id.column_enum_recycler).setAdapter(adapter)
        currentView.findViewById<SwapRecyclerView>(R.id.column_enum_recycler)
            .setLayoutManager(LinearLayoutManager(context))
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(currentView)
        val enumDialog = builder.create()
        currentView.findViewById<AppCompatButton>(R.id.column_enum_add).setOnClickListener { v ->
            val atv = createEdittext(15)
            val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(context)
                .setTitle(if (!isTag) "添加列表项" else "添加多选项")
                .setView(atv)
                .setPositiveButton(
                    R.string.ok
                ) { _, _ ->
                    val edittext = atv.text.toString()
                    // Empty text and exact duplicates are rejected with a toast. The duplicate
                    // check uses String equality, so it is case-sensitive.
                    if (edittext.isNotEmpty()) {
                        if (!mList.contains(edittext)) {
                            // Inserting at index 0 while sort is on keeps the new item consistent
                            // with the reversed order. Example: [a, b] reversed to [b, a], then
                            // adding c gives [c, b, a].
                            if (sort) {
                                mList.add(
                                    0, edittext
                                )
                            } else {
                                mList.add(edittext)
                            }
                            // Pushes the list to the recycler again. setCustomViewDataList skips
                            // an empty list, but here mList holds at least the item just added.
                            setCustomViewDataList(
                                currentView.findViewById<SwapRecyclerView>(R.id.column_enum_recycler),
                                mList
                            )
                            adapter.notifyDataSetChanged()
                        } else {
                            Toast.makeText(
                                context,
                                if (!isTag) "存在同名列表项" else "存在同名多选项",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            context,
                            if (!isTag) "列表项不能为空" else "多选项不能为空",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }.setNegativeButton(
                    R.string.cancel
                ) { dialog, _ -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
        currentView.findViewById<AppCompatButton>(R.id.column_enum_sort).setOnClickListener { v ->
            sort = !sort
            // Reverses in place, so the reversed order is also what OK writes back.
            mList.reverse()
            adapter.notifyDataSetChanged()
        }
        val recycler = currentView.findViewById<SwapRecyclerView>(R.id.column_enum_recycler)
        setCustomViewDataList(recycler, mList)
        currentView.findViewById<AppCompatTextView>(R.id.column_enum_cancel).setOnClickListener {
            // Dismissing is skipped once the activity is destroyed or the dialog is already
            // closed.
            if (!requireActivity().isDestroyed) {
                if (enumDialog.isShowing) {
                    enumDialog.dismiss()
                }
            }
        }
        currentView.findViewById<AppCompatTextView>(R.id.column_enum_ok).setOnClickListener { v ->
            var maxValue: String
            val columnIndexBean: ColumnIndexBean? = columnList.find { it.name == columnName }
            // When the stored JSON is not empty, it is parsed and only enumArray is replaced, so
            // the saved selection or other fields survive. If the column or its defaultValue is
            // missing, nothing is saved, but the dialog still closes below.
            columnIndexBean?.defaultValue?.run {
                if (!isTag) {
                    if (length > 0) {
                        val result: ColumnEnumBean =
                            Gson().fromJson(this, ColumnEnumBean::class.java)
                        result.enumArray = mList.toTypedArray()
                        maxValue = Gson().toJson(result)
                    } else {
                        // An empty stored value produces a new bean with an empty selection and
                        // the edited items.
                        val result = ColumnEnumBean("", mList.toTypedArray())
                        maxValue = Gson().toJson(result)
                    }
                    columnIndexBean?.defaultValue = maxValue
                } else {
                    if (length > 0) {
                        val result: ColumnTagBean = Gson().fromJson(this, ColumnTagBean::class.java)
                        result.enumArray = mList.toTypedArray()
                        maxValue = Gson().toJson(result)
                    } else {
                        // For TAG, the first array starts empty and only the item array is filled.
                        val result = ColumnTagBean(arrayOf(), mList.toTypedArray())
                        maxValue = Gson().toJson(result)
                    }
                    columnIndexBean?.defaultValue = maxValue
                }
            }
            if (!requireActivity().isDestroyed) {
                if (enumDialog.isShowing) {
                    enumDialog.dismiss()
                }
            }
        }
        enumDialog.show()
    }

    /**
     * Clears any columns and fills the two schema maps that saveCustomColumn uses. columnMap gets
     * only a guid TEXT column. customMap describes one row per custom column, with name,
     * custom_name, type and default_value as TEXT and data_index and be_selected as INTEGER.
     */
    private fun initData() {
        if (columnList.size > 0) {
            columnList.clear()
        }
        columnMap["guid"] = "TEXT"
        customMap["name"] = "TEXT"
        customMap["custom_name"] = "TEXT"
        customMap["type"] = "TEXT"
        customMap["default_value"] = "TEXT"
        customMap["data_index"] = "INTEGER"
        customMap["be_selected"] = "INTEGER"
    }

    /**
     * Builds a fresh adapter over the current columnList and wires up the FAB, the list, drag
     * handling and the empty-state panel. onCreateView calls it, and so does each copyDirInfo
     * event.
     */
    private fun initView() {
        thisView.findViewById<FloatingActionButton>(R.id.fab_recycler_custom_column)
            .setOnClickListener { addNewColumn() }
        // The empty-state panel is visible exactly when columnList has no entries. Each handler
        // that changes the list repeats this check.
        if (columnList.size == 0) {
            thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                View.VISIBLE
        } else {
            thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility = View.GONE
        }
        mAdapter = object : BaseRecyclerAdapter<ColumnIndexBean>(activity, columnList) {
            override fun getLayoutId(viewType: Int): Int {
                return R.layout.item_custom_column
            }

            override fun convert(holder: RecyclerViewHolder?, position: Int, t: ColumnIndexBean?) {
                if (holder == null) return
                if (t == null) return
                holder.setText(R.id.custom_name, t.name)
                // The row shows the display name and the type converted back to a label; the
                // binding view is always hidden here.
                holder.setText(R.id.custom_column_type, TableAndColumnHelper.changeSqlTypeToText(t.type))
                holder.setVisibility(R.id.custom_column_binding, View.GONE)
                holder.setClickListener(R.id.custom_menu) { view ->
                    // 创建一个PopupMenu对象
                    //显示PopupMenu
                    val menu = holder.getView(R.id.custom_menu)
                    val popupMenu = menuPopupWindow(menu)
                    //菜单项点击
                    if (t.type != "ENUM" && t.type != "TAG" && t.type != "AUTO") {
                        popupMenu.menu.removeItem(R.id.custom_column_info)
                    }
                    popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.custom_column_info -> {
                                //列表项/多选项/预置参数
                                if (t.type == "ENUM") {
                                    createEnumDialog(t.name)
                                } else if (t.type == "TAG") {
                                    createEnumDialog(t.name, true)
                                } else if (t.type == "AUTO") {
                                    createAutoDialog(t.name)
                                }
                            }

                            R.id.custom_column_rename -> {
                                val singleInputDialog = SingleInputDialog.create(context)
                                singleInputDialog.setEditHint("")
                                singleInputDialog.hideEditTitle()
                                singleInputDialog.setOkButton("确定") { dialog, which ->
                                    val editText = singleInputDialog.getEditText()
                                    val itemName = editText.text.toString()
                                    if (itemName.isNotEmpty()) {
                                        // The columns are only in memory until saveCustomColumn.
                                        val isExist = columnList.any { it.name == itemName }
                                        if (!isExist) {
                                            // t is the bean bound to this row, which stays with
                                            // the row when it is dragged.
                                            t.name = itemName
                                            // Only the display name changes. customName, which
                                            // saveCustomColumn uses as the stored column name,
                                            // keeps its A_ value.
                                            notifyDataSetChanged()
                                            if (columnList.size == 0) {
                                                thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                                                    View.VISIBLE
                                            } else {
                                                thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                                                    View.GONE
                                            }
                                        } else {
                                            Toast.makeText(
                                                context, "名称已存在", Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    } else {
                                        Toast.makeText(
                                            context, "名称不能为空", Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                                singleInputDialog.show()
                            }

                            R.id.custom_column_remove -> {
                                MessageDialog.create(requireContext()).setMessage("移除字段会直接生效，对应要素中的字段会发生改变，是否继续?").setOkButton(
                                    resources.getString(R.string.ok)
                                ) { dialog, which ->
                                    columnList.remove(t)
                                    // Removes the bean from columnList by equality, then refreshes
                                    // the panel and the adapter.
                                    if (columnList.size == 0) {
                                        thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                                            View.VISIBLE
                                    } else {
                                        thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                                            View.GONE
                                    }
                                    mAdapter.notifyDataSetChanged()
                                }.setCancelButton(
                                    resources.getString(R.string.cancel)
                                ) { dialog, which -> dialog.dismiss() }.show()
                            }

                            else -> {}
                        }
                        // Returning true marks the click as handled for every item, including ids
                        // that match no branch.
                        true
                    })
                    popupMenu.show()
                }
            }
        }
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview)
            .setAdapter(mAdapter)
        // Long-press dragging lets rows be reordered through the move listener below.
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview)
            .setLongPressDragEnabled(true)
        //纵向 1：横向 0
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview)
            .setLayoutManager(
                LinearLayoutManager(
                    activity, RecyclerView.VERTICAL, false
                )
            )
        //设置分割线
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview)
            .addItemDecoration(DividerItemDecoration(activity, RecyclerView.VERTICAL))
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview)
            .setOnItemMoveListener(object : OnItemMoveListener {
                // Swaps both the list entries and their dataIndex values, so the saved order
                // follows the drag. Example: dragging row 2 onto row 1 sets the dragged bean's
                // dataIndex to 1 and the other's to 2, swaps them in columnList and animates the
                // move. If either holder is null, it returns false and refuses the move.
                override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                    if (srcHolder != null && targetHolder != null) {
                        val fromPosition = srcHolder.adapterPosition
                        val first = columnList[fromPosition]
                        val toPosition = targetHolder.adapterPosition
                        val second = columnList[toPosition]
                        first.dataIndex = toPosition
                        second.dataIndex = fromPosition
                        Collections.swap(
                            columnList, fromPosition, toPosition
                        )
                        mAdapter.notifyItemMoved(
                            fromPosition, toPosition
                        )
                        return true
                    }
                    return false
                }

                override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
                }
            })
    }

    /**
     * Public entry to the add-column flow; the FAB click set in initView calls it too.
     */
    fun addNewColumn() {
        addNewColumnDialog()
    }

    /**
     * Full-screen form for a name, a type and an optional default. On save it validates the input,
     * appends a ColumnIndexBean, and for ENUM, TAG and AUTO types opens the matching editor
     * straight away.
     */
    private fun addNewColumnDialog() {
        val currentView = View.inflate(activity, R.layout.dialog_custom_column, null)
        val columnDialog = FullScreenDialog(activity, R.style.DialogFullscreen)
        columnDialog.setContentView(currentView)
        columnDialog.create()
        val dataList = ArrayList<String>()
        // Spinner labels, in this order. changeTextToSqlType turns the chosen label into the
        // stored type string, and position 0 is the only entry whose default-value field is read.
        dataList.add("文本")
        dataList.add("日期")
        dataList.add("是否")
        dataList.add("数字")
        dataList.add("列表")
        dataList.add("多选")
        dataList.add("传感器/参数")
        val spinnerAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, dataList)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        currentView.findViewById<AppCompatSpinner>(R.id.dialog_export_type_spinner).adapter =
            spinnerAdapter
        currentView.findViewById<AppCompatSpinner>(R.id.dialog_export_type_spinner)
            .onItemSelectedListener = SpinnerSelectedListener(currentView)
        currentView.findViewById<AppCompatEditText>(R.id.dialog_custom_name_edittext).isFocusable =
            true
        currentView.findViewById<AppCompatEditText>(R.id.dialog_custom_name_edittext)
            .isFocusableInTouchMode = true
        currentView.findViewById<AppCompatEditText>(R.id.dialog_custom_name_edittext).requestFocus()
        currentView.findViewById<AppCompatTextView>(R.id.dialog_export_save)
            .setOnClickListener {
                newColumnName =
                    currentView.findViewById<AppCompatEditText>(R.id.dialog_custom_name_edittext).text.toString()
                newColumnType = currentView.findViewById<AppCompatSpinner>(R.id.dialog_export_type_spinner).selectedItem.toString()
                var defaultValue: String? = null
                // The default is taken only for the first spinner entry, and a blank field counts
                // as no default.
                if (currentView.findViewById<AppCompatSpinner>(R.id.dialog_export_type_spinner).selectedItemPosition == 0) {
                    val defaultValueEdit = currentView.findViewById<AppCompatEditText>(R.id.dialog_custom_name_default_edittext).text.toString()
                    defaultValue = if (defaultValueEdit.isEmpty()) null else defaultValueEdit
                }
                this.defaultString = defaultValue
                spinnerAdapter.notifyDataSetChanged()
                // Name and type must both be non-empty. Otherwise a toast is shown and the dialog
                // stays open.
                if (!newColumnName.isNullOrEmpty() && !newColumnType.isNullOrEmpty()) {
                    val charArray = newColumnName!!.toCharArray()
                    // Names rejected by these TextInputFilters checks stop the save with a toast
                    // and leave the dialog open.
                    if (TextInputFilters.isAllValid(charArray) || TextInputFilters.containsSpecialChar(charArray)) {
                        ToastUtils.showDelayedToast(requireActivity(), "字段名不支持特殊字符", 2000L)
                        return@setOnClickListener
                    }
                    newColumnType = TableAndColumnHelper.changeTextToSqlType(newColumnType!!)
                    //字段名为 A_序号，序号取已有最大值之后的值
                    val maxDataIndex =
                        columnList.map { it.customName.split("_") }.map { if (it.size > 1) it[1].toInt() + 1 else this.columnList.size }.maxOrNull()
                            ?: this.columnList.size
                    // Example: customNames A_0, A_1 and A_3 map to 1, 2 and 4, so the max is 4;
                    // with 3 columns, max(4, 3) gives A_4. A name with no underscore maps to the
                    // list size, and an empty list gives A_0. Taking the max with the size keeps
                    // the index at least the column count.
                    val realDataIndex = max(maxDataIndex, this.columnList.size)
                    val realName = "A_${realDataIndex}"
                    // dataIndex is the count before adding, which puts the new column last in
                    // order. The bean is added before the editors below open because they find it
                    // by name.
                    columnList.add(
                        ColumnIndexBean(
                            newColumnName!!, realName, newColumnType!!, this.defaultString ?: "", this.columnList.size
                        )
                    )
                    // The follow-up editors fill defaultValue. If one is closed without saving,
                    // the column keeps an empty default; at save time an empty ENUM default is
                    // replaced by a fixed JSON value.
                    if (newColumnType == "ENUM") {
                        createEnumDialog(newColumnName!!)
                    }
                    if (newColumnType == "TAG") {
                        createEnumDialog(newColumnName!!, true)
                    }
                    if (newColumnType == "AUTO") {
                        createAutoDialog(newColumnName!!)
                    }
                    if (columnList.size == 0) {
                        thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                            View.VISIBLE
                    } else {
                        thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                            View.GONE
                    }
                    mAdapter.notifyDataSetChanged()
                    if (columnDialog.isShowing) {
                        columnDialog.dismiss()
                    }
                } else {
                    ToastUtils.showDelayedToast(requireActivity(), "输入值不能为空", 2000L)
                }
            }
        currentView.findViewById<AppCompatImageButton>(R.id.dialog_custom_cancel)
            .setOnClickListener {
                if (columnDialog.isShowing) {
                    columnDialog.dismiss()
                }
            }
        columnDialog.show()
    }

    /**
     * Inflates the row menu and dims the activity window to half opacity. The dismiss listener
     * restores full opacity, so the dimming ends when the menu closes.
     */
    private fun menuPopupWindow(view: View): PopupMenu {
        val popupMenu = PopupMenu(context, view)
        popupMenu.inflate(R.menu.custom_column_menu)
        popupMenu.setOnDismissListener { menu ->
            backgroundAlpha(1.toFloat())
        }
        //背景变半透明
        backgroundAlpha(0.5.toFloat())
        return popupMenu
    }

    /**
     * Fetches the directory index records that match dirName under the current featureType field.
     */
    private fun checkNewTableExist(dirName: String): ArrayList<DirIndexBean> {
        return TableAndColumnHelper.getDirIndexInfo(requireActivity(), dirName, featureType, db)
    }

    /**
     * Reports whether the named table exists in db.
     */
    private fun checkOldTableExist(tableName: String): Boolean {
        return TableAndColumnHelper.isTableExist(requireActivity(), tableName, db)
    }


    /**
     * Writes the edited columns in this order: a directory index record, then two new tables named
     * from one random id, then one added column and one index row for each entry of columnList, in
     * list order. Each call uses a new id, so calling it twice creates two separate sets of
     * tables. The directory record gets the featureType parameter, not the field.
     */
    fun saveCustomColumn(dirName: String, featureType: FeatureType) {
        // UUID text without hyphens is 32 hex characters, so the tables are named W_ followed by
        // those 32 characters, plus _index for the second one.
        val guid = UUID.randomUUID().toString().replace("-", "")
        columnIndexName = "W_${guid}"
        customInfoName = "${columnIndexName}_index"
        val dirIndex = DirIndexBean(
            dirName, "存放未分类数据", featureType, columnIndexName, customInfoName
        )
        // The directory record is written before the tables it names are created.
        TableAndColumnHelper.updateDirIndexInfo(requireContext(), dirIndex, db)
        TableAndColumnHelper.createNewTable(requireActivity(), columnIndexName, columnMap, db)
        TableAndColumnHelper.createNewTable(requireActivity(), customInfoName, customMap, db)
        for (column in columnList) {
            // customName becomes the physical column, name the display name, and dataIndex the
            // order saved with it. An ENUM with an empty default is saved with a fixed one-item
            // JSON in which that item is also selected, so every ENUM column gets a parseable
            // value.
            TableAndColumnHelper.addNewColumn(
                requireActivity(),
                column.customName,
                column.name,
                columnIndexName,
                customInfoName,
                column.type,
                if (column.type == "ENUM" && column.defaultValue.isEmpty()) "{\"enumArray\":[\"空\"],\"selected\":\"空\"}" else column.defaultValue,
                column.dataIndex,
                db
            )
            // Adds this column's index row to the table built from customMap.
            TableAndColumnHelper.updateColumnIndex(requireActivity(), customInfoName, column, db)
        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while the row menu shows, 1 after. Each
     * call adds FLAG_DIM_BEHIND again, and nothing here clears it.
     */
    fun backgroundAlpha(bgAlpha: Float) {
        val window = requireActivity().window
        val lp = window.attributes
        lp.alpha = bgAlpha
        requireActivity().window.attributes = lp
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Only the field changes; the current list and adapter are left as they are.
     */
    fun changeFeatureType(type: FeatureType) {
        featureType = type
    }

    /**
     * An empty list is never pushed, so the recycler keeps whatever data it was given before.
     */
    private fun setCustomViewDataList(column_enum_recycler: SwapRecyclerView, columnList: ArrayList<String>) {
        if (columnList.size > 0) {
            column_enum_recycler.setDataList(columnList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened before the view and the event subscription exist, so copyDirInfo can query it as
        // soon as an event is delivered.
        db = DataBasesTools.getDataBase(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated before initView and registration, because both reach into thisView.
        thisView = View.inflate(activity, R.layout.fragment_projectdir_custom_column, null)
        initData()
        initView()
        // The isRegistered check avoids a second registration when the view is created again while
        // the fragment still exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return thisView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the guarded registration in onCreateView, so unregistering happens only if
        // registration took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
