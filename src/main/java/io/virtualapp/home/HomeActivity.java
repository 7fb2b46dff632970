/*
 * Screen for one app's clone, named by the Name and packageName extras. Open makes sure a
 * VirtualCore copy exists, installing it from the device's own APK when missing, then launches it
 * through LoadingActivity as user 0. Delete uninstalls the copy.
 */
package io.virtualapp.home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.lody.virtual.client.core.VirtualCore;

import io.virtualapp.R;

//分身的打开与删除
public class HomeActivity extends AppCompatActivity {

    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitle(getIntent().getStringExtra("Name"));
        packageName = getIntent().getStringExtra("packageName");
        findViewById(R.id.home_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // install() runs only when no clone exists yet. If it fails, the launch is
                // skipped.
                if (VirtualCore.get().getInstalledAppInfo(packageName, 0) == null && !install()) {
                    Toast.makeText(HomeActivity.this, "无法创建分身", Toast.LENGTH_SHORT).show();
                    return;
                }
                LoadingActivity.launch(HomeActivity.this, packageName, 0);
            }
        });
        findViewById(R.id.home_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VirtualCore.get().uninstallPackage(packageName);
                // The toast is shown whatever uninstallPackage returns.
                Toast.makeText(HomeActivity.this, "已删除分身", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //从应用的APK安装分身
    private boolean install() {
        try {
            // sourceDir is the path of the device-installed APK. A package missing on the device
            // makes this return false.
            String apkPath = getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            return VirtualCore.get().installPackage(apkPath, 0).isSuccess;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
