/*
 * Hosts two ViewPager pages for one directory and feature type: a collected-field editor at index
 * 0 and a default-style editor at index 1. onCreate opens the database, reads dirName and
 * featureType from the intent, and resolves the directory's DirInfoBean, building one from
 * database defaults when none matches. Both fragments get the same argument bundle. The style
 * fragment reports edits through sendStyleDirInfo, which updates the held dirInfo. The action
 * bar's add-field button forwards to the column fragment, and leaving the screen closes the
 * database and returns FEATURE_EDIT_SAVE.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.TabFragmentAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.CustomColumnFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolylineStyleFragment
import com.ralravo.project.tx_common_util.system.BaseActivity
import databases.DataBasesTools

class PolylineStyleActivity : BaseActivity(), TabLayout.OnTabSelectedListener,
    PolylineStyleFragment.PolylineStyleInfoCallBack {

    companion object {
        /**
         * Result codes for setResult; onBackPressed passes FEATURE_EDIT_SAVE (1).
         */
        private val FEATURE_EDIT_CANCEL = 0
        private val FEATURE_EDIT_SAVE = 1
    }

    /**
     * Opened in onCreate before initData queries it, and closed in onBackPressed.
     */
    private lateinit var db: DataBasesTools

    // 目录名称
    private lateinit var dirName: String
    // 线要素默认样式
    private var dirInfo: DirInfoBean? = null

    private lateinit var dirList: ArrayList<DirIndexBean>
    private lateinit var dirNameList: ArrayList<String>

    // 是否是新样式
    private var isNewStyle: Boolean = false

    // ViewPager 的适配器
    private lateinit var viewPagerAdapter: TabFragmentAdapter
    private lateinit var polylineStyleFragment: PolylineStyleFragment
    private lateinit var customColumnFragment: CustomColumnFragment

    private lateinit var featureType: FeatureType
    /**
     * The tab callbacks show or hide this button, and onAddColumnClick handles its clicks.
     */
    private var addColumnTextView: AppCompatTextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_polyline_style)
        db = DataBasesTools.getDataBase(this)
        initActionBar()

        // Both extras are required: a missing dirName throws on !!, and a missing or other-typed
        // featureType throws on the cast.
        dirName = intent.getStringExtra("dirName")!!
        featureType = intent.getSerializableExtra("featureType") as FeatureType
        // initData needs dirName and featureType, so it has to run after they are read.
        initData()
        initView()

        // 直接显示要素默认样式页
        if (intent.hasExtra("gotoproperty")) {
            // Index 1 is polylineStyleFragment in the adapter's list, and false skips the scroll
            // animation.
            val viewPager = findViewById<ViewPager>(R.id.line_style_viewpager)
            viewPager.setCurrentItem(1, false)
        }
    }

    @SuppressLint("WrongConstant")
    private fun initActionBar() {
        findViewById<View>(R.id.action_bar).findViewById<AppCompatTextView>(R.id.action_bar_name_tv)?.text =
            resources.getString(R.string.dir_style)

        // 返回按钮
        findViewById<View>(R.id.action_bar).findViewById<AppCompatImageButton>(R.id.back_bt)
            ?.setOnClickListener(::onBackButtonClick)

        // 添加自定义列
        addColumnTextView =
            findViewById<View>(R.id.action_bar).findViewById<AppCompatTextView>(R.id.add_column_bt)
        addColumnTextView?.text = "添加字段"
        addColumnTextView?.setOnClickListener(::onAddColumnClick)
    }

    /**
     * Goes through onBackPressed, so this button also sets the result and closes the database.
     */
    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    private fun onAddColumnClick(view: View) {
        // customColumnFragment is assigned in initView, which runs during onCreate, before any
        // click can arrive.
        customColumnFragment.onAddColumnRequested()
    }

    private fun initData() {
        // 线要素默认样式
        val dirStyleInfoList = db.queryDirInfoByType(featureType)
        // The loop does not break, so when several entries have parentDir equal to dirName, the
        // last one wins.
        for (dirInfoBean in dirStyleInfoList) {
            if (dirInfoBean.parentDir == dirName) {
                dirInfo = dirInfoBean
            }
        }
        // No match means the directory has no stored style yet, so isNewStyle is set and a bean is
        // built from the database defaults.
        if (dirInfo == null) {
            isNewStyle = true
            val registry = DataBasesTools
            val lineColor = registry.getDefaultOuterColor();
            val innerColor = registry.getDefaultInnerColor();
            val lineWidth = registry.getDefaultLineWidth();
            // dirName fills the first and third arguments, and the colours and width come from the
            // defaults just read.
            dirInfo = DirInfoBean(
                dirName,
                "",
                dirName,
                true,
                featureType,
                "",
                0,
                "",
                "", lineColor,
                innerColor, lineWidth, "", false
            )
        }
        initView()
    }

    private fun initView() {
        // Both fragments share this bundle, so each reads the same dirName and featureType.
        val bundle = Bundle().apply {
            putString("dirName", dirName)
            putSerializable("featureType", featureType)
        }

        polylineStyleFragment = PolylineStyleFragment()
        polylineStyleFragment.arguments = bundle
        polylineStyleFragment.setTimingSave(true)

        customColumnFragment = CustomColumnFragment()
        customColumnFragment.arguments = bundle

        // The list order fixes the page indices, 0 for columns and 1 for style, and the titles
        // follow the same order.
        viewPagerAdapter = TabFragmentAdapter(
            supportFragmentManager,
            arrayListOf<Fragment>(customColumnFragment, polylineStyleFragment),
            arrayOf("采集字段", "要素默认样式")
        )
        val viewPager = findViewById<ViewPager>(R.id.line_style_viewpager)
        viewPager.adapter = viewPagerAdapter
        viewPager.currentItem = 0       // 默认显示采集字段
        // With two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.offscreenPageLimit = 2    // 预加载页面数

        val tabLayout = findViewById<TabLayout>(R.id.line_style_tablayout)
        //设置文字颜色、选中的文字的颜色
        tabLayout.setTabTextColors(
            Color.WHITE,
            tabLayout.resources.getColor(R.color.white)
        )
        //设置Indicator下滑线的颜色
        tabLayout.setSelectedTabIndicatorColor(
            tabLayout.resources.getColor(R.color.buttonOrange)
        )
        tabLayout.setSelectedTabIndicatorHeight(10)

        // setupWithViewPager creates the tabs from the adapter titles, and the listener compares
        // those titles to toggle the add-field button.
        tabLayout.addOnTabSelectedListener(this)
        tabLayout.setupWithViewPager(viewPager)

    }

    /**
     * 接收样式设置，更新目录的默认样式
     */
    override fun sendStyleDirInfo(dirInfoBean: DirInfoBean?) {
        // A null bean is ignored, and only outerColor and lineWidth are copied, so other dirInfo
        // fields keep their values.
        if (dirInfoBean != null) {
            dirInfo?.outerColor = dirInfoBean.outerColor
            dirInfo?.lineWidth = dirInfoBean.lineWidth
        }
    }

    override fun getCurrentData(polylineBean: PolylineBean?) {
    }

    /**
     * 返回键
     */
    override fun onBackPressed() {
        // Every back exit, including the action bar button, returns 1 and releases the database
        // before finishing.
        setResult(FEATURE_EDIT_SAVE)
        db.closeCurrentDataBases()
        finish()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The match is by title, so it relies on this string being identical to the one given to
        // TabFragmentAdapter.
        if (tab != null && tab.text.toString() == "采集字段") {
            addColumnTextView?.visibility = View.VISIBLE
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Leaving the field tab hides the button, so it is visible only while that page is
        // selected.
        if (tab != null && tab.text.toString() == "采集字段") {
            addColumnTextView?.visibility = View.GONE
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
