/*
 * Shows one padded text view reading the app name, two spaces, the version label and this
 * package's versionName. If the package lookup fails, the text stays empty.
 */
package io.virtualapp.duokai;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import io.virtualapp.R;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        TextView textView = new TextView(this);
        // Padding values are raw pixels, not dp.
        textView.setPadding(32, 32, 32, 32);
        setContentView(textView);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textView.setText(getString(R.string.app_name) + "  版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
