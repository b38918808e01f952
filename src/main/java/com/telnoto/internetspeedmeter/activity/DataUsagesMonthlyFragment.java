/*
 * Builds the daily usage screen: the fragment opens a UsageDataStore on its activity and passes
 * the store's dates and its mobile, Wi-Fi and total lists to MonthlyUsageAdapter in a vertical
 * RecyclerView.
 */
package com.telnoto.internetspeedmeter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnoto.internetspeedmeter.adapter.MonthlyUsageAdapter;
import com.telnoto.internetspeedmeter.database.UsageDataStore;

import manju.internetspeedmeter.R;

/**
 * Lists every stored day's Wi-Fi, mobile and total usage.
 */
public class DataUsagesMonthlyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data_usages_monthly, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        UsageDataStore usageDataStore = new UsageDataStore(getActivity());
        // The four lists are read once, each time the view is created. A day stored while the
        // screen is open only shows after the view is created again.
        recyclerView.setAdapter(new MonthlyUsageAdapter(getActivity(), usageDataStore.getDates(),
                usageDataStore.getMobileDataList(), usageDataStore.getWifiDataList(),
                usageDataStore.getTotalDataList()));
        return rootView;
    }
}
