/*
 * Boots the VirtualCore engine when the process attaches. On create, it builds the app-wide lists
 * that screens read through static fields: the fixed common apps, the recommended banner entries
 * parsed from a raw resource, and, through Config.reloadAppinfo, the home grid list and its
 * package-name set. These statics are filled only by onCreate and Config, so any code that reads
 * them depends on that having already run.
 */
package io.virtualapp;

import android.app.Application;
import android.content.Context;

import com.lody.virtual.client.core.VirtualCore;

import io.virtualapp.duokai.utils.AppInfoBean;
import io.virtualapp.duokai.utils.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class VApp extends Application {

    //常用应用，顺序与MainActivity中的下标一致
    public static List<AppInfoBean> finalAppInfoBeanList;
    public static List<AppInfoBean> appInfoBeanList;
    public static List<AppInfoBean> appBannerList;
    public static Set<String> packNames;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Started here rather than in onCreate, so the engine is up before onCreate or any screen
        // runs.
        VirtualCore.get().startup(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        finalAppInfoBeanList = Arrays.asList(new AppInfoBean("微信", "com.tencent.mm"),
                new AppInfoBean("QQ", "com.tencent.mobileqq"), new AppInfoBean("陌陌", "com.immomo.momo"),
                new AppInfoBean("支付宝", "com.eg.android.AlipayGphone"), new AppInfoBean("王者荣耀", "com.tencent.tmgp.sgame"),
                new AppInfoBean("微博", "com.sina.weibo"), new AppInfoBean("淘宝", "com.taobao.taobao"));
        appBannerList = new ArrayList<>();
        // Each banner entry is two whitespace-separated tokens, title then url. Titles therefore
        // cannot contain spaces, and an odd token count makes the second next() call throw.
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.app_banner), "UTF-8");
        while (scanner.hasNext()) {
            appBannerList.add(new AppInfoBean(1, scanner.next(), scanner.next()));
        }
        // An empty set adds nothing new; it only rebuilds the grid from packages already saved in
        // preferences.
        Config.getConfig(this).reloadAppinfo(getPackageManager(), new HashSet<String>());
    }

    /**
     * Rebuilt from scratch each time. The trailing add entry contributes a null package name to
     * the set.
     */
    public static void reloadPackNames() {
        packNames = new HashSet<>();
        for (AppInfoBean appInfoBean : appInfoBeanList) {
            packNames.add(appInfoBean.getPackageName());
        }
    }
}
