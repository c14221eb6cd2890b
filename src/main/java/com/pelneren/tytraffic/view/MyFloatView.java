/*
 * Manages one floating overlay view added through the WindowManager, plus toast helpers that
 * report a refresh result. getInstance caches the first instance it creates. The first
 * showFloatView call inflates and attaches the view; later calls and HideFloatView only switch its
 * visibility with a slide animation. The touch listener records pointer positions in fields, which
 * updateViewPosition turns into a window offset.
 */
package com.pelneren.tytraffic.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.util.AnimaitonUtil;
import com.pelneren.tytraffic.util.TispToastFactory;

public class MyFloatView {
	 WindowManager wm = null;
	 WindowManager.LayoutParams wmParams = null;
	
	 private static MyFloatView sInstance = null;
	 public  boolean isListShow=false; 
	 /**
	  * Later calls return the cached instance and ignore their context, so the first context is
	  * the one used to inflate the view.
	  */
	 public static MyFloatView getInstance(final Context context) {
			if (sInstance == null) {
				sInstance = new MyFloatView(context);
			}
			return sInstance;
	 }
		
	 Context content;
	 public MyFloatView(Context con)
	  {content=con;}
	 /**
	  * 关闭floatview
	  */
	 public  void HideFloatView() {
	
		
		 if (floatView!=null) {
			 Log.i("TYTRAFFIC", "HideFloatView View.Gone");
			 floatView.startAnimation(AnimaitonUtil.TranslateAnimaiton(-1f, 0f, 0f, 0f));
			 // INVISIBLE keeps the view attached to the window, so showFloatView can show it again
			 // without adding it twice.
			 floatView.setVisibility(View.INVISIBLE);
				
		}else{
			 Log.i("TYTRAFFIC", "HideFloatView floatView is null");
		}  
	 }
	 
	 public void showFloatView(){
		 
		 
		 
		 if (floatView!=null) {
			 
			floatView.startAnimation(AnimaitonUtil.TranslateAnimaiton(1f, 0f, 0f, 0f,1000));
			floatView.setVisibility(View.VISIBLE);
			 Log.i("TYTRAFFIC", "showFloatView ");
		}else{
			// On the first call the view is inflated and attached without the slide-in animation.
			floatView = LayoutInflater.from(content).inflate(
					R.layout.more_float, null);
                createView();	
            
        }
	 	}
	 
    public void showUpdateMonitorNoTips(Context context,int x,int y,int addMonitorCount){
		 
		 // Zero and positive counts both report success; a positive count also adds the number,
		 // e.g. "3", and the new-monitor text. A negative count reports failure.
		 if (addMonitorCount==0) {
			 TispToastFactory.getToast(context ,context.getString(R.string.refresh_success)).show();
		}else if (addMonitorCount>0) {
			String str=context.getString(R.string.refresh_success)+ addMonitorCount+context.getString(R.string.new_monitor_count);
			TispToastFactory.getToast(context, str).show();
		}else if (addMonitorCount<0) {
			 TispToastFactory.getToast(context,  context.getString(R.string.refresh_fail)).show();
		}
		
		
	 }
    
	 View showUpdateView;
	 

	 
	 View floatView;
	 View mBussUpdateView;
	 
	 private void createView() {
		 
	
		wm = (WindowManager) content.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The LayoutParams object comes from the application and is changed in place, so these
		// settings are shared with any other code using it.
		wmParams =((MyApplication) content.getApplicationContext()).getMywmParams();
		// TYPE_PHONE shows the view above other apps, and FLAG_NOT_FOCUSABLE leaves key input to
		// the window beneath. The view starts at the top-left corner, 100 pixels down.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; 
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT|Gravity.TOP; 
		wmParams.x = 0;
		wmParams.y = 100;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		wm.addView(floatView, wmParams);
		
		floatView.setOnTouchListener(new View.OnTouchListener() { 
			
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				// The 37-pixel shift from the raw screen y applies to every event; returning true
				// consumes all touches on the view.
				y = event.getRawY() - 37;
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					
					break;
				default:
					break;
				}
				
				return true;
			}
		});
	}

	private float x;
	private float y;
	private float mTouchStartX;
	private float mTouchStartY;
	
	private void updateViewPosition() {
		// Example: a raw position of (300, 537) gives x 300 and y 500, and a down touch at (20,
		// 10) inside the view puts the window at (280, 490).
		wmParams.x = (int) ( x - mTouchStartX);
		wmParams.y = (int) ( y - mTouchStartY);
		wm.updateViewLayout(floatView, wmParams);
	}
	
	/**显示升级信息*/
	public void showBussUpdateMonitorNoTips(Context context,int x,int y,int addValue){
		if(addValue==0){
			TispToastFactory.getToast(context, context.getString(R.string.refresh_success)).show();
		}else if(addValue>0){
			String s=context.getString(R.string.refresh_success)+addValue+context.getString(R.string.new_monitor_count);
			TispToastFactory.getToast(context,s).show();
		}else if(addValue<0){
			TispToastFactory.getToast(context, context.getString(R.string.refresh_fail)).show();
		}
		
		
	}
	
	 
	 public void closeUpdateMonitorNoTips(){ 
		 
		 if (showUpdateView!=null) {
			 // Uses the wm set in createView; clearing the reference means a second call only
			 // logs.
			 wm.removeView(showUpdateView);
			 showUpdateView=null;
		}else{
			 Log.i("TYTRAFFIC", "showUpdateView is null"); 
		}  
		 
	 }
	 public void closeBussUpdateMonitorNoTips(){
		 if (mBussUpdateView!=null) {
			 wm.removeView(mBussUpdateView);
			 mBussUpdateView=null;
		}
		 
	 }
}
