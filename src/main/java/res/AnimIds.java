package res;

import com.wellelor.launcher2.R;

/**
 * Animations of the loading dialog.
 */
public class AnimIds {
    public static final int loadingAnimation = R.anim.loading_rotate;
}
