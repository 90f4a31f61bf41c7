/*
 * Drives the notice board on page 0 of the launcher through its UI, against a stub server reached
 * over a TLS proxy that each test sets up and clears. setUp clears the launcher state, starts the
 * stub with the bundled post data, points the proxy at it and builds MainActivity. It then waits
 * for the first page label, so every test begins with page one loaded. Page loads and post
 * requests finish off the main thread, so the tests poll with await, which sleeps and advances the
 * paused main looper, instead of asserting straight after a click. Helpers read the page label,
 * the latest toast, list row titles and every text shown in a dialog.
 */
package app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.wellelor.launcher2.CommonWebViewActivity;
import com.wellelor.launcher2.MainActivity;
import com.wellelor.launcher2.MainActivityTest;
import com.wellelor.launcher2.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;
import launcher.net.ApiRequestTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.NoticeBoardServer;
import stubs.TlsTunnel;

/** The notice board on page 0 of MainActivity, against the notice-board stub server. */
@RunWith(RobolectricTestRunner.class)
public class PostListPageTest {
    /**
     * Replaced by serverErrorIsToasted with a second instance, so tearDown always stops whichever
     * server is current.
     */
    private NoticeBoardServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the process-wide LauncherAppState first, so state built by an earlier test in the
        // same JVM cannot leak into this one.
        MainActivityTest.newLauncherState();
        // Port 0 lets the stub take any free port; the port actually chosen is read back with
        // port().
        server = NoticeBoardServer.start(0, new File("stubs/data/notice-posts.json"));
        // Set before the activity is built, so the first page load it starts already reaches the
        // stub.
        TlsTunnel.useProxy(server.port());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.my_view_pager)).setCurrentItem(0);
        // The label only shows page one of three once the first reply has been handled, so this
        // marks the end of setup.
        awaitLabel("第1页/共3页");
    }

    @After
    public void tearDown() {
        server.stop();
        TlsTunnel.clearProxy();
    }

    @Test
    public void browsesPagesAndOpensAPostAndItsLink() throws Exception {
        // The initial load itself toasts its success text.
        assertEquals("刷新成功", toast());
        ListView list = activity.findViewById(R.id.post_page);
        // A full page holds ten posts; the last of the three pages holds three in this data.
        assertEquals(10, list.getAdapter().getCount());
        // Titles carry bracketed tags in front; the first row has two, the next two rows one each,
        // so both tags and their order are checked.
        assertEquals("[置顶][精华]社区公告：发帖规范与版块说明", row(list, 0));
        assertEquals("[置顶]桌面新版发布，支持读屏翻页朗读", row(list, 1));
        assertEquals("[精华]读屏用户必看：桌面常用手势汇总", row(list, 2));
        // The post time is shown to the minute, without seconds.
        assertEquals("2026-11-02 10:15", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.time)).getText().toString());

        // Each arrow press loads another page asynchronously, so the new label is awaited before
        // the next press.
        activity.findViewById(R.id.right_btn).performClick();
        awaitLabel("第2页/共3页");
        activity.findViewById(R.id.left_btn).performClick();
        awaitLabel("第1页/共3页");
        // goToPage types the number into the jump dialog and confirms it.
        goToPage("3");
        awaitLabel("第3页/共3页");
        assertEquals(3, list.getAdapter().getCount());
        // Clears earlier toasts so the success toast read below can only come from the refresh.
        ShadowToast.reset();
        // Zero durations: the header's scroller reposts itself at once and the paused clock
        // would never let an animated scroll end.
        PtrFrameLayout ptr = activity.findViewById(R.id.page_refresh_view);
        ptr.setDurationToCloseHeader(0);
        // A pull-to-refresh reloads page one, which is why the label returns from page three to
        // page one.
        ptr.autoRefresh(true, 0);
        awaitLabel("第1页/共3页");
        assertEquals("刷新成功", toast());

        // Opening a row sends a request for that post; the detail dialog only appears once the
        // reply arrives.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await(() -> ShadowDialog.getLatestDialog() instanceof dialog.PostDetailDialog);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        // The dialog title is the post title without the bracketed tags that the row showed.
        assertEquals("社区公告：发帖规范与版块说明",
                ((TextView) detail.findViewById(R.id.dialog_title)).getText().toString());
        // Gathers every TextView text under the dialog's decor view, one per line, so the body can
        // be searched wherever it is laid out.
        String texts = texts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("欢迎来到无障碍桌面交流社区。"));
        assertTrue(texts, texts.contains("更多精彩，请点击查看原文"));
        // The body is shown as rendered text, so no raw paragraph tag may remain.
        assertTrue(!texts.contains("<p>"));
        // For a post with a link, the positive button becomes the button that opens it.
        TextView link = detail.findViewById(R.id.dialog_positive_button);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals("查看原文", link.getText().toString());
        // The click both dismisses the dialog and starts CommonWebViewActivity with the link in
        // its url extra.
        link.performClick();
        assertTrue(!detail.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://forum.example/m/post/5123", intent.getStringExtra("url"));

        // Builds the activity from the very intent that was started, to check that it loads the
        // link.
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, intent)
                .setup().get();
        // The WebView is reached as the second child of the title bar container's parent.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.title_bar_container)
                .getParent()).getChildAt(1);
        assertEquals("http://forum.example/m/post/5123", shadowOf(webView).getLastLoadedUrl());
        // The title bar's left button finishes the web activity.
        web.findViewById(R.id.left_button).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void endsOfTheListAndWrongPageNumbersOnlyToast() throws Exception {
        // On page one the previous button only toasts; no request is made.
        activity.findViewById(R.id.left_btn).performClick();
        assertEquals("已经是第一页了", toast());
        // An empty entry, zero and one past the last page are all refused with the same toast.
        for (String wrong : new String[] {"", "0", "4"}) {
            ShadowToast.reset();
            goToPage(wrong);
            assertEquals("请输入正确页码", toast());
        }
        goToPage("3");
        awaitLabel("第3页/共3页");
        // On the last page the next button only toasts.
        activity.findViewById(R.id.right_btn).performClick();
        assertEquals("已经是最后一页了", toast());
        // No request went out: the previous button still leads to page 2.
        activity.findViewById(R.id.left_btn).performClick();
        awaitLabel("第2页/共3页");
    }

    @Test
    public void serverErrorIsToasted() throws Exception {
        // The post is gone by the time it is opened: the server now has an empty section.
        File data = File.createTempFile("notice", ".json");
        data.deleteOnExit();
        // Same section id as the requests use, but with no posts, while the list still shows rows
        // from the first data.
        Files.writeString(data.toPath(), "{\"id\": 2014, \"name\": \"公告栏\", \"posts\": []}");
        server.stop();
        // The new server gets a new free port, so the proxy has to be pointed at it again.
        server = NoticeBoardServer.start(0, data);
        TlsTunnel.useProxy(server.port());
        ListView list = activity.findViewById(R.id.post_page);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The error text comes from the server's reply and is shown as a toast.
        await(() -> "帖子不存在".equals(toast()));
    }

    @Test
    public void emptyRepliesAreRetriedThreeTimesThenToasted() throws Exception {
        // Counted on the stub's handler thread and read on the test thread, hence the atomic
        // counter.
        AtomicInteger hits = new AtomicInteger();
        // This stub answers every request with status 200 and, because the length is -1, no body
        // at all.
        TlsTunnel empty = new TlsTunnel("bbs.forum.example", 0, ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        try {
            TlsTunnel.useProxy(empty.port());
            activity.findViewById(R.id.right_btn).performClick();
            await(() -> "请求失败，请重试".equals(toast()));
            // Four hits: the first request and three retries.
            assertEquals(4, hits.get());
            // A failed load leaves the page label where it was.
            assertEquals("第1页/共3页", label());
        } finally {
            // Stopped in finally, so a failed assertion cannot leave the stub bound; tearDown
            // still clears the proxy.
            empty.stop();
        }
    }

    @Test
    public void cancelledRequestClosesItsProgressDialog() throws Exception {
        // Both callbacks are empty; only the progress dialog's lifecycle is checked here.
        ApiRequestTask task = new ApiRequestTask(activity, new ApiRequestTask.ApiCallback() {
            public void onSuccess(JsonObject bean, String msg) {
            }

            public void onError(int code, String msg) {
            }
        });
        // execute shows the progress dialog before the request runs, so it can be read right away.
        task.execute("section/2014?pageNum=2");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        task.cancel(true);
        // An AsyncTask turns FINISHED only after its cancellation callback has run on the main
        // thread, so the dialog check below follows that callback.
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(progress.isShowing());
    }

    /**
     * Tapping the page label opens an AlertDialog whose custom view is the number field; its
     * positive button submits the page.
     */
    private void goToPage(String page) {
        activity.findViewById(R.id.page_num_text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(page);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.page_num_text)).getText().toString();
    }

    private void awaitLabel(String text) throws InterruptedException {
        await(() -> text.equals(label()));
    }

    /**
     * Up to 400 rounds of a 25 ms sleep, so about ten seconds of real time, before it fails. Each
     * round also advances the paused main looper by 100 ms, so delayed posts from background
     * replies and scrollers can run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idles the main looper first so a toast posted by a reply is shown; returns null when no
     * toast exists yet, otherwise the text of the custom toast view.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.title)).getText().toString();
    }

    /**
     * Walks the tree depth first and adds one line per TextView; buttons count too, as they are
     * TextViews.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
