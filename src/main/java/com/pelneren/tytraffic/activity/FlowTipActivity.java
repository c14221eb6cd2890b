/*
 * Acts as a gate before HangZhouTong: a stored boolean decides whether to forward at once or show
 * a prompt with a checkbox and two buttons. The launching intent is handed to the application, and
 * its source extra, or a fixed default code when missing or empty, is passed on to HangZhouTong.
 * Yes stores the checkbox state and forwards; No and Back store false and finish without
 * forwarding.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;

public class FlowTipActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private static final String FLOWTIP = "flowTip";
	private static final String IS_FLOWTIP_ON = "isFlowTipOn";
	CheckBox checkBox;
	Button buttonYes;
	Button buttonNo;
	SharedPreferences settings;
	boolean isFlowTip;
	String firstCode;
	boolean hasShortCut;
	public static final String KEY_SOURCE="source";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.flow_tip_view, null);
		setContentView(view);
		Intent i = getIntent();
        MyApplication application=(MyApplication) getApplication();
        application.setIntent(i);
		firstCode = i.getStringExtra(KEY_SOURCE);
		Log.i("TYTRAFFIC", " === FlowTipActivity cityId1 === "+firstCode);
		// A null or empty source falls back to the fixed default so HangZhouTong always receives a
		// code.
		if (firstCode==null||firstCode.equals(""))
		{
			firstCode="330100";
		}
		settings = getSharedPreferences(FLOWTIP, MODE_PRIVATE);
		// A stored true skips the prompt entirely; the default false shows it.
		isFlowTip=settings.getBoolean(IS_FLOWTIP_ON, false);
		if (isFlowTip) {
			Intent intent = new Intent();
			intent.putExtra(KEY_SOURCE, firstCode);
			intent.setClass(FlowTipActivity.this, HangZhouTong.class);
			startActivity(intent);
			finish();
		}else {
			init();
		}
	}
	private void init() {
		checkBox = (CheckBox) findViewById(R.id.reminder_checkbox);
		checkBox.setChecked(true);
		buttonYes = (Button) findViewById(R.id.button_yes);
		buttonNo = (Button) findViewById(R.id.button_no);
		checkBox.setOnCheckedChangeListener(this);
		buttonYes.setOnClickListener(this);
		buttonNo.setOnClickListener(this);
		// The flag is written true as soon as the prompt appears, so leaving by any path other
		// than Yes, No or Back skips the prompt next time.
		settings.edit().putBoolean(IS_FLOWTIP_ON, true).commit();
	}

	@Override
	public void onClick(View v) {
		// The checkbox starts checked, so accepting without touching it suppresses the prompt on
		// later launches.
		if (v == buttonYes) {
			// 记录该提示彼此后不再出现
			if (checkBox.isChecked()) {
				settings.edit().putBoolean(IS_FLOWTIP_ON,true).commit();
			}else {
				settings.edit().putBoolean(IS_FLOWTIP_ON, false).commit();
			}
			Intent intent = new Intent();
			intent.putExtra(KEY_SOURCE, firstCode);
			intent.setClass(FlowTipActivity.this, HangZhouTong.class);
			startActivity(intent);
			finish();
		} else if (v == buttonNo) {
			settings.edit().putBoolean(IS_FLOWTIP_ON, false).commit();
			finish();
		}

	}

	/**
	 * Left empty; the checkbox is read only when Yes is clicked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onBackPressed() {
		// Back stores false like No, so the prompt appears again on the next launch.
		settings.edit().putBoolean(IS_FLOWTIP_ON, false).commit();
		finish();
	}
}
