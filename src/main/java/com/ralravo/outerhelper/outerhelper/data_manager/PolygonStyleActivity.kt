/*
 * Shows a two-tab screen for one polygon directory: a field-column tab and a default-style tab,
 * whose fragments share one bundle holding the directory name and feature type. onCreate opens the
 * database, reads the directory name from the intent and looks up the polygon directory record
 * whose parentDir equals it, building a default record when none matches. The style fragment
 * pushes line width and colors back into that record through sendStyleDirInfo. The add-field
 * action text is shown while the column tab is selected and hidden when it is unselected, and back
 * sets a result, closes the database and finishes.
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
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.CustomColumnFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolygonStyleFragment
import com.ralravo.project.tx_common_util.system.BaseActivity
import databases.DataBasesTools

/**
 * 样式设置页面
 */
class PolygonStyleActivity : BaseActivity(), TabLayout.OnTabSelectedListener,
        PolygonStyleFragment.PolygonStyleInfoCallBack {

    companion object {
        private const val noResultCode = 0
        /**
         * Result code passed to setResult when the user leaves with back.
         */
        private const val resultOk = 1
    }

    /**
     * Null if the action bar has no such view, so every visibility change goes through a safe
     * call.
     */
    private var addColumnTextView: AppCompatTextView? = null
    /**
     * Set by initData when no stored polygon directory matches dirName and a default record is
     * built instead.
     */
    private var isNewStyle = false

    private var isDir = false

    /**
     * Taken from the "dirName" intent extra in onCreate; it must be set before initData and
     * initView, which both read it.
     */
    private lateinit var dirName: String
    private lateinit var db: DataBasesTools
    /**
     * Holds the matching or default directory record, and sendStyleDirInfo writes style values
     * into it.
     */
    private var dirInfo: DirInfoBean? = null
    private lateinit var dirList: ArrayList<DirIndexBean>
    private var dirNameList: ArrayList<String> = arrayListOf()
    private lateinit var polygonStyleFragment: PolygonStyleFragment
    private lateinit var customColumnFragment: CustomColumnFragment
    private lateinit var viewPagerAdapter: TabFragmentAdapter

    /**
     * 初始化标题栏
     */
    @SuppressLint("WrongConstant")
    private fun initActionBar() {
        findViewById<View>(R.id.action_bar).findViewById<AppCompatTextView>(R.id.action_title_text)?.text = resources.getString(R.string.dir_style)
        findViewById<View>(R.id.action_bar).findViewById<AppCompatImageButton>(R.id.action_back_btn)?.apply {
            setOnClickListener { onBackButtonClick(this@PolygonStyleActivity, it) }
        }
        addColumnTextView = findViewById<View>(R.id.action_bar).findViewById<AppCompatTextView>(R.id.action_add_prop_text)?.apply {
            text = "添加字段"
            setOnClickListener {
                onAddColumnClick(this@PolygonStyleActivity, it)
            }
        }

    }

    private fun onBackButtonClick(activity: PolygonStyleActivity, view: View) {
        activity.onBackPressed()
    }

    private fun onAddColumnClick(activity: PolygonStyleActivity, view: View) {
        // customColumnFragment is lateinit, so this click only works once initView has created the
        // fragment.
        activity.customColumnFragment.onAddColumnRequested()
    }

    /**
     * 初始化页面所需数据
     */
    private fun initData() {

        // The loop does not stop at the first match, so if several records share this parentDir,
        // the last one in query order is kept.
        db.queryDirInfoByType(FeatureType.Polygon).forEach {
            if (it.parentDir == dirName) {
                dirInfo = it
            }
        }
        //判断库里是否有该标签，若无，则创建一个
        if (dirInfo == null) {
            isNewStyle = true
            // The fallback uses dirName for two fields and the database defaults for inner color,
            // outer color and line width.
            dirInfo = DirInfoBean(dirName, "", dirName, true,
                    FeatureType.Polygon, "", 0, "", "", DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultLineWidth(), "", false)
        }
        initView()
    }

    /**
     * 初始化页面控件
     */
    private fun initView() {
        // Both fragments get this same bundle, so they work on the same directory and feature
        // type.
        val bundle = Bundle().apply {
            putString("dirName", dirName)
            putSerializable("featureType", FeatureType.Polygon)
        }
        polygonStyleFragment = PolygonStyleFragment().apply {
            arguments = bundle

        }

        polygonStyleFragment.apply {
            //设置自动保存
            setTimingSave(true)
        }
        customColumnFragment = CustomColumnFragment().apply {
            arguments = bundle
        }
        // Titles pair with fragments by index: position 0 is the column tab and position 1 is the
        // style tab.
        viewPagerAdapter = TabFragmentAdapter(supportFragmentManager, arrayListOf<Fragment>(customColumnFragment, polygonStyleFragment), arrayOf("采集字段", "要素默认样式"))
        findViewById<ViewPager>(R.id.polygon_style_viewpager).apply {
            adapter = viewPagerAdapter
            currentItem = 0
            // With only two pages, a limit of 2 keeps both fragments attached when the user
            // switches tabs.
            offscreenPageLimit = 2
        }

        findViewById<TabLayout>(R.id.polygon_style_tablayout).apply {
            setTabTextColors(Color.WHITE, resources.getColor(R.color.white))
            setSelectedTabIndicatorColor(resources.getColor(R.color.buttonOrange))
            setSelectedTabIndicatorHeight(10)
            addOnTabSelectedListener(this@PolygonStyleActivity)
            // setupWithViewPager builds the tabs from the adapter titles, and the tab listeners
            // below compare against that text.
            setupWithViewPager(this@PolygonStyleActivity.findViewById<ViewPager>(R.id.polygon_style_viewpager))
        }
    }

    /**
     * 设置回调
     */
    override fun sendStyleDirInfo(dirInfoBean: DirInfoBean?) {
        // A null bean leaves the record unchanged; otherwise only line width and the two colors
        // are copied, and all other fields stay as they were.
        if (dirInfoBean != null) {
            dirInfo?.apply {
                this.lineWidth = dirInfoBean.lineWidth
                //面要素内部颜色
                innerColor = dirInfoBean.innerColor
                //面要素外部颜色
                outerColor = dirInfoBean.outerColor

            }
        }
    }

    override fun onBackPressed() {
        // The result is set before finish so that it reaches the caller.
        setResult(resultOk)
        db.closeCurrentDataBases()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_polygon_style)

        // The database must be open before initData queries it.
        db = DataBasesTools.getDataBase(this)
        initActionBar()

        // The !! throws if the launching intent has no "dirName" extra.
        dirName = intent.getStringExtra("dirName")!!
        initData()
        initView()
        //判断是否是直接跳转到属性设置页面
        if (intent.hasExtra("gotoproperty")) {
            // Page 1 is the style tab, and false switches to it without animation.
            findViewById<ViewPager>(R.id.polygon_style_viewpager).setCurrentItem(1, false)
        }

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Matches by tab title text, so if the title string in initView changes, this check and
        // the one in onTabUnselected must change with it.
        if (tab?.text.toString() == "采集字段") {
            addColumnTextView?.visibility = View.VISIBLE
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab?.text.toString() == "采集字段") {
            addColumnTextView?.visibility = View.GONE
        }
    }

    /**
     * Required by the fragment callback interface; the bean is ignored here.
     */
    override fun getCurrentData(polygonBean: PolygonBean?) {
    }
}
