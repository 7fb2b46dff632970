package com.lody.virtual.remote;

//Stand-in for the virtualisation engine's record of an app installed in it.
public class InstalledAppInfo {

    public final String packageName;
    public final String apkPath;

    public InstalledAppInfo(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }
}
