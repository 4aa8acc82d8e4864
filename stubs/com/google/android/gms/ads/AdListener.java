// Stand-in (stubs/) for the Mobile Ads SDK: no ad server here; see the README.
package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad listener: only the failure callback that the app uses.
 */
public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}
}
