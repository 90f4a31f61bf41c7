/*
 * Tests the launcher through MainActivity under Robolectric. install registers apps in the shadow
 * PackageManager, start builds the activity, and settle waits for LauncherModel's threads before
 * anything is read. Pages are read from MainActivity's private pages list by content description:
 * page 1 is the home page, and page 2 onward are app grids of up to twenty cells. reset clears
 * LauncherAppState and MainActivity.currentDialog so each test starts like a new process, and menu
 * opens the more button's dialog and picks an item by index. newLauncherState, install and settle
 * are static so other test classes share them.
 */
package com.wellelor.launcher2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.TextView;

import adapter.AppInfoAdapter;
import app.db.AppInfoDatabase;
import appdialog.HideIconsDialog;
import appdialog.HomeIconsDialog;
import appdialog.ProtectedAppsDialog;
import com.wellelor.launcher.controler.LauncherAppState;
import com.wellelor.launcher.controler.LauncherModel;
import com.wellelor.launcher2.model.AppInfo;
import com.wellelor.launcher2.view.CellLayout;
import com.wellelor.lib.beans.MenuBean;
import dialog.ItemListDialog;
import dialog.MenuDialog;
import dialog.MessageDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.wellelor.launcher2.R;

/** The launcher through MainActivity, and the paging and com.wellelor rules behind them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Label of the launcher's own entry, which is shown on the app pages.
     */
    private static final String SELF = "安澜桌面";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Also called in the middle of a test to mimic a fresh process before restarting.
     */
    @Before
    public void reset() throws Exception {
        newLauncherState();
        // currentDialog is static, so it would otherwise still hold a dialog from the previous
        // test.
        MainActivity.currentDialog = null;
    }

    @Test
    public void firstStartReadsPackageManagerAndRestartReadsDatabase() throws Exception {
        install("com.example.alpha", "Alpha", 1);
        install("com.example.yueting", "保益悦听", 2);
        start();
        // The activity opens on pager item 1, the home page.
        assertEquals(1, pager().getCurrentItem());
        // The bottom bar always has five cells.
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.app_list)).getChildCount());
        assertEquals(asList(SELF, "保益悦听", "Alpha"), titles(2));
        // The home page shows this app while the app page also lists it.
        assertEquals(asList("保益悦听"), titles(1));

        // Delta is installed after the activity is gone and no broadcast is sent, so its absence
        // after restart shows the second start reads the stored list, not the PackageManager.
        controller.pause().stop().destroy();
        install("com.example.delta", "Delta", 3);
        reset();
        start();
        assertEquals(asList(SELF, "保益悦听", "Alpha"), titles(2));
        assertEquals(asList("保益悦听"), titles(1));
    }

    @Test
    public void startAsksForMissingPermissionsAndToastsADenial() throws Exception {
        // Every permission but external storage is granted, so that one alone is requested.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                "com.android.launcher.permission.INSTALL_SHORTCUT", Manifest.permission.REQUEST_INSTALL_PACKAGES);
        start();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), asList(asked));
        // Denying it yields a toast naming the permission.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission " + asked[0] + " has been denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appPageTapLaunchesAndCountsAndOwnEntryOpensMenu() throws Exception {
        install("com.example.alpha", "Alpha", 1);
        start();
        View alpha = cell(2, "Alpha");
        alpha.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.alpha", started.getComponent().getPackageName());
        // The open count is kept per launch intent, keyed by its URI form.
        assertEquals(1, new AppInfoDatabase(app).getOpenTimes(((AppInfo) alpha.getTag()).intent.toUri(0)));

        // A long press opens the app's system details page.
        assertTrue(alpha.performLongClick());
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), started.getData());

        // The own entry opens an ItemListDialog instead of launching anything.
        cell(2, SELF).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ItemListDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bottomBarOpensTargetsAndToastsWithoutCompanionApps() throws Exception {
        start();
        ViewGroup bar = activity.findViewById(R.id.app_list);
        // The first four bottom cells start these actions in this order.
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_VIEW, Intent.ACTION_MAIN, Settings.ACTION_SETTINGS};
        for (int i = 0; i < actions.length; i++) {
            bar.getChildAt(i).performClick();
            assertEquals(actions[i], shadowOf(activity).getNextStartedActivity().getAction());
        }
        // The fifth cell lists companion apps; with none installed it only toasts.
        bar.getChildAt(4).performClick();
        assertEquals("暂无星河应用", toast());
        assertTrue(bar.getChildAt(0).performLongClick());
    }

    @Test
    public void gridCellsKeepTheirSizeWhenMovedAndRightGravityStartsAtTheRightEdge() throws Exception {
        install("com.example.alpha", "Alpha", 1);
        start();
        // The app grid and the bottom bar are each moved one pixel right. Hit rects are relative
        // to the parent, so an equal rect means the cell kept its size and offset.
        for (ViewGroup grid : new ViewGroup[] {(ViewGroup) pages().get(2), activity.findViewById(R.id.app_list)}) {
            Rect cell = new Rect();
            grid.getChildAt(0).getHitRect(cell);
            assertTrue(cell.width() > 0);
            grid.layout(grid.getLeft() + 1, grid.getTop(), grid.getRight() + 1, grid.getBottom());
            Rect moved = new Rect();
            grid.getChildAt(0).getHitRect(moved);
            assertEquals(cell, moved);
        }

        // A separate grid 400 wide with one empty AppInfo: with right gravity the cell's right
        // edge must be exactly 400.
        CellLayout right = new CellLayout(activity);
        right.setGravity(Gravity.RIGHT);
        right.setAdapter(new AppInfoAdapter(activity, new ArrayList<>(asList(new AppInfo()))));
        right.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        right.layout(0, 0, 400, 500);
        assertEquals(400, right.getChildAt(0).getRight());
    }

    @Test
    public void defaultPhoneMenuOpensBeforeTheFirstListArrives() throws Exception {
        LauncherAppState.setContext(app);
        LauncherModel model = LauncherAppState.getInstance().getModel();
        // The loader waits for the model, so no list reaches the activity meanwhile.
        synchronized (model) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Item 5 of the more menu is the phone menu.
            click(ShadowDialog.getLatestDialog(), 5);
            assertTrue(ShadowDialog.getLatestDialog() instanceof MenuDialog);
        }
        // Once the lock is released the loader can finish, and settle lets it end before the next
        // test.
        settle();
    }

    @Test
    public void homeIconsDialogTakesAppsOffAndPutsThemOnTheHomePage() throws Exception {
        install("com.example.yueting", "保益悦听", 1);
        start();
        // Item 1 of the more menu is the home icons dialog.
        menu(1);
        HomeIconsDialog dialog = (HomeIconsDialog) MainActivity.currentDialog;
        int yueting = row(dialog, "保益悦听");
        assertTrue(bean(dialog, yueting).isSelect());
        // Clicking a selected row takes the app off the home page at once.
        click(dialog, yueting);
        assertEquals(asList(), titles(1));
        // A forced model reload must keep the app off, so the change is stored rather than only
        // shown.
        LauncherAppState.getInstance().getModel().notifyList(3);
        settle();
        assertEquals(asList(), titles(1));
        click(dialog, yueting);
        assertEquals(asList("保益悦听"), titles(1));
        assertTrue(bean(dialog, yueting).isSelect());
    }

    @Test
    public void menuSortsHidesAndResetsOpenCounts() throws Exception {
        install("com.example.alpha", "Alpha", 1000);
        install("com.example.beta", "Beta", 2000);
        start();
        // Item 0 is the sort dialog; with choice 1, Beta (install time 2000) comes before Alpha
        // (1000), and the own entry comes last.
        menu(0);
        AlertDialog sort = (AlertDialog) MainActivity.currentDialog;
        shadowOf(sort).clickOnItem(1);
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(asList("Beta", "Alpha", SELF), titles(2));

        // Item 2 is the hide dialog; the hidden app is gone once the dialog is dismissed and the
        // model has settled.
        menu(2);
        HideIconsDialog hide = (HideIconsDialog) MainActivity.currentDialog;
        click(hide, row(hide, "Alpha"));
        hide.dismiss();
        settle();
        assertEquals(asList("Beta", SELF), titles(2));

        View beta = cell(2, "Beta");
        // Opens Beta once so it has a count to reset; item 3 asks for confirmation before
        // resetting all counts.
        beta.performClick();
        menu(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, new AppInfoDatabase(app).getOpenTimes(((AppInfo) beta.getTag()).intent.toUri(0)));
    }

    @Test
    public void menuChoosesLauncherAndPhoneAndReloads() throws Exception {
        install("com.example.alpha", "Alpha", 1);
        start();
        // Item 4 starts the home chooser.
        menu(4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));

        menu(5);
        MenuDialog phone = (MenuDialog) ShadowDialog.getLatestDialog();
        // Picks a phone app in the phone menu. With activity checks on, starting an intent that no
        // activity resolves throws, and the dial cell then shows a MessageDialog.
        click(phone, 1);
        shadowOf(app).checkActivities(true);
        ((ViewGroup) activity.findViewById(R.id.app_list)).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);

        // Alpha is removed from the database only, yet reload (item 6) drops it, so the reload
        // reads the database.
        new AppInfoDatabase(app).deletePackage("com.example.alpha");
        menu(6);
        assertEquals(asList(SELF), titles(2));
    }

    @Test
    public void packageAndShortcutBroadcastsUpdatePages() throws Exception {
        install("com.example.alpha", "Alpha", 1);
        start();
        install("com.example.gamma", "Gamma", 3);
        // The added broadcast puts the newly installed app on the app page.
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.gamma", false));
        settle();
        assertEquals(asList(SELF, "Alpha", "Gamma"), titles(2));

        // Same package with a new label and the replacing flag set: the label is updated in place,
        // not added twice.
        install("com.example.gamma", "Gamma2", 3);
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.gamma", true));
        settle();
        assertEquals(asList(SELF, "Alpha", "Gamma2"), titles(2));

        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.gamma", false));
        settle();
        assertEquals(asList(SELF, "Alpha"), titles(2));

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Web")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://x.example"))
                        .setComponent(new ComponentName("com.example.alpha", "com.example.alpha.Main")))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        app.sendBroadcast(shortcut, "com.android.launcher.permission.INSTALL_SHORTCUT");
        // A second shortcut whose icon resource does not exist and which has no bitmap; only the
        // first one, Web, is added.
        Intent.ShortcutIconResource missing = new Intent.ShortcutIconResource();
        missing.packageName = app.getPackageName();
        missing.resourceName = app.getPackageName() + ":drawable/missing";
        Intent broken = new Intent(shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Broken")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, missing);
        broken.removeExtra(Intent.EXTRA_SHORTCUT_ICON);
        app.sendBroadcast(broken, "com.android.launcher.permission.INSTALL_SHORTCUT");
        settle();
        assertEquals(asList(SELF, "Alpha", "Web"), titles(2));

        // A long press on a shortcut asks to remove it, and confirming removes it.
        cell(2, "Web").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(asList(SELF, "Alpha"), titles(2));
    }

    @Test
    public void indicatorCountsPagesAndHomeKeyReturnsToHomePage() throws Exception {
        // 25 apps plus the own entry make 26 cells: 20 on page 2 and 6 on page 3.
        for (int i = 0; i < 25; i++) {
            install("com.example.app" + i, "App" + (char) ('A' + i), i);
        }
        start();
        TextView indicator = activity.findViewById(R.id.page_indicators);
        ViewPager pager = pager();
        pager.setCurrentItem(2);
        assertEquals("第2页，20个应用，共3页", indicator.getText().toString());
        pager.setCurrentItem(3);
        assertEquals("第3页，6个应用，共3页", indicator.getText().toString());
        // The accessibility scroll backward moves exactly one page.
        pager.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null);
        assertEquals(2, pager.getCurrentItem());
        // The indicator is hidden on the notice board page.
        pager.setCurrentItem(0);
        assertEquals(View.GONE, indicator.getVisibility());

        menu(0);
        Dialog sort = MainActivity.currentDialog;
        // The home-key broadcast dismisses the open dialog and returns to page 1, which holds no
        // apps here.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        settle();
        assertFalse(sort.isShowing());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("第1页，0个应用，共3页", indicator.getText().toString());
        // Back on the home page does not finish the launcher.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void appPagesHoldTwentyAndDropEmptyPages() throws Exception {
        // 39 apps plus the own entry fill two pages of twenty, so the list has four pages counting
        // pages 0 and 1.
        for (int i = 0; i < 39; i++) {
            install("com.example.app" + i, "App" + i, i);
        }
        start();
        assertEquals(4, pages().size());
        // The 41st cell opens a fifth page holding one cell; removing that app drops the emptied
        // page again.
        install("com.example.extra", "Extra", 99);
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.extra", false));
        settle();
        assertEquals(5, pages().size());
        assertEquals(1, ((ViewGroup) pages().get(4)).getChildCount());
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.extra", false));
        settle();
        assertEquals(4, pager().getAdapter().getCount());
        assertEquals(20, ((ViewGroup) pages().get(3)).getChildCount());
    }

    @Test
    public void companionAppsStayOffAppPagesAndFillTheirDialog() throws Exception {
        // Companion apps stay off the app pages, both when installed before the start and when
        // added later.
        install("com.wellelor.reader", "星河阅读", 1);
        install("com.example.alpha", "Alpha", 2);
        start();
        install("com.wellelor.music", "星河音乐", 3);
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.wellelor.music", false));
        settle();
        assertEquals(asList(SELF, "Alpha"), titles(2));

        ((ViewGroup) activity.findViewById(R.id.app_list)).getChildAt(4).performClick();
        ProtectedAppsDialog dialog = (ProtectedAppsDialog) MainActivity.currentDialog;
        assertEquals(new HashSet<>(asList("星河阅读", "星河音乐")), new HashSet<>(rows(dialog)));
        click(dialog, row(dialog, "星河阅读"));
        assertEquals("com.wellelor.reader", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Drops the process-wide LauncherAppState, as a new process would. */
    public static void newLauncherState() throws Exception {
        Field instance = LauncherAppState.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Registers a package with its first install time and one Main activity carrying the label and
     * a MAIN/LAUNCHER filter, so a query for launchable apps finds it. Calling it again for the
     * same package is used to change the label.
     */
    static void install(String pkg, String label, long installTime) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /**
     * EXTRA_REPLACING tells an update of an installed package apart from a new install.
     */
    private static Intent packageIntent(String action, String pkg, boolean replacing) {
        return new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Waits until no LauncherModel thread runs, then delivers what they posted to the main looper. */
    static void settle() throws Exception {
        // Two rounds, because tasks delivered to the main looper can start new model threads,
        // which the second round waits out.
        for (int round = 0; round < 2; round++) {
            long end = System.currentTimeMillis() + 10000;
            // Needs five checks in a row, 10 ms apart, with no thread running code of a
            // LauncherModel inner class. After ten seconds the round stops waiting and runs the
            // looper anyway.
            for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(10)) {
                boolean busy = Thread.getAllStackTraces().values().stream().anyMatch(stack -> asList(stack).stream()
                        .anyMatch(frame -> frame.getClassName().startsWith("com.wellelor.launcher.controler.LauncherModel$")));
                quiet = busy ? 0 : quiet + 1;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the more dialog and clicks the item at that index, settling after both steps because
     * either can start model work.
     */
    private void menu(int item) throws Exception {
        activity.findViewById(R.id.more).performClick();
        settle();
        click((Dialog) ShadowDialog.getLatestDialog(), item);
        settle();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.my_view_pager);
    }

    @SuppressWarnings("unchecked")
    private List<View> pages() throws Exception {
        Field pages = MainActivity.class.getDeclaredField("pages");
        pages.setAccessible(true);
        return (List<View>) pages.get(activity);
    }

    /**
     * Content descriptions in child order, which is the order the grid shows.
     */
    private List<String> titles(int page) throws Exception {
        List<String> titles = new ArrayList<>();
        ViewGroup cells = (ViewGroup) pages().get(page);
        for (int i = 0; i < cells.getChildCount(); i++) {
            titles.add(cells.getChildAt(i).getContentDescription().toString());
        }
        return titles;
    }

    /**
     * A title that is not found gives index -1, so the result is null.
     */
    private View cell(int page, String title) throws Exception {
        return ((ViewGroup) pages().get(page)).getChildAt(titles(page).indexOf(title));
    }

    /**
     * The list dialogs used here all keep their rows in menu_list.
     */
    private static ListView list(Dialog dialog) {
        return dialog.findViewById(R.id.menu_list);
    }

    private static MenuBean bean(Dialog dialog, int position) {
        return (MenuBean) list(dialog).getAdapter().getItem(position);
    }

    private static List<String> rows(Dialog dialog) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(dialog).getAdapter().getCount(); i++) {
            rows.add(bean(dialog, i).getTitle());
        }
        return rows;
    }

    private static int row(Dialog dialog, String title) {
        return rows(dialog).indexOf(title);
    }

    /**
     * Passes the position as both position and id.
     */
    private static void click(Dialog dialog, int position) {
        ListView list = list(dialog);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Reads the custom toast view's text and expects a toast to exist; unlike the notice test's
     * helper, it does not idle the looper first.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
