/*
 * Runs an in-app update flow. start() reads the installed version, opens the private download
 * directory to other users, and starts a background thread that gives that data and a Handler to
 * AWingUpdater. The updater reports back through the Handler using the message codes declared
 * here. Each code may close the dialog tracked in mCurrentAlert, then shows a message, a yes/no
 * prompt, a progress dialog or an install prompt. Confirm buttons call notify() on the mThread
 * object, and progress messages write to the progress views that updating() stores in fields.
 */
package com.pelneren.tytraffic.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.activity.BaseActivity;
import com.pelneren.tytraffic.util.Pixel;

import java.io.File;
import java.io.IOException;

public class AWingUpdateService
{
	/**
	 * Message codes sent in Message.what between the updater and the handler built in start(). The
	 * switch there dispatches on these values, so every code must be distinct.
	 */
	public final static int APKDOWNLOAD_FAILED = 180146183; // APK 下载异常

	public final static int APK_DOWNLOAD = 180146181; // APK 下载

	public final static int   CONNECT_TIMEOUT = 180146185;   //连接更新服务器超时

	public final static int IF_UPDATE = 180146180; // 询问是否更新

	public final static int NO_SDCARD = 180146179; // 没有SD卡

	public final static int NO_UPDATE = 180146182; // 不更新

	public final static int   SDCARD_NOTENOUGH = 180146187;   //SDCARD _ 空间不足

	public final static int   UPDATE_FAILED = 180146184;   //更新失败

	public final static int UPDATE_PROGRESS = 180146178; // 更新进度

	public final static int   UPDATE_START = 180146186;   //开始更新

	public final static int UPDATE_SUCCESS = 180146177; // APK 下载完成

	public static int updateOr = 0;

	/**
	 * The progress dialog built by updating(). Its cancel button closes it through this field.
	 */
	AlertDialog downloadDialog;

	/**
	 * The dialog that the next handled message closes first. Only updating() and
	 * update_alert_two_button() set it. Dialogs from update_alert() and update_sucess() are not
	 * stored here.
	 */
	private AlertDialog mCurrentAlert;

	/**
	 * These stay null until updating() runs, so the null check in UPDATE_PROGRESS ignores progress
	 * reports that arrive before the progress dialog exists.
	 */
	ProgressBar mMyProgress;
	TextView mProgressText;

	/**
	 * Besides being the worker thread, this object is the monitor that confirm buttons notify.
	 */
	public Thread mThread = null;

	private AWingUpdater awUpdater = null;

	public Activity mActivity = null;

	private PackageManager mPackMg = null;

	private int mLocalVersionCode = 0;

	private String mLocalVersionName = "";
	
	/**
	 * True while the last reported progress is below 100. The cancel button reads it to decide
	 * whether to clear queued progress messages.
	 */
	boolean isDownLoading = false;
	
	public AWingUpdateService(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Handler(Callback) binds to the looper of the calling thread, so start() must run on a thread
	 * with a Looper, such as the UI thread, for its dialogs to work.
	 */
	public void start()
	{
		final Handler handler = new Handler(new Handler.Callback()
		{

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {


				case NO_UPDATE:
					Log.i("TYTRAFFIC","no update");
					break;
				case APK_DOWNLOAD:
					if (mCurrentAlert != null) {
						mCurrentAlert.dismiss();
					}
					Log.i("TYTRAFFIC","handleMessage APK_DOWNLOAD");
					updating(msg); // 开始下载apk
					break;

				// For example, arg1 = 42 sets the bar to 42, the text to "42%" and isDownLoading
				// to true. arg1 = 100 sets isDownLoading to false.
				case UPDATE_PROGRESS:
					Log.i("TYTRAFFIC","handleMessage UPDATE_PROGRESS:"+msg.arg1);
					if(mMyProgress != null){
						mMyProgress.setProgress(msg.arg1); // 设置进度
						mProgressText.setText(msg.arg1 + "%");
						if (msg.arg1 < 100) {
							isDownLoading = true;
						}else {
							isDownLoading = false;
						}
					}
					break;

				case UPDATE_SUCCESS:
					Log.i("TYTRAFFIC","handleMessage UPDATE_SUCCESS");
					if (mCurrentAlert != null) {
						mCurrentAlert.dismiss();
					}
					update_sucess(msg); // 下载完成，提示安装
					break;

				case NO_SDCARD:
					if (mCurrentAlert != null) {
						mCurrentAlert.dismiss();
					}
					Log.i("TYTRAFFIC","handleMessage NO_SDCARD");
					String title = "提示";
					String content = "检测到您的手机没有存储卡，更新无法继续。程序将跳过本次更新（下次启动将再次提示）！";
					String button_ok = "确定";
					update_alert(title, content, button_ok, false);
					break;
					
				case SDCARD_NOTENOUGH:
					if (mCurrentAlert != null) {
						mCurrentAlert.dismiss();
					}
					Log.i("TYTRAFFIC","handleMessage SDCARD_NOTENOUGH");
					String title1 = "提示";
					String content1 = "检测到您的存储卡空间不足，更新无法继续。程序将跳过本次更新（下次启动将再次提示）！";
					String button_ok1 = "确定";
					update_alert(title1, content1, button_ok1, false);
					break;
				// Shows the two-button prompt. Its confirm button notifies the update thread and
				// its cancel button only closes the dialog.
				case IF_UPDATE:
					if (mCurrentAlert != null) {
						mCurrentAlert.dismiss();
					}
					Log.i("TYTRAFFIC","handleMessage IF_UPDATE");
					update_alert_two_button(); // 有新版本的提示
					break;

				case UPDATE_FAILED:
					if (mCurrentAlert != null) {
						mCurrentAlert.dismiss();
					}
					Log.i("TYTRAFFIC","handleMessage UPDATE_FAILED");
					String title11 = "版本更新";
					String content11 = "你好，应用更新失败，程序将跳过本次更新（下次启动将再次提示）！";
					String button_ok11 = "确定";
					update_alert(title11, content11, button_ok11, false);
					break;

				case CONNECT_TIMEOUT:
					if (mCurrentAlert != null) {
						mCurrentAlert.dismiss();
					}
					Log.i("TYTRAFFIC","handleMessage CONNECT_TIMEOUT");
					String title2 = "版本更新";
					String content2 = "你好，连接应用更新服务器超时，程序将跳过本次更新（下次启动将再次提示）！";
					String button_ok2 = "确定";
					update_alert(title2, content2, button_ok2, false);
					break;

				case APKDOWNLOAD_FAILED:
					if (mCurrentAlert != null) {
						mCurrentAlert.dismiss();
					}
					Log.i("TYTRAFFIC","handleMessage APKDOWNLOAD_FAILED");
					String title21 = "提示";
					String content21 = "你好，由于网络异常，最新版本apk没有下载完成，程序将跳过本次更新（下次启动将再次提示）！";
					String button_ok21 = "确定";
					update_alert(title21, content21, button_ok21, false);
					break;

				case UPDATE_START: // 开始更新
					Log.i("TYTRAFFIC","handleMessage UPDATE_START");
					// The grade comes from the message Bundle, not from arg1. Any value other than
					// 1 or 2 shows nothing.
					int update_grade = msg.getData().getInt("update_grade"); // 获取升级类型
																				// 1为强制，2为非强制
					Log.i("TYTRAFFIC","UPDATE_START update_grade:" + update_grade);

					switch (update_grade) {

					case 1:
						if (mCurrentAlert != null) {
							mCurrentAlert.dismiss();
						}
						String title3 = "版本更新";
						String content3 = "此次为天翼看交通的强制更新,如果取消更新程序将退出(下次启动将再次提示)!";
						String button_ok3 = "升级";
						// Forced update: a non-cancelable single-button dialog whose button
						// notifies the update thread.
						update_alert(title3, content3, button_ok3, true);
						break;

					case 2:
						if (mCurrentAlert != null) {
							mCurrentAlert.dismiss();
						}
						update_alert_two_button();
						break;

					default:
						break;
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
		// 下载目录需对系统安装器可读
		File file = mActivity.getDir("apk_catch", Context.MODE_PRIVATE);
		// The false owner-only argument grants read and traverse access to all users, not only to
		// this app.
		file.setReadable(true, false);
		file.setExecutable(true, false);
		mPackMg = mActivity.getPackageManager();

		// If the lookup fails, the version code stays 0 and the name stays "", and these are still
		// passed to the updater.
		try {
			PackageInfo packInfo = mPackMg.getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
			mLocalVersionCode = packInfo.versionCode;
			mLocalVersionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		mThread = new Thread()
		{
			@Override
			public void run()
			{
				// The updater is created here before readyForUpdate runs, so it exists before any
				// message it posts can reach the handler that uses it.
				awUpdater = new AWingUpdater(handler);
				awUpdater.readyForUpdate(mActivity.getPackageName(),
						mLocalVersionCode, mLocalVersionName,
						file.getAbsolutePath());

			}
		};
		mThread.start();
	}

	/**
	 * Builds the download progress dialog. msg.arg1 is read as the update grade, and a grade of 1
	 * makes cancelling exit the activity.
	 */
	private void updating(Message msg) {
		downloadDialog = new AlertDialog.Builder(mActivity).create();
		mCurrentAlert = downloadDialog;
		// Not cancelable, so only the panel's button can close it.
		downloadDialog.setCancelable(false);
		downloadDialog.show();

		// The shared layout holds three panels, and only the progress panel is made visible here.
		Window window = downloadDialog.getWindow();
		window.setContentView(R.layout.update_alert_dialog);
		window.findViewById(R.id.alert_layout).setVisibility(View.INVISIBLE);
		window.findViewById(R.id.alert_two_button_layout).setVisibility(
				View.INVISIBLE);
		window.findViewById(R.id.alert_progress_layout).setVisibility(
				View.VISIBLE);

		// The id alert_dialog_btn also appears in alert_layout, so the lookup is scoped to the
		// progress panel to get that panel's button.
		Button canButton = (Button) window.findViewById(R.id.alert_progress_layout)
				.findViewById(R.id.alert_dialog_btn);
		mMyProgress = (ProgressBar) window.findViewById(R.id.update_progress); // 获取进度条
		mProgressText = (TextView) window.findViewById(R.id.update_progress_text);
		mProgressText.setText("0%");
		mMyProgress.setProgress(0);

		final int updateGrade = msg.arg1;

		canButton.setText("取消");

		canButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// During a download this also clears queued UPDATE_PROGRESS messages on the
				// updater's handler. Then setIsGoOn(false) is passed to the updater in every case.
				if (isDownLoading) {
					downloadDialog.dismiss();
					cancleDownLoading();
				}
				downloadDialog.dismiss();
				awUpdater.setIsGoOn(false);
				switch (updateGrade)
				{
				case 1: // 强制更新取消后程序退出
					((BaseActivity) mActivity).exit();
					break;
				default:
					break;
				}

			}
		});

	}

	/**
	 * Shows a single-button message dialog. When isforce is true, the dialog cannot be cancelled
	 * and its button also notifies the update thread. Otherwise the button only closes the dialog.
	 */
	private void update_alert(String title, String content, String button,
			final boolean isforce)
	{
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		if (isforce)
		{
			dlg.setCancelable(false);
		}
		dlg.show();

		Window window = dlg.getWindow();
		window.setContentView(R.layout.update_alert_dialog);
		window.findViewById(R.id.alert_layout).setVisibility(View.VISIBLE);
		window.findViewById(R.id.alert_progress_layout).setVisibility(
				View.INVISIBLE);
		window.findViewById(R.id.alert_two_button_layout).setVisibility(
				View.INVISIBLE);

		TextView titleTextView = (TextView) window
				.findViewById(R.id.alert_dialog_title);

		titleTextView.setText(title);

		TextView mContent = (TextView) window.findViewById(R.id.alert_layout)
				.findViewById(R.id.alert_dialog_message);
		mContent.setText(content);

		Button Button1 = (Button) window.findViewById(R.id.alert_layout)
				.findViewById(R.id.alert_dialog_btn);
		Button1.setText(button);

		Button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dlg.dismiss();
				// 强制更新时唤醒等待中的更新线程
				if (isforce)
				{
					if (mThread != null)
					{
						// notify() must be called while holding mThread's monitor. Without the
						// synchronized block it throws IllegalMonitorStateException.
						synchronized (mThread)
						{
							mThread.notify();
						}
					}
				}

			}
		});

	}

	/**
	 * Shows the install prompt for the APK whose path arrives in the message Bundle under
	 * "apk_path".
	 */
	private void update_sucess(Message msg) {
		final String apk_path = msg.getData().getString("apk_path");
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.show();

		Window window = dlg.getWindow();
		window.setContentView(R.layout.update_alert_dialog);
		window.findViewById(R.id.alert_layout).setVisibility(View.VISIBLE);
		window.findViewById(R.id.alert_two_button_layout).setVisibility(
				View.INVISIBLE);
		window.findViewById(R.id.alert_progress_layout).setVisibility(
				View.INVISIBLE);

		TextView mContent = (TextView) window.findViewById(R.id.alert_layout)
				.findViewById(R.id.alert_dialog_message);
		mContent.setText("下载完成,请安装");

		Button installButton = (Button) window.findViewById(R.id.alert_layout)
				.findViewById(R.id.alert_dialog_btn);
		installButton.setText("安装");

		installButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();

				// Mode 644 makes the downloaded file readable by other users. An exec failure is
				// only logged, and the install intent is still sent.
				String[] command = { "chmod", "644", apk_path };
				Runtime runTime = Runtime.getRuntime();
				try
				{
					runTime.exec(command);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				Log.i("TYTRAFFIC", "apk_path:" + apk_path);

				Uri uri = Uri.fromFile(new File(apk_path));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setData(uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setClassName("com.android.packageinstaller",
						"com.android.packageinstaller.PackageInstallerActivity");

				mActivity.startActivity(intent);

			}
		});

	}

	/**
	 * Shows the update prompt with confirm and cancel buttons, sized to split the screen width.
	 */
	private void update_alert_two_button()
	{
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		mCurrentAlert = dlg;
		dlg.show();

		Window window = dlg.getWindow();
		window.setContentView(R.layout.update_alert_dialog);
		window.findViewById(R.id.alert_layout).setVisibility(View.INVISIBLE);
		window.findViewById(R.id.alert_progress_layout).setVisibility(
				View.INVISIBLE);

		// The arithmetic treats the width as the same unit as the dip margins. For a width of 360,
		// each button is (360-60-16)/2 = 142, and the margins 30 + 16 + 30 plus the two buttons
		// add up to 360.
		int screenwidth = Pixel.getScreenWidth(mActivity);

		RelativeLayout relativeLayout = (RelativeLayout) window
				.findViewById(R.id.alert_two_button_layout);
		Button ok = (Button) relativeLayout.findViewById(R.id.alert_dialog_btn_ok);
		
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) ok.getLayoutParams();
		layoutParams.leftMargin = Pixel.dip2px(mActivity, 30);
		layoutParams.width =  Pixel.dip2px(mActivity,
				(screenwidth - 60 -16) / 2);
		ok.setLayoutParams(layoutParams);
		
		
		
		Button cancel = (Button) relativeLayout
				.findViewById(R.id.alert_dialog_btn_cancel);
		RelativeLayout.LayoutParams layoutParams1=(RelativeLayout.LayoutParams) cancel.getLayoutParams();
		layoutParams1.leftMargin = Pixel.dip2px(mActivity, 16);
		layoutParams1.rightMargin = Pixel.dip2px(mActivity, 30);
		layoutParams1.width =  Pixel.dip2px(mActivity,
				(screenwidth - 60 -16) / 2);
		cancel.setLayoutParams(layoutParams1);
		

		// Confirm wakes whatever waits on mThread's monitor. Cancel only closes the dialog and
		// sends no signal.
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				if (mThread != null)
				{
					synchronized (mThread)
					{
						mThread.notify();
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
	}
	
	
	/**
	 * Removes only the UPDATE_PROGRESS messages still queued on the Handler that getmHandler()
	 * returns. Messages already delivered are not affected.
	 */
	public void cancleDownLoading() {
		awUpdater.getmHandler().removeMessages(UPDATE_PROGRESS);
	}

}
