/*
 * Chains GuideMask overlays so each one appears only after the previous one is dismissed. Every
 * added mask gets a dismiss listener that reads the shared currentIndex rather than its own
 * position, so masks must be dismissed in the order they were added. When the last one closes,
 * guide_first is saved as false and the activity is told the guide has finished.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget.guidemask;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity;
import com.ralravo.project.tx_base.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 由于GuideMask可能不止一个，构造链式调用保证每个在点击后移除蒙层后释放下一个
 */

public class GuideManager {

    private List<GuideMask> masks = new ArrayList<>();
    private MainActivity activity;
    private int currentIndex = 0;//当前的index

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor ;


    public GuideManager(MainActivity activity) {
        this.activity = activity;
    }

    public void addMask(final GuideMask mask) {
        masks.add(mask);
        /*当一个mask执行dismiss方法后，进入监听循环*/
        //每个马上要画上去的mask绑定了上一个mask的监听接口
        mask.setDismissListener(new GuideMask.OnMaskDismissListener() {
            @Override
            public void onDismiss() {
                // With three masks, dismissing mask 0 gives nextIndex 1 and shows mask 1.
                // Dismissing mask 2 gives nextIndex 3, which is not below the size 3, so the
                // preference branch runs.
                int nextIndex = currentIndex + 1;

                if (masks.size() > nextIndex) {
                    //如果还有下一个的话
                    GuideMask maskItem = masks.get(nextIndex);
                    currentIndex++;
                    maskItem.show();
                }
                else{
                    if (preferences==null) preferences = MyApplication.getInstance().getSharedPreferences("guide_first", Context.MODE_PRIVATE);
                    if (editor == null && preferences!=null) editor = preferences.edit();
                    if (preferences!=null&&editor!=null) {
                        editor.putBoolean("guide_first", false);
                        editor.commit();
                        activity.onGuideFinished();
                    }
                }
            }
        });
    }


    public void start() {
        // Needs at least one added mask, because get(0) throws IndexOutOfBoundsException on an
        // empty list. Only the first mask is shown here; the rest follow through the dismiss
        // listeners.
        masks.get(0).show();

    }
}
