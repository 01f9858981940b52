// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK): why an ad failed to
// load. The stand-in loads never fail, so none is made.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
