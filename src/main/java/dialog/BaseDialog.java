/*
 * Builds a centered dialog shell from the base_dialog layout, with a title, a content area, a
 * check box and positive and negative buttons. Subclasses fill the content area by passing views
 * to setContentView or addContentView. The constructor installs the layout and then wires the
 * listeners in initViews, so every view field is set before any subclass code runs. A button tap
 * dismisses the dialog and then reports to the ButtonCallback, and a positive tap also reports the
 * check box state. Cancelling, by back key or by a tap on the background view, is routed to
 * onNegative as well.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellelor.launcher2.R;

public class BaseDialog extends Dialog {


    /** Dialog title */
    private TextView titleView;
    private View contentView;
    /** Dialog background view. */
    private RelativeLayout backgroundView;
    /** Dialog body view. */
    private LinearLayout contentContainer;
    private LinearLayout buttonLayout;
    private LinearLayout bodyLayout;

    private CheckBox checkBox;
    protected Button positiveButton;
    protected Button negativeButton;
    private Context context;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
        this.context = context;
        // The shell layout must be installed before initViews, because every findViewById there
        // depends on it.
        super.setContentView(R.layout.base_dialog);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content_view);
        backgroundView = (RelativeLayout) findViewById(R.id.dialog_background);

        contentContainer = (LinearLayout) findViewById(R.id.dialog_content_container);

        buttonLayout = (LinearLayout) findViewById(R.id.dialog_button_layout);

        bodyLayout = (LinearLayout) findViewById(R.id.dialog_body_layout);


        checkBox = (CheckBox) findViewById(R.id.dialog_check_box);


        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);

        positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not trigger the cancel listener, so a positive tap never also
                // reaches onNegative, and the dialog is already closing when the callbacks run.
                if (dismissOnClick) {
                    dismiss();
                }
                if (buttonCallback != null) {
                    buttonCallback.onPositive(v);
                }
                // Only the positive button reports the check box state; a negative tap or a cancel
                // does not.
                if (checkCallback != null) {
                    checkCallback.onCheck(v, checkBox.isChecked());
                }
            }
        });

        negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick) {
                    dismiss();
                }
                if (buttonCallback != null) {
                    buttonCallback.onNegative(v);
                }
            }
        });

        // onNegative also runs when the dialog is cancelled by the back key or a background tap,
        // but not on the buttons' own dismiss() calls.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (buttonCallback != null) {
                    buttonCallback.onNegative(negativeButton);
                }
            }
        });

        backgroundView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel() fires the cancel listener below and then dismisses, so a tap on the
                // background acts as a negative answer.
                cancel();
            }
        });
    }

    public static final int BOTTOM = 0;

    public static final int NEGATIVE = 1;

    public static final int POSITIVE = 2;

    /**
     * BOTTOM hides the whole button row, while NEGATIVE or POSITIVE hides a single button; any
     * other value is ignored.
     */
    public void hideButton(int button) {
        switch (button) {
            case BOTTOM:
                buttonLayout.setVisibility(View.GONE);
                break;
            case NEGATIVE:
                negativeButton.setVisibility(View.GONE);
                break;
            case POSITIVE:
                positiveButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * True by default, so each button tap closes the dialog before the callbacks run.
     */
    private boolean dismissOnClick = true;
    private ButtonCallback buttonCallback;
    private CheckCallback checkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window wrap its content and centers it; this runs on the first show, after the
        // constructor has built the views.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles are skipped, so the title view keeps its layout text or the last
        // title set; only titleView changes, not the window title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

    }

    public void addContentView(View view) {
        contentContainer.addView(view);
    }

    public void setButtonCallback(ButtonCallback buttonCallback) {
        this.buttonCallback = buttonCallback;
    }

    /**
     * Appends to the content container instead of replacing the whole layout, so subclasses can
     * call setContentView and still keep the title and buttons.
     */
    @Override
    public void setContentView(View view) {
        addContentView(view);
    }


    @Override
    public void show() {
        super.show();
    }

    public interface ButtonCallback {
        /**
         * Callback for positive button when pressed.
         *
         * @param v The view.
         */
        void onPositive(View v);

        /**
         * Callback for negative button when pressed.
         *
         * @param v The view
         */
        void onNegative(View v);
    }


    public interface CheckCallback {
        /**
         * Callback for listening to check box results
         *
         * @param v The view.
         * @param b The result.
         */
        void onCheck(View v, boolean b);
    }
}
