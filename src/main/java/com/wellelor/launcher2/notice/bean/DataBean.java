/*
 * Groups an id, name and post count with one page of posts.
 */
package com.wellelor.launcher2.notice.bean;

public class DataBean {
    public int id;
    public String name;
    public int postCount;
    public PostPageBean postPage;
}
