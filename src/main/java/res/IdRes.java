package res;

import com.wellelor.launcher2.R;

/**
 * Ids of the views in the dialog, menu and loading layouts.
 */
public class IdRes {
    public static final int dialogTitle = R.id.dialog_title;
    public static final int dialogContentView = R.id.dialog_content_view;
    public static final int dialogBackground = R.id.dialog_background;
    public static final int dialogContentContainer = R.id.dialog_content_container;
    public static final int dialogButtonLayout = R.id.dialog_button_layout;
    public static final int dialogBodyLayout = R.id.dialog_body_layout;
    public static final int dialogCheckBox = R.id.dialog_check_box;
    public static final int dialogPositiveButton = R.id.dialog_positive_button;
    public static final int dialogNegativeButton = R.id.dialog_negative_button;
    public static final int menuList = R.id.menu_list;
    public static final int menuItemText = R.id.menu_item_text;
    public static final int loadingContainer = R.id.loading_container;
    public static final int loadingImage = R.id.loading_image;
    public static final int loadingMessage = R.id.loading_message;
}
