/*
 * Builds a title bar view from a layout resource and gives the hosting activity control over its
 * title text and left button. The constructor inflates the layout, sets it to full width with a
 * height taken from a dimension resource, and caches the child views. setLeftClickListener and
 * setTitle then act on those cached views, and getView hands the root view to the caller to
 * attach.
 */
package app.titlebar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellelor.launcher2.R;

public class TitleBar {
    private Activity activity;

    private View view;
    private RelativeLayout container;
    private LinearLayout leftButton;
    private LinearLayout rightButton;
    private LinearLayout menuButton;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView titleText;

    public TitleBar(final Activity aActivity) {
        this.activity = aActivity;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is inflated with no parent, so root layout params from the XML are dropped;
        // the params set next are what the eventual parent receives.
        view = inflater.inflate(R.layout.title_bar, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelOffset(
                        R.dimen.title_bar_height)));
        container = (RelativeLayout) view
                .findViewById(R.id.title_bar_container);
        titleText = (TextView) view.findViewById(R.id.title_text);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        leftButton = (LinearLayout) view
                .findViewById(R.id.left_button);
        rightButton = (LinearLayout) view
                .findViewById(R.id.right_button);
        menuButton = (LinearLayout) view.findViewById(R.id.menu_button);
    }

    public void setLeftClickListener(View.OnClickListener clickListener) {
        // The left button becomes visible only through this call, and it is shown even when the
        // listener passed is null.
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickListener);
    }

    public void setTitle(CharSequence aTitle) {
        // A null or empty title is ignored, so the previous text stays in place rather than being
        // cleared.
        if (TextUtils.isEmpty(aTitle)) {
            return;
        }
        titleText.setText(aTitle);
    }

    public View getView() {
        return view;
    }
}
