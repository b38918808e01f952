/*
 * Builds the navigation drawer's content. onCreateView inflates eight item rows and registers this
 * fragment as the click listener for all of them. onClick maps each row's id to a fixed position
 * from 0 to 7, passes it to the NavigationListener, then closes the drawer. The host must call
 * setUp, which wires an ActionBarDrawerToggle to the DrawerLayout and toolbar, and
 * setNavigationListener before any row is tapped, because onClick uses both drawerLayout and
 * navigationListener. The toggle also fades the toolbar while the drawer slides and makes the
 * activity recreate its options menu when the drawer opens or closes.
 */
package com.telnoto.internetspeedmeter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import manju.internetspeedmeter.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class FragmentDrawer extends Fragment implements View.OnClickListener {

    private static String TAG = FragmentDrawer.class.getSimpleName();

    private DrawerLayout drawerLayout;
    private View drawerView;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * One LinearLayout per drawer row; their ids decide the position reported in onClick.
     */
    private LinearLayout homeItem, dataUsageItem, appUsageItem, dataAnalysisItem, settingItem, rateAppItem, suggestFriendItem, emailItem;
    private NavigationListener navigationListener;

    // set drawer items listeners
    private void setItemListeners() {
        homeItem.setOnClickListener(this);
        dataUsageItem.setOnClickListener(this);
        appUsageItem.setOnClickListener(this);
        dataAnalysisItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        rateAppItem.setOnClickListener(this);
        suggestFriendItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {

        // The fragment's own container view in the activity; closeDrawer needs it to tell which
        // drawer to close.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // invalidateOptionsMenu makes the activity recreate its options menu, here and
                // again on close.
                getActivity().invalidateOptionsMenu();

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // slideOffset goes from 0 when closed to 1 when open, so alpha goes from 1 down to
                // 0.5; halfway open gives 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        // The toggle receives the drawer events, so its icon animates and the overridden callbacks
        // above run.
        this.drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so that it runs after the pending layout work, when the
        // DrawerLayout's open or closed state is settled and the toggle icon can match it.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

    }

    public void setNavigationListener(NavigationListener listener) {
        this.navigationListener = listener;
    }

    @Override
    public void onClick(View v) {
        // on item clicked fire {@link NavigationListener#onItemSelected} listener
        switch (v.getId()) {
            case R.id.llHome:
                navigationListener.onItemSelected(v, 0);
                drawerLayout.closeDrawer(drawerView);
                break;
            case R.id.llDataUsage:
                navigationListener.onItemSelected(v, 1);
                drawerLayout.closeDrawer(drawerView);
                break;
            case R.id.llAppUsage:
                navigationListener.onItemSelected(v, 2);
                drawerLayout.closeDrawer(drawerView);
                break;
            case R.id.llDataAnalysis:
                navigationListener.onItemSelected(v, 3);
                drawerLayout.closeDrawer(drawerView);
                break;
            case R.id.llSetting:
                navigationListener.onItemSelected(v, 4);
                drawerLayout.closeDrawer(drawerView);
                break;
            case R.id.llRateApp:
                navigationListener.onItemSelected(v, 5);
                drawerLayout.closeDrawer(drawerView);
                break;
            case R.id.llSuggestFriend:
                navigationListener.onItemSelected(v, 6);
                drawerLayout.closeDrawer(drawerView);
                break;
            case R.id.llEmailUs:
                navigationListener.onItemSelected(v, 7);
                drawerLayout.closeDrawer(drawerView);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // initialise drawer items
        homeItem = (LinearLayout) view.findViewById(R.id.llHome);
        dataUsageItem = (LinearLayout) view.findViewById(R.id.llDataUsage);
        appUsageItem = (LinearLayout) view.findViewById(R.id.llAppUsage);
        dataAnalysisItem = (LinearLayout) view.findViewById(R.id.llDataAnalysis);
        settingItem = (LinearLayout) view.findViewById(R.id.llSetting);
        rateAppItem = (LinearLayout) view.findViewById(R.id.llRateApp);
        suggestFriendItem = (LinearLayout) view.findViewById(R.id.llSuggestFriend);
        emailItem = (LinearLayout) view.findViewById(R.id.llEmailUs);

        // set items listeners
        setItemListeners();

        return view;
    }

    // navigation item click listener
    public static interface NavigationListener {
        public void onItemSelected(View v, int position);
    }

}
