package res;

import com.wellelor.launcher2.R;

/**
 * XML resources read by id: the loading dialog's background and the menu text colours.
 */
public class XmlIds {
    public static final int loadingBackground = R.drawable.loading_background;
    public static final int menuTextColor = R.color.menu_text_color;
}
