package appdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.launcher2.R;
import com.wellelor.launcher2.model.AppInfo;
import com.wellelor.lib.beans.MenuBean;

import java.util.ArrayList;
import java.util.List;

import dialog.BaseDialog;
import menu.CheckedMenuAdapter;

/**
 * A list of apps, each with a check, that stays open for more taps. Subclasses say which apps are
 * checked and what a tap does.
 */
abstract class AppCheckListDialog extends BaseDialog {

    protected List<AppInfo> apps = new ArrayList<AppInfo>();
    private List<MenuBean> items = new ArrayList<MenuBean>();
    private CheckedMenuAdapter adapter;

    AppCheckListDialog(Context context, List<AppInfo> apps) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.menu_list, null);
        ListView menuListView = (ListView) rootView.findViewById(R.id.menu_list);
        adapter = new CheckedMenuAdapter(context, items);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAppClick(view, position);
            }
        });
        hideButton(BOTTOM);
        setContentView(rootView);
        updateList(apps);
    }

    /** Whether the app's row shows its check when the list is (re)built. */
    protected abstract boolean isChecked(AppInfo info);

    protected abstract void onAppClick(View view, int position);

    /** Redraws one row after a tap changed its app. */
    protected void showChecked(int position, boolean checked) {
        items.set(position, new MenuBean(apps.get(position).title, checked));
        adapter.notifyDataSetChanged();
    }

    public void updateList(List<AppInfo> list) {
        apps.clear();
        apps.addAll(list);
        items.clear();
        for (AppInfo info : apps) {
            items.add(new MenuBean(info.title, isChecked(info)));
        }
        adapter.notifyDataSetChanged();
    }
}
