/*
 * Scans a directory tree in the background for files whose extension is in a filter, lists the
 * matches with checkboxes, and returns the checked paths to the caller. onCreate reads the root
 * path and the filter from the "autoInfo" bundle; init then sets the layout, wires the list and
 * buttons, and starts the scan job. The walk runs on a background coroutine and switches to the
 * main thread for each existing file, appending matches to fileList, the same list the adapter
 * shows. isContinue and scanJob let back, stop and onDestroy end the walk, and while the job is
 * active a popup is shown whenever the window gains focus.
 */
package com.ralravo.tools.tuxinfilepicker.storage

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralravo.tools.tuxinfilepicker.BaseActivity
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import com.ralravo.tools.tuxinfilepicker.R
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import com.ralravo.tools.tuxinfilepicker.bean.BeanArrays
import com.ralravo.tools.tuxinfilepicker.utils.Tools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class AutoScanActivity : BaseActivity() {


    /**
     * read from the "autoInfo" bundle extra under "currentFilePath"
     */
    private var currentFilePath: String? = null

    /**
     * read from the "autoInfo" bundle extra under "extensionFilter"
     */
    lateinit var extensionFilterArray: Array<String>


    /**
     * Built in initView directly over fileList, so rows appended by the scan come from the same
     * list object.
     */
    internal var mAdapter: BaseListAdapter<BeanArrays.FileBean>? = null


    /**
     * all file list
     */
    internal var fileList = ArrayList<BeanArrays.FileBean>()

    internal var popupWindow: PopupWindow? = null

    /**
     * Paths of checked rows in the order they were checked; sent back under
     * FilePickerConfig.resultExtraName.
     */
    private var selectedFilePath: ArrayList<String> = ArrayList()

    /**
     * Assigned in initData; back, stop and onDestroy cancel it, and onWindowFocusChanged tests
     * whether it is still active.
     */
    private var scanJob: Job? = null


    /**
     * Once back, stop or onDestroy clears this, every remaining entry at every depth is skipped
     * without recursing.
     */
    private var isContinue = true


    /**
     * fallback icon for files without a matching drawable
     */
    private var unKnowDrawable = R.drawable.file


    /**
     * recursively collects the files matching the extension filter
     */
    private suspend fun checkAllFile(parentFile: File): Boolean {
        // A root that is not a directory adds nothing; every path through this method returns
        // true.
        if (parentFile.isDirectory) {
            // listFiles gives null for an unreadable directory, which is then skipped silently.
            val fileArray = parentFile.listFiles() ?: return true
            for (it in fileArray) {
                if (isContinue) {
                    if (it.isDirectory) {
                        checkAllFile(it)
                    } else {
                        if (it.exists()) {
                            // File.extension is the text after the last dot, without the dot,
                            // compared case-sensitively: "a.tar.gz" gives "gz", and "a.PDF" does
                            // not match "pdf".
                            val matched = if (extensionFilterArray.contains(it.extension)) {
                                BeanArrays.FileBean(
                                    it.name, it.path, it.parent, null, false, true, false
                                )
                            } else {
                                null
                            }
                            // fileList is mutated only on the main thread, so the adapter never
                            // reads it mid-write; updateScanText runs for every existing file,
                            // matched or not, and this suspension is also where cancelling scanJob
                            // takes effect.
                            withContext(Dispatchers.Main) {
                                if (matched != null) {
                                    fileList.add(matched)
                                }
                                updateScanText()
                            }
                        }
                    }
                }
            }
        }
        return true
    }


    /**
     * init all data which need to init
     */
    private fun initData() {
        val rootDir = File(currentFilePath)
        fileList.clear()
        // GlobalScope is not bound to the activity lifecycle, which is why onDestroy cancels the
        // job explicitly.
        scanJob = GlobalScope.launch {
            checkAllFile(rootDir)
            // Reached only when the walk returns normally; a cancelled job throws at withContext
            // and skips this.
            withContext(Dispatchers.Main) {
                dismissPopup()
            }
        }
    }

    /**
     * init view
     */
    private fun initView() {
        findViewById<View>(R.id.action_bar).findViewById<AppCompatTextView>(R.id.action_bar_title).text =
            FilePickerConfig.title
        findViewById<View>(R.id.action_bar).findViewById<AppCompatTextView>(R.id.scan).visibility =
            View.INVISIBLE
        // Back stops the walk and finishes with RESULT_CANCELED, discarding any selection.
        findViewById<View>(R.id.action_bar).findViewById<AppCompatImageButton>(R.id.back)
            .setOnClickListener {
                isContinue = false
                if (scanJob?.isActive == true) {
                    scanJob?.cancel()
                }
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        mAdapter = object : BaseListAdapter<BeanArrays.FileBean>(this, fileList) {
            override fun getItemLayoutRes(viewType: Int): Int {
                return R.layout.item_file_check
            }

            override fun bindItem(holder: BaseViewHolder?, position: Int, item: BeanArrays.FileBean?) {
                if (item == null)
                    return
                holder?.setText(R.id.item_file_check_title, item.name)
                val checkbox = holder?.findView<AppCompatCheckBox>(R.id.item_file_check_checkbox)
                checkbox?.isChecked = item.isChecked
                if (item.isDir && !FilePickerConfig.dirSelectable) {
                    checkbox?.visibility = View.GONE
                } else {
                    checkbox?.visibility = View.VISIBLE
                }

                // The icon resource is looked up from the file extension among R.drawable; a
                // result of -1 or any exception falls back to unKnowDrawable.
                holder?.setImageDrawable(
                    R.id.item_file_check_image,
                    try {
                        val resId = Tools.getResId(
                            File(item.path).extension,
                            R.drawable::class.java
                        )
                        if (resId == -1) {
                            getDrawable(unKnowDrawable)
                        } else {
                            getDrawable(resId)
                        }
                    } catch (e: Exception) {
                        getDrawable(unKnowDrawable)
                    }
                )
            }


        }
        // Toggles the row: flips isChecked, redraws it, adds or removes the path and refreshes the
        // import label; tapping the same row twice adds then removes its path, leaving the count
        // unchanged.
        mAdapter?.setOnItemClickListener { _, position ->
            val bean = fileList[position]
            bean.isChecked = !bean.isChecked
            mAdapter?.notifyItemChanged(position)
            if (bean.isChecked) {
                selectedFilePath.add(bean.path)
            } else {
                selectedFilePath.remove(bean.path)
            }
            updateView()
        }
        findViewById<RecyclerView>(R.id.storage_recycler).adapter = mAdapter
        findViewById<RecyclerView>(R.id.storage_recycler).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Hidden because the results form one flat list with no parent directory to go back to.
        findViewById<AppCompatTextView>(R.id.storage_dir_back).visibility = View.GONE
        updateSearchInfoView()

        /**
         * confirm the selection
         */
        findViewById<AppCompatTextView>(R.id.importFile).setOnClickListener {
            val intent = Intent()
            intent.putExtra(FilePickerConfig.resultExtraName, selectedFilePath)
            // Success is reported as RESULT_FIRST_USER, not RESULT_OK, so callers must test for
            // that code.
            setResult(Activity.RESULT_FIRST_USER, intent)
            finish()
        }

        /**
         * cancel
         */
        findViewById<AppCompatTextView>(R.id.cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }


    /**
     * Layout must be set before initView looks up views, and the adapter must exist before
     * initData starts appending to fileList.
     */
    private fun init() {
        setContentView(R.layout.activity_storage)
        initView()
        initData()
    }


    private fun setPopupWindow() {
        // A focus gain during the scan replaces the popup shown before.
        popupWindow?.dismiss()
        // A fresh full-screen popup is built each time, anchored at the bottom of the coordinator
        // view.
        popupWindow = PopupWindow(this)
        val view = View.inflate(this, R.layout.popup_window, null)
        popupWindow!!.contentView = view
        popupWindow!!.elevation = 10f
        popupWindow!!.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow!!.animationStyle = R.style.PopupAnimation
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        // Left non-focusable.
        popupWindow!!.isFocusable = false
        popupWindow!!.showAtLocation(findViewById<LinearLayout>(R.id.coordinator), Gravity.BOTTOM, 0, 0)
        // Stop ends the walk and removes the popup but keeps the activity open with the matches
        // found so far.
        view.findViewById<AppCompatButton>(R.id.scan_stop_search).setOnClickListener {
            isContinue = false
            if (scanJob?.isActive == true) {
                scanJob?.cancel()
            }
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
                popupWindow = null
            }
        }
    }


    /**
     * shows how many files were found so far
     */
    internal fun updateSearchInfoView() {
        // The count shown is fileList.size, the number of matches found so far.
        findViewById<AppCompatTextView>(R.id.storage_dir)?.text =
            resources.getString(R.string.scanString, fileList.size.toString())
    }

    /**
     * Refreshes the import label with the number of checked paths.
     */
    private fun updateView() {
        findViewById<AppCompatTextView>(R.id.importFile)?.text =
            resources.getString(R.string.importString, selectedFilePath.size.toString())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "autoInfo" bundle is required: a missing bundle fails on !!, and a missing
        // "extensionFilter" array fails the non-null cast.
        val bun = intent.getBundleExtra("autoInfo")!!
        currentFilePath = bun.getString("currentFilePath", "")
        extensionFilterArray = bun.getStringArray("extensionFilter") as Array<String>
        init()
    }

    /**
     * Stops the walk, then posts the popup dismissal to the UI thread.
     */
    override fun onDestroy() {
        super.onDestroy()
        isContinue = false
        if (scanJob?.isActive == true) {
            scanJob?.cancel()
        }
        if (popupWindow != null && popupWindow!!.isShowing) {
            runOnUiThread {
                popupWindow!!.dismiss()
                popupWindow = null
            }
        }
    }

    /**
     * Each focus gain while the scan is active shows the popup again; setPopupWindow first
     * dismisses the previous one, so only one is visible.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            if (scanJob?.isActive == true) {
                runOnUiThread { setPopupWindow() }
            }
        }
    }
}
