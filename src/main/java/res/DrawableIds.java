package res;

import com.wellelor.launcher2.R;

/**
 * Drawables of the menus.
 */
public class DrawableIds {
    public static final int menuItemBackground = R.drawable.menu_item_background;
}
