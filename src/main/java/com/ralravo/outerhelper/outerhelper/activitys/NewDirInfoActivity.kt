/*
 * Shows a screen for creating a new folder, or renaming an existing one, for one FeatureType.
 * onCreate reads the "dirInfo" bundle from the intent first; an absent or empty "dirName" means a
 * new folder. initActionBar and initView then build the screen from that state, putting
 * NewDirInfoFragment and a custom-column fragment into a ViewPager with one shared arguments
 * bundle. For a new folder, the Done button asks NewDirInfoFragment to report back through
 * sendStyleDirInfo, which saves the custom columns and finishes. For an existing folder, the back
 * button checks the name stored by updateDirName and renames the folder in the database only if
 * that name is unique for the type.
 */
package com.ralravo.outerhelper.outerhelper.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.TabFragmentAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.CustomColumnFragment
import com.ralravo.outerhelper.outerhelper.fragment.CustomColumnNoTimingFragment
import com.ralravo.outerhelper.outerhelper.interfaces.DirStyleInfoCallback
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.utils.TextInputFilters

/**
 * Implements DirStyleInfoCallback so that NewDirInfoFragment can hand the finished folder back to
 * this activity; the tab listener callbacks are left empty.
 */
class NewDirInfoActivity : BaseActivity(), TabLayout.OnTabSelectedListener, DirStyleInfoCallback {

    private var newDirInfoFragment: NewDirInfoFragment? = null
    private var customColumnFragment: Fragment? = null

    private var dirInfo: DirInfoBean? = null
    /**
     * Set only through setEdit or updateDirName; while false, the back button leaves without
     * checking or saving a name.
     */
    private var isEdit = false
    fun isEdit() = isEdit
    fun setEdit(isEdit: Boolean) {
        this.isEdit = isEdit
    }

    /**
     * Stays empty for a new folder; onCreate fills it from the intent, and a non-empty value
     * switches isNewDir to false.
     */
    private var dirName = ""
    /**
     * Pending name from updateDirName; onConfirmClick compares it with dirName to decide whether a
     * rename is needed.
     */
    private var newName = ""
    private var isNewDir = true

    // 当前要素所属 图层
    private var currentFeatureType = FeatureType.Marker


    /**
     * The title falls back to R.string.newDir when no folder name was passed, and the Done button
     * is shown and wired only for a new folder.
     */
    @SuppressLint("WrongConstant")
    private fun initActionBar() {
        getCachedView(R.id.action_bar)!!.findViewById<AppCompatTextView>(R.id.action_title)?.run {
            text = "${if (dirName != "") dirName else this@NewDirInfoActivity.resources.getString(R.string.newDir)}"
        }
        getCachedView(R.id.action_bar)!!.findViewById<AppCompatImageButton>(R.id.action_back)?.run {
            setOnClickListener { onConfirmClick(this@NewDirInfoActivity, it) }
        }

        getCachedView(R.id.action_bar)!!.findViewById<AppCompatTextView>(R.id.action_done)?.run {
            if (isNewDir) {
                text = "完成"
                visibility = View.VISIBLE
                setOnClickListener {
                    onDoneClick(
                        this@NewDirInfoActivity,
                        it
                    )
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Checks run in order: empty name, then the character filters, then unchanged name (just
     * leave), then a duplicate search. Only a name that passes all of them reaches
     * renameParentDir. If dirInfo is null at that point, nothing is renamed and the screen stays
     * open.
     */
    private fun onConfirmClick(activity: NewDirInfoActivity, view: View) {
        if (activity.isEdit) {
            if (activity.newName.isEmpty()) {
                Toast.makeText(activity, "文件夹名称不能为空", Toast.LENGTH_LONG).show()
            } else {
                val chars = activity.newName.toCharArray()
                if (TextInputFilters.isAllValid(chars) || TextInputFilters.containsSpecialChar(chars)) {
                    Toast.makeText(
                        activity,
                        "文件夹名称不支持特殊字符及第三方表情",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    if (activity.dirName != activity.newName) {
                        // 做修改， 需要将正在编辑的名字，在对应的 数据库中验证是否有重名 图层
                        val helper = DataBasesTools.getInstance(activity)
                        // The duplicate check matches name and type together, so a Marker folder
                        // called "A" does not block renaming a folder of another type to "A".
                        val containsName =
                            helper.queryAllDirInfo().firstOrNull {
                                it.name == activity.newName && it.type == activity.currentFeatureType
                            }
                        if (containsName == null) {
                            activity.dirInfo?.run {
                                // Arguments are the new name, the bean's current name, and the
                                // layer type, in that order.
                                helper.renameParentDir(activity.newName, name, activity.currentFeatureType)
                                activity.onBackPressed()
                            }
                        } else {
                            Toast.makeText(activity, "已存在同名文件夹", Toast.LENGTH_LONG).show()
                        }

                    } else {
                        activity.onBackPressed()
                    }

                }
            }
        } else {
            activity.onBackPressed()
        }
    }

    private fun onDoneClick(activity: NewDirInfoActivity, view: View) {
        // Passes this activity, which implements DirStyleInfoCallback, so the fragment's answer
        // comes back through sendStyleDirInfo below.
        activity.newDirInfoFragment?.sendStyleDirInfo(activity)
    }

    private fun initView() {

        // Both fragments receive this same bundle. "dirInfoBean" is present only when the intent
        // supplied one, and the type is stored here under "featureType", not the intent's key
        // "type".
        val bundle: Bundle = Bundle()
        bundle.putString("dirName", dirName)
        bundle.putBoolean("isNewDir", isNewDir)
        dirInfo?.let { bundle.putSerializable("dirInfoBean", it) }
        bundle.putSerializable("featureType", currentFeatureType)

        newDirInfoFragment = NewDirInfoFragment().also {
            it.arguments = bundle
        }
        // A new folder gets the no-timing column fragment; sendStyleDirInfo relies on this when it
        // casts the fragment.
        customColumnFragment =
            (if (isNewDir) CustomColumnNoTimingFragment() else CustomColumnFragment())
                .also {
                    it.arguments = bundle
                }
        // Compares the enum constant's name. For this type only the basic-info page is shown, with
        // no custom-column tab.
        if (currentFeatureType.name == "GeoGui") {
            val newFragmentList = if (isNewDir) {
                listOf(newDirInfoFragment)
            } else {
                listOf(newDirInfoFragment)
            }
            // setup viewpager
            val fragmentAdapter =
                TabFragmentAdapter(
                    supportFragmentManager,
                    newFragmentList,
                    if (isNewDir) arrayOf("基本信息") else arrayOf("基本信息")
                )
            (getCachedView(R.id.activity_newdir_viewpager) as ViewPager).adapter = fragmentAdapter
        } else {
            // The page order swaps with the mode: a new folder opens on basic info, an existing
            // one on the attribute fields. The title array must follow the same order, because
            // TabLayout takes tab labels from the adapter.
            val newFragmentList = if (isNewDir) {
                listOf(newDirInfoFragment, customColumnFragment)
            } else {
                listOf(customColumnFragment, newDirInfoFragment)
            }
            // setup viewpager
            val fragmentAdapter =
                TabFragmentAdapter(
                    supportFragmentManager,
                    newFragmentList,
                    if (isNewDir) arrayOf("基本信息", "属性字段") else arrayOf("属性字段", "基本信息")
                )
            (getCachedView(R.id.activity_newdir_viewpager) as ViewPager).adapter = fragmentAdapter

        }

        // setup viewpager
        (getCachedView(R.id.activity_newdir_viewpager) as ViewPager).setCurrentItem(0)
        (getCachedView(R.id.activity_newdir_viewpager) as ViewPager).setOffscreenPageLimit(1)

        // setup tab layout
        (getCachedView(R.id.activity_newdir_tablayout) as TabLayout).run {

            setTabTextColors(
                resources.getColor(R.color.white),
                resources.getColor(R.color.white)
            )
            setSelectedTabIndicatorColor(resources.getColor(R.color.buttonOrange))
            // The height value is in pixels.
            setSelectedTabIndicatorHeight(10)

            addOnTabSelectedListener(this@NewDirInfoActivity)
            setupWithViewPager(getCachedView(R.id.activity_newdir_viewpager) as ViewPager)

        }

    }


    /**
     * Records the pending name and the edit flag that onConfirmClick reads when the back button is
     * pressed.
     */
    fun updateDirName(newInfo: String, idEdit: Boolean) {
        this.isEdit = idEdit
        newName = newInfo
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_dir)

        // "dirName" uses !!, so if the key is present it must hold a non-null string. The feature
        // type is read from the key "type"; without it, Marker is used.
        intent.getBundleExtra("dirInfo")?.let {
            if (it.containsKey("dirName")) {
                dirName = it.getString("dirName")!!
                if (dirName.isNotEmpty()) {
                    isNewDir = false
                }
            }
            if (it.containsKey("dirInfoBean")) {
                dirInfo = it.getSerializable("dirInfoBean") as DirInfoBean
            }
            if (it.containsKey("type")) {
                currentFeatureType = it.getSerializable("type") as FeatureType
            }

        }
        // Must run after the intent is parsed, because both init methods branch on dirName,
        // isNewDir and currentFeatureType.
        initActionBar()
        initView()
    }

    /**
     * A null bean closes the screen without saving columns. The cast holds only for a new folder,
     * the one case where the Done button that leads here is visible.
     */
    override fun sendStyleDirInfo(dirInfoBean: DirInfoBean?) {
        dirInfoBean?.let {
            (customColumnFragment as CustomColumnNoTimingFragment).saveCustomColumn(
                it.name,
                it.type
            )
        }
        finish()
    }

    /**
     * Memoizes findViewById per id; call clearViewCache if the content view is replaced, or stale
     * views will be returned.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(id: Int): View? {
        var containsView = viewCache[id]
        if (containsView == null) {
            // A null lookup is not cached, so a view that is missing now is searched for again on
            // the next call.
            containsView = findViewById(id)
            if (containsView != null) {
                viewCache[id] = containsView
            }
        }
        return containsView
    }
}
