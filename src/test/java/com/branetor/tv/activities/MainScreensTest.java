/*
 * Runs each shared behaviour once on MainActivity and once on MainActivityOrg by looping over
 * SCREENS. API replies are set per case through ApiTestBase's replies map, and sent requests are
 * read back through count(). A reply stays in the map until it is replaced. Each case therefore
 * sets the reply it needs before starting a screen, and some starts rely on the reply left by the
 * case before.
 */
package com.branetor.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.branetor.tv.ApiTestBase;
import com.branetor.tv.R;
import com.branetor.tv.managers.SessionManager;
import com.branetor.tv.views.spinner.NiceSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The jobs that MainActivity and MainActivityOrg share, each run on both screens. */
public class MainScreensTest extends ApiTestBase {

    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(MainActivity.class, MainActivityOrg.class);

    private Activity loaded(Class<? extends Activity> screen) {
        Activity activity = start(screen);
        waitFor(() -> text(activity, R.id.txtChannelName).equals("News 24"));
        return activity;
    }

    /**
     * Both screens show the count label as "1.5K" and both link names in the spinner; only
     * MainActivity renders the description HTML into a WebView. Each load sends one channel
     * request carrying the API key, so two are counted.
     */
    @Test
    public void loadsTheChannel() {
        replies.put("/api/single_channel", json(channel("YouTube", "")));
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = loaded(screen);
            assertEquals("1.5K", text(activity, R.id.txtChannelCount));
            NiceSpinner spinner = activity.findViewById(R.id.nice_spinner);
            assertEquals("Link A", spinner.getAdapter().getItem(0));
            assertEquals("Link B", spinner.getAdapter().getItem(1));
            if (activity instanceof MainActivity) {
                WebView description = activity.findViewById(R.id.txtDescription);
                assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<b>Live</b>"));
            }
        }
        assertEquals(2, count("/api/single_channel?api_key=branetor-local-key"));
    }

    @Test
    public void errorViewsRetry() {
        for (Class<? extends Activity> screen : SCREENS) {
            // Three bodies each lead to the no-item view with the main container hidden: status
            // "0" with an empty posts list, status "1" with no posts, and a bare JSON null.
            for (String failure : new String[]{"{\"status\":\"0\",\"posts\":[]}", "{\"status\":\"1\"}", "null"}) {
                replies.put("/api/single_channel", json(failure));
                Activity activity = start(screen);
                waitFor(() -> activity.findViewById(R.id.layoutNoItem).getVisibility() == View.VISIBLE);
                assertEquals(View.GONE, activity.findViewById(R.id.mainContainer).getVisibility());
            }
            // This start still gets the last failure, "null", so the no-item view comes up; the
            // good reply is served only before the retry click.
            Activity activity = start(screen);
            waitFor(() -> activity.findViewById(R.id.layoutNoItem).isShown());
            replies.put("/api/single_channel", json(channel("YouTube", "")));
            activity.findViewById(R.id.layoutNoItemFound).performClick();
            waitFor(() -> text(activity, R.id.txtChannelName).equals("News 24"));

            replies.put("/api/single_channel", json("{\"status\":\"1\"}"));
            // Clearing the active network makes the screen show the failed layout with the
            // no-internet text. The network is put back before the retry click, which then loads
            // the channel.
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Activity offline = start(screen);
            waitFor(() -> offline.findViewById(R.id.layoutFailed).isShown());
            assertEquals(offline.getString(R.string.no_internet_text), text(offline, R.id.failedMessage));
            shadowOf(connectivity).setActiveNetworkInfo(network);
            replies.put("/api/single_channel", json(channel("YouTube", "")));
            offline.findViewById(R.id.layoutNoConnection).performClick();
            waitFor(() -> text(offline, R.id.txtChannelName).equals("News 24"));
        }
    }

    @Test
    public void switchLinkAndCount() {
        replies.put("/api/single_channel", json(channel("YouTube", "")));
        for (Class<? extends Activity> screen : SCREENS) {
            // Clearing the recorded requests makes each screen's counts start from zero.
            requests.clear();
            Activity activity = loaded(screen);
            // Loading reports a view of link one together with the channel type. Switching to
            // index 1 reports link two and plays the second link's playlist.
            waitFor(() -> count("/api/link_count api_key=branetor-local-key&link_one=1&link_two=0&channel_type=YouTube") == 1);
            // The label shows the count known before the reply: the channel's, then the reply's.
            assertEquals("1.5K", text(activity, R.id.txtChannelCount));
            ((NiceSpinner) activity.findViewById(R.id.nice_spinner)).setSelection(1);
            waitFor(() -> count("/api/link_count api_key=branetor-local-key&link_one=0&link_two=1") == 1);
            waitFor(() -> findText(activity.findViewById(R.id.youtubeView), "YouTube playlist vid2") != null);
            waitFor(() -> text(activity, R.id.txtChannelCount).equals("7"));
        }
    }

    /**
     * Each screen gets three settings replies: a forced update whose No finishes the screen, an
     * optional one whose No only closes the dialog, and a forced flag with version code 1 that
     * shows no dialog.
     */
    @Test
    public void forcedUpdateDialog() {
        replies.put("/api/single_channel", json(channel("YouTube", "")));
        for (Class<? extends Activity> screen : SCREENS) {
            replies.put("/api/settings", json("{\"force_update\":1,\"force_version_code\":2,\"force_title\":\"Update now\","
                    + "\"force_message\":\"New version\",\"force_yes_button\":\"Yes\",\"force_no_button\":\"No\",\"force_apk_link\":\"\"}"));
            Activity forced = start(screen);
            waitForText(forced, "New version");
            // With an empty apk link, Yes opens the store page for the app's package, and the
            // dialog stays up, so No can still be pressed.
            waitForText(forced, "Yes").performClick();
            Intent store = shadowOf(forced).getNextStartedActivity();
            assertEquals("https://play.google.com/store/apps/details?id=com.branetor.tv", store.getDataString());
            waitForText(forced, "No").performClick();
            assertTrue(forced.isFinishing());

            replies.put("/api/settings", json("{\"force_update\":0,\"force_version_code\":2,\"force_title\":\"Update now\","
                    + "\"force_message\":\"New version\",\"force_yes_button\":\"Yes\",\"force_no_button\":\"No\",\"force_apk_link\":\"http://localhost:8484/app.apk\"}"));
            Activity optional = start(screen);
            waitForText(optional, "Yes").performClick();
            // A non-empty apk link is opened instead of the store page.
            assertEquals("http://localhost:8484/app.apk", shadowOf(optional).getNextStartedActivity().getDataString());
            waitForText(optional, "No").performClick();
            // The message vanishing shows that No dismissed the dialog.
            waitFor(() -> findText(optional.getWindow().getDecorView(), "New version") == null);
            assertTrue(!optional.isFinishing());

            replies.put("/api/settings", json("{\"force_update\":1,\"force_version_code\":1,\"force_message\":\"New version\"}"));
            Activity current = loaded(screen);
            // The idle after the settings are stored runs anything the reply posted, so a dialog
            // would already be up by the time of the assertion.
            waitFor(() -> SessionManager.get().getSettingModel().getForce_version_code() == 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(findText(current.getWindow().getDecorView(), "New version"));
        }
    }

    /**
     * Back once shows the exit hint in yellow and keeps the screen; back again finishes it. The
     * landscape change is still delivered to the finishing activity and must leave the bottom ad
     * view gone.
     */
    @Test
    public void backTwiceExitsAndLandscapeHidesAds() {
        replies.put("/api/single_channel", json(channel("Streaming", "")));
        for (Class<? extends Activity> screen : SCREENS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Activity activity = controller.get();
            waitFor(() -> text(activity, R.id.txtChannelName).equals("News 24"));
            activity.onBackPressed();
            TextView hint = (TextView) waitForText(activity, activity.getString(R.string.press_again_to_exit));
            assertEquals(Color.YELLOW, hint.getCurrentTextColor());
            assertTrue(!activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());

            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
            assertEquals(View.GONE, activity.findViewById(R.id.adsBottomView).getVisibility());
            RuntimeEnvironment.setQualifiers("+port");
        }
    }

    /**
     * The settings menu item starts SettingsActivity, and the channel image starts the same screen
     * class again with FLAG_ACTIVITY_CLEAR_TASK set.
     */
    @Test
    public void menuOpensSettingsAndImageReopens() {
        replies.put("/api/single_channel", json(channel("YouTube", "")));
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = loaded(screen);
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.setting, 0);
            assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.imgChannel).performClick();
            Intent reopen = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getName(), reopen.getComponent().getClassName());
            assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
    }
}
