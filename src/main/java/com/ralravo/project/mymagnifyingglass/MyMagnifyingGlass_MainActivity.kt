/*
 * Inflates the magnifying glass layout and connects its MyMagnifyingGlass view to the image view
 * set as its target.
 */
package com.ralravo.project.mymagnifyingglass

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

/**
 * 放大镜：MyMagnifyingGlass 放大 AppCompatImageView 图层
 */
class MyMagnifyingGlass_MainActivity : AppCompatActivity() {
    /**
     * This field is assigned in onCreate, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var magnifyingGlass : MyMagnifyingGlass
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.magnifyingglass_activity_main)
        magnifyingGlass = findViewById(R.id.moveView)
        // Both views exist only once setContentView has inflated the layout.
        magnifyingGlass.setTargetView(findViewById<AppCompatImageView>(R.id.textview))
    }
}
