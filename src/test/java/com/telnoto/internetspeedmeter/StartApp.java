/*
 * Runs the whole app once inside Robolectric. It sets a Wi-Fi network and traffic counters,
 * launches MainActivity through its launcher intent, then creates and starts every service the app
 * asked for, because Robolectric only records service starts. Five one-second looper steps with
 * growing counters let the update ticks run. Then the visible texts of the window and the overlay
 * are printed, and the window is drawn into a bitmap. Native graphics mode and a fixed screen size
 * make that bitmap a real rendering at a known size.
 */
package com.telnoto.internetspeedmeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnoto.internetspeedmeter.Service.OverlayService;
import com.telnoto.internetspeedmeter.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): opens the app as Android's launcher
 * does, plays the device's part (a Wi-Fi network, traffic counters growing each second, the
 * services the app starts), then prints the screen's texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.connect(true, false, "\"HomeNet\"");
        // Counters start at 50 MiB received and 10 MiB sent, so the first tick's growth is
        // measured from there.
        int rx = 50 << 20, tx = 10 << 20;
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The loop runs until no recorded start is left, so a start recorded while an earlier
        // service is being created is handled too.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            // Each service is created and then given one start command with flags 0 and start id
            // 1.
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            System.out.println("Service running: " + type.getSimpleName());
        }
        for (int second = 1; second <= 5; second++) {
            // The growth rises each second. In the fifth second the counters grow by 1500 KiB
            // received and 200 KiB sent.
            ShadowTrafficStats.setTotalRxBytes(rx += second * 300 * 1024);
            ShadowTrafficStats.setTotalTxBytes(tx += second * 40 * 1024);
            Device.runFor(1000);
        }

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        View screen = activity.getWindow().getDecorView();
        printTexts("Screen", screen);
        // Reads OverlayService's static view, which was set when the loop above created that
        // service.
        printTexts("Overlay", OverlayService.overlayView);

        // The size comes from the laid-out decor view. The 360x640 dp xhdpi qualifier gives
        // 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target/ is relative to the working directory, which is the project root when run through
        // Maven.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(String where, View view) {
        // Hidden and gone views are skipped along with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces, so each text prints on one line. Text views with empty
            // text print nothing.
            System.out.println(where + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(where, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
