/*
 * Runs against a real AppInfoDatabase under Robolectric, filling a fresh database with a few app
 * rows in each test. The first test checks, for each list type from 0 to 5, which cache class
 * loadAppInfos returns and which titles it gives in what order, and that an unknown type gives
 * null. The second test checks intent lookup and the id that comes after a deletion. The helpers
 * save one row and compare a loaded list's titles.
 */
package app.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import launcher.applist.AppListCache;
import launcher.applist.BasicAppListCache;
import launcher.applist.HuaweiFilteredAppListCache;
import launcher.applist.IntentRemovingAppListCache;
import launcher.applist.PackageRemovingAppListCache;
import launcher.applist.RemovingAppListCache;
import launcher.applist.SimpleAppListCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** loadAppInfos: each type's rows, order and cache class, and the display filter; shortcut and id lookups. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoDatabaseTest {

    @Test
    public void typesPickRowsOrderAndCacheClass() {
        AppInfoDatabase db = new AppInfoDatabase(RuntimeEnvironment.getApplication());
        // The arguments are package, title, install time, open count and display; display 1 marks
        // the hidden row.
        AppInfo a = save(db, "com.example.a", "A", 3, 5, 0);
        save(db, "com.example.hidden", "Hidden", 4, 9, 1);
        save(db, "com.wellelor.reader", "Reader", 2, 2, 0);
        save(db, "com.wellelor.launcher2", "Self", 1, 0, 0);
        save(db, "com.example.b", "B", 0, 1, 0);
        // Only A is saved as a home app, and type 3 is expected to give just A.
        db.saveHomeApp(a);

        // Type 0 gives the saving order reversed, without Self and Reader. Self appears in no
        // type, and among types 0, 1, 4 and 5 the hidden row appears only in type 0.
        check(db, 0, RemovingAppListCache.class, "B", "Hidden", "A");
        // Type 1 is type 0 without the row whose display is 1.
        check(db, 1, HuaweiFilteredAppListCache.class, "B", "A");
        check(db, 2, PackageRemovingAppListCache.class, "Reader");
        check(db, 3, IntentRemovingAppListCache.class, "A");
        // Types 4 and 5 give the same order, A, Reader, B. This matches both falling install time
        // (3, 2, 0) and falling open count (5, 2, 1), so either ordering passes.
        check(db, 4, BasicAppListCache.class, "A", "Reader", "B");
        check(db, 5, SimpleAppListCache.class, "A", "Reader", "B");
        // Type 6 is outside the tested types and gives null, not an empty cache.
        assertNull(db.loadAppInfos(6));
    }

    @Test
    public void containsIntentComparesTheGivenIntentAndNextIdFollowsTheHighestId() {
        AppInfoDatabase db = new AppInfoDatabase(RuntimeEnvironment.getApplication());
        AppInfo web = save(db, "com.example.a", "Web", 0, 0, 0);
        save(db, "com.example.b", "B", 0, 0, 0);
        // A matching title is not enough: the same title with a different intent is reported as
        // absent.
        assertTrue(db.containsIntent("Web", web.intent));
        assertFalse(db.containsIntent("Web", new Intent(Intent.ACTION_VIEW, Uri.parse("http://x.example"))));
        db.deleteApp(web);
        // Deleting a row does not lower the next id: with two rows saved and one removed, 3 still
        // comes next, following the highest id rather than the row count.
        assertEquals(3, db.nextId());
    }

    private static AppInfo save(AppInfoDatabase db, String pkg, String title, long installTime, int opens, int display) {
        AppInfo info = new AppInfo();
        info.packageName = pkg;
        info.title = title;
        info.firstInstallTime = installTime;
        info.openTimes = opens;
        info.display = display;
        // The launch intent targets the package's .Main activity, so each row's intent differs by
        // package.
        info.initLaunchIntent(new ComponentName(pkg, pkg + ".Main"), 0);
        db.saveAppInfo(info);
        return info;
    }

    private static void check(AppInfoDatabase db, int type, Class<?> cacheClass, String... titles) {
        AppListCache cache = db.loadAppInfos(type);
        // The class must match exactly, so a subclass instance fails the check.
        assertEquals(cacheClass, cache.getClass());
        List<String> loaded = new ArrayList<>();
        for (AppInfo info : cache.getAll()) {
            loaded.add(info.title);
        }
        assertEquals(asList(titles), loaded);
    }
}
