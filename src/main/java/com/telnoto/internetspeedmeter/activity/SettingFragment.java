/*
 * Binds five SwitchCompat views to PreferenceHelper switch keys. onCreateView reads each saved
 * value, and bindSwitch sets the switch's checked state before attaching its listener, so showing
 * the saved state saves nothing. Every flip writes a map holding just that key through
 * PreferenceHelper.saveSwitches. For the widget key, the flip also starts OverlayService, or
 * removes the overlay view through OverlayService's static window manager and then stops the
 * service.
 */
package com.telnoto.internetspeedmeter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.telnoto.internetspeedmeter.Service.OverlayService;
import com.telnoto.internetspeedmeter.preferences.PreferenceHelper;
import com.telnoto.internetspeedmeter.preferences.PreferenceHelper.SwitchKey;

import java.util.Collections;

import manju.internetspeedmeter.R;

/**
 * One switch per preference. Each starts at its saved value and saves its key when flipped; the
 * widget switch also starts or removes the floating overlay.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        bindSwitch(rootView, R.id.switchWidget, SwitchKey.SWITCH_WIDGET, PreferenceHelper.isWidgetEnabled());
        bindSwitch(rootView, R.id.switchNotification, SwitchKey.SWITCH_NOTIFICATION, PreferenceHelper.isNotificationEnabled());
        bindSwitch(rootView, R.id.switchAutoRefresh, SwitchKey.SWITCH_AUTO_REFRESH, PreferenceHelper.isAutoRefreshEnabled());
        bindSwitch(rootView, R.id.switchTotalData, SwitchKey.SWITCH_TOTAL_DATA_USED, PreferenceHelper.isTotalDataUsedEnabled());
        bindSwitch(rootView, R.id.switchWifiName, SwitchKey.SWITCH_WIFI_NAME, PreferenceHelper.isWifiNameEnabled());
        return rootView;
    }

    private void bindSwitch(View rootView, int switchId, final SwitchKey key, boolean enabled) {
        SwitchCompat switchView = (SwitchCompat) rootView.findViewById(switchId);
        // The switch is checked before the listener is attached. In the other order, setChecked
        // would fire onCheckedChanged during creation, which would save the value and, for the
        // widget, start the overlay.
        switchView.setChecked(enabled);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved through the context PreferenceHelper reads the switches from.
                PreferenceHelper.saveSwitches(PreferenceHelper.APP_CONTEXT, Collections.singletonMap(key, isChecked));
                // Only the widget switch does more than save. Its preference is written before the
                // service is started or stopped.
                if (key == SwitchKey.SWITCH_WIDGET) {
                    Intent overlayIntent = new Intent(getActivity(), OverlayService.class);
                    if (isChecked) {
                        getActivity().startService(overlayIntent);
                    } else {
                        // This uses OverlayService's static windowManager and overlayView, so both
                        // must already be set by a created OverlayService. The view is taken off
                        // the window before the service is stopped.
                        OverlayService.windowManager.removeView(OverlayService.overlayView);
                        getActivity().stopService(overlayIntent);
                    }
                }
            }
        });
    }
}
