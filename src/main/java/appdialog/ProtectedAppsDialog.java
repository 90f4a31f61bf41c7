/*
 * Lists apps by title in a one-column text menu and, when a row is tapped, closes itself and
 * launches that app. The constructor builds the list view once. setApps then refills the apps and
 * items lists together, so a row's position is also its app's index, and tells the adapter to
 * redraw.
 */
package appdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.launcher2.model.AppInfo;
import com.wellelor.lib.beans.MenuBean;

import java.util.ArrayList;
import java.util.List;

import dialog.BaseDialog;
import launcher.util.AppUtils;
import menu.TextMenuAdapter;
import com.wellelor.launcher2.R;

/**
 * The companion apps, one line each. A tap closes the dialog and launches the app.
 */
public class ProtectedAppsDialog extends BaseDialog {

    /**
     * Kept in step with items, so index i in both lists is the same app; the click handler relies
     * on this to launch the tapped app.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private List<MenuBean> items = new ArrayList<MenuBean>();
    private TextMenuAdapter adapter;
    private Context context;

    public ProtectedAppsDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.menu_list, null);
        ListView menuListView = (ListView) rootView.findViewById(R.id.menu_list);
        // The adapter gets the same items list that setApps fills later, and setApps notifies it
        // after each refill.
        adapter = new TextMenuAdapter(context, items, 0);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the launch call, so it is gone when the app
                // opens.
                dismiss();
                AppUtils.launchApp(context, apps.get(position));
            }
        });
        hideButton(BOTTOM);
        setContentView(rootView);
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the dialog.
     */
    public void setApps(String title, List<AppInfo> list) {
        setTitle(title);
        apps.clear();
        apps.addAll(list);
        items.clear();
        for (AppInfo info : apps) {
            items.add(new MenuBean(info.title, false));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Zero until setApps is first called.
     */
    public int getCount() {
        return apps.size();
    }
}
