/*
 * Binds each MenuBean in the given list to a reusable row with a check mark, keeping a view holder
 * in the row's tag. The list is held by reference, so changes to it show once the adapter is
 * notified.
 */
package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.wellelor.lib.beans.MenuBean;

import java.util.List;

import com.wellelor.launcher2.R;

public class CheckedMenuAdapter extends BaseAdapter{
	private List<MenuBean> items;
	private Context context;
	public CheckedMenuAdapter(Context context,List<MenuBean> items)
	{
		this.items=items;
		this.context=context;
	}
	class ViewHolder
	{
		CheckedTextView checkedText;
	}
	public View bindView(int position,View v)
	{
		View view = v;
		ViewHolder holder;
		// A new row is inflated only when there is no row to recycle; otherwise the holder is read
		// back from the tag.
		if (v == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.checked_menu_item,
					null);
			holder.checkedText=(CheckedTextView) view.findViewById(R.id.menu_item_text);
            view.setTag(holder);
		}
		else
		{
		holder = (ViewHolder) view.getTag();
		}
		MenuBean menuBean = (MenuBean) getItem(position);
		holder.checkedText.setText(menuBean.getTitle());
		// The row text is made non-focusable so that the ListView's item click listener still gets
		// the taps.
		holder.checkedText.clearFocus();
		holder.checkedText.setFocusable(false);
		// Both branches set the checked state on every bind, so a recycled row never keeps the
		// mark of the item it showed before.
		if(menuBean.isSelect())
		{
			holder.checkedText.setChecked(true);
		}
		else
		{
			holder.checkedText.setChecked(false);
		}
		return view;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView);
	}
	
}
