/*
 * Turns a JSON array text into AppInfo entries, reading each object's name, url and package
 * fields. Each entry gets the icon returned by AppUtils.getAppIcon, or a fallback drawable when
 * that is null. On any JSON error the loop stops and the entries built so far are returned.
 */
package launcher.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.wellelor.launcher2.R;
import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoParser  {

    public static ArrayList<AppInfo> parseAppInfos(Context context, String result) {
        ArrayList<AppInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.opt(i);
                AppInfo appInfo = new AppInfo();
                // getString throws JSONException when a key is missing, which ends the whole loop
                // rather than skipping this entry; earlier entries stay in the list.
                appInfo.title = object.getString("name");
                appInfo.url = object.getString("url");
                appInfo.packageName = object.getString("package");
                Drawable icon = AppUtils.getAppIcon(context,appInfo.packageName);
                if (icon == null) icon = context.getResources().getDrawable(R.drawable.ic_fallback);
                appInfo.icon = icon;
                list.add(appInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
