/*
 * Robolectric tests that start MainActivity from its launch intent and check what each drawer row,
 * screen and dialog does. launch builds the activity and runs the looper briefly, and tap clicks a
 * view and then runs the looper again. body reads the fragment in container_body, and title reads
 * the action bar title. Traffic comes from ShadowTrafficStats, or from UidTrafficStats for per-app
 * counts. Activities and services the app starts are read back, one at a time, from the
 * application's shadow.
 */
package com.telnoto.internetspeedmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnoto.internetspeedmeter.Service.OverlayService;
import com.telnoto.internetspeedmeter.Service.UpdateServiceDemo;
import com.telnoto.internetspeedmeter.activity.AppDataUsageFragment;
import com.telnoto.internetspeedmeter.activity.DataUsagesMonthlyFragment;
import com.telnoto.internetspeedmeter.activity.HomeFragment;
import com.telnoto.internetspeedmeter.activity.MainActivity;
import com.telnoto.internetspeedmeter.activity.SettingFragment;
import com.telnoto.internetspeedmeter.database.UsageDataStore;
import com.telnoto.internetspeedmeter.preferences.PreferenceHelper;
import com.telnoto.internetspeedmeter.preferences.PreferenceHelper.SwitchKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.Date;
import java.util.Locale;

import manju.internetspeedmeter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The store app's listing URI prefix. The tests append a package name to it.
     */
    private static final String STORE = "market://details?id=";
    /**
     * One day in milliseconds, used to backdate the first-launch time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        // Without this reset, a switch turned off by an earlier test would still be off here.
        Device.allSwitchesOn();
    }

    private void launch() {
        // This is the intent the launcher sends. setup runs create, start, resume and makes the
        // activity visible.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Lets work posted during start-up run before the test looks at the screen.
        Device.runFor(100);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // performClick runs the listener at once. The 100 ms run lets the work it posted, such as
        // fragment commits, finish.
        Device.runFor(100);
    }

    private Fragment body() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Taps a row of the open drawer and checks that the drawer closes. */
    private void tapInOpenDrawer(int id) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so the tap starts from a fully open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        tap(id);
        // The drawer slides on screen frames: computeScroll is what each frame runs.
        for (int frame = 0; frame < 30; frame++) {
            Device.runFor(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        // Pops the next recorded activity start, so each call consumes one. Returns null when none
        // is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** No store app: only the web page of this listing can be opened. */
    private void onlyWebStore(String packageName) {
        // With checkActivities on, starting an intent that no activity handles throws. Only
        // intents with a registered entry can start.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)), browser);
    }

    @Test
    public void launcherStartsTheAppOnHomeWithItsServices() {
        launch();
        assertTrue(app instanceof InternetSpeedMeterApp);
        assertTrue(body() instanceof HomeFragment);
        assertEquals("Home", title());
        // Services are popped in start order: the update service first, then the overlay, because
        // every switch is on.
        assertEquals(UpdateServiceDemo.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void widgetOffAtStartStartsNoOverlay() {
        Device.setSwitch(SwitchKey.SWITCH_WIDGET, false);
        launch();
        // With the widget switch off, only the update service is started.
        assertEquals(1, shadowOf(app).getAllStartedServices().size());
    }

    @Test
    public void drawerRowsSwapTheScreenSetTheTitleAndCloseTheDrawer() {
        launch();
        // This row is tapped inside an open drawer to check that the drawer closes. The later rows
        // are tapped directly.
        tapInOpenDrawer(R.id.llDataUsage);
        assertTrue(body() instanceof DataUsagesMonthlyFragment);
        assertEquals("Data Usage", title());

        tap(R.id.llAppUsage);
        assertTrue(body() instanceof AppDataUsageFragment);
        assertEquals("App Usage", title());

        // llDataAnalysis leads to the same App Usage screen as llAppUsage.
        tapInOpenDrawer(R.id.llDataAnalysis);
        assertTrue(body() instanceof AppDataUsageFragment);
        assertEquals("App Usage", title());

        tap(R.id.llHome);
        assertTrue(body() instanceof HomeFragment);
        assertEquals("Home", title());
    }

    @Test
    public void settingsTapsAlternateBetweenTheAdAndTheScreen() {
        launch();
        Fragment home = body();
        // Settings taps alternate. The first and third keep the current fragment and title, while
        // the second and fourth replace the fragment.
        tap(R.id.llSetting);
        assertSame(home, body());
        assertEquals("Home", title());

        tap(R.id.llSetting);
        Fragment settings = body();
        assertTrue(settings instanceof SettingFragment);
        assertEquals("Settings", title());

        tap(R.id.llSetting);
        assertSame(settings, body());
        tap(R.id.llSetting);
        // The fourth tap swaps out the SettingFragment that the second tap showed.
        assertNotSame(settings, body());
    }

    @Test
    public void homeRefreshesOnEachTickAndPagesOpenTheirStoreListing() {
        launch();
        Device.connect(true, false, "\"HomeNet\"");
        // Both counters start at 1 MiB before the service starts, so the first tick measures only
        // the growth after that.
        ShadowTrafficStats.setTotalRxBytes(1 << 20);
        ShadowTrafficStats.setTotalTxBytes(1 << 20);
        UpdateServiceTest.startUpdateService();
        ShadowTrafficStats.setTotalRxBytes((1 << 20) + 512 * 1024);
        ShadowTrafficStats.setTotalTxBytes((1 << 20) + 100 * 1024);
        // One second of looper time runs one tick. 512 KiB in and 100 KiB out give those speeds
        // and a day total of 612 KB.
        Device.runFor(1000);
        View home = body().getView();
        assertEquals("512KB/S", text(home, R.id.tvDownload));
        assertEquals("100KB/S", text(home, R.id.tvUpload));
        assertEquals("612.00KB", text(home, R.id.tvTotalData));
        // Upload is now 1536 KiB above the start, so the day total is 512 + 1536 = 2048 KB, shown
        // as 2.00MB.
        ShadowTrafficStats.setTotalTxBytes((1 << 20) + 1536 * 1024);
        Device.runFor(1000);
        assertEquals("2.00MB", text(home, R.id.tvTotalData));

        PagerAdapter pages = ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(4, pages.getCount());
        // Page 3 is this app's own listing, and page 0 is another app's.
        tapPage(pages, 3);
        assertEquals(STORE + "manju.internetspeedmeter", nextStarted().getDataString());
        tapPage(pages, 0);
        assertEquals(STORE + "com.example.jobportal", nextStarted().getDataString());

        // Once only the web page can open, page 1 falls back to the http listing.
        onlyWebStore("com.example.jobsapp");
        tapPage(pages, 1);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.jobsapp", nextStarted().getDataString());
    }

    private void tapPage(PagerAdapter pages, int position) {
        // instantiateItem builds the page into a throwaway parent, so its image can be clicked
        // without scrolling the pager.
        View page = (View) pages.instantiateItem(new FrameLayout(activity), position);
        page.findViewById(R.id.img_pager_item).performClick();
    }

    @Test
    public void monthlyUsageShowsEachStoredDayAndMarksToday() {
        // Today is formatted the same way as the stored dates, so the second row's date equals
        // today's.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
        UsageDataStore store = new UsageDataStore(app);
        store.insertUsage("01-Jan-2020", "512", "2048", "2560");
        // 1023.996 KB of Wi-Fi shows as 1.0 MB, and 0.5 KB of mobile stays 0.5 KB. The first row
        // shows 2048 as 2.0 MB, 512 as 512.0 KB and 2560 as 2.5 MB.
        store.insertUsage(today, "0.5", "1023.996", "1024.496");
        launch();
        tap(R.id.llDataUsage);
        RecyclerView list = (RecyclerView) body().getView().findViewById(R.id.recyclerView);
        // Each stored day gives one row, in the order the days were inserted.
        assertEquals(2, list.getChildCount());

        View old = list.getChildAt(0);
        assertEquals("01\nJAN\n2020", text(old, R.id.tvDate));
        assertEquals("2.0\nMB", text(old, R.id.tvWiFiData));
        assertEquals("512.0\nKB", text(old, R.id.tvMobileData));
        assertEquals("2.5\nMB", text(old, R.id.tvTotalData));
        assertEquals(View.INVISIBLE, old.findViewById(R.id.viewStatue).getVisibility());

        View now = list.getChildAt(1);
        assertEquals("1.0\nMB", text(now, R.id.tvWiFiData));
        assertEquals("0.5\nKB", text(now, R.id.tvMobileData));
        assertEquals(View.VISIBLE, now.findViewById(R.id.viewStatue).getVisibility());
    }

    private void install(String packageName, String label, int uid, long rx, long tx, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // An empty permission list is stored as null, matching an app that requests no
        // permissions.
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // UidTrafficStats returns these received and sent byte counts for the uid.
        UidTrafficStats.RX_TX.put(uid, new long[]{rx, tx});
    }

    @Test
    @Config(shadows = UidTrafficStats.class)
    public void appUsageListsAppsWithInternetAndOneMegabyte() {
        // AsyncTask work runs at once on the calling thread, so each load finishes inside tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UidTrafficStats.RX_TX.clear();
        launch();
        tap(R.id.llAppUsage);
        View screen = body().getView();
        // With no counted apps, the empty message shows instead of the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerView).getVisibility());

        String internet = "android.permission.INTERNET";
        // Browser has INTERNET and 4 MiB. Small has INTERNET but only 1000 KiB, under 1 MiB.
        // Offline has traffic but no INTERNET. Only Browser passes both rules.
        install("com.example.browser", "Browser", 10101, 3 << 20, 1 << 20, "android.permission.CAMERA", internet);
        install("com.example.small", "Small", 10102, 500 * 1024, 500 * 1024, internet);
        install("com.example.offline", "Offline", 10103, 5 << 20, 5 << 20);
        tap(R.id.fabRefresh);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("BROWSER", text(row, R.id.tvAppName));
        // Browser's 1 << 20 bytes sent and 3 << 20 received show as 1.00 MB uploaded and 3.00 MB
        // downloaded.
        assertEquals("UPLOADED : 1.00 MB", text(row, R.id.tvUploaded));
        assertEquals("DOWNLOADED : 3.00 MB", text(row, R.id.tvDownloaded));
    }

    @Test
    @Config(shadows = UidTrafficStats.class)
    public void appUsageLoadsThatOverlapOrOutliveTheScreenShowWholeLists() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask work is queued instead of run, so the test chooses when each load runs and on
        // which thread. Entries 0, 1 and 2 are the first load, the refresh and the load for the
        // second visit.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        UidTrafficStats.RX_TX.clear();
        install("com.example.browser", "Browser", 10101, 3 << 20, 1 << 20, "android.permission.INTERNET");
        launch();
        tap(R.id.llAppUsage);
        tap(R.id.fabRefresh);
        View screen = body().getView();
        // Runs the load started on entering the screen, on the test thread.
        queued.get(0).run();

        // The refresh's load waits inside its first app while the first load's result is shown.
        UidTrafficStats.arrived = new CountDownLatch(1);
        UidTrafficStats.gate = new CountDownLatch(1);
        // The refresh runs on its own thread and blocks inside UidTrafficStats until gate opens.
        // arrived signals that it has got that far.
        Thread refresh = new Thread(queued.get(1));
        refresh.start();
        UidTrafficStats.arrived.await();
        try {
            Device.runFor(100);
            // While the refresh is halfway through, the screen still shows the first load's
            // complete one-app list.
            assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());
            assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        } finally {
            // Opened in finally, so the refresh thread is never left blocked when an assertion
            // fails.
            UidTrafficStats.gate.countDown();
        }
        refresh.join();

        // The screen is left before its load runs.
        tap(R.id.llAppUsage);
        tap(R.id.llHome);
        // This load runs after its screen has been replaced by Home. The app must stay on Home
        // without failing.
        queued.get(2).run();
        Device.runFor(100);
        assertTrue(body() instanceof HomeFragment);
    }

    @Test
    public void serviceEventsAndScreenViewsReachTheAppTracker() {
        // Cleared so that only this test's hits are searched.
        ShadowLog.clear();
        launch();
        Device.connect(true, false, "\"HomeNet\"");
        ShadowTrafficStats.setTotalRxBytes(1 << 20);
        ShadowTrafficStats.setTotalTxBytes(1 << 20);
        UpdateServiceTest.startUpdateService();
        tap(R.id.llAppUsage);
        // In the Measurement Protocol, &ec is the event category and &cd is the screen name.
        String hits = ShadowLog.getLogsForTag("GoogleAnalytics").toString();
        assertTrue(hits, hits.contains("&ec=Wi-Fi Service"));
        assertTrue(hits, hits.contains("&cd=AppDataUsages Fragment"));
    }

    @Test
    public void settingsSwitchesStartSavedAndSaveAndDriveTheOverlay() {
        // Notification starts off, so its switch must come up unchecked.
        Device.setSwitch(SwitchKey.SWITCH_NOTIFICATION, false);
        launch();
        // Creating the overlay service sets its static window manager and view, which the widget
        // switch uses when turned off.
        Robolectric.buildService(OverlayService.class).create();
        tap(R.id.llSetting);
        // Two taps are needed, because only every other settings tap opens the screen.
        tap(R.id.llSetting);
        View screen = body().getView();
        assertFalse(((Checkable) screen.findViewById(R.id.switchNotification)).isChecked());
        assertTrue(((Checkable) screen.findViewById(R.id.switchTotalData)).isChecked());

        // performClick toggles the switch, which fires its listener and saves at once.
        screen.findViewById(R.id.switchAutoRefresh).performClick();
        assertFalse(PreferenceHelper.isAutoRefreshEnabled());
        screen.findViewById(R.id.switchNotification).performClick();
        assertTrue(PreferenceHelper.isNotificationEnabled());

        // Drops the services recorded at launch, so the next stopped and started services come
        // from the widget switch.
        shadowOf(app).clearStartedServices();
        screen.findViewById(R.id.switchWidget).performClick();
        // Runs work that is already due without moving the clock.
        Device.runFor(0);
        assertFalse(PreferenceHelper.isWidgetEnabled());
        assertFalse(OverlayService.overlayView.isAttachedToWindow());
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screen.findViewById(R.id.switchWidget).performClick();
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rateShareAndEmailOpenTheirIntentsAndKeepTheTitle() {
        launch();
        // Each row starts an activity and leaves the title unchanged.
        tap(R.id.llRateApp);
        assertEquals(STORE + "manju.internetspeedmeter", nextStarted().getDataString());
        tap(R.id.llSuggestFriend);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=manju.internetspeedmeter"));
        tap(R.id.llEmailUs);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Home", title());

        onlyWebStore("manju.internetspeedmeter");
        tap(R.id.llRateApp);
        assertEquals("http://play.google.com/store/apps/details?id=manju.internetspeedmeter", nextStarted().getDataString());
    }

    /** Records launches before this one, the first of them that long ago. */
    private void launchedBefore(long launches, long firstLaunchAgo) {
        // Writes the counters that the rating prompt reads. commit writes them synchronously,
        // before the launch that follows.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - firstLaunchAgo).commit();
    }

    @Test
    public void rateDialogFromTheSeventhLaunchStopsOnceRated() {
        // Six earlier launches and a first launch three days ago make this the seventh launch,
        // past the wait, so the dialog shows.
        launchedBefore(6, 3 * DAY);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        // A five-star rating closes the dialog, shows a toast and opens the store listing.
        assertFalse(dialog.isShowing());
        assertEquals("Also give rating on playstore for making best.", ShadowToast.getTextOfLatestToast());
        assertEquals(STORE + "manju.internetspeedmeter", shadowOf(app).getNextStartedActivity().getDataString());

        launch();
        // Once the app is rated, no new dialog is made, so the latest dialog is still the first
        // one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogWaitsForLaunchesAndDaysAndAsksAgainLater() {
        // The sixth launch (five earlier), and then a seventh only one day after the first, both
        // show nothing. The prompt needs enough launches and enough days.
        launchedBefore(5, 3 * DAY);
        launch();
        launchedBefore(6, DAY);
        launch();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        launchedBefore(6, 3 * DAY);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ask me later closes the dialog, and the next launch asks again with a new dialog.
        dialog.findViewById(R.id.tv_ask_me_later).performClick();
        assertFalse(dialog.isShowing());
        launch();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);

        ((RatingBar) again.findViewById(R.id.ratingBar)).setRating(3);
        // A three-star rating closes the dialog with the thank-you toast.
        assertFalse(again.isShowing());
        assertEquals("Thanks for your valuable feedback", ShadowToast.getTextOfLatestToast());
    }
}
