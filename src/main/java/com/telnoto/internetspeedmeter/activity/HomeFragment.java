/*
 * onCreateView finds the three text views and fills the pager. onResume draws the current figures
 * at once and then registers the local receiver, and every broadcast the receiver gets redraws
 * them. onPause unregisters the receiver, so redraws only happen between resume and pause, while
 * the views exist. The figures come from UpdateServiceDemo's static fields, not from the
 * broadcast.
 */
package com.telnoto.internetspeedmeter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnoto.internetspeedmeter.Service.UpdateServiceDemo;
import com.telnoto.internetspeedmeter.adapter.ImagePagerAdapter;
import com.telnoto.internetspeedmeter.preferences.NetworkUtils;

import java.util.ArrayList;

import manju.internetspeedmeter.R;

/**
 * Shows the speeds and today's total that UpdateServiceDemo publishes, refreshed on each
 * "com.intent.PassedData" broadcast while the screen shows, above a pager of app listings.
 */
public class HomeFragment extends Fragment {

    private TextView downloadText;
    private TextView uploadText;
    private TextView totalText;

    /**
     * LocalBroadcastManager delivers on the main thread. That lets this receiver set the text
     * views directly.
     */
    private BroadcastReceiver passedDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSpeeds();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        downloadText = (TextView) rootView.findViewById(R.id.tvDownload);
        uploadText = (TextView) rootView.findViewById(R.id.tvUpload);
        totalText = (TextView) rootView.findViewById(R.id.tvTotalData);

        // Position 3 is this app's own listing, as ImagePagerAdapter expects.
        ArrayList<Integer> images = new ArrayList<Integer>();
        images.add(R.drawable.pager_job_portal);
        images.add(R.drawable.pager_jobs_app);
        images.add(R.drawable.pager_jobs_app_hindi);
        images.add(R.drawable.pager_speed_meter);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter(getActivity(), images));
        return rootView;
    }

    /**
     * The values are read straight from UpdateServiceDemo rather than from the intent's extras, so
     * every redraw shows whatever the service last stored.
     */
    private void showSpeeds() {
        downloadText.setText(UpdateServiceDemo.getDownloadKb() + "KB/S");
        uploadText.setText(UpdateServiceDemo.getUploadKb() + "KB/S");
        // While totalText is null the old total text stays. Otherwise it is parsed as a KB count,
        // for example "2048" shows as "2.00MB". parseDouble throws on a string that is not a
        // number.
        if (UpdateServiceDemo.totalText != null) {
            // Today's total, as the notification shows it.
            totalText.setText(NetworkUtils.formatKb(Double.parseDouble(UpdateServiceDemo.totalText)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is drawn before the receiver is registered, so it shows current values
        // without waiting for the next broadcast.
        showSpeeds();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(passedDataReceiver,
                new IntentFilter("com.intent.PassedData"));
    }

    @Override
    public void onPause() {
        // This undoes the registration made in onResume, so a paused screen gets no redraws and
        // the receiver never touches a hidden view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(passedDataReceiver);
        super.onPause();
    }
}
