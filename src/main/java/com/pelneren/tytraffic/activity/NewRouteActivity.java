/*
 * Lets the user pick a start and an end point and passes both to CreateNewRouteActivity. The start
 * may arrive preset in the intent; otherwise, as with the end, a list dialog launches a picker
 * activity with request code 1 for start or 2 for end, and onActivityResult stores the returned
 * InterestPoint. The create button is only enabled once both points are set. onCreate opens the
 * end-point dialog straight away, and every dialog is held in the shared mDialog field, each new
 * one replacing the last.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.CustomDlgListAdapter;
import com.pelneren.tytraffic.loacation.InterPointUtil;
import com.pelneren.tytraffic.loacation.InterestPoint;
import com.pelneren.tytraffic.loacation.MyRouteUtil;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.view.CustomDialog;

import java.util.ArrayList;

public class NewRouteActivity extends BaseActivity {

	ImageButton mReturnBtn;
	ImageButton mHomeBtn;
	TextView mTitleText;
	TextView mStartText;
	TextView mEndText;
	View mStartItem;
	View mEndItem;
	Button mCreatBtn;
	CustomDialog mDialog;
	final int EDIT_MAX_NUM = 35;
	
	EditText mEdit;
	InterestPoint mStartPos = null;
	InterestPoint mEndPos = null;
	int mRouteIndex = 0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker changes neither point.
		if (resultCode == RESULT_OK) {
			// Code 1 stores the start; any other code, in practice 2, stores the end.
			if (requestCode == 1) {
				mStartPos = (InterestPoint) data
								.getSerializableExtra("interPoint");
				mStartText.setText("起点：" + mStartPos.getName());
				mStartText.setTextColor(0xFF030817);				
			} else {
				mEndPos = (InterestPoint) data
				               				.getSerializableExtra("interPoint");	
				mEndText.setText("终点：" + mEndPos.getName());	
			}
			// Example: with the start passed in the launching intent, returning one end point is
			// enough to enable the button; this is the only place it gets enabled.
			if (mStartPos != null && mEndPos != null) {
				mCreatBtn.setEnabled(true);
				mCreatBtn.setTextColor(0xFFFFFFFF);				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void selectStart() {
		ArrayList<String> strArr = new ArrayList<String>();
		strArr.add(getString(R.string.menu_favorites));
		strArr.add("当前位置");
		strArr.add("地图搜索");
		mDialog = new CustomDialog(
				this,
				CustomDialog.CUSTOM_DLG_TYPE_LIST,
				"选择起点", null, null,
				new CustomDlgListAdapter(strArr, this),
				null, null,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, 
											int itemNumber,
											long arg3)
					{
						// All picker choices get the same extras, marking the request as a route
						// selection and carrying the dialog title.
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putBoolean("isRouteSel", true);
						b.putBoolean("isNewRouteActyRun", true);
						b.putString("title", "选择起点");
						intent.putExtras(b);
						// Item positions follow the order of strArr above: saved points, current
						// location, map search.
						switch (itemNumber) {
						case 0:
							intent.setClass(NewRouteActivity.this, SelectInterPointActivity.class);
							break;
						case 1:
							intent.setClass(NewRouteActivity.this, MyLocActivity.class);
							break;
						case 2:
							intent.setClass(NewRouteActivity.this,
									GetInPointInMapActivity.class);
							break;
						default:
							break;
						}
						mDialog.dismiss();
						startActivityForResult(intent, 1);						
					}
				});
 		mDialog.show();
	}
	
	private void selectEnd() {
		ArrayList<String> strArr = new ArrayList<String>();
		strArr.add(getString(R.string.menu_favorites));
		strArr.add("地图搜索");
		mDialog = new CustomDialog(
				this,
				CustomDialog.CUSTOM_DLG_TYPE_LIST,
				"选择终点", null, null,
				new CustomDlgListAdapter(strArr, this),
				null, null,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, 
											int itemNumber,
											long arg3)
					{
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putBoolean("isRouteSel", true);
						b.putBoolean("isNewRouteActyRun", true);
						b.putString("title", "选择终点");
						intent.putExtras(b);
						// The list dialog is dismissed before the switch so the empty-favorites
						// branch can put its message dialog into mDialog.
						mDialog.dismiss();
						switch (itemNumber) {
						case 0:
							// With no saved points for the current city, a message dialog appears
							// instead of the picker; its OK button reopens this end-point list,
							// its cancel button just closes it, and the return skips
							// startActivityForResult.
							if (InterPointUtil.getPointCount(
									NewRouteActivity.this,
									Constant.getCityId()) == 0) {
								View.OnClickListener oklistener = new View.OnClickListener() {
									public void onClick(View v) {
										mDialog.dismiss();
										selectEnd();
									}
								};
								String msg = "没有可以选择的常用点，请用其他方式选择终点";
								View.OnClickListener clistener = new View.OnClickListener() {
									public void onClick(View v) {
										mDialog.dismiss();
									}
								};
								mDialog = new CustomDialog(
										NewRouteActivity.this,
										CustomDialog.CUSTOM_DLG_TYPE_MSG, "提示",
										msg, null, null, oklistener,
										clistener, null);
								mDialog.show();
								return;
							}
							intent.setClass(NewRouteActivity.this,
									SelectInterPointActivity.class);
							break;
						case 1:
							intent.setClass(NewRouteActivity.this,
									GetInPointInMapActivity.class);
							break;
						default:
							break;
						}
						startActivityForResult(intent, 2);						
					}
				});
 		mDialog.show();
	}
	
	private void initListener() {
		mReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		mStartItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStart();
			}
		});
		mEndItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectEnd();
			}
		});
		mCreatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing after the start means back from the creation screen does not return
				// here.
				Intent intent = new Intent();
				intent.putExtra("startPoint", mStartPos);
				intent.putExtra("endPoint", mEndPos);
				intent.setClass(NewRouteActivity.this, CreateNewRouteActivity.class);
				startActivity(intent);
				finish();
			}
		});		
	}
	
	private void initValue() {
		// A caller may preset the start under "interPoint"; when absent it stays null and the
		// start text asks the user to choose.
		mStartPos = (InterestPoint) getIntent()
							.getSerializableExtra("interPoint");

		mRouteIndex = MyRouteUtil.getRouteCont(this,
									Constant.getCityId());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initValue();
		setContentView(R.layout.new_route);
		mReturnBtn = (ImageButton) findViewById(R.id.tow_title_return);
		mHomeBtn = (ImageButton) findViewById(R.id.tow_title_home);
		mTitleText = (TextView) findViewById(R.id.tow_title_text);
		mStartText = (TextView) findViewById(R.id.new_route_start_text);
		mEndText = (TextView) findViewById(R.id.new_route_end_text);
		mStartItem = findViewById(R.id.new_route_start);
		mEndItem = findViewById(R.id.new_route_end);		
		mCreatBtn = (Button) findViewById(R.id.new_route_button);

		mTitleText.setText("新建路线");
		if (mStartPos != null) {
			mStartText.setText("起点：" + mStartPos.getName());
		} else {
			mStartText.setText("请选择起点");
		}
		mEndText.setText("请选择终点");
		initListener();
		// The end-point dialog opens immediately, since the start is often already supplied.
		selectEnd();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still passes the key to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		}
		return super.onKeyDown(keyCode,event);
	}
}
