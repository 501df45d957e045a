// Stand-in for the view properties the Kotlin Android Extensions plugin (dropped in Kotlin 2) generated
// for layout dialog_custom_column.
package kotlinx.android.synthetic.main.dialog_custom_column.view

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import com.ralravo.outerhelper.outerhelper.R

val View.dialog_export_type_spinner: AppCompatSpinner get() = findViewById(R.id.dialog_export_type_spinner)
val View.dialog_custom_name_edittext: AppCompatEditText get() = findViewById(R.id.dialog_custom_name_edittext)
val View.dialog_custom_name_default_edittext: AppCompatEditText get() = findViewById(R.id.dialog_custom_name_default_edittext)
val View.dialog_export_save: AppCompatTextView get() = findViewById(R.id.dialog_export_save)
val View.dialog_custom_cancel: AppCompatImageButton get() = findViewById(R.id.dialog_custom_cancel)
