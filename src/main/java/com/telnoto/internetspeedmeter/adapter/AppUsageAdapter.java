/*
 * Feeds a RecyclerView one row per AppInfo. createAppViewHolder inflates app_data_usage_item and
 * caches its four views in an AppViewHolder, and bindAppItem fills them from the list entry at the
 * given position. The list passed in is kept as given, so the row count follows its size at each
 * getItemCount call.
 */
package com.telnoto.internetspeedmeter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.telnoto.internetspeedmeter.appdata.AppInfo;

import manju.internetspeedmeter.R;

public class AppUsageAdapter extends RecyclerView.Adapter {


    private Context context;
    private ArrayList<AppInfo> apps;

    public AppUsageAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        // The list is kept by reference; the fragment builds a new adapter for each load rather
        // than changing this list.
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns AppViewHolder instances.
        bindAppItem((AppViewHolder) holder, position);
    }

    public void bindAppItem(AppViewHolder holder, int position) {
        holder.appNameView.setText(apps.get(position).getName().toUpperCase());
        // getUsage() holds {received MB, sent MB}, so index 1 is uploaded and index 0 downloaded.
        // A value of 1.23456 shows as 1.23, with the default locale's decimal separator.
        holder.uploadedView.setText("UPLOADED : " + String.format("%.2f", apps.get(position).getUsage()[1]) + " MB");
        holder.downloadedView.setText("DOWNLOADED : " + String.format("%.2f", apps.get(position).getUsage()[0]) + " MB");
        holder.iconView.setImageDrawable(apps.get(position).getIcon());
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_data_usage_item, parent, false);
        AppViewHolder holder = new AppViewHolder(v);
        return holder;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        public TextView appNameView;
        public TextView uploadedView;
        public TextView downloadedView;
        public ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            appNameView = (TextView) itemView.findViewById(R.id.tvAppName);
            uploadedView = (TextView) itemView.findViewById(R.id.tvUploaded);
            downloadedView = (TextView) itemView.findViewById(R.id.tvDownloaded);
            iconView = (ImageView) itemView.findViewById(R.id.ivAppIcon);
        }
    }

}
