package res;

import com.wellelor.launcher2.R;

/**
 * Ids of the views in the title bar and toast layouts.
 */
public class ViewIds {
    public static final int titleBarContainer = R.id.title_bar_container;
    public static final int titleText = R.id.title_text;
    public static final int leftIcon = R.id.left_icon;
    public static final int rightIcon = R.id.right_icon;
    public static final int leftButton = R.id.left_button;
    public static final int rightButton = R.id.right_button;
    public static final int menuButton = R.id.menu_button;
    public static final int toastText = R.id.toast_text;
    public static final int toastIcon = R.id.toast_icon;
}
