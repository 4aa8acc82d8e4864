/*
 * Loads the GIF file named by the "gif_path" extra into gif_image with Glide, which decodes it
 * asynchronously and plays it; the extra must be set, as new File rejects null.
 */
package com.dravaro.quickslide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Plays the animated GIF at the gif_path extra.
 */
public class GifActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif);

		ImageView imageView = (ImageView)findViewById(R.id.gif_image);
		String path = getIntent().getStringExtra("gif_path");
		Glide.with(this).load(new File(path)).asGif().into(imageView);
	}
}
