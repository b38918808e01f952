/*
 * Samples network traffic once a second with TrafficStats and turns counter differences into
 * per-tick speeds in KB. It adds those speeds to today's record in UsageDataStore and publishes
 * the results. onStartCommand takes a baseline and starts refreshRunnable on a Handler, which runs
 * updateWifiSpeed, updateMobileSpeed or both depending on which networks are connected. Both paths
 * end in saveDailyRecord and publishSpeeds. publishSpeeds writes the static speed fields read by
 * OverlayService, broadcasts a local intent when auto refresh is on, and shows or cancels the
 * ongoing notification. onHandleIntent is empty, and all the work runs on the Handler created with
 * the service.
 */
package com.telnoto.internetspeedmeter.Service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.telnoto.internetspeedmeter.InternetSpeedMeterApp;
import com.telnoto.internetspeedmeter.activity.MainActivity;
import com.telnoto.internetspeedmeter.database.UsageDataStore;
import com.telnoto.internetspeedmeter.preferences.NetworkUtils;
import com.telnoto.internetspeedmeter.preferences.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import manju.internetspeedmeter.R;

public class UpdateServiceDemo extends IntentService {
    /**
     * Counts runs of refreshRunnable; lastTick mirrors it after each run.
     */
    public static int tickCount = 0;
    private static int lastTick;
    /**
     * Static so that OverlayService can read the speeds without binding. publishSpeeds writes
     * them, truncated to whole KB.
     */
    public static int downloadKb;
    public static int uploadKb;
    public static String totalText;
    private long startTime = System.currentTimeMillis();
    private long lastTimeMillis = System.currentTimeMillis();
    /**
     * Hold only the onStartCommand baseline used for the unsupported check. The speed paths keep
     * their own previous readings in lastTotalRx/lastTotalTx and lastMobileRx/lastMobileTx.
     */
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;
    private double totalUsage;
    private double uploadDelta;
    private double downloadDelta;
    private String todayDate;
    private double wifiTotal;
    private double mobileTotal;
    private double wifiSum;
    private double mobileSum;
    private UsageDataStore usageDatabase;
    public static int getDownloadKb() {
        return downloadKb;
    }

    private long totalRxBytes;
    private long totalTxBytes;
    private long mobileRxBytes;
    private long mobileTxBytes;
    private float totalMb;
    private String totalMbText;
    private float wifiMb;

    private Handler handler = new Handler();
    /**
     * Zero means no previous reading yet. Each path computes a delta only once a reading exists,
     * so the first tick publishes 0.
     */
    private double lastTotalRx = 0.0;
    private double lastTotalTx = 0.0;
    private double mobileRxDelta = 0.0;
    private double mobileTxDelta = 0.0;
    private double lastMobileRx = 0.0;
    private double lastMobileTx = 0.0;

    public UpdateServiceDemo() {
        super("UpdateService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The day key uses dd-MMM-yyyy with US month names, the same format saveDailyRecord uses
        // for its comparisons and inserts.
        todayDate = new SimpleDateFormat("dd-MMM-yyyy",Locale.US).format(new Date());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        usageDatabase = new UsageDataStore(this);
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTxBytes = TrafficStats.getTotalTxBytes();

        // TrafficStats returns UNSUPPORTED when the device has no traffic counters. In that case
        // the refresh loop is never started.
        if (lastRxBytes == TrafficStats.UNSUPPORTED || lastTxBytes == TrafficStats.UNSUPPORTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Uh Oh!");
            String unsupported = getApplication().getString(R.string.didntsupport);
            alert.setMessage(unsupported);
            // A service has no window token, so the dialog shows as a system alert, like the overlay.
            AlertDialog dialog = alert.create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        } else {
            handler.post(refreshRunnable);
        }

        return START_STICKY;
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            int interval = 1000;
            // The two checks are independent, so when both networks report connected, both paths
            // run in one tick and each one saves and publishes.
            if (NetworkUtils.isWifiConnected(UpdateServiceDemo.this)) {
                updateWifiSpeed();
                // An analytics event is sent on every tick that takes this path.
                InternetSpeedMeterApp.getInstance().sendEvent("Wi-Fi Service", "Notification Start", "");
            }
            if (NetworkUtils.isMobileConnected(UpdateServiceDemo.this)) {
                updateMobileSpeed();
                InternetSpeedMeterApp.getInstance().sendEvent("Mobile Service", "Notification Start", "");
            }
            tickCount++;

            lastTick = tickCount;

            handler.postDelayed(refreshRunnable, interval);

        }
    };

    /**
     * Truncates the speeds for the static fields, so 12.9 KB becomes 12. total is the stringified
     * double from the update paths.
     */
    private void publishSpeeds(double uploadSpeed, double downloadSpeed, String total) {

        downloadKb = (int) downloadSpeed;

        uploadKb = (int) uploadSpeed;

        totalText = total;

        // When auto refresh is off, only a log line is written.
        if (!PreferenceHelper.isAutoRefreshEnabled()) {
            Log.e("Auto refresh false", "");
        } else {
            try {
                sendPassedDataIntent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (PreferenceHelper.isNotificationEnabled()) {

            showNotification(totalText, downloadKb, uploadKb);

        } else {
            // cancelAll removes every notification this app has posted, not only id 1.
            notificationManager.cancelAll();
        }

    }

    public static int getUploadKb() {
        return uploadKb;
    }

    /**
     * Compares today's date with the last stored date. On a match it updates that row with the
     * given totals. Otherwise, including when the store is empty, it inserts a zero row for today
     * and this tick's figures are not saved. todayDate is refreshed here, so the next tick reads
     * and updates the new day's row.
     */
    private void saveDailyRecord(String date, String mobile, String wifi, String total) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        todayDate = dateFormat.format(new Date());
        List<String> storedDates = usageDatabase.getDates();
        if (storedDates != null && storedDates.size() > 0) {
            String lastDate = storedDates.get(storedDates.size() - 1);
            if (todayDate.equals(lastDate)) {
                usageDatabase.updateUsage(date, mobile, wifi, total);
            } else {
                // A new day has started: open a fresh record
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                String presentDate = simpleDateFormat.format(calendar.getTime());
                usageDatabase.insertUsage(presentDate, "0", "0", "0");
            }

        } else {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            String presentDate = simpleDateFormat.format(calendar.getTime());
            usageDatabase.insertUsage(presentDate, "0", "0", "0");
        }

    }

    private NotificationManager notificationManager;

    private void updateWifiSpeed() {
        totalRxBytes = TrafficStats.getTotalRxBytes();
        totalTxBytes = TrafficStats.getTotalTxBytes();
        mobileRxBytes = TrafficStats.getMobileRxBytes();
        wifiMb = (totalRxBytes - mobileRxBytes) / (1024.0f * 1024.0f);
        String.format("%.2f", wifiMb);
        // On the first tick downloadDelta keeps its previous value, initially 0. Later ticks
        // divide the byte difference by 1024; for example, 5,000,000 rising to 5,102,400 gives 100
        // KB. With a one-second interval, KB per tick is roughly KB/s.
        if (lastTotalRx > 0) {
            downloadDelta = (totalRxBytes - lastTotalRx) / 1024.0;
        }

        if (lastTotalTx > 0) {
            uploadDelta = (totalTxBytes - lastTotalTx) / 1024.0;
        }
        // Today's totals are read back from the database each tick, so the running sum lives in
        // the store rather than in fields.
        wifiTotal = usageDatabase.getWifiData(todayDate);
        mobileTotal = usageDatabase.getMobileData(todayDate);
        // Adds this tick's Wi-Fi deltas to today's stored Wi-Fi total; mobile stays as stored.
        wifiSum = wifiTotal + downloadDelta + uploadDelta;
        mobileSum = mobileTotal;
        // Today's data used in KB. It becomes the notification's total text.
        totalUsage = wifiSum + mobileSum;
        // "" + double gives a plain decimal string such as "1234.5", which showNotification later
        // parses back with parseDouble.
        saveDailyRecord(todayDate, "" + mobileSum, "" + wifiSum, "" + totalUsage);
        publishSpeeds(uploadDelta, downloadDelta, "" + totalUsage);
        // Stores the current counters for the next tick's difference.
        lastTotalRx = totalRxBytes;
        lastTotalTx = totalTxBytes;

    }


    /**
     * Always posts with id 1, so each call replaces the same ongoing notification. The download
     * speed is passed as the small icon's level, so the drawable can vary with speed.
     */
    public void showNotification(String totalUsageText, int downloadSpeed, int uploadSpeed) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.notification_between_xml, downloadSpeed);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification);
        notificationBuilder.setOngoing(true);

        views.setTextViewText(R.id.tvDownloadSpeed, downloadSpeed + "KB/S");
        views.setTextViewText(R.id.tvUploadSpeed, uploadSpeed + "KB/S");

        if (PreferenceHelper.isTotalDataUsedEnabled()) {
            Double totalData = Double.parseDouble(totalUsageText);
            views.setViewVisibility(R.id.llTotalSpeed, View.VISIBLE);
            // NetworkUtils.formatKb renders the parsed KB total for display.
            views.setTextViewText(R.id.tvTotalSpeed, NetworkUtils.formatKb(totalData));
        } else {
            views.setViewVisibility(R.id.llTotalSpeed, View.GONE);
        }
        if (PreferenceHelper.isWifiNameEnabled()) {
            views.setViewVisibility(R.id.tvOperatorName, View.VISIBLE);
            // If the operator name is null or empty, the view is shown but its text is left
            // unchanged.
            if (NetworkUtils.getOperatorName(this) != null && !NetworkUtils.getOperatorName(this).equalsIgnoreCase("")) {
                views.setTextViewText(R.id.tvOperatorName, NetworkUtils.getOperatorName(this).toUpperCase());
            }
        } else {
            views.setViewVisibility(R.id.tvOperatorName, View.GONE);
        }
        views.setTextViewText(R.id.tvDeviceName, NetworkUtils.getDeviceName().toUpperCase());
        notificationBuilder.setContent(views);
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Request code 0 and no flags; tapping the notification opens MainActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                0
        );

        notificationBuilder.setContentIntent(resultPendingIntent);

        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Mirrors updateWifiSpeed, but uses only the mobile counters and adds to the mobile column.
     */
    public void updateMobileSpeed() {

        mobileTxBytes = TrafficStats.getMobileTxBytes();
        mobileRxBytes = TrafficStats.getMobileRxBytes();
        totalMb = (mobileRxBytes + mobileTxBytes) / (1048576);
        totalMbText = String.format("%.2f", totalMb);

        // Same first-tick rule as the Wi-Fi path, applied to the mobile counters.
        if (lastMobileRx > 0) {
            mobileRxDelta = (mobileRxBytes - lastMobileRx) / 1024.0;
        }

        if (lastMobileTx > 0) {
            mobileTxDelta = (mobileTxBytes - lastMobileTx) / 1024.0;
        }
        wifiTotal = usageDatabase.getWifiData(todayDate);
        mobileTotal = usageDatabase.getMobileData(todayDate);
        // Adds this tick's mobile deltas to today's stored mobile total; Wi-Fi stays as stored.
        wifiSum = wifiTotal;
        // Example: a stored mobile total of 2,000 KB, with deltas of 30 KB received and 5 KB sent,
        // gives 2,035 KB.
        mobileSum = mobileTotal + mobileRxDelta + mobileTxDelta;
        totalUsage = wifiSum + mobileSum;
        saveDailyRecord(todayDate, "" + mobileSum, "" + wifiSum, "" + totalUsage);
        // Publishes the mobile deltas as the speeds.
        publishSpeeds(mobileTxDelta, mobileRxDelta, "" + totalUsage);
        // Stores the current counters for the next tick's difference.
        lastMobileRx = mobileRxBytes;
        lastMobileTx = mobileTxBytes;
    }

    /**
     * The broadcast carries only the action and no extras, so receivers have to read the published
     * static fields.
     */
    public void sendPassedDataIntent() {
        Intent passedData = new Intent("com.intent.PassedData");
        LocalBroadcastManager.getInstance(this).sendBroadcast(passedData);
    }

}
