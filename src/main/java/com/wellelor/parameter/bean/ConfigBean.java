/*
 * Serializable holder for a list of ParamsBean entries and a long timestamp; RequestBean carries
 * it as its config part.
 */
package com.wellelor.parameter.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能描述：配置信息实体对象
 */
public class ConfigBean implements Serializable {
    private ArrayList<ParamsBean> data;
    private long timestamp;

    public ArrayList<ParamsBean> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setData(ArrayList<ParamsBean> data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
