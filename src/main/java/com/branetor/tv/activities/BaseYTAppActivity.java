package com.branetor.tv.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.branetor.tv.utils.Utils;

/**
 * Base of the screens that host a YouTubePlayerView, which needs the player API's own activity.
 */
public class BaseYTAppActivity extends YouTubeBaseActivity {

    /**
     * Same object as this, kept for callbacks as in BaseAppActivity.
     */
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    public void setImmersionBarTheme() {
        Utils.setStatusBarColor(this);
    }
}
