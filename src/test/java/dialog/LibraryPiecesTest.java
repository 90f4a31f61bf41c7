/*
 * Checks, under Robolectric, several pieces outside the launcher's pages: the loading dialog's
 * dotted message, round-tripping apps through a parcel and parsing them from JSON, the message
 * dialog's button callbacks, the item adapter's label on a recycled row, and the time and
 * resource-name helpers. Each test builds its own activity or objects, so no state is shared
 * between tests. After a dismiss, click or back press, the test idles the main looper before
 * asserting, so queued work has run by then.
 */
package dialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.TextView;

import com.wellelor.launcher2.R;
import com.wellelor.launcher2.model.AppInfo;
import com.wellelor.launcher2.model.AppParcelable;
import com.wellelor.parameter.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import adapter.AppInfoAdapter;
import launcher.util.AppInfoParser;
import launcher.util.TimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The library pieces that no launcher page calls, and the item adapter's label mode. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void loadingDialogDotsStopWhenDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        TextView message = dialog.findViewById(R.id.loading_message);
        assertEquals("正在加载...", message.getText().toString());
        // The whole seven-character text is four characters plus three dots, and it must carry
        // exactly three metric-affecting spans.
        assertEquals(3, ((Spanned) message.getText()).getSpans(0, 7, MetricAffectingSpan.class).length);

        dialog.dismissIfShowing();
        // Robolectric's paused main looper holds posted work until it is idled. Without this, the
        // check below could see the text from before the dismiss took effect.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text has no dots at all after the dismiss.
        assertEquals("正在加载", message.getText().toString());
    }

    @Test
    public void appsSurviveAParcelAndParsedAppsGetAnIcon() {
        AppInfo app = new AppInfo();
        app.title = "天气";
        app.packageName = "com.example.weather";
        // A 4x4 bitmap lets the width check at the end prove that the icon itself came back
        // through the parcel.
        app.icon = new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        app.intent = new Intent(Intent.ACTION_MAIN).setPackage(app.packageName);
        app.openTimes = 3;
        List<AppInfo> apps = new ArrayList<>();
        apps.add(app);
        AppParcelable parcelable = new AppParcelable();
        parcelable.setApps(apps);
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound to 0 before
        // anything can be read back.
        parcel.setDataPosition(0);
        AppParcelable copy = AppParcelable.CREATOR.createFromParcel(parcel);
        Parcel again = Parcel.obtain();
        // The copy is written out again and read with readList, so the test expects this parcel to
        // hold the apps as a plain list of AppInfo.
        copy.writeToParcel(again, 0);
        again.setDataPosition(0);
        List<AppInfo> back = new ArrayList<>();
        again.readList(back, AppInfo.class.getClassLoader());
        assertEquals("天气", back.get(0).title);
        assertEquals(3, back.get(0).openTimes);
        assertEquals("com.example.weather", back.get(0).intent.getPackage());
        assertEquals(4, ((BitmapDrawable) back.get(0).icon).getBitmap().getWidth());

        // The second entry has only a name. The assertions expect the parser to drop it and keep
        // one app, whose url comes from the JSON and which still gets a bitmap icon although the
        // JSON gives none.
        List<AppInfo> parsed = AppInfoParser.parseAppInfos(RuntimeEnvironment.getApplication(),
                "[{\"name\":\"天气\",\"url\":\"https://example.org/w.apk\",\"package\":\"com.example.weather\"},{\"name\":\"坏\"}]");
        assertEquals(1, parsed.size());
        assertEquals("https://example.org/w.apk", parsed.get(0).url);
        assertTrue(parsed.get(0).icon instanceof BitmapDrawable);
    }

    @Test
    public void dialogButtonsReportOnlyThemselvesAndCancelReportsNegative() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        MessageDialog dialog = new MessageDialog(activity, "消息");
        dialog.setButtonCallback(new BaseDialog.ButtonCallback() {
            public void onPositive(View v) {
                calls.add("positive");
            }

            public void onNegative(View v) {
                calls.add("negative");
            }
        });
        dialog.show();
        // Clicking the positive button must record only positive, not both callbacks.
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("positive"), calls);
        dialog.show();
        // Dialog.onBackPressed cancels a cancelable dialog, and the test expects that cancel to
        // reach onNegative, adding exactly one call after the first.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("positive", "negative"), calls);
    }

    @Test
    public void recycledRowShowsItsLabelAgainAfterModeEight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A mutable list with one default AppInfo is enough, since only the label's visibility is
        // checked.
        AppInfoAdapter adapter = new AppInfoAdapter(activity, new ArrayList<>(asList(new AppInfo())));
        adapter.setDisplayMode(8);
        // A null convertView makes the adapter build a fresh row.
        View row = adapter.getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.item_app_text).getVisibility());
        adapter.setDisplayMode(0);
        // The same row goes back in as convertView, the way a list recycles it. Mode 0 must turn
        // the label back on rather than leave the earlier GONE in place.
        adapter.getView(0, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_app_text).getVisibility());
    }

    @Test
    public void timesFormatAndResourcesResolveByName() {
        // The instant sits well inside a month, so the expected text holds in any time zone the
        // formatter uses.
        assertEquals("2023-11", TimeUtils.formatTime(1700000000000L, "yyyy-MM"));
        assertEquals(R.layout.item_app, ResourceUtils.getLayoutId(RuntimeEnvironment.getApplication(), "item_app"));
        // Only a nonzero id is required here, not a particular value.
        assertNotEquals(0, ResourceUtils.getStringId(RuntimeEnvironment.getApplication(), "app_name"));
    }
}
