/*
 * Shows a paged, pull-to-refresh list of forum posts and opens a tapped post's detail in a dialog.
 * The constructor inflates the page and wires up the previous and next buttons, the page label and
 * the list. Pull to refresh, the buttons, the page dialog and loadIfEmpty all end in loadPage, and
 * that request reports back to this object's onSuccess or onError. onSuccess refills posts in
 * place and takes pageNum and totalPages from the response, so the server's values replace the
 * requested ones. Tapping a row starts a separate detail request whose own callback fills and
 * shows detailDialog.
 */
package app.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.launcher2.CommonWebViewActivity;
import com.wellelor.launcher2.R;
import com.wellelor.launcher2.notice.bean.DataBean;
import com.wellelor.launcher2.notice.bean.ListBean;
import com.wellelor.launcher2.notice.bean.PostDetailBean;
import com.wellelor.launcher2.notice.bean.PostPageBean;
import com.wellelor.parameter.util.ParserJsonUtils;
import com.google.gson.JsonObject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import launcher.net.ApiRequestTask;
import launcher.net.ApiRequestTask.ApiCallback;
import app.toast.ToastHelper;
import dialog.PostDetailDialog;

public class PostListPage implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {
    private Context context;
    private View rootView;
    private PtrClassicFrameLayout ptrLayout;
    private PostListAdapter adapter;

    private TextView pageLabel;

    /**
     * This is the last page bean that parsed successfully, and it is null until then. loadIfEmpty
     * and the next button both test it.
     */
    private PostPageBean postPage;

    private PostDetailDialog detailDialog;

    private ApiRequestTask listTask, detailTask;

    private boolean refreshing;

    /**
     * Backing list for PostListAdapter. onSuccess clears and refills this same object, so the
     * adapter never needs a new list.
     */
    private ArrayList<ListBean> posts = new ArrayList<ListBean>();


    /**
     * One-based page to request. The buttons and the dialog change it before a request, and
     * onSuccess overwrites it with the page the server reports.
     */
    private int pageNum = 1;

    /**
     * Page count from the last successful response. It stays 0 before that, so the page dialog
     * refuses every number: input 1 is greater than 0 and only gets the error toast.
     */
    private int totalPages;

    public PostListPage(Context context) {
        super();
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(
                R.layout.page_notice_list, null);

        rootView.findViewById(R.id.left_btn).setOnClickListener(this);
        rootView.findViewById(R.id.right_btn).setOnClickListener(this);

        ptrLayout = (PtrClassicFrameLayout) rootView
                .findViewById(R.id.page_refresh_view);

        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setKeepHeaderWhenRefresh(true);
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads page 1, whichever page is shown. Because pageNum is 1,
                // onSuccess then shows the refresh-success toast.
                pageNum = 1;
                refreshing = true;
                loadPage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

        pageLabel = (TextView) rootView.findViewById(R.id.page_num_text);
        pageLabel.setOnClickListener(this);

        ListView listView = (ListView) rootView.findViewById(R.id.post_page);
        listView.setOnItemClickListener(this);
        adapter = new PostListAdapter(this.context);
        listView.setAdapter(adapter);

        detailDialog = new PostDetailDialog(this.context);
    }

    private void loadPage() {
        listTask = new ApiRequestTask(context, this);
        // The current page goes in the query string; for example, pageNum 3 requests
        // section/2014?pageNum=3. A new task is created for every load.
        listTask.execute("section/2014?pageNum=" + pageNum);
    }

    private void showPageDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        final EditText input = new EditText(context);
        input.setKeyListener(new NumberKeyListener() {

            @Override
            public int getInputType() {
                return android.text.InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7',
                        '8', '9', '0',};
                return numberChars;
            }
        });
        input.setHint("请输入页码不大于" + totalPages);

        builder.setView(input)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Empty text and more than nine digits are tested first, so
                                // parseInt is never reached on them. 0 and anything above
                                // totalPages get a toast and no request.
                                if ("".equals(input.getText().toString().trim())
                                        || "0".equals(input.getText()
                                        .toString().trim())
                                        || input.getText().toString().trim().length() > 9
                                        || (Integer.parseInt(input.getText()
                                        .toString().trim())) > totalPages) {
                                    ToastHelper.show(PostListPage.this.context,
                                            "请输入正确页码");
                                } else {
                                    // Leading zeros pass the checks above. With totalPages 12,
                                    // input 007 is not equal to 0, parses to 7 and loads page 7,
                                    // while 15 is refused.
                                    pageNum = Integer.parseInt(input.getText()
                                            .toString().trim());
                                    loadPage();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    @Override
    public void onError(int code, String message) {
        // Ends any refresh animation and shows the server message, or a no-data toast when the
        // message is empty. The shown rows and the page label stay as they were.
        ptrLayout.refreshComplete();
        ToastHelper.show(context, TextUtils.isEmpty(message) ? "暂无数据" : message);
    }

    @Override
    public void onSuccess(JsonObject response, String url) {
        // pageNum still holds the requested page at this point. The toast therefore appears for
        // pulls, for page-1 loads from the buttons or dialog, and for the first loadIfEmpty.
        if (pageNum == 1) {
            ToastHelper.show(context, "刷新成功");
        }

        ptrLayout.refreshComplete();
        PostPageBean pageBean = null;
        // If the DataBean is null or has no postPage, the no-data toast below is shown and the
        // previous list and label stay unchanged.
        DataBean dataBean = ParserJsonUtils.fromJson(response, DataBean.class);
        if (dataBean != null) {
            pageBean = dataBean.postPage;
        }
        if (pageBean != null) {
            postPage = pageBean;
            totalPages = pageBean.pages;
            pageNum = pageBean.pageNum;
            pageLabel.setText(context.getString(R.string.page_levle, pageNum,
                    totalPages));
            // When a page has no list, the old rows stay, but the label and counters above are
            // still updated.
            if (pageBean.list != null) {
                posts.clear();
                posts.addAll(pageBean.list);
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastHelper.show(context, "暂无数据");
        }
    }

    /**
     * Being a non-static inner class, the adapter reads the enclosing page's posts directly. The
     * notifyDataSetChanged call in onSuccess makes it rebind from that list.
     */
    public class PostListAdapter extends BaseAdapter {

        private LayoutInflater inflater;


        public PostListAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {

            return posts.size();
        }

        @Override
        public Object getItem(int position) {

            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ViewHolder is stored as the row's tag, so recycled rows skip the findViewById
            // lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notice_list_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListBean post = (ListBean) getItem(position);

            if (post != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // A top value of 1 adds the first tag and an essence value of 1 adds the second,
                // in that order, before the title. Any other value adds nothing.
                if (post.top == 1) {
                    stringBuilder.append("[置顶]");
                }
                if (post.essence == 1) {
                    stringBuilder.append("[精华]");
                }
                stringBuilder.append(post.title);
                holder.titleView.setText(stringBuilder.toString());
                holder.timeView.setText(post.createTime);
            }

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView timeView;
        }
    }

    /**
     * This loads only while no page has parsed successfully. Once a load succeeds, further calls
     * do nothing; after a failed load postPage is still null, so the next call tries again.
     */
    public void loadIfEmpty() {
        if (postPage == null) {
            loadPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // The pre-decrement takes page 1 to 0, which is reset to 1 with a toast and sends
                // no request. From page 3 it becomes 2 and page 2 loads.
                if (--pageNum <= 0) {
                    pageNum = 1;
                    ToastHelper.show(context, "已经是第一页了");
                } else {
                    loadPage();
                }
                break;
            case R.id.right_btn:
                // Before the first successful load this button does nothing. At the last page the
                // increment is undone: with 5 pages, pageNum 5 becomes 6, goes back to 5 and shows
                // a toast.
                if (postPage != null) {
                    int totalPage = postPage.pages;
                    if (++pageNum > totalPage) {
                        pageNum = totalPage;
                        ToastHelper.show(context, "已经是最后一页了");
                    } else {
                        loadPage();
                    }
                }
                break;
            case R.id.page_num_text:
                showPageDialog();
                break;
        }
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view,
                             int position, long id) {
        // The id is read when the row is tapped and captured by the callbacks below, so refilling
        // posts later does not change which post the dialog link opens.
        final int postId = posts.get(position).id;
        detailTask = new ApiRequestTask(context, new ApiCallback() {

            @Override
            public void onSuccess(JsonObject response, String url) {
                PostDetailBean detailBean = ParserJsonUtils.fromJson(response, PostDetailBean.class);
                // Html.fromHtml(...).toString() strips the markup, so the dialog gets plain text
                // with the prompt appended at the end. A response that does not parse shows
                // nothing.
                if (detailBean != null) {
                    detailDialog.setContent(detailBean.title, Html
                            .fromHtml(
                                    detailBean.body
                                            + "<em>更多精彩，请点击查看原文</em>")
                            .toString(), true);
                    detailDialog.show();
                    // The listener is replaced on every successful detail load, so the link opens
                    // the web page for the post loaded last, with its address passed as the url
                    // extra.
                    detailDialog.setOnLinkClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    CommonWebViewActivity.class);
                            intent.putExtra(
                                    "url",
                                    "http://forum.example/m/post/" + postId);
                            context.startActivity(intent);
                            detailDialog.dismiss();
                            detailDialog.cancel();
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastHelper.show(context, TextUtils.isEmpty(message) ? "请求失败"
                        : message);
            }
        });
        detailTask.execute("post/" + postId);
    }

    public View getRootView() {
        return rootView;
    }

}
