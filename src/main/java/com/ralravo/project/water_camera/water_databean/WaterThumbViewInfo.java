/*
 * Carries one preview item for the preview library's IThumbViewInfo: an image URL, an optional
 * video URL and a bounds Rect. It implements Parcelable so the item can be passed through a
 * Parcel.
 */
package com.ralravo.project.water_camera.water_databean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * Description：图片信息
 */
public class WaterThumbViewInfo implements IThumbViewInfo {
    private String url;
    private String videoUrl;
    private Rect mBounds; // 截图区域

    /**
     * This is the image-only item: videoUrl stays null, and the bounds stay null until setBounds
     * is called.
     */
    public WaterThumbViewInfo(String url) {
        this.url = url;
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setBounds(Rect bounds) {
        mBounds = bounds;
    }

    /**
     * When isVideo is true, url and videoUrl get the same string; otherwise getVideoUrl is null.
     */
    public WaterThumbViewInfo(String url, boolean isVideo) {
        this.url = url;
        videoUrl = isVideo ? url : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (url, bounds, videoUrl) must match the read order in the Parcel
        // constructor. writeParcelable also records a null Rect, which readParcelable then returns
        // as null.
        dest.writeString(this.url);
        dest.writeParcelable(this.mBounds, flags);
        dest.writeString(this.videoUrl);
    }

    protected WaterThumbViewInfo(Parcel in) {
        this.url = in.readString();
        this.mBounds = in.readParcelable(Rect.class.getClassLoader());
        this.videoUrl = in.readString();
    }

    /**
     * Android uses this creator to rebuild single instances and arrays when reading them back from
     * a Parcel.
     */
    public static final Parcelable.Creator<WaterThumbViewInfo> CREATOR = new Parcelable.Creator<WaterThumbViewInfo>() {
        @Override
        public WaterThumbViewInfo createFromParcel(Parcel source) {
            return new WaterThumbViewInfo(source);
        }

        @Override
        public WaterThumbViewInfo[] newArray(int size) {
            return new WaterThumbViewInfo[size];
        }
    };
}
