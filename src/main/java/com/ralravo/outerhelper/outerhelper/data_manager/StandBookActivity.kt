package com.ralravo.outerhelper.outerhelper.data_manager

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.ralravo.outerhelper.outerhelper.beans.StandBookBean
import com.ralravo.outerhelper.outerhelper.beans.postStandBookBean
import com.ralravo.outerhelper.outerhelper.beans.postStandIndexBook
import com.ralravo.outerhelper.outerhelper.databases.StandBookIndexDao
import databases.DataBasesTools
import org.greenrobot.eventbus.EventBus

/**
 * 台账：列出编辑页传来的台账表各行，选中一行把前两列作为名称和描述交回编辑页
 */
class StandBookActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val index = EventBus.getDefault().removeStickyEvent(postStandIndexBook::class.java)?.standBookIndexBean
        val rows = index?.let { StandBookIndexDao(this, DataBasesTools.getDbPath()).queryRows(it.resultName) } ?: emptyList()
        val values = rows.map { it.toList() }
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, values.map { it.joinToString("  ") })
        listView.setOnItemClickListener { _, _, position, _ ->
            val row = values[position]
            EventBus.getDefault().postSticky(postStandBookBean(StandBookBean(row.getOrElse(0) { "" }, row.getOrElse(1) { "" })))
            finish()
        }
        setContentView(listView)
    }
}
