/*
 * Runs the photo picker: a grid fragment is added on first creation (null bucket, labelled as all
 * photos), and an album list fragment can be stacked on top of it through the back stack. Picking
 * an album pops the list, then points the grid at that bucket and updates the title text. The next
 * button reads the grid's selection and, if it has any paths, releases SlideInfo and opens
 * EditActivity with them under "photos". Every creation clears Glide's memory cache and clears its
 * disk cache in a background task behind a spinner.
 */
package com.dravaro.quickslide;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravaro.quickslide.gles.SlideInfo;
import com.dravaro.quickslide.photoselect.PhotoGridFragment;
import com.dravaro.quickslide.photoselect.PhotoListFragment;
import com.dravaro.quickslide.utils.HooPreference;

import java.util.ArrayList;
import java.util.LinkedList;

public class PhotoActivity extends AppCompatActivity {

	/**
	 * The tags let the button handlers find the fragments again; the grid tag is looked up by the
	 * next button and by the album callback.
	 */
	private static final String FRAGMENT_TAG_LIST = "list_fragment";
	private static final String FRAGMENT_TAG_GRID = "grid_fragment";

	private TextView mAlbumName;
	/**
	 * Kept as a field so onDestroy can reach the spinner the task created.
	 */
	private GlideClearTask mGlideClearTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		ImageButton closeBtn = (ImageButton)findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		View albumBtn = findViewById(R.id.album_btn);
		albumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replacePhotoListFragment();
			}
		});

		Button nextBtn = (Button)findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GRID);

				// The cast relies on the grid being in the container, which startApp ensures on
				// first creation and the fragment manager restores after recreation.
				LinkedList<String> datas = ((PhotoGridFragment) fragment).getData();
				// A null or empty selection only shows an OK dialog and returns, so nothing is
				// released or launched.
				if(datas == null || datas.isEmpty()){

					AlertDialog.Builder builder = new AlertDialog.Builder(PhotoActivity.this, R.style.MyDialog);
					builder.setTitle(R.string.common_confirm);
					builder.setMessage(R.string.photo_is_empty);
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					final AppCompatDialog alert = builder.create();
					alert.show();
					return;
				}

				SlideInfo.release();

				// putStringArrayListExtra accepts only an ArrayList, so the grid's LinkedList is
				// copied into one.
				ArrayList<String> result = new ArrayList<>();
				result.addAll(datas);

				Intent i = new Intent(PhotoActivity.this, EditActivity.class);
				i.putStringArrayListExtra("photos", result);
				startActivity(i);
			}
		});

		mAlbumName = (TextView)findViewById(R.id.album_name);

		// Glide requires clearMemory on the main thread and clearDiskCache off it, which is why
		// the disk half runs in the task.
		Glide.get(this).clearMemory();

		mGlideClearTask = new GlideClearTask();
		mGlideClearTask.execute();

		// Fragments survive recreation, so adding the grid and guide again here would stack a
		// second grid and repeat the dialog.
		if(savedInstanceState == null) {
			startApp();
		}
	}

	@Override
	protected void onDestroy() {
		// A spinner still showing would leak with this window; a recreated screen shows its own.
		mGlideClearTask.mProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * No back stack entry, so the grid is the base layer that every back press falls through to.
	 */
	public void addPhotoGridFragment(String bucket_id) {
		PhotoGridFragment newFragment = PhotoGridFragment.newInstance(bucket_id);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(R.anim.photogallery_grid_appear, R.anim.photogallery_list_disappear);
		transaction.add(R.id.container, newFragment, FRAGMENT_TAG_GRID);

		// Commit the transaction
		transaction.commit();
	}

	public void replacePhotoListFragment() {

		// The album button toggles: when the list is already showing it acts as back and pops the
		// list.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
		if(fragment != null){
			onBackPressed();
		}else {

			PhotoListFragment newFragment = PhotoListFragment.newInstance();
			newFragment.setListener(new PhotoListFragment.OnFragmentListener() {
				@Override
				public void onSelectBucketID(final String bucketID, final String name) {

					// Update the grid once the list fragment has been popped
					Handler handler = new Handler(Looper.getMainLooper());
					// With delay 0 the runnable runs on a later main-loop turn, after
					// onBackPressed below has started popping the list, so the grid updates once
					// the list is leaving.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GRID);
							((PhotoGridFragment) fragment).setBucketID(bucketID);

							// A null name means no album was chosen, so the label reads as all
							// photos.
							if (name == null) {
								mAlbumName.setText(R.string.photo_all);
							}else{
								mAlbumName.setText(name);
							}

						}
					}, 0);

					onBackPressed();
				}
			});
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Add the list on top of the grid and put the transaction on the back stack
			// so the user can navigate back
			transaction.setCustomAnimations(R.anim.photogallery_list_appear, R.anim.photogallery_grid_disappear);
			transaction.add(R.id.container, newFragment, FRAGMENT_TAG_LIST);
			// The back stack entry is what lets onBackPressed remove the list and play the
			// animations in reverse.
			transaction.addToBackStack(null);

			// Commit the transaction
			transaction.commit();
		}
	}

	public void startApp(){

		addPhotoGridFragment(null);

		// The guide reappears on every fresh start until the don't-show-again button stores the
		// flag; the close button only dismisses it.
		if(HooPreference.getInstance(this).getPhotoGuide() == false){

			View root =  LayoutInflater.from(this).inflate(R.layout.dialog_guide_photoselect, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
			builder.setView(root);
			final AppCompatDialog alert = builder.create();
			alert.show();

			ImageButton close = (ImageButton) root.findViewById(R.id.close_btn);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});

			Button noretry = (Button) root.findViewById(R.id.close_noretry);
			noretry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HooPreference.getInstance(PhotoActivity.this).setPhotoGuide();
					alert.dismiss();
				}
			});
		}
	}

	public class GlideClearTask extends AsyncTask{

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Built in onPreExecute on the main thread during execute(), which onCreate calls, so
			// the field is set before onDestroy can read it.
			mProgressDialog = new ProgressDialog(PhotoActivity.this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			Glide.get(PhotoActivity.this).clearDiskCache();
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {

			// Dismissed here once the disk clear finishes, or earlier by onDestroy if the activity
			// goes away first.
			mProgressDialog.dismiss();
			super.onPostExecute(o);
		}
	}

}
