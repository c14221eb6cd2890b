/*
 * Screen that shows the about text and the app's version name under a title bar whose home button
 * calls goHome.
 */
package com.pelneren.tytraffic.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelneren.tytraffic.R;

public class AboutActivity extends BaseActivity {

	TextView mTitleText;
	ImageButton mHomeButton;
	TextView mContent;
	TextView mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		findView();
	}

	/**
	 * Must run after setContentView, since every findViewById here reads views from about_layout.
	 */
	private void findView() {
		mTitleText = (TextView) findViewById(R.id.title_text);
		mHomeButton = (ImageButton) findViewById(R.id.title_home_btn);
		mContent = (TextView) findViewById(R.id.about_content_text);
		mVersion = (TextView) findViewById(R.id.about_version);
		mTitleText.setText("关于");

		mHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goHome();
			}
		});

		mContent.setText(getResources().getString(R.string.about_text));

		// If the package lookup throws, the version stays empty and only the label is shown.
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_UNINSTALLED_PACKAGES);
			version = info.versionName;
		} catch (Exception ee) {

		}

		mVersion.setText(getResources().getString(R.string.label_version)
				+ version);

	}

}
