/*
 * Reuses the base download loop but writes to the path extra. It reports progress as local
 * broadcasts that carry the percentage as a string plus that path, so a successful run posts no
 * notification and opens no installer.
 */
package io.virtualapp.duokai.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import io.virtualapp.R;

import java.io.File;

//下载推荐的模块APK到指定路径，以广播报告进度
public class AppBannerDownloadService extends DownloadService {

    @Override
    protected File getFile(Intent intent) {
        return new File(intent.getStringExtra("path"));
    }

    @Override
    protected void onProgress(Intent intent, int total) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.appdownload_brodcast))
                .putExtra("total", String.valueOf(total)).putExtra("path", intent.getStringExtra("path")));
    }

    @Override
    protected void onFinish(Intent intent, File file) {
        // Completion is signalled as a final broadcast of 100, because the base loop never reports
        // 100 itself.
        onProgress(intent, 100);
    }
}
