// Stand-in for the app-open ad manager (the ad service is not rebuilt here): no ad is ever
// loaded, so none is shown and a caller waiting on an ad goes straight on.
package ads;

import android.app.Activity;
import android.util.Log;

import com.dev.assistivetouch.MainApp;

public class AppOpenAdManager {

    /** Stays false: no ad is ever on screen. */
    public boolean isShowingAd = false;

    public void showAdIfAvailable(Activity activity) {
        Log.i("Ads", "No app-open ad loaded for " + activity.getClass().getSimpleName());
    }

    public void showAd(Activity activity, MainApp.Callback callback) {
        callback.onTrigger();
    }
}
