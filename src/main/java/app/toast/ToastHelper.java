/*
 * Shows a short, vertically centered text toast through CustomToast, and does nothing when the
 * context is null or the shared enabled switch is off.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static boolean enabled = true;

    public static void show(Context context, String text) {
        if (context == null || !enabled) {
            return;
        }
        Toast toast = CustomToast.makeTextToast(context,
                text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
