package appdialog;

import android.content.Context;
import android.view.View;

import com.wellelor.launcher2.model.AppInfo;

import java.util.List;

/**
 * All apps with a check on the hidden ones (display 1). A tap flips the app's display value and
 * reports it; the dialog stays open for more taps.
 */
public class HideIconsDialog extends AppCheckListDialog {

    private IconHideListener listener;

    public HideIconsDialog(Context context, List<AppInfo> apps) {
        super(context, apps);
    }

    @Override
    protected boolean isChecked(AppInfo info) {
        return info.display == 1;
    }

    @Override
    protected void onAppClick(View view, int position) {
        AppInfo info = apps.get(position);
        info.display = info.display == 1 ? 0 : 1;
        showChecked(position, info.display == 1);
        if (listener != null) {
            listener.onIconClick(view, info, position);
        }
    }

    public void setListTitle(String title) {
        setTitle(title);
    }

    public void setIconHideListener(IconHideListener listener) {
        this.listener = listener;
    }

    public interface IconHideListener {
        void onIconClick(View v, AppInfo info, int position);
    }
}
