/*
 * Singleton over the private "config" preferences that remembers which extra apps the user added
 * to the home grid, and rebuilds VApp's grid list from them. reloadAppinfo merges new packages
 * into the saved set and persists it. It then lists the fixed common apps, those saved apps that
 * are still installed, and a final add entry, and refreshes VApp.packNames. Constructing the
 * singleton also sets the static download directory that DownloadService uses.
 */
package io.virtualapp.duokai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import io.virtualapp.VApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Config {

    public static String downloadPath;
    public static String downloadApkName;
    private static Config config;
    private final Context context;
    private final SharedPreferences preferences;

    private Config(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        downloadPath = Environment.getExternalStorageDirectory() + "/duokai/";
    }

    public static Config getConfig(Context context) {
        Context application = context.getApplicationContext();
        // Rebuilt whenever the application context changes, so the held preferences always belong
        // to the current context.
        if (config == null || config.context != application) {
            config = new Config(application);
        }
        return config;
    }

    //已添加到主页的应用包名
    public Set<String> getSavedPackageNames() {
        // Copied because the set returned by SharedPreferences must not be modified; reloadAppinfo
        // adds to this copy.
        return new HashSet<>(preferences.getStringSet("SAVEAPPINFO", new HashSet<String>()));
    }

    public void justSave(Set<String> packageNames) {
        preferences.edit().putStringSet("SAVEAPPINFO", packageNames).apply();
    }

    //保存新添加的应用，并重建主页列表
    public void reloadAppinfo(PackageManager packageManager, Set<String> packageNames) {
        Set<String> saved = getSavedPackageNames();
        saved.addAll(packageNames);
        justSave(saved);
        List<AppInfoBean> list = new ArrayList<>(VApp.finalAppInfoBeanList);
        // Iterates a HashSet, so added apps appear in hash order, not in the order they were
        // added. Saved packages that are no longer installed are skipped here but stay in
        // preferences.
        for (String packageName : saved) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                list.add(new AppInfoBean(info.loadLabel(packageManager).toString(), packageName));
            } catch (PackageManager.NameNotFoundException e) {
                //已卸载的应用不显示
            }
        }
        // Always last and with a null package, so it shows no icon. With nothing saved, the list
        // is the seven common apps plus this entry: eight items.
        list.add(new AppInfoBean("添加分身", null));
        VApp.appInfoBeanList = list;
        VApp.reloadPackNames();
    }

    public ApplicationInfo checkApplicationInfoByName(PackageManager packageManager, String appName) {
        // Returns the first installed app whose label equals appName exactly, or null if none
        // does.
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if (info.loadLabel(packageManager).toString().equals(appName)) {
                return info;
            }
        }
        return null;
    }
}
