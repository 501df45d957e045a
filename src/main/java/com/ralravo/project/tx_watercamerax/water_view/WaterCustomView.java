/*
 * A watermark element made of an icon and a text, inflated from a layout into this RelativeLayout,
 * with setters for the picture, text, sizes, margins and visibility. Every constructor inflates
 * the layout first, so the child references are set before any setter can run. Size and margin
 * setters change the inner layout's parameters, and getViewSize measures that layout through a
 * helper.
 */
package com.ralravo.project.tx_watercamerax.water_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralravo.project.tx_watercamerax.R;
import com.ralravo.project.tx_watercamerax.util.WaterUtils2;

public class WaterCustomView extends RelativeLayout {


    private Context context;
    private ImageView imageView;
    private TextView textView;
    private RelativeLayout layout;
    /**
     * Stored by setViewid but not read anywhere in this class.
     */
    private int viewId = 0;   //控件id
    public WaterCustomView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public WaterCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public WaterCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /** ---------------------------------------------------------- 初始化相关 ---------------------------------------------------------- */

    private void initView() {
        // Using this as the root attaches the inflated views to this view, so the findViewById
        // calls below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.water_local_layout, this);
        imageView = view.findViewById(R.id.iv_water_custom_image);
        textView = view.findViewById(R.id.tv_water_custom_text);
        layout = view.findViewById(R.id.lay_water_custom_view);
    }

    /** ---------------------------------------------------------- Get相关 ---------------------------------------------------------- */

    public ImageView getIv_water_custom_image() {
        return imageView;
    }

    public int[] getViewSize(){
        final int[] size = WaterUtils2.measureView(layout);
        return size;
    }

    /** ---------------------------------------------------------- Set相关 ---------------------------------------------------------- */

    public void setDefaultDrawable(){
        // Uses the same icon as source values 1 and 2.
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_lonlat));
    }

    /**
     * 设置水印图片
     * @param source
     */
    public void setDefaultDrawable(int source){
        // Sources 1 and 2 share one icon, and 7 and 11 share another. Any value outside 1–11
        // leaves the current image unchanged.
        switch (source){
            case 1:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_lonlat));
                break;
            case 2:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_lonlat));
                break;
            case 3:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_altitude));
                break;
            case 4:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_poi));
                break;
            case 5:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_time));
                break;
            case 6:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_lux));
                break;
            case 7:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_text));
                break;
            case 8:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_fangwei));
                break;
            case 9:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_shuipingjiao));
                break;
            case 10:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_fuyang));
                break;
            case 11:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_text));
                break;
            default:
                break;
        }
    }

    /**
     * 设置图片
     * @param id
     */
    public void setImageId(int id){
        // 0 is treated as "no resource" and leaves the current image in place.
        if (id!=0) imageView.setImageDrawable(context.getResources().getDrawable(id));
    }

    /**
     * 设置图片
     * @param url
     */
    public void setImagePath(String url){
        // Glide loads the image asynchronously and sets it into imageView when it is ready.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 设置 imageView 图片尺寸
     * @param scale
     */
    public void setImageSize(double scale){
        // Multiplies the current width and height and truncates the result. For example, 40 px ×
        // 1.5 gives 60, and 25 px × 0.5 gives 12.
        final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = (int) (lp.width*scale);
        lp.height = (int) (lp.height*scale);
    }

    /**
     * 设置文本
     * @param s
     */
    public void setText(String s){
        textView.setText(s);
    }

    /**
     * 设置文本颜色
     * @param color
     */
    public void setTextColor(int color){
        // color is a colour resource id, not an ARGB value, and it is resolved through the
        // resources.
        textView.setTextColor(context.getResources().getColor(color));
    }

    /**
     * 设置文本大小
     * @param size
     */
    public void setTextSize(float size){
        // TextView.setTextSize(float) interprets the size in sp.
        textView.setTextSize(size);
    }

    /**
     * 设置控件上下边距
     * @param before
     * @param after
     */
    public void setViewMargin(int before, int after){
        // Replaces the inner layout's parameters with new wrap-content ones, so a width or height
        // set earlier by setViewSize is lost. Call this before setViewSize.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, before, 0, after);
        layout.setLayoutParams(lp);
    }

    public void setViewSize(int width, int height){
            // 0 means "keep the current value". For example, setViewSize(200, 0) changes only the
            // width.
            final ViewGroup.LayoutParams lp = layout.getLayoutParams();
            if (width != 0) lp.width = width;
            if (height != 0) lp.height = height;
            layout.setLayoutParams(lp);
    }

    /**
     * 设置 textview imageview 是否显示
     * @param textIsVisible
     * @param imageIsVisible
     */
    public void setViewVisibility(Boolean textIsVisible, Boolean imageIsVisible){
        // The Boolean arguments are unboxed, so passing null throws a NullPointerException. GONE
        // also removes the view from the layout space.
        if (imageIsVisible){
            imageView.setVisibility(VISIBLE);
        }else{
            imageView.setVisibility(GONE);
        }
        if (textIsVisible){
            textView.setVisibility(VISIBLE);
        }else {
            textView.setVisibility(GONE);
        }
    }

    public void setViewid(int viewId) {
        this.viewId = viewId;
    }
}
