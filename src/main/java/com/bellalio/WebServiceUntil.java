/*
 * Sends SOAP 1.1 calls to a .NET web service and returns the reply as text.
 * parserWebServce4StringUrl derives the SOAPAction from the shared namespace and the method name,
 * has getSoapObject build the request body, has getSoapSerializationEnvelope wrap it, and posts it
 * with HttpTransportSE. close releases the shared static stream when one is set.
 */
package com.bellalio;

import com.ixvelor.intnet.Parameters;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP WebService 接口调用工具类
 */
public class WebServiceUntil {
	/**
	 * Rest Service 接口地址
	 */
	final static String URL = "http://203.0.113.10:8888/Service.asmx";
	/**
	 * 注：在.net环境中，如果方法名为geiDataListWithJason2那么SOAP_ACTION值需要修改成http://tempuri.org/getDataListWithJason2，否者将出现错误：Response: Gone soap：Fault
	 * Fault：Fault Client
	 */

	final static String NAME_SPACE = "http://tempuri.org/"; // 设置命名空间

	static InputStream in = null;

	static final String cityId = "C0577";

	/**
	 * 
	 * <p>
	 * 方法描述：获取服务接口返回String类型信息
	 * </p>
	 * 
	 * @param
	 * 
	 * @return String
	 * @throws
	 */
	public static String parserWebServce4StringUrl(String METHOD_NAME,
			List<Parameters> params) {
		String resultsString = null;

		// The action is the namespace with the method name appended, the same pair getSoapObject
		// uses for the body element.
		String SOAP_ACTION = NAME_SPACE + METHOD_NAME;

		try {
			SoapObject rpc = getSoapObject(METHOD_NAME, params);

			SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(rpc);

			HttpTransportSE htp = new HttpTransportSE("http://soap-gateway.example:8888/Service.asmx");
			htp.debug = false;
			htp.call(SOAP_ACTION, envelope);
			Object response = envelope.getResponse();
			// I/O and XML parse errors are only printed and leave resultsString null, so callers
			// must expect null rather than an exception.
			resultsString = response.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return resultsString;
	}

	/**
	 * 
	 * <p>
	 * 方法描述：获取SoapObject对象
	 * </p>
	 * <p>
	 * 详细描述：
	 * </p>
	 * 
	 * @param METHOD_NAME
	 *            方法名
	 * @param params
	 *            参数列表
	 * @return SoapObject rpc soap对象
	 * @throws
	 */
	private static SoapObject getSoapObject(String METHOD_NAME,
			List<Parameters> params) {
		// 获得soapObject
		SoapObject rpc = new SoapObject(NAME_SPACE, METHOD_NAME);
		// 获得soapObject需要传递的参数列表
		rpc.addProperty("contentType", "application/json; charset=utf-8");
		// contentType is always sent first; caller parameters follow in list order, and a null
		// list sends only contentType.
		if (params != null) {
			for (Parameters param : params) {
				rpc.addProperty(param.getKey(), param.getValue());
			}
			return rpc;
		}
		return rpc;
	}

	/**
	 * 
	 * <p>
	 * 方法描述：获取Soap序列化环境变量
	 * 
	 * @param rpc
	 *            参数
	 * @return SoapSerializationEnvelope envelope 环境变量
	 * @throws
	 */
	private static SoapSerializationEnvelope getSoapSerializationEnvelope(
			SoapObject rpc) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); // 设置soap版本
		envelope.bodyOut = rpc;
		envelope.dotNet = true; // 使用.NET开发的Webservice时设置为true
		envelope.setOutputSoapObject(rpc);
		return envelope;
	}

	public static void close() {
		// Closing is skipped when no stream is set, and a failing close is only printed.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
