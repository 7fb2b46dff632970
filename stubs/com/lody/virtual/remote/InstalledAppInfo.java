/*
 * Carries only the package name.
 */
package com.lody.virtual.remote;

//Stand-in for the virtualisation engine's record of an app installed in it.
public class InstalledAppInfo {

    public final String packageName;

    public InstalledAppInfo(String packageName) {
        this.packageName = packageName;
    }
}
