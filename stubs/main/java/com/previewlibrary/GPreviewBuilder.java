// Stand-in for the image preview library ZoomPreviewPicture (com.previewlibrary, not served):
// the builder hands the list and index to GPreviewActivity. The item interface is the app's own copy
// beans.qrcodebeans.IThumbViewInfo.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.ralravo.outerhelper.outerhelper.beans.qrcodebeans.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {
    public enum IndicatorType { Dot, Number }

    public interface VideoClickListener { void onPlayerVideo(String url); }

    /** the shown preview's video listener (a listener cannot travel in an Intent) */
    static VideoClickListener videoClickListener;
    private VideoClickListener listener;

    private final Activity activity;
    private final Intent intent = new Intent();

    private GPreviewBuilder(Activity activity) { this.activity = activity; }

    public static GPreviewBuilder from(Activity activity) { return new GPreviewBuilder(activity); }

    public GPreviewBuilder to(Class<?> cls) { intent.setClass(activity, cls); return this; }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> list) {
        intent.putParcelableArrayListExtra("imagePaths", new ArrayList<>(list));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) { intent.putExtra("position", index); return this; }

    public GPreviewBuilder setSingleFling(boolean singleFling) { return this; }

    public GPreviewBuilder setDrag(boolean drag) { return this; }

    public GPreviewBuilder setType(IndicatorType type) { return this; }

    public GPreviewBuilder setOnVideoPlayerListener(VideoClickListener listener) { this.listener = listener; return this; }

    public void start() { videoClickListener = listener; activity.startActivity(intent); }
}
