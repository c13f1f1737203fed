/*
 * Starts MainActivity and then MainActivityOrg against one canned single_channel reply, and checks
 * their startup work: the push token is sent on the first start only, the banner shows on both,
 * and the interstitial dialog shows on the first only.
 */
package com.branetor.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import com.branetor.tv.ApiTestBase;
import com.branetor.tv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.push.PushService;

/** The push token check and the ads that each main screen starts. */
public class StartupServicesTest extends ApiTestBase {

    @Test
    public void pushTokenIsSentOnceThenNotAgain() {
        replies.put("/api/single_channel", json(channel("YouTube", "")));
        MainActivity first = start(MainActivity.class);
        String token = PushService.getToken(first);
        // The stub PushService keeps one token per install in shared preferences, so this reads
        // back the same token the app sent.
        waitFor(() -> count("/api/push_token api_key=branetor-local-key&token=" + token) == 1);
        start(MainActivityOrg.class);
        // Waiting for the second start's channel and link_count calls makes the push_token count
        // below be checked after that start, not before it could send.
        waitFor(() -> count("/api/single_channel") == 2);
        waitFor(() -> count("/api/link_count") == 2);
        assertEquals(1, count("/api/push_token"));
    }

    @Test
    public void bannerAlwaysAndInterstitialOnTheFirstStartOnly() {
        replies.put("/api/single_channel", json(channel("YouTube", "")));
        MainActivity first = start(MainActivity.class);
        assertNotNull(findText(first.findViewById(R.id.adsBottomView), "Ad"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clearing the first start's dialog lets the null check below see only what the second
        // start shows.
        ShadowAlertDialog.reset();
        MainActivityOrg second = start(MainActivityOrg.class);
        assertEquals(1, ((ViewGroup) second.findViewById(R.id.adsBottomView)).getChildCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
