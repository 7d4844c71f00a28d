// Stand-in for the native ad manager of the older charging screen (the ad service is not rebuilt
// here): no ad is loaded, so its container stays empty.
package com.dev.assistivetouch.activity.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class NativeAdManager {

    private final Activity activity;

    public NativeAdManager(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(View container) {
        Log.i("Ads", "No native ad loaded for " + activity.getClass().getSimpleName());
    }

    public void destroy() {
    }
}
