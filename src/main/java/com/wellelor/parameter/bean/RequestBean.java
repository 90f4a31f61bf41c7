/*
 * Serializable holder pairing an int ret with a ConfigBean and a VersionBean. All three are plain
 * fields with unchecked setters, so an unset object is null and ret is 0.
 */
package com.wellelor.parameter.bean;

import java.io.Serializable;

/**
 * 功能描述：请求信息
 */
public class RequestBean implements Serializable {
    private ConfigBean config;
    private int ret;
    private VersionBean version;

    public ConfigBean getConfig() {
        return config;
    }

    public int getRet() {
        return ret;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }
}
