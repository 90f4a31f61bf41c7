/*
 * Keeps a static list of AppInfo entries that can be pruned only by launch intent, while
 * removeByPackage does nothing. Every instance of this class sees the same entries, and the list
 * exists only after the first clear.
 */
package launcher.applist;

import android.content.Intent;

import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class IntentRemovingAppListCache implements AppListCache {
    private static ArrayList<AppInfo> apps;
    
    @Override
    public void removeByPackage(String packageName) {
        /* This cache only clears on Intent*/
    }
    
    @Override
    public void clear() {
        if (apps == null) {
            apps = new ArrayList<AppInfo>();
        }
        apps.clear();
    }
    
    @Override
    public void removeByIntent(Intent intent) {
        if (intent == null)
            return;
        Iterator<AppInfo> appsIterator = apps.iterator();
        while (appsIterator.hasNext()) {
            AppInfo app = appsIterator.next();
            // Matching uses the intents' URI strings; entries without an intent always stay.
            if (app.intent != null && intent.toUri(0).equals(app.intent.toUri(0)))
                appsIterator.remove();
        }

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
