package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.lib.utils.JumpingBeans;
import com.wellelor.lib.utils.MethodsUtils;

import res.AnimIds;
import res.DimenIds;
import res.IdRes;
import res.LayoutIds;
import res.StyleIds;
import res.XmlIds;

/**
 * The content view is built in show(), not in the constructor, so each show re-inflates the layout
 * and restarts the animations.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;
    private String message = "正在加载";
    private JumpingBeans dotsAnimator;

    public LoadingDialog(Context context) {
        super(context, StyleIds.loadingDialog);
    }

    /**
     * cancel() fires the cancel listener and dismisses. The extra dismiss() finds the dialog
     * already closed.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            cancel();
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Must come after super.show(). The findViewById calls below depend on this layout.
        setContentView(LayoutIds.loadingDialog);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        LinearLayout containerWindow = (LinearLayout) findViewById(IdRes.loadingContainer);
        MethodsUtils.setViewCornerForRes(getContext(), containerWindow, XmlIds.loadingBackground, DimenIds.loadingCorner);
        ImageView image = (ImageView) findViewById(IdRes.loadingImage);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.loadingAnimation);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        image.startAnimation(rotateAnimation);
        messageView = (TextView) findViewById(IdRes.loadingMessage);
        if (TextUtils.isEmpty(message)) {
            message = "正在加载,请稍候";
        }
        messageView.setText(message);
        dotsAnimator = JumpingBeans.with(messageView).appendJumpingDots().build();
        // Only outside taps are blocked. The back key can still cancel, which the cancel listener
        // handles.
        setCanceledOnTouchOutside(false);
        // Both listeners stop the jumping dots, so the text animation does not outlive the window.
        // They are set again on every show.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dotsAnimator != null) {
                    dotsAnimator.stopJumping();
                }
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dotsAnimator != null) {
                    dotsAnimator.stopJumping();
                }
            }
        });

    }

}
