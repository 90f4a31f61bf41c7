/*
 * Binds a list of AppInfo records to an AdapterView. Each row is inflated from item_app, tagged
 * with its AppInfo, and given the record's icon and title, with the title also set as the content
 * description. The adapter keeps the list object it was given, so getApps returns that same list.
 * setDisplayMode decides, for rows bound after the call, whether the label is shown.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellelor.launcher2.R;
import com.wellelor.launcher2.model.AppInfo;

import java.util.List;

/**
 * 应用信息描数据适配器
 */
public class AppInfoAdapter extends BaseAdapter {
    private Context context; // 上下文

    private List<AppInfo> apps; // 应用列表数据

    /**
     * 显示模式，为 8 时不显示应用名字
     */
    private int mode;

    /**
     * 构造器
     */
    public AppInfoAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 当View为空时重新加载
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A row is inflated only when no recycled view is offered. Every step below runs on
            // both new and recycled rows, so each field is set again on every call.
            convertView = inflater.inflate(R.layout.item_app, null);
        }
        // 得到AppInfo
        AppInfo appInfo = getItem(position);
        // 赋值
        convertView.setTag(appInfo);
        // 得到两个View
        ImageView img = (ImageView) convertView
                .findViewById(R.id.item_app_image);
        TextView tv = (TextView) convertView.findViewById(R.id.item_app_text);
        // 赋值
        convertView.setContentDescription(appInfo.title);
        tv.setText(appInfo.title);
        // Mode 8 hides the label, and the content description still carries the title; other
        // modes show it again on a recycled row.
        if (mode == 8) {
            // 不显示文字
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
        img.setImageDrawable(appInfo.icon);

        return convertView;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    /**
     * The mode is only stored here. Rows already on screen keep their label visibility until
     * getView binds them again.
     */
    public void setDisplayMode(int mode) {
        this.mode = mode;
    }

}
