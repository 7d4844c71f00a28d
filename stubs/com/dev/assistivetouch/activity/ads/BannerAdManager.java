// Stand-in for the banner ad manager of the older charging screen (the ad service is not rebuilt
// here): no ad is loaded, so its container stays empty and there is nothing to pause or resume.
package com.dev.assistivetouch.activity.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class BannerAdManager {

    private final Activity activity;

    public BannerAdManager(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(View container) {
        Log.i("Ads", "No banner ad loaded for " + activity.getClass().getSimpleName());
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
