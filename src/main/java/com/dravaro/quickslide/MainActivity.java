/*
 * Wires the home screen's four buttons: start opens PhotoActivity, while mail, rate and share hand
 * the work to ActivityUtils, with the mail button passing the app's version name along.
 */
package com.dravaro.quickslide;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dravaro.quickslide.utils.ActivityUtils;
import com.dravaro.quickslide.utils.LogUtils;

/**
 * The launcher and home screen: starts photo picking and offers feedback, rating and sharing.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new PhotoActivity; nothing is passed with it.
				startActivity(new Intent(MainActivity.this, PhotoActivity.class));
			}
		});

		findViewById(R.id.mail_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the package lookup throws, the exception is only logged and the mail screen
				// still opens, with "1.0" as the version text.
				String version = "1.0";
				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					LogUtils.e(e);
				}
				ActivityUtils.goMail(MainActivity.this, version);
			}
		});

		findViewById(R.id.rate_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.goAppstore(MainActivity.this);
			}
		});

		findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.goShareApp(MainActivity.this);
			}
		});
	}
}
