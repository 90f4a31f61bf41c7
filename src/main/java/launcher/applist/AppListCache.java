/*
 * Contract for a list of AppInfo entries that callers clear, fill, read back and prune by launch
 * intent or by package name.
 */
package launcher.applist;

import android.content.Intent;

import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;

public interface AppListCache {

    public void clear();

    public void add(AppInfo a);

    public ArrayList<AppInfo> getAll();

    public void removeByIntent(Intent intent);

    public void removeByPackage(String packageName);

   
}
