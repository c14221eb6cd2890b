/*
 * Builds SOAP 1.1 calls with ksoap2, sends them over HTTP to the given service path and hands back
 * the reply as a string or a byte stream. Each request carries a content-type property, then the
 * current city id when one is set, then the caller's key/value pairs in list order. The stream
 * variant stores its latest stream in a static field shared by all callers, and a later call
 * replaces it. Any failure is printed and comes back as null.
 */
package com.ixvelor.intnet;

import android.util.Log;

import com.pelneren.tytraffic.util.Constant;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUntil {

    public static final String URL = "http://api.transit-host.example:8888/Service.asmx";
    public static final String BerthUrl = "http://203.0.113.10:8881/Service.asmx";
    final static String NAME_SPACE = "http://tempuri.org/";
    static InputStream in = null;


	/**
	 * Returns this call's reply as a stream, kept in the shared field for close(); null when this
	 * call gets no response.
	 */
	public static InputStream parserWebServce(String path,
			String methodName, List<Parameters> list){
		// A null string from a failed call leaves both the returned stream and the shared field
		// untouched.
		String response=parserWebServce4String(path, methodName, list);
		InputStream stream = null;
		if (response!=null) {
			in = stream = new ByteArrayInputStream(response.getBytes()); 
		}
		return stream;
	}
	public static String parserWebServce4String(String path,
			String methodName, List<Parameters> list) {
		String response = null;
		String SOAP_ACTION = NAME_SPACE + methodName;
		try {
			SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(getSoapObject(
					methodName, list));
			HttpTransportSE htp = new HttpTransportSE(path);
			htp.debug = false;
			htp.call(SOAP_ACTION, envelope);
			// If getResponse gives null, toString throws, the generic catch logs it and the method
			// returns null.
			Object responses = envelope.getResponse();
			response = responses.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

    private static SoapObject getSoapObject(String methodName,
            List<Parameters> list) {
    	String cityId=null;
    	if (Constant.getContentCity()!=null) {
    	cityId=Constant.getContentCity().getCityId();
		}
    	Log.i("TYTRAFFIC", "-----------------------------"+cityId+Constant.getCityName());
        SoapObject rpc = new SoapObject(NAME_SPACE, methodName);
        rpc.addProperty("contentType", "application/json; charset=utf-8");
        if (cityId!=null) {
        	rpc.addProperty("CityId", cityId);
		}
        
        if (list != null) {
            for (Parameters parameters : list) {
                rpc.addProperty(parameters.getKey(),
                        parameters.getValue());
            }
        }
        return rpc;
    }

    private static SoapSerializationEnvelope getSoapSerializationEnvelope(
            SoapObject rpc) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // Marks the envelope for a .NET-style service, which changes how ksoap2 writes the
        // parameter elements.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(rpc);
        return envelope;
    }

    /**
     * Closes only the stream from the most recent successful parserWebServce call; the field is
     * not cleared, so calling this twice closes the same stream again.
     */
    public static void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
