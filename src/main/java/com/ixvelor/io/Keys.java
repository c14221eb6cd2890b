/*
 * Shared parameter-name constants, so request builders spell the user, time, hash, app and order
 * keys the same way.
 */
package com.ixvelor.io;

public class Keys {
    public static final String USERID = "userId";
    public static final String TS = "timeStamp";
    public static final String HASHCODE = "hashCode";
    public static final String APPKEY = "appKey";
    public static final String ORDERID = "orderId";
    public static final String APPID = "appId";
}
