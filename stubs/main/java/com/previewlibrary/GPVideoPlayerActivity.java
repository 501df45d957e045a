// Stand-in for the image preview library's GPVideoPlayerActivity (not served): plays one video file.
package com.previewlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

public class GPVideoPlayerActivity extends Activity {
    public static void startActivity(Context context, String url) {
        context.startActivity(new Intent(context, GPVideoPlayerActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setVideoPath(getIntent().getStringExtra("url"));
        setContentView(videoView);
        videoView.start();
    }
}
