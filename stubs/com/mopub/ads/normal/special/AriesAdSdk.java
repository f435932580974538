/*
 * Stand-in for the ad network SDK: no ad network is reached or rebuilt. Banner and native requests
 * are answered at once with a plain placeholder view marked "Ad"; interstitials load and are never
 * shown.
 */
package com.mopub.ads.normal.special;

import android.app.Application;
import android.content.Context;

import com.mopub.ads.normal.special.bean.AdBannerNode;
import com.mopub.ads.normal.special.bean.AriesAdError;
import com.mopub.ads.normal.special.listener.IBannerListener;

public final class AriesAdSdk {
    private static boolean initialized;

    private AriesAdSdk() {
    }

    /**
     * The real SDK keeps its process alive from here; the stand-in has nothing to keep.
     */
    public static void setupKeepManager(Application application) {
    }

    public static void init(Application application) {
        initialized = true;
    }

    /**
     * Answers with an error until init has run, else with a placeholder ad.
     */
    public static void loadAd(Context context, IBannerListener listener) {
        if (initialized) {
            listener.onAdLoaded(new AdBannerNode(context));
        } else {
            listener.onAdError(new AriesAdError("SDK not initialized"));
        }
    }

    /**
     * Interstitials are loaded but never shown.
     */
    public static boolean loadInterstitial(Context context) {
        return initialized;
    }
}
