package com.wellelor.parameter.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

/**
 * 功能描述：解析Json工具类
 */
public class ParserJsonUtils {
    /**
     * 将json元素json转化成T类对象
     *
     * @param json 待转化json元素
     * @param type 对应的T类class对象（JsonObject）
     * @return 返回对应解析出来的T类对象
     */
    public static <T> T fromJson(JsonElement json, Class<T> type) {
        try {
            Gson gson = new Gson();
            T t = gson.fromJson(json, type);
            return t;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将json元素json转化成T类对象
     *
     * @param json 待转化json元素
     * @param type 对应的T类class对象（JsonArray）
     * @return 返回对应解析出来的T类对象
     */
    public static <T> T fromJson(JsonElement json, TypeToken<T> type) {
        try {
            Gson gson = new Gson();
            T t = gson.fromJson(json, type.getType());
            return t;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将json字符串json转化成T类对象
     *
     * @param json 待转化json字符串
     * @param type 对应的T类class对象（JsonArray）
     * @return 返回对应解析出来的T类对象
     */
    public static <T> T fromJson(String json, TypeToken<T> type) {
        try {
            Gson gson = new Gson();
            T t = gson.fromJson(json, type.getType());
            return t;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将json字符串json转化成T类对象
     *
     * @param json 待转化json字符串
     * @param type 对应的T类class对象（JsonObject）
     * @return 返回对应解析出来的T类对象
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            Gson gson = new Gson();
            T t = gson.fromJson(json, type);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将data对象转化为json字符串
     *
     * @param data 待转化数据
     * @return 返回json字符串
     */
    public static String toJson(Object data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        return json;
    }

}
