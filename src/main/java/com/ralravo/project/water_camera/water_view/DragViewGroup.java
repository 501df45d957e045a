/*
 * Shows one watermark layer as a movable overlay: it inflates a fixed child layout and lists the
 * layer's WaterInsideViewBean rows in a non-scrolling RecyclerView. Touches become one-finger
 * drags, two-finger scaling and rotation, and quick taps that toggle an edit frame. setCustomView
 * must run first to bind the WaterOutViewBean and build the adapter; handleTouch then serves
 * touches on this view and those forwarded from the RecyclerView. On each press and move,
 * getUpdateWaterOutBean writes size and position back into the bean as percentages of maxWidth and
 * maxHeight, plus scale and rotation. The setSeatData overloads and refresh supply the location
 * and sensor values that bindItem writes into the rows.
 */
package com.ralravo.project.water_camera.water_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.r.r.c.l_2;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralravo.project.tx_common_util.adapter.CommonRecyclerAdapter;
import com.ralravo.project.tx_common_util.adapter.CommonViewHolder;
import com.ralravo.project.tx_common_util.util.DateUtil;
import com.ralravo.project.water_camera.R;
import com.ralravo.project.water_camera.listener.RefreshListener;
import com.ralravo.project.water_camera.util.WaterDataCache;
import com.ralravo.project.water_camera.util.ScreenUtil;
import com.ralravo.project.water_camera.util.JsonUtil;
import com.ralravo.project.water_camera.water_databean.WaterInsideViewBean;
import com.ralravo.project.water_camera.water_databean.WaterOutViewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnTouchListener so setCustomView can route the RecyclerView's touches into the
 * same handleTouch used by onTouchEvent. It implements RefreshListener so refresh can reload the
 * data.
 */
public class DragViewGroup extends RelativeLayout implements RefreshListener, View.OnTouchListener{
    private Context context;
    private static final String TAG = "TAG";
    /**
     * While this is false, handleTouch ignores every event and only reports the current edit flag.
     */
    private boolean canMove = true;
    //保存自定义DragViewGrop的集合
    private List<DragViewGroup> dragList = null;
    //手指按下时,时间戳, 根据抬起时获取时间戳判断是否是点击
    private long downTime = 0;
    private float viewY = 0;
    private float viewX = 0;
    private float dragWidth = 0.0f;
    private float dragHeight = 0.0f;
    /**
     * Reference size for the percentages in getUpdateWaterOutBean and for the pixel sizes in
     * setCustomView.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    private boolean parentMeasured = false;

    private RelativeLayout parentLayout, mouldLayout,changeLayout,moveBgLayout;
    private ImageView mainImage, removeImage, extraImage,changeImage;
    private TextView nameText;

    private RecyclerView recyclerView;
    private FragmentManager fragmentManager;
    private WaterOutViewBean waterOutViewBean;
    private float deltaX = 0.0f, deltaY = 0.0f;
    private float posX, posY;
    /**
     * scaleFactor is the pinch scale built up since construction and starts at 1. templateScale is
     * the bean's stored scale, applied by setCustomView for templates. savedScale freezes the
     * combined value when the view first reaches the 95% size limit.
     */
    private float scaleFactor = 1f, templateScale = 1f,savedScale = 1f,rotation;
    private int touchSlop;

    private boolean sizeLimited = false;//尺寸是否达到父布局的95%
    private boolean moved = false,scaled = false;
    /**
     * isTemplate selects template sizing and scaling in setCustomView, convert and
     * getUpdateWaterOutBean; setTemplate changes it without re-running setCustomView.
     */
    private boolean isTemplate = false,isTemAdd = false,editing = false;
    private Boolean isTap = true;
    private CommonRecyclerAdapter<WaterInsideViewBean> adapter = null;
    private Boolean saved = false;
    private boolean updating = false;
    /**
     * 0 means no gesture, 1 a one-finger drag after ACTION_DOWN, and 2 a two-finger scale and
     * rotate after ACTION_POINTER_DOWN; ACTION_POINTER_UP resets it to 0.
     */
    private int touchMode;
    private Location location = null;
    private float downX, downY, startSpan, startAngle;
    //复制 所带的数据
    private String lux = "0Lux", humidity = "0", pressure = "0", windSpeed = "0", dateText = "0";
    private int dragType = 0;
    private double altitude = 0, latitude = 0, longitude = 0;
    /**
     * Starts from the WaterDataCache default when the view is created, and bindItem falls back to
     * that default again if the title becomes empty.
     */
    private String titleText = WaterDataCache.INSTANCE.getDefaultTitle();
    //获取选择的位置信息
    private WaterInsideViewBean selectedBean = null;
    // 回调更新WaterOutViewBean
    private WaterOutUpdateListener waterOutListener = null;
    //按比例换算的像素宽高
    private int pixelWidth = 0,pixelHeight = 0;

    /**
     * This list is passed to the adapter when the adapter is first created. setCustomView clears
     * and refills this same list object rather than replacing it.
     */
    private List<WaterInsideViewBean> insideBeans = new ArrayList<>();

    public DragViewGroup(@NonNull Context context) {
        super(context, null);
        this.context = context;
        init(context);
    }

    public DragViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        init(context);
    }

    public DragViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * touch事件
     */
    private Boolean handleTouch(View v, MotionEvent event) {

        // The return value is the edit flag, not whether the event was handled. Outside edit mode
        // every event, including ACTION_DOWN, is reported as unconsumed.
        if (canMove) {
            //返回与动作相关联的遮罩模式；不同的按键动作值:ACTION_DOWN--第一个触点按下时, ACTION_POINTER_DOWN--非第一个触点按下时
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                // A new press starts a drag and a possible tap. downX and downY are in the
                // coordinates of the view that received the event, and they stay fixed for the
                // whole gesture.
                touchMode = 1;
                downX = event.getX();
                downY = event.getY();

                isTap = true;
                downTime = System.currentTimeMillis();
                //动态获取最大宽高,防止父布局尺寸未测量好
                if (!parentMeasured) {
                    // The parent's measured size overrides the bean's maxWidth and maxHeight once,
                    // on the first press that happens with a parent attached. With no parent, the
                    // bean's values stay.
                    ViewGroup parent = (ViewGroup) this.getParent();
                    if (parent != null) {
                        maxHeight = parent.getMeasuredHeight();
                        maxWidth = parent.getMeasuredWidth();
                        parentMeasured = true;
                    }
                }
                this.moved = true;
                // Clearing the deltas matters: the tap test on ACTION_UP and the isTap test on
                // ACTION_MOVE both read them, and a pinch never updates them.
                deltaX = 0.0f;
                deltaY = 0.0f;
                // Writes the current geometry into the bean at the start of the gesture, before
                // any movement.
                getUpdateWaterOutBean();
            }
            //ACTION_POINTER_DOWN--非第一个触点按下时
            else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) { //非第一个触点按下
                // These are the starting values for the pinch. Each move compares against them and
                // then overwrites them, so scaling and rotation build up step by step.
                touchMode = 2;
                startSpan = spanBetween(event);//初始的双指距离
                startAngle = angleBetween(event);//初始的双指角度，需要与移动中的角度求差值确定旋转角度
            }
            //返回与动作相关联的遮罩模式；不同的按键动作值:ACTION_MOVE--当检测到触点的物理位置移动时
            else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                this.moved = true;
                // For a drag, the finger's offset from the press point is added to the view's
                // current position. Because the view moves with it, the finger keeps the same
                // local offset: pressing at local x 50 and moving to local 58 shifts getX from 200
                // to 208, after which the finger is at local 50 again.
                if (touchMode == 1) {
                    float x = getX();
                    float y = getY();
                    deltaX = event.getX() - downX;
                    deltaY = event.getY() - downY;

                    float currentX = x + deltaX;
                    float currentY = y + deltaY;
                    // Offsets of 1 px or less on both axes leave the view where it is.
                    if (Math.abs(deltaX) > 1.0f || Math.abs(deltaY) > 1.0f) {
                        //移动过
                        posX = currentX;
                        posY = currentY;
                        setX(currentX);
                        setY(currentY);
                    }
                } else if (touchMode == 2) {
                    //放大 缩小
                    float scale = spanBetween(event) / startSpan;//随时都在算开始与当前双指距离的比例
                    // Scaling is incremental: with startSpan 200 and a current span of 220, scale
                    // is 1.1 and scaleFactor grows by 10%. startSpan is then reset to 220 for the
                    // next move.
                    scaleFactor = scaleFactor * scale;
                    startSpan = spanBetween(event);
                    if (scaleFactor != 1.0) {
                        //执行过缩放操作
                        scaled = true;
                    }
                    // Only scaleFactor is applied here, so the first pinch replaces the
                    // templateScale set in setCustomView. For example, a templateScale of 1.5
                    // followed by one 1.1 step shows a scale of 1.1.
                    setScaleX(scaleFactor);
                    setScaleY(scaleFactor);
                    //旋转
                    float angle = angleBetween(event) - startAngle;//双指间随时都在改变的角度与初始角度做差值，得出旋转角度
                    // angleBetween returns degrees in -180..180, and the change since the last
                    // move is added before startAngle is reset. Each check below removes at most
                    // one full turn per event (370 becomes 10, -365 becomes -5), so the rotation
                    // stays the same modulo 360.
                    rotation += angle;
                    startAngle = angleBetween(event);
                    if(rotation > 360){
                        rotation -= 360;
                    }
                    if(rotation < -360){
                        rotation += 360;
                    }
                    setRotation(rotation);
                }
                // isTap follows the latest drag offset. During a pinch, deltaX and deltaY keep
                // their last drag values (zero if no drag step happened), so a pinch alone leaves
                // isTap true.
                if (Math.abs(deltaX) > 1.0f || Math.abs(deltaY) > 1.0f) {
                    isTap = false;
                } else {
                    isTap = true;
                }
                // Every move pushes the new geometry into the bound bean.
                getUpdateWaterOutBean();
            }
            //ACTION_UP--松开触点时
            else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                //离开移动范围
                if (getY()<0){
                    // Only the top edge is corrected on release: a view dragged above the parent
                    // snaps back to y = 0, while x and the bottom edge are not limited here.
                    posY = 0f;
                    setY(posY);
                }

                // A tap needs both offsets under 1 px, a press shorter than 150 ms and isTap still
                // true. It then flips editing and shows or hides the edit frame.
                if (Math.abs(deltaX) < 1.0f && Math.abs(deltaY) < 1.0f) {
                    //点击事件
                    if (Math.abs(System.currentTimeMillis() - downTime) < 150 && isTap) {
                        editing = !editing;
                        setEditState(editing);
                    }
                }
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) { //两指松开
                // Lifting the second finger also ends the gesture for the remaining finger. With
                // mode 0, later moves neither drag nor scale until the next ACTION_DOWN.
                touchMode = 0;
            }

        }
        return editing;
    }

    /**
     * Returns the angle of the line from pointer 1 to pointer 0 in degrees, taken from atan2, so
     * it lies within -180..180. It needs at least two pointers.
     */
    private float angleBetween(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    //返回的角度文本格式
    private String formatDegree(double old) {
        // Formats a coordinate according to the angle format setting in WaterDataCache. The degree
        // format and any unknown setting give String.valueOf; the degree-minute format calls
        // JsonUtil.formatDegree with true, and the degree-minute-second format calls it with
        // false.
        String degree = String.valueOf(old);
        String angle = WaterDataCache.INSTANCE.getAngleFormat();
        switch (angle) {
            case "度格式":
                degree = String.valueOf(old);
                break;
            case "度分格式":
                degree = JsonUtil.formatDegree(old, true);
                break;
            case "度分秒格式":
                degree = JsonUtil.formatDegree(old, false);
                break;
        }
        return degree;
    }


    /**
     * Returns the straight-line distance between pointers 0 and 1 (offsets of 30 and 40 give 50).
     * It needs at least two pointers.
     */
    private float spanBetween(MotionEvent event) {
        //返回两个触点之间的距离
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Inflates custom_drag_viewgroup into this view and caches its children; every other method
     * that uses these fields relies on this having run.
     */
    private void init(Context context) {
        super.setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_drag_viewgroup, this);
        //获取ViewGroup
        parentLayout = (RelativeLayout) view.findViewById(R.id.cv_parent);
        mouldLayout = (RelativeLayout) view.findViewById(R.id.ray_water_mould);
        mainImage = (ImageView) view.findViewById(R.id.iv_iamge);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        removeImage = (ImageView) view.findViewById(R.id.iv_water_remove);
        changeImage = (ImageView) view.findViewById(R.id.iv_water_change);
        moveBgLayout = (RelativeLayout) view.findViewById(R.id.ray_water_move_bg);
        recyclerView = (RecyclerView) view.findViewById(R.id.water_recycleView);
        changeLayout = (RelativeLayout) view.findViewById(R.id.ray_water_change);

    }

    private boolean isVisibleRect(View view) {
        Rect rect = new Rect();
        boolean visible = view.getLocalVisibleRect(rect);
        return visible;
    }

    /**
     * Sets the icon to 40 times mDensity on both sides (2.0 gives 80 x 80 px) by editing the
     * existing layout params in place.
     */
    private void setIconSize(ImageView imageView, double mDensity) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = (int) (40 * mDensity);
        layoutParams.height = (int) (40 * mDensity);
    }

    /**
     * 按类型绑定单项的文本与图标
     */
    private void bindItem(int type, TextView itemText, ImageView itemIcon, WaterInsideViewBean item) {
        //水印 层文字
        if (type == 1) {
            // Type 1 is longitude and type 2 is latitude. The suffix comes from the sign alone and
            // the number keeps its sign, so -73.5 in degree format shows "-73.5 W". Each branch
            // writes the same text into item as well as onto the row.
            String strE = this.longitude < 0 ? " W" : " E";
            String tempStr = this.formatDegree(this.longitude);
            itemText.setText(tempStr + strE);
            item.setText(tempStr + strE);
        } else if (type == 2) {
            String strN = this.latitude < 0 ? " S" : " N";
            String tempStr = this.formatDegree(this.latitude);
            itemText.setText(tempStr + strN);
            item.setText(tempStr + strN);
        } else if (type == 3)

        {
            itemText.setText("" + altitude);
            item.setText("" + altitude);
        } else if (type == 4)

        {
            // An empty title falls back to the cache default, which is stored back into titleText.
            // The text width is capped at 14 ems.
            if (this.titleText.equals("")) {
                this.titleText = WaterDataCache.INSTANCE.getDefaultTitle();
            }
            itemText.setMaxEms(14);
            itemText.setText(this.titleText);
            item.setText(this.titleText);
        } else if (type == 5)

        {
            itemText.setText(dateText);
            item.setText(dateText);
        } else if (type == 6)

        {
            itemText.setText(lux);
            item.setText(lux);
        } else if (type == 7)

        {
            // Type 7 is user text: an empty value shows the placeholder string, but the item's own
            // text stays empty.
            String tempStr = item.getText();
            if ("".equals(tempStr)) {
                tempStr = "编辑文本";
            }
            itemText.setText(tempStr);
            item.setText(item.getText());
        } else if (type == 8)

        {
            itemText.setText(humidity);
            item.setText(humidity);
        } else if (type == 9)

        {
            itemText.setText(windSpeed);
            item.setText(windSpeed);
        } else if (type == 10)

        {
            itemText.setText(pressure);
            item.setText(pressure);
        }

        // The icon is chosen after the text. It is hidden when there is neither a resource id nor
        // a selected image, loaded from imagePath by Glide when isSelect is 1, or set from the
        // drawable resource when imageId is above 1. imageId 1 with isSelect 0 matches no branch
        // and keeps whatever convert already set.
        if (item.getImageId() == 0 && item.getIsSelect() == 0) {
            itemIcon.setVisibility(View.GONE);
        } else if (item.getIsSelect() == 1) {
            itemIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getImagePath()).into(itemIcon);
        } else if (item.getImageId() > 1) {
            itemIcon.setVisibility(View.VISIBLE);
            itemIcon.setImageDrawable(context.getResources().getDrawable(item.getImageId()));
        }
    }

    // 动态调整移动、删除框及父布局大小
    private void adjustLayout(){
        // Widens the container so the remove icon fits beside the content. With content 300 px
        // wide and an icon 40 px wide, parentLayout becomes 340, the dashed box and change area
        // 300, and the icon sits at x 300, 25 px from the top. Widths come from the first entry of
        // ScreenUtil.getViewSize.
        int otherWidth = ScreenUtil.getViewSize(removeImage)[0];

        int[] parentWH = ScreenUtil.getViewSize(parentLayout);
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
        params.width = parentWH[0] + otherWidth;

        //把作为虚线框的View宽度设置为内容宽度
        ViewGroup.LayoutParams bgParams = moveBgLayout.getLayoutParams();
        bgParams.width = params.width - otherWidth;

        ViewGroup.LayoutParams changeParams = changeLayout.getLayoutParams();
        changeParams.width = bgParams.width;
        removeImage.setX(params.width - otherWidth);
        removeImage.setY(25f);

    }

    @Override
    public void refresh() {
        // RefreshListener callback: reloads the cached location and sensor values, then redraws
        // the rows so bindItem writes the new texts.
        setSeatData();
        if( adapter != null)adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches forwarded from the RecyclerView go through the same handler, so dragging on the
        // rows moves this whole view.
        return handleTouch(view, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(null, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    //请求不允许拦截事件
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Binds a layer bean and computes pixel sizes. pixelWidth is maxWidth × width% / 100 in
     * integer math (1080 and 50 give 540). For templates, a width or height of 100% or more is cut
     * to 95% with its position set to 0, so 120% of 1080 gives 1026 px at x 0; smaller values take
     * their position from the bean's percentage.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setCustomView(WaterOutViewBean waterOutViewBean, boolean isTemplate) {
        this.isTemplate = isTemplate;
        this.waterOutViewBean = waterOutViewBean;
        List<WaterInsideViewBean> dataList = waterOutViewBean.getWaterInsideViewBeans();
        // The list is refilled in place, so the object passed to the adapter on the first call is
        // the one that gets updated.
        insideBeans.clear();
        insideBeans.addAll(dataList);
        int xRatioW = waterOutViewBean.getWidth();
        int yRatioH = waterOutViewBean.getHeight();
        maxWidth = waterOutViewBean.getMaxWidth();
        maxHeight = waterOutViewBean.getMaxHeight();
        templateScale = waterOutViewBean.getScale();
        rotation = waterOutViewBean.getRotation();
        pixelWidth = maxWidth * xRatioW / 100;
        pixelHeight = maxHeight * yRatioH / 100;
        setRotation(rotation);
        if (isTemplate){
            int trueWidth = xRatioW;
            if (xRatioW >= 100){
                trueWidth = 95;
                posX = 0F;
            }else posX = waterOutViewBean.getX() * maxWidth / 100;
            int trueHeight = yRatioH;
            if (yRatioH >= 100){
                trueHeight = 95;
                posY = 0F;
            }else posY = waterOutViewBean.getY() * maxHeight / 100;
            pixelWidth = trueWidth * maxWidth / 100;
            pixelHeight = trueHeight * maxHeight / 100;
            // Only templates get the stored scale here; other layers keep their current view
            // scale.
            setScaleX(templateScale);
            setScaleY(templateScale);
        }

        // Only the first call builds the adapter, layout manager, touch forwarding and layout
        // adjustment. Later calls just notify the existing adapter about the refilled list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CommonRecyclerAdapter<WaterInsideViewBean>(context, insideBeans) {

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.water_custom_layout;
                }

                @Override
                @SuppressLint("ResourceAsColor")
                protected void convert(CommonViewHolder holder, int position, WaterInsideViewBean item) {
                    ImageView itemIcon = (ImageView) holder.getView(R.id.iv_water_custom_image);
                    TextView itemText = (TextView) holder.getView(R.id.tv_water_custom_text);
                    RelativeLayout itemLayout = (RelativeLayout) holder.getView(R.id.lay_water_custom_view);

                    // isSelect 1 loads the picked image, imageId above 1 loads a drawable
                    // resource, and imageId 1 loads a per-type icon from ScreenUtil.setTypeIcon.
                    // bindItem then checks visibility again.
                    if (item.getIsSelect() == 1) {
                        Glide.with(context).load(item.getImagePath()).into(itemIcon);
                    } else if (item.getImageId() > 1) {
                        itemIcon.setVisibility(View.VISIBLE);
                        itemIcon.setImageDrawable(context.getResources().getDrawable(item.getImageId()));
                    } else if(item.getImageId() == 1){
                        itemIcon.setVisibility(View.VISIBLE);
                        ScreenUtil.setTypeIcon(context, itemIcon, item.getType());
                    } else {
                        itemIcon.setVisibility(View.GONE);
                    }
                    int iconWidth = item.getIconWidth();
                    // An icon size of 0 means unset and becomes 45 px.
                    if (iconWidth == 0) iconWidth = 45;
                    int iconHeight = item.getIconHeight();
                    if (iconHeight == 0) iconHeight = 45;
                    ViewGroup.LayoutParams params = itemIcon.getLayoutParams();
                    params.width = iconWidth;
                    params.height = iconHeight;
                    DragViewGroup.this.bindItem(item.getType(), itemText, itemIcon, item);
                    // A textColor of 0 means no colour resource, so the text falls back to white.
                    if (item.getTextColor() != 0)
                        itemText.setTextColor(context.getResources().getColor(item.getTextColor()));
                    else itemText.setTextColor(context.getResources().getColor(R.color.white));

                    // Templates use the stored text size as is, even 0. Other layers fall back to
                    // 12 sp when the size is 0 or negative.
                    if (isTemplate){
                        itemText.setTextSize(item.getTextSize());
                    }else{
                        if (item.getTextSize() > 0)
                            itemText.setTextSize(item.getTextSize());
                        else itemText.setTextSize(12f);
                    }
                }
            };
            // Vertical scrolling is switched off so the list cannot scroll itself; its touches go
            // to handleTouch through the listener set below.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setOnTouchListener(this);
            adjustLayout();
        }
    }

    public void setDesc(String description) {
        nameText.setText(description);
    }

    public void setDragHeight(float dragHeight) {
        this.dragHeight = dragHeight;
    }

    public void setDragList(List<DragViewGroup> dragList) {
        this.dragList = dragList;
    }

    public void setDragType(int type) {
        this.dragType = type;
    }

    public void setDragWidth(float dragWidth) {
        this.dragWidth = dragWidth;
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the edit controls reserved, so the layout size
     * does not change when editing toggles.
     */
    public void setEditState(boolean isEdit) {
        if (isEdit) {
            //当前处于编辑状态 显示垃圾桶
            changeLayout.setVisibility(View.VISIBLE);
            removeImage.setVisibility(View.VISIBLE);
            moveBgLayout.setBackground(context.getResources().getDrawable(R.drawable.water_shape_dotted_line_bg));
        } else {
            //不处于编辑状态 去掉垃圾桶
            changeLayout.setVisibility(View.INVISIBLE);
            removeImage.setVisibility(View.INVISIBLE);
            moveBgLayout.setBackground(context.getResources().getDrawable(R.color.transparents));
        }
    }

    public void setFragmentManager(FragmentManager manager) {
        this.fragmentManager = manager;
    }

    public void setImage(int id) {
        ImageView imageView = mainImage;
        // Loads the drawable resource through Glide with a bitmap transform into mainImage.
        Glide.with(context).load(id).apply(RequestOptions.bitmapTransform(new l_2())).into(imageView);
    }

    public void setIsUpdate(Boolean updating) {
        this.updating = updating;
    }

    public void setMove(Boolean moved) {
        this.moved = moved;
    }

    /**
     * A width or height of 0 leaves that dimension unchanged; other values are truncated to int.
     */
    public void setMoveBgSize(float width, float height){
        ViewGroup.LayoutParams bgParams = moveBgLayout.getLayoutParams();
        if (width != 0f) bgParams.width = (int) width;
        if (height != 0f) bgParams.height = (int) height;
    }

    /**
     * 移除当前View，并隐藏传入的BottomSheetBehavior
     */
    public void setRemoveClick(BottomSheetBehavior<RelativeLayout> bottomSheetBehavior) {
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties this view's content and removes it from dragList, but does not detach
                // this DragViewGroup from its own parent.
                parentLayout.removeAllViews();
                // 移除此DragViewGroup
                if (dragList != null && dragList.size() > 0) {
                    dragList.remove(DragViewGroup.this);
                }
                //隐藏BottomSheet
                if (bottomSheetBehavior != null) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });
    }

    public void setSave(Boolean save) {
        this.saved = save;
    }

    /**
     * Recomputes the bean from the live view and returns it, or returns null before setCustomView.
     * getWidth and getHeight are layout sizes that exclude scaleX, scaleY and rotation, so
     * pinching changes the stored scale but not the width and height percentages.
     */
    public WaterOutViewBean getUpdateWaterOutBean(){
        if (waterOutViewBean != null) {
            double width = this.getWidth();
            double height = this.getHeight();

            // Percentages are truncated (a width of 540 with a maxWidth of 1080 gives 50). A
            // maxWidth of 0 makes the division infinite, and the int cast then yields
            // Integer.MAX_VALUE.
            int percentageWidth = (int) (width / maxWidth * 100);
            int percentageHeight = (int) (height / maxHeight * 100);
            float percentX = getX() / maxWidth * 100;
            float percentY = getY() / maxHeight * 100;
            // A view above the preview is recorded at the top edge; a negative x is kept as is.
            if (percentY < 0) {
                //超出预览布局
                percentY = 0f;
            }
            // Reaching 95% in either direction freezes the scale. The first time it happens,
            // savedScale records templateScale × scaleFactor for templates (1.2 × 1.5 = 1.8) or
            // scaleFactor otherwise, and that value is stored until the size drops below 95%
            // again.
            if ( percentageHeight >= 95 ||  percentageWidth >= 95) {//临界值
                if (!sizeLimited) {
                    //第一次达到阈值时记录当前缩放
                    sizeLimited = true;
                    if (isTemplate){
                        savedScale = templateScale * scaleFactor;
                    }else savedScale = scaleFactor;
                }
            }else{
                sizeLimited = false;
            }
            waterOutViewBean.setHeight(percentageHeight);
            waterOutViewBean.setWidth(percentageWidth);
            waterOutViewBean.setX(percentX);
            waterOutViewBean.setY(percentY);
            waterOutViewBean.setMaxWidth(maxWidth);
            waterOutViewBean.setMaxHeight(maxHeight);
            waterOutViewBean.setRotation(rotation);

            if (sizeLimited)
                waterOutViewBean.setScale(savedScale);
            else {
                // Below the limit, a template stores templateScale until it has been pinched and
                // the raw scaleFactor after that; other layers store scaleFactor.
                if (isTemplate){
                    //模板
                    if (scaled)
                        waterOutViewBean.setScale(scaleFactor);
                    else waterOutViewBean.setScale(templateScale);

                }else waterOutViewBean.setScale(scaleFactor);
            }

            return waterOutViewBean;
        }
        return null;
    }

    public float getViewX(){
        return viewX;
    }

    public float getViewY(){
        return viewY;
    }

    public View getWaterMoveBg(){
        return moveBgLayout;
    }

    public int[] getWaterMoveBgSize() {
        return ScreenUtil.getViewSize(moveBgLayout);
    }

    public WaterOutViewBean getWaterOutViewBean(){
        return waterOutViewBean;
    }

    public View getWaterRecycleView() {
        return recyclerView;
    }

    public int[] getWaterRecycleViewSize() {
        return ScreenUtil.getViewSize(recyclerView);
    }

    public Boolean getSave() {
        return saved;
    }


    public float getDragHeight() {
        return dragHeight;
    }

    public boolean getMove(){
        return moved;
    }

    public int getDragType() {
        return dragType;
    }

    public float getDragWidth() {
        return dragWidth;
    }

    public boolean isTemAdd(){
        return isTemAdd;
    }

    public void setCanMove(boolean canMove){
        this.canMove = canMove;
    }

    public void setTemAdd(boolean isTemAdd){
        this.isTemAdd = isTemAdd;
    }

    public void setTemplate(boolean template){
        this.isTemplate = template;
    }

    public void setUpdateDialogClick(View.OnClickListener updateClick) {
        this.changeLayout.setOnClickListener(updateClick);
    }

    public void setViewX(float xNum){
        this.viewX = xNum;
    }

    public void setViewY(float yNum){
        this.viewY = yNum;
    }

    public void setWaterOutUpdateListener(WaterOutUpdateListener onWaterOutUpdate) {
        this.waterOutListener = onWaterOutUpdate;
    }

    public interface WaterOutUpdateListener {
        void onWaterOutUpdate(WaterOutViewBean waterBean);
    }

    /**
     * Loads everything from WaterDataCache, keeping the previous coordinates when there is no
     * cached location. Altitude is passed to ScreenUtil.round with 3 and latitude and longitude
     * with 8, and the date text gets a trailing space. The rows change only after the adapter is
     * notified, as refresh does.
     */
    public void setSeatData(){
        WaterDataCache tool = WaterDataCache.INSTANCE;
        Location location = tool.getLocation();
        this.location = location;
        if (location != null) {
            this.altitude = ScreenUtil.round(location.getAltitude(), 3);
            this.latitude = ScreenUtil.round(this.location.getLatitude(), 8);
            this.longitude = ScreenUtil.round(this.location.getLongitude(), 8);
        }

        lux = tool.getLux();
        humidity = tool.getHumidity();
        pressure = tool.getPressure();
        windSpeed = tool.getWindSpeed();

        titleText = tool.getTitle();
        dateText = DateUtil.INSTANCE.formatDate( System.currentTimeMillis() ) + " ";

    }

    //long double 字段double
    public void setSeatData(Double longitude, Double latitude, Double altitude, String lux, String humidity, String pressure, String windSpeed, String title){
        // The Double arguments are unboxed, so none of them may be null. An empty title keeps the
        // current one, and unlike the other overloads this one adds no trailing space to the date
        // text.
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lux = lux;
        this.humidity = humidity;
        this.pressure = pressure;
        this.windSpeed = windSpeed;
        if (!"".equals(title))
            titleText = title;
        dateText = "" + DateUtil.INSTANCE.formatDate(System.currentTimeMillis());
    }

    public void setSeatData( Location location, String l_temp, String humidity, String pressure, String windSpeed, String title ){
        // Takes the raw location values without rounding, and keeps the previous location and
        // coordinates when location is null. l_temp fills the lux text.
        if (location != null) {
            this.location = location;
            this.altitude =  location.getAltitude();
            this.latitude =  location.getLatitude();
            this.longitude = location.getLongitude();
        }
        lux = l_temp;
        this.humidity = humidity;
        this.pressure = pressure;
        this.windSpeed = windSpeed;

        if (!"".equals(title))
            titleText = title;
        dateText = DateUtil.INSTANCE.formatDate(System.currentTimeMillis()) + " ";
    }


}
