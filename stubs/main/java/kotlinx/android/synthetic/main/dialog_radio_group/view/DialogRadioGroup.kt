// Stand-in for the view properties the Kotlin Android Extensions plugin (dropped in Kotlin 2) generated
// for layout dialog_radio_group.
package kotlinx.android.synthetic.main.dialog_radio_group.view

import android.view.View
import android.widget.RadioGroup
import com.ralravo.outerhelper.outerhelper.R

val View.sm_radio_group: RadioGroup get() = findViewById(R.id.sm_radio_group)
