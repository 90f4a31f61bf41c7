package res;

import com.wellelor.launcher2.R;

/**
 * Layouts of the dialogs, menus, loading dialog, toast and title bar.
 */
public class LayoutIds {
    public static final int baseDialog = R.layout.base_dialog;
    public static final int menuList = R.layout.menu_list;
    public static final int textMenuItem = R.layout.text_menu_item;
    public static final int checkedMenuItem = R.layout.checked_menu_item;
    public static final int loadingDialog = R.layout.loading_dialog;
    public static final int titleBar = R.layout.title_bar;
    public static final int toast = R.layout.toast;
}
