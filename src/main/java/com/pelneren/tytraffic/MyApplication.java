/*
 * Process-wide application object. On creation it starts FlowSubmittingService and builds and
 * initialises the map manager that map screens reuse through mBMapMan. When Network.isUseccg
 * allows, it also sets up the CCGClient and fetches an accreditation response on a background
 * AsyncTask. The instance is stored statically for getInstance, and a single Intent can be parked
 * and taken once.
 */
package com.pelneren.tytraffic;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.sydarex.request.queen.RequestManager;
import com.norsavik.android.proxy.net.CCGClient;
import com.ixvelor.request.AccredRequest;
import com.ixvelor.response.AccredResponse;
import com.ixvelor.service.FlowSubmittingService;
import com.pelneren.tytraffic.util.Network;

public class MyApplication extends Application implements MKGeneralListener {
	static MyApplication instance;
	CCGClient client;

	public BMapManager mBMapMan = null;
	Intent mIntent;
	String imsi;
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	AccredResponse response = null;

	boolean isrun = true;

	boolean isuserccg = false;

	/**
	 * Stores the instance as soon as the system constructs it, before onCreate, so getInstance
	 * works from then on.
	 */
	public MyApplication() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.startService(new Intent(MyApplication.this,
				FlowSubmittingService.class));
		mBMapMan = new BMapManager(this);

		// retry map manager initialisation a limited number of times
		boolean flag = true;
		// sum starts at 30 and the loop continues while sum >= 0 after each decrement, so init is
		// tried at most 31 times.
		int sum = 30;
		do {
			try {
				mBMapMan.init(this);
				flag = false;
			} catch (Throwable e) {
				e.printStackTrace();
				flag = true;
			}
			sum--;

		} while (flag && sum >= 0);

		isuserccg = Network.isUseccg(this);
		if (isuserccg) {
			client = CCGClient.getInstance(this);
			client.init("YOUR_SP_ID", "YOUR_SP_SECRET", "0", "UTF-8");
			if (isrun) {
				GetToken getToken = new GetToken();
				getToken.execute();
				isrun = false;
			}

		}

	}

	public class GetToken extends AsyncTask<String, Boolean, String> {

		@Override
		protected String doInBackground(String... paramArrayOfParams) {
			getToken();
			return null;
		}

	}

	/**
	 * Runs on the AsyncTask's worker thread. The result is only stored in response and is read
	 * later through getResponse.
	 */
	public void getToken() {
		if (isuserccg) {
			response = RequestManager.excuteAccred(this, new AccredRequest("0"));
		}
	}

	/**
	 * Throws instead of returning null when no instance has been constructed yet.
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			throw new NullPointerException("The application is null!");
		}
		return instance;
	}

	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		Log.w("TYTRAFFIC", "onConfigurationChanged");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.w("TYTRAFFIC", "onLowMemory");
	}

	public android.view.WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	/**
	 * One-shot handoff: returns the stored intent and clears it, so a second call returns null.
	 */
	public Intent getIntent() {
		Intent temp = mIntent;
		mIntent = null;
		return temp;
	}

	public void setIntent(Intent intent) {
		this.mIntent = intent;
	}

	@Override
	public void onGetNetworkState(int iError) {

	}

	@Override
	public void onGetPermissionState(int iError) {

	}

	public AccredResponse getResponse() {
		return response;
	}

	public void setResponse(AccredResponse response) {
		this.response = response;
	}

	public CCGClient getClient() {
		return client;
	}

}
