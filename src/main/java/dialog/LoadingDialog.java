/*
 * Displays a centered spinner with a message whose trailing dots jump while the dialog is up. Each
 * show() builds the layout anew: it rounds the container background, starts an endless rotation on
 * the image, sets the message and attaches the dots animation. The dismiss and cancel listeners
 * stop the dots when the dialog closes.
 */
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

import com.wellelor.launcher2.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;
    private String message = "正在加载";
    private JumpingBeans dotsAnimator;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            // cancel() already dismisses, so the dismiss() that follows has no further effect; the
            // cancel and dismiss listeners may both stop the dots, which the null checks allow.
            cancel();
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // The layout is set after super.show(), so every call inflates the views again and starts
        // fresh animations.
        setContentView(R.layout.loading_dialog);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        LinearLayout containerWindow = (LinearLayout) findViewById(R.id.loading_container);
        MethodsUtils.setViewCornerForRes(getContext(), containerWindow, R.drawable.loading_background, R.dimen.loading_corner);
        ImageView image = (ImageView) findViewById(R.id.loading_image);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        image.startAnimation(rotateAnimation);
        messageView = (TextView) findViewById(R.id.loading_message);
        // An empty message falls back to a longer default text.
        if (TextUtils.isEmpty(message)) {
            message = "正在加载,请稍候";
        }
        messageView.setText(message);
        dotsAnimator = JumpingBeans.with(messageView).appendJumpingDots().build();
        // Outside taps do not close the dialog; cancelability by other means is left as it is.
        setCanceledOnTouchOutside(false);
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
