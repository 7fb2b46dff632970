/*
 * Parcelable carrier for a single package name, used to return the chosen apps inside an Intent.
 */
package io.virtualapp.home.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfoLite implements Parcelable {

    public String packageName;

    public AppInfoLite(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read in createFromParcel must mirror this write order; with one field, that is just
        // this string.
        dest.writeString(packageName);
    }

    public static final Creator<AppInfoLite> CREATOR = new Creator<AppInfoLite>() {
        @Override
        public AppInfoLite createFromParcel(Parcel source) {
            return new AppInfoLite(source.readString());
        }

        @Override
        public AppInfoLite[] newArray(int size) {
            return new AppInfoLite[size];
        }
    };
}
