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
import menu.CheckedMenuAdapter;
import com.wellelor.launcher2.R;

/**
 * All apps with a check on the hidden ones (display 1). A tap flips the app's display value and
 * reports it; the dialog stays open for more taps.
 */
public class HideIconsDialog extends BaseDialog {

    private IconHideListener listener;
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private List<MenuBean> items = new ArrayList<MenuBean>();
    private CheckedMenuAdapter adapter;
    private Context context;

    public HideIconsDialog(Context context, List<AppInfo> apps) {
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
                AppInfo info = apps.get(position);
                info.display = info.display == 1 ? 0 : 1;
                items.set(position, new MenuBean(info.title, info.display == 1));
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onIconClick(view, info, position);
                }
            }
        });
        hideButton(BOTTOM);
        setContentView(rootView);
    }

    public void setListTitle(String title) {
        setTitle(title);
    }

    public void updateList(List<AppInfo> list) {
        apps.clear();
        apps.addAll(list);
        items.clear();
        for (AppInfo info : apps) {
            items.add(new MenuBean(info.title, info.display == 1));
        }
        adapter.notifyDataSetChanged();
    }

    public void setIconHideListener(IconHideListener listener) {
        this.listener = listener;
    }

    public interface IconHideListener {
        void onIconClick(View v, AppInfo info, int position);
    }
}
