/*
 * Plays a camera's live video through a native RTSP player, whose raw frames are decoded and drawn
 * onto a SurfaceView, or plays a local file through MediaPlayer. onCreate reads the intent extras,
 * builds the screen and starts MainPlayTask, an AsyncTask that resolves the stream address. It
 * then runs PlayRtspThread, which steps the native player through init, connect and play, waits
 * for a first frame and hands over to the ShowBitmap drawing loop. MonitorThread polls every 100
 * ms to measure the data timeout and check the network and storage. Both background paths post
 * status codes to MainHandler, which changes the views on the UI thread. The static
 * bIsJniPlayerClose flag and the static closeThread order teardown against the next start, and the
 * latest frame in collBitmap feeds the collect and share actions.
 */
package com.zj.pub.mcu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydarex.request.queen.RequestManager;
import com.norsavik.android.proxy.net.CCGClient;
import com.ixvelor.helper.BaseFileHelper;
import com.ixvelor.helper.DataBaseHelper;
import com.ixvelor.helper.FileHelper;
import com.ixvelor.request.AccredRequest;
import com.ixvelor.response.AccredResponse;
import com.ixvelor.service.FlowSubmittingService;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.activity.BaseActivity;
import com.pelneren.tytraffic.adapter.CustomDlgListAdapter;
import com.pelneren.tytraffic.collection.CollectionList;
import com.pelneren.tytraffic.share.Share;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.Network;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.util.UMengUtil;
import com.pelneren.tytraffic.video.TytGetRtspAddr;
import com.pelneren.tytraffic.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.zj.pub.mcu.util.JniPictureProcess;
import com.zj.pub.mcu.util.McuHelper;
import com.zj.pub.mcu.util.McuUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class JniRealtimePlayer extends BaseActivity implements OnClickListener,
		OnTouchListener, SurfaceHolder.Callback {
	static String TAG = "TYTRAFFIC";
	/**
	 * Size passed to rp_initilaze. In windowed mode it is also the reference for scaling: a
	 * 320-wide frame maps to the full screen width.
	 */
	static int VideoDisplayWidth = 320;
	static int VideoDisplayHeight = 240;

	private ImageButton ibReturn,ibHome,ibFullscreen, ibStore, ibShare;
	private ImageButton ibFullscreen2, ibStore2, ibShare2;
	/**
	 * bIsPlaying keeps the ShowBitmap loop alive, bGetDataStart tells MonitorThread to measure the
	 * data timeout, and bSurfaceChangeFinish blocks double taps until the surface has been
	 * resized.
	 */
	private boolean bIsPlayInit = false, bIsNative = false, bIsPlaying = false,
			bIsPlayStart = false, bIsRecording = false, bIsFullScreen = false, 
			bGetDataStart = false, bSurfaceChangeFinish = true;
	/**
	 * GetDataStartTime is reset at every connect stage and on every frame. MonitorThread stores
	 * now minus that time in lTimeout, and the playback loops give up once it passes 60000 ms.
	 */
	private long GetDataStartTime, GetDataEndTime, lTimeout;
	private String rtspUrl, videoPath, puName = null;
	private SurfaceView svSurfaceView;
	private LinearLayout play_wait_bar;
	private SurfaceHolder shSurfaceHolder;
	private MediaPlayer mpMediaPlayer = null;
	/**
	 * Raw result of rp_getData. Its first byte is 1 when a frame is present, and the pixel bytes
	 * follow from index 1.
	 */
	private byte[] tmpbytearray;
	/**
	 * Header plus pixel bytes, built per frame so that BitmapFactory can decode it.
	 */
	private byte[] bmpByteArray;
	/**
	 * Non-null only while a hide of the menu bar is pending; setMenuBarShow uses this to avoid
	 * stacking timers.
	 */
	private Timer MenuBarVisibleTimer = null;
	private long starttime = System.currentTimeMillis();
	private Canvas cCanvas = null;
	private Bitmap bBitmap, bFSBitmap, bBitmapAd;
	private Paint pPaint = new Paint();
	private int screenHeight, screenWidth;
	private MainPlayTask mainTsk;
	/**
	 * Static, so a teardown started by one activity instance is still seen, and joined, by the
	 * next instance's PlayRtspThread.
	 */
	private static Thread closeThread;
	private Dialog alertdialog;
	private String title_text_one_text = null;
	private String title_text_two_text = null;
	public Bundle bundle;
	private PowerManager powerManager;
	private PowerManager.WakeLock powerManagerWakeLock;
	RelativeLayout play_dis_layout;
	LinearLayout play_menu_bar;
	LinearLayout play_net_err;
    CustomDialog mDialog;
	CCGClient client;
	public static boolean isPlayEnd = true;
	/**
	 * True while no native player is running. closeJniPlayer acts only when it is false, and
	 * MonitorThread stops once it turns true. It is volatile because the UI thread, the task
	 * thread and the teardown thread all write it.
	 */
	public static volatile boolean bIsJniPlayerClose;
	public Handler hHandler;
	/**
	 * What codes handled by MainHandler. The *_1 status codes report connect progress, and the
	 * matching *_2 codes report failure at that stage.
	 */
	private final int play_hm_networkunavailable = 1;
	private final int play_status_1_1 = 2;
	private final int play_status_1_2 = 3;
	private final int play_status_2_1 = 4;
	private final int play_status_3_1 = 5;
	private final int play_status_3_2 = 6;
	private final int play_status_4_1 = 7;
	private final int play_status_4_2 = 8;
	private final int play_getdatafailed = 9;
	private final int play_hm_nosdcard = 10;
	private final int play_getdatatimeout = 11;
	private final int play_hm_sdcardfull = 12;
	private final int play_view_hide_menubar = 13;
	private final int play_view_hide_prosbar = 14;
	private final int paly_view_by_ccg = 15;
	private SharedPreferences setting;

	RelativeLayout generalTitleBarLayout;
	private TextView iTitle;
	String userId;
	
	SharedPreferences setPreferences;
	String loginTimeString;
	/**
	 * Last decoded frame, or null until the first frame arrives. collect and share refuse to run
	 * while it is null.
	 */
	private Bitmap collBitmap = null;
	private AlertDialog errorDialog = null;

	static {
		// Loads the native player once, when the class is loaded. Before any player exists,
		// bIsJniPlayerClose starts as true.
		try {
			System.loadLibrary("mcuplay_2");
		} catch (Exception e) {
			Log.e(TAG, "loadLibrary = " + e.toString());
		}

		bIsJniPlayerClose = true;
	}

	/**
	 * PlayRtspThread treats 1 as success for rp_initilaze and rp_createRtspConn, but 0 as success
	 * for rp_play.
	 */
	public native int rp_initilaze(int VideoWidth, int Videoheight);

	public native int rp_createRtspConn(String strURL);

	public native int rp_play();

	public native byte[] rp_getData();

	public native int rp_playHeight();

	public native int rp_playWidth();

	public native int rp_capture(String filepath);

	public native int rp_stop();

	public native int rp_destroy();

	public native int rp_startRecord(String filepath);

	public native int rp_stopRecord();

	/**
	 * Teardown runs on its own thread. rp_stop and rp_destroy are each followed by a 700 ms pause,
	 * so about 1.4 s pass before bIsJniPlayerClose becomes true. It only runs when the native
	 * player is marked open and no teardown is running yet. PlayRtspThread waits for it to end
	 * before it starts the player again.
	 */
	public void closeJniPlayer() {
		// Runs only when a player is open and no earlier teardown thread is still alive, so stop
		// and destroy are never issued twice at the same time.
		if (bIsJniPlayerClose == false && (closeThread == null || !closeThread.isAlive())) {
			closeThread = new Thread() {
				public void run() {
					try {
						Log.v(TAG, "----closeJniPlayer---1");
						rp_stop();
						try {
							Thread.sleep(700);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.v(TAG, "----closeJniPlayer---2");
						rp_destroy();
						try {
							Thread.sleep(700);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.v(TAG, "----closeJniPlayer---3");
						System.gc();
						Log.v(TAG, "----closeJniPlayer---4");
						Log.i(TAG, "closeJniPlayer end");
						bIsJniPlayerClose = true;
					} catch (Exception e) {
						e.printStackTrace();
						Log.v(TAG, "closeJniPlayer exception--" + e.toString());
					}
				}
			};
			closeThread.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		powerManagerWakeLock.acquire();
		// A local playback without a file path cannot play, so the activity ends.
		if (bIsNative) {
			if (videoPath == null) {
				finish();
			}
		}

		// bIsPlayStart is false only after onPause, so the first onResume after onCreate starts
		// nothing extra. A cancelled AsyncTask cannot run again, which is why a new MainPlayTask
		// instance is created.
		if (!bIsPlayStart) {
			Log.v("123", "mainTsk = " + mainTsk.isCancelled());
			if (mainTsk.isCancelled()) {
				mainTsk = new MainPlayTask();
				mainTsk.execute();
			}
			// A fresh monitor each time, because the previous one exits once the player is marked
			// closed or the network drops.
			new MonitorThread().start();
		}
		bIsPlaying = true;
		bIsPlayStart = true;
		Log.v("123", "--JniRealtimePlayer onResume---");

	}

	@Override
	protected void onPause() {
		Log.v("123", "--JniRealtimePlayer onPause---");
		super.onPause();
		MobclickAgent.onPause(this);
		powerManagerWakeLock.release();
		if (null != alertdialog) {
			if (alertdialog.isShowing()) {
				alertdialog.dismiss();
			}
		}
		if (null != errorDialog) {
			if (errorDialog.isShowing()) {
				errorDialog.dismiss();
			}
		}
		// For a stream, cancelling the task makes the loops in PlayRtspThread and ShowBitmap see
		// isCancelled and return. doInBackground then calls closeJniPlayer on the task thread.
		if (bIsNative) {
			if (mpMediaPlayer != null) {
				mpMediaPlayer.stop();
				mpMediaPlayer.release();
				mpMediaPlayer = null;
			}
		} else {
			bGetDataStart = false;
			if (!mainTsk.isCancelled()) {
				mainTsk.cancel(true);
			}
		}
		

		bIsPlaying = false;
		bIsPlayStart = false;
		Constant.cityCamLoadState = true;

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "enter JniPlayer destory");
		// The null check lets onDestroy run safely even though onPause has already released the
		// lock; the lock is not reference counted.
		if (powerManagerWakeLock != null) {
			powerManagerWakeLock.release();
			powerManagerWakeLock = null;
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false lets the default back handling run as well; goToBack has already
		// finished the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToBack(1);
		}
		return false;
	}

	public void PlayInit() {
		// Called from onCreate and again on each play_view_hide_prosbar message. The flag makes
		// every call after the first do nothing, so the layout is not inflated twice.
		if (bIsPlayInit == false) {
			bIsPlayInit = true;

			initScreen();

			initListener();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// startTime is the session start reported with every OPEN and CLOSE action by
		// addUserAction.
		startTime = System.currentTimeMillis();
		bundle = getIntent().getExtras();
		// initValues, called a few lines below, overwrites this with the PuId extra.
		puName = bundle.getString("puname");
		collBitmap = null;
		bIsPlayInit = false;
		// Loaded before the surface exists. Surface callbacks draw it until ShowBitmap recycles it
		// on the first real frame.
		bBitmapAd = getAdBitmapAndInfo();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on while the video plays. It is released in onPause and
		// taken again in onResume; it is not counted, so a release without a hold does nothing.
		powerManagerWakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Tag");
		powerManagerWakeLock.setReferenceCounted(false);
		powerManagerWakeLock.acquire();
		// initValues must run before PlayInit, because initScreen reads bIsNative and the title
		// strings that initValues sets.
		initValues();
		// Set here so the onResume that follows onCreate does not start a second task and monitor.
		bIsPlayStart = true;
		PlayInit();
		// The handler must exist before execute, because the task and the monitor post to it right
		// away.
		hHandler = new MainHandler();
		mainTsk = new MainPlayTask();
		mainTsk.execute();
		new MonitorThread().start();
		setPreferences = getSharedPreferences("client", Context.MODE_PRIVATE);
		
		loginTimeString = setPreferences.getString("loginTime", "");
		addUserAction("OPEN", title_text_two_text, puName);
		UMengUtil.onEvent(this , "actionCameraStart");
	}

	protected void onRestart() {
		Log.i(TAG, "enter jni onRestert");
		Constant.cityCamLoadState = true;
		super.onRestart();
	}

	public void initScreen() {
		setContentView(R.layout.tytplayer_pelneren);
		// Measured in the starting portrait orientation. Full-screen drawing is landscape, so
		// ShowBitmap and showAdBitmap swap these two values there.
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();

		ibReturn = (ImageButton) findViewById(R.id.player_return);
		ibHome = (ImageButton) findViewById(R.id.player_home);
		// upBar
		ibShare = (ImageButton) findViewById(R.id.player_share);
		ibFullscreen = (ImageButton) findViewById(R.id.player_full);
		ibStore = (ImageButton) findViewById(R.id.player_store);
		// backBar
		ibShare2 = (ImageButton) findViewById(R.id.player_share2);
		ibFullscreen2 = (ImageButton) findViewById(R.id.player_full2);
		ibStore2 = (ImageButton) findViewById(R.id.player_store2);

		// bar
		iTitle = (TextView) findViewById(R.id.title_player);
		iTitle.setText(new StringBuilder().append(title_text_one_text).append(
				"-").append(title_text_two_text).toString());

		play_wait_bar = (LinearLayout) findViewById(R.id.play_wait_bar);
		svSurfaceView = (SurfaceView) findViewById(R.id.play_surface);
		shSurfaceHolder = svSurfaceView.getHolder();
		shSurfaceHolder.addCallback(this);
		// Local files go to MediaPlayer, which draws into push buffers at a fixed 160x128 size.
		if (bIsNative) {
			getWindow().setFormat(PixelFormat.TRANSPARENT);
			shSurfaceHolder.setFixedSize(160, 128);
			shSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		generalTitleBarLayout = (RelativeLayout) findViewById(R.id.player_title_bar);

		play_dis_layout = (RelativeLayout) findViewById(R.id.tytplayer_layout);

		play_menu_bar = (LinearLayout) findViewById(R.id.play_menu_bar);
		play_net_err = (LinearLayout) findViewById(R.id.player_net_error);
		// Hint that a double tap on the video switches to full screen.
		TispToastFactory.getToast(this, "双击视频可以全屏").show();
	}

	private void initValues() {
		setting = getSharedPreferences("usersetting", Context.MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		bIsNative = bundle.getBoolean("isnative");
		title_text_one_text = bundle.getString("title_text_one_text");
		title_text_two_text = bundle.getString("title_text_two_text");
		puName = bundle.getString("PuId");

		if (bIsNative) {
			// videoPath is read only for a local video; for a stream it stays null.
			videoPath = bundle.getString("videoname");
		}
	}
	
	private Bitmap getAdBitmapAndInfo(){
		String path = FileHelper.getRootDir(this) + File.separator + "AdPicture";
		// Only the first file listed in the ad directory is used. With no files the path stays the
		// directory itself, which cannot be decoded, so the result is null and no ad is shown.
		String[] filenames = FileHelper.getFiles(path);
		if (filenames != null && filenames.length > 0) {
			path = path + File.separator + filenames[0];
		}
		Bitmap tempBitmap = null;
		try {
			tempBitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
		}
		return tempBitmap;
	}

	private void setMenuBarShow(boolean flag) {
		Log.v(TAG, "---setMenuBarShow--flag:" + flag);
		// Hiding cancels any pending timer first, so a stale timer cannot post a second hide.
		if (flag == false) {
			if (null != MenuBarVisibleTimer) {
				MenuBarVisibleTimer.cancel();
				MenuBarVisibleTimer = null;
			}
			play_menu_bar.setVisibility(View.GONE);
		} else {
			// Showing starts a timer only when none is pending and the bar is hidden, so repeated
			// taps do not extend or stack the 3.5 s delay.
			if (null == MenuBarVisibleTimer
					&& play_menu_bar.getVisibility() != View.VISIBLE) {
				MenuBarVisibleTimer = new Timer();
				play_menu_bar.setVisibility(View.VISIBLE);

				class MyTimerTask extends TimerTask {
					/**
					 * Runs on the timer thread. It clears the timer and posts
					 * play_view_hide_menubar, so the view is hidden on the UI thread.
					 */
					public void run() {
						Message hideMenuBar = new Message();
						MenuBarVisibleTimer.cancel();
						MenuBarVisibleTimer = null;
						hideMenuBar.what = play_view_hide_menubar;
						hHandler.sendMessage(hideMenuBar);
					}
				}

				MenuBarVisibleTimer
						.schedule(new MyTimerTask(), 3500);
			}
		}
	}

	public void initListener() {

		ibStore.setOnClickListener(this);
		ibShare.setOnClickListener(this);
		ibFullscreen.setOnClickListener(this);
		ibStore2.setOnClickListener(this);
		ibShare2.setOnClickListener(this);
		ibFullscreen2.setOnClickListener(this);
		// The touch listener only swaps pressed images and returns false, so the click listener
		// still fires.
		ibStore.setOnTouchListener(this);
		ibShare.setOnTouchListener(this);
		ibFullscreen.setOnTouchListener(this);
		ibStore2.setOnTouchListener(this);
		ibShare2.setOnTouchListener(this);
		ibFullscreen2.setOnTouchListener(this);

		ibReturn.setOnClickListener(this);
		ibHome.setOnClickListener(this);
		// Taps on the video feed the double-tap counter; a single click only brings back the menu
		// bar in full screen.
		svSurfaceView.setOnTouchListener(new onDoubleClick());
		svSurfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (bIsFullScreen) {
					setMenuBarShow(true);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.player_full || v.getId() == R.id.player_full2) {
			goToFullScreen();
		} else if (v.getId() == R.id.player_return) {
			goToBack(0);
		} else if (v.getId() == R.id.player_store || v.getId() == R.id.player_store2) {
			collect();
		} else if (v.getId() == R.id.player_share || v.getId() == R.id.player_share2) {
			share();
		}else if (v.getId() == R.id.player_home) {
			gotoHome();
		}
	}

	public void gotoHome(){
		// For a stream, clearing bIsPlaying ends the ShowBitmap loop, and doInBackground then
		// tears down the native player.
		if (bIsNative) {
			if (mpMediaPlayer != null) {
				mpMediaPlayer.stop();
				mpMediaPlayer.release();
				mpMediaPlayer = null;
			}
		} else {
			bGetDataStart = false;
			bIsPlaying = false;
		}
		super.goHome();
		Log.v(TAG, "go home");
	}
	
	private void share() {
		
		// collBitmap stays null until the first frame is drawn, so nothing can be shared before
		// playback starts.
		if (collBitmap == null) {
			TispToastFactory.getToast(context, "当前没有东西可分享，请在监控视频播放后再点击分享").show();;
		} else {
			doshare(collBitmap);
		}		
	}
	
	public void showListDialog(final String path,final String url) {

		List<String> data = new ArrayList<String>();
		data.add("视频地址");
		data.add("视频截图");

		mDialog = new CustomDialog(this, 0,
				"选择分享内容", null, null, new CustomDlgListAdapter(data, this),
				null, null, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						SharedPreferences setting = getSharedPreferences(
								"client", Context.MODE_PRIVATE);
						String clientUrl = setting.getString("clientDownUrl",
								null);
						String loginTimeString = setting.getString("loginTime", "");
						
						// Item 0 shares the camera's link from all_monitor_table, matched by puid.
						// Any other item shares the saved frame image. Both add the client
						// download address and log a SHARE action.
						if (position == 0){
							DataBaseHelper helper = DataBaseHelper.getInstance();
							Map<String, String> getLinkMap = new HashMap<String, String>();
							getLinkMap.put("puid", puName);
							Log.i(TAG, "cursor puName:"+puName);
							Cursor cursor = helper.select(getLinkMap, "all_monitor_table");
							if(cursor != null && cursor.getCount() > 0){
								Log.i(TAG, "cursor is not null");
							}else {
								Log.i(TAG, "cursor is  null");
							}
							String link = null;
							// Only the first matching row is read.
							if (cursor != null && cursor.moveToNext()) {
								link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
							}
							
							if(link != null && !link.equals("")){
								new Share(context).ShareUrl(link + "客户端地址" + clientUrl);
								if (cursor != null && !cursor.isClosed()) {
									cursor.close();
								}
								mDialog.dismiss();
								long time = System.currentTimeMillis();
								FlowSubmittingService.addActionFile(loginTimeString, String.valueOf(time), String.valueOf(time), "SHARE", "SHARED", "S3", link + ",客户端地址" + clientUrl);
							}else {
								TispToastFactory.getToast(context, "没有找到该视频的分享地址！").show();
							}
							
						} else {
							new Share(context).SharePic(path, clientUrl);
							mDialog.dismiss();
							long time = System.currentTimeMillis();
							FlowSubmittingService.addActionFile(loginTimeString, String.valueOf(time), String.valueOf(time), "SHARE", "SHARED", "S2", path + ",客户端地址" + clientUrl);
						}
					}
				});

		mDialog.show();
	}
	private void doshare(Bitmap bit) {
		// Skipped when there is no frame or when the share dialog is already open, so repeated
		// taps open only one dialog.
		if(bit == null || (mDialog != null && mDialog.isShowing())){
			return;
		}
		BaseFileHelper fileHelper = BaseFileHelper.getInstance(true, this);
		FileOutputStream fos = null;
		try {
			// Same file name as collection uses, so sharing overwrites the image saved for a
			// favourite of this camera.
			File file = fileHelper.create("collection", puName + ".png");
			fos = new FileOutputStream(file);
			bit.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			String path = file.getAbsolutePath();
			
			Log.i("TYTRAFFIC", "doshare path :"+path);
			showListDialog(path,puName);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void collect() {

		// A camera already in the collection list is not saved again.
		if ( new CollectionList(this).isCollection(puName) ){
			TispToastFactory.getToast(context,"已经收藏，在主界面点击我的收藏查看").show() ;
		}else{
			if (collBitmap == null) {
				TispToastFactory.getToast(context , "请在监控视频播放后再点击收藏，以确保监控视频正常。").show();
			} else {
				collection(collBitmap);
			}
		}

	}

	private void collection( Bitmap bit ) {
		if ( bit == null) {
			return ;
		}
		BaseFileHelper fileHelper = BaseFileHelper.getInstance(true, this);
		FileOutputStream fos = null;
		try {
			File file = fileHelper.create("collection", puName + ".png");
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			// The record is saved only after the image has been written and flushed; an
			// IOException skips both the record and the success toast.
			CollectionList list = new CollectionList(this);
			list.saveCollectionInfo(puName, title_text_two_text,
					file.getAbsolutePath(), title_text_one_text);
			TispToastFactory.getToast(context,"收藏成功").show();
			Log.v(TAG, "collecte path:" + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Pressed image on ACTION_DOWN and normal image on ACTION_UP or ACTION_OUTSIDE. The
		// full-screen flag picks which button set to update.
		if (view.getId() == R.id.player_full || view.getId() == R.id.player_full2 ) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if ( bIsFullScreen )
					ibFullscreen.setImageResource(R.drawable.pelneren_fullscreen2_1);
				else
					ibFullscreen2.setImageResource(R.drawable.pelneren_fullscreen_1);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				if ( bIsFullScreen )
					ibFullscreen.setImageResource(R.drawable.pelneren_fullscreen2);
				else
					ibFullscreen2.setImageResource(R.drawable.pelneren_fullscreen);
			}
		} else if (view.getId() == R.id.player_store || view.getId() == R.id.player_store2) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if ( bIsFullScreen )
					ibStore.setImageResource(R.drawable.pelneren_store_1);
				else
					ibStore2.setImageResource(R.drawable.pelneren_store_1);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				if ( bIsFullScreen )
					ibStore.setImageResource(R.drawable.pelneren_store);
				else
					ibStore2.setImageResource(R.drawable.pelneren_store);
			}
		} else if (view.getId() == R.id.player_share || view.getId() == R.id.player_share2) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if ( bIsFullScreen )
					ibShare.setImageResource(R.drawable.pelneren_share_1);
				else
					ibShare2.setImageResource(R.drawable.pelneren_share_1);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				if ( bIsFullScreen )
					ibShare.setImageResource(R.drawable.pelneren_share);
				else
					ibShare2.setImageResource(R.drawable.pelneren_share);
			}
		}

		// Returning false lets the click listener handle the tap.
		return false;
	}

	private void PlayRtspThread() {
		// Waits for any teardown still running, because rp_stop and rp_destroy take about 1.4 s
		// and must not overlap the rp_initilaze below.
		if (closeThread != null) {
			try {
				closeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// onPause may have cancelled the task during the join.
		if (mainTsk.isCancelled()) {
			Log.v(TAG, "1:PlayRtspThread: Main play thread is cancelled");
			return;
		}
		// A Message cannot be sent twice, so each post uses its own instance and the failure paths
		// create a new one after the first send.
		Message playErrMsg = new Message();
		Message connStaMsg1 = new Message();
		Message connStaMsg2 = new Message();
		Message connStaMsg3 = new Message();
		Message connStaMsg4 = new Message();
		Log.v(TAG, "=======PlayRtspThread entrye!!");

		connStaMsg1.what = play_status_1_1;
		hHandler.sendMessage(connStaMsg1);

		// From here MonitorThread measures the timeout, and closeJniPlayer will accept a teardown
		// request.
		bGetDataStart = true;
		bIsJniPlayerClose = false;
		// Each stage restarts the clock, so init, connect and play each get their own 60 s window
		// instead of sharing one.
		GetDataStartTime = System.currentTimeMillis();
		if (rp_initilaze(VideoDisplayWidth, VideoDisplayHeight) == 1) {
			GetDataStartTime = System.currentTimeMillis();
			connStaMsg2.what = play_status_2_1;
			hHandler.sendMessage(connStaMsg2);
			if (rp_createRtspConn(ISOToUTF(playUrl)) == 1) {
				GetDataStartTime = System.currentTimeMillis();
				connStaMsg3.what = play_status_3_1;
				hHandler.sendMessage(connStaMsg3);
				if (rp_play() == 0) {
					GetDataStartTime = System.currentTimeMillis();
					connStaMsg4.what = play_status_4_1;
					hHandler.sendMessage(connStaMsg4);
					// Polls for the first frame every 100 ms. Either a frame (first byte 1) or a
					// timeout above 60000 ms leads into ShowBitmap; on timeout ShowBitmap sees no
					// frame and posts play_status_4_2.
					while (mainTsk.isCancelled() != true) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						tmpbytearray = rp_getData();
						if (tmpbytearray[0] == 1 || lTimeout > 60000) {
							// Stops the monitor's timing until ShowBitmap decodes a frame and sets
							// it again.
							bGetDataStart = false;
							if (tmpbytearray.length != 0) {
								tmpbytearray = null;
							}
							playErrMsg.what = play_view_hide_prosbar;
							hHandler.sendMessage(playErrMsg);
							bIsPlaying = true;
							Log.v(TAG, "Rtsp connect success!!");
							// ShowBitmap keeps this task thread busy until playback ends. Control
							// then returns through doInBackground to closeJniPlayer.
							ShowBitmap(rp_playWidth(), rp_playHeight());
							return;
						}
					}
					// Reached only when the task was cancelled before any frame or timeout.
					Log.v(TAG, "2:PlayRtspThread: Main play thread is cancelled");
					Constant.cityCamLoadState = true;
				} else {
					// Each failure branch hides the wait bar and then posts its own stage failure
					// code, which shows the network error view.
					bIsPlaying = false;
					playErrMsg.what = play_view_hide_prosbar;
					hHandler.sendMessage(playErrMsg);
					playErrMsg = new Message();
					playErrMsg.what = play_status_4_2;
					hHandler.sendMessage(playErrMsg);
				}
			} else {
				bIsPlaying = false;
				playErrMsg.what = play_view_hide_prosbar;
				hHandler.sendMessage(playErrMsg);
				playErrMsg = new Message();
				playErrMsg.what = play_status_3_2;
				hHandler.sendMessage(playErrMsg);
			}
		} else {
			bIsPlaying = false;
			playErrMsg.what = play_view_hide_prosbar;
			hHandler.sendMessage(playErrMsg);
			playErrMsg = new Message();
			playErrMsg.what = play_status_1_2;
			hHandler.sendMessage(playErrMsg);
		}
	}

	class MainPlayTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.i(TAG, "MainPlayTask end");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the wait bar is visible while the
			// address is being resolved.
			play_wait_bar.setVisibility(View.VISIBLE);
			Log.i(TAG, "MainPlayTask start");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The RTSP address is looked up only once per activity, and not for a local video. After
			// that, a restart from onResume reuses rtspUrl and playUrl.
			if (rtspUrl == null && !bIsNative) {
				bIsJniPlayerClose = false;
				TytGetRtspAddr rtsp = new TytGetRtspAddr(JniRealtimePlayer.this, puName);
				System.out.println("pubName === " + puName);
				rtspUrl = rtsp.GetRtsp();
				if (rtspUrl == null) {
					Message msg = new Message();
					msg.what = play_status_4_2;
					hHandler.sendMessage(msg);
					return null;
				}
				// In proxy mode the play URL keeps the stream path but points at the proxy server
				// from the accreditation response. The cached response is used when present;
				// otherwise one is requested on this thread.
				if (Network.isUseccg(JniRealtimePlayer.this)) {
					AccredResponse response = MyApplication.getInstance().getResponse();
					if (response == null){
						response = RequestManager.excuteAccred(JniRealtimePlayer.this, new AccredRequest("0"));
					}
					Log.d("response", "AccredResponse==" + response.toString());
					getPlayUrl(response);
				} else {
					playUrl = rtspUrl;
				}
			}
			// Only the stream path tears down the native player; MediaPlayer is released by
			// onPause, gotoHome, goToBack or the error dialog.
			if (bIsNative) {
				playLocalVideo();
			} else {
				PlayRtspThread();
				closeJniPlayer();
			}
			return null;
		}
	}

	private void ShowBitmap(int bmpwidth, int bmpheight) {
		// Full screen is landscape, so the width scale uses screenHeight. Example: a 480x800
		// portrait screen and a 352x288 frame give 800/352 ≈ 2.27 and 480/288 ≈ 1.67, which fill
		// 800x480.
		float scaleWidth = (float) (screenHeight * 1.0 / bmpwidth);
		float scaleHeight = (float) (screenWidth * 1.0 / bmpheight);
		JniPictureProcess jpp = new JniPictureProcess(bmpwidth, bmpheight);
		starttime = System.currentTimeMillis();
		Message playErrMsg = new Message();
		// Three bytes per pixel; a 352x288 frame is 304128 bytes after the flag byte.
		int picsize = bmpwidth * bmpheight * 3;
		while (bIsPlaying == true) {
			try {
				if (mainTsk.isCancelled() == true)
					break;
				
				tmpbytearray = rp_getData();
				if (tmpbytearray[0] == 1) {
					// Each frame starts the 60 s timeout again, so a stall after it is still found.
					GetDataStartTime = System.currentTimeMillis();
					bGetDataStart = true;
					if (bBitmapAd != null) {
						// The first real frame frees the ad, so later surface callbacks no longer
						// draw it.
						bBitmapAd.recycle();	
						bBitmapAd = null;
					}				
					if (bmpByteArray != null) {
						bmpByteArray = null;
					}
					// A new buffer per frame: the header from JniPictureProcess for these
					// dimensions, then the pixels copied from index 1 to skip the flag byte.
					bmpByteArray = new byte[picsize + JniPictureProcess.HEADER_SIZE];
					System.arraycopy(jpp.AddBitmapHeader(), 0, bmpByteArray, 0,
							JniPictureProcess.HEADER_SIZE);
					System.arraycopy(tmpbytearray, 1, bmpByteArray, JniPictureProcess.HEADER_SIZE, picsize);
					if (tmpbytearray != null) {
						tmpbytearray = null;
					}
					
					cCanvas = null;
					cCanvas = shSurfaceHolder.lockCanvas();
					if (cCanvas != null) {
						bBitmap = BitmapFactory.decodeByteArray(bmpByteArray, 0,
								picsize + JniPictureProcess.HEADER_SIZE);
						// Every decoded frame replaces collBitmap, so collect and share use the
						// latest picture.
						collBitmap = bBitmap;
						if (bmpByteArray != null) {
							bmpByteArray = null;
						}
						if (bIsFullScreen) {
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							bFSBitmap = Bitmap.createBitmap(bBitmap, 0, 0,
									bmpwidth, bmpheight, matrix, true);
							cCanvas.drawBitmap(bFSBitmap, 0, 0, pPaint);
						} else {
							// Windowed scale. With the 480x800 screen and a 352x288 frame:
							// (480/320)*(320/352) ≈ 1.364 gives width 480, and (800/480)*(240/288)
							// ≈ 1.389 gives height 400.
							float scaleWidth_normal = ((float) screenWidth / 320)
									* ((float) VideoDisplayWidth / bmpwidth);
							float scaleHeight_normal = ((float) screenHeight / 480)
									* ((float) VideoDisplayHeight / bmpheight);

							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth_normal,
									scaleHeight_normal);
							bFSBitmap = Bitmap.createBitmap(bBitmap, 0, 0,
									bmpwidth, bmpheight, matrix, true);
							cCanvas.drawBitmap(bFSBitmap, 0, 0, pPaint);
						}
						shSurfaceHolder.unlockCanvasAndPost(cCanvas);

						if (bFSBitmap != null) {
							bFSBitmap = null;
						}
						if (bBitmap != null) {
							bBitmap = null;
						}
					}
				} else {					
					if (bIsFullScreen) {
						if (collBitmap != null){
							cCanvas = shSurfaceHolder.lockCanvas();
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							bFSBitmap = Bitmap.createBitmap(collBitmap, 0, 0,
									bmpwidth, bmpheight, matrix, true);

							if (!bFSBitmap.isRecycled()) {
								cCanvas.drawBitmap(bFSBitmap, 0, 0, pPaint);
							}
							shSurfaceHolder.unlockCanvasAndPost(cCanvas);

							if (bFSBitmap != null) {
								bFSBitmap.recycle();
								bFSBitmap = null;
							}
						}						
					}
					// lTimeout is written by MonitorThread. Once it passes 60 s without a frame,
					// the loop ends and the error view is shown.
					if (lTimeout > 60000) {
						Log.v(TAG, "Rtsp get data timeout!!");
						bIsPlaying = false;
						Message playMsg = new Message();
						playMsg.what = play_status_4_2;
						hHandler.sendMessage(playMsg);
						break;
					}
				}
			} catch (NullPointerException e) {
				bIsPlaying = false;
				playErrMsg.what = play_status_4_2;
				hHandler.sendMessage(playErrMsg);
				closeJniPlayer();
			} catch (ArrayIndexOutOfBoundsException e) {
				bIsPlaying = false;
				playErrMsg.what = play_status_4_2;
				hHandler.sendMessage(playErrMsg);
				closeJniPlayer();
			}
		}
		return;
	}

	private void showAdBitmap(SurfaceHolder holder) {		
		// The ad is scaled to the landscape screen in full screen, or to the screen width at 4:3
		// otherwise (480 wide gives 480x360). The scaled copy replaces bBitmapAd.
		if (bBitmapAd != null) {
			if (bIsFullScreen){
				bBitmapAd = Bitmap.createScaledBitmap(bBitmapAd, screenHeight, screenWidth, true);
			} else {
				bBitmapAd = Bitmap.createScaledBitmap(bBitmapAd, screenWidth, screenWidth*3/4, true);
			}
			 		
			if (bBitmapAd != null) {
				cCanvas = holder.lockCanvas();
				Log.i("canvas size", "canvas size:"+cCanvas.getWidth()+":"+cCanvas.getHeight());
				if (cCanvas != null) {
					cCanvas.drawBitmap(bBitmapAd, 0, 0, pPaint);
					holder.unlockCanvasAndPost(cCanvas);
				}
				cCanvas = null;
			}
		}
	}
	
	/**
	 * Polls every 100 ms until the native player is marked closed or the network is lost.
	 */
	class MonitorThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				while (true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (bIsJniPlayerClose) {
						break;
					}
					if (bIsRecording == true) {
						// Free space under 1048576 bytes while recording posts play_hm_sdcardfull.
						if (McuHelper.getSDSize() < 1024 * 1024) {
							Message sdcardFull = new Message();
							sdcardFull.what = play_hm_sdcardfull;
							hHandler.sendMessage(sdcardFull);
						}
					}
					if (bGetDataStart == true) {
						GetDataEndTime = System.currentTimeMillis();
						lTimeout = GetDataEndTime - GetDataStartTime;
						// Clearing bGetDataStart sends the timeout message once per window.
						// lTimeout keeps its last value, above 60000, so the playback loops still
						// see the timeout.
						if (lTimeout > 60000) {
							bGetDataStart = false;
							Message timeout = new Message();
							timeout.what = play_getdatatimeout;
							hHandler.sendMessage(timeout);
						}
					}
					if (McuHelper
							.isNetworkAvailable(getApplicationContext()) == false) {
						Message networkUnavailable = new Message();
						networkUnavailable.what = play_hm_networkunavailable;
						hHandler.sendMessage(networkUnavailable);
						// Sets this thread's interrupt flag. The interrupted() check below sees
						// it, clears it and leaves the loop.
						interrupt();
					}
					if (this.interrupted()) {
						break;
					}
				}
			} catch (Exception e) {
				Log.v(TAG, "---MonitorThread end---1---");
				e.printStackTrace();
			}
			Log.v(TAG, "---MonitorThread end---2---");
		}
	}

	private void playLocalVideo() {
		// Runs on the task thread. Preparing and starting happen on a separate thread after a 500
		// ms pause, and any failure there posts play_getdatafailed and releases the player.
		try {
			play_net_err.setVisibility(View.GONE);
			mpMediaPlayer = new MediaPlayer();
			mpMediaPlayer.setDisplay(shSurfaceHolder);
			mpMediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					return false;
				}
			});
			mpMediaPlayer
					.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
						}
					});
			mpMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					bIsPlaying = false;
				}
			});
			mpMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
				}
			});
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						setDataSource(videoPath);
						Thread.sleep(500);
						mpMediaPlayer.prepare();
						mpMediaPlayer.start();
						bIsPlaying = true;
					} catch (Exception e) {
						Message nativeplayfailed = new Message();
						nativeplayfailed.what = play_getdatafailed;
						hHandler.sendMessage(nativeplayfailed);
						if (mpMediaPlayer != null) {
							mpMediaPlayer.release();
							mpMediaPlayer = null;
						}
					}
				}
			};
			new Thread(r).start();
		} catch (Exception e) {
			if (mpMediaPlayer != null) {
				mpMediaPlayer.release();
				mpMediaPlayer = null;
			}
		}
	}

	private String getSaveFilename(int type) {
		// Builds a path under <external storage>/megaeye/mcu/, creating the folders if needed. The
		// name is a 14-digit timestamp, then puName when set, with .jpg for type 1 or .3gp for
		// type 2.
		File sdCardDir = Environment.getExternalStorageDirectory();
		String mPath = sdCardDir.getPath() + "/megaeye";
		File filemcu = new File(mPath + "/mcu");
		if (!filemcu.exists()) {
			filemcu.mkdirs();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentTime = new Date(System.currentTimeMillis());
		String dateString = sdf.format(currentTime);
		String filename = null;
		if (puName != null) {
			if (type == 1) {
				filename = dateString + puName + ".jpg";
			} else if (type == 2) {
				filename = dateString + puName + ".3gp";
			}
		} else {
			if (type == 1) {
				filename = dateString + ".jpg";
			} else if (type == 2) {
				filename = dateString + ".3gp";
			}
		}
		return mPath + "/mcu/" + filename;
	}

	class MainHandler extends Handler {
		/**
		 * Created on the UI thread in onCreate, so every status posted from the task, the monitor
		 * or the timer is handled here on the UI thread.
		 */
		public void handleMessage(Message msg) {
			if (msg.what == play_hm_networkunavailable) {
				bIsPlaying = false;
				Log.v(TAG, "play_hm_networkunavailable");
				play_wait_bar.setVisibility(View.GONE);
				play_net_err.setVisibility(View.VISIBLE);
			} else if (msg.what == play_status_1_1) {
				play_net_err.setVisibility(View.GONE);
				outputConnStatus(1);
			} else if (msg.what == play_status_2_1) {
				outputConnStatus(2);
			} else if (msg.what == play_status_3_1) {
				outputConnStatus(3);
			} else if (msg.what == play_status_4_1) {
				outputConnStatus(4);
			} else if (msg.what == play_getdatafailed) {
				play_wait_bar.setVisibility(View.GONE);
				play_net_err.setVisibility(View.VISIBLE);
				Log.v("JniPlayer", "获取播放数据失败");
			} else if (msg.what == play_hm_nosdcard) {
				showErrorMsg("没有存储卡", false);
			} else if (msg.what == play_hm_sdcardfull) {
				showErrorMsg("存储空间不足", true);
			} else if (msg.what == play_status_1_2) {
				play_wait_bar.setVisibility(View.GONE);
				play_net_err.setVisibility(View.VISIBLE);
				Log.v(TAG, "初始化失败");
			} else if (msg.what == play_status_3_2) {
				play_wait_bar.setVisibility(View.GONE);
				play_net_err.setVisibility(View.VISIBLE);
				Log.v(TAG, "建立连接失败");
			} else if (msg.what == play_status_4_2) {
				// Besides showing the error view, this marks the native player closed, which ends
				// MonitorThread.
				play_wait_bar.setVisibility(View.GONE);
				play_net_err.setVisibility(View.VISIBLE);
				bIsJniPlayerClose = true;
				Log.v(TAG, "closeJniPlayer end set bool true");
				Log.v(TAG, "网络状态欠佳，请稍后再试...");
			} else if (msg.what == play_getdatatimeout) {
				play_wait_bar.setVisibility(View.GONE);
				play_net_err.setVisibility(View.VISIBLE);
				Log.v(TAG, "获取数据超时");
			} else if (msg.what == play_view_hide_menubar) {
				play_menu_bar.setVisibility(View.GONE);
			} else if (msg.what == play_view_hide_prosbar) {
				// Hides the wait bar once the first frame or a failure arrives; PlayInit is a
				// no-op after its first call.
				PlayInit();
				play_wait_bar.setVisibility(View.GONE);
			} else if (msg.what == paly_view_by_ccg) {
				// nothing to do for this status
			}
		}
	}

	public void showErrorMsg(String errorMsg, final boolean bReturn) {

		// Only one error dialog is shown at a time; a dialog already showing is dismissed before
		// the new one is built.
		if (errorDialog != null) {
			if (errorDialog.isShowing()) {
				errorDialog.dismiss();
				errorDialog = null;
			}
		}

		errorDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(errorMsg)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// bReturn stops playback when the dialog is confirmed: it releases
								// MediaPlayer for a local file, or clears bIsPlaying so the stream
								// loop ends.
								if (bReturn) {
									if (bIsNative) {
										if (mpMediaPlayer != null) {
											mpMediaPlayer.stop();
											mpMediaPlayer.release();
											mpMediaPlayer = null;
										}
										setResult(RESULT_OK);
									} else {
										bIsPlaying = false;
									}
								}
								dialog.dismiss();
							}
						}).show();
	}

	private boolean CheckSD() {
		// Returns false, after posting the matching message, when there is no card or less than 1
		// MB is free.
		boolean bflag = true;
		long sdSize = McuHelper.getSDSize();
		Message sdcardmsg = new Message();
		if (McuHelper.checkSDCard() == false) {
			sdcardmsg.what = play_hm_nosdcard;
			hHandler.sendMessage(sdcardmsg);
			bflag = false;
		} else {
			if (sdSize < 1024 * 1024) {
				sdcardmsg.what = play_hm_sdcardfull;
				hHandler.sendMessage(sdcardmsg);
				bflag = false;
			}
		}
		return bflag;
	}

	private static String ISOToUTF(String strIso) {
		// Reads the string's chars as ISO-8859-1 bytes and decodes those bytes as UTF-8. This
		// restores UTF-8 text that had been read as Latin-1, while plain ASCII URLs pass through
		// unchanged and null is returned as null.
		if (strIso != null) {
			try {
				return new String(strIso.getBytes("ISO-8859-1"),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return strIso;
	}

	public void outputConnStatus(int noutput_num) {
		// Logs connect stages 1 to 4; any other value does nothing.
		switch (noutput_num) {
		case 1:
			Log.v(TAG, "播放器初始化");
			break;
		case 2:
			Log.v(TAG, "建立播放连接");
			break;
		case 3:
			Log.v(TAG, "建立连接成功");
			break;
		case 4:
			Log.v(TAG, "正在缓冲...");
			break;
		default:
			break;
		}
	}

	private void goToFullScreen() {
		
		// Leaving full screen: the menu bar is hidden, the video area returns to the bitmapHeight
		// dimension at screen width, and the orientation goes back to portrait with the title bar
		// shown.
		if ( bIsFullScreen ){
			int bitmapHeight = (int) getResources()
					.getDimension(R.dimen.bitmapHeight);
			setMenuBarShow(false);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) play_dis_layout
					.getLayoutParams();
			lp.height = bitmapHeight;
			lp.width = screenWidth;
			play_dis_layout.setLayoutParams(lp);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			generalTitleBarLayout.setVisibility(View.VISIBLE);

			bIsFullScreen = false;
			
			Log.i("surface size ", "surface size :"+ svSurfaceView.getWidth()+";"+svSurfaceView.getHeight());

			cCanvas = shSurfaceHolder.lockCanvas();
			Log.i("canvas size", "canvas size vid 1:"+cCanvas.getWidth()+":"+cCanvas.getHeight());

			shSurfaceHolder.unlockCanvasAndPost(cCanvas);
			Log.v("123", "Back from fullscreen , height === " + bitmapHeight
					+ " , Width === " + screenWidth);	
		} else {
			// Full screen is entered only when the McuUtil setting is "1". The layout takes the
			// swapped dimensions because the orientation turns to landscape.
			if (McuUtil.strVideoFullScreen.equals("1")) {
				bIsFullScreen = true;
				generalTitleBarLayout.setVisibility(View.GONE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) play_dis_layout
						.getLayoutParams();
				lp.height = screenWidth;
				lp.width = screenHeight;
				play_dis_layout.setLayoutParams(lp);
				TispToastFactory.getToast(this, "双击退出全屏").show();
				setMenuBarShow(true);
				Log.v("123", "Go to fullscreen , screenHeight === "
						+ screenHeight + " , screenWidth === " + screenWidth);
			}
		}
		
		Log.i("canvas of svSurfaceView", "canvas of svSurfaceView size:"+ svSurfaceView.getWidth() + ":"+ svSurfaceView.getHeight());
		Log.i("canvas of play_dis_layout", "canvas of play_dis_layout size:"+ play_dis_layout.getWidth() + ":"+ play_dis_layout.getHeight());

	}

	private void goToBack(int value) {
		if (bIsNative) {
			if (mpMediaPlayer != null) {
				mpMediaPlayer.stop();
				mpMediaPlayer.release();
				mpMediaPlayer = null;
			}
		} else {
			bGetDataStart = false;
			bIsPlaying = false;
		}
		// The CLOSE action is logged with the session start time taken in onCreate.
		finish();
		addUserAction("CLOSE", title_text_two_text, puName);
	}

	private void setDataSource(String videoname) throws Exception {
		try {
			// A failure here is caught and the player released, so the caller's prepare call
			// throws. The caller's catch then posts play_getdatafailed.
			mpMediaPlayer.setDataSource(videoname);
		} catch (Exception e) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"获取播放数据失败")
					.show();
			if (mpMediaPlayer != null) {
				mpMediaPlayer.release();
				mpMediaPlayer = null;
			}
		}
	}

	class onDoubleClick implements View.OnTouchListener {
		long firClick;
		long secClick;
		private int count;

		public boolean onTouch(View arg0, MotionEvent event) {
			// Counts only ACTION_DOWN events, and only while no surface resize is pending, so a
			// toggle cannot start while the previous one is still being applied.
			if ( bSurfaceChangeFinish && event.getAction() == MotionEvent.ACTION_DOWN){
				++count;
				if (count == 1) {
					firClick = System.currentTimeMillis();
					if (bBitmapAd != null ){
						
						Log.i("enter ad mode", "bBitmapAd show ad");
					}
				} else if (count == 2) {
					secClick = System.currentTimeMillis();
					// Two downs less than 1000 ms apart toggle full screen, for example at 0 and
					// 600 ms. At 0 and 1500 ms the pair is dropped, and the second tap does not
					// start a new pair.
					if (secClick - firClick < 1000) {
						bSurfaceChangeFinish = false;
						goToFullScreen();
					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}
			}
			
			return false;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v(TAG, "surfaceChanged");
		// Called after every resize, so the ad is redrawn at the new size until the first frame
		// recycles it; this also allows double taps again.
		showAdBitmap(shSurfaceHolder);
		bSurfaceChangeFinish = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(TAG, "surfaceCreated");
		showAdBitmap(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	long startTime;
	/**
	 * Either the address from TytGetRtspAddr or, in proxy mode, that address rewritten by
	 * getPlayUrl.
	 */
	String playUrl;
	public void addUserAction(String behavior, String behaviorValue, String puid) {
		long time = System.currentTimeMillis();
		// Logs the login time, the session start, the current time and the camera id with the
		// given behavior.
		FlowSubmittingService.addActionFile(loginTimeString, String.valueOf(startTime), String.valueOf(time), behavior, "MEDIA", behaviorValue, puid);
	}
	
	public void getPlayUrl( 
			AccredResponse response){
		int index = rtspUrl.lastIndexOf("/");
		StringBuffer buffer = new StringBuffer();
		buffer.append("rtsp://");
		buffer.append(response.getCCGServerIp());
		buffer.append(":");
		buffer.append(response.getCCGServerPort());
		
		Log.d("replaceurl", "replaceurl=="+buffer.toString());
		playUrl = rtspUrl.replace(rtspUrl.substring(0, index), buffer.toString());
		
 	}
	
}
