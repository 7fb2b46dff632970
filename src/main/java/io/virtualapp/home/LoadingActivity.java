/*
 * Shows a spinning OWLoadingView while it asks VirtualCore for the launch intent of the given
 * package and user. It starts that intent if one exists and finishes at once either way.
 */
package io.virtualapp.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lody.virtual.client.core.VirtualCore;

import io.virtualapp.duokai.utils.OWLoadingView;

//启动分身
public class LoadingActivity extends AppCompatActivity {

    public static void launch(Context context, String packageName, int userId) {
        // NEW_TASK lets this be started from any Context, including non-activity ones.
        context.startActivity(new Intent(context, LoadingActivity.class)
                .putExtra("packageName", packageName).putExtra("userId", userId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OWLoadingView loadingView = new OWLoadingView(this, null);
        setContentView(loadingView);
        loadingView.startAnim();
        // A missing userId extra falls back to 0.
        Intent intent = VirtualCore.get().getLaunchIntent(getIntent().getStringExtra("packageName"), getIntent().getIntExtra("userId", 0));
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }
}
