/*
 * Starts the launcher against both stubs and reports its first screen: it installs 22 labelled
 * apps plus one more package, builds MainActivity and waits for the model threads. It then prints
 * the pager position, the indicator, the bottom bar and each app page's labels. The app pages are
 * read through MainActivity's private pages field. Last, it draws the decor view into a bitmap and
 * saves it as a PNG.
 */
package com.wellelor.launcher2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.NoticeBoardServer;
import stubs.TlsTunnel;
import stubs.UpdateServer;

/**
 * The launcher's start in its host, Robolectric, not a test (surefire runs it only when named:
 * mvn -B test -Dtest=LauncherStart). With the notice-board and update stubs running and some apps
 * installed, it builds MainActivity as Android does (create, start, resume), prints what the first
 * screen shows and writes the window to target/launcher-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    /**
     * Each label's index is also used as its first install time.
     */
    private static final String[] APPS = {"保益悦听", "保益读书", "天气", "日历", "计算器", "时钟", "相机", "相册",
            "音乐", "视频", "浏览器", "文件管理", "录音机", "手电筒", "指南针", "地图", "邮件", "备忘录", "收音机",
            "Reader", "Notes", "2048"};

    @Test
    public void start() throws Exception {
        NoticeBoardServer notice = NoticeBoardServer.start(0, new File("stubs/data/notice-posts.json"));
        UpdateServer update = UpdateServer.start(0, new File("stubs/data"));
        // One proxy port reaches both stubs.
        TlsTunnel.useProxy(update.port());
        for (int i = 0; i < APPS.length; i++) {
            // Install times 0 to 21, in the order of the list.
            MainActivityTest.install("com.example.app" + i, APPS[i], i);
        }
        // Same package as the stub config's shop_package value.
        MainActivityTest.install("com.wellelor.voiceback", "安澜听书", 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle waits for the LauncherModel threads to end, so the pages are filled before they
        // are printed.
        MainActivityTest.settle();
        ViewPager pager = activity.findViewById(R.id.my_view_pager);
        System.out.println("Page shown: " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount());
        System.out.println("Indicator: " + ((TextView) activity.findViewById(R.id.page_indicators)).getText());
        System.out.println("Bottom bar: " + labels((ViewGroup) activity.findViewById(R.id.app_list)));
        // pages is private, so it is read through reflection.
        Field pages = MainActivity.class.getDeclaredField("pages");
        pages.setAccessible(true);
        List<?> views = (List<?>) pages.get(activity);
        // Page 0 holds the notice board, so the app pages are printed from index 1.
        for (int i = 1; i < views.size(); i++) {
            System.out.println("Page " + i + ": " + labels((ViewGroup) views.get(i)));
        }

        View window = activity.getWindow().getDecorView();
        // With native graphics mode the draw call renders real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist.
        try (OutputStream out = new FileOutputStream("target/launcher-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/launcher-start.png");
        notice.stop();
        update.stop();
    }

    /**
     * Returns each cell's content description, which is where the cells keep their labels; a cell
     * without one adds null.
     */
    private static List<CharSequence> labels(ViewGroup cells) {
        List<CharSequence> labels = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            labels.add(cells.getChildAt(i).getContentDescription());
        }
        return labels;
    }
}
