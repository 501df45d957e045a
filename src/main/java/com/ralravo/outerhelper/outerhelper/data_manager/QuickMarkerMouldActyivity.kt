/*
 * Lets the user create or edit a quick marker mould (a saved template for new marker features) and
 * writes every mould to one JSON mould file. onCreate runs initData, which loads the Marker
 * directories and seeds the name types, then initInfo, which fills the form and spinner. EventBus
 * registration comes last, so a pending sticky updateFlashMould is delivered at that point,
 * switches the screen into edit mode (isCheck plus mouldBean) and re-runs initInfo over the
 * create-mode defaults. The finish button runs validateAndSave. It reads the existing file and
 * checks for a name clash within the current project. It then builds the bean through
 * getQuickkMarkerMouldBean, rewrites the whole file, posts updateFlashDialog and closes.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.OuterQuickMarkerMouldBean
import com.ralravo.outerhelper.outerhelper.beans.QuickMarkerMouldBean
import com.ralravo.outerhelper.outerhelper.beans.updateFlashDialog
import com.ralravo.outerhelper.outerhelper.beans.updateFlashMould

import com.ralravo.outerhelper.outerhelper.databases.DbDirHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.utils.FlashMouldUtil
import com.ralravo.outerhelper.outerhelper.utils.GeoFileUtils
import com.ralravo.project.tx_common_util.density.DensityUtil
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import databases.DataBasesTools
import java.io.File
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The screen state lives in the fields below and is shared by the spinner listener, the icon
 * dialog and the save path. iconPath and dirInfoBean must be set before setIcon or
 * getQuickkMarkerMouldBean read them.
 */
class QuickMarkerMouldActyivity : BaseActivity() {
    /**
     * Opened in initData. findDirInfoBeanList reopens it if it is still null.
     */
    private var dataTools: DataBasesTools? = null
    /**
     * The directory selected in the spinner. Its name becomes the mould's parentDir, and its text
     * size, style and colour are copied into the saved bean.
     */
    private var dirInfoBean: DirInfoBean? = null
    private var dialog: AlertDialog? = null
    /**
     * Edit-mode flag. It is set only by updateMould. When true, saving keeps mouldBean's guid and
     * replaces that entry in place instead of appending.
     */
    private var isCheck = false
    /**
     * Becomes true after the first spinner selection in edit mode. Later selections then take the
     * directory's icon instead of the mould's own icon.
     */
    private var isIconCheck = false
    private var mouldBean: QuickMarkerMouldBean? = null
    private lateinit var myAdapter: BaseListAdapter<String>
    private lateinit var myIconList: java.util.ArrayList<String>
    /**
     * Kept in the same order as dirNameList, so a spinner position is also an index into this
     * list.
     */
    private val dirInfoList = java.util.ArrayList<DirInfoBean>()
    /**
     * The adapter built in initSpinner holds this exact list. It is therefore always cleared and
     * refilled in place, never reassigned, so notifyDataSetChanged shows new directories.
     */
    private val dirNameList = java.util.ArrayList<String>()
    /**
     * The complete list of moulds that gets serialised on save. validateAndSave clears it first,
     * so repeated taps on finish do not pile up entries.
     */
    private val nowMarkerBeanList = java.util.ArrayList<QuickMarkerMouldBean>()
    private val quickMarkerBeanList = java.util.ArrayList<QuickMarkerMouldBean>()
    private lateinit var mRecycler: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_marker_mould_layout)
        this.initActionBar()
        this.initView()
        // Registering here, after initView, means a sticky edit event is applied only once the
        // form already holds its create-mode defaults.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    /**
     * Wires the shared header layout: back closes the screen, one header icon is hidden, the title
     * is set, and the finish icon triggers validation and saving.
     */
    private fun initActionBar() {
        val headerView = this.findViewById<View>(R.id.action_bar)

        val btnBack = headerView.findViewById<AppCompatImageButton>(R.id.action_bar_back_ntn)
        btnBack?.setOnClickListener { onBackPressed() }

        val iconHomeGlb = headerView.findViewById<ImageView>(R.id.actionbar_stand_book)
        iconHomeGlb?.setVisibility(View.GONE)

        val tvActionbarTitle = headerView.findViewById<TextView?>(R.id.action_bar_title)
        tvActionbarTitle?.setText("模板设置")

        val ivFinish = headerView.findViewById<ImageView?>(R.id.action_bar_finish)
        ivFinish?.setImageResource(R.drawable.finishdraw_selector)

        ivFinish?.setOnClickListener { this.validateAndSave() }
    }

    /**
     * initData must run first, because initInfo reads dirInfoList and nameTypeList.
     */
    private fun initView() {
        this.initData()
        this.initInfo()
    }

    /**
     * Guarantees at least one Marker directory exists. If the database returns none, it creates
     * and saves a default directory together with its index record, so the spinner and dirInfoBean
     * are never left empty after a successful open.
     */
    private fun initData() {
        this.dirInfoList.clear()
        // Cleared so that calling this again cannot duplicate the three name types added at the
        // end.
        nameTypeList.clear()
        this.dataTools = DataBasesTools.openDataBase(this)
        if (this.dataTools != null) {
            val rawDirInfoList = this.findDirInfoBeanList()
            if (!rawDirInfoList.isEmpty()) {
                this.dirInfoList.addAll(rawDirInfoList)
            } else {
                val planDirName = "默认点文件夹"
                val newDirInfoBean: DirInfoBean = this.createNewMarkerDirInfo(planDirName, planDirName)
                this.dataTools!!.saveDirInfo(newDirInfoBean)

                // Storage table name is "W_" plus a UUID with the hyphens removed. For example,
                // 8-4-4-4-12 hex groups become "W_" followed by 32 hex characters, and the index
                // table gets the same name plus "_index".
                val tableName = "W_" + UUID.randomUUID().toString().replace("-", "")
                val dirIndexBean = DirIndexBean(
                    planDirName,
                    "存放未分类数据",
                    FeatureType.Marker,
                    tableName,
                    tableName + "_index"
                )
                this.dataTools!!.saveDirIndex(dirIndexBean)

                this.dirInfoList.add(newDirInfoBean)
            }
        }
        // These three strings are the only placeholder types that getQuickkMarkerMouldBean
        // recognises inside "{...}" in the name. The first one is the default name suffix in
        // create mode.
        this.nameTypeList.add("编号")
        this.nameTypeList.add("要素点数量")
        this.nameTypeList.add("文本输入")
    }

    /**
     * Starts at the default icon. initInfo, the spinner listener and onIconPicked overwrite it,
     * and it is stored verbatim into the saved mould.
     */
    private var iconPath = DataBasesTools.getDefaultIconPath()
    /**
     * Rebuilt from the name text on every save. An empty value blocks saving with a toast.
     */
    private var autoType = ""
    private var mouldAdapter: ArrayAdapter<String>? = null

    /**
     * Has two modes. With isMould false it builds the adapter and selection listener. With isMould
     * true it only refreshes the names, selects dirInfoname (or the first directory when the name
     * is empty) and redraws the icon. The false call has to happen first, because the true branch
     * relies on the adapter and listener already being attached.
     */
    private fun initSpinner(isMould: Boolean, dirInfoname: String) {
        if (!this.dirInfoList.isEmpty()) {
            // Rebuilt in place from dirInfoList each time. This keeps positions aligned, so a
            // directory appended by onAddDirClicked shows up at the end.
            this.dirNameList.clear()

            for (dirInfo in this.dirInfoList) {
                this.dirNameList.add(dirInfo.name)
            }
        }

        if (isMould) {
            if (!this.dirInfoList.isEmpty() && !this.dirNameList.isEmpty()) {
                var dirInfo: DirInfoBean?
                if (dirInfoname.isNotEmpty()) {
                    dirInfo = this.dirInfoList.firstOrNull { it.name == dirInfoname }
                    if (dirInfo != null) {
                        this.dirInfoBean = dirInfo
                        val index = this.dirInfoList.indexOf(dirInfo)
                        // setSelection also fires the item-selected listener below. That listener
                        // assigns dirInfoBean and iconPath a second time, from a fresh database
                        // query.
                        this.findViewById<AppCompatSpinner>(R.id.asp_quick_mould_dir)
                            .setSelection(index, true)
                    }
                } else {
                    dirInfo = this.dirInfoList[0]
                    this.dirInfoBean = dirInfo
                    this.findViewById<AppCompatSpinner>(R.id.asp_quick_mould_dir)
                        .setSelection(0, true)
                }
            }

            // In edit mode the mould's stored icon wins over the directory's default icon.
            if (this.isCheck && this.mouldBean != null) {
                this.iconPath = this.mouldBean!!.iconPath
            } else {
                this.iconPath = this.dirInfoBean!!.iconPath
            }

            this.setIcon()
            // The adapter already references dirNameList, so this redraws the list with the names
            // rebuilt above.
            this.mouldAdapter?.notifyDataSetChanged()
        } else {
            this.mouldAdapter = object : ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                this.dirNameList
            ) {
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getDropDownView(position, convertView, parent)
                    return wrapDropDownView(view)
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent)
                    return wrapDropDownView(view)
                }
            }
            this.mouldAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            this.mouldAdapter!!.setNotifyOnChange(true)
            this.findViewById<AppCompatSpinner>(R.id.asp_quick_mould_dir).adapter = this.mouldAdapter
            // On each selection it looks the chosen name up in a fresh database query rather than
            // in dirInfoList, and takes the first directory with that name.
            this.findViewById<AppCompatSpinner>(R.id.asp_quick_mould_dir).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (dirNameList.isNotEmpty()) {
                            val chooseDirInfoName = dirNameList[position]
                            val dirInfoBeans = this@QuickMarkerMouldActyivity.findDirInfoBeanList()
                            if (!dirInfoBeans.isEmpty()) {
                                var findDirInfoBean: DirInfoBean?

                                for (candidateDirInfo in dirInfoBeans) {
                                    if (candidateDirInfo.name == chooseDirInfoName) {
                                        findDirInfoBean = candidateDirInfo
                                        if (findDirInfoBean != null) {
                                            dirInfoBean = findDirInfoBean
                                            // An edited mould keeps its own icon on the first selection only
                                            if (!isIconCheck && isCheck && mouldBean != null) {
                                                isIconCheck = true
                                                iconPath = mouldBean!!.iconPath
                                            } else {
                                                iconPath = dirInfoBean!!.iconPath
                                            }

                                            setIcon()
                                        }
                                        break

                                    }
                                }
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
        }
    }

    /**
     * Resolves iconPath to a drawable from the shared icon map in three steps. First it uses the
     * path itself if that file exists. Otherwise it uses the same file name inside the current
     * icon directory. Otherwise it falls back to the default icon.
     */
    private fun setIcon() {
        val iconMap = DataBasesTools.getIconMap()!!
        val iconDrawable: Drawable?
        if (File(this.iconPath).exists()) {
            iconDrawable = iconMap[this.iconPath]
        } else if (iconMap.containsKey(DataBasesTools.getIconDirPath() + "/" + File(this.iconPath).name)) {
            iconDrawable = iconMap[DataBasesTools.getIconDirPath() + "/" + File(this.iconPath).name]
        } else {
            iconDrawable = iconMap[DataBasesTools.getDefaultIconPath()]
        }

        val icon = this.findViewById<ImageView>(R.id.feature_edit_icon)
        icon.setImageDrawable(iconDrawable)
    }

    /**
     * Builds an in-memory Marker directory with the default icon, text size and text colour. The
     * caller saves it.
     */
    private fun createNewMarkerDirInfo(dirInfoName: String, builtMarkerName: String): DirInfoBean {
        val markerIconRegistry = DataBasesTools
        return DirInfoBean(
            dirInfoName,
            "",
            builtMarkerName,
            true,
            FeatureType.Marker,
            markerIconRegistry.getDefaultIconPath(),
            markerIconRegistry.getDefaultTextSize(),
            "",
            markerIconRegistry.getDefaultTextColor(),
            "",
            "",
            0,
            "",
            false, ""
        )
    }

    /**
     * Always queries Marker-type directories only, opening the database first if dataTools is
     * still null.
     */
    private fun findDirInfoBeanList(): java.util.ArrayList<DirInfoBean> {
        val openValue: DataBasesTools? = this.dataTools
        var findDirInfoBeanList: java.util.ArrayList<DirInfoBean>?

        if (openValue == null) {
            this.dataTools = DataBasesTools.openDataBase(this)
            findDirInfoBeanList = this.dataTools!!.queryDirInfoByType(FeatureType.Marker)
        } else {
            findDirInfoBeanList = openValue.queryDirInfoByType(FeatureType.Marker)
        }

        return findDirInfoBeanList
    }

    /**
     * Builds the content for the icon picker: a 300dp by 300dp grid with 4 columns. myIconList is
     * rebuilt on each call, so picker positions always match the current icon map.
     */
    private fun getIconList(): View {
        val view = View.inflate(this, R.layout.marker_icon_recycler, null)

        this.mRecycler = view.findViewById<RecyclerView>(R.id.marker_icon_recycler)
        val layoutParams: ViewGroup.LayoutParams = this.mRecycler.layoutParams
        layoutParams.width = DensityUtil.dpToPx(this, 300F)
        layoutParams.height = DensityUtil.dpToPx(this, 300F)
        this.mRecycler.layoutParams = layoutParams
        this.myIconList = java.util.ArrayList<String>()

        val markerIconRegistry = DataBasesTools
        // Icons are offered only when the icon directory exists on disk. Otherwise the grid stays
        // empty.
        if (File(markerIconRegistry.getIconDirPath()).exists()) {
            val iconMap = markerIconRegistry.getIconMap()!!
            val iconIterator = iconMap.entries.iterator()

            while (iconIterator.hasNext()) {
                val iconEntry = iconIterator.next()
                val iconPath = iconEntry.key
                // Only keys ending in ".png" are listed, so other files held in the map are not
                // offered.
                if (iconPath.endsWith(".png")) {
                    this.myIconList.add(iconPath)
                }
            }

        }

        this.myAdapter = object : BaseListAdapter<String>(this, this.myIconList) {
            override fun getItemLayoutRes(pos: Int): Int {
                return R.layout.marker_normal_icon_item
            }

            override fun bindItem(holder: BaseViewHolder, pos: Int, itemBean: String) {
                val iconMap = DataBasesTools.getIconMap()!!
                holder.setImageDrawable(R.id.markerIcon, iconMap[itemBean])
            }
        }


        this.mRecycler.adapter = myAdapter
        // A click passes the adapter position, which indexes myIconList directly.
        myAdapter.setOnItemClickListener { v, position ->
            this.onIconPicked(v, position)
        }

        this.mRecycler.layoutManager = GridLayoutManager(this, 4)

        return view
    }

    /**
     * Takes the clicked icon's map key as the new iconPath, refreshes the preview through setIcon,
     * and closes the dialog kept in the dialog field by showIconDialog.
     */
    private fun onIconPicked(v: View?, position: Int) {
        val iconPath = this.myIconList[position]
        val markerIcon = this.findViewById<ImageView>(R.id.feature_edit_icon)
        markerIcon.setImageDrawable(DataBasesTools.getIconMap()!![iconPath])
        this.iconPath = iconPath
        this.setIcon()
        this.dialog?.dismiss()
    }

    /**
     * Wraps nowMarkerBeanList as the root object that GeoFileUtils serialises.
     */
    private fun getOutMouldBean(): OuterQuickMarkerMouldBean {
        val outerQuickMarkerMouldBean = OuterQuickMarkerMouldBean()
        outerQuickMarkerMouldBean.quickMarkerMouldBeans = nowMarkerBeanList
        return outerQuickMarkerMouldBean
    }

    /**
     * Builds one mould bean from the form and screen state. It reads dirInfoBean and iconPath, and
     * recomputes autoType from the "{...}" groups in the name field. In edit mode it reuses the
     * edited mould's guid, so the entry keeps its identity; otherwise it takes a fresh UUID.
     */
    private fun getQuickkMarkerMouldBean(mouldName: String): QuickMarkerMouldBean {
        val quickMarkerMouldBean = QuickMarkerMouldBean()
        val mouldDesc = this.findViewById<AppCompatEditText>(R.id.adt_quick_mould_desc).text.toString()
        val autoName = this.findViewById<AppCompatEditText>(R.id.adt_auto_name).text.toString()
        val guid = UUID.randomUUID().toString()
        // The project name is the file name of the current database. validateAndSave uses it to
        // scope the duplicate-name check.
        val projectName: String = File(DataBasesTools.getCurrentDbPath()).name
        this.autoType = ""
        // Collect every "{type}" placeholder in the name that matches a known name type
        val placeholderPattern: Pattern = Pattern.compile("\\{[^\\}]+\\}")
        val placeholderMatcher: Matcher = placeholderPattern.matcher(autoName)
        while (placeholderMatcher.find()) {
            val placeholder = placeholderMatcher.group()
            var findValue = false
            var chooseType = ""
            val typeCount: Int = nameTypeList.size
            var typeIndex: Int = 0
            // Every name type is tested against the group. If several matched, the last match
            // would win.
            while (typeIndex < typeCount) {
                val nameType = nameTypeList[typeIndex++]
                if (placeholder.contains("{" + nameType + "}")) {
                    findValue = true
                    chooseType = "{" + nameType + "}"
                }
            }
            if (findValue) {
                // Matching groups are concatenated in order. For example, "P{编号}-{abc}-{文本输入}"
                // gives "{编号}{文本输入}", while "{abc}" matches no type and adds nothing.
                this.autoType += chooseType
            }
        }
        val dirInfoBean = this.dirInfoBean
        quickMarkerMouldBean.name = autoName
        quickMarkerMouldBean.description = mouldDesc
        quickMarkerMouldBean.type = FeatureType.Marker
        quickMarkerMouldBean.parentDir = dirInfoBean!!.name
        quickMarkerMouldBean.setVisible(true)
        quickMarkerMouldBean.iconPath = this.iconPath
        quickMarkerMouldBean.assest_path = ""
        quickMarkerMouldBean.textSize = dirInfoBean.textSize
        quickMarkerMouldBean.textStyle = dirInfoBean.textStyle
        quickMarkerMouldBean.textColor = dirInfoBean.textColor
        // Reusing the guid is what lets saveBeanToJson find and replace the existing entry.
        if (this.isCheck && this.mouldBean != null) {
            quickMarkerMouldBean.guid = this.mouldBean!!.guid
        } else {
            quickMarkerMouldBean.guid = guid
        }

        quickMarkerMouldBean.lonlat = ""
        quickMarkerMouldBean.altitude = "0"
        quickMarkerMouldBean.rotation = 0.0f
        quickMarkerMouldBean.setHasUpload(false)
        quickMarkerMouldBean.autoType = this.autoType
        quickMarkerMouldBean.mouldName = mouldName
        quickMarkerMouldBean.setDirError(false)
        quickMarkerMouldBean.projectName = projectName
        return quickMarkerMouldBean
    }

    /**
     * Fills the form from either edit or create state, wires the click listeners, and draws the
     * icon. It does nothing with directories when dirInfoList is empty. It runs once from initView
     * and again from updateMould, and assigning the listeners a second time simply replaces them.
     */
    private fun initInfo() {
        if (!this.dirInfoList.isEmpty()) {
            // In edit mode the mould's parentDir is looked up by name. If that directory no longer
            // exists, the first directory is used instead.
            if (this.isCheck && this.mouldBean != null) {
                this.dirInfoBean = this.dirInfoList.firstOrNull { it.name == this.mouldBean!!.parentDir
                    } ?: dirInfoList[0]
                this.iconPath = this.mouldBean!!.iconPath
                this.findViewById<AppCompatEditText>(R.id.adt_auto_name).setText(this.mouldBean!!.name)
                this.findViewById<AppCompatEditText>(R.id.adt_quick_mould_desc).setText(this.mouldBean!!.description)
                this.findViewById<AppCompatEditText>(R.id.adt_quick_mould_name).setText(this.mouldBean!!.mouldName)
                this.autoType = this.mouldBean!!.autoType
                this.findViewById<TextView>(R.id.tv_auto_type).text = "{" + this.autoType + "}"
                this.initSpinner(true, this.dirInfoBean!!.name)
            } else {
                this.dirInfoBean = this.dirInfoList[0]
                this.iconPath = this.dirInfoBean!!.iconPath
                // Create mode is the only call that attaches the spinner adapter and listener.
                this.initSpinner(false, "")
            }
            this.setIcon()
        }

        this.findViewById<AppCompatTextView>(R.id.atv_quick_add_dir).setOnClickListener { this.onAddDirClicked(it) }
        // In create mode the name starts as the first name type in braces. Edit mode keeps the
        // stored name instead.
        if (!this.nameTypeList.isEmpty() && !this.isCheck) {
            this.autoType = this.nameTypeList[0]
            this.findViewById<AppCompatEditText>(R.id.adt_auto_name).setText("{" + this.autoType + "}")
        }

        this.findViewById<ImageView>(R.id.iv_quick_mould_option).setOnClickListener { this.onOptionClicked(it) }
        this.findViewById<LinearLayout?>(R.id.feature_edit_icon_linear)!!
            .setOnClickListener { this.showIconDialog(it) }

    }

    /**
     * Delegates the prompt and parent-directory creation to DbDirHelper. On success it saves a new
     * index record and a directory info record, appends the directory, then selects it through
     * initSpinner.
     */
    private fun onAddDirClicked(view: View) {
        DbDirHelper
            .createNewParentDir(this, this.dataTools!!, FeatureType.Marker,
                object :
                    DbDirHelper.CreateNewDirListener {
                    override fun createSuccess(dirInfoName: String) {
                        // The table naming scheme here is the same as in initData: "W_" plus a
                        // hyphen-free UUID, with "_index" added for the index table.
                        val tableName = "W_" + UUID.randomUUID().toString().replace("-", "")
                        val dirIndexBean = DirIndexBean(
                            dirInfoName,
                            "存放未分类数据",
                            FeatureType.Marker,
                            tableName,
                            tableName + "_index"
                        )
                        this@QuickMarkerMouldActyivity.dataTools!!.saveDirIndex(dirIndexBean)
                        val markerIconRegistry = DataBasesTools
                        val newDirInfo = DirInfoBean(
                            dirInfoName,
                            "",
                            dirInfoName,
                            true,
                            FeatureType.Marker,
                            markerIconRegistry.getDefaultIconPath(),
                            markerIconRegistry.getDefaultTextSize(),
                            "",
                            "",
                            "",
                            "",
                            1,
                            "",
                            false
                        )
                        this@QuickMarkerMouldActyivity.dataTools!!.saveDirInfo(newDirInfo)
                        this@QuickMarkerMouldActyivity.dirInfoList.add(newDirInfo)
                        // Appending before this call matters, because initSpinner rebuilds
                        // dirNameList from dirInfoList and selects by name.
                        this@QuickMarkerMouldActyivity.initSpinner(true, newDirInfo.name)
                    }
                }
            )
    }

    /**
     * Opens a dialog with a spinner of name types. OK appends the chosen type in braces to the end
     * of the name field. For example, "Pt" becomes "Pt{要素点数量}".
     */
    private fun onOptionClicked(view: View) {
        val dialogView = View.inflate(this, R.layout.dialog_auto_replace_layout, null)
        val nameTypeSpinner = dialogView.findViewById<AppCompatSpinner>(R.id.asp_quick_name_type)
        this.initAutoReplace(nameTypeSpinner)
        val alertDialog: Dialog =
            AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.auto_replace)).setView(dialogView)
                .setPositiveButton(
                    R.string.ok,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            if (nameTypeSpinner.getSelectedItem() != null) {
                                val chooseNameType =
                                    nameTypeSpinner.getSelectedItem()
                                        .toString()
                                val autoNameEditText: EditText =
                                    this@QuickMarkerMouldActyivity.findViewById(R.id.adt_auto_name)
                                val autoName =
                                    autoNameEditText.getText()
                                        .toString() + "{" + chooseNameType + "}"
                                autoNameEditText.setText(autoName)
                                // Moves the cursor to the end, after the inserted placeholder.
                                autoNameEditText.setSelection(autoName.length)
                            }
                        }
                    })
                .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.dismiss()
                    }
                })
                .create()

        alertDialog.show()
    }

    /**
     * Binds the name types to the dialog spinner. Nothing reacts to a selection change; the
     * selected item is read only when OK is pressed.
     */
    private fun initAutoReplace(nameTypeSpinner: AppCompatSpinner?) {
        val adapter: ArrayAdapter<String> =
            object : ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                this.nameTypeList
            ) {
                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    val view = super.getDropDownView(position, convertView, parent)
                    return wrapView(view)
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent)
                    return wrapView(view)
                }
            }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.setNotifyOnChange(true)
        nameTypeSpinner!!.setAdapter(adapter)
        nameTypeSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
    }

    /**
     * The dialog is stored in a field so that onIconPicked can dismiss it after a pick.
     */
    private fun showIconDialog(view: View) {
        try {
            this.dialog = AlertDialog.Builder(this)
                .setView(this.getIconList()).setTitle("自定义图标列表").create()
        } catch (e: Exception) {
            this.dialog = AlertDialog.Builder(this).setMessage("icon列表为空").create()
        }

        this.dialog?.show()
    }

    /**
     * Unregistering mirrors the registration in onCreate, so a destroyed activity no longer
     * receives events.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Receives the mould to edit. Because the event is sticky, a post made before this activity
     * registered is still delivered when it registers in onCreate.
     */
    @Subscribe(sticky = true)
    fun updateMould(event: updateFlashMould) {
        if (event.quickMarkerMouldBean != null) {
            this.mouldBean = event.quickMarkerMouldBean
            this.isCheck = true
            this.initInfo()
        }

        // Removed even when it carries no bean, so the same event is not replayed to a later
        // instance of this screen.
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Checks run in order: the name must not be empty, then it must pass the character filters,
     * then a directory must be selected. With no directory it returns without any message. If the
     * mould file parses to nothing, a new file with just this mould is written. Otherwise the
     * existing list is extended or updated.
     */
    private fun validateAndSave() {
        val mouldName = this.findViewById<AppCompatEditText>(R.id.adt_quick_mould_name).text.toString()
        // Both lists are cleared so that every save starts from the file contents alone.
        this.nowMarkerBeanList.clear()
        this.quickMarkerBeanList.clear()

        if (mouldName.isNotEmpty()) {
            if (!TextInputFilters.isAllValid(mouldName.toCharArray()) && !TextInputFilters.containsSpecialChar(mouldName.toCharArray())) {
                if (this.dirInfoBean != null) {
                    val outerQuickMarkerMouldBean: OuterQuickMarkerMouldBean? =
                        GeoFileUtils.parseQuickMarkerMould(
                            GeoFileUtils.readFileToString(DataBasesTools.getMouldFilePath())
                        )
                    if (outerQuickMarkerMouldBean != null) {
                        val projectName: String = File(DataBasesTools.getCurrentDbPath()).name
                        val quickMarkerMouldBeans: MutableList<QuickMarkerMouldBean> =
                            outerQuickMarkerMouldBean.quickMarkerMouldBeans
                        // Mould names only need to be unique within one project, meaning the same
                        // database file name.
                        val existMould: QuickMarkerMouldBean? =
                            quickMarkerMouldBeans.firstOrNull { it.mouldName == mouldName && it.projectName == projectName }
                        if (existMould == null) {
                            this.saveBeanToJson(mouldName, outerQuickMarkerMouldBean, quickMarkerMouldBeans)
                        } else if (this.isCheck && this.mouldBean != null && existMould.guid == this.mouldBean!!.guid) {
                            this.saveBeanToJson(mouldName, outerQuickMarkerMouldBean, quickMarkerMouldBeans)
                        } else {
                            ToastUtils.showDelayedToast(this, "该模板已存在", 3000L)
                        }
                    } else {
                        // There is no readable mould list, so the file is written from scratch
                        // containing only this mould.
                        this.saveNewJsonBean(mouldName)
                    }
                }
            } else {
                ToastUtils.showDelayedToast(this, "不支持特殊字符和第三方表情", 3000L)
            }
        } else {
            ToastUtils.showDelayedToast(this, "模板名称不能为空", 3000L)
        }
    }

    /**
     * Saves a list holding only the new mould. It refuses to write when the name yields no
     * placeholder type. On a successful write it posts updateFlashDialog with the new bean and
     * closes; a failed write shows nothing.
     */
    private fun saveNewJsonBean(mouldName: kotlin.String) {
        val quickMarkerMouldBean = this.getQuickkMarkerMouldBean(mouldName)
        this.nowMarkerBeanList.add(quickMarkerMouldBean)
        val outerQuickMarkerMouldBean = this.getOutMouldBean()
        // autoType is computed inside getQuickkMarkerMouldBean, so this check reflects the name
        // just read from the form.
        if (this.autoType == "") {
            ToastUtils.showDelayedToast(this, "当前要素名称中没有添加后缀类型", 3000L)
        } else {
            val orgJson: String? = GeoFileUtils.toJson(outerQuickMarkerMouldBean)
            val isSuccess = GeoFileUtils.saveTextToCacheDir(orgJson, DataBasesTools.getMouldFilePath())
            if (isSuccess) {
                ToastUtils.showDelayedToast(this, "保存成功", 3000L)
                EventBus.getDefault().post(updateFlashDialog(quickMarkerMouldBean))
                this.finish()
            }
        }
    }

    /**
     * Writes the full mould list back. In edit mode it swaps the entry whose guid matches the
     * edited mould; otherwise it appends the new bean at the end. Every mould from the file is
     * kept, and the file is rewritten as a whole.
     */
    private fun saveBeanToJson(mouldName: kotlin.String, outerQuickMarkerMouldBean: OuterQuickMarkerMouldBean, quickMarkerMouldBeans: kotlin.collections.MutableList<QuickMarkerMouldBean>) {
        val quickMarkerMouldBean = this.getQuickkMarkerMouldBean(mouldName)
        if (this.isCheck && this.mouldBean != null) {
            // In edit mode the list receives the copy returned by FlashMouldUtil.copyMouldBean,
            // while the event posted later carries the uncopied bean.
            val copyQuickMarkerMouldBean = FlashMouldUtil.copyMouldBean(mouldName, quickMarkerMouldBean, true)
            val mouldIterator = quickMarkerMouldBeans.listIterator(quickMarkerMouldBeans.size)

            // Replace the edited mould in place, searching from the end of the list
            var existIndex = -1
            while (mouldIterator.hasPrevious()) {
                if (mouldIterator.previous().guid == this.mouldBean!!.guid) {
                    // After previous(), nextIndex() is the index of the element just returned. For
                    // example, with five moulds and a match at the fourth, nextIndex() gives 3.
                    existIndex = mouldIterator.nextIndex()
                    break
                }
            }

            // Removing and then inserting at the same index keeps the mould's position in the
            // file.
            quickMarkerMouldBeans.removeAt(existIndex)
            quickMarkerMouldBeans.add(existIndex, copyQuickMarkerMouldBean)
            this.nowMarkerBeanList.addAll(quickMarkerMouldBeans)
        } else {
            this.nowMarkerBeanList.addAll(quickMarkerMouldBeans)
            this.nowMarkerBeanList.add(quickMarkerMouldBean)
        }

        // The root object now points at the rebuilt list, so the JSON holds both the old moulds
        // and the new or updated one.
        outerQuickMarkerMouldBean.quickMarkerMouldBeans = this.nowMarkerBeanList
        // Even in edit mode, a name without a recognised placeholder is not saved.
        if (this.autoType == "") {
            ToastUtils.showDelayedToast(this, "当前要素名称中没有添加后缀类型", 3000L)
        } else {
            val orgJson:String = GeoFileUtils.toJson(outerQuickMarkerMouldBean)
            val isSuccess: Boolean =GeoFileUtils.saveTextToCacheDir(orgJson, DataBasesTools.getMouldFilePath())
            if (isSuccess) {
                // The toast text depends on whether an existing mould was updated or a new one was
                // added.
                if (this.isCheck) {
                    ToastUtils.showDelayedToast(this, "更新成功", 3000L)
                } else {
                    ToastUtils.showDelayedToast(this, "保存成功", 3000L)
                }

                EventBus.getDefault().post(updateFlashDialog(quickMarkerMouldBean))
                this.finish()
            }
        }
    }

    /**
     * Returns the row view unchanged, so the name-type spinner shows the stock platform row
     * layouts.
     */
    private fun wrapView(view: View): View {
        return view
    }

    /**
     * Returns the row view unchanged, so the directory spinner shows the stock platform row
     * layouts.
     */
    private fun wrapDropDownView(view: View): View {
        return view
    }

    /**
     * Although it is declared last, this property is initialised when the object is constructed,
     * so it already exists when initData fills it during onCreate.
     */
    private val nameTypeList = java.util.ArrayList<String>()

}
