package com.ixvelor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.ixvelor.intnet.Parameters;
import com.ixvelor.map.LocationService;
import com.ixvelor.webservice.WebService4User;
import com.ixvelor.webservice.parser.JsonParser4User;

import java.util.ArrayList;
import java.util.List;

public class RecorderUserStatueService extends Service {

	LocationService locationService;
	String phone;
	String device;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		locationService = new LocationService(this);
		getPhoneInfo();
		System.out.println("service create ... ");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		new LoginTask().execute();
		System.out.println("service start ... ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("service stop ... ");
	}

	private void getPhoneInfo() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phone = telManager.getSubscriberId();
		device = Build.DEVICE;
	}

	private com.ixvelor.entity.Result Registe(String userno, String status, String model,
			String lng,String lat) {
		
		String methodName = "userStatus";
		List<Parameters> params = new ArrayList<Parameters>();
		params.add(new Parameters("UserNo",userno));
		params.add(new Parameters("Status",status));
		params.add(new Parameters("Model",model));
		params.add(new Parameters("Lng",lng));
		params.add(new Parameters("Lat",lat));
		WebService4User webService = new WebService4User(params, methodName, this);
		return webService.parserTagsToObject(new JsonParser4User());
	
	}

	class LoginTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;

			if (locationService.getLocalNet()) {
				
				Registe(phone, "0", device,
						String.valueOf(locationService.getLng()),
						String.valueOf(locationService.getLat()));
				flag = true;
			}

			return flag;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			RecorderUserStatueService.this.stopSelf();
		}
	}
}
