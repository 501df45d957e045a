/*
 * Describes one previewable item by its image url, an optional video url and the on-screen bounds
 * of its thumbnail. It implements IThumbViewInfo and moves through a Parcel using writeToParcel,
 * the protected Parcel constructor and CREATOR.
 */
package com.ralravo.outerhelper.outerhelper.beans;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.ralravo.outerhelper.outerhelper.beans.qrcodebeans.IThumbViewInfo;

public class ThumbViewInfo implements IThumbViewInfo {

    private String url;
    private String videoUrl;
    private Rect   mBounds; // 这是记录图片显示的坐标

    /**
     * Leaves videoUrl and bounds null, so getVideoUrl returns null for items built this way.
     */
    public ThumbViewInfo(String url) {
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

    public void setBounds(Rect mBounds) {
        this.mBounds = mBounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes url, bounds and videoUrl in this order, and the Parcel constructor reads them
        // back in the same order.
        dest.writeString(this.url);
        dest.writeParcelable(this.mBounds, flags);
        dest.writeString(this.videoUrl);
    }

    /**
     * The video flag is not read: url is copied into videoUrl whatever the flag's value, so
     * getVideoUrl returns the url.
     */
    public ThumbViewInfo(String url, boolean video) {
        this.url = url;
        this.videoUrl = url;
    }

    protected ThumbViewInfo(Parcel in) {
        this.url = in.readString();
        this.mBounds = in.readParcelable(Rect.class.getClassLoader());
        this.videoUrl = in.readString();
    }

    public static final Parcelable.Creator<ThumbViewInfo> CREATOR = new Parcelable.Creator<ThumbViewInfo>() {
        @Override
        public ThumbViewInfo createFromParcel(Parcel source) {
            return new ThumbViewInfo(source);
        }

        @Override
        public ThumbViewInfo[] newArray(int size) {
            return new ThumbViewInfo[size];
        }
    };
}
