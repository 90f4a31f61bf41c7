/*
 * Holds one launcher entry (label, icon, launch intent, package, usage counters and icon-source
 * fields) and moves it between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must walk the fields in the same order, because the parcel carries no
 * field names. The icon crosses as a Bitmap and is rebuilt as a BitmapDrawable on the other side.
 */
package com.wellelor.launcher2.model;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
    public String title = "";
    public Drawable icon;
    public Intent intent;
    public String packageName = "";
    public int isHomeApp = 0;
    public int openTimes = 0;
    public long firstInstallTime;
    public String url = "";
    public int display = 0;

    public String iconResource = "";
    public int iconType = 0;

    /**
     * Builds an ACTION_MAIN intent in the LAUNCHER category aimed at the given component, the same
     * kind the system uses to start an app from its launcher entry; setFlags replaces any existing
     * flags rather than adding to them.
     */
    public final void initLaunchIntent(ComponentName name, int flag) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(name);
        intent.setFlags(flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // The cast means icon must be a BitmapDrawable whenever the object is parceled; only its
        // bitmap is written, not the drawable.
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        dest.writeParcelable(bitmap, flags);
        dest.writeString(packageName);
        dest.writeInt(isHomeApp);
        dest.writeInt(openTimes);
        dest.writeLong(firstInstallTime);
        dest.writeParcelable(intent, flags);
        dest.writeString(url);
        dest.writeInt(display);
        dest.writeString(iconResource);
        dest.writeInt(iconType);
    }

    @Override
    public String toString() {
        return "AppInfo [title=" + title + ", icon=" + icon + ", packageName="
                + packageName + ", isHomeApp=" + isHomeApp + ", openTimes=" + openTimes + ", firstInstallTime=" + firstInstallTime + ", intent=" + intent + ", url=" + url + ", display=" + display + ", iconResource=" + iconResource + ", iconType=" + iconType + "]";
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {

        @Override
        public AppInfo createFromParcel(Parcel source) {
            // Reads follow exactly the write order of writeToParcel; moving or adding a field on
            // one side alone shifts every later read.
            AppInfo appInfo = new AppInfo();
            appInfo.title = source.readString();
            Bitmap bitmap = source.readParcelable(getClass().getClassLoader());
            appInfo.icon = new BitmapDrawable(bitmap);
            appInfo.packageName = source.readString();
            appInfo.isHomeApp = source.readInt();
            appInfo.openTimes = source.readInt();
            appInfo.firstInstallTime = source.readLong();
            appInfo.intent = source.readParcelable(getClass().getClassLoader());
            appInfo.url = source.readString();
            appInfo.display = source.readInt();
            appInfo.iconResource = source.readString();
            appInfo.iconType = source.readInt();
            return appInfo;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
