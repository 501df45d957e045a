/*
 * Lets the user create a folder, or edit the name and style of an existing one, and saves it
 * through DataBasesTools. onCreate reads the mode, name and feature type from the arguments.
 * initView builds a ViewPager of geometry style pages: one page for the current type when editing,
 * or four pages (marker, polyline, polygon, track) kept in step with a radio group when creating.
 * In create mode, a copy checkbox and a spinner list the stored folders of the selected type, and
 * each selection posts a copyDirInfo event on EventBus, carrying either that folder or default
 * style values. The public sendStyleDirInfo asks the current style page for its DirInfoBean and
 * hands it to copyNewDir, which checks the typed name, saves the index and the folder info, and
 * reports back through the caller's callback.
 */
package com.ralravo.outerhelper.outerhelper.activitys

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.TabFragmentAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.copyDirInfo
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.GeoGuiStyleFragment
import com.ralravo.outerhelper.outerhelper.fragment.GeometryStyleFragment
import com.ralravo.outerhelper.outerhelper.fragment.MarkerStyleFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolygonStyleFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolylineStyleFragment
import com.ralravo.outerhelper.outerhelper.interfaces.DirStyleInfoCallback
import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import org.greenrobot.eventbus.EventBus

/**
 * Fields are filled from the arguments in onCreate, before onCreateView calls initView, which
 * reads every one of them.
 */
class NewDirInfoFragment : Fragment() {

    /**
     * Name taken from the arguments, or "" when the key is absent. It is the initial text of the
     * name field, the dirName argument of each style page, and the name of the default DirInfoBean
     * built by postDefaultDirInfo.
     */
    private lateinit var dirName: String

    /**
     * True selects create mode (four pages, copy controls, switchable type); false selects edit
     * mode (one page, radio group disabled). onCreate always overwrites this initial value.
     */
    private var isNewDir: Boolean = true

    /**
     * Read only in onCreate, where it decides the starting feature type.
     */
    private var dirInfoBean: DirInfoBean? = null

    /**
     * Style page that sendStyleDirInfo reads from. initView and onRadioCheckedChanged keep it
     * matched to currentFeatureType.
     */
    private var currentStyleFragment: GeometryStyleFragment? = null

    /**
     * 记录当前的要素类型
     * */
    private var currentFeatureType = FeatureType.Marker

    /**
     * postCopyDirInfo posts only while this is true, so spinner changes made with the box unticked
     * send nothing.
     */
    var copyCheck: Boolean = false //记录是拷贝创建还是默认创建

    private val columnMap = mutableMapOf<String, String>()

    private val customMap = mutableMapOf<String, String>()

    /**
     * Last result of queryDirInfoByType for the checked radio button, stored by initCopySpinner.
     * It stays null in edit mode, because dirManager is never created there.
     */
    private var dirInfoList: ArrayList<DirInfoBean>? = null

    /**
     * Created once by initCopyAdapter when update is false. Later calls only notify it, because it
     * wraps dirNameList itself.
     */
    var copyAdapter: ArrayAdapter<String>? = null

    /**
     * Backing list of copyAdapter. It is cleared and refilled in place so that the existing
     * adapter sees the new names.
     */
    var dirNameList = arrayListOf<String>()

    /**
     * Obtained lazily, and only in create mode. While it is null, initCopySpinner and the spinner
     * listener do nothing.
     */
    private var dirManager: DataBasesTools? = null

    private lateinit var rootView: View

    /**
     * arguments!! throws if the fragment was created without a Bundle. A dirInfoBean argument
     * takes precedence over featureType, and with neither present the type stays Marker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dirName = arguments!!.getString("dirName", "")

        // getBoolean returns false for a missing key, so leaving out isNewDir opens edit mode.
        isNewDir = arguments!!.getBoolean("isNewDir")

        if (arguments?.containsKey("dirInfoBean") == true) {

            dirInfoBean = arguments?.getSerializable("dirInfoBean") as DirInfoBean

            currentFeatureType = dirInfoBean!!.type

        } else {

            if (arguments?.containsKey("featureType") == true) {

                currentFeatureType =
                    arguments?.getSerializable("featureType") as FeatureType
            }

        }
    }

    /**
     * rootView must be assigned before initView runs, because every view lookup below goes through
     * it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = View.inflate(context, R.layout.fragment_newdir_info, null)

        initView()

        return rootView
    }

    /**
     * Builds the style pager for the current mode, checks the radio button for the current type,
     * then either locks the type (edit) or wires the copy controls (create).
     */
    private fun initView() {

        if ("" == dirName) {
        }

        //显示默认名称
        rootView.findViewById<ImageEdittext>(R.id.new_dir_name).setText(dirName)

        // Places the cursor after the preset name.
        rootView.findViewById<ImageEdittext>(R.id.new_dir_name).setSelection(dirName.length)

        rootView.findViewById<ImageEdittext>(R.id.new_dir_name)
            .setImageResource(resources.getDrawable(R.drawable.delete_nor2))

        // The trailing delete icon empties the name field.
        rootView.findViewById<ImageEdittext>(R.id.new_dir_name).setImageClickListener {
            clearNameInput()
        }

        if (!isNewDir) {

            // The cast requires the host activity to be NewDirInfoActivity, otherwise it throws
            // ClassCastException.
            rootView.findViewById<ImageEdittext>(R.id.new_dir_name)
                .addTextChangedListener(NameTextWatcher(activity as NewDirInfoActivity))

        }

        rootView.findViewById<AppCompatSpinner>(R.id.new_dir_spinner).isEnabled = false

        /**
         *
         * 加载Viewpager fragment 和适配器
         */
        if (!isNewDir) {

            val tabTexts = arrayListOf<String>()

            // Edit mode shows only the page for the folder's own type, labelled to match.
            var geometryStyleFragment: GeometryStyleFragment = when (currentFeatureType) {

                FeatureType.Marker -> {

                    tabTexts.add("点")
                    MarkerStyleFragment()
                }
                FeatureType.Polyline -> {

                    tabTexts.add("线")
                    PolylineStyleFragment()
                }
                FeatureType.Polygon -> {

                    tabTexts.add("多边形")
                    PolygonStyleFragment()
                }
                FeatureType.GeoGui -> {

                    tabTexts.add("轨迹")
                    GeoGuiStyleFragment()
                }

            }

            val markerArgs = Bundle()
            markerArgs.putString("dirName", dirName)
            markerArgs.putSerializable("featureType", currentFeatureType)
            geometryStyleFragment.arguments = markerArgs

            // The single edit-mode page gets setTimingSave(true), while every create-mode page
            // gets false.
            geometryStyleFragment.setTimingSave(true)

            val tabFragments = arrayListOf<Fragment>()

            tabFragments.add(geometryStyleFragment)

            // The adapter uses the activity's fragment manager; activity!! throws if the fragment
            // is not attached.
            rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).adapter =
                TabFragmentAdapter(
                    activity!!.supportFragmentManager,
                    tabFragments,
                    tabTexts.toTypedArray()
                )

            rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).currentItem =
                0

            rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).offscreenPageLimit =
                1

            currentStyleFragment = geometryStyleFragment

        } else {

            // One Bundle instance carrying only dirName is shared by the marker, polygon and track
            // pages. Only the polyline page also receives a featureType.
            val bundleComm = Bundle()
            bundleComm.putString("dirName", dirName)

            val geometryStyleMarker: GeometryStyleFragment = MarkerStyleFragment()
            geometryStyleMarker.arguments = bundleComm
            geometryStyleMarker.setTimingSave(false)

            val bundleLine = Bundle()
            bundleLine.putString("dirName", dirName)
            bundleLine.putSerializable("featureType", FeatureType.Polyline)
            val geometryStylePolyline: GeometryStyleFragment = PolylineStyleFragment()
            geometryStylePolyline.arguments = bundleLine
            geometryStylePolyline.setTimingSave(false)

            val geometryStylePolygon: GeometryStyleFragment = PolygonStyleFragment()
            geometryStylePolygon.arguments = bundleComm
            geometryStylePolygon.setTimingSave(false)

            val geometryStylePolygonGui: GeometryStyleFragment = GeoGuiStyleFragment()
            geometryStylePolygonGui.arguments = bundleComm
            geometryStylePolygonGui.setTimingSave(false)

            val tabFragments = arrayListOf<Fragment>()

            tabFragments.add(geometryStyleMarker)
            tabFragments.add(geometryStylePolyline)
            tabFragments.add(geometryStylePolygon)
            tabFragments.add(geometryStylePolygonGui)

            // Tab order 0 point, 1 line, 2 polygon, 3 track is the index scheme relied on by
            // onPageSelected, the type switch below and onRadioCheckedChanged.
            rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).adapter =
                TabFragmentAdapter(
                    activity!!.supportFragmentManager,
                    tabFragments,
                    arrayOf("点", "线", "多边形", "轨迹")
                )

            rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).currentItem =
                0

            // A limit of 3 on either side keeps all four pages created while the user swipes.
            rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).offscreenPageLimit =
                3

            rootView.findViewById<ViewPager>(R.id.new_dir_viewpager)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // A swipe checks the matching radio button. Once the radio listener is
                    // registered, that check runs onRadioCheckedChanged, which sets the pager back
                    // to the same position. RadioGroup ignores a check of the already-checked
                    // button, so the two listeners do not loop.
                    override fun onPageSelected(position: Int) {

                        val checkId = when (position) {
                            0 -> R.id.new_dir_radiogroup_point
                            1 -> R.id.new_dir_radiogroup_polyline
                            2 -> R.id.new_dir_radiogroup_polygon
                            3 -> R.id.new_dir_radiogroup_geogui
                            else -> R.id.new_dir_radiogroup_point
                        }

                        rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup).check(checkId)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })

        }

        // In edit mode the pager holds one tab, so position 0 below is the fragment built for
        // currentFeatureType; in new-folder mode the position follows the tab order.
        val myAdapter =
            rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).adapter as TabFragmentAdapter

        //根据前面的确定的样式，初始化子Fragment中进条样式编辑的状态
        when (currentFeatureType) {

            FeatureType.Marker -> {

                // The radio listener is registered only further down, so these initial checks do
                // not run onRadioCheckedChanged or post any event.
                rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup)
                    .check(R.id.new_dir_radiogroup_point)

                // Assumes getItem(n) returns the nth fragment of the list given to the adapter.
                currentStyleFragment =
                    myAdapter.getItem(0) as GeometryStyleFragment
            }

            FeatureType.Polyline -> {

                rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup)
                    .check(R.id.new_dir_radiogroup_polyline)
                if (isNewDir) rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).currentItem = 1
                currentStyleFragment =
                    myAdapter.getItem(if (isNewDir) 1 else 0) as GeometryStyleFragment
            }

            FeatureType.Polygon -> {

                rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup)
                    .check(R.id.new_dir_radiogroup_polygon)
                if (isNewDir) rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).currentItem = 2
                currentStyleFragment =
                    myAdapter.getItem(if (isNewDir) 2 else 0) as GeometryStyleFragment
            }

            FeatureType.GeoGui -> {

                rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup)
                    .check(R.id.new_dir_radiogroup_geogui)
                if (isNewDir) rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).currentItem = 3
                currentStyleFragment =
                    myAdapter.getItem(if (isNewDir) 3 else 0) as GeometryStyleFragment
            }

        }

        if (!isNewDir) {

            // Edit mode removes the radio listener and disables each button, so the feature type
            // cannot change, and it hides the copy area.
            rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup)
                .setOnCheckedChangeListener(null)

            for (index in 0 until rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup).childCount) {

                rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup).getChildAt(index).isEnabled = false

            }

            rootView.findViewById<RelativeLayout>(R.id.ray_chose_dir).visibility = View.GONE

        } else {

            if (dirManager == null) {

                dirManager = DataBasesTools.getDataBase(context!!)

            }

            rootView.findViewById<RelativeLayout>(R.id.ray_chose_dir).visibility = View.VISIBLE

            val spinner = rootView.findViewById<AppCompatSpinner>(R.id.asp_copy_dir)

            // update=false builds copyAdapter. This call reads the checked radio button, so it
            // must come after the type switch above.
            initCopySpinner(spinner,false)

            // A false return lets the checkbox toggle normally; checkLoginState returns true only
            // when the fragment has no activity, which swallows the touch.
            rootView.findViewById<CheckBox>(R.id.cb_chose_copy).setOnTouchListener { view, event ->
                return@setOnTouchListener onCopyTouch(view, event)
            }

            rootView.findViewById<CheckBox>(R.id.cb_chose_copy)
                .setOnCheckedChangeListener { compoundButton, b ->

                    onCopyCheckedChanged(compoundButton, b)
                }

            // Registered last, so that the setup above cannot trigger it.
            rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup)
                .setOnCheckedChangeListener { radioGroup, i ->
                    onRadioCheckedChanged(myAdapter, radioGroup, i)
                }

        }

    }

    /**
     * Maps the checked radio button to a feature type, queries that type's folders into
     * dirInfoList and refills the spinner. With no matching button, or no dirManager, dirInfoList
     * keeps its previous value.
     */
    private fun initCopySpinner(spinner: AppCompatSpinner,update:Boolean) {
        //首先判断当前的要素类型
        val checkedId =
            rootView.findViewById<RadioGroup>(R.id.new_dir_radiogroup).checkedRadioButtonId

        dirManager?.let { manager ->

            when (checkedId) {
                R.id.new_dir_radiogroup_geogui -> {
                    //轨迹要素
                    dirInfoList =
                        manager.queryDirInfoByType(FeatureType.GeoGui)

                    initCopyAdapter(dirInfoList, spinner, FeatureType.GeoGui,update)

                }

                R.id.new_dir_radiogroup_point -> {
                    //点要素
                    dirInfoList =
                        manager.queryDirInfoByType(FeatureType.Marker)

                    initCopyAdapter(dirInfoList, spinner, FeatureType.Marker,update)

                }

                R.id.new_dir_radiogroup_polygon -> {
                    //多边形要素
                    dirInfoList =
                        manager.queryDirInfoByType(FeatureType.Polygon)

                    initCopyAdapter(dirInfoList, spinner, FeatureType.Polygon,update)

                }

                R.id.new_dir_radiogroup_polyline -> {
                    //线要素
                    dirInfoList =
                        manager.queryDirInfoByType(FeatureType.Polyline)

                    initCopyAdapter(dirInfoList, spinner, FeatureType.Polyline,update)

                }
            }

        }

    }

    /**
     * Looks up LoginService by its ARouter path and reads the login state, using 0 when the
     * service is missing. It returns false whenever an activity is present.
     */
    private fun checkLoginState(view: View?, event: MotionEvent?): Boolean {

        if (activity == null) return true

        val loginService =
            ARouter.getInstance().build("/login/loginservice")
                .navigation() as LoginService?

        val state = loginService?.getLoginState(requireActivity()) ?: 0

        "当前state是：$state"

        return false
    }

    /**
     * requireView throws if the view has already been destroyed.
     */
    private fun clearNameInput() {

        requireView().findViewById<ImageEdittext>(R.id.new_dir_name).setText("")

    }

    private fun returnView(view: View): View {

        return view
    }

    private fun onCopyTouch(view: View, event: MotionEvent) = checkLoginState(view, event)


    /**
     * Ticking sets copyCheck first, because postCopyDirInfo posts nothing while it is false.
     * initCopySpinner(update=true) then posts the first stored folder, and the spinner's selected
     * name is matched and posted again. Example: Marker folders "A" and "B" post "A" twice.
     * Unticking posts the defaults and hides the spinner.
     */
    private fun onCopyCheckedChanged(compoundButton: CompoundButton, b: Boolean) {

        if (b) {

            copyCheck = true

            val spinner = rootView.findViewById<AppCompatSpinner>(R.id.asp_copy_dir)

            initCopySpinner(spinner,true)

            if (dirInfoList != null && dirInfoList!!.size > 0) {

                val dirName = rootView.findViewById<AppCompatSpinner>(R.id.asp_copy_dir)
                    .selectedItem ?: ""

                for (item in dirInfoList!!) {

                    // Matches by name only, and the first folder with that name wins.
                    if (item.name == dirName.toString()) {

                        postCopyDirInfo(item, true)

                        break
                    }

                }

            }

            rootView.findViewById<AppCompatSpinner>(R.id.asp_copy_dir).visibility = View.VISIBLE

        } else {

            copyCheck = false

            postDefaultDirInfo()

            rootView.findViewById<AppCompatSpinner>(R.id.asp_copy_dir).visibility = View.GONE

        }

    }

    /**
     * Moves the pager and currentStyleFragment to the chosen type, with an unknown id leaving both
     * unchanged, then refills the spinner. Example: switching to polygon with copy ticked and no
     * stored polygon folders leaves dirNameList empty, so nothing is copied, and the empty-list
     * branch posts the defaults.
     */
    private fun onRadioCheckedChanged(
        myAdapter: TabFragmentAdapter,
        radioGroup: RadioGroup,
        i: Int
    ) {

        when (i) {
            R.id.new_dir_radiogroup_geogui -> {
                //轨迹
                currentFeatureType = FeatureType.GeoGui
                rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).currentItem = 3
                currentStyleFragment =
                    myAdapter.getItem(3) as GeometryStyleFragment

            }

            R.id.new_dir_radiogroup_point -> {

                //点
                rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).currentItem = 0

                currentFeatureType = FeatureType.Marker
                currentStyleFragment =
                    myAdapter.getItem(0) as GeometryStyleFragment
            }

            R.id.new_dir_radiogroup_polygon -> {

                //面
                currentFeatureType = FeatureType.Polygon
                rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).currentItem = 2
                currentStyleFragment =
                    myAdapter.getItem(2) as GeometryStyleFragment


            }

            R.id.new_dir_radiogroup_polyline -> {

                //线
                currentFeatureType = FeatureType.Polyline
                rootView.findViewById<ViewPager>(R.id.new_dir_viewpager).currentItem = 1
                currentStyleFragment =
                    myAdapter.getItem(1) as GeometryStyleFragment

            }
            else -> {}
        }

        //动态加载拷贝选项
        val spinner = rootView.findViewById<AppCompatSpinner>(R.id.asp_copy_dir)

        initCopySpinner(spinner,true)

        if (!copyCheck) {

            postDefaultDirInfo()

        }

        if (dirInfoList?.isEmpty() == true) {

            postDefaultDirInfo()

        }

    }

    /**
     * Does nothing when the style page supplied no DirInfoBean. It rejects an empty name, and it
     * rejects a name for which either TextInputFilters check returns true. A duplicate is a stored
     * folder with the same name and the same type, so "Roads" may exist once as a polyline and
     * once as a marker.
     */
    private fun copyNewDir(
        callback: DirStyleInfoCallback,
        copyDir: DirInfoBean?
    ) {

        copyDir?.let { baseDir ->

            val dirNameStr =
                rootView.findViewById<ImageEdittext>(R.id.new_dir_name).text.toString()

            if (dirNameStr.isNotEmpty()) {

                val charArray = dirNameStr.toCharArray()

                if (TextInputFilters.isAllValid(charArray) || TextInputFilters.containsSpecialChar(
                        charArray
                    )
                ) {
                    Toast.makeText(
                        context,
                        "文件夹名称不支持特殊字符及第三方表情",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }

                // Uses its own database handle rather than the dirManager field, which is null in
                // edit mode.
                val dirManager = DataBasesTools.getDataBase(context!!)

                val sameDirInfo = dirManager.queryAllDirInfo().find {

                    it.name == dirNameStr && it.type == currentFeatureType

                }

                if (sameDirInfo == null) {

                    // The bean from the style page is overwritten with the typed name, which also
                    // serves as its single-level parent directory.
                    baseDir.name = dirNameStr
                    baseDir.parentDir = dirNameStr
                    //设置所属目录为单层目录，目录名称就是存放数据目录
                    dirManager.saveDirIndex(
                        DirIndexBean(
                            dirNameStr,
                            "存放未分类数据",
                            currentFeatureType, "", ""
                        )
                    )

                    // The index row is saved before the folder info, and the callback runs only
                    // after both saves.
                    dirManager.saveDirInfo(baseDir)

                    callback.sendStyleDirInfo(baseDir)

                } else {

                    //已存在同名文件夹
                    Toast.makeText(context, "已存在同名文件夹", Toast.LENGTH_LONG).show()
                }

            } else {

                Toast.makeText(context, "文件夹名称不能为空", Toast.LENGTH_SHORT).show()

            }

        }

    }

    /**
     * Dispatches on the type because the polyline and polygon pages take their own callback
     * interfaces, whose extra getCurrentData is left empty here. Without a current style page, it
     * returns without calling back.
     */
    fun sendStyleDirInfo(callback: DirStyleInfoCallback) {

        when (currentFeatureType) {

            FeatureType.GeoGui, FeatureType.Marker -> {

                (currentStyleFragment ?: return)
                    .sendStyleDirInfo(object : DirStyleInfoCallback {
                        override fun sendStyleDirInfo(dirInfo: DirInfoBean?) {

                            copyNewDir(callback, dirInfo)


                        }
                    })

            }

            FeatureType.Polyline -> {

                (currentStyleFragment ?: return)
                    .sendStyleDirInfo(object :
                        PolylineStyleFragment.PolylineStyleInfoCallBack {
                        override fun sendStyleDirInfo(dirInfo: DirInfoBean?) {

                            copyNewDir(callback, dirInfo)


                        }

                        override fun getCurrentData(polyline: PolylineBean?) {

                        }

                    })
            }

            FeatureType.Polygon -> {

                (currentStyleFragment ?: return)
                    .sendStyleDirInfo(object :
                        PolygonStyleFragment.PolygonStyleInfoCallBack {
                        override fun sendStyleDirInfo(dirInfo: DirInfoBean?) {

                            copyNewDir(callback, dirInfo)

                        }

                        override fun getCurrentData(polygonBean: PolygonBean?) {

                        }

                    })
            }
        }

    }

    /**
     * copy is passed through unchanged, and the event is dropped whenever the copy box is
     * unticked.
     */
    private fun postCopyDirInfo(dirInfoBean: DirInfoBean, copy: Boolean) {

        if (copyCheck) {

            EventBus.getDefault().post(copyDirInfo(copy, dirInfoBean))

        }

    }

    /**
     * Posts default style values for the current type with copy=false, whatever copyCheck is. The
     * name comes from the dirName argument, not from the edited text field.
     */
    private fun postDefaultDirInfo() {

        val dirInfo = DirInfoBean(
            dirName,
            "",
            dirName,
            true,
            currentFeatureType,
            DataBasesTools.getDefaultIconPath(),
            DataBasesTools.getDefaultTextSize(),
            "",
            "",
            DataBasesTools.getDefaultOuterColor(),
            DataBasesTools.getDefaultInnerColor(),
            DataBasesTools.getDefaultLineWidth(),
            "",
            false
        )

        if (currentFeatureType == FeatureType.GeoGui) {

            dirInfo.outerColor = DataBasesTools.getDefaultOuterColor()

        }

        EventBus.getDefault().post(
            copyDirInfo(false, dirInfo)
        )

    }

    /**
     * A null list leaves dirNameList as it was. update=true posts the first folder (if copy is
     * ticked), selects position 0 and refreshes the existing adapter. update=false creates the
     * adapter. Each call replaces the item listener with one that captures this featureType.
     */
    private fun initCopyAdapter(
        dirInfoList: ArrayList<DirInfoBean>?,
        spinner: AppCompatSpinner,
        featureType: FeatureType,
        update: Boolean
    ) {

        dirInfoList?.let { copyList ->

            dirNameList.clear()

            for (item in copyList) {

                dirNameList.add(item.name)

            }

        }

        if (update) {

            if (dirNameList.isNotEmpty() && dirInfoList != null) {


                postCopyDirInfo(dirInfoList[0], true)

                spinner.setSelection(0,true)

            }

            // Needed because dirNameList was changed directly rather than through the adapter.
            copyAdapter?.notifyDataSetChanged()

        } else {

            copyAdapter = DirNameAdapter(
                requireActivity(),
                dirNameList
            )

            copyAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            copyAdapter?.setNotifyOnChange(true)

            spinner.adapter = copyAdapter

        }

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // An empty list can still report a selection, and indexing into it would throw.
                if (dirNameList.isEmpty()) return

                // Spinner positions index dirNameList directly, because the adapter shows that
                // list in the same order.
                val dirName = dirNameList[position]

                dirManager?.run {

                    // Queries the database again for the captured type, instead of reading the
                    // dirInfoList field, and posts the folder whose name matches the selection.
                    val dirInfoList = queryDirInfoByType(featureType)

                    if (dirInfoList.isEmpty()) return

                    dirInfoList.find { bean -> bean.name == dirName }?.let { dirInfo ->

                        postCopyDirInfo(dirInfo, true)

                    }

                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

    }

    /**
     * These lifecycle overrides add nothing to the base class. When the view is rebuilt, initView
     * runs again and initCopyAdapter with update=false replaces copyAdapter.
     */
    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
