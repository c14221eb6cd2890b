/*
 * Opens the real-time video player for a camera and reports the view to a web service. startPlay
 * hands off to start, which launches JniRealtimePlayer only when the player's static flag is true
 * and saves the camera as recently seen. A VideoRecordTask then sends the view report in the
 * background, whether or not the player opened.
 */
package com.pelneren.tytraffic.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.ixvelor.intnet.Parameters;
import com.ixvelor.webservice.BaseWebService;
import com.ixvelor.webservice.parser.BaseJsonParser;
import com.pelneren.tytraffic.monitor.Monitor;
import com.pelneren.tytraffic.util.Constant;
import com.zj.pub.mcu.JniRealtimePlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TytGlobaEye
{
	AlertDialog alertDialog;
	Context ctx;
	Bundle bundle;
	
	
	public TytGlobaEye(Context c)
	{
		ctx=c;
	}
	
	/**
	 * Returns the subscriber ID from TelephonyManager, which the view report sends as UserNo.
	 */
	private String getPhoneNum() {
		TelephonyManager telManager=(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String phone=telManager.getSubscriberId();
		
		Log.v("TYTRAFFIC", "phone-num="+phone);
		
		return phone; 
	}

	public void startPlay(String puId,String titleOneText,String titleTwoText,String imgUrl) 
	{
		String sapn="ctnet";
		if(!sapn.equals("ctnet"))
		{
			alertDialog=new AlertDialog.Builder(ctx).setTitle("提示")
	    	.setIcon(android.R.drawable.ic_dialog_alert)
	    	.setMessage("查看视频需要使用ctnet联网方式，点击确定进行网络设置，取消返回上层").setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) 
	    		{
	    			// Opens the system APN settings with request code 0, so the calling Activity
	    			// gets the result in onActivityResult.
	    			Intent in=new Intent();
	    			in.setAction(android.provider.Settings.ACTION_APN_SETTINGS);
	    			((Activity)ctx).startActivityForResult(in, 0);
	    		}
	    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			
	    			
	    		}
	    	}).show();
		}
		else
		{
			start(puId, titleOneText, titleTwoText, imgUrl);
			new VideoRecordTask().execute(new String[]{puId});
		}
	}
		
	private void start(String puId, String titleOneText, String titleTwoText,
			String imgUrl) 
	{
		Log.i("TYTRAFFIC", "Start Video:"+JniRealtimePlayer.bIsJniPlayerClose);

		if(!JniRealtimePlayer.bIsJniPlayerClose)
		{
			Toast.makeText(ctx, "播放器未准备就绪，请稍候再试", Toast.LENGTH_SHORT).show();
		}
		else
		{
			bundle = new Bundle();
			bundle.putString("PuId", puId);
			bundle.putString("title_text_one_text", titleOneText);
			bundle.putString("title_text_two_text", titleTwoText);
			Intent intent = new Intent(ctx, JniRealtimePlayer.class);
			intent.putExtras(bundle);   
			/*保存最近观看*/
			new Monitor(ctx).saveRecentSeeMonitor(puId);
			ctx.startActivity(intent); 
		}
	}

	/**
	 * Sends UserNo, Puid and CityId to the videoRecord method. The parser builds no list, so only
	 * the result code matters: true means "0", and a null result gives false.
	 */
	public boolean videoRecord(String user,String puid)
	{
		String methodName="videoRecord";
		List<Parameters> params = new ArrayList<Parameters>();
		params.add(new Parameters("UserNo", user));
		params.add(new Parameters("Puid", puid));
		params.add(new Parameters("CityId", Constant.getCityId()));
		BaseWebService<String> webService = new BaseWebService<String>(params,
				methodName,ctx);
		com.ixvelor.entity.Result re = webService.parserTagsToObject(new BaseJsonParser<String>() {

			@Override
			public List<String> parserTagsToList(String jsonFile)
					throws JSONException {
				return null;
			}
			
		});
		if(re!=null&&re.getResultCode().equals("0")){
			return true;
		}
		return false;
	}

	/**
	 * Runs the report off the UI thread, with params[0] as the camera id; no onPostExecute reads
	 * the Boolean result.
	 */
	class VideoRecordTask extends AsyncTask<String,Integer,Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			return videoRecord(getPhoneNum(), params[0]);
			
		}
		
	}
	
}
