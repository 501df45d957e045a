/*
 * Screen that shows activity_main and registers a compass listener with TxGeology_Manager, whose
 * callbacks format dip direction, magnetic declination and dip values into local strings; the
 * lifecycle callbacks forward start, resume, pause and stop to the manager.
 */
package com.ralravo.txgeologycompasshelper

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class TxGeologyMainActivity : AppCompatActivity() {
    val TAG = "geologyTest"
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        TxGeology_Manager.getInstance(this).setGeologyListener(object : TxGeology_Manager.CompassListener {
            override fun onStrikeChanged(value: String) {
                val message = "倾向是=$value"
            }
            
            override fun onMagdecChanged(magdec: Float) {
                val message = "磁偏角是=$magdec"
            }
            
            override fun onDipChanged(value: String) {
                val message = "倾角是=$value"
            }
        }, true)
    }
    
    override fun onPause() {
        super.onPause()
        TxGeology_Manager.pause()
    }
    
    override fun onResume() {
        super.onResume()
        TxGeology_Manager.resume()
    }
    
    override fun onStart() {
        // Each manager call runs before the matching super call in onStart and onStop, but after
        // it in onResume and onPause.
        TxGeology_Manager.start(this)
        super.onStart()
    }
    
    override fun onStop() {
        TxGeology_Manager.stop(this)
        super.onStop()
    }
}
