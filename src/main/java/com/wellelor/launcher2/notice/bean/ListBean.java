/*
 * One post summary: id, author name, title, creation times, reply and view counts, and top,
 * essence, price and reward values.
 */
package com.wellelor.launcher2.notice.bean;

public class ListBean {

    public int id;
    public String userName;
    public String title;
    public int top;
    public String createTime;
    public String createTimeCn;
    public int replyCount;
    public int viewCount;
    public int isManager;
    public int essence;
    public float goodsPrice;
    public int rewardPoint;


}
