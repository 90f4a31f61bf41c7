/*
 * One page of post summaries with total, page number, page size and page count.
 */
package com.wellelor.launcher2.notice.bean;

import java.util.ArrayList;

public class PostPageBean {
    public int total;
    public int pageNum;
    public int pageSize;
    public int pages;

    public ArrayList<ListBean> list;
}
