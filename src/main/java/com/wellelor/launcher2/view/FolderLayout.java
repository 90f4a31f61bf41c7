/*
 * Shows a folder's apps in a grid whose height grows with the number of items. setAdapter builds
 * one view per adapter item straight away, wiring tap and long-tap handling the same way
 * CellLayout does, and keeps the adapter only inside those handlers. onMeasure derives a cell size
 * from the width and a row count from the child count. onLayout places the children left to right,
 * wrapping at the view's width, and setView swaps the whole grid for a single message.
 */
package com.wellelor.launcher2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;

import adapter.AppInfoAdapter;

import launcher.util.AppUtils;
import launcher.util.DebugLog;

public class FolderLayout extends ViewGroup {
    private Context context;

    private int gap = 4;
    private int col = 4, sum = 20;
    private int cellHeight = 0, cellWidth = 0;
    private int width, height;
    private boolean initialized = false;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private ArrayList<Integer> selected = new ArrayList<Integer>();

    public FolderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public ArrayList<Integer> getSelect() {
        try {
            // Each child must be a CheckBox; one that is not makes the cast throw, and the list
            // comes back empty. The same list instance is returned on every call.
            selected.clear();
            for (int i = 0; i < getChildCount(); i++) {
                if (((CheckBox) getChildAt(i)).isChecked()) {
                    selected.add(i);
                }
            }
        } catch (Exception e) {
            selected.clear();
            e.printStackTrace();
        }
        return selected;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            int count = getChildCount();
            // Locals: the measured cell size stays as it is for the next layout pass.
            int cellWidth = this.cellWidth - gap / 2;
            int cellHeight = this.cellHeight - gap / 2;
            int x = 0, y, curRow = 0;
            for (int i = 0; i < count; i++) {
                x += cellWidth;
                y = curRow * cellHeight + cellHeight;
                // A row wraps when the running right edge passes r - l, so the number of children
                // per row comes from the width, not from col.
                if (x > r - l) {
                    curRow++;
                    x = cellWidth;
                    y = curRow * cellHeight + cellHeight;
                }
                View child = getChildAt(i);
                child.layout(x - cellWidth + gap, y - cellHeight + gap, x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 24 pixels are taken off the measured width before the cells are sized, and this reduced
        // width is also the width that gets reported.
        width = getMeasuredWidth()-24;
        cellWidth = width / col;
        // Cells are 10% taller than they are wide: a measured width of 424 becomes 400, and with
        // col 4 each cell is 100 wide and 110 high.
        cellHeight = (int)(cellWidth*1.1);
        int count = getChildCount();
        int row = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // Counts a new row at each index divisible by col, which gives the child count divided
            // by col, rounded up. For example, 6 children in 4 columns make 2 rows and a height of
            // 220, and no children give a height of 0.
            if(i%col==0)row++;
        }
        height = cellHeight*row;
        DebugLog.logMessage(" CallLayout--onMeasure >> " + cellWidth + " :: " + cellHeight + " -- " + width + " :: " + height);
        setMeasuredDimension(width, height);
    }

    public void setAdapter(final AppInfoAdapter adapter) {
        // Starts from an empty grid each time, so calling it again replaces every child rather
        // than adding to them.
        removeAllViews();
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            final View child = adapter.getView(i, null, this);
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // A set listener handles the tap alone, receiving a null parent and the
                        // position as the id too; otherwise the app is launched.
                        onItemClickListener.onItemClick(null, child, position,
                                position);
                        return;
                    }
                    AppInfo appInfo=adapter.getItem(position);
                    AppUtils.launchApp(getContext(), appInfo);
                }
            });
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onItemLongClickListener != null) {
                        return onItemLongClickListener.onItemLongClick(null, child,
                                position, position);
                    }
                    AppInfo appInfo=adapter.getItem(position);
                    // iconType 1 or a non-empty iconResource opens the remove dialog, and all
                    // others open the details for their package name. iconResource must be
                    // non-null here, since isEmpty is called on it directly.
                    if(appInfo.iconType==1||!appInfo.iconResource.isEmpty()){
                        AppUtils.showRemoveDialog(getContext(),appInfo);
                    }else {
                        AppUtils.openAppDetails(getContext(), appInfo.packageName);
                    }
                    // Consumed, so the release does not also click and launch the app.
                    return true;
                }
            });
            addView(child);
        }
        DebugLog.logMessage("setAdapter >> "+size+" :: "+getChildCount());
    }

    /**
     * Replaces the whole grid with one text view, built from the context field set by the
     * constructors.
     */
    public void setView(String msg){
        // As the only child, the message view is placed in the first cell by onLayout and gets
        // that cell's bounds.
        removeAllViews();
        TextView view = new TextView(context);
        view.setText(msg);
        addView(view);
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLongItemClickListener(
            AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }


}
