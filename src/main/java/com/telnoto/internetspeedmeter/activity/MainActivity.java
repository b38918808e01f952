/*
 * Hosts the app's drawer navigation. onCreate sets up ads, the toolbar and the FragmentDrawer,
 * registers itself as the drawer's NavigationListener, shows the home fragment and starts the
 * background services. Each drawer tap arrives in onItemSelected and goes to displayFragment. That
 * method either swaps a fragment into container_body and retitles the toolbar, or, for positions 5
 * to 7, launches an external intent. The settings entry alternates with an interstitial ad through
 * canShowInterstitial, and the interstitial requests a new ad each time it is closed.
 */
package com.telnoto.internetspeedmeter.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telnoto.internetspeedmeter.AppRater;
import com.telnoto.internetspeedmeter.InterstitialAdHelper;
import com.telnoto.internetspeedmeter.Service.OverlayService;
import com.telnoto.internetspeedmeter.Service.UpdateServiceDemo;
import com.telnoto.internetspeedmeter.preferences.PreferenceHelper;

import manju.internetspeedmeter.R;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.NavigationListener {


    private static String TAG = MainActivity.class.getSimpleName();
    private Toolbar toolbar;
    private FragmentDrawer drawerFragment;
    private AdRequest adRequest;
    /**
     * True when the next settings tap may show the interstitial instead of the settings screen.
     */
    private boolean canShowInterstitial = true;
    InterstitialAd interstitialAd;
    // display fragment based on item position
    private void displayFragment(int position) {
        String title = getString(R.string.app_name);
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                title = getString(R.string.title_home);
                break;
            case 1:
                fragment = new DataUsagesMonthlyFragment();
                title = getString(R.string.title_data_usages_monthly);
                break;
            case 2:
                fragment = new AppDataUsageFragment();
                title = getString(R.string.title_app_data_usage);
                break;
            case 4:
                // With an ad loaded, one settings tap shows the ad and clears the flag, and the
                // next tap opens settings and sets it again. If no ad is loaded, settings opens
                // directly.
                if (interstitialAd.isLoaded() && canShowInterstitial) {
                    interstitialAd.show();
                    canShowInterstitial = false;
                } else {
                    fragment = new SettingFragment();
                    title = getString(R.string.title_setting);
                    canShowInterstitial = true;
                }

                break;
            case 5:
                rateApp();
                break;
            case 6:
                shareApp();
                break;
            case 7:
                sendFeedbackEmail();
                break;


        }

        // A null fragment means the tap launched something external or matched no case, so the
        // current screen is kept.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();
            // set the toolbar title
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Called at startup and from onAdClosed, so a new interstitial is requested after each one is
     * dismissed.
     */
    private void loadInterstitialAd() {

        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(interstitialRequest);
    }

    // start the background update service, and the floating widget while it is enabled
    private void startUpdateService() {
        startService(new Intent(this, UpdateServiceDemo.class));
        // The overlay service starts only while the widget preference is on; this method never
        // stops it.
        if (PreferenceHelper.isWidgetEnabled()) {
            startService(new Intent(this, OverlayService.class));
        }
    }

    // Rate Our App
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK open it in a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    @Override
    public void onItemSelected(View v, int position) {
        displayFragment(position);
    }

    public void sendFeedbackEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(
                Intent.EXTRA_EMAIL,
                new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, "");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // createChooser lets the user pick the sending app each time instead of using a default.
        startActivity(Intent.createChooser(i, "Send email..."));

    }


    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareText = "Hey, Download the Internet Speed Meter App - https://play.google.com/store/apps/details?id=" + this.getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppRater.rateIfNeeded(this);
        InterstitialAdHelper.loadInterstitial(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
        adRequest = new AdRequest.Builder().addTestDevice(
                "")
                .build();
        final AdView adView = (AdView) findViewById(R.id.ad_main_act);

        adView.loadAd(adRequest);
        // The banner stays hidden until onAdLoaded makes it visible, so no empty ad space shows
        // while it loads or if it fails.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        // initialise Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initialise Navigation Drawer
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setNavigationListener(this);
        // HomeFragment is shown on every onCreate, including a re-creation after a configuration
        // change.
        displayFragment(0);


        // Start update Service to update the data
        startUpdateService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        // Both items are consumed without any action; other ids go to the default handling.
        if (id == R.id.action_settings || id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
