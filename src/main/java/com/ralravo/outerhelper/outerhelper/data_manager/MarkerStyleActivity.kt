/*
 * Screen for editing one marker directory, chosen by the "dirName" intent extra. It has two tabs:
 * collected columns and default feature style. onCreate must read dirName before initData, which
 * opens the database, finds or builds the DirInfoBean, and then builds the fragments. The style
 * fragment reports icon and text size back through sendStyleDirInfo. The action bar save button
 * becomes an add-column button, shown only on the column tab. Back closes the database and
 * finishes.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.TabFragmentAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.CustomColumnFragment
import com.ralravo.outerhelper.outerhelper.fragment.MarkerStyleFragment
import com.ralravo.outerhelper.outerhelper.interfaces.DirStyleInfoCallback
import com.ralravo.project.tx_common_util.system.BaseActivity
import databases.DataBasesTools

class MarkerStyleActivity : BaseActivity(), DirStyleInfoCallback, TabLayout.OnTabSelectedListener {
    /**
     * Key matched against each record's parentDir, and passed to both fragments.
     */
    private lateinit var dirName: String
    /**
     * Stays null until initData runs, then holds the matching record or a default one.
     */
    private var dirInfo: DirInfoBean? = null
    private var isNewStyle = false

    private lateinit var markerStyleFragment: MarkerStyleFragment
    private lateinit var customColumnFragment: CustomColumnFragment
    private lateinit var viewPager: ViewPager
    private lateinit var viewPagerAdapter: TabFragmentAdapter

    /**
     * Nullable because the lookup in initActionBar may find nothing, so every use is a safe call.
     */
    private var addColumnTextView: AppCompatTextView? = null

    private val featureStyle = "feature_style"

    companion object {
        private const val CANCEL_CODE = 0
        /**
         * Reported on every back press, whether or not anything changed.
         */
        private const val SAVE_CODE = 1
    }

    /**
     * Opened in initData and closed only in onBackPressed.
     */
    private lateinit var dataBaseTools: DataBasesTools

    @SuppressLint("WrongConstant")
    private fun initActionBar() {
        findViewById<View>(R.id.action_bar)
                .findViewById<AppCompatTextView>(R.id.action_bar_title)
                ?.text = resources.getString(R.string.dir_style)
        findViewById<View>(R.id.action_bar)
                .findViewById<AppCompatImageButton>(R.id.action_bar_back)
                ?.setOnClickListener { onBackButtonClick(it) }

        // The button is looked up inside the action_bar view, so the layout must nest it there.
        addColumnTextView = findViewById<View>(R.id.action_bar)
                .findViewById(R.id.action_bar_save_button)
        addColumnTextView?.text = "添加字段"
        addColumnTextView?.setOnClickListener { onAddColumnClick(it) }
    }

    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    /**
     * This relies on initView having assigned the lateinit fragment, which onCreate does before
     * any click can arrive.
     */
    private fun onAddColumnClick(view: View) {
        customColumnFragment.onAddColumnRequested()
    }

    private fun initData() {
        dataBaseTools = DataBasesTools.getDataBase(this)
        val dirInfoBeans = dataBaseTools.queryDirInfoByType(FeatureType.Marker)
        // There is no break, so if several marker records share this parentDir, the last one wins.
        for (dirInfoBean in dirInfoBeans) {
            if (dirInfoBean.parentDir == dirName) {
                dirInfo = dirInfoBean
            }
        }

        // When no record matches, a default bean is built from dirName with the default icon path
        // and text size, and the screen is flagged as a new style.
        if (dirInfo == null) {
            isNewStyle = true
            dirInfo = DirInfoBean(
                    dirName,
                    "",
                    dirName,
                    true,
                    FeatureType.Marker,
                    DataBasesTools.getDefaultIconPath(),
                    DataBasesTools.getDefaultTextSize(),
                    "",
                    "",
                    "",
                    "",
                    1,
                    "",
                    false)
        }
        // initView runs only from here, so the fragments are built after the database lookup.
        initView()
    }

    /**
     * Both fragments share one argument Bundle. The column fragment is page 0 and the style
     * fragment is page 1, which the "gotoproperty" jump in onCreate depends on.
     */
    private fun initView() {
        //样式预览Fragment
        val argument = Bundle()
        argument.putString("dirName", dirName)
        argument.putSerializable("featureType", FeatureType.Marker)
        markerStyleFragment = MarkerStyleFragment()
        markerStyleFragment.arguments = argument
        markerStyleFragment.setTimingSave(true)

        customColumnFragment = CustomColumnFragment()
        customColumnFragment.arguments = argument

        //Tab
        viewPagerAdapter = TabFragmentAdapter(
            supportFragmentManager,
            arrayListOf(customColumnFragment, markerStyleFragment),
            arrayOf("采集字段", "要素默认样式"))
        findViewById<ViewPager>(R.id.marker_style_viewpager).adapter = viewPagerAdapter
        findViewById<ViewPager>(R.id.marker_style_viewpager).currentItem = 0
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
        // fragment.
        findViewById<ViewPager>(R.id.marker_style_viewpager).offscreenPageLimit = 2
        val tabLayout = findViewById<TabLayout>(R.id.marker_style_tablayout)
        // Both text colors are white, so only the orange indicator marks which tab is selected.
        tabLayout.setTabTextColors(Color.WHITE, tabLayout.resources.getColor(R.color.white))
        tabLayout.setSelectedTabIndicatorColor(tabLayout.resources.getColor(R.color.buttonOrange))
        tabLayout.setSelectedTabIndicatorHeight(10)
        tabLayout.addOnTabSelectedListener(this)
        // Tab titles come from the adapter's title array, which onTabSelected and onTabUnselected
        // compare against.
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.marker_style_viewpager))
    }

    /**
     * Only iconPath and textSize are copied. A null argument leaves dirInfo untouched.
     */
    override fun sendStyleDirInfo(dirInfoBean: DirInfoBean?) {
        if (dirInfoBean != null) {
            dirInfo?.iconPath = dirInfoBean.iconPath
            dirInfo?.textSize = dirInfoBean.textSize
        }
    }

    /**
     * Both the system back key and the action bar back button end here. The result is always
     * SAVE_CODE, and finish() is called directly instead of super.
     */
    override fun onBackPressed() {
        setResult(SAVE_CODE)
        dataBaseTools.closeCurrentDataBases()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marker_style)
        // The !! makes the activity throw if the caller omits "dirName".
        dirName = intent.getStringExtra("dirName")!!
        initActionBar()
        initData()
        // Only the extra's presence is checked, not its value. It jumps without animation to the
        // style page.
        if (intent.hasExtra("gotoproperty")) {
            findViewById<ViewPager>(R.id.marker_style_viewpager).setCurrentItem(1, false)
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

    /**
     * Leaving the column tab hides the add-column button. Other tabs leave it as is, so the
     * literal must match the adapter title exactly.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab != null) {
            if (tab.text.toString() == "采集字段") {
                addColumnTextView?.visibility = View.GONE
            }
        }
    }

    /**
     * Returning to the column tab shows the add-column button again.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            if (tab.text.toString() == "采集字段") {
                addColumnTextView?.visibility = View.VISIBLE
            }
        }
    }
}
