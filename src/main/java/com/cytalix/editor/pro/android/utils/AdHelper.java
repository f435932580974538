/*
 * Passes the app's ad calls on to AriesAdSdk through one shared instance reached with
 * Holder.getInstance(). Native and banner loads take the same path: loadNativeAd passes no
 * listener, so loadBannerAd supplies a default one that puts the loaded banner into the given
 * container.
 */
package com.cytalix.editor.pro.android.utils;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.mopub.ads.normal.special.AriesAdSdk;
import com.mopub.ads.normal.special.bean.AdBannerNode;
import com.mopub.ads.normal.special.listener.IBannerListener;

/**
 * The app's one entry to the ad SDK.
 */
public class AdHelper {

    /**
     * INSTANCE is created when Holder is first used, and getInstance returns that same object on
     * every call.
     */
    public static class Holder {
        private static final AdHelper INSTANCE = new AdHelper();

        public static AdHelper getInstance() {
            return INSTANCE;
        }
    }

    public void setupKeepManager(Application application) {
        AriesAdSdk.setupKeepManager(application);
    }

    public void initSdk(Application application) {
        AriesAdSdk.init(application);
    }

    public void loadInterstitialAd(Activity activity) {
        AriesAdSdk.loadInterstitial(activity);
    }

    public void loadNativeAd(Activity activity, ViewGroup container) {
        loadBannerAd(activity, container, null);
    }

    /**
     * With a listener, the listener gets the loaded ad and shows it; without one, the ad is shown
     * in the container.
     */
    public void loadBannerAd(Activity activity, final ViewGroup container, IBannerListener listener) {
        AriesAdSdk.loadAd(activity, listener != null ? listener : new IBannerListener() {
            @Override
            public void onAdLoaded(Object bannerAd) {
                // Clears whatever an earlier load put in the container, so only the newest banner
                // is shown; the cast expects the SDK to pass an AdBannerNode.
                container.removeAllViews();
                ((AdBannerNode) bannerAd).show(container);
            }

            // The default listener ignores errors, clicks and closes, so a failed load leaves the
            // container unchanged.
            @Override
            public void onAdError(Object error) {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
            }
        });
    }
}
