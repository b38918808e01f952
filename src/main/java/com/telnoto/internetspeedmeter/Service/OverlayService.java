/*
 * Shows a floating window over other apps with the current download and upload speeds, refreshed
 * once a second from the static values that UpdateServiceDemo publishes. Setup builds the window
 * parameters, inflates the layout, starts the refresh loop on a Handler and adds the view to the
 * WindowManager. A touch listener then lets the user drag the window. The window manager and view
 * are public static fields, so other code reaches the same overlay, and onDestroy stops the
 * refresh loop.
 */
package com.telnoto.internetspeedmeter.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import manju.internetspeedmeter.R;

public class OverlayService extends Service {


    /**
     * The touch listener moves the window by changing x and y in this object.
     */
    private static WindowManager.LayoutParams layoutParams;

    public static WindowManager windowManager;

    public static View overlayView;

    private LinearLayout overlayLayout;

    private LayoutInflater inflater;

    private TextView downloadText;

    private TextView uploadText;

    private int interval;

    private Handler handler;

    private NotificationManager notificationManager;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    private void initService() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // TYPE_SYSTEM_ALERT places the window above other apps. FLAG_NOT_FOCUSABLE keeps key input
        // with the app beneath, and FLAG_NOT_TOUCH_MODAL lets touches outside the view pass
        // through.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        handler = new Handler();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        overlayView = inflater.inflate(R.layout.service_overlay, null);
        downloadText = (TextView) overlayView.findViewById(R.id.tvDownload);
        uploadText = (TextView) overlayView.findViewById(R.id.tvUpload);

        overlayLayout = (LinearLayout) overlayView.findViewById(R.id.llOverLayWidget);
        overlayLayout.setLongClickable(true);
        overlayLayout.setClickable(true);
        // The post happens before addView, but the first run only comes on a later pass of the
        // main looper, after the view has been added.
        handler.post(updateRunnable);
        windowManager.addView(overlayView, layoutParams);

        try {
            // Drag the overlay around by moving it with the finger
            overlayLayout.setOnTouchListener(new View.OnTouchListener() {
                private WindowManager.LayoutParams params = layoutParams;
                private int startX, startY;
                private float touchX, touchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // On press it records the window's position and the finger's raw
                            // position, and ACTION_MOVE adds the finger's travel to that start.
                            // For example, a window at (100,200) pressed at (150,300), with the
                            // finger moved to (170,280), goes to (120,180).
                            startX = params.x;
                            startY = params.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) (event.getRawX() - touchX);
                            int y = (int) (event.getRawY() - touchY);
                            params.x = startX + x;
                            params.y = startY + y;
                            windowManager.updateViewLayout(overlayView, params);
                            break;
                        case MotionEvent.ACTION_OUTSIDE:
                            break;
                        case MotionEvent.ACTION_UP:
                    }
                    // Returning false lets the view's own touch handling run as well. Because the
                    // layout is clickable, that handling claims ACTION_DOWN, which keeps the MOVE
                    // events coming to this listener.
                    return false;
                }
            });
        }catch (Exception ignored){

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service if it is killed. onCreate then
        // builds and adds a fresh overlay.
        return START_STICKY;
    }

    // The view itself is removed by SettingFragment when the widget is switched off.
    @Override
    public void onDestroy() {
        // Without this the runnable would keep posting itself after the service is gone.
        handler.removeCallbacks(updateRunnable);
        super.onDestroy();
    }

    // Refreshes the overlay speeds every second
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reads the static fields written by UpdateServiceDemo.publishSpeeds, which hold
                // whole KB per tick and stay 0 until that service publishes.
                downloadText.setText(UpdateServiceDemo.getDownloadKb() + "KB/S");
                uploadText.setText(UpdateServiceDemo.getUploadKb() + "KB/S");


            } catch (Exception e) {
                e.printStackTrace();
            }
            interval = 1000;
            // Reschedules itself every 1000 ms until onDestroy removes it.
            handler.postDelayed(updateRunnable, interval);
        }
    };

}
