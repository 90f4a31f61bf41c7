/*
 * Keeps a static list of AppInfo entries that can be pruned only by package name, while
 * removeByIntent is ignored. Instances of this class share the list, which stays null until the
 * first clear.
 */
package launcher.applist;

import android.content.Intent;

import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class PackageRemovingAppListCache implements AppListCache {
    private static ArrayList<AppInfo> apps;
    @Override
    public void removeByIntent(Intent intent) {
        /* This implementation does not support intents */
    }
    @Override
    public void removeByPackage(String packageName) {
        if (packageName == null)
            return;
        Iterator<AppInfo> appsIterator = apps.iterator();
        while (appsIterator.hasNext()) {
            AppInfo app = appsIterator.next();
            // Removes every entry with that exact package name through the iterator, so the loop
            // stays valid.
            if (packageName.equals(app.packageName))
                appsIterator.remove();
        }

    }
    @Override
    public void clear() {
        if (apps == null) {
            apps = new ArrayList<AppInfo>();
        }
        apps.clear();
    }
    @Override
    public void add(AppInfo a) {
        apps.add(a);
    }
    @Override
    public ArrayList<AppInfo> getAll() {
        return apps;
    }

}
