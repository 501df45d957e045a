// Stand-in for the image preview library's GPreviewActivity (not served): shows the chosen picture
// of the list flat, no zoom or paging.
package com.previewlibrary;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralravo.outerhelper.outerhelper.beans.qrcodebeans.IThumbViewInfo;

import java.util.ArrayList;

public class GPreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<IThumbViewInfo> list = getIntent().getParcelableArrayListExtra("imagePaths");
        int position = getIntent().getIntExtra("position", 0);
        ImageView imageView = new ImageView(this);
        // Without a listener a video item shows as a picture; the library's play button falls back
        // to GPVideoPlayerActivity.
        if (list != null && position < list.size() && list.get(position).getVideoUrl() != null
                && GPreviewBuilder.videoClickListener != null) {
            GPreviewBuilder.videoClickListener.onPlayerVideo(list.get(position).getVideoUrl());
        } else if (list != null && position < list.size()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(list.get(position).getUrl()));
            imageView.setContentDescription(list.get(position).getUrl());
        }
        setContentView(imageView);
    }
}
