/*
 * Holds static tables of category labels and icons, home tab labels and a fixed set of vendor app
 * titles, plus a lookup that checks a title against that set.
 */
package launcher.util;

import android.util.Log;

import com.wellelor.launcher2.R;

public class AppConstants {

    /**
     * Parallel to categoryIcons: index i in each array describes the same category, so both arrays
     * must keep the same length and order.
     */
    public static String[] categoryNames = new String[]{"电话","联系人","短信","设置","安澜软件"};
    public static int[] categoryIcons = new int[]{R.drawable.ic_phone,R.drawable.ic_contacts,R.drawable.ic_sms,R.drawable.ic_settings,R.drawable.ic_companion_apps};

    public static final int[] placeholderIcons = new int[]{R.drawable.ic_default_app,R.drawable.ic_default_app,R.drawable.ic_default_app};

    public static final String[] homeTabNames = new String[]{"最近安装","常用应用","推荐应用"};

    public static final String[] vendorAppNames = new String[]{"保益悦听","快乐保益","保益读书","保益影音","保益随心看","保益万年历"};

    /**
     * Linear exact-match search that logs the argument first; any title not spelled identically to
     * an entry returns false.
     */
    public static boolean isVendorApp(String app){
        Log.d("App", app);
        for (String item : vendorAppNames) {
            if (item.equals(app)) return true;
        }
        return false;
    }
}
