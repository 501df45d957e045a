/*
 * Opens a dialog that edits the activity's distanceX. The shared dialogView is detached, prefilled
 * with the current value, and on confirm a positive number is stored under distanceX in the
 * distanceCamera preferences, copied into the activity and shown on the clicked view.
 */
package com.ralravo.project.txdistancecamera

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import java.util.Locale

/**
 * 设置应宽系数 distanceX 的弹窗，保存到 distanceCamera/distanceX
 */
class TaskDxClickListener(
    private val activity: Discamera_MainActivity,
    private val dialogView: View,
    private val editText: AppCompatEditText
) : View.OnClickListener {

    /**
     * The same dialogView and editText are reused on every click. The view is removed from the
     * container of its previous dialog before setView, because a view can have only one parent and
     * adding it again would throw.
     */
    override fun onClick(v: View) {
        (dialogView.parent as? ViewGroup)?.removeView(dialogView)
        editText.setText(activity.distanceX.toString())
        AlertDialog.Builder(activity).setTitle("设置应宽").setView(dialogView)
            .setPositiveButton("确定") { dialog, _ ->
                val dx = editText.text.toString().toFloatOrNull()
                // Empty text, unparsable text, zero and negatives are all rejected with a toast,
                // and the stored value stays unchanged.
                if (dx != null && dx > 0) {
                    // apply writes asynchronously; the activity field is updated right after, so
                    // later reads in this session do not wait for the disk write.
                    activity.getSharedPreferences("distanceCamera", Context.MODE_PRIVATE).edit()
                        .putFloat("distanceX", dx).apply()
                    activity.distanceX = dx
                    (v as TextView).text = activity.getString(
                        R.string.distance_task_dx_string, String.format(Locale.ROOT, "%.1f", dx)
                    )
                } else {
                    Toast.makeText(activity, "请输入大于0的数字", Toast.LENGTH_SHORT).show()
                }
                // Dismisses after both valid and invalid input, so a wrong entry needs a new
                // click.
                dialog.dismiss()
            }
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .create().show()
    }
}
