/*
 * Lists one directory at a time under a root taken from the initInfo bundle, defaulting to the app
 * files directory. fileList is the adapter's backing list and is refilled by showDir.
 * selectedFilePath outlives directory changes and decides which rows show as checked. onItemClick
 * either opens a directory or toggles a selection, following the global single, multiple and
 * directory-selectable flags from FilePickerConfig.
 */
package com.ralravo.tools.tuxinfilepicker.storage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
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
import java.io.File

/**
 * 浏览一个目录：列出子目录和后缀在 extensionFilter 中的文件，勾选后导入。
 * 选中的路径放在 resultExtraName 下，以 RESULT_OK 返回；也可转到自动扫描。
 */
class StorageActivity : BaseActivity() {
    /**
     * onActivityResult matches on this code to recognise results coming back from
     * AutoScanActivity.
     */
    private val scanRequestCode = 10
    private lateinit var rootDir: File
    private lateinit var currentDir: File
    private lateinit var extensionFilter: Array<String>
    /**
     * Starts as the shared key from FilePickerConfig and is replaced in onCreate when the bundle
     * names another key.
     */
    private var resultExtraName = FilePickerConfig.resultExtraName
    /**
     * The same instance is handed to the adapter, so showDir clears and refills it in place
     * instead of replacing it.
     */
    private val fileList = ArrayList<BeanArrays.FileBean>()
    /**
     * Keeps selection order and survives navigation. showDir uses it to restore checkmarks when a
     * directory is shown again.
     */
    private val selectedFilePath = ArrayList<String>()
    private lateinit var adapter: BaseListAdapter<BeanArrays.FileBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty bundle, so each lookup below returns null and takes its
        // default.
        val bundle = intent.getBundleExtra("initInfo") ?: Bundle()
        rootDir = File(bundle.getString("rootPath") ?: filesDir.path)
        // Entries are compared with File.extension, which has no dot and is case-sensitive, so
        // "jpg" does not match photo.JPG.
        extensionFilter = bundle.getStringArray("extensionFilter") ?: emptyArray()
        bundle.getString("resultExtraName")?.let { resultExtraName = it }
        setContentView(R.layout.activity_storage)
        // initView has to run first because it creates the adapter that showDir notifies.
        initView()
        showDir(rootDir)
    }

    private fun initView() {
        val actionBar = findViewById<View>(R.id.action_bar)
        actionBar.findViewById<AppCompatTextView>(R.id.action_bar_title).text = FilePickerConfig.title
        actionBar.findViewById<AppCompatImageButton>(R.id.back).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        // Passes the directory currently shown, not the root, so the scan starts where the user
        // is.
        actionBar.findViewById<AppCompatTextView>(R.id.scan).setOnClickListener {
            val bundle = Bundle().apply {
                putString("currentFilePath", currentDir.path)
                putStringArray("extensionFilter", extensionFilter)
            }
            startActivityForResult(Intent(this, AutoScanActivity::class.java).putExtra("autoInfo", bundle), scanRequestCode)
        }
        adapter = object : BaseListAdapter<BeanArrays.FileBean>(this, fileList) {
            override fun getItemLayoutRes(viewType: Int) = R.layout.item_file_check

            override fun bindItem(holder: BaseViewHolder, position: Int, item: BeanArrays.FileBean) {
                holder.setText(R.id.item_file_check_title, item.name)
                val checkbox = holder.findView<AppCompatCheckBox>(R.id.item_file_check_checkbox)
                checkbox.isChecked = item.isChecked
                checkbox.visibility = if (item.selectable) View.VISIBLE else View.GONE
                // Each bind sets a new listener because holders are recycled across rows. The
                // checkbox passes -1 as position, which onItemClick treats as "toggle" rather than
                // "open" for a selectable directory.
                checkbox.setOnClickListener { onItemClick(item, -1) }
                // Looks up a drawable field named after the extension by reflection. A file ending
                // .pdf uses a field named pdf when one exists; directories and unknown extensions
                // get the generic file icon.
                val resId = if (item.isDir) -1 else Tools.getResId(File(item.path).extension, R.drawable::class.java)
                holder.setImageRes(R.id.item_file_check_image, if (resId == -1) R.drawable.file else resId)
            }
        }
        // Row taps pass a real position of 0 or more, so a directory row always opens.
        adapter.setOnItemClickListener { _, position -> onItemClick(fileList[position], position) }
        findViewById<RecyclerView>(R.id.storage_recycler).apply {
            layoutManager = LinearLayoutManager(this@StorageActivity)
            adapter = this@StorageActivity.adapter
        }
        findViewById<AppCompatTextView>(R.id.storage_dir_back).setOnClickListener {
            // Does nothing at rootDir, so this button never leads above the starting directory.
            if (currentDir != rootDir) currentDir.parentFile?.let { showDir(it) }
        }
        findViewById<AppCompatTextView>(R.id.importFile).setOnClickListener {
            // An empty selection still returns RESULT_OK, with an empty list.
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(resultExtraName, selectedFilePath))
            finish()
        }
        findViewById<AppCompatTextView>(R.id.cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        updateImportText()
    }

    /**
     * Directories open when they cannot be selected or when the row itself was tapped; only the
     * checkbox toggles a selectable directory. Files always toggle.
     */
    private fun onItemClick(bean: BeanArrays.FileBean, position: Int) {
        if (bean.isDir && (!FilePickerConfig.dirSelectable || position >= 0)) {
            showDir(File(bean.path))
            return
        }
        bean.isChecked = !bean.isChecked
        if (bean.isChecked) {
            if (!FilePickerConfig.multipleSelectable) {
                // In single mode the old selection is dropped even when it was made in another
                // directory, because the path list is cleared as a whole.
                fileList.forEach { if (it !== bean) it.isChecked = false }
                selectedFilePath.clear()
            }
            // A path is added only on an unchecked-to-checked change, and showDir restores checked
            // state from this list, so toggling alone never adds the same path twice.
            selectedFilePath.add(bean.path)
        } else {
            selectedFilePath.remove(bean.path)
        }
        // Redraws the full list because single mode may have unchecked other rows.
        adapter.notifyDataSetChanged()
        updateImportText()
    }

    /** 列出目录：先子目录，后符合后缀的文件，各按名字排序 */
    private fun showDir(dir: File) {
        currentDir = dir
        // listFiles returns null for unreadable or non-directory paths; that case shows an empty
        // list.
        val files = dir.listFiles() ?: emptyArray()
        fileList.clear()
        // Hidden directories are skipped, but files are filtered only by extension. Names are
        // sorted lowercased, so "b" and "A" list as A, b.
        files.filter { it.isDirectory && !it.isHidden }.sortedBy { it.name.lowercase() }.forEach {
            fileList.add(BeanArrays.FileBean(it.name, it.path, it.parent, null, true, FilePickerConfig.dirSelectable, it.path in selectedFilePath))
        }
        files.filter { it.isFile && extensionFilter.contains(it.extension) }.sortedBy { it.name.lowercase() }.forEach {
            // Files are always selectable, and size is read here once per listing.
            fileList.add(BeanArrays.FileBean(it.name, it.path, it.parent, it.length(), false, true, it.path in selectedFilePath))
        }
        findViewById<AppCompatTextView>(R.id.storage_dir).text = dir.path
        adapter.notifyDataSetChanged()
    }

    private fun updateImportText() {
        findViewById<AppCompatTextView>(R.id.importFile).text =
            resources.getString(R.string.importString, selectedFilePath.size.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 自动扫描确认的结果直接交回上一页
        if (requestCode == scanRequestCode && resultCode == Activity.RESULT_FIRST_USER && data != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
