/*
 * Checks MainActivity's playback against served replies: the channel type picks ExoPlayer, the
 * YouTube view or an embedded WebView. The tests then work the player's controls, its fullscreen
 * button, and the WebView's fullscreen and back handling. Media requests are answered by a short
 * WAV that serveMedia registers before every test under two paths, so both of the channel's links
 * can be played.
 */
package com.branetor.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.branetor.tv.ApiTestBase;
import com.branetor.tv.R;
import com.branetor.tv.managers.SessionManager;
import com.branetor.tv.views.spinner.NiceSpinner;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/** MainActivity's three play paths, its player controls and its WebView fullscreen. */
public class MainActivityTest extends ApiTestBase {

    @Before
    public void serveMedia() {
        // One second of silence as 8 kHz 16-bit mono WAV, enough for ExoPlayer to map a track.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The data length of 16000 bytes is 8000 samples a second times 2 bytes for one second;
        // the byte-rate field repeats the same figure.
        wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(16000);
        // One response object serves both paths.
        MockResponse media = new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(wav.array()));
        replies.put("/one", media);
        replies.put("/two", media);
    }

    /**
     * Serves a channel of the given type and waits for "News 24" in the name label, so the
     * returned screen has already applied the reply.
     */
    private MainActivity loaded(String type) {
        replies.put("/api/single_channel", json(channel(type, "")));
        MainActivity activity = start(MainActivity.class);
        waitFor(() -> text(activity, R.id.txtChannelName).equals("News 24"));
        return activity;
    }

    private static String mediaUri(MainActivity activity) {
        Player player = ((PlayerView) activity.findViewById(R.id.exoPlayerView)).getPlayer();
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * Streaming plays the first link with playWhenReady set, and choosing index 1 in the spinner
     * moves it to the second link. YouTube shows its first video in the YouTube view. Page loads
     * the first link into the WebView and keeps the player hidden.
     */
    @Test
    public void playsByChannelType() {
        MainActivity streaming = loaded("Streaming");
        PlayerView playerView = streaming.findViewById(R.id.exoPlayerView);
        assertTrue(playerView.isShown());
        assertEquals("http://localhost:8484/one", mediaUri(streaming));
        assertTrue(playerView.getPlayer().getPlayWhenReady());
        // Switching while paused releases the old player and its playback thread.
        Thread oldPlayback = ((ExoPlayer) playerView.getPlayer()).getPlaybackLooper().getThread();
        streaming.findViewById(R.id.exo_pause).performClick();
        ((NiceSpinner) streaming.findViewById(R.id.nice_spinner)).setSelection(1);
        waitFor(() -> mediaUri(streaming).equals("http://localhost:8484/two"));
        // The end of the old playback looper's thread is what shows that the previous player was
        // released.
        waitFor(() -> !oldPlayback.isAlive());

        MainActivity youTube = loaded("YouTube");
        waitFor(() -> findText(youTube.findViewById(R.id.youtubeView), "YouTube video vid1") != null);

        MainActivity page = loaded("Page");
        WebView webView = page.findViewById(R.id.embeddedWebView);
        assertEquals("http://localhost:8484/one", shadowOf(webView).getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.exoPlayerView).isShown());
    }

    @Test
    public void playerControls() {
        MainActivity activity = loaded("Streaming");
        Player player = ((PlayerView) activity.findViewById(R.id.exoPlayerView)).getPlayer();
        for (int hidden : new int[]{R.id.fwd, R.id.rew, R.id.exo_playback_speed}) {
            assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
        }
        activity.findViewById(R.id.exo_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        activity.findViewById(R.id.exo_play).performClick();
        assertTrue(player.getPlayWhenReady());

        View tracks = activity.findViewById(R.id.exo_track_selection_view);
        // The click is repeated on each poll until the track dialog exists; it is found by the tag
        // "null" under which it is added.
        waitFor(() -> {
            tracks.performClick();
            return activity.getSupportFragmentManager().findFragmentByTag("null") != null;
        });
        // A click while the dialog is open must not add a second fragment, which the count of 1
        // confirms.
        tracks.performClick();
        waitFor(() -> true);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("null")).dismiss();
        // After dismiss, the fragment must be gone before the next click, and that click has to
        // open the dialog again.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
        tracks.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("null") != null);

        // In portrait the button enters fullscreen: the app bar hides, sensor landscape is
        // requested and FLAG_FULLSCREEN is set. Pressed again under landscape qualifiers, it
        // brings the app bar back.
        activity.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.appbar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        RuntimeEnvironment.setQualifiers("+land");
        activity.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbar).getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
    }

    @Test
    public void webViewFullscreenThenHistoryOnBack() {
        MainActivity activity = loaded("Page");
        WebView webView = activity.findViewById(R.id.embeddedWebView);
        // The shadow returns the screen's WebChromeClient, so calling onShowCustomView acts like
        // the page asking for fullscreen.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onShowCustomView(new View(activity), () -> { });
        assertEquals(View.GONE, activity.findViewById(R.id.appbar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The first back only leaves the custom-view fullscreen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbar).getVisibility());
        shadowOf(webView).setCanGoBack(true);
        // With history present, only one of the two presses reaches goBack, and neither one
        // finishes the screen.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    /**
     * With the preference on, the Streaming and Page paths start with the app bar hidden, and
     * YouTube starts with its fullscreen label.
     */
    @Test
    public void fullscreenPreferenceStartsEachPathFullscreen() {
        SessionManager.get().setFullscreen(true);
        assertEquals(View.GONE, loaded("Streaming").findViewById(R.id.appbar).getVisibility());
        assertEquals(View.GONE, loaded("Page").findViewById(R.id.appbar).getVisibility());
        MainActivity youTube = loaded("YouTube");
        waitFor(() -> findText(youTube.findViewById(R.id.youtubeView), "YouTube video vid1 (fullscreen)") != null);
    }
}
