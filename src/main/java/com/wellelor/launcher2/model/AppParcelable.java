/*
 * Wraps a list of AppInfo so the whole list can be passed as one Parcelable. writeList writes each
 * element as a Parcelable value, and createFromParcel reads them back into a new ArrayList using
 * the creator's class loader.
 */
package com.wellelor.launcher2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppParcelable implements Parcelable {
    private List<AppInfo> apps = new ArrayList<AppInfo>();

    public void setApps(List<AppInfo> apps) {
        // Keeps the caller's list itself, so later changes to it show up in what gets written.
        this.apps = apps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(apps);
    }

    public static final Creator<AppParcelable> CREATOR = new Creator<AppParcelable>() {

        @Override
        public AppParcelable createFromParcel(Parcel source) {
            AppParcelable appParcelable = new AppParcelable();
            List<AppInfo> apps = new ArrayList<AppInfo>();
            source.readList(apps, getClass().getClassLoader());
            appParcelable.setApps(apps);
            return appParcelable;
        }

        @Override
        public AppParcelable[] newArray(int size) {
            return new AppParcelable[size];
        }
    };
}
