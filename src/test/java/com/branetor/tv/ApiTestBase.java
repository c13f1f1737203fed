package com.branetor.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Tests against a MockWebServer at the app's server address; replies are set per path. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        replies.put("/api/settings", json("{\"force_version_code\":0,\"youtube_dev_api\":\"key\"}"));
        replies.put("/api/link_count", json("{\"status\":\"0\",\"data\":{\"total_count\":7}}"));
        replies.put("/api/push_token", json("{\"status\":\"0\"}"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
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
        return "{\"status\":\"0\",\"posts\":[{\"channel_name\":\"News 24\",\"channel_type\":\"" + type + "\","
                + "\"channel_url\":\"http://localhost:8484/one\",\"channel_url_two\":\"http://localhost:8484/two\","
                + "\"channel_video_id\":\"vid1\",\"channel_video_id_two\":\"vid2\",\"channel_type_1\":\"video\","
                + "\"channel_type_2\":\"list\",\"link1_label\":\"Link A\",\"link2_label\":\"Link B\","
                + "\"channel_description\":\"<b>Live</b>\",\"total_count\":1500" + extra + "}]}";
    }

    /** Runs the main looper until the condition holds, or fails after five seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
