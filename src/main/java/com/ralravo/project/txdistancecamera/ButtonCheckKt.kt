/*
 * Marks a button as checked with blue text and as unchecked with black text.
 */
package com.ralravo.project.txdistancecamera

import android.graphics.Color
import androidx.appcompat.widget.AppCompatButton

fun AppCompatButton.setIsCheck(isCheck:Boolean){
    if (isCheck){
        setTextColor(Color.BLUE)
    }else{
        setTextColor(Color.BLACK)
    }
}
