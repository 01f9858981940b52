// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads SDK): why an ad failed. The
// stand-in ads never fail, so none is made.
package com.google.android.gms.ads;

public class AdError {
}
