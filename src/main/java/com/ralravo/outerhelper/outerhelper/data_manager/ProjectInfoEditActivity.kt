/*
 * Opens the project database at the given path and fills the two fields from its stored info. On
 * save it writes back only the description and worker, then closes the database and announces the
 * change.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.updateProjectInfo
import com.ralravo.project.tx_common_util.system.BaseActivity
import databases.DataBasesTools
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 修改任务信息：描述与采集人；保存后任务信息页重新读取（updateProjectInfo）
 */
class ProjectInfoEditActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_info_edit)
        // With no extra, the current database path is used.
        val projectName = intent.getStringExtra("projectName") ?: DataBasesTools.getCurrentDbPath()
        val db = DataBasesTools(this, projectName)
        val bean = db.queryProject(projectName)
        // If the project can't be read, the screen closes immediately.
        if (bean == null) {
            finish()
            return
        }
        // The title shows the file name without its extension, so /x/survey.db gives survey.
        findViewById<TextView>(R.id.actionbar_title).text = File(projectName).nameWithoutExtension
        findViewById<android.view.View>(R.id.actionbar_back).setOnClickListener { finish() }
        val des = findViewById<EditText>(R.id.project_edit_des).apply { setText(bean.description) }
        val worker = findViewById<EditText>(R.id.project_edit_worker).apply { setText(bean.worker) }
        findViewById<android.view.View>(R.id.project_edit_save).setOnClickListener {
            bean.description = des.text.toString()
            bean.worker = worker.text.toString()
            db.saveProjectInfo(bean)
            // The database is closed here, right after the write, on the save path.
            db.closeCurrentDataBases()
            // The event is sticky, so a screen that subscribes later still receives it.
            EventBus.getDefault().postSticky(updateProjectInfo())
            setResult(RESULT_OK)
            finish()
        }
    }
}
