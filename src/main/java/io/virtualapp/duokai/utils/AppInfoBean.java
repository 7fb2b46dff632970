/*
 * Holds one grid or banner entry. Home apps use name and package, recommended apps use title and
 * url, and the unused pair stays null.
 */
package io.virtualapp.duokai.utils;

public class AppInfoBean {

    private int appType;//0：主页应用，1：推荐应用
    private String name;
    private String packageName;
    private String title;
    private String url;

    /**
     * Leaves appType at 0, which marks a home-grid entry.
     */
    public AppInfoBean(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public AppInfoBean(int appType, String title, String url) {
        this.appType = appType;
        this.title = title;
        this.url = url;
    }

    public int getAppType() {
        return appType;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
