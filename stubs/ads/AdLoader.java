// Stand-in for the ad SDK's banner loader (the ad service is not rebuilt here): no ad is
// loaded, so the screen shows no ad.
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, ViewGroup container, String adUnitId) {
        Log.i("Ads", "No ad loaded for " + adUnitId);
    }
}
