/*
 * Subclass of the ad loader base whose constructor passes null upward.
 */
package ads.interstitial;

import ads.AdLoaderBase;

public final class AdLoaderStub extends AdLoaderBase {
  protected AdLoaderStub() {
    super(null);
  }
}
