/*
 * Stand-in for the ad SDK's banner listener, with the callbacks the app implements.
 */
package com.mopub.ads.normal.special.listener;

public interface IBannerListener {
    void onAdLoaded(Object bannerAd);

    void onAdError(Object error);

    void onAdClick();

    void onAdClose();
}
