/*
 * Static launcher helpers: starting apps and system screens through intents with toast or dialog
 * fallbacks, loading icons, storing the sort mode in shared preferences, and ordering AppInfo
 * lists. sortApps is the sorting entry point; it resolves the mode from preferences when given -1
 * and dispatches to name-group, install-time or open-count ordering. launchApp raises openTimes,
 * the field sortByLaunchCount orders by, and reports it to the shared LauncherModel from
 * LauncherAppState, which the two dialogs also act on.
 */
package launcher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.wellelor.launcher.controler.LauncherAppState;
import com.wellelor.launcher.controler.LauncherModel;
import com.wellelor.launcher2.R;
import com.wellelor.launcher2.model.AppInfo;
import dialog.BaseDialog;
import dialog.MessageDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Entries whose packageName equals the favorite action string are not launched; they broadcast
     * an intent with that action instead. For other entries the open count is raised in memory and
     * in the model before starting, so a failed start still counts as an open.
     */
    public static void launchApp(Context context, AppInfo appInfo) {
        if (appInfo == null) return;
        String favoriteAction = context.getString(R.string.action_favorite);
        if (appInfo.packageName.equals(favoriteAction)) {
            context.sendBroadcast(new Intent(appInfo.packageName));
            return;
        }
        try {
            appInfo.openTimes++;
            LauncherModel model = LauncherAppState.getInstance().getModel();
            if (model != null) model.incrementOpenCount(appInfo);
            // NEW_TASK is needed because context may not be an Activity; the flag is added to the
            // stored intent itself, so it stays on it for later launches.
            appInfo.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appInfo.intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context.getApplicationContext(), "应用程序没有找到！", Toast.LENGTH_SHORT).show();
            Log.e("BoyLauncher", "Unable to launch. tag=BoyLauncher intent=" + appInfo.intent, e);
        } catch (SecurityException e) {
            Toast.makeText(context.getApplicationContext(), "应用程序没有找到！", Toast.LENGTH_SHORT).show();
            Log.e("BoyLauncher", "Launcher does not have the permission to launch " + appInfo.intent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity. "
                    + "tag=BoyLauncher intent=" + appInfo.intent, e);
        }
    }

    /**
     * Shows an alert where only the positive button acts, calling release() on the shared model;
     * the negative button just dismisses.
     */
    public static void showConfirmDialog(Context context){
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(R.string.reset_open_times_message);
        b.setTitle(R.string.dialog_title);
        b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LauncherAppState.getInstance().getModel().release();
            }
        });
        b.setNegativeButton(R.string.cancel, null);
        b.create().show();
    }

    /**
     * Formats the message with the app title and, on confirm, asks the shared model to remove this
     * entry; info is final so the listener can capture it.
     */
    public static void showRemoveDialog(Context context,final AppInfo info){
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(String.format(context.getResources().getString(R.string.remove_shortcut_message),info.title));
        b.setTitle(R.string.dialog_title);
        b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LauncherAppState.getInstance().getModel().removeShortcut(info);
            }
        });
        b.setNegativeButton(R.string.cancel, null);
        b.create().show();
    }

    /**
     * On the not-installed path this returns the default app drawable rather than null, so a
     * caller's null check only matters if loadIcon itself yields null.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            return applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logWarning( packageName + " at icon is null");
            return context.getResources().getDrawable(R.drawable.ic_default_app);
        }
    }

    /**
     * Reads the mode saved by saveSortModel from the private "sort" preferences file, defaulting
     * to name-group order (2) when nothing was saved.
     */
    public static int getSortModel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sort",Context.MODE_PRIVATE);
        return preferences.getInt("model",MODEL_CHINESE_NAME);
    }

    /**
     * 启动商店页面，失败时直接启动语音应用，都失败则提示未安装
     *
     * @param context
     */
    public static void openShopActivity(Context context) {
        // Tries an explicit component in another package first, with package and type extras. If
        // that throws, it falls back to that package's launch intent, and if that also fails it
        // shows a not-installed toast.
        try {

            ComponentName comp = new ComponentName("com.wellelor.voiceback", "com.wellelor.market.shop.BaoYiShopActivity");
            Intent intent = new Intent();
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("package", "保益电话");
            intent.putExtra("type", "baoyi");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.wellelor.voiceback");
                context.startActivity(intent);
            } catch (Exception e1) {
                Toast.makeText(context, "您尚未安装安澜听书，无法下载", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Calls the hidden SystemProperties.get through reflection for one property key. A non-empty
     * value gives true; an empty value or any reflection failure gives false.
     */
    public static boolean isEmuiDevice(Context context) {
        Class[] paramTypes = new Class[]{String.class};
        Object[] params = new Object[]{"ro.build.version.emui"};
        try {
            // get EMUI version
            Class systemProperties = Class.forName("android.os.SystemProperties");
            String emuiVersion = (String) systemProperties.getDeclaredMethod("get", paramTypes).invoke(systemProperties, params);
            Log.d("EMUIDetect", "get EMUI version is:" + emuiVersion);

            // version check
            if (!TextUtils.isEmpty(emuiVersion)) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            Log.e("EMUIDetect", " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            Log.e("EMUIDetect", " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            Log.e("EMUIDetect", " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            Log.e("EMUIDetect", " getEmuiVersion wrong, NullPointerException");
        } catch (Exception e) {
            Log.e("EMUIDetect", " getEmuiVersion wrong");
        }
        return false;
    }


    /**
     * 打开拨号界面
     */
    public static void dialPhone(Context context) {
        // A stored default_phone of 0, or no stored value, opens the platform dialer. Any other
        // value sends a custom dial action with an empty number, and prompts to install a dialer
        // when no activity handles it.
        SharedPreferences preferences = context.getSharedPreferences("SHARED_FIST",Context.MODE_PRIVATE);
        int useSystemDial = preferences.getInt("default_phone",0);
        if (useSystemDial == 0){
            context.startActivity(new Intent(Intent.ACTION_DIAL));
        }else{
            try {
                Intent intent = new Intent("baoyi.intent.action.dial");
                intent.putExtra("tel","");
                intent.putExtra("type","call");
                context.startActivity(intent);
            }catch (ActivityNotFoundException e){
                promptInstallDialer(context);
            }
        }
    }

    /**
     * Uses the legacy Contacts.People URI; any failure to start shows a feature-unavailable toast.
     */
    public static void openContacts(Context context){
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Contacts.People.CONTENT_URI);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            Toast.makeText(context,"此设备没有该功能",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * First asks for any activity handling the SMS MIME type. If that fails, it targets the
     * default SMS package with a MAIN intent, and a second failure shows the toast.
     */
    public static void openSms(Context context){
        try{
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){

            try {
                String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
                Intent smsIntent = new Intent(Intent.ACTION_MAIN);
                smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                smsIntent.setPackage(defaultSmsApp);
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(smsIntent);
            }catch (Exception e1){
                Toast.makeText(context,"此设备没有该功能",Toast.LENGTH_SHORT).show();
            }
        }

    }

    public static void openSettings(Context context){
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            Toast.makeText(context,"此设备没有该功能",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * commit writes synchronously, so a getSortModel call right after this returns the new value.
     */
    public static void saveSortModel(Context context,int sortModel){
        SharedPreferences preferences = context.getSharedPreferences("sort",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("model",sortModel);
        editor.commit();
    }

    /**
     * Existence check only: any package the manager reports as found counts as installed.
     */
    public static boolean isPackageInstalled(Context context,String pkgName){
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 过滤掉指定的应用
     * @param allApps
     * @param identifier 包名（String）或启动用的 Intent
     */
    public static  void removeApps(List<AppInfo> allApps, Object identifier) {
        // Removes every matching entry, not just the first. A String matches packageName, an
        // Intent matches when both toUri(0) strings are equal, and any other identifier type
        // removes nothing. Removing through the iterator avoids a ConcurrentModificationException.
        Iterator<AppInfo> iterator = allApps.iterator();
        while (iterator.hasNext()) {
            AppInfo info = iterator.next();
            if (identifier instanceof String) {
                if (identifier.toString().equals(info.packageName)) iterator.remove();
            }else if(identifier instanceof Intent){
                Intent intent = (Intent) identifier;
                // Assumes each remaining entry has a non-null intent.
                if(info.intent.toUri(0).equals(intent.toUri(0))) iterator.remove();
            }
        }
    }

    /**
     * 新版本可以设置底部navigation的背景色
     * @param color        底部导航栏颜色的资源 id
     * @param lightStatusBar true 使用浅色状态栏风格，false 使用浅色导航栏风格
     */
    public static void setNavigationBarStyle(Activity activity,int color,boolean lightStatusBar) {
        // The navigation colour needs API 21 and the draws-system-bar flag, and the light-style
        // flags need API 23. setSystemUiVisibility replaces the whole flag set, so only one light
        // style is applied and other visibility flags are cleared. color is a resource id resolved
        // through ContextCompat.
        try {
            Window window = activity.getWindow();
            int version = Build.VERSION.SDK_INT;
            if (version >= 21) {
                // 底部navigation颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(activity, color));
            }
            if (version >= 23) {
                // 系统栏的浅色风格
                if (lightStatusBar) window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                else window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog before attaching the callback; confirm opens the shop screen and decline
     * does nothing.
     */
    public static void promptInstallDialer(final Context context){
        MessageDialog dialog = new MessageDialog(context, "您尚未安装安澜拨号,是否进入安澜市场下载?");
        dialog.show();
        dialog.setButtonCallback(new BaseDialog.ButtonCallback() {
            @Override
            public void onPositive(View view) {
                openShopActivity(context);
            }

            @Override
            public void onNegative(View view) {

            }
        });
    }

    /**
     * Returns early on a null or empty name, otherwise opens the system app-details screen for
     * package:pkgName. startActivity sits outside the try, so a failure to start reaches the
     * caller.
     */
    public static void openAppDetails(Context context,String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        try {
            intent.setData(Uri.fromParts("package", pkgName, null));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        context.startActivity(intent);
    }


    /**
     * Stored values for the sort mode; getSortModel defaults to MODEL_CHINESE_NAME.
     */
    private static final int MODEL_CHINESE_NAME = 2;   //按中文名称排序
    private static final int MODEL_INSTALL_DATE = 1;     //按安装时间排序
    private static final int MODEL_OPEN_FREQUENCY = 0;    //按打开次数排序

    /**
     * sortModel -1 means use the saved preference. Name-group mode returns a new list, the other
     * two sort apps in place, and an unknown mode returns apps unchanged. An exception, such as
     * one from an empty title, is printed and apps is returned as it stands, possibly partly
     * sorted.
     */
    public static List<AppInfo> sortApps(Context context, List<AppInfo> apps, int sortModel) {
        if (sortModel == -1) {
            sortModel = AppUtils.getSortModel(context);
        }
        try {
            switch (sortModel) {
                case MODEL_CHINESE_NAME:
                    apps = sortByNameGroups(apps);
                    break;
                case MODEL_INSTALL_DATE:
                    sortByInstallTime(apps);
                    break;
                case MODEL_OPEN_FREQUENCY:
                    sortByLaunchCount(apps);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }


    /**
     * 按名称分组排序（数字开头、其他开头、字母开头）
     *
     * @param allApps
     */
    public static List<AppInfo> sortByNameGroups(List<AppInfo> allApps) {
        // Buckets titles by their first non-space character: ASCII digits first, then all others
        // in Chinese collation order, then ASCII letters. For example, "b", "3x", "设置", "A" become
        // "3x", "设置", "A", "b". Only the bucket lists are sorted, so the input list keeps its
        // order.
        List<AppInfo> sortedApps = new ArrayList<>();
        List<AppInfo> lettersApps = new ArrayList<>();//存放英文字母开头的应用列表
        List<AppInfo> digitsApps = new ArrayList<>();//存放数字开头的应用列表
        List<AppInfo> chineseApps = new ArrayList<>();//存放其他（如中文）开头的应用列表
        for (AppInfo info : allApps) {
            // An empty or all-space title makes charAt(0) throw, which sortApps catches.
            char first =info.title.toString().trim().charAt(0);
            if (isLetter(first)) lettersApps.add(info);
            else if (isDigit(first)) digitsApps.add(info);
            else chineseApps.add(info);
        }
        sortedApps.addAll(sortByNameAscii(digitsApps));
        sortedApps.addAll(sortByChineseName(chineseApps));
        sortedApps.addAll(sortByNameAscii(lettersApps));
        return sortedApps;
    }

    public static List<AppInfo> sortByChineseName(List<AppInfo> apps){
        // Orders titles by the collation rules of Locale.CHINA, sorting the given list in place
        // and returning that same list.
        Collator instance = Collator.getInstance(Locale.CHINA);
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                return instance.compare(o1.title.toString(),o2.title.toString());
            }
        });
        return apps;
    }

    /**
     * ASCII only: accented or full-width letters go to the other bucket, and isDigit below
     * likewise accepts only '0' to '9'.
     */
    public static boolean isLetter(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * 按用户偏好排序应用
     * @param allApps
     */
    public static List<AppInfo> sortAppsByPreference(Context context,List<AppInfo> allApps) {
        // Equivalent to sortApps with -1, since both read the saved mode.
        return sortApps(context,allApps,AppUtils.getSortModel(context));
    }

    /**
     * 按应用安装时间排序
     *
     * @param allApps
     */
    public static void sortByInstallTime(List<AppInfo> allApps) {
        // Newest install first: a larger firstInstallTime sorts earlier, and equal times keep
        // their relative order because Collections.sort is stable.
        Collections.sort(allApps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo app1, AppInfo app2) {
                if (app1.firstInstallTime == app2.firstInstallTime) return 0;
                return app1.firstInstallTime > app2.firstInstallTime ? -1: 1;
            }
        });
    }

    /**
     * 按ABCD...
     *
     * @param allApps
     */
    public static List<AppInfo> sortByNameAscii(List<AppInfo> allApps) {
        // Compares UTF-16 code units one by one, so ordering is case-sensitive and uppercase comes
        // before lowercase ('Z' is 90, 'a' is 97). For example, "Map" and "Maps" match for three
        // characters, then 3 minus 4 gives -1 and "Map" comes first.
        Collections.sort(allApps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo app1, AppInfo app2) {
                CharSequence title1 = app1.title;
                CharSequence title2 = app2.title;
                int minLength = title1.length() <= title2.length() ? title1.length() : title2.length();
                for (int i = 0; i < minLength; i++) {
                    if (title1.charAt(i) > title2.charAt(i)) {
                        return 1;
                    } else if (title1.charAt(i) < title2.charAt(i)) {
                        return -1;
                    }
                }
                // A title that is a prefix of the other comes first.
                return title1.length() - title2.length();
            }
        });
        return allApps;
    }

    /**
     * 按应用的打开频率排序，最常使用应用的排在前面
     *
     * @param allApps
     */
    public static void sortByLaunchCount(List<AppInfo> allApps) {
        // Most-opened first; ties keep their previous order because the sort is stable.
        Collections.sort(allApps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo app1, AppInfo app2) {
                if (app1.openTimes == app2.openTimes) return 0;
                return app1.openTimes > app2.openTimes ? -1 : 1;
            }
        });
    }
}
