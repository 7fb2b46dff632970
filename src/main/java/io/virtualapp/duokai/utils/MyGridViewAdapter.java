/*
 * RecyclerView adapter for the app grid and banner lists. Each cell shows the entry's name for
 * home apps or its title for recommended ones, plus the installed app's icon when its package can
 * be found. update swaps in a new list reference and redraws every cell.
 */
package io.virtualapp.duokai.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.virtualapp.R;

import java.util.List;

public class MyGridViewAdapter extends RecyclerView.Adapter<MyGridViewAdapter.ViewHolder> {

    private final Context context;
    private List<AppInfoBean> list;

    public MyGridViewAdapter(Context context, List<AppInfoBean> list) {
        this.context = context;
        this.list = list;
    }

    public void update(List<AppInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfoBean appInfoBean = list.get(position);
        holder.name.setText(appInfoBean.getAppType() == 0 ? appInfoBean.getName() : appInfoBean.getTitle());
        // Cleared first because holders are recycled. Without this, an entry with no package, or
        // an uninstalled one, would keep the previous cell's icon.
        holder.icon.setImageDrawable(null);
        // Entries with a null package, such as the trailing add entry and all banner entries, get
        // no icon.
        if (appInfoBean.getPackageName() != null) {
            try {
                holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(appInfoBean.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                //未安装，显示默认图标
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            name = itemView.findViewById(R.id.item_name);
        }
    }
}
