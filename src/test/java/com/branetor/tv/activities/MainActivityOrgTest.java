/*
 * Runs MainActivityOrg against the replies that ApiTestBase serves and checks how its YouTube
 * player reacts to the fullscreen preference, rotation, back, and the player's initialisation
 * result. That result comes from the static YouTubePlayerView.serviceState, which every test
 * shares, so the @After method puts it back to SUCCESS.
 */
package com.branetor.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;

import com.branetor.tv.ApiTestBase;
import com.branetor.tv.R;
import com.branetor.tv.managers.SessionManager;
import com.branetor.tv.models.Setting;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivityOrg's YouTube player: its key, fullscreen, and initialisation failures. */
public class MainActivityOrgTest extends ApiTestBase {

    @After
    public void restoreService() {
        YouTubePlayerView.serviceState = YouTubeInitializationResult.SUCCESS;
    }

    /**
     * Serves a YouTube-type channel, then waits until the name label shows "News 24", the sign
     * that the reply has been applied to the screen.
     */
    private ActivityController<MainActivityOrg> loaded() {
        replies.put("/api/single_channel", json(channel("YouTube", "")));
        ActivityController<MainActivityOrg> controller = Robolectric.buildActivity(MainActivityOrg.class).setup();
        waitFor(() -> text(controller.get(), R.id.txtChannelName).equals("News 24"));
        return controller;
    }

    private static void waitForPlayer(MainActivityOrg activity, String shown) {
        waitFor(() -> findText(activity.findViewById(R.id.youtubeView), shown) != null);
    }

    /**
     * The preference starts the player fullscreen in sensor landscape. Back then leaves fullscreen
     * without finishing and asks for sensor portrait, and after that rotation alone switches
     * fullscreen on and off.
     */
    @Test
    public void fullscreenFromPreferenceAndRotation() {
        SessionManager.get().setFullscreen(true);
        ActivityController<MainActivityOrg> controller = loaded();
        MainActivityOrg activity = controller.get();
        waitForPlayer(activity, "YouTube video vid1 (fullscreen)");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        activity.onBackPressed();
        waitForPlayer(activity, "YouTube video vid1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // setQualifiers only changes the configuration; configurationChange is what delivers it to
        // the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        waitForPlayer(activity, "YouTube video vid1 (fullscreen)");
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        waitForPlayer(activity, "YouTube video vid1");
    }

    @Test
    public void initialisationFailures() {
        SessionManager.get().setInterstitialShown();
        // With this failure the screen shows a recovery dialog instead of playing.
        YouTubePlayerView.serviceState = YouTubeInitializationResult.SERVICE_MISSING;
        MainActivityOrg recoverable = loaded().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog recovery = ShadowDialog.getLatestDialog();
        assertTrue(recovery.isShowing());
        YouTubePlayerView.serviceState = YouTubeInitializationResult.SUCCESS;
        // The state is switched to SUCCESS before the result is delivered, so the retried
        // initialisation plays the first video.
        recoverable.onActivityResult(101, 0, null);
        waitForPlayer(recoverable, "YouTube video vid1");

        // The empty key is set both in the served settings and in the session, so it stays empty
        // whichever one the screen reads. The expected outcome is an error toast and no new
        // dialog, which the final equality checks.
        replies.put("/api/settings", json("{\"youtube_dev_api\":\"\"}"));
        SessionManager.get().setSettingModel(new Gson().fromJson("{\"youtube_dev_api\":\"\"}", Setting.class));
        loaded();
        waitFor(() -> recoverable.getString(R.string.error_player).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(recovery, ShadowDialog.getLatestDialog());
    }
}
