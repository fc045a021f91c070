/*
 * Stand-in for nguyenhoanglam's org.nguyenhoanglam.imagepicker.model.Image: one picked image,
 * Parcelable so the picker's result Intent carries a list of them under "ImagePickerImages".
 * Short-named fields as the app reads them: a = id, b = name, c = file path.
 */
package org.nguyenhoanglam.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    public long a;
    public String b;
    public String c;

    public Image(long id, String name, String path) {
        this.a = id;
        this.b = name;
        this.c = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(a);
        dest.writeString(b);
        dest.writeString(c);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in.readLong(), in.readString(), in.readString());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
