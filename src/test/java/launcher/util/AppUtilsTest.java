/*
 * Checks AppUtils.sortApps in its three modes on four apps whose open counts, install times and
 * titles each give a different order. It then saves mode 1 and expects sortAppsByPreference to
 * follow that choice.
 */
package launcher.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three sort orders of the menu's sort dialog, and the saved choice. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void sortsByOpensInstallDateAndNameGroups() {
        Context context = RuntimeEnvironment.getApplication();
        List<AppInfo> apps = asList(app("beta", 1, 3), app("安装", 3, 1), app("9键", 2, 2), app("Alpha", 0, 0));
        // Each call sorts a fresh copy, so one mode's result never becomes the next mode's input.
        // Mode 0 orders by open count, highest first: 3, 2, 1, 0.
        assertEquals(asList("beta", "9键", "安装", "Alpha"), titles(AppUtils.sortApps(context, new ArrayList<>(apps), 0)));
        // Mode 1 orders by install time, newest first: 3, 2, 1, 0.
        assertEquals(asList("安装", "9键", "beta", "Alpha"), titles(AppUtils.sortApps(context, new ArrayList<>(apps), 1)));
        // Mode 2 puts the digit-led title first and the Han title before the Latin ones. Plain
        // code-point order would put the Han title last.
        assertEquals(asList("9键", "安装", "Alpha", "beta"), titles(AppUtils.sortApps(context, new ArrayList<>(apps), 2)));
        // The two titles are given in reverse, and the shorter prefix must still come first.
        assertEquals(asList("Alpha", "Alphabet"),
                titles(AppUtils.sortApps(context, new ArrayList<>(asList(app("Alphabet", 0, 0), app("Alpha", 0, 0))), 2)));
        // sortAppsByPreference takes no mode, so the expected mode 1 order can only come from this
        // saved value.
        AppUtils.saveSortModel(context, 1);
        assertEquals(asList("安装", "9键", "beta", "Alpha"), titles(AppUtils.sortAppsByPreference(context, new ArrayList<>(apps))));
    }

    private static AppInfo app(String title, long installTime, int opens) {
        AppInfo info = new AppInfo();
        info.title = title;
        info.firstInstallTime = installTime;
        info.openTimes = opens;
        return info;
    }

    private static List<String> titles(List<AppInfo> apps) {
        List<String> titles = new ArrayList<>();
        for (AppInfo info : apps) {
            titles.add(info.title);
        }
        return titles;
    }
}
