package dialog;

import android.content.Context;
import android.view.View;

/**
 * Shows one post: its title, its body as plain text, and, when asked, a "查看原文" link that
 * takes the positive button's place. The negative button closes the dialog. The text sits in
 * MessageDialog's scrolling message view, set as it is rather than parsed as HTML.
 */
public class PostDetailDialog extends MessageDialog {

	public PostDetailDialog(Context context) {
		// No title or message yet: both come with setContent.
		super(context, null, null);
		setConfirmText("查看原文");
	}

	public void setContent(CharSequence title, CharSequence text, boolean showLink) {
		setTitle(title);
		messageView.setText(text);
		positiveButton.setVisibility(showLink ? View.VISIBLE : View.GONE);
	}

	/**
	 * Replaces the positive button's own handler, so the listener decides when to dismiss.
	 */
	public void setOnLinkClickListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}
}
