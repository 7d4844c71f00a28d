// Stand-in for the ad SDK's start-up (the ad service is not rebuilt here): there is no ad
// network to reach, so initialising only notes that ads are off.
package ads;

import android.content.Context;
import android.util.Log;

public final class AdsInitializer {

    private AdsInitializer() {
    }

    public static void initialize(Context context) {
        Log.i("Ads", "Ad stand-in: no ad network, ads are off");
    }
}
