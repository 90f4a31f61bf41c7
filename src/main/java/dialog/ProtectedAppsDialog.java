package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellelor.launcher2.R;

/**
 * Shows one post: its title, its body as plain text, and, when asked, a "查看原文" link that
 * takes the positive button's place. The negative button closes the dialog.
 */
public class ProtectedAppsDialog extends BaseDialog {
	private Context context5;
	private TextView textView;

	public ProtectedAppsDialog(Context context) {
		super(context);
		this.context5 = context;
		initView();
	}

	private void initView() {
		// Same text styling and scrolling as MessageDialog.
		textView = (TextView) LayoutInflater.from(context5).inflate(
				R.layout.text_menu_item, null);
		int padding1 = (int) context5.getResources().getDimension(R.dimen.message_padding_horizontal);
		int padding2 = (int) context5.getResources().getDimension(R.dimen.message_padding_vertical);
		textView.setPadding(padding1, padding2, padding1, padding2);
		ScrollView scrollView = new ScrollView(context5);
		scrollView.addView(textView);
		addContentView(scrollView);
		positiveButton.setText("查看原文");
	}

	public void setContent(CharSequence title, CharSequence text, boolean showLink) {
		setTitle(title);
		textView.setText(text);
		positiveButton.setVisibility(showLink ? View.VISIBLE : View.GONE);
	}

	/**
	 * Replaces the positive button's own handler, so the listener decides when to dismiss.
	 */
	public void setOnLinkClickListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}
}
