/*
 * Binds a two-level list of feature groups and their items into an ExpandableListView, and reuses
 * rows through holder objects kept in each view's tag. The FeatureType given at construction
 * decides how every group row draws its swatch: an icon from DataBasesTools.getIconMap for
 * markers, one color for Polyline and GeoGui, or a color pair for polygons. Each child's own type
 * picks its small icon. Touches on the group image, group menu, child edit and child visibility
 * icons are reported on finger-up to the OnItemActionListener. refreshGroup and refresh post a
 * message to a handler, and the handler calls notifyDataSetChanged on the thread that created the
 * adapter.
 */
package com.ralravo.outerhelper.outerhelper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralravo.outerhelper.outerhelper.R;
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandChild;
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandParent;
import com.ralravo.outerhelper.outerhelper.enums.FeatureType;
import databases.DataBasesTools;

import java.util.List;

/**
 * 显示管理列表
 */

public class ManagerExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Layouts inflated for group rows and child rows; they must contain every view id the holders
     * look up.
     */
    private int parentLayoutId, childLayoutId;
    /**
     * Fixed for the adapter's life; it picks the group swatch style for all groups.
     */
    private FeatureType featureType;
    /**
     * Stays null until setActionListener is called, and every touch callback below dereferences
     * it, so it must be set before rows can be touched.
     */
    private OnItemActionListener actionListener;

    public interface OnItemActionListener {
        void onChildVisibleClick(int groupPosition, int childPosition);

        void onChildEditClick(View view, int groupPosition, int childPosition);

        void onGroupImageClick(int groupPosition);

        void onGroupMenuClick(View view, int groupPosition);
    }

    /**
     * Parallel to childItems: the children of group i are childItems.get(i), so childItems needs
     * at least as many entries as parentItems.
     */
    private List<ManagerExpandParent> parentItems;
    private List<List<ManagerExpandChild>> childItems;

    /**
     * Caches the views of one inflated group row so findViewById runs once per inflation, not once
     * per bind.
     */
    class ParentViewHolder {
        AppCompatTextView titleText, codeText;
        AppCompatImageView groupImage, menuIcon;
        /**
         * polygonLayout is filled with one color and the four polygonView cells with another;
         * polylineView is a single color bar.
         */
        View polylineView, polygonView0, polygonView1, polygonView2, polygonView3;
        RelativeLayout polygonLayout;
    }

    class ChildViewHolder {
        AppCompatImageView editIcon, visibleIcon, imageIcon;
        AppCompatTextView nameText;
        View splitView;
    }

    /**
     * The lists are stored as given, not copied, so later changes to them appear after refresh or
     * refreshGroup.
     */
    public ManagerExpandAdapter(FeatureType type, List<ManagerExpandParent> parent, List<List<ManagerExpandChild>> child, Context context, int groupLayoutId, int childLayoutId) {
        this.featureType = type;
        this.parentItems = parent;
        this.childItems = child;
        this.context = context;
        this.parentLayoutId = groupLayoutId;
        this.childLayoutId = childLayoutId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getGroupCount() {
        return parentItems.size();
    }

    /**
     * Observers are stored by the base class, so notifyDataSetChanged() reaches the list view;
     * refreshGroup toggles the group to make the list re-read its rows.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so an id follows the index and not the group object.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their own group, so only the pair of group id and child
        // id tells two children apart.
        return childPosition;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentViewHolder groupViewHolder;
        final ManagerExpandParent groupBean = (ManagerExpandParent) getGroup(groupPosition);
        // Inflate only when the list has no recycled row; attachToRoot is false because the list
        // adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(parentLayoutId, parent, false);
            groupViewHolder = new ParentViewHolder();
            groupViewHolder.titleText = (AppCompatTextView) convertView.findViewById(R.id.parent_text);
            groupViewHolder.polylineView = convertView.findViewById(R.id.parent_polyline);
            groupViewHolder.polygonLayout = (RelativeLayout) convertView.findViewById(R.id.parent_polygon);
            groupViewHolder.polygonView0 = convertView.findViewById(R.id.parent_polygon0);
            groupViewHolder.polygonView1 = convertView.findViewById(R.id.parent_polygon1);
            groupViewHolder.polygonView2 = convertView.findViewById(R.id.parent_polygon2);
            groupViewHolder.polygonView3 = convertView.findViewById(R.id.parent_polygon3);
            groupViewHolder.groupImage = (AppCompatImageView) convertView.findViewById(R.id.parent_image);
            groupViewHolder.menuIcon = (AppCompatImageView) convertView.findViewById(R.id.parent_menu);
            groupViewHolder.codeText = (AppCompatTextView) convertView.findViewById(R.id.parent_code);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (ParentViewHolder) convertView.getTag();
        }
        // Listeners are set again on every bind so the captured groupPosition matches the row now
        // shown, not the row the recycled view first held; returning true consumes the whole
        // gesture, and only ACTION_UP fires the callback, once per tap.
        groupViewHolder.groupImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    actionListener.onGroupImageClick(groupPosition);
                }
                return true;
            }
        });
        groupViewHolder.titleText.setText(groupBean.getTitle());
        groupViewHolder.menuIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    actionListener.onGroupMenuClick(v, groupPosition);
                }
                return true;
            }
        });
        // Color.parseColor throws on a malformed string; the catch lets the row still show its
        // title and count.
        try {
            if (featureType == FeatureType.Marker) {
                groupViewHolder.groupImage.setVisibility(View.VISIBLE);
                // A path with no entry in the icon map gives null, which clears the image.
                Drawable drawable = (Drawable) DataBasesTools.getIconMap().get(groupBean.getImagePath());
                groupViewHolder.groupImage.setImageDrawable(drawable);
            } else if (featureType == FeatureType.Polyline || featureType == FeatureType.GeoGui) {
                groupViewHolder.polylineView.setVisibility(View.VISIBLE);
                groupViewHolder.polylineView.setBackgroundColor(Color.parseColor(groupBean.getImagePath()));
            }
            if (featureType == FeatureType.Polygon) {
                // The image path holds two colors separated by a comma, for example
                // "#FF0000,#00FF00": element 0 colors the four cells and element 1 the layout. A
                // value without a comma throws at index 1 after the layout has been made visible.
                String imageStr = groupBean.getImagePath();
                String[] imgStrArray = imageStr.split(",");
                groupViewHolder.polygonLayout.setVisibility(View.VISIBLE);
                groupViewHolder.polygonLayout.setBackgroundColor(Color.parseColor(imgStrArray[1]));
                groupViewHolder.polygonView0.setBackgroundColor(Color.parseColor(imgStrArray[0]));
                groupViewHolder.polygonView1.setBackgroundColor(Color.parseColor(imgStrArray[0]));
                groupViewHolder.polygonView2.setBackgroundColor(Color.parseColor(imgStrArray[0]));
                groupViewHolder.polygonView3.setBackgroundColor(Color.parseColor(imgStrArray[0]));
            }
        } catch (Exception ignored) {
        }
        groupViewHolder.codeText.setVisibility(View.VISIBLE);
        // Shows the group's stored child count with the suffix, for example 5 gives "5个".
        groupViewHolder.codeText.setText(groupBean.getChildSize() + "个");
        return convertView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ManagerExpandChild childBean = (ManagerExpandChild) getChild(groupPosition, childPosition);
        final ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(childLayoutId, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.splitView = convertView.findViewById(R.id.child_split);
            childViewHolder.nameText = (AppCompatTextView) convertView.findViewById(R.id.manager_child_name);
            childViewHolder.visibleIcon = (AppCompatImageView) convertView.findViewById(R.id.manager_child_visible);
            childViewHolder.editIcon = (AppCompatImageView) convertView.findViewById(R.id.manager_child_edit);
            childViewHolder.imageIcon = (AppCompatImageView) convertView.findViewById(R.id.manager_child_image);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The split line shows only above the first child; INVISIBLE keeps its space in the other
        // rows so the rows stay aligned.
        childViewHolder.splitView.setVisibility(childPosition != 0 ? View.INVISIBLE : View.VISIBLE);
        childViewHolder.nameText.setText(childBean.getName());
        // A non-empty bind name is shown in place of the plain name.
        childViewHolder.nameText.setText(childBean.getBindName().equals("") ? childBean.getName() : childBean.getBindName());
        // The visibility flag drives the eye icon, the name color and, below, the selected state
        // of the type icon.
        if (childBean.isVisible()) {
            childViewHolder.visibleIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.new_kejian));
            childViewHolder.nameText.setTextColor(Color.BLACK);
        } else {
            childViewHolder.visibleIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.new_bukejian));
            childViewHolder.nameText.setTextColor(Color.GRAY);
        }
        childViewHolder.imageIcon.setSelected(childBean.isVisible());
        // As in the group row, listeners are set on every bind to capture the current positions,
        // and they consume the touch.
        childViewHolder.editIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    actionListener.onChildEditClick(v, groupPosition, childPosition);
                }
                return true;
            }
        });
        childViewHolder.visibleIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    actionListener.onChildVisibleClick(groupPosition, childPosition);
                }
                return true;
            }
        });
        // The child's own type picks the icon, independent of the adapter's featureType; any type
        // other than Marker, Polyline or GeoGui gets the last image.
        switch (childBean.getType()) {
            case Marker:
                Drawable drawable = DataBasesTools.getIconMap().get(childBean.getIconPath());
                // If the registry has no icon for this path, the view shows no image.
                if (drawable != null) {
                    childViewHolder.imageIcon.setImageDrawable(drawable);
                } else {
                    childViewHolder.imageIcon.setImageDrawable(null);
                }
                break;
            case Polyline:
                childViewHolder.imageIcon.setImageResource(R.drawable.new_xiaoxian_selector);
                break;
            case GeoGui:
                childViewHolder.imageIcon.setImageResource(R.drawable.new_xiaoguiji_selector);
                break;
            default:
                childViewHolder.imageIcon.setImageResource(R.drawable.new_xiaomian_selector);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    /**
     * Collapsing and re-expanding, or expanding and re-collapsing, leaves the group in the state
     * it was in while making the list lay out its children again. Positions at or past the group
     * count skip the toggle, but the refresh message is still posted.
     */
    public void refreshGroup(ExpandableListView listView, int groupPosition) {
        try {
            if (!(groupPosition >= parentItems.size())) {
                try {
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroup(groupPosition);
                        listView.expandGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                        listView.collapseGroup(groupPosition);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        handler.sendMessage(new Message());
    }

    public void refresh() {
        handler.sendMessage(new Message());
    }

    /**
     * Must be called before any row is touched, as every touch callback uses this listener.
     */
    public void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

}
