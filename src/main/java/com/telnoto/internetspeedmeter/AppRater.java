/*
 * Counts app launches in a private preferences file and shows a rating dialog once the seventh
 * launch comes at least two days after the first recorded one. rateIfNeeded updates the counters
 * through an editor and passes that same editor to showRateDialog. This lets a star rating set the
 * opt-out flag, after which every later call returns at once. A rating of four or more sends the
 * user to the app's store page, and a lower rating only gets a thank-you toast.
 */
package com.telnoto.internetspeedmeter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import manju.internetspeedmeter.R;

public class AppRater {

    public static void rateIfNeeded(final Context context) {

        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        // Once the flag is set, nothing is counted or written again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // The count is raised before the threshold check, so the seventh call is the first that
        // can show the dialog.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        Long firstLaunchDate = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch is recorded yet, so the two-day window starts at the first
        // call.
        if (firstLaunchDate == 0) {
            firstLaunchDate = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunchDate);
        }
        if (launchCount >= 7) {
            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which is two days and still fits in an
            // int. For example, with a first launch at T and a seventh launch at T plus one day,
            // no dialog appears. The count keeps growing, so every launch after T plus two days
            // shows the dialog until it is rated.
            if (System.currentTimeMillis() >= firstLaunchDate + (2 * (24 * 60 * 60 * 1000))) {
                showRateDialog(context, editor);
            }
        }
        // showDialog returns without waiting for a rating, so the new count and first-launch date
        // are committed before any rating is given.
        editor.commit();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("Rate Internet Speed Meter");
        dialog.setContentView(R.layout.custom);


        TextView askMeLaterText = (TextView) dialog.findViewById(R.id.tv_ask_me_later);

        RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Once rated, the dialog is not shown again.
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                if (rating >= 4) {
                    Toast.makeText(context,"Also give rating on playstore for making best.",Toast.LENGTH_LONG).show();

                    String appPackageName = context.getPackageName();
                    try {
                        // The market scheme opens the store app. If no activity handles it,
                        // ActivityNotFoundException falls back to the store's web page.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {
                    Toast.makeText(context, "Thanks for your valuable feedback", Toast.LENGTH_SHORT).show();

                }
                dialog.dismiss();
            }
        });

        askMeLaterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog this way leaves dontshowagain unset, so the next qualifying
                // launch shows it again.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
