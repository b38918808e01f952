/*
 * Shows one row per day, with wifi, mobile and total usage taken from three lists that share
 * positions with the dates list. bindMonthItem rounds each value to two places, switches it from
 * KB to MB at 1024, and splits the dd-MMM-yyyy date into three lines. It also marks the row whose
 * date equals today's date, which the constructor captures once. The value, display and unit
 * fields are scratch state rewritten on each bind, so they hold only the last row bound and carry
 * nothing between rows.
 */
package com.telnoto.internetspeedmeter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.telnoto.internetspeedmeter.preferences.NetworkUtils;

import manju.internetspeedmeter.R;

public class MonthlyUsageAdapter extends RecyclerView.Adapter {


    private Context context;
    /**
     * Dates must be in dd-MMM-yyyy form with Locale.US month names. Each data list must be at
     * least as long as dates, because bindMonthItem reads all four at the same position.
     */
    private List<String> dates;
    private List<Double> mobileDataList, wifiDataList, totalDataList;
    private String todayDate;
    private DateFormat dateFormat;
    private double wifiValue, mobileValue, totalValue, totalMb, wifiMb, mobileMb, totalDisplay, wifiDisplay, mobileDisplay;
    private String wifiUnit = "KB", mobileUnit = "KB", totalUnit = "KB";

    public MonthlyUsageAdapter(Context context, List<String> dates, List<Double> mobileDataList, List<Double> wifiDataList, List<Double> totalDataList) {
        this.context = context;
        this.dates = dates;
        this.mobileDataList = mobileDataList;
        this.wifiDataList = wifiDataList;
        this.totalDataList = totalDataList;
        this.dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // Computed once at construction with the same format as the dates, not again on each bind.
        todayDate = dateFormat.format(new Date());
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMonthViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMonthItem((MonthViewHolder) holder, position);
    }

    public void bindMonthItem(MonthViewHolder holder, int position) {
        wifiValue = wifiDataList.get(position);
        mobileValue = mobileDataList.get(position);
        totalValue = totalDataList.get(position);

        // Stored values are treated as kilobytes and rounded to two places before the unit is
        // chosen.
        wifiValue = NetworkUtils.round(wifiValue, 2);
        mobileValue = NetworkUtils.round(mobileValue, 2);
        totalValue = NetworkUtils.round(totalValue, 2);

        // 1024 KB or more is shown in MB: 2560 KB becomes 2.5 MB, while 1023.99 stays 1023.99 KB.
        if (totalValue >= 1024) {
            totalMb = totalValue / 1024;
            totalDisplay = NetworkUtils.round(totalMb, 2);
            totalUnit = "MB";
        } else {
            totalDisplay = NetworkUtils.round(totalValue, 2);
            totalUnit = "KB";
        }

        if (wifiValue >= 1024) {
            wifiMb = wifiValue / 1024;
            wifiDisplay = NetworkUtils.round(wifiMb, 2);
            wifiUnit = "MB";
        } else {
            wifiDisplay = NetworkUtils.round(wifiValue, 2);
            wifiUnit = "KB";
        }

        if (mobileValue >= 1024) {
            mobileMb = mobileValue / 1024;
            mobileDisplay = NetworkUtils.round(mobileMb, 2);
            mobileUnit = "MB";
        } else {
            mobileDisplay = NetworkUtils.round(mobileValue, 2);
            mobileUnit = "KB";
        }

        // Value and unit go on separate lines, for example 2.5 above MB.
        holder.wifiView.setText(wifiDisplay + "\n" + wifiUnit);
        holder.totalView.setText(totalDisplay + "\n" + totalUnit);
        holder.mobileView.setText(mobileDisplay + "\n" + mobileUnit);
        String date = dates.get(position);
        // A date in dd-MMM-yyyy form splits into day, month abbreviation and year, shown on three
        // lines with the month upper-cased. A string with fewer than two dashes would throw
        // ArrayIndexOutOfBoundsException here.
        String[] tokens = date.split("-");
        String d = tokens[0];
        String m = tokens[1];
        String y = tokens[2];
        holder.dateView.setText(d + "\n" + m.toUpperCase() + "\n" + y);
        // Today's row shows a colored status strip. Other rows set it INVISIBLE rather than GONE,
        // which keeps the space, and the reset also clears the strip on recycled holders.
        if (dates.get(position).equals(todayDate)) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.statusView.setVisibility(View.INVISIBLE);

        }
    }

    public MonthViewHolder createMonthViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_usage_monthly_item, parent, false);
        MonthViewHolder holder = new MonthViewHolder(v);
        return holder;
    }

    public class MonthViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public TextView wifiView;
        public TextView mobileView;
        public TextView totalView;
        public View statusView;

        public MonthViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            wifiView = (TextView) itemView.findViewById(R.id.tvWiFiData);
            mobileView = (TextView) itemView.findViewById(R.id.tvMobileData);
            totalView = (TextView) itemView.findViewById(R.id.tvTotalData);
            statusView = itemView.findViewById(R.id.viewStatue);
        }
    }

}
