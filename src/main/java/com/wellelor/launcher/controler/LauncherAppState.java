/*
 * Keeps one process-wide LauncherModel built on the application context, and registers it for
 * package add, remove and change broadcasts and, from senders holding the install-shortcut
 * permission, for shortcut-install broadcasts. setContext must run before the first getInstance,
 * because the constructor throws without a context. setLauncher then attaches the activity as the
 * model's callbacks.
 */
package com.wellelor.launcher.controler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.wellelor.launcher2.MainActivity;

public class LauncherAppState {
	private static Context sContext;
	private static LauncherAppState sInstance;
	private LauncherModel mModel;

	/**
	 * 创建LauncherModel，并监听包变化与添加快捷方式的Broadcast.
	 */
	private LauncherAppState() {
		if (sContext == null) {
			throw new IllegalStateException(
					"LauncherAppState inited before app context set");
		}
		mModel = new LauncherModel(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so the filter needs this scheme or it would
		// match none of them.
		filter.addDataScheme("package");
		sContext.registerReceiver(mModel, filter); // Register Action package的变化
		IntentFilter intent = new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT");
		sContext.registerReceiver(mModel, intent,
				"com.android.launcher.permission.INSTALL_SHORTCUT", null);
	}

	public static LauncherAppState getInstance() {
		if (sInstance == null) {
			sInstance = new LauncherAppState();
		}
		return sInstance;
	}

	public LauncherModel setLauncher(MainActivity activity) {
		if (mModel == null) {
			throw new IllegalStateException("setLauncher() called before init()");
		}
		mModel.setCallbacks(activity);
		return mModel;
	}

	public static void setContext(Context context) {
		// The application context is kept instead of the given one, so a passed Activity is not
		// held by this static field.
		sContext = context.getApplicationContext();
	}

	public Context getContext() {
		return sContext;
	}

	public LauncherModel getModel() {
		return mModel;
	}

	public void unregister() {
		sContext.unregisterReceiver(mModel);
	}
}
