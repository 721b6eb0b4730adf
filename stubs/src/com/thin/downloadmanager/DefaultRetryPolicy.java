package com.thin.downloadmanager;

/**
 * Stand-in for the download manager's retry policy: the first attempt's timeout in milliseconds,
 * the number of retries after a failed attempt, and the factor by which each retry's timeout grows.
 */
public class DefaultRetryPolicy {

    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(5000, 1, 1.0f);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
