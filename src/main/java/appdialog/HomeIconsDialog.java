package appdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.fragment.HomeFragment;
import com.wellelor.launcher.controler.LauncherAppState;
import com.wellelor.launcher.controler.LauncherModel;
import com.wellelor.launcher2.model.AppInfo;
import com.wellelor.lib.beans.MenuBean;

import java.util.ArrayList;
import java.util.List;

import dialog.BaseDialog;
import menu.CheckedMenuAdapter;
import com.wellelor.launcher2.R;

/**
 * Apps with a check on those now on the home page. A tap puts the app on the home page or takes
 * it off through the model, which redraws the home page; the dialog stays open for more taps.
 */
public class HomeIconsDialog extends BaseDialog {

    private HomeFragment homeFragment;
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private List<MenuBean> items = new ArrayList<MenuBean>();
    private CheckedMenuAdapter adapter;
    private Context context;

    public HomeIconsDialog(Context context, List<AppInfo> apps) {
        super(context);
        this.context = context;
        initViews();
        updateList(apps);
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.menu_list, null);
        ListView menuListView = (ListView) rootView.findViewById(R.id.menu_list);
        adapter = new CheckedMenuAdapter(context, items);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LauncherModel model = LauncherAppState.getInstance().getModel();
                AppInfo home = findHomeApp(apps.get(position));
                // Removal passes the home page's own entry.
                if (home != null) {
                    model.removeItems(home);
                } else {
                    model.addItems(apps.get(position));
                }
                items.set(position, new MenuBean(apps.get(position).title, home == null));
                adapter.notifyDataSetChanged();
            }
        });
        hideButton(BOTTOM);
        setContentView(rootView);
    }

    public void setup(String title, HomeFragment homeFragment) {
        setTitle(title);
        this.homeFragment = homeFragment;
        updateList(new ArrayList<AppInfo>(apps));
    }

    public void updateList(List<AppInfo> list) {
        apps.clear();
        apps.addAll(list);
        items.clear();
        for (AppInfo info : apps) {
            items.add(new MenuBean(info.title, findHomeApp(info) != null));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Entries match by intent URI, the key the database uses for home apps.
     */
    private AppInfo findHomeApp(AppInfo info) {
        if (homeFragment == null || info.intent == null) {
            return null;
        }
        String uri = info.intent.toUri(0);
        for (AppInfo home : homeFragment.getHomeApps()) {
            if (home.intent != null && uri.equals(home.intent.toUri(0))) {
                return home;
            }
        }
        return null;
    }
}
