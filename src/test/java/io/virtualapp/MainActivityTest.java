/*
 * Robolectric tests that drive the whole app through MainActivity and the screens it starts. They
 * cover the home grid of common apps, adding and removing apps, opening and deleting clones, help,
 * customer service, settings, and the recommended-app downloads. Helpers fake installed apps in
 * the shadow package manager and build real APKs with aapt so VirtualCore can install them. Taps
 * and long presses are simulated by dispatching touch events while the main looper's clock
 * advances. Started activities and services do not run automatically; each test pops them from the
 * shadow application and builds them itself.
 */
package io.virtualapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;
import com.sun.net.httpserver.HttpServer;

import io.virtualapp.duokai.MainActivity;
import io.virtualapp.duokai.SettingActivity;
import io.virtualapp.duokai.WebviewActivity;
import io.virtualapp.duokai.utils.AppBannerDownloadService;
import io.virtualapp.duokai.utils.AppInfoBean;
import io.virtualapp.duokai.utils.Config;
import io.virtualapp.duokai.utils.DownloadService;
import io.virtualapp.home.HomeActivity;
import io.virtualapp.home.ListAppActivity;
import io.virtualapp.home.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//a tall screen, so that the whole grid shows
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest {

    /**
     * Package of the test app; makeApk writes it into every manifest, so every built APK installs
     * as this package.
     */
    static final String NOTES = "org.example.notes";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    //installs a launchable app on the device
    static void installApp(String packageName, String label, File apk) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // A null apk leaves sourceDir null; tests that only need the label and launcher entry pass
        // null.
        info.applicationInfo.sourceDir = apk == null ? null : apk.getPath();
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The MAIN/LAUNCHER activity is what makes ListAppActivity's launcher query list this app.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    //installs Notes on the device, from a real APK, and adds it to the grid
    static File addNotes() throws Exception {
        File apk = makeApk(File.createTempFile("notes", ".apk"));
        installApp(NOTES, "Notes", apk);
        // Saving through Config places the app right after the seven common apps, at grid position
        // 7, and moves the add entry to 8.
        Config.getConfig(app()).reloadAppinfo(app().getPackageManager(), Collections.singleton(NOTES));
        return apk;
    }

    //a real APK of Notes (manifest only), made with aapt
    static File makeApk(File apk) throws Exception {
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + NOTES + "\"/>");
        apk.getParentFile().mkdirs();
        // Needs aapt on the path and the framework resources at this fixed location. The exit-code
        // check fails the test if packaging did not succeed.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());
        return apk;
    }

    static void idle(long millis) {
        // Runs everything due on the main looper up to that much fake time later, including posted
        // work and gesture timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    //a tap (hold 0) or a long press on the item at position
    static void touch(RecyclerView list, int position, long hold) {
        // Idling first lets pending layout finish, so the child at position exists.
        idle(0);
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock between down and up lets a 1000 ms hold pass the detector's
        // long-press timeout, while a hold of 0 stays a tap.
        idle(hold);
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + hold, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.duokai_main_rv);
    }

    static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads each position's label from its laid-out cell, so an item scrolled off screen
            // would give a null view.
            texts.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.item_name)).getText().toString());
        }
        return texts;
    }

    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    static View content(Activity activity) {
        // First child of the content frame, which is the view each screen passed to
        // setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Intent started() {
        // Takes the next started activity not yet popped, so each call returns the following one.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void mainScreenShowsCommonAppsEntriesAndGrid() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getResources().getColor(R.color.duokai_main), activity.getWindow().getStatusBarColor());
        // With nothing saved, the grid is the seven common apps followed by the add entry.
        assertEquals(List.of("微信", "QQ", "陌陌", "支付宝", "王者荣耀", "微博", "淘宝", "添加分身"), texts(grid(activity)));
        for (int id : new int[]{R.id.duokai_item_wx, R.id.duokai_item_qq, R.id.duokai_item_momo, R.id.duokai_item_zfb,
                R.id.duokai_item_wzry, R.id.duokai_item_sina, R.id.duokai_item_taobao, R.id.duokai_item_help,
                R.id.duokai_item_recommend, R.id.duokai_item_kf, R.id.duokai_main_setting}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void backOnceAsksToPressAgain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A true return means the key was consumed instead of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedAppsShowOnTheGridAndStay() throws Exception {
        // One of the common apps is installed too, to check that the picker excludes it.
        installApp("com.tencent.mm", "微信", null);
        installApp(NOTES, "Notes", null);
        installApp("org.example.maps", "Maps", null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Position 7 is the add entry, which starts ListAppActivity for a result.
        touch(grid(activity), 7, 0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ListAppActivity listApp = Robolectric.buildActivity(ListAppActivity.class, intent).setup().get();
        ListView listView = listApp.findViewById(R.id.list_app);
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            labels.add(listView.getItemAtPosition(i));
        }
        assertFalse(labels.contains("微信"));
        listView.setItemChecked(labels.indexOf("Notes"), true);
        listView.setItemChecked(labels.indexOf("Maps"), true);
        listApp.findViewById(R.id.list_app_ok).performClick();
        // The result is delivered by hand, because the picker is a separate activity instance.
        shadowOf(activity).receiveResult(intent, shadowOf(listApp).getResultCode(), shadowOf(listApp).getResultIntent());
        idle(0);
        // Maps before Notes is the HashSet order Config iterates in, not the order the boxes were
        // ticked.
        assertEquals(List.of("Maps", "Notes", "添加分身"), texts(grid(activity)).subList(7, 10));

        ((VApp) app()).onCreate();
        assertEquals(texts(grid(activity)), texts(grid(Robolectric.setupActivity(MainActivity.class))));
    }

    @Test
    public void longPressRemovesAnAddedApp() throws Exception {
        addNotes();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A 1000 ms hold on Notes at position 7 asks for confirmation before removing it.
        touch(grid(activity), 7, 1000);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(8, grid(activity).getAdapter().getItemCount());
        // Removal also drops the package from the saved set, not just from the grid.
        assertTrue(Config.getConfig(app()).getSavedPackageNames().isEmpty());
    }

    @Test
    public void longPressRefusesCommonAppsRecommendedAndClonedApps() throws Exception {
        // Notes gets a VirtualCore clone and a banner entry is appended, giving the grid: 0 to 6
        // common apps, 7 Notes, 8 the add entry, 9 the banner entry.
        assertTrue(VirtualCore.get().installPackage(addNotes().getPath(), 0).isSuccess);
        VApp.appInfoBeanList.add(VApp.appBannerList.get(0));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        touch(grid(activity), 0, 1000);
        assertEquals("系统应用不可删除", ShadowToast.getTextOfLatestToast());
        touch(grid(activity), 9, 1000);
        assertEquals("推荐应用不可删除", ShadowToast.getTextOfLatestToast());
        touch(grid(activity), 8, 1000);
        // Long-pressing the add entry shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        touch(grid(activity), 7, 1000);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // An app that still has a clone is kept, and the count stays 10.
        assertEquals("请先删除此应用的分身", ShadowToast.getTextOfLatestToast());
        assertEquals(10, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void openingAnAppGoesToHomeOrTheMarket() throws Exception {
        addNotes();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.duokai_item_wx).performClick();
        // The common app is not installed in this test, so tapping it opens the market page and a
        // toast explains why.
        assertEquals("market://details?id=com.tencent.mm", started().getDataString());
        assertEquals("未安装[微信]，请先安装官方原版应用", ShadowToast.getTextOfLatestToast());
        touch(grid(activity), 7, 0);
        Intent home = started();
        // An installed app at position 7 opens HomeActivity with its package and label as extras.
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(NOTES, home.getStringExtra("packageName"));
        assertEquals("Notes", home.getStringExtra("Name"));
    }

    @Test
    public void cloneIsInstalledLaunchedAndDeleted() throws Exception {
        installApp(NOTES, "Notes", makeApk(File.createTempFile("notes", ".apk")));
        Intent intent = new Intent().putExtra("packageName", NOTES).putExtra("Name", "Notes");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals("Notes", home.getTitle());
        // Open installs the clone from the built APK's sourceDir, then starts LoadingActivity,
        // which in turn starts the clone's launch intent.
        home.findViewById(R.id.home_open).performClick();
        assertNotNull(VirtualCore.get().getInstalledAppInfo(NOTES, 0));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, started()).setup().get();
        assertEquals(NOTES, started().getComponent().getPackageName());
        // LoadingActivity finishes itself straight after launching.
        assertTrue(loading.isFinishing());
        home.findViewById(R.id.home_delete).performClick();
        assertNull(VirtualCore.get().getInstalledAppInfo(NOTES, 0));
    }

    @Test
    public void helpOpensTheHelpPage() {
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.duokai_item_help).performClick();
        WebviewActivity help = Robolectric.buildActivity(WebviewActivity.class, started()).setup().get();
        assertEquals("使用帮助", help.getTitle());
        // The WebView is the content view itself, so its shadow gives the last loaded url.
        assertEquals("http://app.example/multiopen/h5/Help2.aspx", shadowOf((WebView) content(help)).getLastLoadedUrl());
    }

    @Test
    public void customerServiceCopiesEitherNumber() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        activity.findViewById(R.id.duokai_item_kf).performClick();
        // The positive and negative buttons copy two different string resources.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.kefu_qq_1), clipboard.getText().toString());
        activity.findViewById(R.id.duokai_item_kf).performClick();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.kefu_qq_2), clipboard.getText().toString());
    }

    @Test
    public void settingsShowsTheVersion() {
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.duokai_main_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started()).setup().get();
        assertEquals("设置", setting.getTitle());
        assertEquals("多开分身  版本 1.0", ((TextView) content(setting)).getText().toString());
    }

    //serves the APK on 127.0.0.1 and points the recommended app i at it
    static HttpServer serve(File apk, int i, String path) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Sending the real length lets the download service compute percentages from
            // getContentLength.
            exchange.sendResponseHeaders(200, apk.length());
            exchange.getResponseBody().write(Files.readAllBytes(apk.toPath()));
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // Keeps the banner title, which the downloaded file is named after, and swaps only the
        // url.
        VApp.appBannerList.set(i, new AppInfoBean(1, VApp.appBannerList.get(i).getTitle(), url));
        return server;
    }

    static void recommend(MainActivity activity, int i) {
        activity.findViewById(R.id.duokai_item_recommend).performClick();
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.duokai_app_recommend_rv), i, 0);
    }

    //runs the service that was started, then waits for the activity that it leads to
    static Intent runStartedService(Class<? extends Service> service) throws Exception {
        // startCommand hands the intent to the IntentService, whose work runs on its own worker
        // thread rather than the main one.
        Robolectric.buildService(service, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // Polls for up to about ten seconds, 100 tries of 100 ms each, idling the main looper so
        // that anything the service posts back can run.
        for (int i = 0; i < 100 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle(0);
        }
        return started();
    }

    @Test
    public void apkDownloadEndsInTheInstaller() throws Exception {
        File apk = makeApk(File.createTempFile("notes", ".apk"));
        HttpServer server = serve(apk, 0, "/b.apk");
        recommend(Robolectric.setupActivity(MainActivity.class), 0);
        // A plain url is expected to go through the base DownloadService and end in the installer
        // intent.
        Intent installer = runStartedService(DownloadService.class);
        server.stop(0);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file is named after the banner title and saved under Config.downloadPath.
        assertEquals(Config.downloadPath + VApp.appBannerList.get(0).getTitle() + ".apk", installer.getData().getPath());
        // Equal sizes show the whole response body was written.
        assertEquals(apk.length(), new File(installer.getData().getPath()).length());
    }

    @Test
    public void loadtypeDownloadIsClonedAndLaunched() throws Exception {
        installApp(NOTES, "Notes", null);
        // A url carrying loadtype=1 is expected to go through AppBannerDownloadService instead.
        HttpServer server = serve(makeApk(File.createTempFile("notes", ".apk")), 1, "/?loadtype=1");
        var main = Robolectric.buildActivity(MainActivity.class).setup();
        recommend(main.get(), 1);
        // The activity is recreated between the tap and the download, and the run must still end
        // in LoadingActivity with a Notes clone installed.
        main.recreate();
        Intent loading = runStartedService(AppBannerDownloadService.class);
        server.stop(0);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertNotNull(VirtualCore.get().getInstalledAppInfo(NOTES, 0));
    }

    @Test
    public void recommendedAppsFollowTheirOtherBranches() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String apkTitle = VApp.appBannerList.get(0).getTitle();
        // A file already at the download path makes the tap open it directly instead of
        // downloading.
        File downloaded = makeApk(new File(Config.downloadPath + apkTitle + ".apk"));
        recommend(activity, 0);
        assertEquals(downloaded.getPath(), started().getData().getPath());
        downloaded.delete();
        // With notifications off, the tap asks first, and the dialog's positive button opens
        // system settings.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        recommend(activity, 0);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        // An installed app whose label equals the banner title is launched instead.
        installApp("org.example.browser", apkTitle, null);
        recommend(activity, 0);
        assertEquals("org.example.browser", started().getComponent().getPackageName());

        File loadtype = new File(activity.getFilesDir(), VApp.appBannerList.get(1).getTitle() + ".apk");
        // A clone installed from an APK named after banner 1 in the files directory makes that tap
        // start an intent carrying the clone's package.
        VirtualCore.get().installPackage(makeApk(loadtype).getPath(), 0);
        recommend(activity, 1);
        assertEquals(NOTES, started().getStringExtra("packageName"));
        // Banner 2 just opens its url.
        recommend(activity, 2);
        assertEquals(VApp.appBannerList.get(2).getUrl(), started().getDataString());
    }
}
