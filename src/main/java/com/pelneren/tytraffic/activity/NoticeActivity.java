/*
 * Shows the text passed in the "info" extra in a scrollable TextView that only the OK button
 * closes, since the back key is swallowed.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelneren.tytraffic.R;

public class NoticeActivity extends BaseActivity implements View.OnClickListener
{

	TextView content;
	Button okButton;
	View contentPanel;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_window);
		init();
	}

	private void init()
	{
		content = (TextView) findViewById(R.id.notice_content);
		contentPanel = findViewById(R.id.notice_content_panel);
		contentPanel.setOnClickListener(this);
		Intent intent = getIntent();
		String info = null;
		if (intent != null)
			info = intent.getStringExtra("info");
		// Without an intent or extra, info stays null and the view shows no text.
		content.setText(info);
		content.setOnClickListener(this);
		Handler handler = new Handler();
		// After 500 ms the text is scrolled back to the top, so a long notice starts at its first
		// line.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				content.scrollTo(0, 0);

			}
		}, 500);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		okButton = (Button) findViewById(R.id.notice_button_ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		
		// Clicks on the text and its panel are registered here but do nothing; only the OK button
		// finishes, with a fade.
		if(v == okButton)
		{
			finish();
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}

	}

	private void gotoClient()
	{
		Intent mMainIntent = new Intent(this, mainActivity.class);
		startActivity(mMainIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back never reaches super.onKeyDown, leaving the OK button as this class's way to close.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}
}
