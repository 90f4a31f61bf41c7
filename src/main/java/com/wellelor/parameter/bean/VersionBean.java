/*
 * Serializable description of an app version. UpdateDialogActivity uses app_name as the dialog
 * title and log as its message, and passes the whole object to ApkDownloader.
 */
package com.wellelor.parameter.bean;

import java.io.Serializable;

/**
 * 功能描述：apk版本对象实体
 */
public class VersionBean implements Serializable {
    private String app_name;

    /**
     * An int, so it reads 0 when never set.
     */
    private int code;

    private String log;

    private String name;

    private String url;

    public String getApp_name() {
        return app_name;
    }

    public int getCode() {
        return code;
    }

    public String getLog() {
        return log;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
