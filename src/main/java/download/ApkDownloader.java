/*
 * As soon as it is constructed, downloads a new version's APK on its own thread into an
 * AppDownloads folder on external storage, naming the file after the last segment of the URL. On
 * success it records the file name in the shared preferences file and opens the system installer.
 * On a non-200 status or any exception it stops without installing.
 */
package download;

import android.content.Context;
import android.os.Environment;

import com.wellelor.parameter.bean.VersionBean;
import com.wellelor.parameter.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能描述：在后台线程下载新版本apk到 AppDownloads 目录，记下文件名（"apk_name"）后调用系统安装器
 */
public class ApkDownloader {
    private Context context;
    private VersionBean versionBean;

    public ApkDownloader(Context context, VersionBean versionBean) {
        // Keeping only the application context means no activity is held for the whole download.
        this.context = context.getApplicationContext();
        this.versionBean = versionBean;
        new Thread() {
            public void run() {
                download();
            }
        }.start();
    }

    private void download() {
        String url = versionBean.getUrl();
        // The file name is everything after the last slash: ".../app/v2.apk" gives "v2.apk".
        String apkName = url.substring(url.lastIndexOf('/') + 1);
        File dir = new File(Environment.getExternalStorageDirectory(), "AppDownloads");
        File apkFile = new File(dir, apkName);
        HttpURLConnection conn = null;
        try {
            // The result of mkdirs is ignored: an existing folder is fine, and if the folder
            // cannot be made, opening the file fails and the catch below handles it.
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apkFile);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Closing in finally releases the file and the stream even when a read fails
                // partway, before the outer catch runs.
                out.close();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 不留下不完整的安装包，否则下次会被当作已下载直接安装
            apkFile.delete();
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after a complete copy. commit writes synchronously, which does not block
        // the UI because this runs on the download thread.
        context.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE).edit()
                .putString("apk_name", apkName).commit();
        Util.installApk(apkFile.getAbsolutePath(), context);
    }
}
