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

import res.DimenIds;
import res.LayoutIds;
import res.ViewIds;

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
        LayoutInflater mInflater = LayoutInflater.from(activity);
        view = mInflater.inflate(LayoutIds.titleBar, null);
        // The inflated view has no parent to give it layout params, so width matches parent and
        // height comes from the dimension resource.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelOffset(
                        DimenIds.titleBarHeight)));
        container = (RelativeLayout) view
                .findViewById(ViewIds.titleBarContainer);
        titleText = (TextView) view.findViewById(ViewIds.titleText);
        leftIcon = (ImageView) view.findViewById(ViewIds.leftIcon);
        rightIcon = (ImageView) view.findViewById(ViewIds.rightIcon);
        leftButton = (LinearLayout) view
                .findViewById(ViewIds.leftButton);
        rightButton = (LinearLayout) view
                .findViewById(ViewIds.rightButton);
        menuButton = (LinearLayout) view.findViewById(ViewIds.menuButton);
    }

    public void setLeftClickListener(View.OnClickListener clickListener) {
        // The left button becomes visible only once a listener is set.
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickListener);
    }

    public void setTitle(CharSequence aTitle) {
        // A null or empty title is ignored, so the previous text stays shown.
        if (TextUtils.isEmpty(aTitle)) {
            return;
        }
        titleText.setText(aTitle);
    }

    /**
     * The caller must add this view to its own layout.
     */
    public View getView() {
        return view;
    }
}
