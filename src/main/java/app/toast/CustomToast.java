package app.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.launcher2.R;

/**
 * Subclass that only hosts the factory methods; they return plain Toast instances, not
 * CustomToast.
 */
public class CustomToast extends Toast {

    /**
     * Construct an empty Toast object. You must call {@link #setView} before you
     * can call {@link #show}.
     */
    protected CustomToast() {
        super(null);
    }

    /**
     * Make a toast that contains a text view and an optional icon.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param icon     The icon to show, or null to hide the icon view.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or
     *                 {@link #LENGTH_LONG}
     */
    public static Toast makeImageToast(Context context, Bitmap icon, CharSequence text,
                                       int duration) {
        // A plain Toast carries the custom view; the CustomToast constructor is never used here.
        Toast result = new Toast(context);

        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout attributes from the XML are not applied.
        View v = inflate.inflate(R.layout.toast, null);
        TextView tv = (TextView) v.findViewById(R.id.toast_text);
        ImageView iv = (ImageView) v.findViewById(R.id.toast_icon);
        if (icon == null) {
            // GONE rather than INVISIBLE, so the hidden icon takes no space beside the text.
            iv.setVisibility(View.GONE);
        } else {
            iv.setImageBitmap(icon);
        }
        tv.setText(text);

        result.setView(v);
        result.setDuration(duration);
        // Centers vertically only, with zero offsets.
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        return result;
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or
     *                 {@link #LENGTH_LONG}
     */
    public static Toast makeTextToast(Context context, CharSequence text,
                                      int duration) {
        // A null icon hides the icon view.
        return makeImageToast(context, null, text, duration);
    }

}
