/*
 * Manages the user-defined attribute columns of one directory's features and keeps an in-memory
 * list and two database tables in step. onCreate reads the directory's entry through
 * TableAndColumnHelper to get a data table name and an index table name. onCreateView loads the
 * index rows into columnList and shows them in a drag-enabled RecyclerView. Adding a column
 * creates the tables on first use, then adds a row; list, multi-select and sensor columns then
 * open an editor that saves Gson JSON into the row's default_value. Rename, remove, reorder and
 * binding write the index table and change the matching bean in columnList, so onCreate must run
 * before any of them.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.ColumnBindingEvent
import com.ralravo.outerhelper.outerhelper.beans.ColumnEnumBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnTagBean
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.customview.SwapRecyclerView
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.utils.widget.FullScreenDialog
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
import com.ralravo.project.tx_common_util.density.DensityUtil
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener
import kotlinx.android.synthetic.main.dialog_column_enum.view.*
import kotlinx.android.synthetic.main.dialog_custom_column.view.*
import kotlinx.android.synthetic.main.dialog_radio_group.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Collections
import java.util.UUID

/**
 * Needs the argument "dirName" and reads "featureType" when present; without that key, featureType
 * stays unset until setFeatureType is called, and the sensor dialog or the unbind action would
 * fail on the uninitialized lateinit field.
 */
class CustomColumnFragment : Fragment() {
    /**
     * The inflated fragment layout; the empty-state view, the FAB and the recycler are all looked
     * up through it, so it is only usable after onCreateView.
     */
    private lateinit var thisView: View
    /**
     * Directory key from the arguments, used for the dir index lookup, the new dir index entry and
     * cancelling a feature name binding.
     */
    private lateinit var dirName: String
    /**
     * Database handle taken in onCreate and passed to every TableAndColumnHelper call in this
     * class.
     */
    private lateinit var db: DataBasesTools
    /**
     * Built in initRecyclerView over columnList; each edit path calls one of its notify methods
     * after changing the list.
     */
    private lateinit var mAdapter: BaseListAdapter<ColumnIndexBean>

    /**
     * In-memory copy of the index table rows, in display order. The adapter keeps the list object
     * it got at creation, so after initRecyclerView the list must be changed in place, not
     * reassigned.
     */
    private var columnList = arrayListOf<ColumnIndexBean>()

    //新增字段名称
    private var newColumnName: String? = null

    //新增字段类型
    private var newColumnType: String? = null

    //数据类型字段
    private lateinit var featureType: FeatureType
    /**
     * Flipped by the enum editor's sort button and kept for the fragment's lifetime, so a later
     * editor still inserts new items at the front once it has been flipped.
     */
    private var sortDescending: Boolean = false
    /**
     * Tracks whether the FAB is on screen so the hide and show animations each start only on a
     * change of state.
     */
    private var fabVisible = true
    private var scrollDistance = 0
    private val THRESHOLD = 20

    private var autoSave = true

    /**
     * Name of the data table that holds the custom column values; empty means this directory has
     * none yet, and the first added column then generates one.
     */
    private var customInfoName = ""
    /**
     * Name of the table that describes each custom column (name, custom_name, type, default_value,
     * data_index, be_selected); when generated here it is customInfoName plus "_index".
     */
    private var indexTableName = ""

    /**
     * Opens the full-screen add-column form. Save first validates the name, then takes one of two
     * paths: if the data table exists it checks for a duplicate name and adds a column; otherwise
     * it creates both tables (and a dir index entry when none exists) and adds the first column. A
     * failed check leaves the form open; once a path has run the form closes, even after a
     * database failure toast.
     */
    @SuppressLint("SetTextI18n")
    private fun showAddColumnDialog() {
        val view: View = View.inflate(activity, R.layout.dialog_custom_column, null)
        val dialog = FullScreenDialog(activity, R.style.DialogFullscreen)
        dialog.setContentView(view)
        dialog.create()
        // Display labels in spinner order; position 0 is the only type whose default-value field
        // is read, and the chosen label is turned into a stored type by changeTextToSqlType before
        // use.
        val customTypeList =
            arrayListOf<String>("文本", "日期", "是否", "数字", "列表", "多选", "传感器/参数")
        val customTypeAdapter =
            ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, customTypeList)
        customTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.dialog_export_type_spinner.adapter = customTypeAdapter
        view.dialog_export_type_spinner.onItemSelectedListener = SpinnerSelectedListener(view)

        view.dialog_custom_name_edittext?.isFocusable = true
        view.dialog_custom_name_edittext?.isFocusableInTouchMode = true
        // Puts the cursor in the name field so the user can type at once.
        view.dialog_custom_name_edittext?.requestFocus()

        //确认框
        view.dialog_export_save?.setOnClickListener {
            newColumnName = view.dialog_custom_name_edittext.text.toString()
            // Rejects reserved names ignoring case, so "name" or "DESC" also fail; the rename
            // handler repeats the same eight names, and the two lists need to match.
            if (newColumnName.equals("Name", true) || newColumnName.equals(
                    "Dir_Name",
                    true
                ) || newColumnName.equals("Text_Size", true) || newColumnName.equals(
                    "Desc",
                    true
                ) || newColumnName.equals("Line_Width", true) || newColumnName.equals(
                    "Line_Color",
                    true
                ) || newColumnName.equals("OuterColor", true) || newColumnName.equals(
                    "Fill_Color",
                    true
                )
            ) {
                ToastUtils.showDelayedToast(
                    requireActivity(),
                    "当前字段名为系统默认名，请重新设置字段名",
                    2000L
                )
                return@setOnClickListener//exit
            }

            // This is the display label, not yet the stored type; both paths convert it before
            // calling addNewColumn.
            newColumnType = view.dialog_export_type_spinner.selectedItem.toString()
            var default: String? = null
            // Only the first spinner type keeps a typed default; blank input becomes null, so
            // addNewColumn gets null while the bean gets "" through the elvis operator.
            if (view.dialog_export_type_spinner.selectedItemPosition == 0) {
                default =
                    view.dialog_custom_name_default_edittext.text.toString()
                if (default.isEmpty()) default = null
            }
            // Empty input was not caught by the reserved-name test above, because "" equals none
            // of those names.
            if (newColumnName.isNullOrEmpty() || newColumnType.isNullOrEmpty()) {
                ToastUtils.showDelayedToast(requireActivity(), "输入值不能为空", 2000L)
                return@setOnClickListener//exit
            }
            //判断字段名称是否包含特殊字符
            val c = newColumnName!!.toCharArray()
            if (TextInputFilters.isAllValid(c) || TextInputFilters.containsSpecialChar(c)) {
                ToastUtils.showDelayedToast(requireActivity(), "字段名不支持特殊字符", 2000L)
                return@setOnClickListener//exit
            }
            customTypeAdapter.notifyDataSetChanged()
            //处理已有索引表时增加字段的问题
            if (customInfoName.isNotEmpty() && checkTableExists(customInfoName)) {
                //需要进行字段重复判断
                val tmp = TableAndColumnHelper.getColumnIndexInfo(
                    requireActivity(),
                    indexTableName,
                    newColumnName!!,
                    db!!
                )
                // The lookup is filtered by the new name, so an empty result means no existing
                // column uses it.
                if (tmp.size == 0) {
                    // Column map of the data table; its size is the lower bound for the new
                    // column's number.
                    val columnInfo = TableAndColumnHelper.getColumnInfo(
                        requireContext(),
                        customInfoName,
                        db!!
                    )
                    // From here on newColumnType holds the converted value, which the when below
                    // matches against ENUM, TAG and AUTO and which the new bean stores.
                    newColumnType = TableAndColumnHelper.changeTextToSqlType(newColumnType!!)
                    //新字段序号取已有别名序号的下一个与现有字段数中的较大者
                    val nextIndex = columnList.map {
                        // Reads the number in a custom name of the form A_n and adds one; a name
                        // with no underscore counts as columnList.size. The part after the first
                        // underscore must parse as an integer, or toInt throws.
                        val parts = it.customName.split("_")
                        if (parts.size > 1) parts[1].toInt() + 1 else columnList.size
                    }.maxOrNull()
                    // Example: names A_0 and A_3 give 1 and 4, so nextIndex is 4; with a column
                    // map of size 5 the new name is A_5. An empty columnList gives null, which
                    // falls back to 0 before the comparison.
                    val id2 = Math.max(nextIndex ?: columnList.size, columnInfo.size)
                    //添加字段
                    if (TableAndColumnHelper.addNewColumn(
                            requireActivity(), "A_" + id2, newColumnName!!, customInfoName,
                            indexTableName, newColumnType!!, default, columnList.size, db!!
                        )
                    ) {
                        // The bean's dataIndex is the size before the add, the same value passed
                        // to addNewColumn, so the new column sorts last.
                        columnList.add(
                            ColumnIndexBean(
                                newColumnName!!,
                                "A_$id2",
                                newColumnType!!,
                                default ?: "",
                                columnList.size
                            )
                        )

                        // List, multi-select and sensor columns open their value editor right
                        // after creation, because their default_value still holds no JSON; other
                        // types need nothing more.
                        when (newColumnType) {
                            "ENUM" -> {
                                showEnumDialog(newColumnName!!, false)
                            }
                            "TAG" -> {
                                showEnumDialog(newColumnName!!, true)
                            }
                            "AUTO" -> {
                                showAutoDialog(newColumnName!!)
                            }
                        }
                    } else {
                        ToastUtils.showDelayedToast(requireActivity(), "添加字段失败", 2000L)
                    }
                } else {//字段名重复
                    // Same-name column already exists; nothing is written.
                    ToastUtils.showDelayedToast(requireActivity(), "存在同名字段", 2000L)
                }
            } else {//用户没有输入之前的名称，或者，什么都没有
                //之前都没有增加字段
                val sqlColumns1 = LinkedHashMap<String, String>()
                // The data table starts with only a guid TEXT column; each custom column is added
                // to it later by addNewColumn.
                val primaryMap1 = LinkedHashMap<String, String>()
                val sqlColumns = LinkedHashMap<String, String>()
                var col_len = 0
                primaryMap1["guid"] = "TEXT"
                // A name came from the dir index but the table check above failed, so the existing
                // name is reused and the count the helper reports becomes the number of the new A_
                // column.
                if (customInfoName.isNotEmpty()) {
                    //已经有了字段
                    sqlColumns.clear()
                    sqlColumns.putAll(
                        TableAndColumnHelper.getColumnInfo(
                            requireContext(),
                            customInfoName,
                            db!!
                        )
                    )
                    col_len = sqlColumns.size
                } else {
                    // First custom column for this directory: a UUID without dashes gives a unique
                    // table name, and both names go into the dir index so onCreate finds them next
                    // time.
                    customInfoName = "W_" + UUID.randomUUID().toString().replace("-", "")
                    indexTableName = customInfoName + "_index"
                    //存入当前自定义信息表名到索引中去
                    TableAndColumnHelper.updateDirIndexInfo(
                        requireContext(),
                        DirIndexBean(
                            dirName,
                            "存放未分类数据",
                            featureType,
                            customInfoName,
                            indexTableName
                        ), db!!
                    )
                    col_len = 0
                }
                newColumnType = TableAndColumnHelper.changeTextToSqlType(newColumnType!!)
                //基本字段
                sqlColumns1["name"] = "TEXT"//存储字段名
                sqlColumns1["custom_name"] = "TEXT"//存储自定义名
                sqlColumns1["type"] = "TEXT"//字段类型
                //作为可选项
                sqlColumns1["default_value"] = "TEXT"
                //索引
                sqlColumns1["data_index"] = "INTEGER"
                // be_selected is 1 for the single column bound as the feature name and 0
                // otherwise; showBindingDialog and the row checkbox keep at most one row at 1.
                sqlColumns1["be_selected"] = "INTEGER"//是否被设置为要素绑定项
                //创建数据库字段表，然后再创建索引字段表
                TableAndColumnHelper.createNewTable(
                    requireActivity(),
                    customInfoName,
                    primaryMap1,
                    db!!
                )
                // Both tables are created before addNewColumn, which receives both names: the data
                // table for the new column and the index table for its row.
                TableAndColumnHelper.createNewTable(
                    requireActivity(),
                    indexTableName,
                    sqlColumns1,
                    db!!
                )
                //添加新增的字段
                if (TableAndColumnHelper.addNewColumn(
                        requireActivity(), "A_" + col_len, newColumnName!!,
                        customInfoName, indexTableName, newColumnType!!, default, 0, db!!
                    )
                ) {
                    //保存记录到适配器中
                    columnList.add(
                        ColumnIndexBean(
                            newColumnName!!,
                            "A_" + col_len,
                            newColumnType!!,
                            default ?: "",
                            0
                        )
                    )
                    // Same follow-up editor choice as the other path, made on the converted type.
                    when (newColumnType) {
                        "ENUM" -> {
                            showEnumDialog(newColumnName!!, false)
                        }
                        "TAG" -> {
                            showEnumDialog(newColumnName!!, true)
                        }
                        "AUTO" -> {
                            showAutoDialog(newColumnName!!)
                        }
                    }
                } else {//增加字段失败
                    ToastUtils.showDelayedToast(requireActivity(), "字段添加失败", 2000L)
                }
            }
            // Refreshes the empty-state view after either path, including after a failed add.
            if (columnList.size == 0) {
                thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                    View.VISIBLE
            } else {
                thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                    View.GONE
            }
            mAdapter.notifyDataSetChanged()
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        // Cancel only closes the form; nothing has been written before Save.
        view.dialog_custom_cancel.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * 加载要素索引
     * */
    private fun loadDirIndexBeans(dirName: String): ArrayList<DirIndexBean> {
        return TableAndColumnHelper.getDirIndexInfo(requireActivity(), dirName, featureType, db)
    }

    /**
     * 检查表是否存在
     */
    private fun checkTableExists(tableName: String): Boolean {
        // Backs the choice in the add handler between adding to an existing data table and
        // creating one.
        return TableAndColumnHelper.isTableExist(requireActivity(), tableName, db)
    }

    //自动标识弹窗
    @SuppressLint("SetTextI18n")
    private fun showAutoDialog(name: String) {
        // Radio picker for a sensor/parameter column. It preselects the option saved in the index
        // row's ColumnEnumBean JSON, offers options that depend on featureType, and on a pick
        // saves the new JSON to both columnList and default_value, then closes.
        var selected: String = ""
        //解析选中项
        val columnTemp =
            TableAndColumnHelper.getColumnIndexInfo(requireContext(), indexTableName, name, db!!)
        // An empty default_value means nothing was picked yet, so Gson only parses non-empty text.
        if (columnTemp.size > 0) {
            if (columnTemp[0].defaultValue.length > 0) {
                selected = Gson().fromJson(
                    columnTemp[0].defaultValue,
                    ColumnEnumBean::class.java
                ).selected
            }
        }
        val view = View.inflate(context, R.layout.dialog_radio_group, null)
        val smdialog = androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
        // Polygons add length and area, polylines add length only, and every other type gets
        // neither: 15, 14 and 13 options.
        val enumArray = when (featureType) {
            FeatureType.Polygon -> arrayOf<String>(//面
                "方向", "方位角", "俯仰角", "旋转角",
                "亮度", "气压", "温度", "湿度", "长度", "面积",
                "当前位置", "海拔", "速度", "航向", "精度"
            )
            FeatureType.Polyline -> arrayOf<String>(//线
                "方向", "方位角", "俯仰角", "旋转角",
                "亮度", "气压", "温度", "湿度", "长度",
                "当前位置", "海拔", "速度", "航向", "精度"
            )
            else -> arrayOf<String>(
                "方向", "方位角", "俯仰角", "旋转角",
                "亮度", "气压", "温度", "湿度",
                "当前位置", "海拔", "速度", "航向", "精度"
            )
        }
        // A fresh bean holding the full option array; only selected changes when the user picks.
        val bean = ColumnEnumBean("", enumArray)
        enumArray.forEach { s ->
            val rb = AppCompatRadioButton(context)
            rb.text = s
            // Radio ids are array positions, so check() and findViewById(i) both work with
            // positions; indexOf finds the right one because the option strings are distinct.
            rb.id = enumArray.indexOf(s)
            view.sm_radio_group.addView(rb)
            // Preselects only on an exact text match with the saved choice.
            if (selected.isNotEmpty() && s == selected)
                view.sm_radio_group.check(enumArray.indexOf(s))
        }
        // Set after the preselection above, so check() there does not trigger a save.
        view.sm_radio_group.setOnCheckedChangeListener { group, i ->
            bean.selected = group.findViewById<AppCompatRadioButton>(i).text.toString()
            //更新存储
            val defaultValue = Gson().toJson(bean)
            // Updates the in-memory bean so the list matches what is written to the index row.
            columnList.firstOrNull { it.name == name }?.defaultValue = defaultValue
            TableAndColumnHelper.updateColumnIndexByWhere(
                requireContext(),
                indexTableName,
                "default_value",
                defaultValue,//更新索引
                "name", name,
                db!!
            )
            // One tap both saves and closes.
            smdialog.dismiss()
        }
        smdialog.show()
    }

    /**
     * 绑定弹窗
     */
    private fun showBindingDialog(index: Int) {
        // Confirms binding the column at index. Any column already bound is cleared and saved
        // first, then this column's flag is toggled and saved, so at most one row has isSelected
        // 1. It then posts a sticky ColumnBindingEvent carrying true and this column's custom
        // name.
        val bean = columnList[index]
        AlertDialog.Builder(requireActivity())
            .setTitle("注意!")
            .setMessage(resources.getString(R.string.binding_column_message))
            .setPositiveButton("确定") { dialog, which ->
                //查找当前自定义字段中是否存在已经绑定了的字段
                val selectBinding = columnList.firstOrNull { it.isSelected == 1 }
                selectBinding?.let {
                    //存在，则取消绑定
                    it.isSelected = 0
                    TableAndColumnHelper.updateColumnIndex(requireActivity(), indexTableName, it, db!!)
                }
                bean.isSelected = if (bean.isSelected != 1) 1 else 0
                mAdapter.notifyDataSetChanged()
                //更新绑定状态
                TableAndColumnHelper.updateColumnIndex(
                    requireActivity(),
                    indexTableName, bean,
                    db!!
                )
                // Sticky posting keeps the latest event for subscribers that register later.
                EventBus.getDefault()
                    .postSticky(
                        ColumnBindingEvent(
                            customInfoName,
                            indexTableName,
                            bean.customName,
                            true
                        )
                    )
                dialog.dismiss()
            }
            .setNegativeButton("取消") { dialog, which ->
                dialog.dismiss()
            }
            .create().show()
    }

    //构建一个输入框，高度为40dp
    private fun createEdittext(maxLength: Int): AppCompatEditText {
        // Builds the single-line input for new list items: input capped at maxLength characters,
        // 40dp high, with a 12dp right margin.
        return AppCompatEditText(requireContext()).apply {
            this.setSingleLine(true)
            this.isFocusable = true
            //限制字数
            this.filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            //40dp
            this.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(requireContext(), 40.0F)
            ).apply {
                this.setMargins(
                    0, 0,
                    DensityUtil.dpToPx(requireContext(), 12.0F), 0
                )
            }
        }
    }
    //列表编辑弹窗
    @SuppressLint("SetTextI18n")
    private fun showEnumDialog(name: String, tag: Boolean = false) {
        // Edits the items of a list column (tag false, ColumnEnumBean) or a multi-select column
        // (tag true, ColumnTagBean). Saved items load from the index row's JSON into a local list,
        // the user can add unique items or reverse the order, and only OK writes the array back;
        // cancel discards the edits because enums is local.
        val view = View.inflate(context, R.layout.dialog_column_enum, null)
        val enums = arrayListOf<String>()
        val columnTemp =
            TableAndColumnHelper.getColumnIndexInfo(requireContext(), indexTableName, name, db!!)
        // No saved JSON means the editor starts with an empty list.
        if (columnTemp.size > 0) {
            if (columnTemp[0].defaultValue.length > 0) {
                if (!tag)
                    enums.addAll(
                        Gson().fromJson(
                            columnTemp[0].defaultValue,
                            ColumnEnumBean::class.java
                        ).enumArray
                    )
                else
                    enums.addAll(
                        Gson().fromJson(
                            columnTemp[0].defaultValue,
                            ColumnTagBean::class.java
                        ).enumArray
                    )
            }
        }
        val adapter = EnumAdapter(enums, this, view, context)
        view.column_enum_recycler.adapter = adapter
        view.column_enum_recycler.layoutManager = LinearLayoutManager(requireActivity())
        val smdialog = androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
        //添加enum值为当前字段对应的默认值
        view.column_enum_add.setOnClickListener {
            val editText = createEdittext(15)
            AlertDialog.Builder(context)
                .setTitle(
                    if (!tag)
                        "添加列表项"
                    else
                        "添加多选项"
                )
                .setView(editText)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    val value = editText.text.toString()
                    // Example: adding "A" to ["B"] gives ["A","B"] once sort has been flipped, and
                    // ["B","A"] otherwise; empty input and exact duplicates (case-sensitive) get a
                    // toast instead.
                    if (value.isNotEmpty()) {
                        if (!enums.contains(value)) {
                            if (sortDescending)
                                enums.add(0, value)
                            else
                                enums.add(value)
                            val recyclerView = view.column_enum_recycler
                            // The list is non-empty here, so setEnumDataList always passes it to
                            // the view.
                            setEnumDataList(
                                recyclerView,
                                enums
                            )
                            adapter.notifyDataSetChanged()
                        } else
                            Toast.makeText(
                                context,
                                if (!tag)
                                    "存在同名列表项"
                                else
                                    "存在同名多选项",
                                Toast.LENGTH_LONG
                            ).show()
                    } else
                        Toast.makeText(
                            context,
                            if (!tag)
                                "列表项不能为空"
                            else
                                "多选项不能为空",
                            Toast.LENGTH_LONG
                        ).show()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
        //排序
        view.column_enum_sort.setOnClickListener {
            // Reverses the working list in place; only the reversed array is saved on OK, the flag
            // itself is not stored.
            sortDescending = !sortDescending
            enums.reverse()
            adapter.notifyDataSetChanged()
        }
        //更新数据列表
        setEnumDataList(view.column_enum_recycler, enums)
        //取消
        view.column_enum_cancel.setOnClickListener {
            // Skips the dismiss once the activity is destroyed.
            if (requireActivity().isDestroyed) return@setOnClickListener
            if (smdialog.isShowing) smdialog.dismiss()
        }
        //确定
        view.column_enum_ok.setOnClickListener {
            // Re-reads the row so that fields of the saved bean other than enumArray, such as the
            // selection, stay as stored. If no row is found, nothing is saved, but the dialog
            // still closes.
            val columnTemp = TableAndColumnHelper.getColumnIndexInfo(
                requireContext(),
                indexTableName,
                name,
                db!!
            )
            if (columnTemp.size > 0) {
                val col = columnTemp[0]
                if (!tag) {
                    // Empty default_value creates a new bean holding the current items.
                    val curEnumBean = if (col.defaultValue.length > 0)
                        Gson().fromJson(col.defaultValue, ColumnEnumBean::class.java)
                    else ColumnEnumBean("", enums.toTypedArray())
                    curEnumBean.enumArray = enums.toTypedArray()
                    //更新数据库
                    val defaultValue = Gson().toJson(curEnumBean)
                    columnList.firstOrNull { it.name == name }?.defaultValue = defaultValue
                    TableAndColumnHelper.updateColumnIndexByWhere(
                        requireContext(),
                        indexTableName,
                        "default_value", defaultValue,
                        "name",
                        name,
                        db!!
                    )
                } else {
                    val curTagBean = if (col.defaultValue.length > 0)
                        Gson().fromJson(col.defaultValue, ColumnTagBean::class.java)
                    else ColumnTagBean(arrayOf(), enums.toTypedArray())
                    curTagBean.enumArray = enums.toTypedArray()
                    //更新数据库
                    val defaultValue = Gson().toJson(curTagBean)
                    columnList.firstOrNull { it.name == name }?.defaultValue = defaultValue
                    TableAndColumnHelper.updateColumnIndexByWhere(
                        requireContext(),
                        indexTableName,
                        "default_value", defaultValue,
                        "name",
                        name,
                        db!!
                    )
                }
            }
            if (requireActivity().isDestroyed) return@setOnClickListener
            if (smdialog.isShowing) smdialog.dismiss()
        }
        smdialog.show()
    }

    /**
     * Fills columnList from the index table, or leaves it empty when this directory has no index
     * table yet. It must run before initRecyclerView, which hands this list object to the adapter.
     */
    private fun loadColumnList() {
        //加载自定义字段
        if (columnList.size > 0)
            columnList.clear()
        if (indexTableName.isNotEmpty()) {
            columnList = TableAndColumnHelper.getColumnIndexInfo(
                requireActivity(),
                indexTableName,
                "",
                db!!
            )
        }
    }

    /**
     * Wires the add button, the empty state, the row adapter, drag reordering and FAB hiding on
     * scroll, all over the same columnList.
     */
    private fun initRecyclerView() {
        //添加字段
        thisView.findViewById<FloatingActionButton>(R.id.fab_recycler_custom_column)
            .setOnClickListener {
                onAddColumnRequested()
            }
        if (columnList.size == 0) {
            thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                View.VISIBLE
        } else {
            thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                View.GONE
        }
        // The adapter keeps this columnList object; all later edits change it in place and then
        // notify the adapter.
        mAdapter = object : BaseListAdapter<ColumnIndexBean>(activity, columnList) {
            override fun getItemLayoutRes(viewType: Int): Int =
                R.layout.item_custom_column

            @SuppressLint("CutPasteId")
            override fun bindItem(
                holder: BaseViewHolder?, position: Int,
                bean: ColumnIndexBean?
            ) {
                // Null holders or beans are skipped without binding.
                if (holder == null) return
                if (bean == null) return
                //字段名称
                holder.setText(R.id.custom_name, bean.name)
                //字段类型
                holder.setText(
                    R.id.custom_column_type, TableAndColumnHelper
                        .changeSqlTypeToText(
                            bean.type
                        )
                )
                //是否绑定
                val binding = holder.findView(R.id.custom_column_binding) as AppCompatCheckBox
                // The checkbox only shows the state; taps are handled on the surrounding line view
                // below.
                binding.isChecked = bean.isSelected == 1
                holder.setViewClickListener(R.id.custom_column_binding_line) {
                    // Unbinding needs no confirmation: the flag is cleared and saved, the feature
                    // name binding for the directory is cancelled, and a sticky event with an
                    // empty name and false is posted.
                    if (binding.isChecked) {
                        bean.isSelected = 0
                        TableAndColumnHelper.updateColumnIndex(
                            activity!!,
                            indexTableName, bean,
                            db!!
                        )
                        TableAndColumnHelper.cancelFeatureBindName(activity!!, dirName, featureType)
                        mAdapter.notifyItemChanged(columnList.indexOf(bean))
                        //发送通知，更新数据库绑定
                        EventBus.getDefault()
                            .postSticky(
                                ColumnBindingEvent(
                                    customInfoName,
                                    indexTableName,
                                    "",
                                    false
                                )
                            )
                    } else
                        showBindingDialog(columnList.indexOf(bean))
                }
                holder.setViewClickListener(R.id.custom_menu) {
                    var popupMenu = createPopupMenu(
                        holder.getView(
                            R.id.custom_menu
                        )
                    )
                    //根据条件移除列表和自动值的选项
                    if (bean.type != "ENUM" && bean.type != "TAG" && bean.type != "AUTO")
                        // The details entry only applies to list, multi-select and sensor columns,
                        // which have an editor.
                        popupMenu.getMenu().removeItem(R.id.custom_column_info)
                    popupMenu.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.custom_column_info -> {
                                if (bean.type == "ENUM")
                                    showEnumDialog(bean.name)
                                else if (bean.type == "TAG")
                                    showEnumDialog(bean.name, true)
                                else if (bean.type == "AUTO")
                                    showAutoDialog(bean.name)
                            }
                            R.id.custom_column_remove -> {
                                // Removal drops the data column first, then the index row, then
                                // the bean. A SQLiteException from the data column is printed and
                                // swallowed, so the index row and the list entry are still
                                // removed.
                                MessageDialog.create(requireContext())
                                    .setMessage("移除字段会直接生效，对应要素中的字段会发生改变，是否继续?")
                                    .setOkButton(
                                        resources.getString(R.string.ok),
                                        { dialog, id ->
                                            // 移除字段
                                            try {
                                                TableAndColumnHelper.deleteColumn(
                                                    activity!!,
                                                    bean.customName,
                                                    customInfoName,
                                                    db!!
                                                )
                                            } catch (e: SQLiteException) {
                                                e.printStackTrace()
                                            }
                                            TableAndColumnHelper.deleteColumnIndex(
                                                activity!!,
                                                bean.customName,
                                                indexTableName,
                                                db!!
                                            )
                                            columnList.remove(bean)
                                            if (columnList.size == 0) {
                                                thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                                                    View.VISIBLE
                                            } else {
                                                thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                                                    View.GONE
                                            }
                                            mAdapter.notifyDataSetChanged()
                                        })
                                    .setCancelButton(
                                        resources.getString(R.string.cancel),
                                        { dialog, id -> dialog.dismiss() })
                                    .show()

                            }
                            // Rename only changes the display name; the custom name (the A_
                            // column) and the data column stay the same, and the index row is
                            // found by custom name.
                            R.id.custom_column_rename -> {//重命名
                                val dMess = SingleInputDialog.create(context)
                                dMess.setEditHint(getString(R.string.shp_attention))
                                dMess.hideEditTitle()
                                // New names here are capped at 10 characters.
                                dMess.setMaxLength(10)
                                dMess.setOkButton("确定") { dialog, id ->
                                        if (dMess.editText.text.toString()
                                                .equals(
                                                    "Name",
                                                    true
                                                ) || dMess.editText.text.toString().equals(
                                                "Dir_Name", true
                                            ) || dMess.editText.text.toString().equals(
                                                "Text_Size",
                                                true
                                            ) || dMess.editText.text.toString().equals(
                                                "Desc",
                                                true
                                            ) || dMess.editText.text.toString().equals(
                                                "Line_Width",
                                                true
                                            ) || dMess.editText.text.toString().equals(
                                                "Line_Color",
                                                true
                                            ) || dMess.editText.text.toString().equals(
                                                "OuterColor",
                                                true
                                            ) || dMess.editText.text.toString().equals(
                                                "Fill_Color",
                                                true
                                            )
                                        ) {
                                            ToastUtils.showDelayedToast(
                                                requireActivity(),
                                                "当前字段名为系统默认名，请重新设置字段名",
                                                2000L
                                            )
                                            return@setOkButton//exit
                                        }
                                        // Order of checks: reserved name, then empty input, then a
                                        // duplicate in the index table, each stopping the rename.
                                        val input = dMess.editText.text.toString()
                                        if (input.isNotEmpty()) {
                                            if (!TableAndColumnHelper.isColumnIndexNameExist(
                                                    context!!,
                                                    indexTableName, input, db!!
                                                )
                                            ) {
                                                //更新显示
                                                bean.name = input
                                                // This is the adapter's own notify, because the
                                                // lambda runs inside the adapter object.
                                                notifyDataSetChanged()
                                                if (columnList.size == 0) {
                                                    thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                                                        View.VISIBLE
                                                } else {
                                                    thisView.findViewById<LinearLayout>(R.id.custom_column_ll_empty).visibility =
                                                        View.GONE
                                                }
                                                //同步数据库
                                                TableAndColumnHelper.renameColumnIndexName(
                                                    context!!,
                                                    indexTableName, input, bean.customName, db!!
                                                )
                                            } else
                                                Toast.makeText(
                                                    context,
                                                    "名称已存在",
                                                    Toast.LENGTH_LONG
                                                ).show()
                                        } else
                                            Toast.makeText(
                                                context,
                                                "名称不能为空",
                                                Toast.LENGTH_LONG
                                            )
                                                .show()
                                    }
                                dMess.show()
                            }
                        }
                        // Returning true marks the menu click as handled.
                        return@setOnMenuItemClickListener true
                    }
                    popupMenu.show()
                }
            }
        }
        //更新自定义
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview)
            .adapter = mAdapter
        // Long-press dragging is what triggers onItemMove below.
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview)
            .setLongPressDragEnabled(true)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview).layoutManager =
            layoutManager
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview).addItemDecoration(
            DividerItemDecoration(
                activity, DividerItemDecoration.VERTICAL
            )
        )
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview)
            .setOnItemMoveListener(object : OnItemMoveListener {
                override fun onItemMove(
                    srcHolder: RecyclerView.ViewHolder?,
                    targetHolder: RecyclerView.ViewHolder?
                ): Boolean {//处理移动了则执行
                    if (srcHolder != null && targetHolder != null) {
                        // Each callback swaps two rows. Example: dragging row 1 onto row 2 sets
                        // their dataIndex to 2 and 1, saves both, swaps them in columnList, then
                        // moves the views.
                        val fromPosition = srcHolder.adapterPosition
                        val fromBean = columnList[fromPosition]
                        val toPosition = targetHolder.adapterPosition
                        val toBean = columnList[toPosition]
                        //交换dataIndex
                        fromBean.dataIndex = toPosition
                        toBean.dataIndex = fromPosition
                        //更新数据库
                        TableAndColumnHelper.updateColumnIndex(
                            activity!!,
                            indexTableName, fromBean,
                            db!!
                        )
                        TableAndColumnHelper.updateColumnIndex(
                            activity!!,
                            indexTableName, toBean,
                            db!!
                        )
                        //交换数据源
                        Collections.swap(columnList, fromPosition, toPosition)
                        //交换显示
                        mAdapter.notifyItemMoved(fromPosition, toPosition)
                        return true
                    }
                    // A move with a missing holder is refused.
                    return false
                }

                // Swipe-to-dismiss has no effect here.
                override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {

                }
            })
        //附加滚动事件
        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // When scrolling stops at the last item, the FAB slides down by its height plus
                // its bottom margin (56px plus 16px gives 72px) so it does not cover the last row;
                // any other stop brings it back.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    //处理悬浮按钮的显示与隐藏
                    val mLayoutManager =
                        thisView.findViewById<SwipeMenuRecyclerView>(R.id.custom_column_recyclerview).layoutManager as LinearLayoutManager
                    //判断是否滚动到底部
                    if (mLayoutManager.findLastVisibleItemPosition() == mLayoutManager.itemCount - 1 && fabVisible) {
                        // An empty list shows no rows, so the FAB stays put.
                        if (mLayoutManager.itemCount > 0) {
                            fabVisible = false
                            val p =
                                thisView.findViewById<FloatingActionButton>(R.id.fab_recycler_custom_column).layoutParams as RelativeLayout.LayoutParams

                            thisView.findViewById<FloatingActionButton>(R.id.fab_recycler_custom_column).animate()
                                .translationY(
                                    (thisView.findViewById<FloatingActionButton>(
                                        R.id.fab_recycler_custom_column
                                    ).height + p.bottomMargin).toFloat()
                                ).setInterpolator(AccelerateInterpolator(3f))
                        }
                    } else if (!fabVisible) {
                        fabVisible = true
                        thisView.findViewById<FloatingActionButton>(R.id.fab_recycler_custom_column)
                            .animate()
                            .translationY(0f)
                            .setInterpolator(DecelerateInterpolator(3f))
                    }
                }
            })
    }

    /**
     * 列表、选择弹窗，显示弹窗
     */
    private fun createPopupMenu(anchor: View): PopupMenu {
        // Dims the window to half alpha as soon as the menu is built, before show; the dismiss
        // listener restores full alpha.
        val mPop = PopupMenu(context, anchor)
        mPop.inflate(R.menu.custom_column_menu)
        mPop.setOnDismissListener {
            setWindowAlpha(1.0f)
        }
        setWindowAlpha(0.5f)
        return mPop
    }

    /**
     * 显示枚举项
     * @param ui 画面组件
     */
    private fun setEnumDataList(ui: SwapRecyclerView, enums: ArrayList<String>) {
        // An empty list is not passed to the view.
        if (enums.size > 0)
            ui.setDataList(enums)
    }

    /**
     * Public entry for opening the add-column form; the FAB uses it.
     */
    fun onAddColumnRequested() {
        showAddColumnDialog()
    }


    /**
     * 修改窗口透明度
     */
    fun setWindowAlpha(alpha: Float) {
        // Changes the host activity window's alpha; FLAG_DIM_BEHIND is added on each call and not
        // cleared here.
        val lp = requireActivity().getWindow()!!.getAttributes()
        lp.alpha = alpha
        requireActivity().getWindow().setAttributes(lp)
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Sets the feature type when it is not passed in the arguments.
     */
    fun setFeatureType(type: FeatureType) {
        this.featureType = type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus refuses to register an object without @Subscribe methods; getSubscribe provides
        // one.
        EventBus.getDefault().register(this)

        // Missing "dirName" makes the !! throw, so the argument is required.
        dirName = requireArguments().getString("dirName")!!
        db = DataBasesTools.getDataBase(requireContext())
        if (requireArguments().containsKey("featureType")) {
            featureType =
                requireArguments().getSerializable("featureType") as FeatureType
            //检索索引
            val dirIndexBeans =
                TableAndColumnHelper.getDirIndexInfo(
                    requireActivity(),
                    dirName, featureType, db!!
                )
            // Uses the first matching dir index entry; with none, both table names stay empty
            // until the first column is added.
            if (dirIndexBeans.size > 0) {
                this.customInfoName = dirIndexBeans[0].customInfoName
                this.indexTableName = dirIndexBeans[0].customColumn
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The list is loaded before the adapter is built, so the adapter gets the filled list
        // object.
        thisView =
            View.inflate(activity, R.layout.fragment_projectdir_custom_column, null)
        loadColumnList()
        initRecyclerView()
        return thisView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded so a second unregister, or one without a registration, is skipped.
        if (EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Sticky subscriber with an empty body, so a stored event delivered at registration changes
     * nothing.
     */
    @Subscribe(sticky = true)
    fun getSubscribe(columnBindingEvent: ColumnBindingEvent) {

    }

}
