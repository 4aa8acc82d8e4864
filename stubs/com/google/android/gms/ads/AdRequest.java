// Stand-in (stubs/) for the Mobile Ads SDK: no ad server here; see the README.
package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad request (no ad server here): it carries nothing.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
