package com.parse;

/** Parse keeps static state; the tests reset it after each test. */
public class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }

    /** How long Parse waits before it retries a failed request (1 s by default). */
    public static void setRetryDelay(long millis) {
        // A short delay keeps tests with failing requests from waiting a full second per retry.
        ParseRequest.setDefaultInitialRetryDelay(millis);
    }
}
