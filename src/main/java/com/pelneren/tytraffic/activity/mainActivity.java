package com.pelneren.tytraffic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.update.AWingUpdateService;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：城市名和各功能模块的宫格，点一格打开对应模块。
 */
public class mainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String NOTICE_ACTION = "cn.abel.action.broadcast";
	// 路况查询的区域类型
	public static final String AREA_TYPE = "1";
	// 本地加油站服务覆盖的城市
	public static final String STATION_CITY = "C0571";
	/**
	 * The grid follows this order. onItemClick switches on MODULE_NAMES[position], so moving an
	 * entry moves its cell and its target together. An id added here without its own case opens
	 * AboutActivity.
	 */
	static final int[] MODULE_NAMES = { R.string.roadLook, R.string.ditulukuang, R.string.myStore,
			R.string.route_interest, R.string.parking_query, R.string.gassataionsearch, R.string.bus_query,
			R.string.citybike_query, R.string.trafficinfo, R.string.tyafficillegalsearch, R.string.park_query,
			R.string.menu_about };
	/**
	 * Colours repeat through the grid because cell i takes image i mod 4. For example, the fifth
	 * cell (i = 4) is blue again.
	 */
	static final int[] MODULE_IMAGES = { R.drawable.pelneren_main_item_blue, R.drawable.pelneren_main_item_green,
			R.drawable.pelneren_main_item_red, R.drawable.pelneren_main_item_yellow };

	/**
	 * Monitor posts 5 when the camera list was refreshed and 6 when the refresh failed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				TispToastFactory.getToast(mainActivity.this, getString(R.string.refresh_success)).show();
				break;
			case 6:
				TispToastFactory.getToast(mainActivity.this, getString(R.string.refresh_fail)).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens NoticeActivity for each NOTICE_ACTION broadcast and passes the LOGIN_INFO extra on as
	 * "info". That extra is null when the sender left it out.
	 */
	BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			Intent notice = new Intent(mainActivity.this, NoticeActivity.class);
			notice.putExtra("info", intent.getStringExtra(HangZhouTong.LOGIN_INFO));
			startActivity(notice);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_grid_pelneren);
		((TextView) findViewById(R.id.title_text)).setText(Constant.getCityName());
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < MODULE_NAMES.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("img", MODULE_IMAGES[i % MODULE_IMAGES.length]);
			item.put("text", getString(MODULE_NAMES[i]));
			items.add(item);
		}
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new SimpleAdapter(this, items, R.layout.main_item_pelneren, new String[] { "img", "text" },
				new int[] { R.id.main_menu_item_img, R.id.main_menu_item_text }));
		grid.setOnItemClickListener(this);
		// The receiver is registered here and unregistered in onDestroy. Notices therefore open
		// NoticeActivity for as long as this screen exists, even while another module is in front.
		registerReceiver(noticeReceiver, new IntentFilter(NOTICE_ACTION));
		// The update check starts every time the main screen is created.
		new AWingUpdateService(this).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The switch is on the resource id, not the position, so the mapping stays right when
		// MODULE_NAMES is reordered.
		switch (MODULE_NAMES[position]) {
		case R.string.roadLook:
			intent.setClass(this, AreaActivity.class);
			intent.putExtra("type", AREA_TYPE);
			break;
		case R.string.ditulukuang:
			intent.setClass(this, AllPointsMapActivity.class);
			break;
		case R.string.myStore:
			intent.setClass(this, MyStoredActivity.class);
			break;
		case R.string.route_interest:
			intent.setClass(this, RouteActivity.class);
			break;
		case R.string.parking_query:
			intent.setClass(this, NearBerthActivity.class);
			break;
		case R.string.gassataionsearch:
			// Every city other than STATION_CITY gets OtherCityStationActivity.
			intent.setClass(this, STATION_CITY.equals(Constant.getCityId()) ? NearStationActivity.class
					: OtherCityStationActivity.class);
			break;
		case R.string.bus_query:
			intent.setClass(this, BusActivity.class);
			break;
		case R.string.citybike_query:
			intent.setClass(this, CityBikeActivity.class);
			break;
		case R.string.trafficinfo:
			// Web modules open MyWebViewActivity with the URL taken from the string resource and
			// the given key name.
			webModule(intent, R.string.parameter_traffic_info_url, "W1");
			break;
		case R.string.tyafficillegalsearch:
			webModule(intent, R.string.parameter_carbreak_url, "W2");
			break;
		case R.string.park_query:
			webModule(intent, R.string.parameter_unParking_url, "W3");
			break;
		// menu_about, and any id without its own case, opens AboutActivity.
		default:
			intent.setClass(this, AboutActivity.class);
			break;
		}
		startActivity(intent);
	}

	private void webModule(Intent intent, int url, String keyName) {
		intent.setClass(this, MyWebViewActivity.class);
		intent.putExtra(MyWebViewActivity.KEY_URL, getString(url));
		intent.putExtra(MyWebViewActivity.KEY_NAME, keyName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through exit() and is consumed here, so the default back handling never runs
		// on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// This pairs with registerReceiver in onCreate.
		unregisterReceiver(noticeReceiver);
		super.onDestroy();
	}
}
