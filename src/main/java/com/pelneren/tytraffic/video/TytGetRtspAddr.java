/*
 * Resolves the RTSP play address for one camera identified by a PuId. GetRtsp first gets the web
 * service URL, login name and VAU URL from AWLocalInterface, using an MD5 token over the city
 * credentials. It then calls the SOAP method reqVauAdd through getWebServiceRes; ParseVauAdd
 * stores the returned host and port, and BuildRtspPath joins them into strRtspUrl. The steps pass
 * data through instance fields, so they must run in that order on one instance.
 */
package com.pelneren.tytraffic.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bellalio.AWLocalInterface;
import com.bellalio.Md5Tools;
import com.pelneren.tytraffic.update.PubStaticUtil;
import com.pelneren.tytraffic.util.City;
import com.pelneren.tytraffic.util.Constant;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class TytGetRtspAddr 
{
	/**
	 * Must be an Activity when GetRtsp runs, since it is cast to one for the APN lookup.
	 */
	Context ctx;
	private String userName;
	private String pwd;
	private String key;
	private String packageName;
	private String strAccount = "guest@demo.example";
	private String strVauRtspAdd;
	private String strVauRtspPort;
	private String strPuId;
	private String webserviceURL;
	private String strPtzFlag = "1";
	private String strRtspUrl = null;
	private String vauUrl = null;
	private String webserviceNameSpace = "GEForMsp";
	private int nStreamType = 0;//码流类型
	
	/**
	 * The credentials and the first web service URL come from the current city; GetRtsp later
	 * replaces webserviceURL and strAccount with the values it looks up.
	 */
	public TytGetRtspAddr(Context con, String puid ) 
	{

		strPuId = puid;
		City city = Constant.getContentCity();
		userName = city.getUserName();
		pwd=city.getPwd();
		key=city.getKey();
		packageName=city.getClassName();
		webserviceURL=city.getWebUrl();
		Log.i("TYTRAFFIC", "====="+userName+","+packageName);
		ctx=con;
	}
	/**
	 * The reply's first property must be a SoapObject whose properties 2 and 3 hold the host and
	 * port. An empty reply gives false, and a missing index or a wrong type is caught and also
	 * gives false.
	 */
	private boolean ParseVauAdd(SoapObject SoapParams)
	{
		boolean bRet = false;
		try
		{
			if(0 == SoapParams.getPropertyCount()) 
			{
				bRet = false;
			}
			else
			{
				SoapObject rootNode = (SoapObject)SoapParams.getProperty(0);
				strVauRtspAdd = rootNode.getProperty(2).toString();
				strVauRtspPort = rootNode.getProperty(3).toString();
				bRet = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.d("TYTRAFFIC", e.getMessage());
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Each map entry becomes a request property named by its key. The SOAPAction is the namespace
	 * plus the method, e.g. "GEForMsp/reqVauAdd", and the call times out after 20000 ms. The body
	 * is returned only when a response exists; any exception is logged and gives null.
	 */
	public SoapObject getWebServiceRes(String method, Map params)
	{
		SoapObject soapRet = null;
		try 
		{
			String str = this.webserviceNameSpace +  "/" + method;
			SoapObject rpc = new SoapObject(this.webserviceNameSpace , method);
			if (null != params && !params.isEmpty())
			{
				Set ss = params.entrySet();
				for (Object s : ss)
				{
					Map.Entry<String, Object> entry = (Map.Entry<String, Object>) s;
					rpc.addProperty(entry.getKey().toString(), entry.getValue());
				} 
			}
			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			sse.bodyOut = rpc;
			sse.dotNet = true;
			sse.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(webserviceURL,20000);//这里设置超时时间
			Log.i("TYTRAFFIC", "-------------webService--------"+webserviceURL);
			ht.call(str, sse);
			if (null != sse.getResponse())
			{
				soapRet = (SoapObject) sse.bodyIn;
			}
		}
		catch(XmlPullParserException e)
		{
			Log.d("XmlPullParserException", e.getMessage());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.d("Exception", e.getMessage());
		}
		return soapRet;
	}
	
	private boolean BuildRtspPath()
	{
		// 用联网返回的参数来组成playurl
		strRtspUrl = "rtsp://";
		strRtspUrl += strVauRtspAdd;
		strRtspUrl += ":";
		strRtspUrl += strVauRtspPort;
		strRtspUrl += "/service?UserId=";
		strRtspUrl += strAccount;
		strRtspUrl += "&PuId-ChannelNo=";
		strRtspUrl += strPuId;
		strRtspUrl += "&PlayMethod=0&StartTime=0";
		strRtspUrl += "&EndTime=0";
		strRtspUrl += "&Offset=0";
		strRtspUrl += "&PuProperty=";
		strRtspUrl += strPtzFlag;
		strRtspUrl += "&StreamingType=";
		strRtspUrl += String.valueOf(2);
		return true;
	}
	
	/**
	 * 获取返回的对象
	 * 
	 * @return
	 */
	private Object getWebServiceUrl() {
		// The token is the uppercase MD5 of userName, pwd, key and packageName joined in that
		// order with no separator; the caller treats the result as a Bundle.
		Md5Tools mdTools = new Md5Tools();
		String str = userName + pwd+key+packageName;
		String MD5str =  mdTools.getMD5(str.getBytes());
		String strUpper = MD5str.toUpperCase();
		return AWLocalInterface.getWebUrl(userName, pwd, strUpper);
	}
	
	private void buildWapRtspUrl()
	{
		int index = 0;
		index = strRtspUrl.indexOf(':',7);
		String str = strRtspUrl.substring(index);
		strRtspUrl = "rtsp://10.234.70.86";
		strRtspUrl += str;
	}
	
	public String GetRtsp()
	{

		String strRet = null;
		try
		{
			// Runs first because it sets the URL and account that the SOAP call and BuildRtspPath
			// read.
			Bundle ret = (Bundle) getWebServiceUrl();
			webserviceURL = ret.getString("WebUrl");
			strAccount = ret.getString("LoginName");
			vauUrl = ret.getString("VauUrl");
			HashMap<String, Object> ps = new HashMap<String, Object>();
			String method = "reqVauAdd";
			ps.clear();
			ps.put("puId_ChannelNo", strPuId);
			ps.put("m_cuIp", "0.0.0.0");
			// Uses stream type 1 on the ctwap APN; the field is never reset, so an instance keeps
			// type 1 once it is set.
			if(PubStaticUtil.getApnCode((Activity)ctx).equals("ctwap"))
			{
				nStreamType = 1;
			}
			ps.put("streamingType",nStreamType);
			Log.i("TYTRAFFIC", "-----params------"+strPuId+","+nStreamType);
			SoapObject SoapPuid = getWebServiceRes(method, ps);
			if(null==SoapPuid)
			{
				Log.d("TYTRAFFIC", "method ReqUserChannelInfo failed,Please check");
			}
			else
			{
				Log.i("TYTRAFFIC", "======hereNow");
				// A URL is built only when parsing found the address and port.
				if(ParseVauAdd(SoapPuid))//返回的rstp地址
					BuildRtspPath();//拼接成真实的rstp播放地址				
				
				Log.i("TYTRAFFIC", "---------"+nStreamType);
				Log.i("TYTRAFFIC", "strRtspUrl:----------wap-----------"+strRtspUrl);
				// If parsing failed, strRtspUrl keeps its earlier value: null on a first call, or
				// an earlier call's URL. Any exception returns null.
				strRet = strRtspUrl;
			}
		}catch(Exception e)
		{
			Log.v("TYTRAFFIC", "thread end!!");
			e.printStackTrace();
		}
		return strRet;
	}
}
