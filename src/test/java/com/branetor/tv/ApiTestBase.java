/*
 * Base for Robolectric tests that talk to a local MockWebServer. Before each test, the server
 * starts on port 8484 with default settings, link count and push token replies. Each request is
 * logged as path plus body, while its reply is looked up by path alone. Subclasses change replies
 * before starting a screen with start, then use waitFor, waitForText and count to check what
 * appeared and what was sent.
 */
package com.branetor.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Tests against a MockWebServer at the app's server address; replies are set per path. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    protected final MockWebServer server = new MockWebServer();
    /**
     * Keyed by encoded path without the query, so a GET carrying api_key still matches its entry.
     * A ConcurrentHashMap is used because the server's own thread reads it.
     */
    protected final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    /** Each request as "path body", in order. */
    protected final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        replies.put("/api/settings", json("{\"force_version_code\":0,\"youtube_dev_api\":\"key\"}"));
        replies.put("/api/link_count", json("{\"status\":\"0\",\"data\":{\"total_count\":7}}"));
        replies.put("/api/push_token", json("{\"status\":\"0\"}"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes the query string, so a GET is logged as its path and query
                // followed by a space and an empty body.
                requests.add(request.getPath() + " " + request.getBody().readUtf8());
                MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
                // Any path without a reply gets a 404, which the app receives as an error status
                // with no body.
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        // The fixed port matches the localhost:8484 URLs that channel() writes into its JSON.
        server.start(8484);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    protected static String channel(String type, String extra) {
        // extra is pasted just before the post's closing brace, so it must begin with a comma
        // followed by more fields. total_count 1500 formats as "1.5K".
        return "{\"status\":\"0\",\"posts\":[{\"channel_name\":\"News 24\",\"channel_type\":\"" + type + "\","
                + "\"channel_url\":\"http://localhost:8484/one\",\"channel_url_two\":\"http://localhost:8484/two\","
                + "\"channel_video_id\":\"vid1\",\"channel_video_id_two\":\"vid2\",\"channel_type_1\":\"video\","
                + "\"channel_type_2\":\"list\",\"link1_label\":\"Link A\",\"link2_label\":\"Link B\","
                + "\"channel_description\":\"<b>Live</b>\",\"total_count\":1500" + extra + "}]}";
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown view whose text is exactly the given one, or null. */
    protected static View findText(View view, String text) {
        // A hidden view and all its children never match, so text in a gone layout is ignored.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected static View waitForText(Activity activity, String text) {
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        // Searched again because waitFor returns no value.
        return findText(activity.getWindow().getDecorView(), text);
    }

    protected long count(String request) {
        // Prefix match, so count("/api/settings") counts every settings request whatever its
        // query.
        return requests.stream().filter(r -> r.startsWith(request)).count();
    }

    /** Runs the main looper until the condition holds, or fails after five seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            // Idling advances the paused main looper so posted callbacks run, and the sleep gives
            // OkHttp's threads real time. 5000 ms at about 20 ms a round allows roughly 250
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
