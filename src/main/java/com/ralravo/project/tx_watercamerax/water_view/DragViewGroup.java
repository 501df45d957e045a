/*
 * A watermark box that the user can drag and pinch-scale. It shows a vertical list of watermark
 * items such as coordinates, altitude, place, time, light, orientation angles and custom text, and
 * it mirrors its position, size and scale as percentages of the parent into a WaterOutViewBean.
 * setCustomView binds the bean and builds a BaseListAdapter whose bindItem calls applyItemData.
 * applyItemData reads the strings and numbers stored earlier by the setSeatData overloads. Touches
 * on the box (onTouchEvent) and on its inner list (onTouch) both run handleTouch, which moves,
 * scales or toggles edit mode and calls getUpdateWaterOutBean to write the layout back into the
 * bean.
 */
package com.ralravo.project.tx_watercamerax.water_view;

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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ralravo.project.tx_watercamerax.R;
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter;
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder;
import com.ralravo.project.tx_watercamerax.listener.DoneListener;
import com.ralravo.project.tx_watercamerax.util.DataUtils;
import com.ralravo.project.tx_watercamerax.util.TimeUtils;
import com.ralravo.project.tx_watercamerax.util.WaterConfig;
import com.ralravo.project.tx_watercamerax.util.WaterUtils2;
import com.ralravo.project.tx_watercamerax.water_databean.WaterInsideViewBean;
import com.ralravo.project.tx_watercamerax.water_databean.WaterOutViewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DoneListener so onDone can reload data from WaterConfig, and OnTouchListener so
 * touches on the inner RecyclerView feed the same gesture logic as touches on the box.
 */
public class DragViewGroup extends RelativeLayout implements DoneListener, View.OnTouchListener {

    private static final String TAG = "TAG";
    /**
     * When false, handleTouch returns at once, so no drag, zoom or edit toggle happens.
     */
    private boolean canMove = true;
    public List<DragViewGroup> dragList = null;
    /**
     * 最小滑动距离
     */
    private int touchSlop;
    /**
     * Accumulated in degrees during two-finger moves, starting from the bean's rotation in
     * setCustomView, and folded back by 360 whenever it passes +360 or -360.
     */
    private float rotation;

    // 最多两个触摸点
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * DRAG on the first finger down, ZOOM on a second finger down, NONE on any pointer up; after
     * NONE, the remaining finger neither drags nor zooms until a new first-finger down.
     */
    private int touchMode;

    /**
     * Compared with the up time to detect a tap shorter than 150 ms.
     */
    private long touchDownTime = 0;
    /**
     * Local coordinates of the down event; the view is moved under the finger, so each MOVE
     * compares against this fixed local point rather than a screen position.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Inflated container whose width layoutWidgets widens to make room for the remove button.
     */
    public RelativeLayout parentLayout;
    private RelativeLayout waterMouldLayout;
    private ImageView imageView;
    private TextView nameText;

    private ImageView removeButton;
    private ImageView changeButton;
    private RelativeLayout moveBgLayout;
    private RelativeLayout changeLayout;
    private ImageView previewImage;
    private RecyclerView recyclerView;


    /**
     * 控件在父容器中Y点坐标值
     */
    private float viewY = 0;
    /**
     * 控件在父容器中X点坐标值
     */
    private float viewX = 0;
    /**
     * 控件在父容器中的宽度
     */
    private float dragWidth = 0;
    /**
     * 控件在父容器中的高度
     */
    private float dragHeight = 0;

    /**
     * 父容器的最大宽度
     */
    private int maxWidth = 0;
    /**
     * 父容器的最大高度
     */
    private int maxHeight = 0;

    /**
     * 标记父容器是否已经设定过最大宽度和高度
     */
    private boolean parentMeasured = false;

    /**
     * 手指移动时相对于起始位置的 x、y轴方向的偏移值
     */
    private float moveDeltaX = 0;
    private float moveDeltaY = 0;

    /**
     * 单指拖动时控件的新位置
     */
    private float posX;
    private float posY;

    /**
     * 双指旋转时，两个触点初始间距和初始角度
     */

    private float initialPinchDistance;
    private float initialAngle;

    /**
     * 缩放倍数，用于判断该控件是否已经历过变大或缩小的操作
     */
    private float scale = 1.0f;
    /**
     * Scale frozen at the moment the box first reaches 95% of the parent's width or height;
     * reported instead of the live scale until the box shrinks below that.
     */
    private float scaleBase = 1.0f;
    /**
     * True while the box is at or above the 95% threshold, so scaleBase is captured only once per
     * crossing.
     */
    private boolean scaleApplied = false;

    /**
     * Set true on every down and move; read and reset from outside through getMove and setMove.
     */
    private boolean moved = false;
    /**
     * Sticks at true after any zoom move that leaves scale different from 1; for templates it
     * makes the bean report the live scale instead of templateScale.
     */
    private boolean scaled = false;
    private boolean isTemplate = false;

    private boolean temAdd = false;
    private boolean editing = false;
    private Boolean isClick = true;
    private BaseListAdapter adapter = null;
    private Boolean save = false;
    private boolean isUpdate = false;

    private Location location = null;
    /**
     * Display strings shown until one of the setSeatData overloads replaces them.
     */
    private String lightText = "0Lux";
    private String azimuthText = "0";
    private String pitchText = "0";
    private String rollText = "0";
    private String timeText = "0";
    private Context context;
    private int dragType = 0;
    private double altitude = 0.0;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * The two overloads that take a position replace this only with a non-empty string; the
     * no-argument overload copies the config address as is, and applyItemData type 4 restores this
     * fail message if it is empty.
     */
    private String placeText = WaterConfig.INSTANCE.getLocationFailMessage();
    private WaterInsideViewBean selectedBean = null;
    private FragmentManager fragmentManager;
    /**
     * The bound bean's scale; setCustomView applies it to a template box through setScaleX and
     * setScaleY.
     */
    private float templateScale = 1f;
    private WaterOutUpdateListener waterOutListener = null;
    private WaterOutViewBean waterOutViewBean;
    /**
     * Pixel size derived from the bean's percentages, using integer maths with the multiplication
     * first: 40% of a 1080 px parent gives 40 * 1080 / 100 = 432.
     */
    private int scaledWidth = 0;
    private int scaledHeight = 0;

    /**
     * Backing list handed once to the adapter; setCustomView clears and refills this same
     * instance, so the existing adapter sees the new items after notifyDataSetChanged.
     */
    private List<WaterInsideViewBean> insideViewBeans = new ArrayList<>();

    /**
     * The only constructor that calls initView, so it is the one that inflates the layout and
     * looks up the child views.
     */
    public DragViewGroup(@NonNull Context context) {
        super(context, null);
        // Must be assigned before initView, which reads this.context rather than its parameter.
        this.context = context;
        initView(context);
    }

    public DragViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DragViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The v argument is not read, so onTouchEvent can pass null. A down event is always consumed
     * so the rest of the gesture is delivered; other events return the edit flag. When moving is
     * disabled, nothing changes and the current edit flag is returned.
     */
    private Boolean handleTouch(View v, MotionEvent event) {
        if (!canMove) return editing;

        // ACTION_MASK removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            touchMode = DRAG;
            touchDownX = event.getX();
            touchDownY = event.getY();
            isClick = true;
            touchDownTime = System.currentTimeMillis();
            // The parent size is read on the first down because the parent has been measured by
            // then; it stays cached afterwards. With no parent the flag stays false and the read
            // is tried again on the next down.
            if (!parentMeasured) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    maxHeight = parent.getMeasuredHeight();
                    maxWidth = parent.getMeasuredWidth();
                    parentMeasured = true;
                }
            }
            moved = true;
            moveDeltaX = 0;
            moveDeltaY = 0;
            // Writes the current layout into the bean at the start of each gesture.
            getUpdateWaterOutBean();
            return true;
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            touchMode = ZOOM;
            // Baselines for the pinch: later ZOOM moves scale by the ratio to this distance and
            // rotate by the change from this angle.
            initialPinchDistance = pinchDistance(event);
            initialAngle = calcAngle(event);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            moved = true;
            if (touchMode == DRAG) {
                // These locals hide the viewX and viewY fields, so dragging never changes those
                // fields.
                float viewX = this.getX();
                float viewY = this.getY();
                // Because the view follows the finger, each MOVE yields only the step since the
                // last repositioning. For example, a down at local x 50 followed by the finger
                // moving 10 px right gives x 60 and a delta of 10; after setX shifts the view 10
                // px, the same finger position reads as 50 again.
                moveDeltaX = event.getX() - touchDownX;
                moveDeltaY = event.getY() - touchDownY;
                // Ignores moves of 1 px or less so small jitter does not shift the box.
                if (Math.abs(moveDeltaX) > 1 || Math.abs(moveDeltaY) > 1) {
                    posX = viewX + moveDeltaX;
                    posY = viewY + moveDeltaY;
                    setX(posX);
                    setY(posY);
                }
            } else if (touchMode == ZOOM) {
                // The stored scale is multiplied by the ratio of the current finger distance to
                // the distance at the second finger's down. For example, 100 px growing to 150 px
                // gives ×1.5. The points are in this view's scaled frame, so the current distance
                // is already divided by the scale set so far and the ratios do not compound.
                scale = scale * pinchDistance(event) / initialPinchDistance;
                if (scale != 1) {
                    scaled = true;
                }
                setScaleX(scale);
                setScaleY(scale);
                float currentAngle = calcAngle(event);
                // The change since the previous event is added, and then initialAngle is reset to
                // the current angle, so each move adds only its own step; going from 30° to 35°
                // adds 5.
                rotation = rotation + currentAngle - initialAngle;
                initialAngle = currentAngle;
                if (rotation > 360) {
                    rotation -= 360;
                }
                if (rotation < -360) {
                    rotation += 360;
                }
            }
            // During ZOOM the move deltas are not updated and keep their values from the last drag
            // step, which are reset to 0 on down, so a pure pinch leaves isClick true.
            if (Math.abs(moveDeltaX) > 1 || Math.abs(moveDeltaY) > 1) {
                isClick = false;
            } else {
                isClick = true;
            }
            // Every move writes the new position, size and scale into the bean.
            getUpdateWaterOutBean();
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // Only the top edge is clamped. getUpdateWaterOutBean separately floors a negative y
            // percentage at 0, so the bean agrees with this clamp even though it is not refreshed
            // here.
            if (getY() < 0) {
                posY = 0;
                setY(posY);
            }
            // A tap needs both deltas under 1 px and an up within 150 ms of the down; for example,
            // a down at 1000 ms and an up at 1120 ms gives 120 ms and toggles edit mode, which
            // shows or hides the controls.
            if (Math.abs(moveDeltaX) < 1 && Math.abs(moveDeltaY) < 1) {
                long touchUpTime = System.currentTimeMillis();
                if (Math.abs(touchUpTime - touchDownTime) < 150) {
                    if (isClick) {
                        editing = !editing;
                        setEditState(editing);
                    }
                }
            }
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            touchMode = NONE;
        }
        return editing;
    }

    /**
     * 计算两个触点连线的角度
     *
     * @param event
     * @return
     */
    private float calcAngle(MotionEvent event) {
        // Reads pointers 0 and 1, so it is called only on a second-finger down or while in ZOOM;
        // atan2 gives an angle between -180° and 180°.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 格式化经纬度
     *
     * @param s
     */
    private String formatCoordinate(double s) {
        // If the configured format matches none of the cases, the plain decimal string is kept.
        String ss = String.valueOf(s);
        switch (WaterConfig.INSTANCE.getLonLatFormat()) {
            case "度格式":
                ss = String.valueOf(s);
                break;
            case "度分格式":
                // The boolean passed to DataUtils.formatDegrees selects degree-minute (true) or
                // degree-minute-second (false).
                ss = DataUtils.formatDegrees(s, true);
                break;
            case "度分秒格式":
                ss = DataUtils.formatDegrees(s, false);
                break;
        }
        return ss;
    }

    private float pinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between pointers 0 and 1; offsets of 3 and 4 give 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    private void initView(Context context) {
        setClickable(true);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        // Inflates with this as the root, so the layout's children attach directly to this group
        // and view refers to this.
        View view = LayoutInflater.from(this.context).inflate(R.layout.custom_drag_viewgroup, this);
        parentLayout = view.findViewById(R.id.cv_parent);
        waterMouldLayout = view.findViewById(R.id.ray_water_mould);
        imageView = view.findViewById(R.id.iv_iamge);
        nameText = view.findViewById(R.id.tv_name);
        removeButton = view.findViewById(R.id.iv_water_remove);
        changeButton = view.findViewById(R.id.iv_water_change);
        moveBgLayout = view.findViewById(R.id.ray_water_move_bg);
        recyclerView = view.findViewById(R.id.water_recycleView);
        changeLayout = view.findViewById(R.id.ray_water_change);
    }


    /**
     * getLocalVisibleRect returns false when no part of the view is visible.
     */
    private boolean isVisibleOnScreen(View view) {
        Rect rect = new Rect();
        return view.getLocalVisibleRect(rect);
    }

    /**
     * 按比例设置图标尺寸
     */
    private void setIconSize(ImageView view, double ratio) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The icon side is 40 px scaled by ratio; a ratio of 1.5 gives 60.
        layoutParams.width = (int) (ratio * 40);
        layoutParams.height = layoutParams.width;
    }


    @Override
    public void onDone() {
        // Reloads values from WaterConfig, then rebinds every row so applyItemData writes the
        // fresh text.
        setSeatData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public float getDragHeight() {
        return dragHeight;
    }

    public int getDragType() {
        return dragType;
    }

    public float getDragWidth() {
        return dragWidth;
    }

    public boolean getMove() {
        return moved;
    }

    public Boolean getSave() {
        return save;
    }

    /**
     * 计算view 宽和 高的百分比
     *
     * @return
     */
    public WaterOutViewBean getUpdateWaterOutBean() {
        if (waterOutViewBean != null) {
            double width = this.getWidth();
            double height = this.getHeight();
            // Width and height percentages are truncated to int, and x and y are kept as float
            // percentages. getWidth is the unscaled layout size, so scaleX and scaleY do not enter
            // here. For example, 540 px in a 1080 px parent gives 50.
            int widthPercent = (int) (width / maxWidth * 100);
            int heightPercent = (int) (height / maxHeight * 100);
            float xPercent = getX() / maxWidth * 100;
            float yPercent = getY() / maxHeight * 100;
            if (yPercent < 0) yPercent = 0;
            // Reaching 95% on either axis freezes the scale once; templates store it multiplied by
            // templateScale.
            if (heightPercent >= 95 || widthPercent >= 95) {
                if (!scaleApplied) {
                    scaleApplied = true;
                    if (isTemplate) {
                        scaleBase = scale * templateScale;
                    } else {
                        scaleBase = scale;
                    }
                }
            } else {
                scaleApplied = false;
            }
            waterOutViewBean.setHeight(heightPercent);
            waterOutViewBean.setWidth(widthPercent);
            waterOutViewBean.setX(xPercent);
            waterOutViewBean.setY(yPercent);
            waterOutViewBean.setMaxWidth(maxWidth);
            waterOutViewBean.setMaxHeight(maxHeight);
            // Reports the frozen scale at the threshold. Otherwise a template reports its live
            // scale after any pinch and templateScale before one, and a non-template always
            // reports its live scale.
            if (scaleApplied) {
                waterOutViewBean.setScale(scaleBase);
            } else if (isTemplate) {
                if (scaled) {
                    waterOutViewBean.setScale(scale);
                } else {
                    waterOutViewBean.setScale(templateScale);
                }
            } else {
                waterOutViewBean.setScale(scale);
            }
            return waterOutViewBean;
        }
        return null;
    }

    public float getViewX() {
        return viewX;
    }

    public float getViewY() {
        return viewY;
    }

    public View getWaterMoveBg() {
        return moveBgLayout;
    }

    public int[] getWaterMoveBgSize() {
        return WaterUtils2.measureView(moveBgLayout);
    }

    public WaterOutViewBean getWaterOutViewBean() {
        return waterOutViewBean;
    }

    public View getWaterRecycleView() {
        return recyclerView;
    }

    public int[] getWaterRecycleViewSize() {
        return WaterUtils2.measureView(recyclerView);
    }

    public boolean isTemAdd() {
        return temAdd;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return handleTouch(view, motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes null because handleTouch does not read its view argument.
        return handleTouch(null, event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /**
     * 根据水印数据设置视图内容
     *
     * @param waterOutViewBean
     * @param isTemplate
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setCustomView(WaterOutViewBean waterOutViewBean, boolean isTemplate) {
        this.isTemplate = isTemplate;
        this.waterOutViewBean = waterOutViewBean;
        // Copied into the adapter's list rather than shared, so insideViewBeans keeps its
        // identity.
        List<WaterInsideViewBean> waterInsideViewBeans = waterOutViewBean.getWaterInsideViewBeans();
        insideViewBeans.clear();
        insideViewBeans.addAll(waterInsideViewBeans);

        int viewWidth = waterOutViewBean.getWidth();
        int viewHeight = waterOutViewBean.getHeight();
        maxWidth = waterOutViewBean.getMaxWidth();
        maxHeight = waterOutViewBean.getMaxHeight();
        templateScale = waterOutViewBean.getScale();
        rotation = waterOutViewBean.getRotation();
        // Pixel sizes from the bean's percentages; for templates they are recomputed below after
        // capping.
        scaledWidth = viewWidth * maxWidth / 100;
        scaledHeight = viewHeight * maxHeight / 100;
        if (isTemplate) {
            // A template that fills the whole width is capped at 95% and pinned to x 0. Otherwise
            // x comes from the percentage, for example 25% of 1080 gives posX 270. Height follows
            // the same rule.
            if (viewWidth >= 100) {
                viewWidth = 95;
                posX = 0;
            } else {
                posX = waterOutViewBean.getX() * maxWidth / 100f;
            }
            if (viewHeight >= 100) {
                viewHeight = 95;
                posY = 0;

            } else {
                posY = waterOutViewBean.getY() * maxHeight / 100f;
            }
            scaledWidth = viewWidth * maxWidth / 100;
            scaledHeight = viewHeight * maxHeight / 100;
            setScaleX(templateScale);
            setScaleY(templateScale);
        }
        // The adapter, layout manager, touch listener and layoutWidgets are set up only on the
        // first call; later calls just rebind the refilled list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseListAdapter<WaterInsideViewBean>(this.context, insideViewBeans) {
                @Override
                protected int getItemLayoutRes(int viewType) {
                    return R.layout.water_custom_layout;
                }

                @SuppressLint("ResourceAsColor")
                @Override
                protected void bindItem(BaseViewHolder holder, int position, WaterInsideViewBean itemData) {
                    // 水印的icon
                    ImageView iconImage = (ImageView) holder.getView(R.id.iv_water_custom_image);
                    TextView nameView = (TextView) holder.getView(R.id.tv_water_custom_text);
                    RelativeLayout positionLayout = (RelativeLayout) holder.getView(R.id.lay_water_custom_view);
                    // A user-selected picture wins. An imageId above 1 is used as a drawable
                    // resource, and 1 asks WaterUtils2 for an icon by item type. Anything else
                    // hides the icon.
                    if (itemData.getIsSelect() == 1) {
                        Glide.with(parentLayout).load(itemData.getImagePath()).into(iconImage);
                    } else if (itemData.getImageId() > 1) {
                        iconImage.setVisibility(VISIBLE);
                        iconImage.setImageDrawable(parentLayout.getResources().getDrawable(itemData.getImageId()));
                    } else if (itemData.getImageId() == 1) {
                        iconImage.setVisibility(VISIBLE);
                        WaterUtils2.bindImageView(parentLayout.getContext(), iconImage, itemData.getType());
                    } else {
                        iconImage.setVisibility(GONE);
                    }
                    int width = itemData.getIconWidth();
                    int height = itemData.getIconHeight();
                    // A zero icon width or height falls back to 45 px.
                    if (width == 0) {
                        width = 45;
                    }
                    if (height == 0) {
                        height = 45;
                    }
                    ViewGroup.LayoutParams layoutParams = iconImage.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;

                    // Sets the row text and resolves the icon again by its own rules, so the final
                    // icon state comes from applyItemData.
                    applyItemData(itemData.getType(), nameView, iconImage, itemData);
                    // A text colour of 0 means unset and falls back to white.
                    if (itemData.getTextColor() != 0) {
                        nameView.setTextColor(itemData.getTextColor());
                    } else {
                        nameView.setTextColor(parentLayout.getResources().getColor(R.color.white));
                    }

                    // Templates use the stored text size as is, even when it is not positive;
                    // other boxes fall back to 12 sp for a size of 0 or less.
                    if (DragViewGroup.this.isTemplate) {
                        nameView.setTextSize(itemData.getTextSize());
                    } else {
                        if (itemData.getTextSize() > 0) {
                            nameView.setTextSize(itemData.getTextSize());
                        } else {
                            nameView.setTextSize(12);
                        }
                    }

                }
            };
            // Vertical scrolling is disabled so drags on the list are not turned into list
            // scrolls.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setOnTouchListener(this);
            layoutWidgets();
        }
    }

    public void setDesc(String str) {
        nameText.setText(str);
    }

    public void setDragHeight(float dragHeight) {
        this.dragHeight = dragHeight;
    }

    public void setDragList(List<DragViewGroup> dragList) {
        this.dragList = dragList;
    }

    public void setDragType(int dragType) {
        this.dragType = dragType;
    }

    public void setDragWidth(float dragWidth) {
        this.dragWidth = dragWidth;
    }

    /**
     * 设置编辑状态和非编辑状态
     *
     * @param b
     */
    public void setEditState(boolean b) {
        // Edit mode shows the change area, the remove button and a dotted border. Leaving it uses
        // INVISIBLE rather than GONE, so the controls keep their space and the widths set by
        // layoutWidgets do not shift.
        if (b) {
            changeLayout.setVisibility(VISIBLE);
            removeButton.setVisibility(VISIBLE);
            moveBgLayout.setBackground(this.context.getResources().getDrawable(R.drawable.water_shape_dotted_line_bg));
        } else {
            changeLayout.setVisibility(INVISIBLE);
            removeButton.setVisibility(INVISIBLE);
            moveBgLayout.setBackground(this.context.getResources().getDrawable(R.color.transparents));
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setImage(int image) {
        Glide.with(this.context)
                .load(R.mipmap.ic_launcher).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public void setIsUpdate(Boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * 一开始实例化时对创建的按钮重新设置大小和调整位置
     */
    private void layoutWidgets() {
        // Widens parentLayout by the remove button's measured width and places the button in that
        // extra strip; the border and change area keep the old width. For example, a 300 px parent
        // and a 40 px button give a 340 px parent with the button at x 300 and a fixed y of 25.
        int[] delSize = WaterUtils2.measureView(removeButton);
        int[] parentSize = WaterUtils2.measureView(parentLayout);
        int addOn = delSize[0];
        ViewGroup.LayoutParams parentParams = parentLayout.getLayoutParams();
        parentParams.width = parentSize[0] + addOn;
        ViewGroup.LayoutParams layoutParams = moveBgLayout.getLayoutParams();
        layoutParams.width = parentParams.width - addOn;
        ViewGroup.LayoutParams changeParams = changeLayout.getLayoutParams();
        changeParams.width = layoutParams.width;
        removeButton.setX(parentParams.width - addOn);
        removeButton.setY(25);
    }

    public void setMove(Boolean isMove) {
        this.moved = isMove;
    }

    /**
     * DragViewGroup外层背景尺寸
     *
     * @param width
     * @param height
     */
    public void setMoveBgSize(float width, float height) {
        ViewGroup.LayoutParams layoutParams = moveBgLayout.getLayoutParams();
        // A zero width or height leaves that dimension unchanged.
        if (width != 0) {
            layoutParams.width = (int) width;
        }
        if (height != 0) {
            layoutParams.height = (int) height;
        }
    }

    /**
     * 赋值给外部引用
     *
     * @param listener
     */
    public void setRemove(OnClickListener listener) {
        this.removeButton.setOnClickListener(listener);
    }

    public void setSave(Boolean save) {
        this.save = save;
    }

    public void setSeatData(Location location, String lux, String angle, String course, String elevation, String myPosition) {
        // A null location keeps the previous coordinates.
        if (location != null) {
            this.location = location;
            this.altitude = this.location.getAltitude();
            this.latitude = this.location.getLatitude();
            this.longitude = this.location.getLongitude();
        }
        this.lightText = lux;
        this.azimuthText = angle;
        this.pitchText = course;
        this.rollText = elevation;
        // An empty position keeps the previous place text.
        if (!"".equals(myPosition)) {
            this.placeText = myPosition;
        }
        // Timestamps the data with the current time plus a trailing space.
        this.timeText = TimeUtils.INSTANCE.formatDateTime(System.currentTimeMillis()) + " ";
    }


    public void setTemAdd(boolean isAdd) {
        this.temAdd = isAdd;
    }

    public void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    /**
     * 赋值给自己外框
     *
     * @param onClickListener
     */
    public void setUpdateDialogClick(OnClickListener onClickListener) {
        this.changeLayout.setOnClickListener(onClickListener);
    }

    public void setViewX(float viewX) {
        this.viewX = viewX;
    }

    public void setViewY(float viewY) {
        this.viewY = viewY;
    }

    public void setWaterOutUpdateListener(WaterOutUpdateListener listener) {
        waterOutListener = listener;
    }

    /**
     * 设置水印数据
     */
    public void setSeatData() {
        WaterConfig config = WaterConfig.INSTANCE;
        // The location field follows the config even when it is null, but the coordinate fields
        // then keep their old values.
        this.location = config.getLocation();
        if (this.location != null) {
            // Altitude is rounded to 3 decimals and latitude and longitude to 8 by
            // WaterUtils2.round.
            this.altitude = WaterUtils2.round(this.location.getAltitude(), 3);
            this.latitude = WaterUtils2.round(this.location.getLatitude(), 8);
            this.longitude = WaterUtils2.round(this.location.getLongitude(), 8);
        }
        this.lightText = config.getLux();
        this.azimuthText = config.getAzimuth();
        this.pitchText = config.getPitch();
        this.rollText = config.getRoll();
        // Copied even when empty; applyItemData type 4 then substitutes the fail message.
        this.placeText = config.getAddress();
        this.timeText = TimeUtils.INSTANCE.formatDateTime(System.currentTimeMillis()) + " ";
    }

    /**
     * 设置水印数据
     *
     * @param longitude
     * @param latitude
     * @param altitude
     * @param lux
     * @param angle
     * @param course
     * @param elevation
     * @param myPosition
     */
    public void setSeatData(Double longitude, Double latitude, Double altitude, String lux, String angle, String course, String elevation, String myPosition) {
        // The boxed arguments are unboxed into primitive fields, so passing null throws
        // NullPointerException.
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lightText = lux;
        this.azimuthText = angle;
        this.pitchText = course;
        this.rollText = elevation;
        if (!"".equals(myPosition)) {
            this.placeText = myPosition;
        }
        // Unlike the other two overloads, the time text here has no trailing space.
        this.timeText = "" + TimeUtils.INSTANCE.formatDateTime(System.currentTimeMillis());
    }

    /**
     * 对子类对数据进行设置
     */
    private void applyItemData(int type, TextView nameView, ImageView iconImage, WaterInsideViewBean itemData) {
        // type is the item type passed from bindItemView. Types 1–11 each pick one text
        // source, and any other type leaves the text unchanged.
        String text = "";
        if (type == 1) {
            // The compass suffix comes from the sign, and the signed value is still formatted; in
            // degree format, -73.5 gives "-73.5 W".
            String eastWest = longitude < 0 ? " W" : " E";
            text = formatCoordinate(longitude) + eastWest;
            nameView.setText(text);
            // The stored text gets a trailing space that the displayed text does not have.
            itemData.setText(text + " ");
        } else if (type == 2) {
            String northSouth = latitude < 0 ? " S" : " N";
            text = formatCoordinate(latitude) + northSouth;
            nameView.setText(text);
            itemData.setText(text + " ");
        } else if (type == 3) {
            text = "" + altitude;
            nameView.setText(text);
            itemData.setText(text);
        } else if (type == 4) {
            // An empty place is replaced in the field itself, so later rows also see the fail
            // message.
            if (placeText.equals("")) {
                placeText = WaterConfig.INSTANCE.getLocationFailMessage();
            }
            text = placeText;
            // Limits the width of the place text to 14 ems.
            nameView.setMaxEms(14);
            nameView.setText(text);
            itemData.setText(text);
        } else if (type == 5) {
            text = timeText;
            nameView.setText(text);
            itemData.setText(text);
        } else if (type == 6) {
            text = lightText;
            nameView.setText(text);
            itemData.setText(text);
        } else if (type == 7) {
            // An empty custom text shows the "编辑文本" placeholder, but the item keeps its original
            // text, so the placeholder is never saved. Type 11 does the same with "0".
            text = itemData.getText();
            if ("".equals(text)) {
                text = "编辑文本";
            }
            nameView.setText(text);
            itemData.setText(itemData.getText());
        } else if (type == 8) {
            text = azimuthText;
            nameView.setText(text);
            itemData.setText(text);
        } else if (type == 9) {
            text = rollText;
            nameView.setText(text);
            itemData.setText(text);
        } else if (type == 10) {
            text = pitchText;
            nameView.setText(text);
            itemData.setText(text);
        } else if (type == 11) {
            text = itemData.getText();
            if ("0".equals(text)) {
                text = "自定义文本";
            }
            nameView.setText(text);
            itemData.setText(itemData.getText());
        }
        // Hides the icon only when there is neither a resource id nor a user-selected picture;
        // otherwise the user picture wins over the resource.
        if (itemData.getImageId() == 0 && itemData.getIsSelect() == 0) {
            iconImage.setVisibility(GONE);
        } else {
            // 用户选择的图片
            if (itemData.getIsSelect() == 1) {
                iconImage.setVisibility(VISIBLE);
                Glide.with(this.context).load(itemData.getImagePath()).into(iconImage);
            } else if (itemData.getImageId() != 0) {
                iconImage.setVisibility(VISIBLE);
                iconImage.setImageDrawable(this.context.getResources().getDrawable(itemData.getImageId()));
            }
        }
    }

    public interface WaterOutUpdateListener {
        void onUpdate(WaterOutViewBean bean);
    }
}
