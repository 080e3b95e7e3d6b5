package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's callback type: what the native side hands back to the JS page.
 */
public interface UniJSCallback {
    /**
     * Lacks the host's one-shot invoke.
     */
    void invokeAndKeepAlive(Object data);
}
