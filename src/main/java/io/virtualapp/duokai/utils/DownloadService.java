/*
 * IntentService that downloads the url extra on its worker thread into the file chosen by getFile.
 * It reports whole-percent progress through onProgress and hands the finished file to onFinish;
 * subclasses override these three hooks. The base versions save to Config.downloadPath under the
 * downloadApkName extra, show a progress notification, and on success swap it for the package
 * installer. Any IOException deletes the partial file and posts a failure notification.
 */
package io.virtualapp.duokai.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

//下载推荐应用的APK，通知栏显示进度，完成后打开安装界面
public class DownloadService extends IntentService {

    /**
     * A single id serves every download, so each new notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 1;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = getFile(intent);
        try {
            URLConnection connection = new URL(intent.getStringExtra("url")).openConnection();
            // Is -1 when the server sends no length; progress then stays at 0.
            long length = connection.getContentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read, last = -1;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Example with length 20000: after 8192 bytes, 819200/20000 gives 40; after
                    // 16384 it gives 81; after 20000 it gives 100. The check below skips 100, so
                    // only onFinish marks completion. An unknown length reports 0 once, because
                    // last then equals 0.
                    int total = length > 0 ? (int) (done * 100 / length) : 0;
                    if (total != last && total < 100) {
                        onProgress(intent, total);
                        last = total;
                    }
                }
            }
            onFinish(intent, file);
        } catch (IOException e) {
            file.delete();
            notify(intent, "下载失败", 0);
        }
    }

    protected File getFile(Intent intent) {
        return new File(Config.downloadPath + intent.getStringExtra("downloadApkName") + ".apk");
    }

    protected void onProgress(Intent intent, int total) {
        notify(intent, "正在下载 " + total + "%", total);
    }

    protected void onFinish(Intent intent, File file) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // NEW_TASK is required because a Service is not an Activity context.
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void notify(Intent intent, String text, int total) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(intent.getStringExtra("downloadApkName"))
                .setContentText(text)
                .setProgress(100, total, false);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
