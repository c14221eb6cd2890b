/*
 * Shows a web page named by the launching intent, either loading it straight into the WebView or,
 * when Network.isUseccg reports true, fetching the HTML itself in AsyRun and handing it to the
 * WebView. onResume reads the url and name extras, then clears the intent so later resumes do
 * nothing, and logs an OPEN action whose start time onDestroy reuses for the CLOSE action. In
 * fetch mode MyWebViewClient intercepts link clicks, moves currenturl forward and records each
 * page's parent in urlMap. The back key and "about" links walk that map to refetch the parent
 * page.
 */
package com.pelneren.tytraffic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sydarex.request.queen.RequestManager;
import com.norsavik.android.proxy.net.CCGClient;
import com.ixvelor.request.AccredRequest;
import com.ixvelor.response.AccredResponse;
import com.ixvelor.service.FlowSubmittingService;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.util.Network;
import com.pelneren.tytraffic.util.StringHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyWebViewActivity extends BaseActivity implements View.OnClickListener,DownloadListener
{
	private static String TAG = "MyWebViewActivty";
	/**
	 * Extra keys read in onResume: KEY_URL gives the page, KEY_NAME the module name written into
	 * both action records.
	 */
	public static String KEY_URL = "url";
	public static String KEY_NAME = "keyName";
	WebView content;
	View waiting;
	ProgressBar wheel;
	Context mContext;
	String url;
	String loginTimeString;
	String userId;
	CCGClient client;
	SharedPreferences setPreferences;
	long startTime = 0;
	/**
	 * Page currently shown in fetch mode; a link click moves it forward and the back key moves it
	 * to its parent from urlMap.
	 */
	String currenturl;
	String parenturl;
	/**
	 * Stays false until the first link is followed in fetch mode, so before that the back key gets
	 * the default handling.
	 */
	boolean cangoback = false;
	int count = 1;
	String keyName;
	// maps each visited url to the page it was opened from
	Map<String, String> urlMap = null;
	/**
	 * Read once in onCreate and never changed, so one activity instance stays in a single loading
	 * mode.
	 */
	boolean isuseccg = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_web_view);
		init();
		mContext = this;
		setPreferences = this.getSharedPreferences("client", MODE_PRIVATE);
		// An empty string is used when no login time is stored; the value goes into both the OPEN
		// and CLOSE records.
		loginTimeString = setPreferences.getString("loginTime", "");
		urlMap = new HashMap<String, String>();
		isuseccg = Network.isUseccg(this);
	}

	private void init()
	{
		content = (WebView) findViewById(R.id.my_web_view_content);
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		content.requestFocus();
		content.setWebChromeClient(new PluginWebClient());
		content.setWebViewClient(new MyWebViewClient());
		content.setDownloadListener(this);	
		waiting = findViewById(R.id.my_web_view_waiting);
		wheel = (ProgressBar) findViewById(R.id.my_web_view_wheel);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Intent intent = getIntent();
		if (intent != null)
		{
			url = intent.getStringExtra(KEY_URL);
			keyName = intent.getStringExtra(KEY_NAME);
			currenturl = url;
			// In fetch mode the waiting view is not shown here; AsyRun.onPostExecute shows it once
			// the HTML arrives.
			if(isuseccg)
			{
				AsyRun task = new AsyRun(url);
				task.execute(url);
			}
			else
			{
				Log.d("message~", "the url is------------------------------ " + url);
				if (url != null)
				{
					content.loadUrl(url);
					waiting.setVisibility(View.VISIBLE);
				}
			}
			// With the intent cleared, a later onResume (for example on return from the dialer)
			// skips the reload and logs no second OPEN record.
			this.setIntent(null);
			startTime = System.currentTimeMillis();
			FlowSubmittingService.addActionFile(loginTimeString, String.valueOf(startTime),
					String.valueOf(startTime), "OPEN", "MODULE", keyName, "");
		}
	}

	public void process(Message msg)
	{
		

	}

	@Override
	public void onClick(View v)
	{
		

	}

	class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty url returns false so the WebView handles it; every branch below
			// returns true, meaning this method has dealt with the url.
			if (view != null && url != null && url.length() != 0)
			{
				if (url.startsWith("tel:"))
				{
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(callIntent);
				}
				else if (url.startsWith("rtsp://"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);

				}
				else
				{
					// Fragment links starting with "#", and every link when not in fetch mode,
					// load directly in the view.
					if(isuseccg && !url.startsWith("#"))
					{
						if(url.startsWith("about"))
						{
							// This local shadows the parenturl field; currenturl stays as it is
							// here, unlike in the back-key path.
							String parenturl = urlMap.get(currenturl);
							if(parenturl != null)
							{
								AsyRun task = new AsyRun(parenturl);
								task.execute(parenturl);
								waiting.setVisibility(View.VISIBLE);
							}
					    }
						else
						{
							// The field shifts one step: with A shown and B clicked, parenturl
							// becomes A, currenturl becomes B, and the map gets B→A.
							parenturl = currenturl;
							currenturl = url;
							// a page that was already a parent keeps its own parent, so the map forms no cycle
							if (!urlMap.containsValue(currenturl) && !currenturl.equals(parenturl))
							{
								urlMap.put(currenturl, parenturl);
							}
							Log.d("han","currenturl=="+currenturl+",parenturl=="+parenturl);
					        Log.d("han","size=="+urlMap.size());
							cangoback = true;
							AsyRun task = new AsyRun(url);
							task.execute(url);
							waiting.setVisibility(View.VISIBLE);
						}
						
					}
					else
					{
					    view.loadUrl(url);
					    waiting.setVisibility(View.VISIBLE);
					}
				        
				}
			}
			else
			{
				return false;
			}

			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			waiting.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		};

		public void onPageFinished(WebView view, String url)
		{
			waiting.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		};

	}

	class PluginWebClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			wheel.setProgress(newProgress);
			// At 100 the view is made INVISIBLE, which keeps its layout space, while
			// onPageFinished uses GONE.
			if (newProgress == 100)
			{
				waiting.setVisibility(View.INVISIBLE);

			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// Example: with map {B:A, C:B} and C shown, back fetches B and sets currenturl to B, then
		// A; at A no parent is found and the key goes to super.
		if(cangoback && keyCode == KeyEvent.KEYCODE_BACK)
		{
			String parenturl = urlMap.get(currenturl);
			if(parenturl != null)
			{
				AsyRun task = new AsyRun(parenturl);
				task.execute(parenturl);
				waiting.setVisibility(View.VISIBLE);
				currenturl = parenturl;
				Log.d("han","currenturl=="+currenturl);
			}
			else
			{
				result = super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Fetches one page's HTML on a background thread and loads it with the constructor's url as
	 * base URL; callers pass the same url to the constructor and to execute.
	 */
	public class AsyRun extends AsyncTask<String, String, String>
	{
		
		String url = null;
		public AsyRun(String surl)
		{
			url = surl;
		}
		@Override
		protected String doInBackground(String... params)
		{

			String result = null;

			HttpGet httpget = new HttpGet(params[0]);
			AccredResponse response = MyApplication.getInstance().getResponse();
			// The token comes from the response cached in MyApplication; if none is cached, an
			// accreditation request is made here on the background thread.
			if (response == null)
			{
				AccredRequest request = new AccredRequest("0");
				response = RequestManager.excuteAccred(MyWebViewActivity.this, request);
			}
			httpget.addHeader("token_id", response.getToken());
			final HttpParams httpParams = new BasicHttpParams();
			// pages are fetched through the fixed proxy
			HttpHost proxy = new HttpHost(System.getProperty("http.proxyHost", "203.0.113.37"), Integer.getInteger("http.proxyPort", 80));
			// When the JVM properties http.proxyHost and http.proxyPort are set, they replace the
			// default host and port.
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			// Both connect and read time out after 20 000 ms; a timeout surfaces as an IOException
			// below and leaves result null.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			try
			{
				HttpResponse res = httpclient.execute(httpget);
				int state = res.getStatusLine().getStatusCode();
				Log.d("url", "state==" + state);

				// Any status other than 200 leaves result null; a 200 body is decoded as UTF-8.
				if (state == HttpStatus.SC_OK)
				{
		            result = StringHelper.toString(res.getEntity().getContent(), "utf-8");
					Log.d("url", "data==" + result);
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return result;
			
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Using the fetched url as base lets relative links in the page resolve against it, so
			// their clicks come back through shouldOverrideUrlLoading.
			content.loadDataWithBaseURL(url, result, "text/html", "utf-8", null);
			waiting.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) 
	{
		// Downloads are not handled in the WebView; the url is handed to whichever app can view
		// it.
		Uri uri = Uri.parse(url); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		startActivity(intent); 
	}
	
	@Override
	protected void onDestroy()
	{
		long curTime = System.currentTimeMillis();
		// The CLOSE record spans from the startTime set in onResume to now.
		FlowSubmittingService.addActionFile(loginTimeString, String.valueOf(startTime),
				String.valueOf(curTime), "CLOSE", "MODULE", keyName, "");
	    super.onDestroy();
	};


}
