// Stand-in (stubs/) for the Mobile Ads SDK: no ad server here; see the README.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Mobile Ads SDK's native express ad view. There is no ad server here, so every
 * load fails: the failure reaches the listener set at that time, posted to the main looper.
 */
public class NativeExpressAdView extends FrameLayout {
	/** The SDK's code for "no ad to show". */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener mAdListener;

	public NativeExpressAdView(Context context) {
		super(context);
	}

	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}
}
