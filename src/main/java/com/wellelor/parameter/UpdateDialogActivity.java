/*
 * Shows an update prompt built from a VersionBean passed in the launching intent under
 * "update_info", and finishes itself once the prompt is answered or dismissed. On confirm, the APK
 * is installed if a file named by the "apk_name" entry of the "params_mgr_config" preferences
 * already exists in AppDownloads on external storage. Otherwise an ApkDownloader is started for
 * the same VersionBean. Every exit path goes through closeDialog, so the activity lasts only as
 * long as the dialog.
 */
package com.wellelor.parameter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;

import dialog.BaseDialog;
import dialog.MessageDialog;

import com.wellelor.parameter.bean.VersionBean;
import com.wellelor.parameter.util.SDCardUtils;
import com.wellelor.parameter.util.Util;

import download.ApkDownloader;

/**
 * 功能描述：升级界面
 */
public class UpdateDialogActivity extends Activity {
    public void showUpdateDialog(final VersionBean versionBean) {
        final MessageDialog dialog = new MessageDialog(this, versionBean.getApp_name(), versionBean.getLog());
        try {
            // Any exception from show is printed rather than thrown, so the button texts and
            // callbacks below are still set.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setConfirmText("立刻升级");
        dialog.setCancelText("稍后再说");
        dialog.setButtonCallback(new BaseDialog.ButtonCallback() {
            @Override
            public void onPositive(View view) {
                if (isApkDownloaded()) {
                    // The path is built from the same directory and name that isApkDownloaded just
                    // checked, so it installs the file found there.
                    Util.installApk(
                            Environment.getExternalStorageDirectory() + "/AppDownloads/" + getApkName(),
                            UpdateDialogActivity.this);
                } else {
                    // 安装包不存在时开始下载
                    new ApkDownloader(UpdateDialogActivity.this, versionBean);
                }
                // Runs after either branch, so the activity finishes whether it installed or
                // started a download.
                closeDialog();
            }

            @Override
            public void onNegative(View view) {
                closeDialog();
            }
        });
        // Covers dismissals that press neither button, so the activity still finishes instead of
        // staying open with no dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                closeDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is added, which is why it
        // comes ahead of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        VersionBean versionBean = (VersionBean) getIntent().getSerializableExtra("update_info");
        // Without the extra there is nothing to show, so the activity ends at once.
        if (versionBean != null) showUpdateDialog(versionBean);
        else finish();
    }

    private void closeDialog() {
        finish();
    }

    public String getApkName() {
        SharedPreferences sharedPreferences = getSharedPreferences("params_mgr_config",
                MODE_PRIVATE);
        // Yields an empty string when no name has been saved yet.
        return sharedPreferences.getString("apk_name", "");
    }

    public boolean isApkDownloaded() {
        return SDCardUtils.isFileExistsInSDCard(Environment.getExternalStorageDirectory() + "/AppDownloads",
                getApkName());
    }
}
