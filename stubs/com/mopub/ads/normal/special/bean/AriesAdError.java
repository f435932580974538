/*
 * Stand-in for the ad SDK's error report.
 */
package com.mopub.ads.normal.special.bean;

public class AriesAdError {
    private final String message;

    public AriesAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
