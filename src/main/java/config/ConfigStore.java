/*
 * Stores the remote configuration in one private preferences file: the parameter list as a JSON
 * string and the config's timestamp as its version. getConfigMap parses the JSON back into a list
 * and turns it into a map from key to value. When nothing has been saved, it gives an empty map
 * and version 0.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.wellelor.parameter.bean.ConfigBean;
import com.wellelor.parameter.bean.ParamsBean;
import com.wellelor.parameter.util.ParserJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述：远程配置的本地存储（SharedPreferences "params_mgr_config"）
 */
public class ConfigStore {
    /**
     * The APK downloader writes its "apk_name" key to this same file name, so both share one
     * preferences file.
     */
    private static final String PREFS_NAME = "params_mgr_config";
    private static final String KEY_DATA = "config_data";
    private static final String KEY_VERSION = "config_version";

    private SharedPreferences sharedPreferences;

    public ConfigStore(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存配置及其时间戳
     */
    public void saveConfig(ConfigBean configBean) {
        // apply writes to disk in the background; a read right after it already sees the new
        // values, even if the file on disk is not yet updated.
        sharedPreferences.edit()
                .putString(KEY_DATA, ParserJsonUtils.toJson(configBean.getData()))
                .putLong(KEY_VERSION, configBean.getTimestamp())
                .apply();
    }

    /**
     * 将配置列表转为 key-value 表
     */
    public HashMap<String, Object> parseData(ArrayList<ParamsBean> data) {
        HashMap<String, Object> configMap = new HashMap<String, Object>();
        if (data == null) {
            return configMap;
        }
        for (ParamsBean paramsBean : data) {
            // Entries without a key are skipped. If a key repeats, the last value wins: [k=a, k=b]
            // maps k to b.
            if (paramsBean != null && paramsBean.getKey() != null) {
                configMap.put(paramsBean.getKey(), paramsBean.getValue());
            }
        }
        return configMap;
    }

    public HashMap<String, Object> getConfigMap() {
        // When nothing is saved, the default "[]" parses to an empty list, which gives an empty
        // map.
        ArrayList<ParamsBean> data = ParserJsonUtils.fromJson(sharedPreferences.getString(KEY_DATA, "[]"),
                new TypeToken<ArrayList<ParamsBean>>() {
                });
        return parseData(data);
    }

    /**
     * 已保存配置的时间戳，未保存时为0
     */
    public long getConfigVersion() {
        return sharedPreferences.getLong(KEY_VERSION, 0);
    }
}
