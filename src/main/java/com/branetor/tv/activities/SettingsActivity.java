/*
 * Reads both flags from SessionManager when the screen is created and writes each switch back the
 * moment it changes, with no separate save step. The register button stacks the sign-up screen
 * over this one.
 */
package com.branetor.tv.activities;

import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import com.branetor.tv.R;
import com.branetor.tv.managers.Screens;
import com.branetor.tv.managers.SessionManager;

/**
 * The two saved flags as switches, saved on each change, and the way to the sign-up screen.
 */
public class SettingsActivity extends BaseAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.lblSettings);
        SwitchCompat switchFullscreen = findViewById(R.id.switchFullscreen);
        SwitchCompat switchNotification = findViewById(R.id.switchNotification);
        // The saved values are applied before the listeners are attached, so setting them here
        // does not write them straight back. Fullscreen starts off and notifications on when
        // neither has been saved yet.
        switchFullscreen.setChecked(SessionManager.get().isFullscreenOn());
        switchNotification.setChecked(SessionManager.get().isNotificationOn());
        switchFullscreen.setOnCheckedChangeListener((button, checked) -> SessionManager.get().setFullscreen(checked));
        switchNotification.setOnCheckedChangeListener((button, checked) -> SessionManager.get().setOnOffNotification(checked));
        findViewById(R.id.btnRegister).setOnClickListener(view -> Screens.showCustomScreen(mActivity, RegistrationActivity.class));
    }
}
