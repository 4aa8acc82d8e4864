/*
 * Runs the save screen: on first creation it adds a SaveFragment, and the fragment's onOK or
 * onFail callback replaces it with a success or failure fragment. Three native ads load from one
 * shared request; each ad that fails hides only its own card, and a failed save hides the whole ad
 * strip. The back button and system back both open a confirm dialog; confirming cancels the save
 * fragment if it is still showing, then finishes.
 */
package com.dravaro.quickslide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dravaro.quickslide.save.SaveFailFragment;
import com.dravaro.quickslide.save.SaveFragment;
import com.dravaro.quickslide.save.SaveSuccessFragment;
import com.dravaro.quickslide.utils.LogUtils;

public class SaveActivity extends AppCompatActivity {

	/**
	 * Non-null only while SaveFragment is showing; both replace methods null it, so back after a
	 * result finishes without cancelling anything.
	 */
	private SaveFragment mFragment;
	private HorizontalScrollView mAdFrame;
	private CardView mAdFrame1, mAdFrame2, mAdFrame3;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);

		ImageButton backBtn = (ImageButton)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		mAdFrame = (HorizontalScrollView)findViewById(R.id.adview_list);
		mAdFrame1 = (CardView)findViewById(R.id.adview1_frame);
		mAdFrame2 = (CardView)findViewById(R.id.adview2_frame);
		mAdFrame3 = (CardView)findViewById(R.id.adview3_frame);
		NativeExpressAdView adView1 = (NativeExpressAdView)findViewById(R.id.adview1);
		NativeExpressAdView adView2 = (NativeExpressAdView)findViewById(R.id.adview2);
		NativeExpressAdView adView3 = (NativeExpressAdView)findViewById(R.id.adview3);
		// One request object is built and passed to all three ad views.
		AdRequest request = new AdRequest.Builder().build();
		adView1.loadAd(request);
		adView1.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int i) {
				// Only this ad's card is hidden; the strip and the other cards stay visible.
				mAdFrame1.setVisibility(View.GONE);
				LogUtils.d("ad1 fail");
				super.onAdFailedToLoad(i);
			}
		});
		adView2.loadAd(request);
		adView2.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int i) {
				mAdFrame2.setVisibility(View.GONE);
				LogUtils.d("ad2 fail");
				super.onAdFailedToLoad(i);
			}
		});
		adView3.loadAd(request);
		adView3.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int i) {
				mAdFrame3.setVisibility(View.GONE);
				LogUtils.d("ad3 fail");
				super.onAdFailedToLoad(i);
			}
		});

		// After recreation the fragment manager restores the container's fragment, so only a fresh
		// start adds the save fragment.
		if(savedInstanceState == null) {
			addFragment();
		}
	}

	public void addFragment() {
		mFragment = SaveFragment.newInstance();
		mFragment.setListener(new SaveFragment.OnFragmentInteractionListener() {
			@Override
			public void onOK(String filePath) {
				replaceSuccessFragment(filePath);
			}

			@Override
			public void onFail(String ex) {
				replaceFailFragment(ex);
			}
		});
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.add(R.id.container, mFragment);

		// Commit the transaction
		transaction.commit();
	}

	public void replaceFailFragment(String ex) {

		mFragment = null;

		// A failed save hides the whole ad strip, while success leaves it showing.
		mAdFrame.setVisibility(View.GONE);

		SaveFailFragment fragment = SaveFailFragment.newInstance(ex);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Replace whatever is in the container view with this fragment
		transaction.setCustomAnimations(R.anim.photogallery_grid_appear, R.anim.photogallery_list_disappear);
		transaction.replace(R.id.container, fragment);

		// Commit the transaction
		transaction.commitAllowingStateLoss();
	}

	public void replaceSuccessFragment(String filePath) {


		mFragment = null;

		SaveSuccessFragment fragment = SaveSuccessFragment.newInstance(filePath);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Replace whatever is in the container view with this fragment
		transaction.setCustomAnimations(R.anim.photogallery_grid_appear, R.anim.photogallery_list_disappear);
		transaction.replace(R.id.container, fragment);

		// Commit the transaction
		transaction.commitAllowingStateLoss();
	}

	private void onBack(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
		builder.setTitle(R.string.common_confirm);
		builder.setMessage(R.string.save_back);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After onOK or onFail has run, mFragment is null and confirming just closes the
				// screen.
				if(mFragment != null)
					mFragment.onCancel();

				finish();

			}
		});
		builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		final AppCompatDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onBackPressed() {
		onBack();
	}
}
