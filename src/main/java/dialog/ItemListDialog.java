/*
 * Shows an array of strings as a titled pick list inside BaseDialog, with the bottom buttons
 * hidden. The constructor wraps each string in a MenuBean, then initViews inflates the list, binds
 * a TextMenuAdapter and installs the list as content. A row tap closes the dialog and hands the
 * tap to the ItemSelectListener.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import menu.TextMenuAdapter;
import com.wellelor.launcher2.R;

public class ItemListDialog extends BaseDialog {

    private ItemSelectListener listener;

    private List<MenuBean> items=new ArrayList<MenuBean>();
    private int selection=0;
    private String title;
    private Context context;
    private void initViews(){

        View rootView = LayoutInflater.from(context).inflate(R.layout.menu_list, null);

        ListView menuListView=(ListView) rootView.findViewById(R.id.menu_list);
        // With 8 items the list wraps its rows; with 9 or more the root gets a 400 dp height
        // converted to pixels, so the rows scroll inside it.
        if(items.size()>=9){
            //当条目中的第九个条目出现时，listview显示高度固定
            rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 400.0F)));
        }
        TextMenuAdapter textMenuAdapter=new TextMenuAdapter(context, items, selection);
        menuListView.setOnItemClickListener(itemClickListener);
        menuListView.setAdapter(textMenuAdapter);
        setTitle(title);

        hideButton(BaseDialog.BOTTOM);

        setContentView(rootView);
    }
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Without a listener a tap does nothing and the dialog stays open. cancel() also runs
            // BaseDialog's cancel listener, which calls onNegative if a button callback is set.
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
    public ItemListDialog(Context context,String[] strings,String title){
        this(context, strings);
        // initViews already ran inside this(context, strings) while title was still null, and
        // setTitle skipped it, so the title is applied here.
        this.title=title;
        setTitle(title);
    }


    public ItemListDialog(Context context,String[] strings) {
        super(context);
        this.context=context;
        // A null array leaves the list empty instead of throwing.
        if(strings!=null){
            for(int i=0;i<strings.length;i++){
                MenuBean menuBean=new MenuBean();
                menuBean.setTitle(strings[i]);
                items.add(menuBean);
            }
        }
        initViews();
    }

}
