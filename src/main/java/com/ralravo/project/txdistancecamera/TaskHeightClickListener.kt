/*
 * Edits the activity's taskHeight through the same reused dialog view as the distance dialog.
 * isPixelMeasure switches the wording between target height and camera height, and a valid value
 * goes into the activity field and the clicked TextView.
 */
package com.ralravo.project.txdistancecamera

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText

/**
 * 设置相机高度（像素法时为目标高度）的弹窗
 */
class TaskHeightClickListener(
    private val activity: Discamera_MainActivity,
    private val dialogView: View,
    private val editText: AppCompatEditText
) : View.OnClickListener {

    override fun onClick(v: View) {
        (dialogView.parent as? ViewGroup)?.removeView(dialogView)
        editText.setText(activity.taskHeight.toString())
        // Computed once per click, so the title and the later result text both follow
        // isPixelMeasure as it was when the dialog opened, even if it changes while the dialog is
        // showing.
        val label = if (activity.isPixelMeasure) "目标高度" else "相机高度"
        AlertDialog.Builder(activity).setTitle("设置$label").setView(dialogView)
            .setPositiveButton("确定") { dialog, _ ->
                val height = editText.text.toString().toFloatOrNull()
                // Non-numbers, zero and negatives show a toast and keep the previous height.
                if (height != null && height > 0) {
                    // The number is shown as Float.toString, e.g. 1.5 or 2.0, with no fixed
                    // decimal places.
                    activity.taskHeight = height
                    (v as TextView).text = activity.getString(R.string.distance_task_string, "" + height, label)
                } else {
                    Toast.makeText(activity, "请输入大于0的数字", Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            }
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .create().show()
    }
}
