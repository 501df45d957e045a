/*
 * Makes the bottom result sheet a third of the coordinator height, opens it if collapsed, sets the
 * heading selection from its state and binds the secondary search adapter to the result list.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralravo.outerhelper.outerhelper.R

class SecondaryResultSheetResizer(private val activity: MainActivity) {
  fun resize() {
    // Skipped entirely while the activity has no bottom-sheet behavior; the later non-null
    // assertions rely on this check.
    if (activity.bottomSheetBehavior != null) {
      val screenHeight: Int = activity.findViewById<CoordinatorLayout>(R.id.coordinator).height
      val holderView: ConstraintLayout = activity.findViewById(R.id.bottom_sheet)
      val holderParams: ViewGroup.LayoutParams = holderView.layoutParams
      // Integer division of the coordinator's measured height: 1800 px gives 600, 1000 px gives
      // 333, and an unmeasured view gives 0.
      holderParams.height = screenHeight / 3
      holderView.layoutParams = holderParams
      // Expands only from the collapsed state; other states are not touched.
      if (activity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
        activity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
      }
      // Checked after the possible expansion, so the heading is selected only if the state still
      // reads collapsed.
      activity.findViewById<ImageView>(R.id.bottom_heading).isSelected =
          activity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED
      activity.findViewById<RecyclerView>(R.id.bottom_view).adapter = activity.secondarySearchAdapter
    }
  }
}
