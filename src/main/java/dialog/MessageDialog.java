/*
 * Shows a text message, rendered from HTML inside a scroll view, with a title and the two
 * BaseDialog buttons, whose labels can be changed.
 */
package dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellelor.launcher2.R;

public class MessageDialog extends BaseDialog {
	private Context context;
	protected TextView messageView;

	public MessageDialog(Context context, CharSequence message) {
		// Falls back to a fixed default title.
		this(context, "提示", message);
	}

	private void initView() {
		messageView = (TextView) LayoutInflater.from(context).inflate(
				R.layout.text_menu_item, null);
		int paddingHorizontal = (int) context.getResources().getDimension(R.dimen.message_padding_horizontal);
		int paddingVertical = (int) context.getResources().getDimension(R.dimen.message_padding_vertical);
		messageView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		ScrollView scrollView = new ScrollView(context);
		// The ScrollView lets a long message scroll instead of stretching the dialog.
		scrollView.addView(messageView);
		addContentView(scrollView);
	}

	public void setMessage(CharSequence message) {
		if (!TextUtils.isEmpty(message)) {
			// Null or empty messages are skipped, and the earlier text stays.
			messageView.setText(Html.fromHtml(message.toString()));
		}

	}

	public MessageDialog(Context context, CharSequence title,
			CharSequence message) {
		super(context);
		this.context = context;
		// initView must run before setMessage, which writes to messageView.
		initView();
		setTitle(title);
		setMessage(message);
	}

	public void setConfirmText(CharSequence text) {
		positiveButton.setText(text);
	}

	public void setCancelText(CharSequence text) {
		negativeButton.setText(text);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	public void show() {
		super.show();

	}

}
