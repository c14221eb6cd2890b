/*
 * Shows car parks near the device's location as a list or as map markers, with a selectable search
 * radius. A one-shot location fix from the listener posts GET_LOCATION to the main-thread handler.
 * getData then starts GetBerthTask, and getAllBerth fetches the car parks over one of two SOAP
 * routes and stores them in allBerth. The fetch reports back only through handler messages, and
 * GET_DATA runs loadData. loadData filters by distance, splits the results by level into three
 * lists and redraws the overlays and the list. Picking a radius repeats the whole fetch, and a
 * watcher thread posts a failure once 60 seconds have passed since the screen opened and the
 * loading view is still showing.
 */
package com.pelneren.tytraffic.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.sydarex.request.queen.RequestManager;
import com.norsavik.android.proxy.net.CCGClient;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.map.MultipleBerthOverLay;
import com.ixvelor.request.AccredRequest;
import com.ixvelor.response.AccredResponse;
import com.ixvelor.service.FlowSubmittingService;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.NearBerthAdapter;
import com.pelneren.tytraffic.loacation.StationAndBerthUtil;
import com.pelneren.tytraffic.util.Berth;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.Network;
import com.pelneren.tytraffic.util.StringHelper;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.util.UMengUtil;
import com.pelneren.tytraffic.xml.BerthParser;
import com.pelneren.tytraffic.xml.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Car-park search screen; the base class supplies the location plumbing used through
 * createLocationListener, requestLocation and unRegisterLocationListener.
 */
public class NearBerthActivity extends LocationActivity {

	/**
	 * The four codes are message.what values handled by the handler field: fetched data, location
	 * fix, failure, and a reply that could not be parsed.
	 */
	public static final int GET_DATA = 1;
	public static final int GET_LOCATION = 2;
	public static final int GET_DATA_FAIL = 3;
	public static final int GET_DATA_NO_DATA = 4;

	/**
	 * MIN_DISTANS is the starting value of mCurDistans, and 20000 is also the radius used by the
	 * all-city radio option.
	 */
	final int MIN_DISTANS = 500;
	final int MAX_DISTANS = 20000;
	final int DISTANS_SETP = 500;
	final int MAX_ALL = 2000000;

	/**
	 * Namespace of the SOAP request object built in getSoapObject; getoutdata writes the same URI
	 * inline.
	 */
	static String NAME_SPACE = "http://service.parking.box.com";

	public static final String GET_PARKING = "get_parking";

	// 百度地理坐标对象
	GeoPoint mLocPoint;

	/**
	 * Progress view that is visible while a fetch runs; OutTimeListenerThread polls its visibility
	 * to decide whether to keep waiting.
	 */
	View loadView;
	View changeViewLook;
	View titleView;
	View mapLayout;
	View mPopView = null;
	View mPopSelectView;

	TextView searchBerthView;
	TextView changeText;
	TextView titleText;
	TextView noNearBerth;
	TextView mPopText1 = null;
	TextView mPopText2 = null;
	TextView mpopTextType = null;
	TextView mTextDistValue;
	TextView mTextDistValueInButton;

	ListView mListView;
	MapView mapView;

	ImageView changeImage;
	ImageButton homeBtn;
	ImageButton mAddBtn;
	ImageButton mPopBtn = null;
	ImageView mImageBtnUpDown;

	LinearLayout mLayoutChoose;

	/**
	 * Tap handlers, one per marker category; each is passed to a MultipleBerthOverLay, and
	 * msg.what is an index into that category's list.
	 */
	Handler mHander;
	Handler mEmptyHander;
	Handler mBusyHander;
	Handler mcrowdHander;
	MyLocationOverlay myLoc;
	/**
	 * Raw fix kept for the my-location overlay (latitude, longitude, direction); mLocPoint holds
	 * the same position in microdegrees.
	 */
	BDLocation bdLocation;

	BMapManager mBMapMan = null;

	/**
	 * Static, so it is shared by every instance; onCreate resets it to false so the screen always
	 * opens in list mode.
	 */
	public static boolean mIsMapShow = false;
	public static boolean firstgetData = true;
	public static int numb = 0;

	RadioGroup mRadioGroupDictance;

	// 弹出泡泡的点击位置
	int mSelectPos = 0;
	// 停车场信息
	List<Berth> allBerth;
	/**
	 * Working copy of allBerth that is rebuilt on each loadData; desBerthList holds the entries
	 * inside the radius, and the other three split desBerthList by level.
	 */
	List<Berth> allBerthLists;
	public List<Berth> desBerthList;
	public List<Berth> busyBerthList;
	public List<Berth> crowdBerthList;
	public List<Berth> empryBerthList;
	// 当前查询的距离
	public int mCurDistans = MIN_DISTANS;

	/**
	 * Distance strings appended by StationAndBerthUtil.GetBerthInRoundArea; its size is the count
	 * shown as "附近有N个停车场".
	 */
	public List<String> mBerthDistance = null;

	String loginTimeString;

	String userId;

	/**
	 * The "client" preferences, from which only loginTime is read; that value tags the OPEN and
	 * CLOSE action records.
	 */
	SharedPreferences setPreferences;

	 String methodName=null;
	 List<Parameters> params=null;
	 
	 CCGClient client;

	 /**
	  * Set when the screen is created; both the CLOSE record and the 60-second timeout measure
	  * from it, not from the latest request.
	  */
	 long startTime=0;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_berth);
		mIsMapShow = false;
		mBMapMan = ((MyApplication) getApplication()).mBMapMan;
		mBMapMan.start();

		// startView must run before setMap: listener() installs a map touch handler that
		// dereferences mPopView, and setMap creates mPopView through addPopView.
		startView();
		setMap();
		// With no active network a failure toast is queued, but setup continues and the location
		// request can still trigger a fetch later.
		if (!isConnection()) {
			Message message = new Message();
			message.what = GET_DATA_FAIL;
			handler.sendMessage(message);
		}

		setPreferences = getSharedPreferences("client", Context.MODE_PRIVATE);
		loginTimeString = setPreferences.getString("loginTime", "");
		startTime = System.currentTimeMillis();
	
		// Started once per screen; if the loading view is not visible when it first checks, the
		// thread ends at once and no timeout is ever posted.
		new OutTimeListenerThread().start();
		
		// Records an OPEN action at startTime; onKeyDown records the matching CLOSE only for the
		// back key, not for the home button.
		FlowSubmittingService.addActionFile(loginTimeString,
				String.valueOf(startTime), String.valueOf(startTime), "OPEN",
				"MODULE", "Q8", "");
		UMengUtil.onEvent(this, "actionParkingQuery");
	}

	/**
	 * Listener that turns the first usable fix into a fetch; every step is routed through the
	 * handler.
	 */
	@Override
	public BDLocationListener createLocationListener() {
		return new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation arg0) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// 获取经纬度后，再去请求附近停车场数据
				if (location != null) {
					// A fix of exactly (0,0) is treated as no fix and another location request is
					// made, so the listener stays registered until a real position arrives.
					if (location.getLatitude() == 0
							&& location.getLongitude() == 0) {
						requestLocation();
					} else {
						// Unregistering after the first good fix means later movement does not
						// refresh the results; only the radius buttons start new fetches.
						unRegisterLocationListener();
						bdLocation = location;
						// Degrees are scaled to integer microdegrees for GeoPoint, e.g. 30.2382
						// becomes 30238200; getoutdata and getSoapObject divide by 1E6 to get
						// degrees back.
						mLocPoint = new GeoPoint(
								(int) (location.getLatitude() * 1E6),
								(int) (location.getLongitude() * 1E6));
						mapView.getController().animateTo(mLocPoint);
						// Posting GET_LOCATION rather than calling getData directly runs the fetch
						// setup on the handler's thread.
						Message message = new Message();
						message.what = GET_LOCATION;
						handler.sendMessage(message);
					}
				} else {
					// A null fix ends the loading state and re-enables the range button without
					// fetching, leaving mLocPoint unset.
					loadView.setVisibility(View.GONE);
					noNearBerth.setVisibility(View.GONE);
					mAddBtn.setEnabled(true);
				}
			}

		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void startView() {
		loadView = findViewById(R.id.near_berth_loading);
		searchBerthView = (TextView) findViewById(R.id.search_berth_view);
		mListView = (ListView) findViewById(R.id.near_berth_list);
		mAddBtn = (ImageButton) findViewById(R.id.near_berth_add_btn);
		// The range button stays disabled until a fetch finishes or fails, so no radius change can
		// start a second task while one is loading.
		mAddBtn.setEnabled(false);
		changeViewLook = findViewById(R.id.near_change_berth_btn);
		titleView = findViewById(R.id.near_berth_title_bar);
		homeBtn = (ImageButton) titleView.findViewById(R.id.title_home_btn);
		titleText = (TextView) titleView.findViewById(R.id.title_text);
		mapLayout = findViewById(R.id.near_berth_map);
		mapView = (MapView) findViewById(R.id.inter_berth_map_view);
		changeImage = (ImageView) findViewById(R.id.near_change_berth_btn_img);
		changeText = (TextView) findViewById(R.id.near_change_berth_btn_text);
		noNearBerth = (TextView) findViewById(R.id.near_no_berth_text);
		titleText.setText("停车场查询");
		listener();
		mLayoutChoose = (LinearLayout) findViewById(R.id.near_dic_berth_choose_bar);
		// INVISIBLE rather than GONE keeps the chooser's space reserved while it is hidden.
		mLayoutChoose.setVisibility(View.INVISIBLE);
		mTextDistValue = (TextView) findViewById(R.id.near_berth_dist_text);
		mTextDistValueInButton = (TextView) findViewById(R.id.near_berth_value);
		mRadioGroupDictance = (RadioGroup) findViewById(R.id.near_berth_radiogroup_distance);
		mRadioGroupDictance.setOnCheckedChangeListener(mChangeRadio);
		mImageBtnUpDown = (ImageView) findViewById(R.id.near_berth_change_dic_upordown_image);
	}

	public void listener() {
		changeViewLook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles between the list and the map; the button label names the mode the next
				// tap will switch to.
				if (mIsMapShow) {
					mListView.setVisibility(View.VISIBLE);
					mapLayout.setVisibility(View.GONE);
					changeImage.setImageResource(R.drawable.gray_point);
					changeText
							.setText("地图显示");
				} else {
					mListView.setVisibility(View.GONE);
					mapLayout.setVisibility(View.VISIBLE);
					changeImage.setImageResource(R.drawable.list_view);
					changeText
							.setText("列表显示");
				}
				mIsMapShow = !mIsMapShow;
			}
		});
		// Any touch on the map hides the info bubble, and returning false lets the map still
		// handle pan and zoom.
		mapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				if (mPopView.isShown()) {
					mPopView.setVisibility(View.GONE);
				}
				return false;
			}
		});

		mcrowdHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only arg1 == 1 shows a bubble; msg.what is the tapped marker's index in
				// crowdBerthList, and each of the three handlers indexes its own list.
				if (msg.arg1 == 1) {
					mSelectPos = msg.what;
					showcowedPopView(msg.what);
				}
			}
		};

		mBusyHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					mSelectPos = msg.what;
					showBusyPopView(msg.what);
				}
			}
		};
		mEmptyHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					mSelectPos = msg.what;
					showEmptyPopView(msg.what);
				}
			}
		};
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Swaps the pressed and normal image by hand, and on release toggles the radius chooser
		// along with its up/down arrow.
		mAddBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mAddBtn.setImageResource(R.drawable.btn_rangeh);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mAddBtn.setImageResource(R.drawable.btn_range);
					if (mLayoutChoose.isShown()) {
						mLayoutChoose.setVisibility(View.INVISIBLE);
						mImageBtnUpDown.setImageResource(R.drawable.range_down);
					} else {
						mImageBtnUpDown.setImageResource(R.drawable.range_up);
						mLayoutChoose.setVisibility(View.VISIBLE);
					}
				}
				// Returning false leaves the event to the button's normal handling.
				return false;
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so the background fetch and the timeout thread
	 * use it to update views safely.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Data is in: the spinner is hidden and loadData filters allBerth by the current
			// radius. This case is also sent when the unescaped proxy reply is null, and then
			// loadData works from whatever allBerth already held.
			case GET_DATA:
				System.out.println("开始装载数据 === " + System.currentTimeMillis());
				loadView.setVisibility(View.GONE);
				noNearBerth.setVisibility(View.VISIBLE);
				loadData(mCurDistans);
				break;
			// Location is ready, so the server request starts; getData re-checks mLocPoint.
			case GET_LOCATION:
				System.out.println("开始请求数据时间 === " + System.currentTimeMillis());
				getData();
				break;
			// 加载失败
			case GET_DATA_FAIL:
				// Failure from network, HTTP status, timeout or no connection: toast, hide the
				// spinner and re-enable the range button so the user can retry.
				TispToastFactory.getToast(NearBerthActivity.this,
						getString(R.string.get_data_fail)).show();
				loadView.setVisibility(View.GONE);
				noNearBerth.setVisibility(View.VISIBLE);
				mAddBtn.setEnabled(true);
				break;
			// The reply did not parse as XML; the UI is reset through getDataFinished, and the map
			// and list keep their previous contents.
			case GET_DATA_NO_DATA:
				TispToastFactory.getToast(NearBerthActivity.this,
						getString(R.string.get_data_no_data)).show();
				getDataFinished();
				break;
			}
		}
	};

	/**
	 * Runs on GetBerthTask's background thread. It stores the parsed car parks in allBerth and
	 * reports the outcome only by posting a handler message, because the returned list is ignored
	 * by the task. Network.isUseccg chooses between a hand-built SOAP 1.2 POST through an HTTP
	 * proxy and a ksoap2 SOAP 1.1 call.
	 */
	public List<Berth> getAllBerth(int area) {
		Boolean isuserccg=Network.isUseccg(NearBerthActivity.this);
		if(isuserccg){
			Log.d("url","进入ccg代理开始");
			String  CCGURL="http://203.0.113.10:8089/services/getParking.getParkingHttpSoap12Endpoint/";
			OutputStream out=null;
			InputStream in=null;
			ByteArrayInputStream bais=null;
			try {
				// The proxy host and port come from the standard http.proxyHost and http.proxyPort
				// system properties, with fallbacks when they are unset.
				String host=System.getProperty("http.proxyHost", "203.0.113.20");
				int port=Integer.getInteger("http.proxyPort", 80);
				SocketAddress sa = new InetSocketAddress(host, port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
				URL url=new URL(CCGURL);
				HttpURLConnection con=(HttpURLConnection)url.openConnection(proxy);
				
				// The SOAP 1.2 action is carried in the Content-Type parameter, and the body
				// written below is the envelope from getoutdata.
				con.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8;action=\"urn:parkings\"");
				// Reuses the application's cached accreditation response, or fetches one with
				// AccredRequest("0") if none is cached; its token goes into the token_id header.
				AccredResponse response=MyApplication.getInstance().getResponse();
				if(response==null){
					response=RequestManager.excuteAccred(NearBerthActivity.this, new AccredRequest("0"));
				}
				con.setRequestProperty("token_id",response.getToken());
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				// 20-second connect and read timeouts; the watcher thread separately fails the
				// screen 60 seconds after it opened.
				con.setConnectTimeout(20 * 1000);
				con.setReadTimeout(20 * 1000);
				out = con.getOutputStream();
				out.write(getoutdata(area).getBytes());
				// getResponseCode sends the request and waits for the status; anything other than
				// 200 posts a failure and returns null.
				int resCode = con.getResponseCode();
				if (resCode != HttpURLConnection.HTTP_OK) {
					Message message = new Message();
					message.what = GET_DATA_FAIL;
					handler.sendMessage(message);
					return null;
				} else {
					// 获取服务器返回的流对象
					in = con.getInputStream();
					String results=StringHelper.toString(in, "utf-8");
					Log.d("TYTRAFFIC", "result === "+results);
					// The payload is taken from the text between <ns:return> and </ns:return>; a
					// reply missing either tag is turned into an IOException so it takes the
					// failure path below.
					int start=results.indexOf("<ns:return>");
					Log.d("url", "start=="+start);
					int end=results.indexOf("</ns:return>");
					Log.d("url", "end"+end);
					if (start < 0 || end < 0) {
						throw new IOException("no <ns:return> in the reply");
					}
					// The offset 11 is the length of "<ns:return>", so the substring starts right
					// after the opening tag.
					String endstring=results.substring(start+11, end);
					Log.d("url", "endstring"+endstring);
					// The extracted text goes through StringHelper.encodeString with "&lt;" and
					// "<" before parsing, so tags that arrive escaped inside the return element
					// can be read as XML.
					String result=StringHelper.encodeString("&lt;", "<", endstring);
					Log.d("url", "result=="+result);
					if (result == null) {
						Message message = new Message();
						message.what = GET_DATA;
						handler.sendMessage(message);
						return null;
					} else {
						
						// result.getBytes() uses the platform default charset, while the reply was
						// decoded as UTF-8.
						bais = new ByteArrayInputStream(result.getBytes());
						XMLParser<Berth> bParser = new BerthParser(bais);
						Log.i("TYTRAFFIC", "----------" + bais
								+ "+-------------------------------");
						// Replaces the previous allBerth, and the GET_DATA message that follows
						// makes loadData read this new list.
						allBerth = bParser.parse();
						Log.d("TYTRAFFIC", "allBerth === " + allBerth.size());
						System.out.println("数据回来时间 === "
								+ System.currentTimeMillis());
						Message message = new Message();
						message.what = GET_DATA;
						handler.sendMessage(message);
						return allBerth;
					}
				}
				
			} catch (MalformedURLException e) {
				// MalformedURLException is caught before the IOException branch, so this case only
				// logs and posts no message, and the loading view stays up until the 60-second
				// timeout.
				e.printStackTrace();
				
			}catch (IOException e) {
				// Any other I/O failure, including the missing-tag case above, reaches the handler
				// as GET_DATA_FAIL.
				Message message = new Message();
				message.what = GET_DATA_FAIL;
				handler.sendMessage(message);
				e.printStackTrace();
				
			}finally {
				// Each stream is closed separately, so a failure closing one does not skip the
				// others.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		
		}else{
			
			Log.d("url", "没有进入ccg代理");
			// The ksoap2 route: a SOAP 1.1 call whose response object is converted to a string and
			// parsed as car-park XML.
			String URL1="http://203.0.113.10:8089/services/getParking?wsdl";
			String methodName="parkings";
		    SoapObject rpc = getSoapObject(methodName,area);
   		    SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(rpc);
   		   HttpTransportSE htp = new HttpTransportSE(URL1);
   		   InputStream bais=null;
   		   try {
			// A null SOAPAction is passed; the operation is named only by the request object's
			// method name, parkings.
			htp.call(null, envelope);
			// If the response is null, toString throws, and the catch-all Exception branch turns
			// that into GET_DATA_FAIL.
			String result = envelope.getResponse().toString();
			
			Log.d("TYTRAFFIC", "result === " + result);
			bais = new ByteArrayInputStream(result.getBytes());
			XMLParser<Berth> bParser = new BerthParser(bais);
			Log.i("TYTRAFFIC", "----------" + bais
					+ "+-------------------------------");
			allBerth = bParser.parse();
			Log.d("TYTRAFFIC", "allBerth === " + allBerth.size());
			System.out.println("数据回来时间 === " + System.currentTimeMillis());
			Message message = new Message();
			message.what = GET_DATA;
			handler.sendMessage(message);
		} catch (IOException e) {
			 // Transport errors are reported as failures.
			 Message message = new Message();
			 message.what =GET_DATA_FAIL;
			 handler.sendMessage(message);
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			 // Unparseable XML is reported separately as "no data", which shows a different toast.
			 Message message = new Message();
			 message.what =GET_DATA_NO_DATA;
			 handler.sendMessage(message);
			e.printStackTrace();
		} catch (Exception e) {
			 // Any other exception, such as a missing response, is also reported as a failure.
			 Message message = new Message();
			 message.what =GET_DATA_FAIL;
			 handler.sendMessage(message);
			e.printStackTrace();
		}finally{
  		   if(bais!=null){
  			   try {
				bais.close();
			  } catch (IOException e) {
				e.printStackTrace();
			}  
  		   }
  	    }
			
			}
		// Reached when the ksoap2 route ends or the proxy route exits through a caught exception;
		// it returns whatever allBerth holds, which may be a list from an earlier fetch.
		return this.allBerth;

	}

	 /**
	  * Builds the SOAP 1.2 body by string concatenation with the same six fields as getSoapObject;
	  * the position is the degree value of mLocPoint, e.g. 30238200 becomes "30.2382".
	  */
	 private String getoutdata(int area) {
		 String CityId=Constant.getCityId();
		 // Needs mLocPoint to be set; getData returns early when it is null, so a task never
		 // reaches this point without it.
		 String latitude=String.valueOf(mLocPoint.getLatitudeE6() / 1E6);
		 String longitude=String.valueOf(mLocPoint.getLongitudeE6()/ 1E6);
		 Log.d("TYTRAFFIC", " === CityId === " + CityId + " , latitude === " + latitude + " , longitude === "+ longitude+	" , area === " + mCurDistans);
		 StringBuffer buffer=new StringBuffer();
		 buffer.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ser=\"http://service.parking.box.com\">");
		 buffer.append("<soap:Header/>");
          buffer.append("<soap:Body>");
          buffer.append("<ser:parkings>");
          buffer.append("<ser:CityId>").append(CityId).append("</ser:CityId>");
          buffer.append("<ser:latitude>").append(latitude).append("</ser:latitude>");
          buffer.append("<ser:longitude>").append(longitude).append("</ser:longitude>");
          buffer.append("<ser:Area>").append(area).append("</ser:Area>");
          buffer.append("<ser:name>").append("demo_user").append("</ser:name>");
          buffer.append("<ser:pass>").append("PASSWORD_PLACEHOLDER").append("</ser:pass>");
          buffer.append("</ser:parkings>");
          buffer.append("</soap:Body>");
          buffer.append("</soap:Envelope>");
          return buffer.toString();
	 }
		/**
		 * Form-encoded variant of the same six request fields, written into an HttpPost entity;
		 * the radius here comes from mCurDistans rather than a parameter.
		 */
		private void addparam(HttpPost hp) {
			//添加固定参数
			String CityId=Constant.getCityId();
			 String latitude=String.valueOf(mLocPoint.getLatitudeE6() / 1E6);
			 String longitude=String.valueOf(mLocPoint.getLongitudeE6()/ 1E6);
			 Log.d("TYTRAFFIC", " === CityId === " + CityId + " , latitude === " + latitude + " , longitude === "+ longitude+	" , area === " + mCurDistans);
			try {
				List<NameValuePair> pair=new ArrayList<NameValuePair>();
				pair.add(new BasicNameValuePair("CityId",CityId));
				pair.add(new BasicNameValuePair("latitude", latitude));
				pair.add(new BasicNameValuePair("longitude", longitude));
				pair.add(new BasicNameValuePair("Area",mCurDistans+""));
				pair.add(new BasicNameValuePair("name", "demo_user"));
				pair.add(new BasicNameValuePair("pass", "PASSWORD_PLACEHOLDER"));
				hp.setEntity(new UrlEncodedFormEntity(pair));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Request object for the ksoap2 route; property names and order match the elements written by
	 * getoutdata.
	 */
	private SoapObject getSoapObject(String methodName,int area) {
		 String CityId=Constant.getCityId();
		 String latitude=String.valueOf(mLocPoint.getLatitudeE6() / 1E6);
		 String longitude=String.valueOf(mLocPoint.getLongitudeE6()/ 1E6);
		 Log.d("TYTRAFFIC", " === CityId === " + CityId + " , latitude === " + latitude + " , longitude === "+ longitude+	" , area === " + area);
		 SoapObject request = new SoapObject(NAME_SPACE, methodName);
		    request.addProperty("CityId",CityId);
		    request.addProperty("latitude", latitude);
		    request.addProperty("longitude", longitude);
		    request.addProperty("Area",area);
		    request.addProperty("name", "demo_user");
		    request.addProperty("pass", "PASSWORD_PLACEHOLDER");
		 return request;
	}

	/**
	 * SOAP 1.1 envelope with dotNet set, which changes how ksoap2 qualifies the body's elements;
	 * the request is assigned both directly and through setOutputSoapObject.
	 */
	private SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject request) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		return envelope;
	}

	/**
	 * Initial map state before any fix: traffic layer, zoom 14 and a fixed centre point, then the
	 * shared bubble view is attached.
	 */
	private void setMap() {
		mapView.setBuiltInZoomControls(true);
		mapView.setTraffic(true);
		mapView.setAlwaysDrawnWithCacheEnabled(true);
		mapView.getController().setZoom(14f);
		mapView.getController().setCenter(new GeoPoint(30238200, 120204400));
		addPopView();
	}

	/**
	 * Rebuilds every derived list from allBerth on the main thread, filters it by the given
	 * radius, then redraws markers and the list. Lists that are missing or already empty are
	 * replaced with new ones and the rest are cleared in place, so the three category lists are
	 * always empty before getLevelLists refills them.
	 */
	private void loadData(int distans) {
		if (desBerthList == null || desBerthList.size() == 0) {
			desBerthList = new ArrayList<Berth>();
		} else {
			desBerthList.clear();
		}
		if (busyBerthList == null || busyBerthList.size() == 0) {
			busyBerthList = new ArrayList<Berth>();
		} else {
			busyBerthList.clear();
		}
		if (crowdBerthList == null || crowdBerthList.size() == 0) {
			crowdBerthList = new ArrayList<Berth>();
		} else {
			crowdBerthList.clear();
		}
		if (empryBerthList == null || empryBerthList.size() == 0) {
			empryBerthList = new ArrayList<Berth>();
		} else {
			empryBerthList.clear();
		}
		if (allBerthLists == null || allBerthLists.size() == 0) {
			allBerthLists = new ArrayList<Berth>();
		} else {
			allBerthLists.clear();
		}
		// allBerth may be null after a failed first fetch; allBerthLists then stays empty.
		if (allBerth != null) {
			allBerthLists.addAll(allBerth);
		}

		if (mBerthDistance == null) {
			mBerthDistance = new ArrayList<String>();
		}

		// Ends the loading state before the filtering so the timeout thread stops polling.
		getDataFinished();

		// desBerthList was just emptied, so whenever no data arrived this branch always shows the
		// "no car parks within N m" text.
		if (allBerthLists == null || allBerthLists.size() == 0) {
			Log.v("TYTRAFFIC", "all moniter point is null or count=0");
			if (desBerthList.size() == 0) {
				noNearBerth.setText("附近" + mCurDistans + "m内没有停车场");
				noNearBerth.setVisibility(View.VISIBLE);
			} else {
				noNearBerth.setVisibility(View.GONE);
			}
			mTextDistValue.setText("附近有" + mBerthDistance.size() + "个停车场");
		}
		// Filters before drawing, because drawPointOverlay and the adapter read desBerthList and
		// the category lists that searchNearBerth fills.
		searchNearBerth(distans);
		drawPointOverlay();
		// A new adapter is set on every load instead of updating the old one.
		mListView.setAdapter(new NearBerthAdapter(desBerthList, this, this));
		mListView.invalidate();
		// isToast is set only when a search fails for lack of location and is never cleared here,
		// so after that the result-count toast stays silent for the rest of this screen's life.
		if(!isToast){
		
		TispToastFactory.getToast(
		this, "附近" + mCurDistans
		+ "m内，搜索到" + desBerthList.size() + "个停车场").show();
		}
		if (desBerthList.size() == 0) {
			noNearBerth.setText("附近" + mCurDistans + "m内没有停车场");
			noNearBerth.setVisibility(View.VISIBLE);
		} else {
			noNearBerth.setVisibility(View.GONE);
		}
		// The count comes from mBerthDistance, which holds one entry per car park that
		// GetBerthInRoundArea accepted.
		mTextDistValue.setText("附近有" + mBerthDistance.size() + "个停车场");
	}

	/**
	 * 搜索指定距离内的停车场
	 * 
	 * @param distans
	 *            距离
	 */
	boolean isToast=false;
	/**
	 * Two-stage filter: a cheap rectangular pre-selection around the position, then an exact
	 * circular check of radius distans that also records each distance in mBerthDistance. The
	 * results go into desBerthList and are split by level. Without a position, two
	 * location-failure toasts appear and the split is skipped.
	 */
	private void searchNearBerth(int distans) {
		// Cleared first so the count only reflects this search.
		mBerthDistance.clear();
		System.out.println("---" + allBerthLists.size());
		if(mLocPoint==null){
			TispToastFactory.getToast(NearBerthActivity.this,
					getString(R.string.location_fail)).show();
		}
		
		// Coordinates are passed in degrees as floats, e.g. 30238200 becomes 30.2382f.
		if (allBerthLists != null && allBerthLists.size() > 0 && mLocPoint!=null) {
			List<Berth> rectBerths = StationAndBerthUtil
					.GetBerthInRectArea((float) (mLocPoint.getLatitudeE6() / 1E6),
							(float) (mLocPoint.getLongitudeE6() / 1E6), distans,
							allBerthLists);
			if (rectBerths != null && rectBerths.size() > 0) {
				List<Berth> roundBerths = StationAndBerthUtil
						.GetBerthInRoundArea(
								(float) (mLocPoint.getLatitudeE6() / 1E6),
								(float) (mLocPoint.getLongitudeE6() / 1E6),
								distans, rectBerths, mBerthDistance);
				if (roundBerths != null && roundBerths.size() > 0) {
					desBerthList.addAll(roundBerths);
				}
			}
		}
		else{
			if(mLocPoint==null){
				// Marks that location failed so loadData does not also show a misleading "found 0"
				// toast.
				isToast=true;
				TispToastFactory.getToast(NearBerthActivity.this,
						getString(R.string.location_fail)).show();
				return;
			}
		
		}
		System.out.println("---" + desBerthList.size());
		// Reached when a position exists even if no data arrived; with desBerthList empty,
		// getLevelLists swaps in new empty category lists.
		getLevelLists();
	}

	/**
	 * 添加弹出menu
	 */
	private void addPopView() {
		// One bubble view is inflated once and reused for every marker; the show*PopView methods
		// only move it and change its text.
		mPopView = LayoutInflater.from(this).inflate(R.layout.map_popview,
				null);
		mPopText1 = (TextView) mPopView.findViewById(R.id.map_pop_text1);
		mPopText2 = (TextView) mPopView.findViewById(R.id.map_pop_text2);
		mpopTextType = (TextView) mPopView.findViewById(R.id.map_pop_typeText);
		mPopBtn = (ImageButton) mPopView.findViewById(R.id.map_pop_btn);
		mPopSelectView = mPopView.findViewById(R.id.map_pop_select_bar);
		mPopBtn.setVisibility(View.GONE);
		mpopTextType.setVisibility(View.VISIBLE);
		// Tapping the bubble, its select bar or its button all just hide it.
		mPopSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopView.setVisibility(View.GONE);
			}
		});
		mPopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
			}
		});
		// 设定弹出view属性
		mapView.addView(mPopView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				Gravity.BOTTOM | Gravity.CENTER));
		// Hidden until a marker tap positions and shows it.
		mPopView.setVisibility(View.GONE);
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 添加图层
	 */
	private void drawPointOverlay() {
		// Rebuilds all overlays from scratch on each load, in draw order: radius circle,
		// my-location marker, then full, crowded and empty car parks.
		if (mapView.getOverlays() != null) {

			// Clearing removes the previous circle and markers so a smaller radius does not leave
			// stale markers.
			mapView.getOverlays().clear();
			GraphicsOverlay myOver = new GraphicsOverlay(mapView);

			// The translucent circle is centred on mLocPoint with the current query radius in
			// metres, matching the filter used by searchNearBerth.
			myOver.setData(drawCircle(0x4441B5FF, mLocPoint, mCurDistans));

			mapView.getOverlays().add(myOver);
			// Uses bdLocation, which is set together with mLocPoint in the location listener.
			myLoc = new MyLocationOverlay(mapView);
			LocationData locationData = new LocationData();
			locationData.latitude = bdLocation.getLatitude();
			locationData.longitude = bdLocation.getLongitude();
			locationData.direction = bdLocation.getDirection();
			myLoc.setData(locationData);
			mapView.getOverlays().add(myLoc);
			

			// An overlay is added only for categories with entries; each uses its own handler, so
			// a tap index refers to that category's list.
			if (busyBerthList.size() > 0) {
				MultipleBerthOverLay busyOverlay = new MultipleBerthOverLay(
						this, getResources().getDrawable(R.drawable.parking_full),
						getResources().getDrawable(R.drawable.parking_full), busyBerthList,
						mapView, mBusyHander);
				mapView.getOverlays().add(busyOverlay);
			}
			if (crowdBerthList.size() > 0) {
				MultipleBerthOverLay crowdOverlay = new MultipleBerthOverLay(
						this, getResources().getDrawable(R.drawable.parking_busy),
						getResources().getDrawable(R.drawable.parking_busy),
						crowdBerthList, mapView, mcrowdHander);
				mapView.getOverlays().add(crowdOverlay);
			}
			if (empryBerthList.size() > 0) {
				MultipleBerthOverLay emptyOverlay = new MultipleBerthOverLay(
						this, getResources().getDrawable(R.drawable.parking_easy),
						getResources().getDrawable(R.drawable.parking_easy),
						empryBerthList, mapView, mEmptyHander);
				mapView.getOverlays().add(emptyOverlay);
			}
			// Redraws the map with the new overlay set.
			mapView.refresh();
		}
	}

	/**
	 * 显示满车泡泡
	 * 
	 * @param pos
	 */
	private void showBusyPopView(int pos) {
		// Moves the shared bubble to the tapped full car park by changing the geo point in its
		// layout params, then shows it; pos must be a valid index into busyBerthList.
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
				.getLayoutParams();
		geoLP.point = busyBerthList.get(pos).getLocation();
		mPopText1.setText(busyBerthList.get(pos).getName());
		mPopText2.setText("地址:" + busyBerthList.get(pos).getAdd());
		mpopTextType.setText("(满)");
		mpopTextType.setTextColor(getResources().getColor(R.color.red));
		mapView.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
		mapView.invalidate();
	}

	/**
	 * 显示空车状泡泡
	 * 
	 * @param pos
	 */
	private void showEmptyPopView(int pos) {
		// Same as showBusyPopView for the empty category, with a green "(空)" tag.
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
				.getLayoutParams();
		geoLP.point = empryBerthList.get(pos).getLocation();
		mPopText1.setText(empryBerthList.get(pos).getName());
		mPopText2.setText("地址:" + empryBerthList.get(pos).getAdd());
		mpopTextType.setText("(空)");
		mpopTextType.setTextColor(getResources().getColor(
				R.color.berthgreencolor));
		mapView.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
		mapView.invalidate();
	}

	/**
	 * 显示拥挤泡泡
	 * 
	 * @param pos
	 */
	private void showcowedPopView(int pos) {
		// Same as showBusyPopView for the crowded category, with a yellow "(挤)" tag.
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
				.getLayoutParams();
		geoLP.point = crowdBerthList.get(pos).getLocation();
		mPopText1.setText(crowdBerthList.get(pos).getName());
		mPopText2.setText("地址:" + crowdBerthList.get(pos).getAdd());
		mpopTextType.setText("(挤)");
		mpopTextType.setTextColor(getResources().getColor(R.color.berthyellowcolor));
		mapView.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
		mapView.invalidate();
	}

	/**
	 * 根据停车场的等级，把停车场分成满、挤、空三类
	 */
	public void getLevelLists() {
		// Splits desBerthList by level string: "1" goes to full, "2" to crowded and "3" to empty.
		// Any other level stays in the list view but gets no map marker, and a null level would
		// throw here.
		if (desBerthList != null && desBerthList.size() > 0) {
			Log.i("TYTRAFFIC", "-----desBerthList----" + desBerthList.size());
			for (int i = 0; i < desBerthList.size(); i++) {
				if (desBerthList.get(i).getLevel().equals("1")) {
					busyBerthList.add(desBerthList.get(i));
				} else if (desBerthList.get(i).getLevel().equals("2")) {
					crowdBerthList.add(desBerthList.get(i));

				} else if (desBerthList.get(i).getLevel().equals("3")) {
					empryBerthList.add(desBerthList.get(i));
				}
			}
			Log.i("TYTRAFFIC", "-----busyBerthList------" + busyBerthList.size());
			Log.i("TYTRAFFIC", "-----crowdBerthList-----" + crowdBerthList.size());
			Log.i("TYTRAFFIC", "-----emptyBerthlist-----" + empryBerthList.size());
		} else {
			// With nothing in range, the category fields are replaced by new empty lists, so
			// drawPointOverlay adds no markers.
			busyBerthList = new ArrayList<Berth>();
			crowdBerthList = new ArrayList<Berth>();
			empryBerthList = new ArrayList<Berth>();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the application-wide map manager that onCreate started.
		mBMapMan.stop();
		super.onDestroy();
	}

	/**
	 * 将本地平面坐标线性换算为WGS1984坐标：x 换算为经度，y 换算为纬度
	 */
	public String ConvertHztoWSG1984_x(double x) {
		// Linear map from a local plane x to longitude; x = 73604 gives exactly 120.0986498594284,
		// and each extra 100 units adds about 0.00104 degrees.
		double num = 1.0383487259366953e-05;
		return String.valueOf((x - 73604.0) * num + 120.0986498594284);
	}

	public String ConvertHztoWSG1984_y(double y) {
		// Same linear form for latitude; y = 84763 gives 30.286452279940633, and each extra 100
		// units adds about 0.000896 degrees.
		double num2 = 8.96311674223292e-06;
		return String.valueOf((y - 84763.0) * num2 + 30.286452279940633);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() only schedules closing, so the CLOSE record below is still written, with the
		// end time paired to the OPEN time from onCreate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			long end = System.currentTimeMillis();

			FlowSubmittingService.addActionFile(loginTimeString,
					String.valueOf(startTime), String.valueOf(end),
					"CLOSE", "MODULE", "Q8", "");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each radio option sets the radius sent to the server and used for filtering, updates the
	 * button label, hides the chooser and starts a new fetch.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.near_radio_500:
				mCurDistans = 500;
				mTextDistValueInButton.setText("500m");
				break;
			case R.id.near_radio1000:
				mCurDistans = 1000;
				mTextDistValueInButton.setText("1km");
				break;
			case R.id.near_radio2000:
				mCurDistans = 2000;
				mTextDistValueInButton.setText("2km");
				break;
			case R.id.near_radio5000:
				mCurDistans = 5000;
				mTextDistValueInButton.setText("5km");
				break;
			// "All city" uses 20000 m, the same value as MAX_DISTANS.
			case R.id.near_radio_all:
				mCurDistans = 20000;
				mTextDistValueInButton.setText("全城");
				break;
			}
			mLayoutChoose.setVisibility(View.INVISIBLE);
			mImageBtnUpDown.setImageResource(R.drawable.range_down);
			// A radius change always goes back to the server rather than re-filtering allBerth.
			getData();
		}
	};

	/**
	 * Starts a fetch only when a position is known, and otherwise only shows the location-failure
	 * toast. While the task runs, the spinner is shown and the range button is disabled.
	 */
	private void getData() {
		if (mLocPoint == null) {
			TispToastFactory.getToast(NearBerthActivity.this,
					getString(R.string.location_fail)).show();
			return;
		}
		loadView.setVisibility(View.VISIBLE);
		noNearBerth.setVisibility(View.GONE);
		mAddBtn.setEnabled(false);
		// A new task is needed each time, because an AsyncTask instance can execute only once.
		new GetBerthTask().execute();
	}

	/**
	 * Background wrapper around getAllBerth; results reach the UI through the handler messages
	 * getAllBerth posts.
	 */
	class GetBerthTask extends AsyncTask<String, Integer, List<Berth>> {

		@Override
		protected List<Berth> doInBackground(String... arg0) {
			return getAllBerth(mCurDistans);
		}

		/**
		 * Intentionally empty; GET_DATA or a failure message already drives the UI.
		 */
		@Override
		protected void onPostExecute(List<Berth> result) {
		}
	}

	/**
	 * Returns the UI to idle: spinner hidden, status text shown and range button re-enabled.
	 */
	private void getDataFinished() {
		loadView.setVisibility(View.GONE);
		noNearBerth.setVisibility(View.VISIBLE);
		mAddBtn.setEnabled(true);

	}

	/**
	 * Only checks that an active network exists; it does not test whether that network is actually
	 * connected.
	 */
	public boolean isConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		}
		return true;
	}
	

	
	/**
	 * Polls every 200 ms while the loading view is visible. If more than 60 seconds have passed
	 * since startTime, it posts GET_DATA_FAIL once and stops.
	 */
	class OutTimeListenerThread extends Thread{
		@Override
		public void run() {
			while(loadView.getVisibility()==View.VISIBLE){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
						e.printStackTrace();
				}
				long currentTime=System.currentTimeMillis();
				// Measured from screen creation, so a radius change made late in the screen's life
				// can hit the limit before its own request times out.
				if(currentTime-startTime>60*1000){
					Message message=new Message();
					message.what=GET_DATA_FAIL;
					handler.sendMessage(message);
					break;
				}
			}
		}
	}
}
