/*
 * Callback that receives the loaded configuration as a map from key to value.
 */
package callback;

import java.util.HashMap;

/**
 * 功能描述：配置加载回调
 */
public interface ConfigListener {
    void onConfigLoaded(HashMap<String, Object> configMap);
}
