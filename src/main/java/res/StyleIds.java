package res;

import com.wellelor.launcher2.R;

/**
 * Window styles of the dialogs.
 */
public class StyleIds {
    public static final int baseDialog = R.style.BaseDialog;
    public static final int loadingDialog = R.style.LoadingDialog;
}
