// Stand-in for the view properties the Kotlin Android Extensions plugin (dropped in Kotlin 2) generated
// for layout dialog_column_enum.
package kotlinx.android.synthetic.main.dialog_column_enum.view

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.customview.SwapRecyclerView

val View.column_enum_recycler: SwapRecyclerView get() = findViewById(R.id.column_enum_recycler)
val View.column_enum_add: AppCompatButton get() = findViewById(R.id.column_enum_add)
val View.column_enum_sort: AppCompatButton get() = findViewById(R.id.column_enum_sort)
val View.column_enum_cancel: AppCompatTextView get() = findViewById(R.id.column_enum_cancel)
val View.column_enum_ok: AppCompatTextView get() = findViewById(R.id.column_enum_ok)
