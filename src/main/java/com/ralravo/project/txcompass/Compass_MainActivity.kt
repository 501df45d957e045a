/*
 * Shows live readings from a TxCompassView and from TxGeology_Manager on one screen, and lets the
 * user switch between two compass modes and edit the magnetic declination. The activity listens to
 * the view's pitch, rotation and orientation callbacks, and to the manager's strike, dip and
 * declination callbacks, writing each value into a text view. The mode flag and the declination
 * live in the private "tx_compass" preferences and are read from there on every access, so the
 * menu, the geology panel and the dialog all share that one stored state. The activity lifecycle
 * is forwarded to the manager.
 */
package com.ralravo.project.txcompass

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.kyleduo.switchbutton.SwitchButton
import com.ralravo.project.txcompass.base.utils.isNumeric
import com.ralravo.txgeologycompasshelper.TxGeology_Manager

/**
 * 地理罗盘入口
 */
class Compass_MainActivity: AppCompatActivity(), TxCompassView.CompassListener {
    /**自定义罗盘对象**/
    private var myCompass: TxCompassView? = null

    //地理罗盘控件
    private val orientationText: AppCompatTextView by lazy {
        // Each view is looked up on first access, so none of these may be touched before
        // setContentView runs in onCreate, or the lookup finds nothing.
        findViewById<AppCompatTextView>(R.id.orientation_text)
    }
    private val angleText: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.angle_text)
    }
    private val pitchText: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.pitch_text)
    }
    private val rotationText: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.rotation_text)
    }
    private val switchBar: SwitchButton by lazy {
        findViewById<SwitchButton>(R.id.switch_bar)
    }
    private val changeButton: Button by lazy {
        findViewById<Button>(R.id.change_button)
    }
    //地理参数显示
    private val geologyInfoLayout:ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.txcompass_geologyinfo)
    }
    //磁偏角skey
    private val magdecKey = "mag_dec"
    private val stateKey = "compas_state"
    //罗盘状态 true地理罗盘，false自定义罗盘
    private var compassState = false
        get() {
            // The getter ignores the backing field and reads preferences on every access,
            // defaulting to false, so changing the mode only means writing the preference.
            return compassSharedP.getBoolean(stateKey,false)
        }

    private val magdec get(): Float{
        // Also read fresh from preferences each time, defaulting to 0f until the user saves a
        // value.
        return compassSharedP.getFloat(magdecKey, 0f)
    }
    //地理罗盘控件
    private val strikeText by lazy {
        findViewById<AppCompatTextView>(R.id.strike_text)
    }
    private val dipText by lazy {
        findViewById<AppCompatTextView>(R.id.dip_text)
    }
    private val magdecText by lazy {
        findViewById<AppCompatTextView>(R.id.magdec_text)
    }

    private val compassSharedP by lazy {
        getSharedPreferences("tx_compass", MODE_PRIVATE)
    }

    /**
     * 设置首页显示
     */
    private fun updateGeologyVisibility(){
        // The geology panel is visible only in geology mode (true) and takes no layout space
        // otherwise.
        geologyInfoLayout.visibility = if(compassState) View.VISIBLE else View.GONE
    }

    val TAG = "geologyTest"
    /**
     * 初始化罗盘
     */
    private fun setUpCompass(){
        myCompass = findViewById(R.id.my_compass)
        myCompass?.run {
            // Rotation starts enabled. Afterwards the switch's checked state turns it on or off.
            setCompassRotate(true)
            setCompassListener(this@Compass_MainActivity)
        }
        switchBar.setOnCheckedChangeListener {
            _, isChecked ->
            myCompass?.setCompassRotate(isChecked)
        }

        changeButton.setOnClickListener {
            myCompass?.changeCompass()
        }
    }

    //初始化地理罗盘
    private fun setUpGeology(){
        //设置磁偏角显示
        magdecText.setText("磁偏角:${magdec}°")
        // Each manager callback only reformats its value into the matching label.
        TxGeology_Manager.getInstance(this@Compass_MainActivity).setGeologyListener(object : TxGeology_Manager.CompassListener {
            override fun onStrikeChanged(strike:String) {
                strikeText.setText("倾向:${strike}°")
            }

            override fun onMagdecChanged(magdec:Float) {
                magdecText.setText("磁偏角:${magdec}°")
            }

            override fun onDipChanged(dip:String) {
                dipText.setText("倾角:${dip}°")
            }
        }, true)
        // Tapping the declination label opens a dialog that edits the stored value.
        magdecText.setOnClickListener {
            val editText = AppCompatEditText(this).apply {
                inputType = 80
            }.also {
                it.filters = arrayOf(InputFilter.LengthFilter(10))
            }
            // The field is prefilled with the stored value, for example "0.0" on first use.
            editText.setText(magdec.toString())
            AlertDialog.Builder(this).setTitle("设置当前磁偏角")
                .setMessage("磁偏角会影响倾向倾角计算").setView(editText
                ).setPositiveButton("保存"){dialog, which ->
                    val magdec = editText.text.toString()
                    // Only text accepted by isNumeric is saved, shown and passed to the manager.
                    // Anything else shows a toast, and the dialog closes in both cases.
                    if(magdec.isNumeric()){
                        compassSharedP.edit().putFloat(magdecKey, magdec.toFloat()).apply()
                        magdecText.setText("磁偏角:${magdec}°")
                        TxGeology_Manager.setMagdec(magdec.toFloat())
                    }else {
                        Toast.makeText(this, "输入磁偏角不是数字", Toast.LENGTH_SHORT).show()
                    }
                    dialog.dismiss()
                }.setNegativeButton("取消",fun (dialog: DialogInterface, which:Int) {
                dialog.dismiss()
            }).create().show()
        }
    }


    override fun onPitchChanged(info:String) {
        pitchText.setText("俯仰角:${info}")
    }

    override fun onRotationChanged(info: String) {
        rotationText.setText("旋转角:${info}")
    }

    override fun onOrientationChanged(orientation: String,angle:String) {
        // The orientation text is shown as given. The angle gets a degree sign appended.
        orientationText.setText("${orientation}")
        angleText.setText("${angle}°")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.compass_activity_main)
        setUpCompass()
        setUpGeology()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.run {
            // A null menu returns false, so no options menu is shown.
            menuInflater.inflate(R.menu.main,this)
        } ?: return false
        return true
    }



    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.run {
            if(itemId == R.id.compass_state){
                // apply() updates the in-memory preferences at once, so compassState on the next
                // lines already returns the new value. For example, false is written as true, and
                // then the icon becomes geology_sel and the panel becomes visible.
                compassSharedP.edit().putBoolean(stateKey, !compassState).apply()
                setIcon(if(!compassState) R.mipmap.custom_sel else R.mipmap.geology_sel)
                updateGeologyVisibility()
            }
        } ?: return false

        // A null item returns false. Every other item, including the toggle, falls through to the
        // superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        TxGeology_Manager.pause()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        menu?.run {
            // The icon and the panel visibility are rebuilt from the stored mode each time the
            // menu is prepared, so a mode chosen earlier is restored on launch.
            children.firstOrNull { it.itemId == R.id.compass_state }?.run {
                setIcon(if(!compassState) R.mipmap.custom_sel else R.mipmap.geology_sel)
            }
            updateGeologyVisibility()
        }?:return false
        return true
    }

    override fun onResume() {
        super.onResume()
        TxGeology_Manager.resume()
    }

    override fun onStart() {
        // The manager is started before super.onStart and stopped before super.onStop, and
        // onResume and onPause call resume and pause on it.
        TxGeology_Manager.start(this)
        super.onStart()
    }

    override fun onStop() {
        TxGeology_Manager.stop(this)
        super.onStop()
    }
}
