/*
 * Shows a titled list of MenuBean entries inside BaseDialog, each row's check mark taken from its
 * select state, with the bottom buttons hidden. A row tap closes the dialog and passes the tap to
 * the ItemSelectListener.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.lib.beans.MenuBean;

import java.util.ArrayList;
import java.util.List;

import menu.CheckedMenuAdapter;
import com.wellelor.launcher2.R;

public class MenuDialog extends BaseDialog{

    private ItemSelectListener listener;

    private List<MenuBean> items=new ArrayList<MenuBean>();
    private String title;
    private Context context;
    public MenuDialog(Context context,String title,List<MenuBean> list) {
        super(context);
        this.context=context;
        // The entries are copied into this dialog's own list, so later adds or removes on the
        // caller's list do not reach the adapter, though the MenuBean objects are shared; a null
        // list throws here.
        this.items.addAll(list);
        this.title=title;

        // title is already assigned at this point, so the setTitle call inside initViews takes
        // effect.
        initViews();
    }
    private void initViews(){

        View rootView = LayoutInflater.from(context).inflate(R.layout.menu_list, null);

        ListView menuListView=(ListView) rootView.findViewById(R.id.menu_list);
        CheckedMenuAdapter checkedMenuAdapter=new CheckedMenuAdapter(context, items);
        menuListView.setOnItemClickListener(itemClickListener);
        menuListView.setAdapter(checkedMenuAdapter);
        setTitle(title);

        hideButton(BOTTOM);

        setContentView(rootView);
    }

    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Taps are ignored until a listener is set; cancel() also reaches BaseDialog's
            // onNegative when a button callback is set.
            if (listener != null) {
                cancel();
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        }
    };
    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }
    public static interface ItemSelectListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

}
