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
public class PostDetailDialog extends BaseDialog {
	private Context context;
	private TextView textView;

	public PostDetailDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// Same text styling and scrolling as MessageDialog.
		textView = (TextView) LayoutInflater.from(context).inflate(
				R.layout.text_menu_item, null);
		int paddingHorizontal = (int) context.getResources().getDimension(R.dimen.message_padding_horizontal);
		int paddingVertical = (int) context.getResources().getDimension(R.dimen.message_padding_vertical);
		textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		ScrollView scrollView = new ScrollView(context);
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
