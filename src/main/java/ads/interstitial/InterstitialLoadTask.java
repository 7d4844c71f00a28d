/*
 * Runnable that builds a zzbmw from the stored context and ad unit id; an IllegalStateException
 * from that constructor is passed to zzbus with the tag "AdManagerInterstitialAd.load" and ends
 * the run.
 */
package ads.interstitial;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbmw;
import com.google.android.gms.internal.ads.zzbus;

public final class InterstitialLoadTask implements Runnable {
  
  public final Context context;
  public final String adUnitId;
  
  @Override
  public void run() {
    try {
      new zzbmw(this.context, this.adUnitId);
    } catch (IllegalStateException e) {
      zzbus.zza(context).zzf(e, "AdManagerInterstitialAd.load");
      return;
    }
    throw null;
  }
  
  public InterstitialLoadTask(Context context, String adUnitId, AdLoaderStub requestConfig, InterstitialLoadCallback loadCallback) {
    this.context = context;
    this.adUnitId = adUnitId;
  }
}
