package f.i.a.b.b.c;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Replacement for the photo picker's picked item (the picker is not served): {@code a_4} is its
 * media uri, {@code b} its display name, {@code c} its file path.
 */
public class c_2 implements Parcelable {
    public Uri a_4;
    public String b;
    public String c;

    public c_2(Uri uri, String name, String path) {
        a_4 = uri;
        b = name;
        c = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(a_4, flags);
        dest.writeString(b);
        dest.writeString(c);
    }

    public static final Creator<c_2> CREATOR = new Creator<c_2>() {
        @Override
        public c_2 createFromParcel(Parcel in) {
            return new c_2(in.readParcelable(Uri.class.getClassLoader()), in.readString(), in.readString());
        }

        @Override
        public c_2[] newArray(int size) {
            return new c_2[size];
        }
    };
}
