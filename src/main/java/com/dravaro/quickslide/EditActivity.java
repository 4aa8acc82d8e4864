/*
 * Builds the shared SlideInfo's photo list from the "photos" extra, shows the preview's position
 * as "n / count" and routes the back, music and save buttons. The GL slide view reports each photo
 * change from its render thread, and the label is updated back on the UI thread. The music
 * button's picker result comes back through onActivityResult. That method reads the picked media
 * store row and, only if the item passes check(), stores it as SlideInfo's music and shows its
 * title.
 */
package com.dravaro.quickslide;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dravaro.quickslide.gles.GlPhotoSlideView;
import com.dravaro.quickslide.gles.SlideInfo;
import com.dravaro.quickslide.gles.data.PhotoData;
import com.dravaro.quickslide.media.MusicData;
import com.dravaro.quickslide.media.MusicItem;
import com.dravaro.quickslide.utils.ActivityUtils;
import com.dravaro.quickslide.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Previews the picked photos as a slideshow, lets the user add music, and goes on to saving.
 */
public class EditActivity extends AppCompatActivity {

	private TextView mPhotoIndex;
	private TextView mMusicTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);

		final ArrayList<PhotoData> photos = new ArrayList<>();
		// The "photos" extra must be present; each path becomes one PhotoData, in the picked
		// order.
		for (String path : getIntent().getStringArrayListExtra("photos")) {
			photos.add(new PhotoData(path));
		}
		SlideInfo.getInstance().setPhotos(photos);

		mPhotoIndex = (TextView)findViewById(R.id.photo_index);
		mMusicTitle = (TextView)findViewById(R.id.music_title);
		// The label starts at "1 / N" before the preview reports any change.
		showIndex(0, photos.size());

		GlPhotoSlideView slideView = (GlPhotoSlideView)findViewById(R.id.slide_view);
		slideView.setListener(new GlPhotoSlideView.OnListener() {
			@Override
			public void onChangeImage(final int index) {
				// Called on the render thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Views may only be touched on the UI thread; the count comes from the
						// list captured in onCreate.
						showIndex(index, photos.size());
					}
				});
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.music_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.goMp3Lib(EditActivity.this);
			}
		});

		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EditActivity.this, SaveActivity.class));
			}
		});
	}

	/**
	 * index is zero-based: index 1 of 3 shows "2 / 3".
	 */
	private void showIndex(int index, int count) {
		mPhotoIndex.setText(String.format(Locale.US, "%d / %d", index + 1, count));
	}

	/**
	 * The picked audio is read from the media store; a checked item becomes the slideshow's music.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled pick or a result without a URI leave the music
		// unchanged.
		if (requestCode != ActivityUtils.REQUEST_CODE_MP3 || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String[] projection = {
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION
		};
		Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
		if (cursor == null) {
			return;
		}
		MusicItem item = new MusicItem();
		// With no row the item stays unfilled, and check() decides whether it is used.
		if (cursor.moveToFirst()) {
			item.setFilePath(cursor.getString(0));
			item.setTitle(cursor.getString(1));
			item.setArtist(cursor.getString(2));
			item.setDurationMS(cursor.getInt(3));
			// The same duration is kept raw and as text: 75000 ms becomes "01:15".
			item.setDuration(TimeUtils.millisecond2String(cursor.getInt(3)));
		}
		cursor.close();

		if (item.check()) {
			SlideInfo.getInstance().setMusic(new MusicData(item));
			mMusicTitle.setText(item.getTitle());
		}
	}
}
