/*
 * Installs persist as package-name keys in a private preferences file, and startup must run before
 * any other call, since every method uses its context or preferences.
 */
package com.lody.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

/**
 * Stand-in for the virtualisation engine, which is not rebuilt here: it only records which
 * APKs were installed into it (by the package name read from the APK) and gives the device's
 * own launch intent of a package as the launch intent of its clone.
 */
public class VirtualCore {

    private static final VirtualCore CORE = new VirtualCore();
    private Context context;
    private SharedPreferences installed;

    public static VirtualCore get() {
        return CORE;
    }

    public void startup(Context context) {
        this.context = context;
        installed = context.getSharedPreferences("virtual_core", Context.MODE_PRIVATE);
    }

    public InstallResult installPackage(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null) {
            installed.edit().putString(info.packageName, apkPath).apply();
            result.isSuccess = true;
            result.packageName = info.packageName;
        }
        return result;
    }

    public InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        return installed.contains(packageName) ? new InstalledAppInfo(packageName) : null;
    }

    public boolean uninstallPackage(String packageName) {
        boolean present = installed.contains(packageName);
        installed.edit().remove(packageName).apply();
        return present;
    }

    public Intent getLaunchIntent(String packageName, int userId) {
        return getInstalledAppInfo(packageName, 0) == null ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
