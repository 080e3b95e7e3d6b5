/*
 * Checks two rules in isolation. FrequencyLimiter is driven with Robolectric's clock to show that
 * its window slides rather than resetting. HttpRequest is checked to report an HTTP error status,
 * or -1 when no connection can be made, to onFailure.
 */
package cn.fendevio.qcloud.xiaozhibo.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import http.HttpRequest;

public class RulesTest extends AudienceTestBase {

    @Test
    public void theLimiterWindowSlides() {
        FrequencyLimiter limiter = new FrequencyLimiter();
        // As used here, at most two acquisitions within any one second.
        limiter.configure(2, 1);
        assertTrue(limiter.tryAcquire());
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
        // One second after the first, only that one has left the window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
    }

    @Test
    public void httpErrorsAndNoConnectionReachOnFailure() throws Exception {
        // onSuccess records 0, so any success fails the equality checks; poll waits up to 5
        // seconds for each reply.
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(2);
        HttpRequest.Callback callback = new HttpRequest.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                codes.add(0);
            }

            @Override
            public void onFailure(int code, String message) {
                codes.add(code);
            }
        };
        HttpRequest.getInstance().post(backend.baseUrl() + "/no/such/path", "", new JSONObject(), callback);
        assertEquals(404, (int) codes.poll(5, TimeUnit.SECONDS));
        int closedPort;
        // A port is bound and then released, so nothing listens on it and the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpRequest.getInstance().post("http://127.0.0.1:" + closedPort + "/live/detail", "", new JSONObject(), callback);
        assertEquals(-1, (int) codes.poll(5, TimeUnit.SECONDS));
    }
}
