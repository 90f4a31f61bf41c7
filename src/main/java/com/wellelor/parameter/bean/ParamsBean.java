/*
 * Holds one configuration entry as a key string and a value string; it has no setters.
 */
package com.wellelor.parameter.bean;

import java.io.Serializable;

/**
 * 功能描述：配置参数实体对象
 */
public class ParamsBean implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
