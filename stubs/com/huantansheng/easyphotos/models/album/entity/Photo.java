package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Replacement for the photo picker's picked item (the picker is not served): {@code uri} is its
 * media uri, {@code name} its display name, {@code path} its file path.
 */
public class Photo implements Parcelable {
    /**
     * Only these three fields; the library's Photo also carries size, type, dimensions and time.
     */
    public Uri uri;
    public String name;
    public String path;

    public Photo(Uri uri, String name, String path) {
        this.uri = uri;
        this.name = name;
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in.readParcelable(Uri.class.getClassLoader()), in.readString(), in.readString());
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
