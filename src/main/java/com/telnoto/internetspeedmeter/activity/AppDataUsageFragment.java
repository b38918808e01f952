/*
 * Lists installed apps that request the INTERNET permission and have moved at least one whole
 * megabyte by the platform's per-uid traffic counters, each with its icon, label and received and
 * sent megabytes. onCreateView inflates the layout, and bindViews looks up the views and starts
 * the first load; the refresh button starts another one. Each load runs an AppsLoadTask:
 * onPreExecute shows the progress bar, and doInBackground calls loadInstalledApps on a worker
 * thread, which replaces appList. onPostExecute then hides the bar and shows either the empty view
 * or a new AppUsageAdapter over appList. appList is shared between the worker and the UI thread
 * and is written only at the end of a load.
 */
package com.telnoto.internetspeedmeter.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnoto.internetspeedmeter.InternetSpeedMeterApp;
import com.telnoto.internetspeedmeter.InterstitialAdHelper;
import com.telnoto.internetspeedmeter.adapter.AppUsageAdapter;
import com.telnoto.internetspeedmeter.appdata.AppInfo;

import java.util.ArrayList;
import java.util.List;

import manju.internetspeedmeter.R;

public class AppDataUsageFragment extends Fragment {
    /**
     * Last completed list. It is null until the first load finishes, is then replaced whole by
     * loadInstalledApps, and is read by onLoadFinished and showAppList on the UI thread.
     */
    ArrayList<AppInfo> appList;
    private TextView emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private FloatingActionButton refreshButton;
    private AppsLoadTask loadTask;
    private View rootView;

    // Bind Views
    private void bindViews() {
        // rootView must already be inflated; onCreateView assigns it just before calling
        // bindViews.
        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressDialog);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshButton = (FloatingActionButton) rootView.findViewById(R.id.fabRefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
            }
        });
        // The first load starts as soon as the views exist, so the list appears without a tap on
        // refresh.
        startLoading();
    }

    /**
     * Each call builds a new task because an AsyncTask instance can be executed only once;
     * loadTask refers only to the newest one.
     */
    private void startLoading() {
        loadTask = new AppsLoadTask();
        loadTask.execute();
    }

    // Show App List in RecyclerView

    private void showAppList() {

        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // A fresh adapter is built on every finished load, so it wraps whichever list appList
        // holds at that moment.
        AppUsageAdapter adapter = new AppUsageAdapter(getActivity(), appList);
        recyclerView.setAdapter(adapter);
    }

    // Collect traffic stats of installed apps that request the INTERNET permission
    public void loadInstalledApps() {
        // Each load fills its own list and puts it in appList only when complete, so a finished
        // load never shows a list that a later load is still filling.
        ArrayList<AppInfo> apps = new ArrayList<>();
        // The application's package manager, because the fragment may be detached by now.
        final PackageManager pm = InternetSpeedMeterApp.getContext().getPackageManager();
        // GET_META_DATA does not include permissions, so they are fetched per package by the
        // getPackageInfo call below.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo installedApp : packages) {
            PackageInfo pack = null;
            try {
                // requestedPermissions is null for a package that requests none. The for loop then
                // throws NullPointerException, which the catch below absorbs, and the package is
                // skipped.
                pack = pm.getPackageInfo(installedApp.packageName, PackageManager.GET_PERMISSIONS);
                String[] permissions = pack.requestedPermissions;

                for (String p : permissions) {
                    if (p.equals("android.permission.INTERNET")) {

                        ApplicationInfo appInfo = pack.applicationInfo;
                        AppInfo app = new AppInfo();

                        Drawable icon = pm.getApplicationIcon(appInfo);
                        String name = (String) pm.getApplicationLabel(appInfo);

                        double[] usage = getTrafficMb(appInfo);

                        long sent = TrafficStats.getUidTxBytes(appInfo.uid);
                        long received = TrafficStats.getUidRxBytes(appInfo.uid);

                        // Whole megabytes by integer division: 1,572,864 bytes gives 1, but
                        // 1,000,000 bytes gives 0 and the app is left out even though getTrafficMb
                        // would report about 0.95 MB.
                        long total = (sent + received) / (1024 * 1024);
                        if (total > 0) {
                            long[] data = new long[2];
                            data[0] = appInfo.uid;
                            data[1] = total;
                            app.setName(name);
                            app.setIcon(icon);
                            app.setUsage(usage);
                            // usageList receives the uid and whole-MB total for each app added to
                            // the list.
                            usageList.add(data);
                            apps.add(app);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        appList = apps;
    }

    // uid and total MB of every app with traffic
    private List<long[]> usageList = new ArrayList<long[]>();

    /**
     * Divides the uid's received and sent byte counts by 1,048,576, so 2,097,152 received bytes
     * becomes 2.0. Returns {received, sent}, the order AppUsageAdapter reads as downloaded, then
     * uploaded.
     */
    public double[] getTrafficMb(ApplicationInfo appInfo) {
        double rBytes, sBytes, mb = 1048576.000, total;
        int uid = appInfo.uid;

        rBytes = TrafficStats.getUidRxBytes(uid);
        sBytes = TrafficStats.getUidTxBytes(uid);

        rBytes = rBytes / mb;
        sBytes = sBytes / mb;

        // Both values are logged only when the received count is positive.
        if (rBytes > 0) {
            Log.e("received", "" + rBytes);
            Log.e("sent", "" + sBytes);
        }

        total = rBytes + sBytes;

        return new double[]{rBytes, sBytes};

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        InterstitialAdHelper.loadInterstitial(getActivity(), "YOUR_INTERSTITIAL_AD_UNIT_ID");
        rootView = inflater.inflate(R.layout.fragment_app_data_usage, container, false);
        bindViews();
        return rootView;
    }

    /**
     * Params, progress and result are all Void; the outcome of a load reaches the UI through
     * appList, not through the task's result.
     */
    public class AppsLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the background thread through doInBackground. The fragment may be detached by
         * then.
         */
        protected Void loadAppsInBackground(Void... unused) {

            loadInstalledApps();
            return null;
        }

        /**
         * Runs on the UI thread via onPostExecute, after loadInstalledApps has assigned appList.
         */
        protected void onLoadFinished(Void unused) {

            progressBar.setVisibility(View.GONE);
            // An empty list hides the RecyclerView and shows tvEmpty; otherwise the empty view is
            // hidden and the adapter is rebuilt.
            if (appList.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                showAppList();
            }

            super.onPostExecute(unused);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadAppsInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so each refresh shows the bar again.
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        InternetSpeedMeterApp.getInstance().sendScreenView("AppDataUsages Fragment");
    }
}
