package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad listener: only the failure callback that the app uses.
 */
public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}
}
