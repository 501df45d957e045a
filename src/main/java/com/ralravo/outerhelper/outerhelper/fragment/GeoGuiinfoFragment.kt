/*
 * Shows a stored polyline's name, description, parent directory and computed length, and lets the
 * user edit the text and move the polyline to another directory. onCreateView binds the views,
 * then initData loads the bean from the fragment arguments and the directory list from the
 * database, and only after that can initPolylineLength read the polyline's points by its guid.
 * Choosing an existing directory or creating a new one follows the same steps: drop column info
 * under the old directory, broadcast "CustomLabelRefresh" with the new name, then update the bean
 * and label. sendCurrentData copies the edited text into the same bean and passes it to the
 * caller's callback.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.SingleSelectorItem
import com.ralravo.outerhelper.outerhelper.databases.DbDirHelper
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleSelectorPopWindow
import com.ralravo.project.tx_common_util.widget.ToastUtils
import databases.DataBasesTools
import java.util.UUID

class GeoGuiinfoFragment : Fragment(){

    /**
     * Read from the arguments in initData and changed in place by the directory handlers and
     * sendCurrentData, so the callback receives this same object.
     */
    private lateinit var polylineBean: PolylineBean
    private lateinit var db: DataBasesTools
    private lateinit var polylineName: ImageEdittext
    private lateinit var polylineDescription: AppCompatEditText
    private lateinit var polylineEditFolderW:RelativeLayout
    private lateinit var polylineEditFolder:TextView
    private  var mImageView: ImageView? = null
    private var mTextView : TextView? = null
    private lateinit var dirList: ArrayList<DirIndexBean>
    /**
     * Built from the names in dirList and extended when a directory is created, so the next popup
     * also offers the new entry.
     */
    private lateinit var dirNameList: ArrayList<SingleSelectorItem>
    private lateinit var polylineInfoLength: AppCompatEditText
    private var dirInfo: DirInfoBean? = null


    @SuppressLint("SetTextI18n")
    private fun bindPolylineToViews(){
        polylineName.setText(polylineBean.name)
        polylineName.setSelection(polylineBean.name.length)
        polylineEditFolder.text=polylineBean.parentDir
        polylineEditFolderW.setOnClickListener {
           showDirSelector()
        }
        polylineDescription.setText(polylineBean.description)
        polylineDescription.setSelection(polylineBean.description.length)

    }
    private fun showDirSelector() {
        // Picking the directory the polyline already belongs to does nothing; only a different
        // name triggers the move steps.
        val popWindow =SingleSelectorPopWindow(activity!!, dirNameList,object  :
            SingleSelectorPopWindow.OnItemSelectedListener{
            override fun onItemSelected(item: SingleSelectorItem) {
                if (polylineBean.parentDir != item.name){
                    // Must run before parentDir is reassigned below, because it reads the old
                    // directory from polylineBean.parentDir.
                    TableAndColumnHelper.deleteColumnInfo(activity!!, polylineBean.parentDir, polylineBean.guid, db);
                    val intent = Intent("CustomLabelRefresh")
                    intent.putExtra("dirName",item.name)
                    // Carries the new directory name under "dirName" so receivers can refresh that
                    // directory.
                    LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
                    polylineBean.parentDir = item.name
                    polylineEditFolder.text=polylineBean.parentDir
                }
            }
        },object :SingleSelectorPopWindow.OnDismissListener{
            override fun onDismiss() {

            }
        })
        popWindow.showHeader()
        // the header entry opens the dialog for a new directory
        popWindow.setHeaderClickListener{
            showCreateDirDialog()
        }

        popWindow.showAsDropDown(polylineEditFolder)
    }
    /**
     * Runs only the success path; on createSuccess it stores a new directory index and info row,
     * then moves the polyline into it exactly as a selection would.
     */
    private fun showCreateDirDialog():Unit{
          DbDirHelper.createNewParentDir(context!!,db,FeatureType.GeoGui,object  : DbDirHelper.CreateNewDirListener{
              override fun createSuccess(newName: String) {
                  // The UUID's dashes are removed, leaving 32 hex characters, so the guid is "W_"
                  // plus 32 characters and the index name is that guid plus "_index".
                  val guid= "W_" + UUID.randomUUID().toString().replace("-", "")
                  //新增自定义目录
                  db.saveDirIndex(DirIndexBean(newName,"存放未分类数据",FeatureType.GeoGui,guid,guid+"_index"))
                  dirNameList.add(SingleSelectorItem(newName))
                  // New directory info starts from the database defaults for outer colour, inner
                  // colour and line width.
                  val dirInfo = DirInfoBean(newName, "", newName, true,FeatureType.GeoGui,"",0,"","",
                      DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultLineWidth(),"",false)
                  db.saveDirInfo(dirInfo)
                  // Same ordering as in showDirSelector: clear the old directory's column info
                  // while parentDir still names it.
                  TableAndColumnHelper.deleteColumnInfo(activity!!, polylineBean.parentDir, polylineBean.guid, db);
                  val intent = Intent("CustomLabelRefresh")
                  intent.putExtra("dirName",newName)
                  LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
                  polylineBean.parentDir = newName
                  polylineEditFolder.text=polylineBean.parentDir
              }
          })
    }



    /**
     * Returns after a 2000 ms toast without calling the callback when the name field is empty; a
     * name of only spaces still passes.
     */
    fun sendCurrentData(callback: PolylineInfoCallBack){
        if (!checkEmpty()){
            ToastUtils.showDelayedToast(requireActivity(),"检查名称是否为空",2000)
            return
        }
        polylineBean.name = polylineName.text.toString()
        polylineBean.description = polylineDescription.text.toString()
        callback.getInfoPolyline(polylineBean)
    }
    /**
     * True when the name field holds at least one character.
     */
    private fun checkEmpty():Boolean{
        return polylineName.text.toString().isNotEmpty()
    }




    private fun initData(){
        var view = View.inflate(activity, R.layout.layout_microphone, null)
        mImageView =
            view.findViewById<View>(R.id.iv_recording_icon) as ImageView
        mTextView =
            view.findViewById<View>(R.id.tv_recording_time) as TextView
        db = DataBasesTools.getDataBase(context!!)
        // Throws if the arguments lack a serializable "polylineBean" entry or it is another type.
        polylineBean = arguments!!.getSerializable("polylineBean") as PolylineBean
        dirList = db.queryDirIndexByType(FeatureType.GeoGui)
        dirNameList= arrayListOf()

        // With no directories of this type the popup lists only its header entry for creating one.
        if (!dirList.isEmpty()){
            for (dirBean in dirList){
                dirNameList.add(SingleSelectorItem(dirBean.name))
            }
        }
        if (polylineBean.parentDir != null){
        db.queryDirInfoByType(FeatureType.GeoGui)}
        bindPolylineToViews()

    }
    @SuppressLint("SetTextI18n")
    private fun initPolylineLength(){
        // Points are taken in the order returned for this guid and built as longitude, latitude,
        // altitude.
        val lineList = db.queryGuiPoint(polylineBean.guid)

        val points: ArrayList<LSJPoint3d> = arrayListOf()
        for (guiBean in lineList){
            points.add(LSJPoint3d(guiBean.lontitude,guiBean.latitude,guiBean.altitude))
        }

        val totalLength: Double
        //计算折线总长度
        val polyline = LSJGeoPolyline3D()
        polyline.setPart(0, points.toTypedArray())
        // The result is shown as metres, switching to kilometres above 1000: 1500.0 becomes
        // "1.5000千米", while exactly 1000.0 stays "1000.000米".
        totalLength = polyline.getSpaceLength(true, 6378137.0)
        if (totalLength > 1000) {
            val resultStr =String.format("%.4f", totalLength / 1000)
            polylineInfoLength.setText("$resultStr"+"千米")
        } else {
            val resultStr = String.format("%.3f", totalLength)
            polylineInfoLength.setText("$resultStr"+"米")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views must be looked up before initData, since bindPolylineToViews writes into them.
        val view = View.inflate(context,R.layout.fragment_geogui_info, null)
        polylineName = view.findViewById(R.id.polyline_info_name)
        polylineDescription = view.findViewById(R.id.polyline_info_desc)
        polylineEditFolderW = view.findViewById(R.id.polyline_edit_folder_w)
        polylineEditFolder = view.findViewById(R.id.polyline_edit_folder)
        polylineInfoLength = view.findViewById(R.id.polyline_info_length)
        polylineName.setImageResource(
            resources.getDrawable(R.drawable.delete_nor2)
        )
        // The field's image acts as a clear button that empties the name.
        polylineName.setImageClickListener {clearPolylineName() }
        initData()
        // Runs after initData because it needs db and polylineBean to be set.
        initPolylineLength()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun clearPolylineName(){
        polylineName.setText("")
    }


    /**
     * Implemented by the caller of sendCurrentData to receive the updated bean after the name
     * check passes.
     */
    interface PolylineInfoCallBack{
        fun getInfoPolyline(polylineBean: PolylineBean)
    }

}
