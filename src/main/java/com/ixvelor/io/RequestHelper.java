/*
 * Holds endpoint addresses for the auth, order and order-query requests, plus the app id, app key
 * and secret key kept alongside them.
 */
package com.ixvelor.io;

public class RequestHelper {
    public static final String ACCRED_URL = "http://203.0.113.5:8001/CCGClientManager/http/auth.do";
    public static final String ORDER_URL = "http://203.0.113.5/CCGClientManager/http/order.do";
    public static final String SELECT_URL = "http://203.0.113.5/CCGClientManager/http/qryOrder.do";
    public static final String APPID = "YOUR_APP_ID";
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final String key = "YOUR_SECRET_KEY";
}
