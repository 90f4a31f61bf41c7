/*
 * Runs the launcher's main screen: a ViewPager whose pages are a notice list (index 0), the home
 * fragment (index 1), and then grid pages of up to 20 installed apps each. The launcher model
 * loads app lists in the background and returns them through bindAppList, which posts them to
 * messageHandler. That handler uses the cache's type to fill appList, the protected-apps dialog,
 * the home fragment or the hide-icons dialog, and then rebuilds pages. onItemChanged applies add,
 * replace and remove events to appList in the same way. A menu dialog offers sorting, home icons,
 * hidden icons, default launcher and default phone. currentDialog records the open dialog so the
 * home-key broadcast can dismiss it and return to page 1.
 */
package com.wellelor.launcher2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.AppInfoAdapter;
import app.notice.PostListPage;
import app.update.UpdateChecker;
import com.wellelor.adapter.MyPagerAdapter;
import com.wellelor.fragment.HomeFragment;
import com.wellelor.launcher.controler.LauncherAppState;
import com.wellelor.launcher.controler.LauncherModel;
import com.wellelor.launcher2.model.AppInfo;
import com.wellelor.launcher2.view.CellLayout;
import com.wellelor.launcher2.view.FolderLayout;
import com.wellelor.lib.beans.MenuBean;
import com.umeng.analytics.MobclickAgent;
import permission.PermissionCallback;
import permission.PermissionManager;
import dialog.ItemListDialog;
import dialog.MenuDialog;
import launcher.applist.AppListCache;
import launcher.applist.HuaweiFilteredAppListCache;
import launcher.applist.IntentRemovingAppListCache;
import launcher.applist.PackageRemovingAppListCache;
import launcher.applist.RemovingAppListCache;
import launcher.util.AppConstants;
import launcher.util.AppUtils;
import launcher.util.DebugLog;
import app.toast.ToastHelper;
import appdialog.HideIconsDialog;
import appdialog.HomeIconsDialog;
import appdialog.ProtectedAppsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered with the launcher model in onCreate as its callback target, so the model's list
 * deliveries and item changes arrive through bindAppList and onItemChanged.
 */
public class MainActivity extends FragmentActivity implements LauncherModel.LauncherCallbacks {
    private ViewPager pager;
    private MyPagerAdapter pagerAdapter;
    /**
     * Backs pagerAdapter in display order: the notice page root, then the home fragment view, then
     * every entry of appPages appended by refreshPages.
     */
    private ArrayList<View> pages;
    /**
     * CellLayout app pages kept between refreshPages calls so that existing pages are refilled
     * rather than rebuilt.
     */
    private ArrayList<View> appPages;
    private TextView pageIndicator;

    private FolderLayout appGrid;
    private PostListPage homeView;
    private HomeFragment homeFragment;
    ProtectedAppsDialog protectedAppsDialog;
    HomeIconsDialog homeIconsDialog;
    HideIconsDialog hideIconsDialog;

    /**
     * Static, so it is shared across instances; the home-key receiver dismisses whatever dialog
     * this holds and then clears it.
     */
    public static Dialog currentDialog;
    private List<AppInfo> appList = new ArrayList<>();
    private List<AppInfo> otherApps = new ArrayList<>();

    private LauncherModel launcherModel;
    private HomeKeyReceiver homeKeyReceiver;
    private SharedPreferences prefs;
    /**
     * -1 means nothing is waiting; menu item 2 sets 0 before asking the model for its default
     * list, and only then does the next RemovingAppListCache open the hide-icons dialog.
     */
    private int pendingRequest = -1;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Focus returns to the page indicator while the pager is dragged or settles.
            pageIndicator.requestFocus();
        }

        @Override
        public void onPageSelected(int position) {
            // Updates the indicator for the new page; the notice page at index 0 loads its content
            // only when it is first reached and still empty.
            updatePageIndicator(position);
            if (position == 0) {
                homeView.loadIfEmpty();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pageIndicator.requestFocus();
        }
    };

    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Each delivery is dispatched by the concrete cache type it carries; a cache matching
            // none of the four types is passed on to super without any other effect.
            AppListCache obj = (AppListCache) msg.obj;
            if (obj instanceof RemovingAppListCache) {
                // A RemovingAppListCache that arrives when pendingRequest is not 0 is ignored; the
                // flag is reset before the dialog is shown, so one menu request opens at most one
                // dialog.
                if (pendingRequest == 0) {
                    pendingRequest = -1;
                    List<AppInfo> apps = (List<AppInfo>) obj.getAll().clone();
                    showHideIconsDialog(apps);
                }
            } else if (obj instanceof HuaweiFilteredAppListCache) {
                List<AppInfo> list = (List<AppInfo>) obj.getAll().clone();
                // The installed-app list replaces appList, and refreshPages then rebuilds the grid
                // pages from it.
                loadInstalledApps(list);
                refreshPages();
            } else if (obj instanceof PackageRemovingAppListCache) {
                // otherApps must be stored before the next two calls, because addDefaultHomeApps
                // scans it and showHomeIconsDialog later merges it in front of appList.
                otherApps = obj.getAll();
                showProtectedApps(otherApps);
                addDefaultHomeApps();
            } else if (obj instanceof IntentRemovingAppListCache){
                homeFragment.setHomeApps((ArrayList<AppInfo>) obj.getAll().clone());
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds one fixed grid entry per AppConstants.categoryNames element, pairing index i with
     * categoryIcons[i]. Clicks on positions 0 to 4 launch dialer, contacts, SMS, settings and the
     * protected-apps dialog; any further position does nothing. Runs once from initPages, after
     * initViews has found appGrid.
     */
    private void setupAppGrid() {
        List<AppInfo> entries = new ArrayList<AppInfo>();
        for (int i = 0; i < AppConstants.categoryNames.length; i++){
            AppInfo info = new AppInfo();
            info.title = AppConstants.categoryNames[i];
            if (i == 3){
                try {
                    // Entry 3 uses the system settings app's own icon; if that package is not
                    // installed, it falls back to the bundled icon.
                    info.icon = getPackageManager().getApplicationIcon("com.android.settings");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    info.icon = getResources().getDrawable(AppConstants.categoryIcons[i]);
                }
            }else {
                info.icon = getResources().getDrawable(AppConstants.categoryIcons[i]);
            }
            entries.add(info);
        }
        AppInfoAdapter adapter = new AppInfoAdapter(this, entries);
        adapter.setDisplayMode(8);
        appGrid.setAdapter(adapter);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0:
                        AppUtils.dialPhone(MainActivity.this);
                        break;
                    case 1:
                        AppUtils.openContacts(MainActivity.this);
                        break;
                    case 2:
                        AppUtils.openSms(MainActivity.this);
                        break;
                    case 3:
                        AppUtils.openSettings(MainActivity.this);
                        break;
                    case 4:
                        // protectedAppsDialog is created in initPages, which runs before any click
                        // can arrive. An empty dialog is never opened; a toast is shown instead.
                        if (protectedAppsDialog.getCount() > 0) {
                            protectedAppsDialog.show();
                            currentDialog = protectedAppsDialog;
                        } else {
                            ToastHelper.show(getApplicationContext(), "暂无星河应用");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showProtectedApps(List<AppInfo> list){
        // The list is reordered by the stored preference before being handed to the dialog, so the
        // dialog shows the sorted order.
        list = AppUtils.sortAppsByPreference(this, list);
        protectedAppsDialog.setApps("星河应用", list);
    }

    private void showDefaultPhoneDialog(){
        // The stored index defaults to 0 when unset; 0 checks the first entry and 1 checks the
        // second, matching the list positions saved by the listener below.
        int position = prefs.getInt("default_phone", 0);
        List<MenuBean> items = new ArrayList<>();
        items.add(new MenuBean("跟随系统", position == 0));
        items.add(new MenuBean("星河电话", position == 1));
        MenuDialog menu = new MenuDialog(this, "选择默认电话", items);
        menu.show();
        menu.setOnItemSelectListener(new MenuDialog.ItemSelectListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked list position is written directly as the new preference value.
                prefs.edit().putInt("default_phone", position).apply();
            }
        });

    }


    /**
     * Replaces appList with the delivered list and appends an entry for this launcher if no title
     * equals R.string.app_name. That entry carries an empty Intent and uses the action_favorite
     * string as its packageName, which is the same action HomeKeyReceiver listens for. The list is
     * then sorted by the stored preference. For example, a list of 30 apps without that title
     * becomes 31 entries before sorting.
     */
    private void loadInstalledApps(List<AppInfo> list) {
        appList = list;
        String name = getString(R.string.app_name);
        boolean contains = false;
        for (int i = 0, size=appList.size(); i < size; i++) {
            if (appList.get(i).title.equals(name)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            AppInfo fav = new AppInfo();
            fav.title = name;
            fav.icon = getResources().getDrawable(R.drawable.favorite);
            fav.intent = new Intent();
            fav.packageName = getString(R.string.action_favorite);
            appList.add(fav);
        }
        appList = AppUtils.sortAppsByPreference(this, appList);
    }

    /**
     * The dialog is built on the first request and then reused with a fresh list. Each icon click
     * updates that app's display state in the model. Dismissing the dialog restarts the loader and
     * notifies the model, so the pages reload with the new visibility.
     */
    private void showHideIconsDialog(List<AppInfo> apps) {
        if (hideIconsDialog == null) {
            this.hideIconsDialog = new HideIconsDialog(this, apps);
            hideIconsDialog.setListTitle("设置隐藏图标");
            hideIconsDialog.setIconHideListener(new HideIconsDialog.IconHideListener() {
                @Override
                public void onIconClick(View v, AppInfo info, int position) {
                    launcherModel.updateDisplay(info);
                }
            });
            hideIconsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    launcherModel.startLoader();
                    launcherModel.notifyList(3);
                }
            });
        } else {
            hideIconsDialog.updateList(apps);
        }
        hideIconsDialog.show();
        currentDialog = hideIconsDialog;
    }

    private void showHomeIconsDialog() {
        ArrayList<AppInfo> items = new ArrayList<>();
        // otherApps comes first, so those apps are listed ahead of the installed apps in the
        // dialog.
        items.addAll(otherApps);
        items.addAll(appList);
        if (homeIconsDialog == null) {
            this.homeIconsDialog = new HomeIconsDialog(this, items);
            // setup links the dialog to homeFragment, so homeFragment must already exist;
            // initPages creates it on the first onResume.
            homeIconsDialog.setup("设置主页图标", homeFragment);
        } else {
            homeIconsDialog.updateList(items);
        }
        homeIconsDialog.show();
        currentDialog = homeIconsDialog;
    }

    /**
     * Replaces the pager's accessibility handling so a screen reader gets scroll actions that step
     * one page at a time. Does nothing if initViews has not yet found the pager.
     */
    private void setupAccessibility() {
        if (pager == null) {
            return;
        }
        pager.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                // 当页面改变时，清除掉读屏读出来的文字
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                    // Scroll events are sent with empty text and skip the default handling, so
                    // page changes are not read aloud from the event.
                    event.getText().clear();
                    return;
                }
                super.onInitializeAccessibilityEvent(host, event);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setClassName(ViewPager.class.getName());
                // The pager is reported as scrollable only when its adapter exists and holds more
                // than one page.
                info.setScrollable(isScrollable());

                if (pager.canScrollHorizontally(1)) {
                    info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                }

                if (pager.canScrollHorizontally(-1)) {
                    info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // 重写手势事件
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }

                switch (action) {
                    case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    {
                        if (pager.canScrollHorizontally(1)) {
                            // Forward moves exactly one page; it returns false when the pager
                            // cannot scroll further in that direction.
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                            return true;
                        }
                    }
                    return false;
                    case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    {
                        if (pager.canScrollHorizontally(-1)) {
                            pager.setCurrentItem(pager.getCurrentItem() - 1);
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }

            private boolean isScrollable() {
                return (pager.getAdapter() != null) && (pager.getAdapter().getCount() > 1);
            }
        });
    }

    /**
     * Builds the pager content only on the first call, guarded by pages being null. Later calls
     * from onResume and menu item 6 leave the pages as they are and only ensure
     * protectedAppsDialog exists. appPages starts empty; app pages appear once refreshPages runs.
     */
    private void initPages() {
        if (pages == null) {
            pages = new ArrayList<>();
            homeView = new PostListPage(this);
            homeFragment = new HomeFragment(this);
            pages.add(homeView.getRootView());
            pages.add(homeFragment.getContentView());
            appPages = new ArrayList<>();
            pagerAdapter = new MyPagerAdapter(pages);
            pager.setAdapter(pagerAdapter);
            pager.addOnPageChangeListener(pageChangeListener);
            setupAppGrid();
            // 默认显示主页
            pager.setCurrentItem(1);
        }
        if (protectedAppsDialog == null) {
            protectedAppsDialog = new ProtectedAppsDialog(this);
        }
    }


    /**
     * This runs once per installation: after the first pass, the "SHARED_FIST" flag makes it
     * return early.
     */
    private void addDefaultHomeApps() {
        // The flag is written only after every matching app has been added and the model notified.
        boolean isAdded = prefs.getBoolean("SHARED_FIST", false);
        if (isAdded) {
            return;
        }
        // Names are handled in the order of AppConstants.vendorAppNames. For each name, otherApps
        // is scanned before appList, so items reach addItems in that order.
        for (String str : AppConstants.vendorAppNames) {
            for (AppInfo app : otherApps) {
                if (TextUtils.equals(app.title, str)) {
                    DebugLog.logWarning("addHomeApps :: " + str);
                    // isHomeApp is set to 1 before addItems places each matching app on the home
                    // page. Every entry whose title matches is added, so duplicate titles add
                    // several items.
                    app.isHomeApp = 1;
                    launcherModel.addItems(app);
                }
            }
            for (AppInfo app : appList) {
                if (TextUtils.equals(app.title, str)) {
                    DebugLog.logWarning("addHomeApps :: " + str);
                    app.isHomeApp = 1;
                    launcherModel.addItems(app);
                }
            }
        }
        launcherModel.notifyList(3);
        prefs.edit().putBoolean("SHARED_FIST", true).apply();
    }

    /**
     * Must run before anything that touches pager, appGrid or pageIndicator, because
     * setupAccessibility returns early if pager is still null.
     */
    private void initViews() {
        pager = (ViewPager) findViewById(R.id.my_view_pager);
        appGrid = (FolderLayout) findViewById(R.id.app_list);
        pageIndicator = (TextView) findViewById(R.id.page_indicators);
        appGrid.setCol(5);
        appGrid.setSum(5);

        ImageView iv = (ImageView) findViewById(R.id.more);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The options menu is routed to showMenuDialog through onCreateOptionsMenu.
                openOptionsMenu();
            }
        });
        setupAccessibility();
    }

    /**
     * Item positions follow R.array.menu_items. Item 2 opens nothing directly: it sets
     * pendingRequest and asks the model for its default list, and messageHandler shows the
     * hide-icons dialog when that list arrives. Item 6 restarts the loader, and initPages then
     * only ensures the protected-apps dialog exists.
     */
    private void showMenuDialog() {
        String[] itemArray = getResources().getStringArray(R.array.menu_items);
        ItemListDialog dialog = new ItemListDialog(this, itemArray, getString(R.string.app_name));
        dialog.setOnItemSelectListener(new ItemListDialog.ItemSelectListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        showSortDialog();
                        break;
                    case 1:
                        showHomeIconsDialog();
                        break;
                    case 2:
                        pendingRequest = 0;
                        launcherModel.bindDefaultList();
                        break;
                    case 3:
                        AppUtils.showConfirmDialog(MainActivity.this);
                        break;
                    case 4:
                        openDefaultHome();
                        break;
                    case 5:
                        showDefaultPhoneDialog();
                        break;
                    case 6:
                        // 重新加载页面
                        launcherModel.startLoader();
                        initPages();
                        break;
                }
            }
        });
        dialog.show();
    }

    @TargetApi(23)
    private void requestAppPermissions() {
        // Runtime permission requests start at API 23, so older systems skip this step.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        PermissionManager.getInstance().requestPermission(this, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(String permission) {
                Toast.makeText(MainActivity.this, "Permission " + permission + " has been denied", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 呼出系统中设置默认Launcher的界面
     */
    private void openDefaultHome() {
        // Opens a screen for choosing the default home app, using a vendor-specific settings
        // action where one applies and otherwise the system home chooser. Any exception thrown in
        // the method ends in a toast.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later, when the checked package is a system app, the home-settings
                // action is tried. A failure is ignored and control falls through to the chooser
                // path below.
                if (isMiuiSystemApp(this)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_HOME_SETTINGS);
                        startActivity(intent);
                        return;
                    } catch (Exception exception) {
                    }
                } else if (AppUtils.isEmuiDevice(getApplicationContext())) {
                    Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
                    if (resolveInfo != null) {
                        // The preferred-settings action is started only if it resolves and the API
                        // level is at most 28; in every other case this branch opens default-apps
                        // settings instead.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            startActivity(intent);
                            return;
                        }
                    }

                    Intent defaultAppsIntent = new Intent();
                    defaultAppsIntent.setAction(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                    startActivity(defaultAppsIntent);
                    return;
                }
            }
            // 默认使用低版本方法
            PackageManager pm = getPackageManager();
            // ResetFakeActivity is enabled just before the home chooser is launched and disabled
            // again right after startActivity returns. DONT_KILL_APP keeps this process running
            // through both changes.
            ComponentName cn = new ComponentName(this, ResetFakeActivity.class);
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            Intent selector = new Intent(Intent.ACTION_MAIN);
            selector.addCategory(Intent.CATEGORY_HOME);
            startActivity(selector);
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception exception) {
            exception.printStackTrace();
            ToastHelper.show(getApplicationContext(), "此机型不支持该操作");
        }
    }

    /**
     * Index 0 hides the indicator. Index 1 with only two pages, meaning there are no app pages,
     * shows it with empty text. Otherwise the text is built from the position, the item count of
     * that page and the page count minus one. For example, with four pages and position 2, the
     * page is a CellLayout, and the arguments are 2, its child count and 3. At position 1 the page
     * is not a CellLayout, so homeFragment.getAppCount supplies the count.
     */
    private void updatePageIndicator(int position) {
        String text = "";
        int pageCount = pages.size();
        if (position > pageCount) {
            position = pageCount;
        }
        // Also selects the page, so the home-key receiver can call this with 1 to return to the
        // home page.
        pager.setCurrentItem(position);
        if (position == 0) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            if (position != 1 || pageCount != 2) {
                View page = pages.get(position);
                int countPerPage = (page instanceof CellLayout) ? ((CellLayout) page).getChildCount() : homeFragment.getAppCount();
                text = getString(R.string.page_indiactor_text, position,
                        countPerPage, pageCount - 1);
            }
            pageIndicator.setVisibility(View.VISIBLE);
        }
        pageIndicator.setText(text);
        pageIndicator.requestFocus();
        try {
            // Any exception from the announcement is caught and logged, so the indicator update
            // still completes.
            pageIndicator.announceForAccessibility(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Choosing a sort option saves it at once, even if the dialog is then cancelled. Only OK
     * re-sorts appList and otherApps and rebuilds the pages.
     */
    private void showSortDialog() {
        currentDialog = new AlertDialog.Builder(this)
                .setTitle("排序方式")
                .setSingleChoiceItems(R.array.sort_items,
                        AppUtils.getSortModel(this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AppUtils.saveSortModel(MainActivity.this, which);
                            }
                        })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appList = AppUtils.sortApps(MainActivity.this, appList, which);
                        otherApps = AppUtils.sortApps(MainActivity.this, otherApps, which);
                        refreshPages();
                    }
                }).setNegativeButton("取消", null).show();

    }

    /**
     * Splits appList into pages of 20. For example, 45 apps give 2 full pages plus a remainder of
     * 5, so three pages hold 20, 20 and 5. An empty appList gives no pages, so every app page is
     * dropped and only the two fixed pages remain.
     */
    private void refreshPages() {
        int total = appList.size();
        int totalPage = total / 20;
        int lastPageCount = total % 20;
        if (lastPageCount != 0) {
            totalPage += 1;
        }
        // 已经添加了的页数
        int pageSize = appPages.size();
        // 把所有的appPages从pages中移除
        pages.removeAll(appPages);
        // 删除多余的页面
        for (int i = pageSize; i > totalPage; i--) {
            // Surplus pages are removed from the end. For example, 4 existing pages with 2 needed
            // removes indices 3 and then 2.
            appPages.remove(i - 1);
        }

        for (int i = 0; i < totalPage; i++) {
            List<AppInfo> pageApps = new ArrayList<>(20);
            int itemCount = 20;
            if (i == totalPage - 1 && lastPageCount != 0) {
                itemCount = lastPageCount;
            }
            for (int j = 0; j < itemCount; j++) {
                AppInfo info = appList.get(i * 20 + j);
                pageApps.add(info);
            }
            if (pageApps.size() > 0) {
                // Pages that already exist are refilled in place; only indices beyond the old
                // count get a new CellLayout with its own adapter.
                if (i < pageSize) {
                    // 复用已存在的page
                    CellLayout page = (CellLayout) appPages.get(i);
                    page.setAppInfos(pageApps);
                    page.populateViews();
                } else {
                    CellLayout page = new CellLayout(this);
                    AppInfoAdapter adapter = new AppInfoAdapter(this, pageApps);
                    page.setAdapter(adapter);
                    appPages.add(page);
                    // 页数增加
                }
            }
        }
        pages.addAll(appPages);
        DebugLog.logMessage("addPageView :: " + pages.size() + "   " + pagerAdapter.getCount());
        pagerAdapter.notifyDataSetChanged();
        int lastIndex = pages.size() - 1;
        // If pages were removed, the current index is clamped to the new last page.
        int index = pager.getCurrentItem() <= lastIndex ? pager.getCurrentItem() : lastIndex;
        pager.setCurrentItem(index);
    }

    /**
     * Packages containing the com.wellelor prefix never enter appList.
     */
    public void addApp(AppInfo info) {
        // The check is a substring match anywhere in packageName. The grid is not rebuilt here;
        // onItemChanged calls refreshPages afterwards.
        if (!info.packageName.contains("com.wellelor")) {
            appList.add(info);
        }
    }

    /**
     * Applies the same substring filter to each entry separately, so a mixed list adds only the
     * entries that pass.
     */
    public void addApps(List<AppInfo> infos) {
        for (AppInfo info : infos) {
            if (!info.packageName.contains("com.wellelor")) {
                appList.add(info);
            }
        }
    }

    /**
     * Any package with the com.wellelor prefix triggers bindList(2).
     */
    public void hideSelfIfNeeded(String str){
        // Matches the substring anywhere in the given name; onItemChanged calls this after each
        // add, replace and remove.
        if (str.contains("com.wellelor")){
            launcherModel.bindList(2);
        }
    }

    /**
     * Reads the system flag of one fixed package. If that package is missing, flags stays 0 and
     * the method returns false.
     */
    public boolean isMiuiSystemApp(Context context) {
        int flags = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.miui.cloudservice", 0);
            flags = packageInfo.applicationInfo.flags;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Entries are matched on packageName. Incoming apps with the com.wellelor prefix replace
     * nothing.
     */
    public void replaceApps(List<AppInfo> apps) {
        for (AppInfo info : apps) {
            int size = appList.size();
            for (int i = 0; i < size; i++) {
                AppInfo appInfo = appList.get(i);
                if (!info.packageName.contains("com.wellelor")){
                    if (appInfo.packageName.equals(info.packageName)) {
                        Collections.replaceAll(appList, appInfo, info);
                    }
                }
            }
        }
    }

    @Override
    public void bindAppList(AppListCache obj) {
        android.os.Message message = new android.os.Message();
        message.obj = obj;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onItemChanged(Object obj, int type) {
        // Type 1 adds, type 2 replaces, type 3 removes by package name and type 5 removes by
        // intent; any other type does nothing. Each handled type ends by rebuilding the pages.
        if (obj == null) return;
        switch (type) {
            case 1:
                // For a list, only the first entry's package is checked against the com.wellelor
                // prefix.
                if (obj instanceof List) {
                    List<AppInfo> apps = (List<AppInfo>) obj;
                    if (apps.size() > 0) {
                        addApps(apps);
                        hideSelfIfNeeded(apps.get(0).packageName);
                    }
                } else if (obj instanceof AppInfo) {
                    AppInfo app = (AppInfo) obj;
                    addApp(app);
                    hideSelfIfNeeded(app.packageName);
                }
                launcherModel.notifyList(3);
                refreshPages();
                break;
            case 2:
                List<AppInfo> apps = (List<AppInfo>) obj;
                // An empty list skips the replacement and the model notification, but the pages
                // are still rebuilt.
                if (apps.size() > 0) {
                    AppInfo info = apps.get(0);
                    String packageName = info.packageName;
                    replaceApps(apps);
                    hideSelfIfNeeded(packageName);
                    launcherModel.notifyList(3);
                }
                refreshPages();
                break;
            case 3:
                String packageName = "";
                try {
                    // For this type, obj is the removed package's name in string form.
                    packageName = String.valueOf(obj);
                    launcherModel.notifyList(3);
                } catch (Exception e) {
                    e.printStackTrace();
                    packageName = "";
                }
                AppUtils.removeApps(appList, packageName);
                hideSelfIfNeeded(packageName);
                refreshPages();
                break;
            case 5:
                AppInfo info = (AppInfo) obj;
                launcherModel.notifyList(3);
                // Removal here matches on the app's intent rather than its package name.
                AppUtils.removeApps(appList, info.intent);
                refreshPages();
                break;

        }
    }


    /**
     * Registered only between onResume and onPause. A close-system-dialogs broadcast with reason
     * homekey dismisses and clears currentDialog and returns to the home page; other reasons are
     * ignored. The favorite action opens the menu dialog through the options menu.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast whose action is null would throw here; registration limits deliveries to
            // the two actions added in onResume.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        if (currentDialog != null) {
                            if (currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }
                            currentDialog = null;
                        }
                        updatePageIndicator(1);
                    } else if (reason.equals("recentapps")) {
                    }
                }
            } else if (action.equals(getString(R.string.action_favorite))) {
                openOptionsMenu();
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Home key presses and releases are consumed here; all other keys go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        //设置导航条样式
        AppUtils.setNavigationBarStyle(this, R.color.colorPrimaryDark, true);
        LauncherAppState.setContext(getApplicationContext());
        LauncherAppState app = LauncherAppState.getInstance();
        // Read by showDefaultPhoneDialog and addDefaultHomeApps, possibly before the first list
        // arrives.
        prefs = getSharedPreferences("SHARED_FIST", Context.MODE_PRIVATE);
        requestAppPermissions();
        launcherModel = app.setLauncher(this);
        launcherModel.startLoader();
        homeKeyReceiver = new HomeKeyReceiver();
        initViews();
        super.onCreate(savedInstanceState);
        new UpdateChecker(this).checkUpdate();
    }

    @Override
    protected void onDestroy() {
        // Null checks cover a destroy that happens before the model or the home fragment was
        // created.
        super.onDestroy();
        if (launcherModel != null) {
            launcherModel.closeDatabase();
        }
        if (homeFragment != null) {
            homeFragment.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request 10001, a denial of the first result shows a toast and opens the
        // unknown-app-sources settings with request code 20001. Every other request code goes to
        // PermissionManager.
        if (requestCode == 10001) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this.getApplicationContext(), "请开启星河听书安装应用的权限，否则星河市场无法安装已下载的程序。", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                startActivityForResult(intent, 20001);
            }
        } else {
            PermissionManager.getInstance().onRequestResult(permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false suppresses the system menu, so the custom dialog is shown instead.
        showMenuDialog();
        return false;
    }

    @Override
    public void onLoadFinished() {

    }

    public void onPause() {
        // Undoes the registration made in onResume, so home-key broadcasts are not handled while
        // the activity is paused.
        unregisterReceiver(homeKeyReceiver);
        homeFragment.pause();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // A new receiver is created and registered on every resume, matching the unregister in
        // onPause.
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(getString(R.string.action_favorite));
        registerReceiver(homeKeyReceiver, intentFilter);
        // Must come before homeFragment.resume, because on the first resume initPages is what
        // creates homeFragment.
        initPages();
        homeFragment.resume();
        MobclickAgent.onResume(this);
    }
}
