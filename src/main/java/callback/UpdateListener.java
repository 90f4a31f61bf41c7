/*
 * Callback that is told whether an update check found an update.
 */
package callback;

/**
 * 功能描述：升级检测结果回调
 */
public interface UpdateListener {
    void onCheckResult(boolean hasUpdate);
}
