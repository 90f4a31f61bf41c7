/*
 * Keeps the launcher's app lists (companion, third-party, all and home apps) in memory caches
 * backed by an AppInfoDatabase, and keeps them in step with the system. Package and shortcut
 * broadcasts arrive in onReceive, which maps each one to a numeric action code for handleAction.
 * That method dispatches to the add, update, remove and shortcut handlers, and each handler edits
 * the database and the caches and then reports to the weakly held LauncherCallbacks through
 * onItemChanged. startLoader rebuilds the caches on a background thread and binds each list to the
 * callbacks. Home-list edits go through addItems and removeItems and are reported to the weakly
 * held ShortcutListener.
 */
package com.wellelor.launcher.controler;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.wellelor.launcher2.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.db.AppInfoDatabase;

import launcher.applist.AppListCache;
import launcher.applist.HuaweiFilteredAppListCache;
import launcher.applist.IntentRemovingAppListCache;
import launcher.applist.PackageRemovingAppListCache;
import launcher.applist.RemovingAppListCache;

import launcher.util.AppConstants;
import launcher.util.DebugLog;

public class LauncherModel extends BroadcastReceiver {

	/**
	 * The action codes passed to onItemChanged are 1 for added entries, 2 for updated ones, 3 for
	 * a removed package name and 5 for a removed shortcut.
	 */
	public interface LauncherCallbacks {
		public void onItemChanged(Object info, int action);

		public void onLoadFinished();

		public void bindAppList(AppListCache applist);
	}

	/**
	 * Receives a whole list when the home set changes or when notifyList reloads a list by
	 * database code.
	 */
	public interface ShortcutListener {
		public void onListChanged(AppListCache applist);
	}

	/**
	 * Weak references let a registered activity be collected, so each reader checks both the
	 * reference and its target for null.
	 */
	private WeakReference<LauncherCallbacks> mCallbacks;
	/**
	 * Guards only the assignment of the two listener references; list changes use the model's own
	 * monitor instead.
	 */
	private final Object mLock = new Object();

	private AppListCache mCompanionApps = null; // 伴侣软件
	private AppListCache mHomeApps = null; // 主界面中包含的软件
	private AppListCache mThirdPartyApps = null; // 第三方软件
	private AppListCache mAllApps = null; // 当前系统中包含的软件

	private final LauncherAppState mAppState;
	private PackageManager mPackageManager;
	private AppInfoDatabase mDb = null;
	private WeakReference<ShortcutListener> mShortcutListener;

	/**
	 * 从type对应的列表中删除包名为packageName的App.
	 * 
	 * @param packageName
	 *            需要删除的包名.
	 * @param type
	 *            0为伴侣软件，1为所有软件，2为第三方软件.
	 */
	private void removeAppsByPackage(String packageName, int type) {
		ArrayList<AppInfo> apps = null;
		// An unknown type leaves apps null and the method returns with no change.
		switch (type) {
		case 1:
			apps = mAllApps.getAll();
			break;
		case 0:
			apps = mCompanionApps.getAll();
			break;
		case 2:
			apps = mThirdPartyApps.getAll();
			break;
		}
		if (apps == null) {
			return;
		}
		// Matches are collected first and removed afterwards, because removing inside the indexed
		// loop would shift later entries and skip one.
		ArrayList<AppInfo> waitForRemove = new ArrayList<AppInfo>();
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = apps.get(i);
			if (app == null) {
				continue;
			}
			if (packageName.equals(app.packageName)) {
				waitForRemove.add(app);
			}
		}
		for (AppInfo info : waitForRemove) {
			apps.remove(info);
		}
	}

	/**
	 * The database is created from the app state's context, so that context must already be set;
	 * the four caches stay empty until startLoader fills them.
	 */
	public LauncherModel(LauncherAppState appState) {
		mDb = new AppInfoDatabase(appState.getContext());
		mAppState = appState;
		mThirdPartyApps = new HuaweiFilteredAppListCache();
		mCompanionApps = new PackageRemovingAppListCache();
		mHomeApps = new IntentRemovingAppListCache();
		mAllApps = new RemovingAppListCache();
	}

	/**
	 * Synchronized with the other list-changing methods. Each item's is_home column is written
	 * first, then the home table and the in-memory home list; removal matches entries by intent.
	 * The listener gets the whole home list once, after all items.
	 */
	private synchronized void updateHomeState(boolean mark, AppInfo... changed) {
		if (changed == null || mDb == null) {
			return;
		}
		for (AppInfo app : changed) {
			mDb.updateColumn(app, "is_home", mark ? 1 : 0);
			if (mark) {
				mDb.saveHomeApp(app);
				mHomeApps.add(app);
			} else {
				mDb.deleteHomeApp(app);
				mHomeApps.removeByIntent(app.intent);
			}
		}
		notifyShortcutListener(mHomeApps);
	}

	/**
	 * Handles a package replaced in place. Each launcher activity is matched to a cached entry
	 * with the same package and label. A label with no match means the activity set changed, so
	 * the package is dropped from the database and caches, re-added from the query, and a full
	 * reload is started.
	 */
	private void updateApps(List<ResolveInfo> apps, String packageName) {
		if (mDb == null) {
			return;
		}
		try {
			// 软件更新后，根据原有列表找到对应的AppInfo并更新其信息
			if (apps.size() > 0) {
				PackageManager manager = mAppState.getContext()
						.getPackageManager();
				List<AppInfo> updated = new ArrayList<AppInfo>();
				for (ResolveInfo info : apps) {
					ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
					String appPackageName = applicationInfo.packageName;
					String label = info.loadLabel(manager).toString();
					List<AppInfo> changed = new ArrayList<AppInfo>();
					// Packages whose name contains "com.wellelor" are matched only in the companion
					// list. All others are matched in the all-apps and third-party lists.
					if (appPackageName.contains("com.wellelor")) {
						AppInfo app = findAppInfo(appPackageName, label, 0);
						if (app == null) {
							// 找不到原有的Activity，删除原有的Activity与Icon后重新添加
							mDb.deletePackage(packageName);
							removeAppsByPackage(appPackageName, 0);
							addApps(apps);// 补录活动与图标
							startLoader();// 回调Launcher，观察者模式
							return;// 不用再进行下去了
						} else {
							changed.add(app);
						}
					} else {
						AppInfo allapp = findAppInfo(appPackageName, label, 1);
						if (allapp == null) {
							// 找不到原有的Activity，删除原有的Activity与Icon后重新添加
							mDb.deletePackage(packageName);
							removeAppsByPackage(appPackageName, 1);
							removeAppsByPackage(appPackageName, 2);
							addApps(apps);// 补录活动与图标
							startLoader();// 回调Launcher，观察者模式
							return;// 不用再进行下去了
						} else {
							changed.add(allapp);
						}
						AppInfo thirdpartyapp = findAppInfo(appPackageName,
								label, 2);
						if (thirdpartyapp != null) {
							changed.add(thirdpartyapp);
						} else {
							// deletePackage removes the package's rows from the database, yet the
							// found all-apps entry, which is changed[0] here, is saved again
							// below.
							mDb.deletePackage(packageName);
							removeAppsByPackage(appPackageName, 2);
						}// 与上面的不同，这里不存在时继续处理
					}
					// Each matched entry gets a fresh install time, title and launch intent. A
					// NameNotFoundException from getPackageInfo ends the whole update through the
					// catch below.
					for (AppInfo change : changed) {
						PackageInfo pInfo = manager.getPackageInfo(
								appPackageName, 0);
						change.firstInstallTime = pInfo.firstInstallTime;
						change.packageName = appPackageName;
						change.title = label;
						change.initLaunchIntent(new ComponentName(appPackageName,
								info.activityInfo.name),
								Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					}
					// Only the first entry is stored and reported: the companion entry, or the
					// all-apps entry for other packages.
					if (changed.get(0) != null) {
						updated.add(changed.get(0));
						mDb.saveApp(changed.get(0));
					}
					// 现在获取到了最新的信息，并存到了数组里面，可以回调信息了
				}
				// One callback carries every updated entry, with action 2.
				notifyCallbacks(updated, 2);
			}
		} catch (Exception e) {
			// Any failure is only printed; entries already changed stay changed and no callback is
			// sent.
			e.printStackTrace();
		}
	}

	/**
	 * Builds an entry for each launcher activity of a newly installed package; createAppInfo files
	 * it into the caches, then it is saved and the batch is reported with action 1.
	 */
	private void addApps(List<ResolveInfo> apps) {
		if (mDb == null) {
			return;
		}
		if (apps.size() > 0) {
			PackageManager manager = mAppState.getContext()
					.getPackageManager();
			List<AppInfo> added = new ArrayList<AppInfo>();
			for (ResolveInfo resolveInfo : apps) {
				AppInfo info = createAppInfo(manager, resolveInfo);
				added.add(info);
				// Entries whose title passes isVendorApp are marked as home apps and written to
				// the home table, but they are not added to the in-memory home list.
				if (AppConstants
						.isVendorApp(info.title))// 默认主页应用自动添加至主页面的App列表
				{
					info.isHomeApp = 1;
					mDb.saveHomeApp(info);
				}
				mDb.saveAppInfo(info);
			}
			notifyCallbacks(added, 1);
		}
	}

	/**
	 * Packages whose name contains the companion fragment go to the companion list unless they are
	 * this app's own package, all others go to the third-party list, and every entry goes to the
	 * all-apps list. If the package manager no longer knows the package, the method returns null
	 * before anything is added.
	 */
	private AppInfo createAppInfo(PackageManager manager,
			ResolveInfo resolveInfo) {
		try {
			AppInfo app = new AppInfo();
			String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			PackageInfo pInfo = manager.getPackageInfo(packageName, 0);
			app.firstInstallTime = pInfo.firstInstallTime;
			app.title = resolveInfo.loadLabel(manager).toString();
			app.packageName = packageName;
			// The launch intent targets this exact activity; NEW_TASK lets it start outside an
			// activity task, and RESET_TASK_IF_NEEDED returns an existing task to its root.
			app.initLaunchIntent(new ComponentName(packageName,
					resolveInfo.activityInfo.name),
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			app.icon = resolveInfo.activityInfo.loadIcon(manager);
			if (packageName.contains("com.wellelor")) {
				if (!app.packageName.equals(mAppState.getContext()
						.getPackageName()))
					mCompanionApps.add(app);
			} else {
				mThirdPartyApps.add(app);
			}
			mAllApps.add(app);
			return app;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Handles an install-shortcut broadcast. A shortcut whose name and intent are already stored
	 * is ignored. The icon comes from a bitmap extra (iconType 1) or else from an icon resource
	 * looked up in its package, and with neither nothing is added.
	 */
	private void addShortcut(Intent data) {
		if (mDb == null) {
			return;
		}
		final AppInfo appInfo = new AppInfo();
		Drawable icon = null;
		String appName = data
				.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		if (mDb.containsIntent(appName, intent)) {
			return;
		}
		Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		String iconResourcePackage = null;
		String iconResourceName = null;
		if (bitmap instanceof Bitmap) {
			icon = new BitmapDrawable((Bitmap) bitmap);
			appInfo.iconType = 1;
		} else {
			Parcelable extra = data
					.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (extra instanceof Intent.ShortcutIconResource) {
				try {
					Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
					iconResourcePackage = iconResource.packageName;
					iconResourceName = iconResource.resourceName;
					// mPackageManager is set in onReceive, which reaches this method through
					// handleAction.
					Resources resources = mPackageManager
							.getResourcesForApplication(iconResourcePackage);
					final int id = resources.getIdentifier(iconResourceName,
							null, null);
					icon = resources.getDrawable(id);
				} catch (NameNotFoundException | Resources.NotFoundException e) {
					Log.e("LauncherModel",
							"NameNotFoundException  at completeAddShortCut method");
				}
			}
		}

		if (icon == null) {
			return;
		}// 如果未获取到图标，则表示添加快捷方式有问题，不添加

		if (intent != null) {
			Log.i("LauncherModel", "shortCut intent info  ----> " + intent);
		}
		try {
			// The owning package comes from the icon resource when there is one, else from the
			// intent's component; with neither, the entry keeps no package name or install time.
			String packageName = null;
			if (iconResourcePackage != null) {
				packageName = iconResourcePackage;
			} else {
				ComponentName component = intent.getComponent();
				if (component != null) {
					packageName = component.getPackageName();
				}
			}
			if (packageName != null) {
				PackageInfo pInfo = mPackageManager.getPackageInfo(packageName,
						0);
				appInfo.firstInstallTime = pInfo.firstInstallTime;
				appInfo.packageName = packageName;
			}
			appInfo.title = appName;
			appInfo.intent = intent;
			appInfo.icon = icon;
			appInfo.iconResource = iconResourceName;
			// Shortcuts always go to the third-party and all-apps lists, never the companion list,
			// whatever their package.
			mThirdPartyApps.add(appInfo);
			mAllApps.add(appInfo);
			mDb.saveAppInfo(appInfo);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		notifyCallbacks(appInfo, 1);
	}

	/**
	 * Limiting the MAIN/LAUNCHER query to one package returns only that package's icons; a null
	 * result becomes an empty list, so callers can read size() without a null check.
	 */
	private List<ResolveInfo> queryLauncherActivities(Context context,
			String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);
		final List<ResolveInfo> apps = packageManager.queryIntentActivities(
				mainIntent, 0);
		return apps == null ? new ArrayList<ResolveInfo>() : apps;
	}

	/**
	 * Uses the same type codes as removeAppsByPackage and returns the first entry whose package
	 * name and title both match, or null.
	 */
	private AppInfo findAppInfo(String packageName, String appName, int type) {
		ArrayList<AppInfo> appList = null;
		switch (type) {
		case 1:
			appList = mAllApps.getAll();
			break;
		case 0:
			appList = mCompanionApps.getAll();
			break;
		case 2:
			appList = mThirdPartyApps.getAll();
			break;
		}
		int index = indexOfApp(packageName, appName, appList);
		if (index != -1) {
			return appList.get(index);
		}
		return null;
	}

	/**
	 * A null package name matches nothing. Entries are compared on both package and title, so two
	 * activities of one package are told apart by their labels.
	 */
	private int indexOfApp(String packageName, String appName,
			ArrayList<AppInfo> list) {
		if (packageName != null) {
			for (int i = 0; i < list.size(); i++) {
				if (packageName.equals(list.get(i).packageName)
						&& appName.equals(list.get(i).title))
					return i;
			}
		}
		return -1;
	}

	/**
	 * 获取Launcher中App的所有信息，信息包括伴侣软件，第三方软件，以及所有安装的App列表
	 */
	private void reloadAllApps() {
		if (mAppState == null) {
			return;
		}
		final PackageManager manager = mAppState.getContext()
				.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);
		// 如果数据库中已经有数据，则直接从数据库加载
		if (mDb.nextId() > 1) {
			mThirdPartyApps.clear();
			mCompanionApps.clear();
			mAllApps.clear();
			// Database list codes differ from the in-memory type codes: 1 is third party, 2
			// companion and 0 all, with 3 for home used in reloadHomeItems.
			mThirdPartyApps = mDb.loadAppInfos(1);
			mCompanionApps = mDb.loadAppInfos(2);
			mAllApps = mDb.loadAppInfos(0);
		} else {
			if (apps != null) {
				int count = apps.size();
				mThirdPartyApps.clear();
				mCompanionApps.clear();
				mAllApps.clear();
				for (int i = 0; i < count; ++i) {
					createAppInfo(manager, apps.get(i));
				}
			}
			// The first build is written on a separate thread, so the caches are bound before the
			// write ends; only the all-apps and companion lists are passed.
			saveAppListsAsync(mAllApps, mCompanionApps);
		}
		// Binds in the order third party, companion, all, with one bindAppList call per list.
		bindAppLists(mThirdPartyApps, mCompanionApps, mAllApps);
	}

	/**
	 * Replaces the home cache with the database's home list (code 3) and binds that list alone; a
	 * null load binds nothing.
	 */
	private void reloadHomeItems() {
		if (mDb == null) {
			return;
		}
		mHomeApps.clear();
		AppListCache applist = getAppList(3);
		mHomeApps = applist;
		if (applist != null) {
			bindAppLists(applist);
		}
	}

	/**
	 * The change is dropped when there is no callback reference yet, before setCallbacks, or when
	 * its target has been collected.
	 */
	private void notifyCallbacks(Object info, int action) {
		if (mCallbacks == null) {
			return;
		}
		final LauncherCallbacks callback = mCallbacks.get();
		if (callback != null) {
			callback.onItemChanged(info, action);
		}
	}

	private void bindAppLists(AppListCache... apps) {
		if (mCallbacks == null) {
			return;
		}
		final LauncherCallbacks callback = mCallbacks.get();
		if (callback != null && apps != null) {
			for (AppListCache applist : apps) {
				callback.bindAppList(applist);
			}
		}
	}

	private void notifyShortcutListener(AppListCache applist) {
		if (mShortcutListener == null || mDb == null) {
			return;
		}
		final ShortcutListener listener = mShortcutListener.get();
		if (listener != null) {
			listener.onListChanged(applist);
		}
	}

	/**
	 * Only resets the stored open counts; it neither closes the database nor clears the caches.
	 */
	public void release() {
		if (mDb == null) {
			return;
		}
		mDb.resetOpenTimes();
	}

	/**
	 * Deletes the shortcut from the database and from the third-party and all-apps caches, then
	 * reports the item with action 5.
	 */
	public synchronized void removeShortcut(AppInfo item) {
		if (item == null || mDb == null) {
			return;
		}
		mDb.deleteApp(item);
		List<AppListCache> list = new ArrayList<AppListCache>();
		list.add(mThirdPartyApps);
		list.add(mAllApps);
		for (AppListCache applist : list) {
			// A shortcut is removed by its intent.
			applist.removeByIntent(item.intent);
		}
		notifyCallbacks(item, 5);
	}

	/**
	 * @param apps
	 *            需要被存入数据库的对象数组
	 */
	public void saveAppListsAsync(
			final AppListCache... apps) {
		// Each call starts its own thread that writes the lists in the given order. Nothing joins
		// it, so callers cannot tell when the write ends; a null varargs array is the only case
		// skipped.
		if (apps == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (AppListCache item : apps) {
					mDb.saveAll(item);
				}
			}
		}).start();
	}

	/**
	 * Stores each item's current display field; null items are skipped and no callback is sent.
	 */
	public void updateDisplay(AppInfo... apps) {
		if (mDb == null) {
			return;
		}
		for (AppInfo item : apps) {
			if (item != null) {
				mDb.updateColumn(item, "display", item.display);
			}
		}
	}

	/**
	 * Open counts are keyed by the launch intent's URI form, and a lookup result of -1 means not
	 * found, so nothing is written. Example: a stored count of 4 is written back as 5.
	 */
	public void incrementOpenCount(AppInfo item) {
		if (mDb == null) {
			return;
		}
		int count = mDb.getOpenTimes(item.intent.toUri(0));
		if (count != -1) {
			mDb.updateColumn(item, "open_times", ++count);
		}
	}

	/**
	 * Loads the all-apps list (database code 0) fresh from the database and binds it, without
	 * touching the in-memory caches.
	 */
	public void bindDefaultList() {
		if (mDb != null) {
			AppListCache applist = mDb.loadAppInfos(0);
			bindAppLists(applist);
		}
	}

	public void bindList(int type) {
		if (mDb != null) {
			AppListCache applist = mDb.loadAppInfos(type);
			bindAppLists(applist);
		}
	}

	/**
	 * Unlike bindList, sends the loaded list to the ShortcutListener rather than to the callbacks.
	 */
	public void notifyList(int type) {
		if (mDb != null) {
			AppListCache applist = mDb.loadAppInfos(type);
			notifyShortcutListener(applist);
		}
	}

	public void setShortcutListener(ShortcutListener listener) {
		synchronized (mLock) {
			mShortcutListener = new WeakReference<ShortcutListener>(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept for addShortcut, which looks up icon resources and package info through it.
		mPackageManager = context.getPackageManager();
		String action = intent.getAction();
		// Action codes: 4 install shortcut, 1 new package, 2 package re-added in an update, 3
		// package removed for good; 0 means the broadcast is ignored.
		int actionType = 0;
		Object data = null;
		if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(action)) {
			actionType = 4;
			data = intent;
		} else {
			Uri uri = intent.getData();
			String packageName = uri != null ? uri.getSchemeSpecificPart()
					: null;
			boolean replacing = intent.getBooleanExtra(
					Intent.EXTRA_REPLACING, false);
			// Package broadcasts with no package name are dropped.
			if (packageName == null) {
				return;
			}
			// A removal flagged EXTRA_REPLACING is the first half of an update and is ignored, as
			// is every PACKAGE_CHANGED broadcast. Example: an app update sends REMOVED with
			// replacing true, giving 0, then ADDED with replacing true, giving 2.
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				if (!replacing) {
					actionType = 3;
				}
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				if (!replacing) {
					actionType = 1;
				} else {
					actionType = 2;
				}
			}
			data = packageName;
		}
		if (actionType != 0) {
			handleAction(actionType, data);
		}
	}

	public void setCallbacks(LauncherCallbacks caller) {
		synchronized (mLock) {
			mCallbacks = new WeakReference<LauncherCallbacks>(caller);
		}
	}

	public void startLoader() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new thread, so the callbacks below are called off the main thread. All
				// apps are reloaded before home items, holding the model's monitor as the main
				// thread's list changes do.
				if (mCallbacks == null) {
					return;
				}
				// onLoadFinished is called before the lists are rebuilt, and a missing or
				// collected callback skips the rebuild entirely.
				final LauncherCallbacks callback = mCallbacks.get();
				if (callback != null) {
					callback.onLoadFinished();
					synchronized (LauncherModel.this) {
						reloadAllApps();
						reloadHomeItems();// 加载完成后，再加载Home应用
					}
				}
			}
		}).start();

	}

	/**
	 * Returns a fresh load by database code, or null when there is no database; the in-memory
	 * caches are not used.
	 */
	public AppListCache getAppList(int type) {
		if (mDb == null) {
			return null;
		}
		return mDb.loadAppInfos(type);
	}

	/**
	 * Synchronized, so broadcasts and direct calls change the lists one at a time. Case 4 expects
	 * an Intent, case 5 an AppInfo, and the other cases use data.toString() as the package name.
	 * Null data or an unknown code does nothing.
	 */
	public synchronized void handleAction(int action, Object data) {
		if (data == null) {
			return;
		}
		switch (action) {
		case 1:
			DebugLog.logTagged("LauncherState",
					"Action:Add->" + data.toString());
			if (mAppState == null) {
				return;
			}

			addApps(queryLauncherActivities(mAppState.getContext(),
					data.toString()));
			break;
		case 2:
			DebugLog.logTagged("LauncherState", "Action:Update->"
					+ data.toString());
			String packageName = data.toString();

			updateApps(
					queryLauncherActivities(mAppState.getContext(),
							packageName), packageName);

			break;
		case 4:
			DebugLog.logTagged("LauncherState", "Action:Add Shortcut");
			addShortcut((Intent) data);
			break;
		case 3:
			DebugLog.logTagged("LauncherState",
					"Action:Remove->" + data.toString());
			removePackage(data.toString());
			break;
		case 5:
			DebugLog.logTagged("LauncherState", "Action:Remove Shortcut");
			removeShortcut((AppInfo) data);
			break;
		default:
			break;
		}
	}

	public void closeDatabase() {
		if (mDb != null) {
			mDb.close();
		}
	}

	/**
	 * Packages whose name contains the companion fragment leave the companion list, others leave
	 * the third-party list, and every package leaves the all-apps list. The callback then gets the
	 * package name with action 3.
	 */
	public synchronized void removePackage(String packageName) {
		if (packageName == null || mDb == null) {
			return;
		}
		mDb.deletePackage(packageName);
		List<AppListCache> removeList = new ArrayList<AppListCache>();
		if (packageName.contains("com.wellelor")) {
			removeList.add(mCompanionApps);
		} else {
			removeList.add(mThirdPartyApps);
		}
		removeList.add(mAllApps);
		for (AppListCache applist : removeList) {
			applist.removeByPackage(packageName);
		}
		notifyCallbacks(packageName, 3);
	}

	/**
	 * Both methods delegate to updateHomeState, which matches home entries by intent on removal.
	 */
	public void removeItems(AppInfo... items) {
		updateHomeState(false, items);
	}

	public void addItems(AppInfo... items) {
		updateHomeState(true, items);
	}
}
