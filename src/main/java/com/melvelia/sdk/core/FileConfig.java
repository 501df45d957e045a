/*
 * Holds a file's name, size, type, begin and end time strings and an int flag, and lets the object
 * pass between Android components as a Parcelable. writeToParcel writes the six fields in a fixed
 * order, and both CREATOR.createFromParcel and the Parcel constructor read them back in that same
 * order. All three must change together: a Parcel is read by position, so one mismatch shifts
 * every later field.
 */
package com.melvelia.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

public class FileConfig implements Parcelable{

    private String name; // 文件名称
    private int size; // 文件大小
    private String type; // 类型
    private String beginTime; // 开始时间
    private String endTime; // 结束时间
    private int flag; // 标记

    /**
     * Rebuilds instances through the no-arg constructor and direct field reads, not through the
     * Parcel constructor, so its read order is a second copy that must match writeToParcel.
     */
    public static final Parcelable.Creator<FileConfig> CREATOR
            = new Parcelable.Creator<FileConfig>() {
        public FileConfig createFromParcel(Parcel in) {
            FileConfig fileConfig = new FileConfig();
            fileConfig.name = in.readString();
            fileConfig.size = in.readInt();
            fileConfig.type = in.readString();
            fileConfig.beginTime = in.readString();
            fileConfig.endTime = in.readString();
            fileConfig.flag = in.readInt();
            return fileConfig;
        }

        public FileConfig[] newArray(int size) {
            return new FileConfig[size];
        }
    };
    public FileConfig(){

    }
    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "FileConfig{" +
                "name='" + name + '\'' +
                ", size=" + size +
                ", type='" + type + '\'' +
                ", begin='" + beginTime + '\'' +
                ", end='" + endTime + '\'' +
                ", flag=" + flag +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes in the order name, size, type, beginTime, endTime, flag, which both readers
        // depend on; null strings round-trip as null through writeString and readString.
        out.writeString(name);
        out.writeInt(size);
        out.writeString(type);
        out.writeString(beginTime);
        out.writeString(endTime);
        out.writeInt(flag);
    }
    /**
     * Reads the fields in exactly the order that createFromParcel uses, and it must stay in step
     * with writeToParcel.
     */
    public FileConfig(Parcel in) {
        name = in.readString();
        size = in.readInt();
        type = in.readString();
        beginTime = in.readString();
        endTime = in.readString();
        flag = in.readInt();
    }
}
