/*
 * Splash screen: shows its layout, then a Handler message sent with a 2000 ms delay starts
 * mainActivity.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelneren.tytraffic.R;

public class welcome extends BaseActivity {
	public final int START_MAINACTIVITY = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom_pelneren);
		Log.i("TYTRAFFIC", "welcome onCreate");				
		// 发送2秒的延时消息
		handler.sendEmptyMessageDelayed(START_MAINACTIVITY, 2000);	
	}
	
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){				
				case START_MAINACTIVITY:
					startActivity(new Intent(welcome.this, mainActivity.class));
					// Finishing removes the splash from the back stack, so pressing back in
					// mainActivity does not return here.
					finish();
					break;				
				default:
					
			}
			
		}
		
	};
}
