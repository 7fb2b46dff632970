/*
 * Lets the user tick several launchable device apps that are not yet on the home grid, and returns
 * them as an AppInfoLite list under the va.extra.APP_INFO_LIST extra. Labels and package names are
 * kept in two lists filled in step, so a checked row index is also the index of its package. It
 * reads VApp.packNames, so the grid list must be built before this screen opens.
 */
package io.virtualapp.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.virtualapp.R;
import io.virtualapp.VApp;
import io.virtualapp.home.models.AppInfoLite;

import java.util.ArrayList;
import java.util.List;

//选择要添加到主页的应用
public class ListAppActivity extends AppCompatActivity {

    private final List<String> packageNames = new ArrayList<>();

    public static void gotoListApp(Activity activity) {
        // Started for a result so that the caller receives the chosen list.
        activity.startActivityForResult(new Intent(activity, ListAppActivity.class), 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_app);
        setTitle("添加分身");
        PackageManager packageManager = getPackageManager();
        List<String> labels = new ArrayList<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // An app with several launcher activities is listed only once, and apps already on the
            // grid are left out. The order from queryIntentActivities decides the row order.
            if (!VApp.packNames.contains(packageName) && !packageNames.contains(packageName)) {
                packageNames.add(packageName);
                labels.add(info.loadLabel(packageManager).toString());
            }
        }
        final ListView listView = findViewById(R.id.list_app);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        findViewById(R.id.list_app_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<AppInfoLite> appList = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < packageNames.size(); i++) {
                    // Positions that were never checked are absent from the array and read as
                    // false.
                    if (checked.get(i)) {
                        appList.add(new AppInfoLite(packageNames.get(i)));
                    }
                }
                // Finishes with RESULT_OK even when nothing is ticked; the caller then gets an
                // empty list.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("va.extra.APP_INFO_LIST", appList));
                finish();
            }
        });
    }
}
