/*
 * Holds only a post's title and body text.
 */
package com.wellelor.launcher2.notice.bean;

public class PostDetailBean {

    public String title;
    public String body;
}
