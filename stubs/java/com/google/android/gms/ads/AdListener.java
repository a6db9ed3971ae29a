// Stand-in for Google Mobile Ads' AdListener: the callbacks that the AdView stand-in reports to.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
