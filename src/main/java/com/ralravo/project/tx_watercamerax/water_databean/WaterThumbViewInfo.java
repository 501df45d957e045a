/*
 * Parcelable thumbnail descriptor implementing IThumbViewInfo: an image url, an optional video url
 * and screen bounds that setBounds attaches after construction. CREATOR rebuilds instances through
 * the protected Parcel constructor, which must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.ralravo.project.tx_watercamerax.water_databean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.ralravo.outerhelper.outerhelper.beans.qrcodebeans.IThumbViewInfo;

public class WaterThumbViewInfo implements IThumbViewInfo {

    public static final Parcelable.Creator<WaterThumbViewInfo> CREATOR = new Parcelable.Creator<WaterThumbViewInfo>() {
        @Override
        public WaterThumbViewInfo createFromParcel(Parcel in) {
            return new WaterThumbViewInfo(in);
        }

        @Override
        public WaterThumbViewInfo[] newArray(int size) {
            return new WaterThumbViewInfo[size];
        }
    };
    private String url;
    private String videoUrl;
    private Rect mBounds;

    /**
     * Leaves videoUrl null, so getVideoUrl returns null for instances built here.
     */
    public WaterThumbViewInfo(String url) {
        super();
        this.url = url;
    }

    /**
     * The boolean is not read; videoUrl is simply set to the same string as url.
     */
    public WaterThumbViewInfo(String url, boolean isVideo) {
        super();
        this.url = url;
        this.videoUrl = url;
    }

    protected WaterThumbViewInfo(Parcel in) {
        url = in.readString();
        // Reads a null Rect back when bounds were never set, because writeParcelable records null.
        mBounds = (Rect) in.readParcelable(Rect.class.getClassLoader());
        videoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    @Nullable
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setBounds(Rect rect) {
        mBounds = rect;
    }

    /**
     * Order url, bounds, videoUrl must stay in step with the Parcel constructor; swapping entries
     * would put strings into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(mBounds, flags);
        dest.writeString(videoUrl);
    }
}
