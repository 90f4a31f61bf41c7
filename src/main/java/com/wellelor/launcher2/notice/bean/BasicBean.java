/*
 * Holds a status code, an error message and an unparsed Gson JSON object payload.
 */
package com.wellelor.launcher2.notice.bean;

import com.google.gson.JsonObject;

/**
 * 添加接口基础类
 */
public class BasicBean {

    public int code;
    public String errMsg;
    public JsonObject data;

}
