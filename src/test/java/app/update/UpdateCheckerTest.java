/*
 * Checks MainActivity's update check and remote config against a stub update server, reached
 * through the TLS proxy. Each test gets its own copy of the stub's release, config and APK files
 * in a temporary folder, so a test can rewrite them without touching the shared data. Starting
 * MainActivity alone runs the check: a newer version starts UpdateDialogActivity with a
 * VersionBean extra, and confirming it downloads the APK and starts an install intent. The config
 * is saved with its version timestamp and only replaced when the server sends a newer one. The
 * await here only runs due main-looper tasks and does not move the clock forward.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellelor.launcher2.MainActivity;
import com.wellelor.launcher2.MainActivityTest;
import com.wellelor.parameter.UpdateDialogActivity;
import com.wellelor.parameter.bean.VersionBean;
import dialog.MessageDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.wellelor.launcher2.R;
import stubs.TlsTunnel;
import stubs.UpdateServer;

/** MainActivity's update check and remote config, against the update-server stub. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * MIME type that the install intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * Gives each test a fresh folder, deleted after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File data;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.newLauncherState();
        app = RuntimeEnvironment.getApplication();
        // Copies the stub files so rewrites in configIsSavedReadBackAndSentOnlyWhenNewer stay
        // inside this test.
        data = tmp.newFolder();
        for (String name : new String[] {"update-releases.json", "update-config.json", "launcher2-update.apk"}) {
            Files.copy(Path.of("stubs/data", name), data.toPath().resolve(name));
        }
        // Port 0 lets the stub pick a free port, which the proxy is then pointed at.
        server = UpdateServer.start(0, data);
        TlsTunnel.useProxy(server.port());
    }

    @After
    public void tearDown() {
        server.stop();
        TlsTunnel.clearProxy();
    }

    @Test
    public void newerVersionOpensDialogWhoseConfirmDownloadsAndInstalls() throws Exception {
        // Building the activity is enough to start the check; no button is pressed.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Other activities may be started first, so awaitStarted skips any intent that is not for
        // the dialog.
        Intent started = awaitStarted(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(UpdateDialogActivity.class.getName()));
        // Version code 2 comes from the stub's release data.
        assertEquals(2, ((VersionBean) started.getSerializableExtra("update_info")).getCode());

        // The same intent is shown twice: first to check that cancelling finishes the activity
        // without installing, then to confirm.
        UpdateDialogActivity cancelled = showDialog(started);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        assertTrue(cancelled.isFinishing());

        UpdateDialogActivity confirmed = showDialog(started);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("安澜桌面", text(dialog, R.id.dialog_title));
        assertEquals("立刻升级", text(dialog, R.id.dialog_positive_button));
        assertEquals("稍后再说", text(dialog, R.id.dialog_negative_button));
        // The activity finishes at once; the download goes on after it, which is why the install
        // intent is awaited.
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(confirmed.isFinishing());

        Intent install = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(APK, install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The download lands in AppDownloads under external storage and must hold exactly the
        // stub's bytes.
        File apk = new File(Environment.getExternalStorageDirectory(), "AppDownloads/launcher2-update.apk");
        assertEquals(apk.getPath(), install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/data/launcher2-update.apk")), Files.readAllBytes(apk.toPath()));
        // The saved name is what lets a later confirm reuse the file, as
        // downloadedApkIsInstalledWithoutDownloading shows.
        assertEquals("launcher2-update.apk", prefs().getString("apk_name", ""));
    }

    @Test
    public void configIsSavedReadBackAndSentOnlyWhenNewer() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        UpdateChecker checker = new UpdateChecker(app);
        // The stub config has three keys, so the map reaches three once the reply has been stored.
        await(() -> checker.getConfigMap().size() == 3);
        assertEquals("com.wellelor.voiceback", checker.getConfigValue("shop_package"));
        assertEquals("bbs.forum.example", checker.getConfigMap().get("notice_host"));
        // An unknown key reads as an empty string, not null.
        assertEquals("", checker.getConfigValue("missing"));
        // The stored config version is the timestamp from the stub config.
        assertEquals(1700000000000L, checker.configStore.getConfigVersion());

        // Same timestamp, other value: the saved version goes with the request, so nothing comes back.
        Path config = data.toPath().resolve("update-config.json");
        // Only the value changes, the timestamp stays, so the server sends no config and check()
        // returns null.
        Files.writeString(config, Files.readString(config).replace("com.wellelor.voiceback", "com.example.shop"));
        assertNull(check());
        assertEquals("com.wellelor.voiceback", checker.getConfigValue("shop_package"));

        // Raising the timestamp by one is enough for the server to send the config again.
        Files.writeString(config, Files.readString(config).replace("1700000000000", "1700000000001"));
        assertEquals("com.example.shop", check().get("shop_package"));
        assertEquals("com.example.shop", checker.getConfigValue("shop_package"));
        assertEquals(1700000000001L, checker.configStore.getConfigVersion());
    }

    @Test
    public void noDialogWhenInstalledVersionIsNotOlder() throws Exception {
        // The installed version code equals the server's 2, so no dialog may open.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The config is handled after the version, so once it is saved the version was judged.
        await(() -> new UpdateChecker(app).getConfigMap().size() == 3);
        Intent intent;
        // Drains every started intent; none may be for the update dialog.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            assertTrue(intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(UpdateDialogActivity.class.getName()));
        }
    }

    @Test
    public void downloadedApkIsInstalledWithoutDownloading() throws Exception {
        // A file already downloaded under the name kept in preferences.
        File apk = new File(Environment.getExternalStorageDirectory(), "AppDownloads/old.apk");
        apk.getParentFile().mkdirs();
        Files.writeString(apk.toPath(), "old");
        // commit writes at once, so the activity built below reads the name.
        prefs().edit().putString("apk_name", "old.apk").commit();
        // The URL names another file than old.apk; the install must still use the saved name.
        VersionBean version = new Gson().fromJson("{\"app_name\":\"安澜桌面\",\"code\":2,\"log\":\"x\","
                + "\"url\":\"https://data.service.example/api/download/launcher2-update.apk\"}", VersionBean.class);
        UpdateDialogActivity activity = showDialog(new Intent(app, UpdateDialogActivity.class)
                .putExtra("update_info", version));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // The install intent is there straight after the click, with no await, and points at
        // old.apk, so no download was needed.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(APK, install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingMetaDataOnlyLeavesTheKeyOut() {
        // Without application metadata the product key is null rather than an exception.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertNull(new UpdateChecker(app).getProductKey(app));
    }

    /**
     * Runs one more check and waits until its reply, version and config, is handled; returns the
     * config that the listener got, or null.
     */
    private HashMap<String, Object> check() throws Exception {
        UpdateChecker checker = new UpdateChecker(app);
        // One-element array so the listener lambda can set it.
        Thread[] worker = new Thread[1];
        List<HashMap<String, Object>> config = new ArrayList<>();
        checker.setConfigListener(config::add);
        // The update listener runs on the worker thread and keeps it; joining that thread waits
        // until the config after the version has been handled.
        checker.setUpdateListener(hasUpdate -> worker[0] = Thread.currentThread());
        checker.checkUpdate();
        await(() -> worker[0] != null);
        // The join is bounded at ten seconds.
        worker[0].join(10000);
        return config.isEmpty() ? null : config.get(0);
    }

    private UpdateDialogActivity showDialog(Intent intent) {
        UpdateDialogActivity activity = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * Preferences file where the downloaded APK name is kept.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE);
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Takes started intents off the queue until one matches; intents that do not match are
     * dropped.
     */
    private Intent awaitStarted(Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * 400 rounds of a 25 ms sleep, about ten seconds, each followed by running the main looper's
     * due tasks.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
