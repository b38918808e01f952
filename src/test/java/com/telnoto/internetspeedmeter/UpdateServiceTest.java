/*
 * Drives UpdateServiceDemo under Robolectric by setting the shadow TrafficStats totals and
 * advancing time through Device. It then checks what reaches UsageDataStore, the service's static
 * speed fields, the local broadcast, the notification and OverlayService's view. Every test starts
 * the service with a zero-length run that takes the baseline. Each tick after that raises the
 * counters and runs 1000 ms, so each tick's speed in KB/s equals the KB it added. The fields rx,
 * tx, mobileRx and mobileTx carry the running totals that setCounters pushes into the shadow.
 */
package com.telnoto.internetspeedmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnoto.internetspeedmeter.Service.OverlayService;
import com.telnoto.internetspeedmeter.Service.UpdateServiceDemo;
import com.telnoto.internetspeedmeter.activity.MainActivity;
import com.telnoto.internetspeedmeter.database.UsageDataStore;
import com.telnoto.internetspeedmeter.preferences.PreferenceHelper.SwitchKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import manju.internetspeedmeter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private static final int KB = 1024;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fixed when the test object is built, so a run that crosses midnight before the assertions
     * would look up the previous day.
     */
    private final String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
    /**
     * Starting totals in bytes: 10 MB received and 5 MB sent overall, and 1 MB each way on mobile.
     * The baseline tick absorbs these, so none of them counts as usage.
     */
    private int rx = 10 * KB * KB, tx = 5 * KB * KB, mobileRx = KB * KB, mobileTx = KB * KB;
    /**
     * One per tick, the baseline tick included: two ticks after start give 3.
     */
    private int broadcasts;

    @Before
    public void setUp() {
        // All switches start on, so each test turns off only the one it checks.
        Device.allSwitchesOn();
        // The totals must be in the shadow before the service starts, or the baseline would read
        // the shadow's defaults.
        setCounters();
        // Registered before the service starts, so the broadcast from the baseline tick is counted
        // too.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("com.intent.PassedData"));
    }

    private void setCounters() {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
        ShadowTrafficStats.setMobileTxBytes(mobileTx);
    }

    /** Starts the service as MainActivity does and runs its first tick, which takes the baseline. */
    static ServiceController<UpdateServiceDemo> startUpdateService() {
        ServiceController<UpdateServiceDemo> service =
                Robolectric.buildService(UpdateServiceDemo.class, new Intent()).create().startCommand(0, 1);
        // A zero-length run fires only the work already due, which is the first tick.
        Device.runFor(0);
        return service;
    }

    /** Grows the counters by these KB and runs one more 1000 ms tick. */
    private void tick(int rxKb, int txKb, int mobileRxKb, int mobileTxKb) {
        // Converts KB to bytes. The totals only ever grow, so every delta is what was just added.
        rx += rxKb * KB;
        tx += txKb * KB;
        mobileRx += mobileRxKb * KB;
        mobileTx += mobileTxKb * KB;
        setCounters();
        // Running exactly 1000 ms makes each KB added read as one KB/s.
        Device.runFor(1000);
    }

    private void assertStored(double wifi, double mobile) {
        UsageDataStore store = new UsageDataStore(context);
        assertEquals(wifi, store.getWifiData(today), 0.001);
        assertEquals(mobile, store.getMobileData(today), 0.001);
        // The first entry of the total list is today's, because each test stores only one day.
        assertEquals(wifi + mobile, store.getTotalDataList().get(0), 0.001);
    }

    @Test
    public void wifiTicksAddTodaysUsageAndPublishTheSpeeds() {
        Device.connect(true, false, "\"HomeNet\"");
        ServiceController<UpdateServiceDemo> service = startUpdateService();
        // The 15 MB already on the counters at start is not stored as usage.
        assertStored(0, 0);

        tick(512, 100, 0, 0);
        // On wifi the received and sent deltas add up: 512 + 100 = 612 KB.
        assertStored(612, 0);
        assertEquals(512, UpdateServiceDemo.getDownloadKb());
        assertEquals(100, UpdateServiceDemo.getUploadKb());
        assertEquals("612.0", UpdateServiceDemo.totalText);

        // Over a megabyte per second counts in full.
        tick(3072, 2048, 0, 0);
        // 3072 KB/s is past a megabyte per second and still adds in full: 612 + 3072 + 2048 =
        // 5732.
        assertStored(612 + 3072 + 2048, 0);
        assertEquals(3072, UpdateServiceDemo.getDownloadKb());
        // Three broadcasts: the baseline tick and two more.
        assertEquals(3, broadcasts);
        assertEquals(1, new UsageDataStore(context).getDates().size());

        // A stopped service ticks no more.
        service.destroy();
        // The counters still grow after destroy, but nothing is stored and nothing is broadcast.
        tick(10, 10, 0, 0);
        assertStored(612 + 3072 + 2048, 0);
        assertEquals(3, broadcasts);
    }

    @Test
    public void eachNetworkAddsOnlyItsOwnDeltas() {
        Device.connect(false, true, "");
        startUpdateService();
        // Only the mobile counters move: 2048 + 1024 = 3072 KB, all stored as mobile.
        tick(0, 0, 2048, 1024);
        assertStored(0, 3072);
        assertEquals(2048, UpdateServiceDemo.getDownloadKb());

        Device.connect(true, false, "\"HomeNet\"");
        // An empty tick on the new network comes before the measured one, so the 100 KB that
        // follows is the only change on wifi.
        tick(0, 0, 0, 0);
        tick(100, 0, 0, 0);
        assertStored(100, 3072);

        Device.connect(false, true, "");
        // Back on mobile, an empty tick leaves both figures where they were.
        tick(0, 0, 0, 0);
        assertStored(100, 3072);
    }

    @Test
    public void autoRefreshOffSendsNoBroadcast() {
        Device.setSwitch(SwitchKey.SWITCH_AUTO_REFRESH, false);
        Device.connect(true, false, "\"HomeNet\"");
        startUpdateService();
        tick(10, 10, 0, 0);
        // With auto refresh off the speed is still worked out, but no broadcast goes out, not even
        // on the baseline tick.
        assertEquals(10, UpdateServiceDemo.getDownloadKb());
        assertEquals(0, broadcasts);
    }

    private View notificationView() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the service's notification. It must be ongoing, and tapping it must open
        // MainActivity.
        Notification notification = shadowOf(manager).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // Inflates the RemoteViews into a throwaway parent so their text can be read.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationShowsSpeedsTotalAndNamesAsTheSwitchesSay() {
        Device.connect(true, false, "\"HomeNet\"");
        startUpdateService();
        tick(512, 100, 0, 0);
        View view = notificationView();
        assertEquals("512KB/S", text(view, R.id.tvDownloadSpeed));
        assertEquals("100KB/S", text(view, R.id.tvUploadSpeed));
        // The total shows with two decimals and a KB unit.
        assertEquals("612.00KB", text(view, R.id.tvTotalSpeed));
        // The quotes around the SSID are dropped and the name is upper-cased.
        assertEquals("HOMENET", text(view, R.id.tvOperatorName));
        assertEquals((Build.MANUFACTURER + " " + Build.MODEL).toUpperCase(), text(view, R.id.tvDeviceName));

        tick(512, 412, 0, 0);
        // 612 + 512 + 412 = 1536 KB, which is 1.50 MB, so the unit changes above 1024 KB.
        assertEquals("1.50MB", text(notificationView(), R.id.tvTotalSpeed));

        // A switch change shows up on the next tick, not at once.
        Device.setSwitch(SwitchKey.SWITCH_TOTAL_DATA_USED, false);
        Device.setSwitch(SwitchKey.SWITCH_WIFI_NAME, false);
        tick(1, 1, 0, 0);
        view = notificationView();
        assertEquals(View.GONE, view.findViewById(R.id.llTotalSpeed).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tvOperatorName).getVisibility());

        Device.setSwitch(SwitchKey.SWITCH_NOTIFICATION, false);
        tick(1, 1, 0, 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning the notification switch off removes the notification that is already posted.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void deviceWithoutCountersGetsTheDialogAndNoTicks() {
        // Puts the shadow's totals back to their defaults, which this test treats as a device
        // without counters.
        ShadowTrafficStats.restoreDefaults();
        Device.connect(true, false, "\"HomeNet\"");
        // tickCount is static and keeps its value across tests, so it is compared with its value
        // before the start, not with zero.
        int ticks = UpdateServiceDemo.tickCount;
        startUpdateService();
        Device.runFor(3000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uh Oh!", shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(R.string.didntsupport), shadowOf(dialog).getMessage().toString());
        // Three seconds pass without a single tick or stored day.
        assertEquals(ticks, UpdateServiceDemo.tickCount);
        assertTrue(new UsageDataStore(context).getDates().isEmpty());
        // The dialog is shown from a service, so it needs the system alert window type.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void overlayShowsTheSpeedsAndFollowsTheFinger() {
        Device.connect(true, false, "\"HomeNet\"");
        startUpdateService();
        // Started after the update service, so its first refresh already has a baseline.
        ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
        tick(300, 40, 0, 0);

        View overlay = OverlayService.overlayView;
        assertTrue(overlay.isAttachedToWindow());
        assertEquals("300KB/S", text(overlay, R.id.tvDownload));
        assertEquals("40KB/S", text(overlay, R.id.tvUpload));

        View widget = overlay.findViewById(R.id.llOverLayWidget);
        touch(widget, MotionEvent.ACTION_DOWN, 100, 100);
        touch(widget, MotionEvent.ACTION_MOVE, 130, 120);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // Dragging 30 by 20 pixels from the point first touched moves the window by the same
        // amount from where it started.
        assertEquals(30, params.x);
        assertEquals(20, params.y);

        // A stopped overlay refreshes no more.
        service.destroy();
        tick(500, 50, 0, 0);
        // After destroy the view keeps the last speeds it showed.
        assertEquals("300KB/S", text(overlay, R.id.tvDownload));
    }
}
