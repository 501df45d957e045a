/*
 * Lists the .jpg files of a fixed external-storage folder as a four-column grid of Glide
 * thumbnails and reports thumbnail taps to the host activity. onAttach requires the host to
 * implement AlbumClickListener. onCreateView inflates the binding, fills imageList, and only then
 * builds the adapter over that same list. updateAlbum later refills the list in place and notifies
 * the adapter, so both always share one list. onDetach clears the listener, and taps after that
 * are ignored.
 */
package com.ralravo.project.tx_watercamerax.water_fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralravo.project.tx_watercamerax.R
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import com.ralravo.project.tx_watercamerax.binding.WaterFragmentAlbumBinding
import com.ralravo.project.tx_watercamerax.util.BubbleHelper
import com.ralravo.project.tx_watercamerax.water_activity.WaterActivity
import java.io.File

class WaterAlbumFragment : Fragment() {
    private lateinit var binding: WaterFragmentAlbumBinding
    //用于展示的缩略图
    private val imageList = arrayListOf<String>()
    //回调监听
    private var albumClickListener: AlbumClickListener? = null

    fun loadBitmap(imgpath: String?): Bitmap? {
        return BitmapFactory.decodeFile(imgpath)
    }
    private lateinit var thisview:View

    /**
     * Needs binding already inflated; the adapter is given imageList itself, so later in-place
     * refills show up after a notify.
     */
    private fun initAlbumAdapter() {
        //绑定adapter
        waterAlbumAdapter = object : BaseListAdapter<String>(context, imageList) {
            override fun getItemLayoutRes(viewType: Int): Int {
                return R.layout.water_adapter_album_item
            }

            override fun bindItem(holder: BaseViewHolder?, position: Int, imagePath: String) {
                if(holder==null)return
                //获取ImageView控件
                val albumImage = holder.getView(R.id.iv_album) as ImageView
                //加载缩略图
                if (imagePath.isNotEmpty()) {
                    val options: RequestOptions = RequestOptions()
                        .placeholder(R.drawable.water_camera_lonlat)
                        .override(200, 200)
                    Glide.with(this@WaterAlbumFragment.context!!)
                        .load(imagePath)
                        .apply(options)
                        .into(albumImage)
                }

                //点击监听
                holder.setViewClickListener(R.id.iv_album) {
                    // Position and path are captured at bind time and passed to the host with the
                    // tapped ImageView.
                    albumClickListener?.albumChose(position, albumImage, imagePath)
                }

            }
        }
        binding.recycleAlbum.layoutManager = GridLayoutManager(context, 4)
        binding.recycleAlbum.adapter = waterAlbumAdapter
        // The item click only shows a hint bubble, and only while helpMode is true and
        // helpModeLast is false.
        waterAlbumAdapter!!.setOnItemClickListener { view, _ ->
            // 帮助模式下提示可点击预览大图
            if (WaterActivity.helpMode && !WaterActivity.helpModeLast)
                BubbleHelper.showBubble(context, view, 0, true, "点击后可进行大图预览")
        }
    }
    private var waterAlbumAdapter: BaseListAdapter<String>? = null
    /**
     * On the first load the adapter does not exist yet, so needNotify is false; updateAlbum passes
     * true.
     */
    private fun initData(needNotify:Boolean){
        imageList.clear()
        val filepath = Environment.getExternalStorageDirectory().path + File.separator +
                "外业精灵/水印相机/"
        val file = File(filepath)
        val fils = file.listFiles()
        // listFiles returns null when the folder is missing or unreadable, so the list stays
        // cleared and no notify happens.
        if (fils != null) {
            for (f in fils) {
                var name = f.path
                // A case-sensitive substring test on the full path, so "x.JPG" is skipped.
                if(!name.contains(".jpg"))continue
                imageList.add(f.path)
            }
            if(needNotify)waterAlbumAdapter?.notifyDataSetChanged()
        }

    }

    fun updateAlbum(){
        initData(true)
    }

    private fun initView() {
        initData(false)
        initAlbumAdapter()
    }


    interface AlbumClickListener {
        fun albumChose(position: Int, imageView: ImageView, imagePath: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails fast with a RuntimeException.
        if(context is AlbumClickListener)
        albumClickListener = context
        else throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = WaterFragmentAlbumBinding.inflate(layoutInflater)
        // Must run after inflation because initAlbumAdapter reads binding.recycleAlbum.
        initView()
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        albumClickListener = null
    }
}
