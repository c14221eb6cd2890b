/*
 * Shows the user's saved routes and saved interest points for the current city as two pages of a
 * ScrollLayout, with two tab labels that switch between them. The visibility of the first tab
 * image is the record of which page is active, and the bottom button reads it to open either the
 * add-route or the add-point dialog. A long press on either list stores the index in selctPos and
 * opens an action dialog; the rename, delete, create-route and view helpers all read that shared
 * index and reuse the one mDialog field. Each onResume reloads both lists from storage, so changes
 * made in the launched activities appear on return. Open and close events are written through
 * FlowSubmittingService, and both share the same start time.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.service.FlowSubmittingService;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.CustomDlgListAdapter;
import com.pelneren.tytraffic.adapter.InterPointsAdapter;
import com.pelneren.tytraffic.adapter.RouteAdapter;
import com.pelneren.tytraffic.loacation.InterPointUtil;
import com.pelneren.tytraffic.loacation.InterestPoint;
import com.pelneren.tytraffic.loacation.MyRoute;
import com.pelneren.tytraffic.loacation.MyRouteUtil;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.util.UMengUtil;
import com.pelneren.tytraffic.view.AnimHelper;
import com.pelneren.tytraffic.view.CustomDialog;
import com.pelneren.tytraffic.view.MoveListener;
import com.pelneren.tytraffic.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RouteActivity extends BaseActivity implements OnClickListener,
		MoveListener {
	TextView mTitle;
	ScrollLayout mScroller;
	ImageView mTabImg1, mTabImg2;
	TextView mTabText1, mTabText2;
	RelativeLayout mBottom;
	ListView mInterList, mRouteList;
	LinearLayout mRouteLinearLayout, mInterLinearLayout;
	TextView mAddText;
	ImageButton mHomeBtn;
	/**
	 * Every dialog in this screen is stored here, replacing the one before it; listeners read the
	 * field when they run, so they dismiss whichever dialog is current at that moment.
	 */
	CustomDialog mDialog = null;
	List<MyRoute> mMyRoutes;
	List<InterestPoint> mInterPoints;
	SharedPreferences setPreferences;
	/**
	 * Read once in onCreate and attached to both the OPEN and CLOSE records.
	 */
	String loginTimeString;

	/**
	 * Set once in onCreate; used as the start time of both records, so the CLOSE record spans the
	 * whole life of the screen.
	 */
	long startTime = 0;
	/**
	 * Stays -1 until a list item is clicked or long-pressed; rename, delete, create-route and view
	 * all index the lists with it, so one of those events must come first.
	 */
	int selctPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelneren_route_main);
		initView();
		initListner();
		// If no loginTime has been stored, the empty-string default is used.
		setPreferences = getSharedPreferences("client",
				android.content.Context.MODE_PRIVATE);
		loginTimeString = setPreferences.getString("loginTime", "");
		startTime = System.currentTimeMillis();
		// The OPEN record uses startTime as both its start and its end time.
		FlowSubmittingService.addActionFile(loginTimeString,
				String.valueOf(startTime), String.valueOf(startTime),
				"OPEN", "MODULE", "R", "");

		UMengUtil.onEvent(RouteActivity.this, "actionRoad");
	}

	private void initView() {
		mScroller = (ScrollLayout) findViewById(R.id.route_scroller);
		mTabImg1 = (ImageView) findViewById(R.id.tow_item_first_img);
		mTabImg2 = (ImageView) findViewById(R.id.tow_item_second_img);
		mTabText1 = (TextView) findViewById(R.id.tow_item_first_text);
		mTabText2 = (TextView) findViewById(R.id.tow_item_second_text);
		mAddText = (TextView) findViewById(R.id.add_text);
		mInterList = (ListView) findViewById(R.id.inter_list);
		mRouteList = (ListView) findViewById(R.id.route_list);
		mRouteLinearLayout = (LinearLayout) findViewById(R.id.layout_no_route);
		mInterLinearLayout = (LinearLayout) findViewById(R.id.layout_no_inter);
		mBottom = (RelativeLayout) findViewById(R.id.route_bottom_btn);
		mTitle = (TextView) findViewById(R.id.one_title_text);
		mHomeBtn = (ImageButton) findViewById(R.id.one_title_home);
		mTitle.setText(R.string.route_interest);
		// The first tab image being VISIBLE is the flag for the route page; the bottom button
		// listener reads it.
		mTabImg1.setVisibility(View.VISIBLE);
		mTabText1.setOnClickListener(this);
		mTabText2.setOnClickListener(this);
		mTabText1.setText("我的路线");
		mTabText2.setText(R.string.menu_favorites);
		mScroller.setMoveListener(this);
		// Starts on page 0, the route list, to match the visible first tab image.
		mScroller.setToScreen(0);
		mAddText.setText("路 线");
		mInterList.setDivider(getResources().getDrawable(R.drawable.line_color));
		mRouteList.setDivider(getResources().getDrawable(R.drawable.line_color));
		mRouteList.setDividerHeight(1);
		mInterList.setDividerHeight(1);

	}

	/**
	 * Index 0 opens MyLocActivity and index 1 opens GetInPointInMapActivity, with no extras; the
	 * list dialog is dismissed after any choice, including an index with no case.
	 */
	private void addPoint() {
		ArrayList<String> l = new ArrayList<String>();
		l.add("当前位置");
		l.add(getString(R.string.menu_search_in_map));
		mDialog = new CustomDialog(this, CustomDialog.CUSTOM_DLG_TYPE_LIST, "选择常用点", null, null,
				new CustomDlgListAdapter(l, this), null, null,
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int which, long arg3) {

						switch (which) {
						case 0:
							Intent inter = new Intent();
							inter.setClass(RouteActivity.this,
									MyLocActivity.class);
							startActivity(inter);
							break;

						case 1:
							Intent inter11 = new Intent();
							inter11.setClass(RouteActivity.this,
									GetInPointInMapActivity.class);
							startActivity(inter11);
							break;

						default:
							break;
						}
						mDialog.dismiss();

					}
				});
		mDialog.show();
	}

	/**
	 * All three choices start a picker with the same extras: title, isRouteSel true and
	 * isNewRouteActyRun false. Choice 0 needs at least one saved point in the current city.
	 */
	private void addRoute() {
		ArrayList<String> l = new ArrayList<String>();
		l.add(getString(R.string.menu_favorites));
		l.add("当前位置");
		l.add("地图搜索");
		mDialog = new CustomDialog(this, CustomDialog.CUSTOM_DLG_TYPE_LIST, "选择起点", null, null,
				new CustomDlgListAdapter(l, this), null, null,
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int which, long arg3) {
						// Dismissing comes first because case 0 may replace mDialog with a message
						// dialog; at this point the field still refers to the list dialog.
						mDialog.dismiss();
						switch (which) {
						case 0:
							if (InterPointUtil.getPointCount(
									RouteActivity.this, Constant.getCityId()) == 0) {
								// OK closes the message and reopens the start-point chooser, so
								// the user can pick another source.
								OnClickListener oklistener = new OnClickListener() {
									@Override
									public void onClick(View v) {
										mDialog.dismiss();
										addRoute();
									}
								};
								String msg = "没有可以选择的常用点，请用其他方式选择起点";
								OnClickListener clistener = new OnClickListener() {

									@Override
									public void onClick(View v) {
										mDialog.dismiss();
									}
								};
								mDialog = new CustomDialog(RouteActivity.this,
										CustomDialog.CUSTOM_DLG_TYPE_MSG, "提示",
										msg, null, null, oklistener,
										clistener, null);
								mDialog.show();
								// Returning here skips starting SelectInterPointActivity when
								// there is nothing to select.
								return;
							}
							Intent intent = new Intent();
							Bundle b = new Bundle();
							b.putString("title", "选择起点");
							b.putBoolean("isRouteSel", true);
							b.putBoolean("isNewRouteActyRun", false);
							intent.putExtras(b);
							intent.setClass(RouteActivity.this,
									SelectInterPointActivity.class);
							startActivity(intent);
							break;
						case 1:
							Intent inter = new Intent();
							Bundle b1 = new Bundle();
							b1.putString("title", "选择起点");
							b1.putBoolean("isRouteSel", true);
							b1.putBoolean("isNewRouteActyRun", false);
							inter.putExtras(b1);
							inter.setClass(RouteActivity.this,
									MyLocActivity.class);
							startActivity(inter);
							break;
						case 2:
							Intent myInter = new Intent();
							Bundle b2 = new Bundle();
							b2.putString("title", "选择起点");
							b2.putBoolean("isRouteSel", true);
							b2.putBoolean("isNewRouteActyRun", false);
							myInter.putExtras(b2);
							myInter.setClass(RouteActivity.this,
									GetInPointInMapActivity.class);
							startActivity(myInter);
							break;

						default:
							break;

						}

					}
				});
		mDialog.show();
	}

	private void initListner() {
		mHomeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});

		mBottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 means the route page is active, so the bottom button adds a route;
				// otherwise it adds a point.
				int type = mTabImg1.getVisibility() == View.VISIBLE ? 1 : 2;
				if (type == 1) {
					addRoute();
				} else {
					addPoint();
				}
			}
		});

		// A plain tap on an interest point does nothing; its actions are reached only by a long
		// press.
		mInterList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
			}
		});

		mInterList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int postion, long id) {
				longClickProc(1, postion);

				// Returns false, so the long press is reported as not consumed.
				return false;
			}
		});

		mRouteList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// Must be stored before LookRoute, which reads mMyRoutes at selctPos.
				selctPos = postion;
				LookRoute();
			}
		});

		mRouteList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int postion, long id) {
				longClickProc(2, postion);
				// Returns true, so the long press is consumed and does not also count as the tap
				// that opens the route.
				return true;
			}
		});
	}

	/**
	 * Removes the selected point from storage for the current city, then from mInterPoints, and
	 * then refreshes the adapter. When the last point is gone, the placeholder replaces the list.
	 */
	private void deleteInterPoint() {
		InterestPoint point = mInterPoints.get(selctPos);
		InterPointUtil.RemovePoint(this, Constant.getCityId(), point);
		InterPointsAdapter adapter = (InterPointsAdapter) mInterList
				.getAdapter();
		// List.remove(Object) removes the first element equal to point.
		mInterPoints.remove(point);
		adapter.notifyDataSetChanged();

		TispToastFactory.getToast(RouteActivity.this, "删除常用点成功").show();

		if (mInterPoints.size() == 0) {
			mInterLinearLayout.setVisibility(View.VISIBLE);
			mInterList.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Follows the same steps as deleteInterPoint, but for the selected route.
	 */
	private void deleteRoute() {
		MyRoute route = mMyRoutes.get(selctPos);
		MyRouteUtil.RemoveRoute(this, Constant.getCityId(), route);
		RouteAdapter adapter = (RouteAdapter) mRouteList.getAdapter();
		mMyRoutes.remove(route);
		adapter.notifyDataSetChanged();
		TispToastFactory.getToast(RouteActivity.this, "删除路线成功").show();
		if (mMyRoutes.size() == 0) {
			mRouteLinearLayout.setVisibility(View.VISIBLE);
			mRouteList.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses a linear, exact, case-sensitive match. Because the point being renamed is still in the
	 * list, keeping its current name counts as a clash and the rename is rejected.
	 */
	private boolean checkPointNameExist(String name) {
		for (int i = 0; i < mInterPoints.size(); i++) {
			if (name.equals(mInterPoints.get(i).getName()))
				return true;
		}
		return false;
	}

	/**
	 * Matches names exactly, like checkPointNameExist; renaming a route to its own name is also
	 * reported as a failure.
	 */
	private boolean checkRouteNameExist(String name) {
		for (int i = 0; i < mMyRoutes.size(); i++) {
			if (name.equals(mMyRoutes.get(i).getName()))
				return true;
		}
		return false;
	}

	/**
	 * Opens an edit dialog filled with the current name. On OK the new name is checked for
	 * duplicates; only then is it set on the point, saved and shown.
	 */
	private void RenamePoint() {
		InterestPoint point = mInterPoints.get(selctPos);
		final String text = point.getName();
		OnClickListener oklistener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = mDialog.getEditText();
				mDialog.dismiss();
				if (!checkPointNameExist(newName)) {
					// Uses selctPos as it is when OK is pressed, which is the index that was
					// stored by the long press that opened this dialog.
					mInterPoints.get(selctPos).setName(newName);
					InterPointUtil.UpdatePoint(RouteActivity.this,
							Constant.getCityId(), mInterPoints.get(selctPos));
					((InterPointsAdapter) mInterList.getAdapter())
							.notifyDataSetChanged();
					TispToastFactory.getToast(RouteActivity.this, "重命名成功")
							.show();
				} else {
					TispToastFactory.getToast(RouteActivity.this,
							"重命名失败，该常用点名已存在").show();
				}
			}
		};
		OnClickListener clistener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		};
		mDialog = new CustomDialog(this, CustomDialog.CUSTOM_DLG_TYPE_EDIT, "请输入",
				null, text, null, oklistener, clistener, null);
		mDialog.show();
	}

	/**
	 * Works like RenamePoint, except the adapter is refreshed before the route is saved, and the
	 * last update argument is null.
	 */
	private void RenameRoute() {
		final MyRoute route = mMyRoutes.get(selctPos);
		final String text = route.getName();
		OnClickListener oklistener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = mDialog.getEditText();
				mDialog.dismiss();
				if (!checkRouteNameExist(newName)) {
					mMyRoutes.get(selctPos).setName(newName);
					((RouteAdapter) mRouteList.getAdapter())
							.notifyDataSetChanged();
					MyRouteUtil.UpdateMyRoute(RouteActivity.this,
							Constant.getCityId(), mMyRoutes.get(selctPos), null);
					TispToastFactory.getToast(RouteActivity.this, "重命名成功")
							.show();
				} else {
					TispToastFactory.getToast(RouteActivity.this,
							"重命名失败，该路线名已存在").show();
				}
			}
		};
		OnClickListener clistener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		};
		mDialog = new CustomDialog(this, CustomDialog.CUSTOM_DLG_TYPE_EDIT, "请输入",
				null, text, null, oklistener, clistener, null);
		mDialog.show();
	}

	/**
	 * Hands the selected point to NewRouteActivity under the key "interPoint", to be used as the
	 * starting point.
	 */
	private void CreateNewRoute() {
		Intent intent = new Intent();
		intent.putExtra("interPoint", mInterPoints.get(selctPos));
		intent.setClass(RouteActivity.this, NewRouteActivity.class);
		startActivity(intent);
	}

	/**
	 * Passes the route under the key "myroute", with isNewRoute false, so ShowRouteActivity treats
	 * it as an existing saved route.
	 */
	private void LookRoute() {
		Intent intent = new Intent();
		intent.putExtra("myroute", mMyRoutes.get(selctPos));
		Bundle b = new Bundle();
		b.putBoolean("isNewRoute", false);
		intent.putExtras(b);
		intent.setClass(RouteActivity.this, ShowRouteActivity.class);
		startActivity(intent);
	}

	/**
	 * Type 1 deletes a point, and any other value deletes a route; the deletion happens at once,
	 * with no further prompt.
	 */
	private void deleteConfirm(int type) {
		if (type == 1) {
			deleteInterPoint();
		} else
			deleteRoute();
	}

	/**
	 * Type 1 is the interest-point list and type 2 the route list. In both menus index 0 renames
	 * and index 1 deletes; index 2 either starts a new route from the point or views the route.
	 */
	private void longClickProc(final int type, int pos) {
		selctPos = pos;
		if (type == 1) {
			ArrayList<String> l = new ArrayList<String>();
			l.add("重命名");
			l.add("删除");
			l.add("设为起点并新建路线");
			mDialog = new CustomDialog(this, CustomDialog.CUSTOM_DLG_TYPE_LIST, "请选择", null, null,
					new CustomDlgListAdapter(l, this), null, null,
					new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int which, long arg3) {
							// The menu is dismissed before the action runs, because rename
							// replaces mDialog with an edit dialog.
							mDialog.dismiss();
							switch (which) {
							case 0:
								RenamePoint();
								break;
							case 1:
								deleteConfirm(1);
								break;
							case 2:
								CreateNewRoute();
								break;
							default:
								break;
							}
						}
					});
		} else {
			ArrayList<String> l = new ArrayList<String>();
			l.add("重命名");
			l.add("删除");
			l.add("查看");
			mDialog = new CustomDialog(this, CustomDialog.CUSTOM_DLG_TYPE_LIST, "请选择", null, null,
					new CustomDlgListAdapter(l, this), null, null,
					new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int which, long arg3) {
							mDialog.dismiss();
							switch (which) {
							case 0:
								RenameRoute();
								break;
							case 1:
								deleteConfirm(2);
								break;
							case 2:
								LookRoute();
								break;
							default:
								break;
							}
						}
					});
		}

		mDialog.show();
	}

	/**
	 * Reloads both lists for Constant.getCityId(). An empty list shows its placeholder layout and
	 * hides the list, which keeps its space because it is INVISIBLE. A list with items is shown on
	 * a light grey background of rgb(237, 237, 237).
	 */
	private void initData() {
		mInterPoints = new ArrayList<InterestPoint>();
		mMyRoutes = new ArrayList<MyRoute>();
		mInterPoints = InterPointUtil.GetAllPoints(this, Constant.getCityId());
		mMyRoutes = MyRouteUtil.GetAllRoute(this, Constant.getCityId());

		if (mInterPoints.size() == 0) {
			mInterLinearLayout.setVisibility(View.VISIBLE);
			mInterList.setVisibility(View.INVISIBLE);
		} else {
			mInterLinearLayout.setVisibility(View.INVISIBLE);
			mInterList.setVisibility(View.VISIBLE);
			mInterList.setBackgroundColor(Color.rgb(237, 237, 237));
		}
		// The adapter is rebuilt in both cases, so an empty list still has a current adapter for
		// later deletes.
		mInterList.setAdapter(new InterPointsAdapter(mInterPoints, this));

		if (mMyRoutes.size() == 0) {
			mRouteLinearLayout.setVisibility(View.VISIBLE);
			mRouteList.setVisibility(View.INVISIBLE);
		} else {
			mRouteLinearLayout.setVisibility(View.INVISIBLE);
			mRouteList.setVisibility(View.VISIBLE);
			mRouteList.setBackgroundColor(Color.rgb(237, 237, 237));
		}
		mRouteList.setAdapter(new RouteAdapter(mMyRoutes, this));
	}

	/**
	 * 按键响应，在此响应返回事件。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// CLOSE is logged only here. For example, a start of 1000 ms and an end of 61000 ms record
		// a 60-second visit. The screen finishes before logging, and the key is still passed to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			long endTime = System.currentTimeMillis();
			FlowSubmittingService.addActionFile(loginTimeString,
					String.valueOf(startTime), String.valueOf(endTime),
					"CLOSE", "MODULE", "R",
					"");

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the resume call below to end the analytics session for this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Reloading before super.onResume refreshes both lists every time the screen returns from
		// the route or point activities it started.
		initData();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity; tab 1 snaps to page 0 and tab 2 snaps to page 1, and the
		// add label and tab images are updated to match.
		if (v == mTabText1) {
			mScroller.snapToScreen(0);
			mTabImg1.setVisibility(View.VISIBLE);
			mTabImg2.setVisibility(View.INVISIBLE);
			mAddText.setText("路 线");
		} else if (v == mTabText2) {
			mScroller.snapToScreen(1);
			mTabImg1.setVisibility(View.INVISIBLE);
			mTabImg2.setVisibility(View.VISIBLE);
			mAddText.setText(R.string.label_favorite);
		}
	}

	/**
	 * Nothing needs to change when a swipe is cancelled, because the tab state is updated only in
	 * moveTo.
	 */
	@Override
	public void cancelMove(int index) {

	}

	/**
	 * A cur of 1 shows the route tab and a cur of 2 shows the favorites tab; any other value
	 * changes nothing.
	 */
	@Override
	public void moveTo(int pre, int cur) {
		if (mScroller != null) {
			switch (cur) {
			case 1:
				showTabImg1();
				break;
			case 2:
				showTabImg2();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Slides the indicator left, marks the route page as active and changes the add label back to
	 * the route wording.
	 */
	private void showTabImg1() {
		mTabImg1.startAnimation(AnimHelper.moveLeftAnimation());
		mTabImg1.setVisibility(View.VISIBLE);
		mTabImg2.setVisibility(View.INVISIBLE);
		mAddText.setText("路 线");
	}

	/**
	 * Hides the route indicator, which is what makes the bottom button add points, and slides the
	 * favorites indicator in.
	 */
	private void showTabImg2() {
		mTabImg1.setVisibility(View.INVISIBLE);
		mTabImg2.startAnimation(AnimHelper.moveRightAnimation());
		mTabImg2.setVisibility(View.VISIBLE);
		mAddText.setText(R.string.label_favorite);
	}
}
