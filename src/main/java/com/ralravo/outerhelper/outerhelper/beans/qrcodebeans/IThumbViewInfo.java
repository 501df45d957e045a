package com.ralravo.outerhelper.outerhelper.beans.qrcodebeans;

import android.graphics.Rect;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * 需要外部实现提供缩放的View 和 图片信息的。
 */
public interface IThumbViewInfo extends Parcelable {

    /**
     * 提供图片的url
     *
     * @return url
     */
    public String getUrl();

    /**
     * 视频的url
     * @return url
     */
    @Nullable
    public String getVideoUrl();

    /**
     * 提供缩放的图片所在View在屏幕上的Rect。
     *
     * @return rect
     */
    public Rect getBounds();
}
