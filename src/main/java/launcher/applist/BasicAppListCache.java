/*
 * Stores added AppInfo entries in one static list shared by every instance of this class. Both
 * removal methods have empty bodies, so clear is the only way entries leave the list.
 */
package launcher.applist;

import android.content.Intent;

import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;

public class BasicAppListCache implements AppListCache {
    private static ArrayList<AppInfo> apps;

    @Override
    public void clear() {
        // The list is created lazily here, so clear must run before add or getAll; until then
        // getAll returns null.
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
    public void removeByIntent(Intent intent) {

    }
    
    @Override
    public void removeByPackage(String packageName) {
        
    }
    
    @Override
    public ArrayList<AppInfo> getAll() {
        return apps;
    }

}
