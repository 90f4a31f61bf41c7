package appdialog;

import android.content.Context;
import android.view.View;

import com.wellelor.fragment.HomeFragment;
import com.wellelor.launcher.controler.LauncherAppState;
import com.wellelor.launcher.controler.LauncherModel;
import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps with a check on those now on the home page. A tap puts the app on the home page or takes
 * it off through the model, which redraws the home page; the dialog stays open for more taps.
 */
public class HomeIconsDialog extends AppCheckListDialog {

    private HomeFragment homeFragment;

    public HomeIconsDialog(Context context, List<AppInfo> apps) {
        super(context, apps);
    }

    @Override
    protected boolean isChecked(AppInfo info) {
        return findHomeApp(info) != null;
    }

    @Override
    protected void onAppClick(View view, int position) {
        LauncherModel model = LauncherAppState.getInstance().getModel();
        AppInfo home = findHomeApp(apps.get(position));
        // Removal passes the home page's own entry.
        if (home != null) {
            model.removeItems(home);
        } else {
            model.addItems(apps.get(position));
        }
        showChecked(position, home == null);
    }

    public void setup(String title, HomeFragment homeFragment) {
        setTitle(title);
        this.homeFragment = homeFragment;
        updateList(new ArrayList<AppInfo>(apps));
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
