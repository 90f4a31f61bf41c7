package com.wellelor.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.wellelor.launcher.controler.LauncherAppState;
import com.wellelor.launcher.controler.LauncherModel;
import com.wellelor.launcher2.model.AppInfo;
import com.wellelor.launcher2.view.CellLayout;

import java.util.ArrayList;
import java.util.List;

import adapter.AppInfoAdapter;
import launcher.applist.AppListCache;

/**
 * The home page (page 1): a grid of the home apps. It is a plain object, not a Fragment; the
 * activity puts its content view into the pager. A tap launches the app through the grid's own
 * click handling.
 */
public class HomeFragment implements LauncherModel.ShortcutListener {
    private CellLayout contentView;
    private List<AppInfo> homeApps = new ArrayList<AppInfo>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public HomeFragment(Context context) {
        contentView = new CellLayout(context);
        contentView.setAdapter(new AppInfoAdapter(context, homeApps));
        // The model holds the listener weakly, so the activity's field keeps this page alive.
        LauncherAppState.getInstance().getModel().setShortcutListener(this);
    }

    public View getContentView() {
        return contentView;
    }

    public void setHomeApps(List<AppInfo> apps) {
        contentView.setAppInfos(new ArrayList<AppInfo>(apps));
        contentView.populateViews();
    }

    /**
     * The list on screen; the home-icons dialog marks these apps.
     */
    public List<AppInfo> getHomeApps() {
        return homeApps;
    }

    public int getAppCount() {
        return homeApps.size();
    }

    /**
     * May be called from the loader thread. The cache's list is shared and static, so it is
     * copied here and drawn on the main thread.
     */
    @Override
    public void onListChanged(AppListCache applist) {
        if (applist == null || applist.getAll() == null) {
            return;
        }
        final List<AppInfo> apps = new ArrayList<AppInfo>(applist.getAll());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setHomeApps(apps);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setHomeApps(apps);
                }
            });
        }
    }

    /**
     * Redraws that arrive while paused still apply, so there is nothing to stop here.
     */
    public void pause() {
    }

    /**
     * Takes the model's listener back, in case another home page took it meanwhile.
     */
    public void resume() {
        LauncherAppState.getInstance().getModel().setShortcutListener(this);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
