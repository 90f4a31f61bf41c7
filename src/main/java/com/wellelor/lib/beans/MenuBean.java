package com.wellelor.lib.beans;

/**
 * One row of a menu dialog: its title and whether it is the checked one.
 */
public class MenuBean {
    private String title;
    private boolean select;

    public MenuBean() {
    }

    public MenuBean(String title, boolean select) {
        this.title = title;
        this.select = select;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }
}
