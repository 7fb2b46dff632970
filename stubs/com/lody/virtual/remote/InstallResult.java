package com.lody.virtual.remote;

//Stand-in for the virtualisation engine's install result (the engine is not rebuilt here).
public class InstallResult {

    public boolean isSuccess;
    public String packageName;
}
