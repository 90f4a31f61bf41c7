/*
 * Lays out one view per adapter item in a grid of col columns, with enough rows for sum cells, and
 * handles taps on those views. setAdapter stores the adapter and calls populateViews to rebuild
 * the children. onMeasure then splits the measured size into cell sizes, and onLayout places the
 * children row by row from them. Grid settings are plain fields read at the next measure and
 * layout. getAppInfos and setAppInfos work on the adapter's own list, so setAdapter must come
 * first.
 */
package com.wellelor.launcher2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.wellelor.launcher2.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import adapter.AppInfoAdapter;

import launcher.util.AppUtils;
import launcher.util.DebugLog;

public class CellLayout extends ViewGroup {
    private int gap = 4;
    private int col = 4, sum = 20;
    private int gravity;
    private int cellHeight = 0, cellWidth = 0;
    private int width, height;
    private boolean initialized = false;
    private AppInfoAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private ArrayList<Integer> selected = new ArrayList<Integer>();

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CellLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * 获得焦点时清空事件文本，不朗读子项内容
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED
                && event.getText() != null) {
            event.getText().clear();
            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }

    }

    /**
     * Removes all children and asks the adapter for a new view at each position, with no view
     * recycling.
     */
    public void populateViews() {
        int size = adapter.getCount();
        removeAllViews();
        for (int i = 0; i < size; i++) {
            final View child = adapter.getView(i, null, this);
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // A set listener takes over completely; it gets a null parent, and the
                        // position is passed as both the position and the id.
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
                    // Entries with iconType 1 or a non-empty iconResource get the remove dialog;
                    // all others go to openAppDetails with their package name.
                    if(appInfo.iconType==1||!TextUtils.isEmpty(appInfo.iconResource)){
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
    }

    public ArrayList<Integer> getSelect() {
        try {
            // Every child is cast to CheckBox; if one is not, the cast throws and the catch
            // returns the shared list empty rather than partly filled.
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
            // 底部对齐时需要下移的空行数
            int offsetY = (sum - count) / col;
            // Example with sum 20, col 4 and 6 children: offsetY is 14 / 4 = 3 empty rows, so the
            // two used rows sit in rows 3 and 4 of a five-row grid.
            int x = 0, y, curRow = 0;
            for (int i = 0; i < count; i++) {
                x += cellWidth;
                y = curRow * cellHeight + cellHeight;
                // A row wraps when the running right edge x passes the width, not after col cells.
                // With width 400, col 4 and gap 4, the local cells are 98 wide, so the edges run
                // 98 to 392 and the fifth child, at 490, starts row 1.
                if (x > r - l) {
                    curRow++;
                    x = cellWidth;
                    y = curRow * cellHeight + cellHeight;
                }
                View child = getChildAt(i);
                if (gravity == Gravity.BOTTOM) {
                    // Each child sits offsetY whole rows lower, and the gap is taken only from its
                    // left and top edges.
                    child.layout(x - cellWidth + gap, y - cellHeight + gap + offsetY * cellHeight, x, y + offsetY * cellHeight);
                } else if (gravity == Gravity.RIGHT) {
                    // Mirrors the column order so the first child takes the rightmost cell: with
                    // width 400 and a local cell of 98, it spans 306 to 400.
                    child.layout(width - x + gap, y - cellHeight + gap, width - x + cellWidth, y);
                } else {
                    child.layout(x - cellWidth + gap, y - cellHeight + gap, x, y);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        cellWidth = width / col;
        // The row count is sum / col rounded up: sum 20 with col 4 gives 5 rows, or 200 pixels
        // each at height 1000. col must not be zero.
        cellHeight = height / (sum / col + (sum % col > 0 ? 1 : 0));
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Passing the bare constant as the whole spec means size 0 with mode UNSPECIFIED; the
            // child's real bounds come from onLayout, not from this measurement.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        DebugLog.logMessage(" CallLayout--onMeasure >> " + cellWidth + " :: " + cellHeight + " -- " + width + " :: " + height);
        setMeasuredDimension(width, height);
    }

    public void setAdapter(AppInfoAdapter adapter) {
        this.adapter = adapter;
        populateViews();
    }

    public void setAppInfos(List<AppInfo> appInfos){
        // Replaces the contents of the adapter's list in place but does not rebuild the child
        // views; populateViews must run before the grid shows the new items.
        this.getAppInfos().clear();
        this.getAppInfos().addAll(appInfos);
    }

    public List<AppInfo> getAppInfos(){
        return this.adapter.getApps();
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * Only an exact Gravity.BOTTOM or Gravity.RIGHT changes placement; any other value, combined
     * flags included, fills from the top left.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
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
