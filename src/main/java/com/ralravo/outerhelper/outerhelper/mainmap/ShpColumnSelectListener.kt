/*
 * Keeps a layer's titleColumn in step with a spinner of field names.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner
import com.ralravo.outerhelper.outerhelper.beans.LayerItemBean
import databases.DataBasesTools

class ShpColumnSelectListener(private val bean: LayerItemBean, private val spinner: AppCompatSpinner, private val fieldList: ArrayList<String>, private val layers: List<LayerItemBean>) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes fieldList, so the spinner must be filled from the same list in the same
        // order.
        bean.titleColumn = fieldList[position]
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // With no column stored, a null title becomes empty and marker icons of all the given
        // layers are cleared.
        if (bean.titleColumn.isNullOrEmpty()) {
            bean.titleColumn = ""
            DataBasesTools.clearLayerMarkerIcon(layers)
        } else {
            // Otherwise the spinner is moved back to the stored column.
            val index = fieldList.indexOf(bean.titleColumn.toString())
            spinner.setSelection(index)
        }
    }

}
