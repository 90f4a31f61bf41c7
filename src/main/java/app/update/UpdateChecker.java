/*
 * Asks a remote service whether a newer app version or new configuration is available, then acts
 * on the reply. checkUpdate builds the request path from the product key in the manifest
 * meta-data, the installed version code and the stored config version. It passes the parsed reply
 * first to handleVersion and then to handleConfig. handleVersion tells the update listener the
 * result and opens an update dialog activity when a newer build with a download URL exists.
 * handleConfig saves the config and passes its parsed data to the config listener. Saved values
 * are read back later from the same ConfigStore.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import callback.ConfigListener;
import callback.UpdateListener;
import config.ConfigStore;

import com.wellelor.parameter.UpdateDialogActivity;
import com.wellelor.parameter.bean.ConfigBean;
import com.wellelor.parameter.bean.RequestBean;
import com.wellelor.parameter.bean.VersionBean;
import com.wellelor.parameter.util.HttpUtils;
import com.wellelor.parameter.util.ParserJsonUtils;
import com.wellelor.parameter.util.Util;

import java.util.HashMap;

public class UpdateChecker {
    private String baseUrl = null;

    public Context context;
    public ConfigStore configStore;

    private UpdateListener updateCallback;
    private ConfigListener configCallback;

    public UpdateChecker(Context context) {
        this.context = context;
        configStore = new ConfigStore(context);
        baseUrl = "https://data.service.example/api/";
        // The product key is checked here only so that a missing key is logged; construction still
        // completes.
        if (TextUtils.isEmpty(getProductKey(context))) {
            Log.i("UpdateChecker", "baoyi_product_key是不是没有填写");
        }
    }

    public void setUpdateListener(UpdateListener updateCallback) {
        this.updateCallback = updateCallback;
    }

    public void setConfigListener(ConfigListener configCallback) {
        this.configCallback = configCallback;
    }

    private void handleConfig(ConfigBean configBean){
        if (configBean == null || configStore == null) {
            return;
        }
        configStore.saveConfig(configBean);
        if (configCallback != null){
            // The listener receives the data as parsed by ConfigStore, not the raw bean; without a
            // listener the config is still saved.
            configCallback.onConfigLoaded(configStore.parseData(configBean.getData()));
        }
    }

    private void handleVersion(VersionBean versionBean){
        if (versionBean == null) {
            return;
        }
        // An update is offered only when the server's code is strictly greater than the installed
        // one and a URL is present. For example, server 12 against installed 11 with a URL opens
        // the dialog, while 11 against 11, or 12 with an empty URL, reports false.
        if (versionBean.getCode() > Util.getVerCode(context) && !TextUtils.isEmpty(versionBean.getUrl())) {
            if (updateCallback != null){
                updateCallback.onCheckResult(true);
            }
            Intent intent = new Intent(context, UpdateDialogActivity.class);
            intent.putExtra("update_info", versionBean);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {
            if (updateCallback != null){
                updateCallback.onCheckResult(false);
            }
        }
    }

    /**
     * 获取制造商秘钥
     */
    public String getProductKey(Context pContext) {
        try {
            ApplicationInfo appInfo = pContext.getPackageManager()
                    .getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the package lookup fails or the manifest has no meta-data.
            return appInfo.metaData == null ? null : appInfo.metaData.getString("baoyi_product_key");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取配置值
     */
    public String getConfigValue(String key) {
        HashMap<String, Object> configMap = getConfigMap();
        String configValue = (String) configMap.get(key);
        // Missing keys and empty values both come back as an empty string, so callers never
        // receive null.
        if (TextUtils.isEmpty(configValue)) {
            return "";
        }
        return configValue;
    }

    /**
     * 获取配置Map
     */
    public HashMap<String, Object> getConfigMap() {
        // Returns a new empty map when there is no store, so getConfigValue can look up keys
        // without a null check.
        if (configStore == null) {
            return new HashMap<String, Object>();
        }
        return configStore.getConfigMap();
    }

    /**
     * 检测升级
     */
    public void checkUpdate() {
        String url = baseUrl + "check/"
                + getProductKey(context) + "/"
                + Util.getVerCode(context) + "/"
                + configStore.getConfigVersion();
        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                RequestBean requestBean = ParserJsonUtils.fromJson(result,
                        RequestBean.class);
                // A null bean from the parser is ignored, so neither listener is called; otherwise
                // version handling runs before config handling.
                if (requestBean != null) {
                    handleVersion(requestBean.getVersion());
                    handleConfig(requestBean.getConfig());
                }
            }
        });
    }
}
