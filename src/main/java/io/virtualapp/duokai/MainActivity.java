/*
 * Shows the main screen: a three-column grid of app entries from VApp.appInfoBeanList, a row of
 * fixed shortcut entries, and buttons for help, recommendations, support contacts and settings.
 * Tapping an entry resolves the real installed app and opens HomeActivity, and long-pressing
 * removes user-added entries from Config's saved set. Recommended items from VApp.appBannerList
 * open a link, hand an apk to the system installer, or download an apk into private storage. For
 * that last path, download progress arrives as local broadcasts to AppDownload, is relayed to
 * MyHandler on the main thread, and ends in openApk, which installs the apk into VirtualCore and
 * launches it through LoadingActivity. Fields such as appBannerPath, appalertDialog,
 * numberProgressBar and app_download_w are shared by those steps, so showAppDownload must run
 * before the handler touches the progress views.
 */
package io.virtualapp.duokai;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jaeger.library.StatusBarUtil;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import io.virtualapp.R;
import io.virtualapp.VApp;
import io.virtualapp.duokai.utils.AppBannerDownloadService;
import io.virtualapp.duokai.utils.AppInfoBean;
import io.virtualapp.duokai.utils.Config;
import io.virtualapp.duokai.utils.DownloadService;
import io.virtualapp.duokai.utils.MyGridViewAdapter;
import io.virtualapp.duokai.utils.NotificationsUtils;
import io.virtualapp.duokai.utils.OWLoadingView;
import io.virtualapp.duokai.utils.RecyclerItemClickListener;
import io.virtualapp.home.HomeActivity;
import io.virtualapp.home.ListAppActivity;
import io.virtualapp.home.LoadingActivity;
import io.virtualapp.home.models.AppInfoLite;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the help, recommend and support views and the seven shortcut
 * views wired in initView; onClick dispatches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    RecyclerView duokai_main_rv;
    PackageManager packageManager;
    /**
     * Rebuilt on every onActivityResult from the package names that the app picker returns.
     */
    Set<String> packNameSets;
    /**
     * Bound to the shared VApp.appInfoBeanList, so update must be called after that list changes
     * or the grid shows stale rows.
     */
    MyGridViewAdapter myGridViewAdapter;
    Config config;
    ImageView duokai_main_setting;
    LinearLayout duokai_item_help;
    LinearLayout duokai_item_recommend;
    LinearLayout duokai_item_kf;

    RelativeLayout duokai_item_wx;
    RelativeLayout duokai_item_qq;
    RelativeLayout duokai_item_momo;
    RelativeLayout duokai_item_zfb;
    RelativeLayout duokai_item_wzry;
    RelativeLayout duokai_item_sina;
    RelativeLayout duokai_item_taobao;

    /**
     * A non-null builder means appRecommendDialog already exists and is reused; the dismiss
     * listener clears it so the next showAppRecommend builds a fresh dialog.
     */
    AlertDialog.Builder appRecommendBuilder;
    AlertDialog appRecommendDialog;

    /**
     * Created in onCreate on the main thread, so messages from the broadcast receiver, timers and
     * the install thread are all handled on the UI thread.
     */
    MyHandler handler;
    /**
     * Message code for a download-progress update relayed from AppDownload.
     */
    private final int APPDOWNLOAD=2;
    /**
     * Path of the apk that openApk parses and installs; set from the first progress broadcast or
     * from the files directory in showAppRecommend.
     */
    private String appBannerPath;
    /**
     * Message code asking the handler to launch an installed package, carried in Message.obj.
     */
    private final int OPENAPK=3;
    Bundle bundle;
    NumberProgressBar numberProgressBar;
    OWLoadingView app_download_w;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    AppDownload appDownload;
    AlertDialog.Builder appDownloadBuilder;
    /**
     * Reused across downloads; MyHandler only creates it through showAppDownload when it is still
     * null.
     */
    AlertDialog appalertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duokai_main);
        // On a fresh instance these fields are null, so each one is created exactly once here.
        if(handler==null){
            handler=new MyHandler();
        }
        if(config==null){
            config = Config.getConfig(this);
        }
        if(appDownload==null) {
            appDownload = new AppDownload();
            // Listens through LocalBroadcastManager for the action named by a string resource, so
            // only broadcasts sent inside this process reach AppDownload.
            LocalBroadcastManager.getInstance(this).registerReceiver(appDownload, new IntentFilter(MainActivity.this.getResources().getString(R.string.appdownload_brodcast)));
        }
        // Runs after setContentView because it looks up views in that layout.
        initView();
    }
    void initView(){
        StatusBarUtil.setColor(this,getResources().getColor(R.color.duokai_main),0);
        duokai_item_help= findViewById(R.id.duokai_item_help);
        duokai_item_help.setOnClickListener(this);
        duokai_item_recommend= findViewById(R.id.duokai_item_recommend);
        duokai_item_recommend.setOnClickListener(this);
        duokai_item_kf= findViewById(R.id.duokai_item_kf);
        duokai_item_kf.setOnClickListener(this);
        duokai_main_rv= findViewById(R.id.duokai_main_rv);
        duokai_main_rv.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));
        myGridViewAdapter=new MyGridViewAdapter(MainActivity.this,VApp.appInfoBeanList);
        duokai_main_rv.setAdapter(myGridViewAdapter);
        // Taps and long-presses are both mapped to grid positions and read from
        // VApp.appInfoBeanList at that index.
        duokai_main_rv.addOnItemTouchListener(new RecyclerItemClickListener(this,duokai_main_rv,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(packageManager==null){
                    packageManager=getPackageManager();
                }
                AppInfoBean appInfoBean=VApp.appInfoBeanList.get(position);
                int appType=appInfoBean.getAppType();
                // Only entries of type 0 respond to a tap; other types are ignored.
                if(appType==0) {
                    String name=appInfoBean.getName();
                    // A null, empty or "add" placeholder entry opens ListAppActivity, whose
                    // selection comes back through onActivityResult.
                    if(name==null||name.equals("添加分身")||name.equals("")){
                        ListAppActivity.gotoListApp(MainActivity.this);
                    }else{
                        appClick(appInfoBean);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppInfoBean appInfoBean=VApp.appInfoBeanList.get(position);
                int appType=appInfoBean.getAppType();
                // Placeholders do nothing on long-press, and any entry whose type is not 0 only
                // shows a toast saying recommended apps cannot be removed.
                if(appType==0){
                    if(appInfoBean.getName()==null||appInfoBean.getName().equals("添加分身")||appInfoBean.getName().equals("")){

                    }else{
                        String appName=appInfoBean.getName();
                        // Seven built-in names are refused with a toast; every other named entry
                        // goes to the delete confirmation.
                        if(appName.equals("微信")||appName.equals("QQ")||appName.equals("陌陌")||appName.equals("微博")||appName.equals("支付宝")||appName.equals("淘宝")||appName.equals("王者荣耀")){
                            Toast.makeText(MainActivity.this,"系统应用不可删除",Toast.LENGTH_SHORT).show();
                        }else {
                            delete(appInfoBean);
                        }
                    }
                }else{
                    Toast.makeText(MainActivity.this,"推荐应用不可删除",Toast.LENGTH_SHORT).show();
                }
            }
        }));
        duokai_main_setting= findViewById(R.id.duokai_main_setting);
        duokai_main_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent().setClass(MainActivity.this,SettingActivity.class));
            }
        });


        //常用应用
        duokai_item_wx= findViewById(R.id.duokai_item_wx);
        // Each shortcut maps in onClick to a fixed index, 0 to 6, of VApp.finalAppInfoBeanList, so
        // the order of that list must match these views.
        duokai_item_wx.setOnClickListener(this);
        duokai_item_qq= findViewById(R.id.duokai_item_qq);
        duokai_item_qq.setOnClickListener(this);
        duokai_item_momo= findViewById(R.id.duokai_item_momo);
        duokai_item_momo.setOnClickListener(this);
        duokai_item_zfb= findViewById(R.id.duokai_item_zfb);
        duokai_item_zfb.setOnClickListener(this);
        duokai_item_wzry = findViewById(R.id.duokai_item_wzry);
        duokai_item_wzry.setOnClickListener(this);
        duokai_item_sina= findViewById(R.id.duokai_item_sina);
        duokai_item_sina.setOnClickListener(this);
        duokai_item_taobao= findViewById(R.id.duokai_item_taobao);
        duokai_item_taobao.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is handled the same way; the result is treated as coming from the
        // picker opened by ListAppActivity.gotoListApp.
        super.onActivityResult(requestCode, resultCode, data);
        if(packageManager==null){
            packageManager=getPackageManager();
        }
        // Cleared even when the result is cancelled, but the grid is only reloaded for RESULT_OK
        // with data.
        packNameSets=new HashSet<>();
        if (data != null && resultCode == Activity.RESULT_OK) {
            // A null list leaves packNameSets empty, and reloadAppinfo is still called with that
            // empty set.
            List<AppInfoLite> appList = data.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
            if (appList != null) {
                for (AppInfoLite model : appList) {
                    packNameSets.add(model.packageName);
                }
            }
            try {
                // Config rebuilds VApp.appInfoBeanList from the chosen packages; if that throws,
                // the error is only logged and the grid keeps its old rows.
                config.reloadAppinfo(packageManager,packNameSets);
                myGridViewAdapter.update(VApp.appInfoBeanList);
            } catch (Exception e) {
                Log.e("zz","出错："+e.toString());
            }
        }
    }

    boolean checkApkIsExists(String appName){
        // The file name is the display name plus ".apk" under Config.downloadPath, for example
        // "/sdcard/dl/" and "Foo" give "/sdcard/dl/Foo.apk".
        File file=new File(Config.downloadPath+appName+".apk");
        return file.exists();
    }


     /*
                * 验证指定的服务是否已经启动
                 */
    public boolean isServiceRunning(final String serviceName) {
        boolean isRunning = false; // 服务默认是未启动的
        try {
            // Comparing against the literal first keeps a null name from throwing before the null
            // test returns false.
            if (("").equals(serviceName) || serviceName == null) {
                return false;
            }

            ActivityManager myManager;
            myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Scans at most 500 running services.
            List<ActivityManager.RunningServiceInfo> runningServices = myManager
                    .getRunningServices(500);

            // 遍历正在运行的服务的列表
            for (int i = 0; i < runningServices.size(); i++) {
                // The loop keeps scanning after a match, but the result stays true once set.
                if (runningServices.get(i).service.getClassName()
                        .equals(serviceName)) {
                    isRunning = true;
                }
            }
        }catch (Exception e){
            // Any failure while querying is reported as not running.
            isRunning = false;

        }

        return isRunning;
    }
    void delete(AppInfoBean appInfoBean){
        // Confirms removal of a user-added entry; the positive button only removes it from this
        // launcher's saved list, not from the device.
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.AlertDialog);

        builder.setTitle("提示");
        builder.setMessage("即将移除应用["+appInfoBean.getName()+"]？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A copy still installed in VirtualCore for user 0 blocks removal, so the user
                // must remove the clone first.
                InstalledAppInfo installedAppInfo= VirtualCore.get().getInstalledAppInfo(appInfoBean.getPackageName(), 0);
                if(installedAppInfo!=null){
                    Toast.makeText(MainActivity.this,"请先删除此应用的分身",Toast.LENGTH_SHORT).show();
                }else {
                    Set<String> packageNameSets=config.getSavedPackageNames();
                    // remove returns false when the package is not in the saved set, which leads
                    // to the "cannot delete" toast instead of a save.
                    boolean success=packageNameSets.remove(appInfoBean.getPackageName());
                    if(success) {
                        // Persists the set before changing the in-memory list, then refreshes
                        // VApp's package names and the adapter so all three stay in step.
                        config.justSave(packageNameSets);
                        VApp.appInfoBeanList.remove(appInfoBean);
                        VApp.reloadPackNames();
                        myGridViewAdapter.update(VApp.appInfoBeanList);
                    }else{
                        Toast.makeText(MainActivity.this,"无法删除",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    void notifyShow(){
        // Explains where to enable notifications; the positive button only opens the settings app.
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.AlertDialog);
        builder.setTitle("提示");
        builder.setMessage("此应用需要开启通知栏权限\n1.找到[通知与状态栏]\n2.点击[通知管理]\n3.找到["+MainActivity.this.getResources().getString(R.string.app_name)+"]\n4.点击允许通知");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openNotificationServiceSettings();
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void openNotificationServiceSettings() {
        try {
            // Opens the general settings screen, not a notification page for this app; a failure
            // to start it is only logged.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    class AppDownload extends BroadcastReceiver {
        /**
         * Replaced on every broadcast; it only carries one update to the handler.
         */
        Bundle bundle;
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message=new Message();
            message.what=APPDOWNLOAD;
            bundle=new Bundle();
            // The "total" extra arrives as a string percentage; a missing or non-numeric value
            // makes parseInt throw inside onReceive.
            bundle.putInt("total",Integer.parseInt(intent.getStringExtra("total")));
            bundle.putString("path",intent.getStringExtra("path"));
            message.setData(bundle);
            // Relays the update to MyHandler so dialog and progress views are touched only on the
            // main thread.
            handler.sendMessage(message);
        }
    }
    void showAppDownload(String appName){
        // A new view is inflated on each call, so numberProgressBar and app_download_w always
        // point at the views in the dialog being shown.
        View view= View.inflate(this,R.layout.appbanner_download,null);
        numberProgressBar= view.findViewById(R.id.app_download);
        app_download_w= view.findViewById(R.id.app_download_w);
        // The dialog is created only while the builder is null; the dismiss listener clears the
        // builder so a later call builds a new dialog.
        if(appDownloadBuilder==null) {
            appDownloadBuilder = new AlertDialog.Builder(this, R.style.AlertDialog);
            appalertDialog=appDownloadBuilder.create();
        }
        appalertDialog.setTitle("正在开启["+appName+"]模块");
        appalertDialog.setView(view);
        // Back presses cannot close the dialog; it closes only when openApk dismisses it.
        appalertDialog.setCancelable(false);
        appalertDialog.show();
        appalertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                appDownloadBuilder=null;
            }
        });
    }
    String getApkPackageName(String apkPath){
        // Reads the package name from the archive without installing it; an unreadable file
        // returns null.
        PackageInfo pi = getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        String packageName=null;
        if(pi != null){
            packageName = pi.packageName;
        }
        return packageName;
    }
    void openApk(){
        //会阻塞
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String packageName=getApkPackageName(appBannerPath);
                // Checks the install for user 0; an apk already installed in VirtualCore is
                // launched without reinstalling.
                InstalledAppInfo installedAppInfo=VirtualCore.get().getInstalledAppInfo(packageName,0);
                if (installedAppInfo != null) {
                    appalertDialog.dismiss();
                    // The period is never used because the task cancels its timer on the first
                    // run, so OPENAPK is sent once, one second after the dialog closes.
                    final Timer timer=new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            Message message=new Message();
                            message.what=OPENAPK;
                            message.obj=packageName;
                            handler.sendMessage(message);
                        }
                    },1000,1000);

                } else {
                    // Installs into VirtualCore for user 0; on success the package name comes from
                    // the install result rather than the parsed archive.
                    final InstallResult installResult = VirtualCore.get().installPackage(appBannerPath, 0);
                    if(installResult.isSuccess){
                        appalertDialog.dismiss();
                        final Timer timer=new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                Message message=new Message();
                                message.what=OPENAPK;
                                message.obj=installResult.packageName;
                                handler.sendMessage(message);
                            }
                        },1000,1000);
                    }else{
                        // The failure toast is posted to the UI thread because this code runs on
                        // the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this,"抱歉，无法打开",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }).start();
    }
    /**
     * Uses the default constructor, so it is bound to the looper of the thread that builds it, the
     * main thread in onCreate.
     */
    class MyHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case APPDOWNLOAD:
                    bundle=msg.getData();
                    String path=bundle.getString("path");
                    int total=bundle.getInt("total");
                    // When no dialog exists yet, the first update records the apk path and opens
                    // the dialog titled with the file name minus ".apk", for example "/d/Foo.apk"
                    // gives "Foo".
                    if(appalertDialog==null){
                        appBannerPath=path;
                        showAppDownload(new File(path).getName().replace(".apk",""));
                    }
                    // A total of 100 or more counts as finished: the progress bar is swapped for
                    // the spinner and openApk runs two seconds later, once, because the task
                    // cancels its timer.
                    if(total>=100){
                        appalertDialog.setTitle("正在初始化");
                        app_download_w.setVisibility(View.VISIBLE);
                        app_download_w.startAnim();
                        numberProgressBar.setVisibility(View.GONE);
                        final Timer timer=new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                openApk();
                            }
                        },2000,1000);
                    }else{
                        // Below 100 the bar shows the percentage, for example total 42 shows 42
                        // with the spinner hidden.
                        numberProgressBar.setVisibility(View.VISIBLE);
                        numberProgressBar.setProgress(total);
                        app_download_w.setVisibility(View.GONE);
                    }

                    break;

                case OPENAPK:

                    // Launches the package passed in obj for user 0 through LoadingActivity.
                    LoadingActivity.launch(MainActivity.this,msg.obj.toString(),0);
                    break;
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.duokai_item_help:
                // Opens the help page in WebviewActivity, passing its address and title as extras.
                startActivity(new Intent().setClass(this,WebviewActivity.class).putExtra("url","http://app.example/multiopen/h5/Help2.aspx").putExtra("title","使用帮助"));
                break;
            case R.id.duokai_item_kf:
                showKf();
                break;
            case R.id.duokai_item_momo:
                appClick(VApp.finalAppInfoBeanList.get(2));
                break;
            case R.id.duokai_item_qq:
                appClick(VApp.finalAppInfoBeanList.get(1));
                break;
            case R.id.duokai_item_recommend:
                showAppRecommend();
                break;
            case R.id.duokai_item_sina:
                appClick(VApp.finalAppInfoBeanList.get(5));
                break;
            case R.id.duokai_item_taobao:
                appClick(VApp.finalAppInfoBeanList.get(6));
                break;
            case R.id.duokai_item_wx:
                appClick(VApp.finalAppInfoBeanList.get(0));
                break;
            case R.id.duokai_item_wzry:
                appClick(VApp.finalAppInfoBeanList.get(4));
                break;
            case R.id.duokai_item_zfb:
                appClick(VApp.finalAppInfoBeanList.get(3));
                break;
        }
    }
    //应用推荐弹出框
    void showAppRecommend(){
        // Builds a dialog listing VApp.appBannerList in a three-column grid; a tapped item is
        // handled by the kind of URL it holds.
        View view=View.inflate(this,R.layout.app_recommend,null);
        RecyclerView duokai_app_recommend_rv= view.findViewById(R.id.duokai_app_recommend_rv);
        duokai_app_recommend_rv.setLayoutManager(new GridLayoutManager(this, 3));
        duokai_app_recommend_rv.setAdapter(new MyGridViewAdapter(this,VApp.appBannerList));
        duokai_app_recommend_rv.addOnItemTouchListener(new RecyclerItemClickListener(this, duokai_app_recommend_rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if(packageManager==null){
                    packageManager=getPackageManager();
                }

                // The item title is used both to find an installed app by name and as the apk file
                // name.
                final AppInfoBean appInfoBean=VApp.appBannerList.get(position);
                final String appName=appInfoBean.getTitle();
                String url=appInfoBean.getUrl();
                // URLs ending in ".apk" install on the device, URLs containing "loadtype" install
                // into VirtualCore, and any other URL is opened as a link.
                if(url.endsWith(".apk")){
                    android.content.pm.ApplicationInfo applicationInfo=config.checkApplicationInfoByName(packageManager,appName);
                    // If an installed app already has this name, the else branch launches it
                    // directly instead of downloading.
                    if(applicationInfo==null){
                        // Only one DownloadService download runs at a time; a second request only
                        // shows a toast.
                        if(isServiceRunning(DownloadService.class.getName())){
                            Toast.makeText(MainActivity.this,"另一个任务正在下载",Toast.LENGTH_SHORT).show();
                        }else if(checkApkIsExists(appName)){
                            //判断安装应用
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse("file://"+Config.downloadPath+appName+".apk"), "application/vnd.android.package-archive");
                                MainActivity.this.startActivity(intent);
                            } else {//7.0以下
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse("file://"+Config.downloadPath+appName+".apk"), "application/vnd.android.package-archive");
                                MainActivity.this.startActivity(intent);
                            }

                        }else{
                            // With notifications enabled, the name is stored in
                            // Config.downloadApkName and passed as an extra before DownloadService
                            // starts.
                            if(NotificationsUtils.isNotificationEnabled(MainActivity.this)) {
                                Config.downloadApkName=appName;
                                Toast.makeText(MainActivity.this,"即将下载["+appName+"]",Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(MainActivity.this,DownloadService.class);
                                intent.putExtra("url",url);
                                intent.putExtra("downloadApkName",appName);
                                MainActivity.this.startService(intent);
                            }else{
                                // On Lollipop and later, missing notification permission leads to
                                // the settings prompt instead of a download; older versions
                                // download anyway.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                                    notifyShow();
                                }else{
                                    //没有通知栏权限
                                    Config.downloadApkName=appName;
                                    Toast.makeText(MainActivity.this,"即将下载["+appName+"]",Toast.LENGTH_SHORT).show();
                                    Intent intent=new Intent(MainActivity.this,DownloadService.class);
                                    intent.putExtra("url",url);
                                    intent.putExtra("downloadApkName",appName);
                                    MainActivity.this.startService(intent);
                                }
                            }
                        }
                    }else{
                        //跳转到第三方应用
                        Intent intent=packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                        // Starts the launch intent of the app found by name.
                        MainActivity.this.startActivity(intent);
                    }
                }else if(url.contains("loadtype")){
                    // VirtualCore installs use a copy kept in the app's private files directory as
                    // <title>.apk.
                    appBannerPath= getFilesDir()+"/";
                    appBannerPath=appBannerPath+appName+".apk";
                    File apkfile=new File(appBannerPath);
                    // A file already present skips the download: an installed package launches at
                    // once, otherwise the dialog opens in its initializing state and openApk
                    // installs the file.
                    if (apkfile.exists()) {
                        final String packageName = getApkPackageName(appBannerPath);
                        InstalledAppInfo installedAppInfo=VirtualCore.get().getInstalledAppInfo(packageName,0);
                        if (installedAppInfo != null) {
                            LoadingActivity.launch(MainActivity.this,packageName,0);
                        } else {
                            showAppDownload(appName);
                            appalertDialog.setTitle("正在初始化");
                            app_download_w.setVisibility(View.VISIBLE);
                            numberProgressBar.setVisibility(View.GONE);
                            openApk();
                        }
                    } else {
                        // The dialog is shown before the service starts, so appalertDialog is
                        // non-null when progress arrives and the handler keeps the path set here.
                        showAppDownload(appName);
                        Intent intent=new Intent();
                        intent.setClass(MainActivity.this,AppBannerDownloadService.class);
                        intent.putExtra("url",url);
                        intent.putExtra("name",appName);
                        intent.putExtra("path",appBannerPath);
                        MainActivity.this.startService(intent);
                    }
                }else{
                    // Any other URL is handed to whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    MainActivity.this.startActivity(intent);
                }
                // The recommendation dialog closes after every tap, whichever branch ran.
                appRecommendDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        ImageView duokai_app_recommend_close= view.findViewById(R.id.duokai_app_recommend_close);
        duokai_app_recommend_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appRecommendDialog.dismiss();
            }
        });
        // Reuses the dialog while the builder is set, following the same pattern as
        // showAppDownload.
        if(appRecommendBuilder==null) {
            appRecommendBuilder = new AlertDialog.Builder(this,R.style.DialogTransparent);
            appRecommendDialog =appRecommendBuilder.create();
        }
        appRecommendDialog.setView(view);
        appRecommendDialog.setCancelable(false);
        appRecommendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                appRecommendBuilder=null;
            }
        });
        appRecommendDialog.show();
    }
    void showKf(){
        // Shows two support contact numbers from string resources; each button copies one number
        // to the clipboard.
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.AlertDialog);

        builder.setTitle("联系客服");
        builder.setMessage("客服QQ1："+getResources().getString(R.string.kefu_qq_1)+" (优先推荐)"+"\n"+"客服QQ2："+getResources().getString(R.string.kefu_qq_2));
        builder.setPositiveButton("复制QQ1", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(MainActivity.this.getResources().getString(R.string.kefu_qq_1));
                Toast.makeText(MainActivity.this,"已复制",Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("复制QQ2", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(MainActivity.this.getResources().getString(R.string.kefu_qq_2));
                Toast.makeText(MainActivity.this,"已复制",Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }
    //打开带有微信、QQ图片的Item
    void appClick(AppInfoBean appInfoBean){
        if(packageManager==null){
            packageManager=getPackageManager();
        }
        // The package name of the entry is looked up on the real device, not inside VirtualCore.
        String pkg=appInfoBean.getPackageName();
        String name=appInfoBean.getName();
        Intent intent=packageManager.getLaunchIntentForPackage(pkg);
        if(intent==null) {
            Toast.makeText(this, "未安装[" + name + "]，请先安装官方原版应用", Toast.LENGTH_SHORT).show();
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + pkg);
            intent.setData(uri);
            startActivity(intent);
        }else {
            try {
                // Reads the installed app's label and passes it with the package name to
                // HomeActivity; a package that vanishes in between is only logged.
                PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
                String label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                startActivity(new Intent().putExtra("packageName", pkg).putExtra("Name", label).setClass(this, HomeActivity.class));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Time of the last back press that showed the exit toast; zero until the first press.
     */
    private long mExitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Only a second back press within two seconds ends the process: a press at 10000
                // ms stores the time, one at 11500 ms exits, one at 12500 ms would store again.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    mExitTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

                } else {
                    System.exit(0);//退出程序
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }


    /**
     * onStop, onPause, onRestart and onStart only defer to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the receiver does not outlive the activity.
        if(appDownload!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(appDownload);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
