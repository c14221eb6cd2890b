/*
 * A dialog with three layouts chosen by type: a list, a text field with OK and Cancel, or a
 * message with OK and Cancel. The constructor only stores the texts, adapter and listeners.
 * onCreate inflates the layout for the type and finds its views, then initParam binds the stored
 * values to whichever views exist and adds a 35-character limit to the text field. Binding happens
 * once in onCreate, so fields changed later do not reach the views. The context must be an
 * Activity, since onCreate casts it to set the owner.
 */
package com.pelneren.tytraffic.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.util.TispToastFactory;

/**
 * 自定义对话框
 * 
 */
public class CustomDialog extends Dialog {

	/**
	 * Type codes for mType; any other value inflates no layout, leaving all views null so
	 * initParam binds nothing.
	 */
	public final static int CUSTOM_DLG_TYPE_LIST = 0;
	public final static int CUSTOM_DLG_TYPE_EDIT = 1;
	public final static int CUSTOM_DLG_TYPE_MSG=2;
	// --------------------------父亲们-------------------------------
	Context mCtx;
	ListAdapter mListAdapter;
	String mTitleText;
	String mEditText;
	String mMsgText;
	int mType;
	View.OnClickListener mOkListener;
	View.OnClickListener mCancelListener;
	AdapterView.OnItemClickListener mOnItemListener;
	/**
	 * Cap on the edit field's length, and also where the cursor is put after trimming.
	 */
	final int EDIT_MAX_NUM = 35;
	// 儿子们
	Button mOkBtn;
	Button mCancelBtn;
	TextView mTitle;
	EditText mEdit;
	ListView mListView;
	TextView mMsg;

	public CustomDialog(Context context) {
		super(context);
		mType = CUSTOM_DLG_TYPE_LIST;
		mCtx = context;
	}

	/**
	 * 自定义弹窗
	 * @param context
	 * @param type 弹窗类型(CUSTOM_DLG_TYPE_*)
	 * @param title 标题内容
	 * @param strEdit 编辑框默认内容
	 * @param listAdapter 列表
	 * @param okListener ok按键
	 * @param cancelListener cancel案件(null,CANCEL键不出现)
	 * @param itemListener 列表按键
	 */
	public CustomDialog(Context context, int type, String title, String msg,
			String strEdit, ListAdapter listAdapter,
			android.view.View.OnClickListener okListener,
			android.view.View.OnClickListener cancelListener,
			AdapterView.OnItemClickListener itemListener) {
		super(context);
		mType = CUSTOM_DLG_TYPE_LIST;
		mCtx = context;
		mType = type;
		mTitleText = title;
		mEditText = strEdit;
		mMsgText=msg;
		mOkListener = okListener;
		mCancelListener = cancelListener;
		mOnItemListener = itemListener;
		mListAdapter = listAdapter;
	}

	protected CustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mType = CUSTOM_DLG_TYPE_LIST;
		mCtx = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each branch sets a default title, which initParam then replaces with the caller's title.
		if (mType == CUSTOM_DLG_TYPE_LIST) {
			setContentView(R.layout.custom_dlg_list_layout);
			mTitle = (TextView) findViewById(R.id.custom_dlg_list_title);
			mTitle.setText("请选择");
			mListView = (ListView) findViewById(R.id.custom_dlg_list);
		} else if (mType == CUSTOM_DLG_TYPE_EDIT) {
			setContentView(R.layout.custom_dlg_edit_layout);
			mTitle = (TextView) findViewById(R.id.custom_dlg_edit_title);
			mTitle.setText("请输入");
			mEdit = (EditText) findViewById(R.id.custom_dlg_edit);
			mOkBtn = (Button) findViewById(R.id.custom_dlg_edit_ok);
			mCancelBtn = (Button) findViewById(R.id.custom_dlg_edit_cancel);
		}else if(mType == CUSTOM_DLG_TYPE_MSG){
			setContentView(R.layout.custom_dlg_msg_layout);
			mTitle = (TextView) findViewById(R.id.custom_dlg_msg_title);
			mTitle.setText("提示");
			mMsg=(TextView) findViewById(R.id.custom_dlg_msg);
			mOkBtn = (Button) findViewById(R.id.custom_dlg_msg_ok);
			mCancelBtn = (Button) findViewById(R.id.custom_dlg_msg_cancel);
		}
		// Replaces the window's default background with a transparent one, so only the inflated
		// layout is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOwnerActivity((Activity) mCtx);

		initParam();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.v("TYTRAFFIC","Custom dialog stop");
	}
	
	
	/**
	 * 获取edit内容
	 * 
	 * @return
	 */
	public String getEditText() {
		// Returns an empty string for list and message dialogs, or before onCreate has found the
		// field.
		return (mEdit != null) ? mEdit.getText().toString() : "";
	}

	/**
	 * 初始化参数
	 */
	private void initParam() {

		if (mTitle != null) {
			mTitle.setText(mTitleText);
		}
		// For edit dialogs strEdit must be non-null, since its length puts the cursor at the end
		// of the preset text.
		if (mEdit != null) {
			mEdit.setText(mEditText);
			mEdit.setSelection(mEditText.length());
		}
		if(mMsg!=null){
			mMsg.setText(mMsgText);
		}
		if (mListView != null) {
			mListView.setAdapter(mListAdapter);
		}
		if (mOkBtn != null) {
			mOkBtn.setOnClickListener(mOkListener);
		}
		if (mCancelBtn != null) {
			// A null cancel listener hides the Cancel button instead of leaving it without a
			// handler.
			if (mCancelListener == null) {
				mCancelBtn.setVisibility(View.GONE);
			} else {
				mCancelBtn.setOnClickListener(mCancelListener);
			}

		}
		if (mListView != null) {
			mListView.setOnItemClickListener(mOnItemListener);
		}
		setEditNumLimite();

	}

	/**
	 * Only edit dialogs have mEdit, so only they get the watcher.
	 */
	private void setEditNumLimite() {
		if (mEdit != null) {
			mEdit.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

					// temp keeps the text seen before the change; afterTextChanged tests its
					// length.
					temp = s;

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@SuppressWarnings("deprecation")
				@Override
				public void afterTextChanged(Editable s) {

					int selectionStart = mEdit.getSelectionStart();
					int selectionEnd = mEdit.getSelectionEnd();
					Log.i("debugtag1", selectionStart
							+ "");

					// Over 35 characters, the excess before the cursor (or, with the cursor too near
					// the start, at the end) is removed at once, the text is reset and the cursor
					// placed at 35. The delete and setText call the watcher again, but the length
					// is then within the limit, so it does not repeat.
					if (temp.length() > EDIT_MAX_NUM) {
						// Each time the cap is exceeded, the keyboard is hidden and a limit toast
						// is shown.
						InputMethodManager mInputMethodManager=(InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
						mInputMethodManager.hideSoftInputFromWindow(mEdit.getWindowToken(),
								0);
						TispToastFactory.getToast(mCtx, "已达到最大字数限制").show();
						// Example: 37 characters give over = 2. With the cursor at 10, characters
						// 8 and 9 are removed. With the cursor at 1, which is below 2, the last
						// two characters (35 and 36) are removed.
						int over = s.length() - EDIT_MAX_NUM;
						int end = selectionEnd < over ? s.length() : selectionEnd;
						s.delete(end - over, end);
						mEdit.setText(s);
						mEdit.setSelection(EDIT_MAX_NUM);

					}
				}
			});
		}
	}
}
