/*
 * Shows each string of the list as one spinner row using the platform's simple_spinner_item
 * layout.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.app.Activity
import android.widget.ArrayAdapter

class SpinnerStringAdapter(activity: Activity, list: List<String>) :
    ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list)
