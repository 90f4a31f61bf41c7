package res;

import com.wellelor.launcher2.R;

/**
 * Dimensions of the dialogs and the title bar.
 */
public class DimenIds {
    public static final int loadingCorner = R.dimen.loading_corner;
    public static final int messagePaddingHorizontal = R.dimen.message_padding_horizontal;
    public static final int messagePaddingVertical = R.dimen.message_padding_vertical;
    public static final int titleBarHeight = R.dimen.title_bar_height;
}
