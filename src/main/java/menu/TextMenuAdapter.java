/*
 * Binds each MenuBean title to a plain text row, reusing rows through a view holder kept in the
 * tag. Every bind reapplies the menu background and a state-dependent text color. The list is held
 * by reference, so the row count follows it.
 */
package menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellelor.lib.beans.MenuBean;

import java.util.List;

import com.wellelor.launcher2.R;

public class TextMenuAdapter extends BaseAdapter{
	private List<MenuBean> items;
	private Context context;
	private int selection;
	public TextMenuAdapter(Context context,List<MenuBean> items,int selection)
	{
		this.items=items;
		this.context=context;
		this.selection=selection;
	}
	class ViewHolder
	{
		TextView textView;
	}
	public View bindView(int position,View v)
	{
		View view = v;
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.text_menu_item,
					null);
			// The root of text_menu_item is itself the TextView, so no child lookup is needed.
			holder.textView=(TextView) view;
            view.setTag(holder);
		}
		else
		{
		holder = (ViewHolder) view.getTag();
		}
		// Background and color are reapplied on every bind, recycled rows included, and the color
		// state list is parsed from XML each time.
		holder.textView.setBackgroundResource(R.drawable.menu_item_background);
		Resources res =context.getResources();
		XmlResourceParser xrp = res.getXml(R.color.menu_text_color);
		try {
		  // If parsing fails, the stack trace is printed and the row keeps its previous text
		  // color; the finally block closes the parser either way.
		  ColorStateList csl=ColorStateList.createFromXml(context.getResources(), xrp);
		  holder.textView.setTextColor(csl);


		} catch (Exception e) {
		   e.printStackTrace();
		} finally {
		   xrp.close();
		}
		MenuBean menuBean = (MenuBean) getItem(position);
		holder.textView.setText(menuBean.getTitle());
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
		// Ids are the positions, so id and position are equal in item click callbacks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView);
	}
	
}
