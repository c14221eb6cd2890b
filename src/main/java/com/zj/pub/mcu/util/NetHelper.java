/*
 * Reports network state through ConnectivityManager, inspects local interface addresses and
 * switches the preferred APN through the telephony content provider. getApnType relies on
 * isWapConnection, which scans interface addresses for a 10. prefix. netTowap and wapTonet search
 * the carriers table for a row whose user column starts with a given prefix and pass that row's
 * _id to setDefaultApn, which writes the preferred-APN entry and then queries it back. NetApn only
 * holds two preset APN profiles as field values; nothing in this class reads them.
 */
package com.zj.pub.mcu.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetHelper {

     /**
      * Non-final and starting at 1, the same value as INTERNET_LINK_WAP; no method in this class
      * reads or writes it.
      */
     public static int INTERNET_LINKING = 1;
    /**
     * The two codes getApnType can return.
     */
    public final static int INTERNET_LINK_WAP = 1;
    public final static int INTERNET_LINK_NET = 2;

    // APN content provider URIs
    static Uri tApnPURI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Lists every carrier APN row and is scanned by netTowap and wapTonet, while tApnPURI names
     * the single preferred entry that setDefaultApn rewrites.
     */
    static Uri tApnURI = Uri.parse("content://telephony/carriers");

    public static void goToNetSetting(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        // The settings screen is started for a result, so the caller's activity gets requestCode
        // back in onActivityResult when the user leaves it.
        activity.startActivityForResult(intent, requestCode);
    }

    /* 网络是否可用 */
    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, so the result is false rather
        // than an exception.
        return info != null && info.isAvailable();
    }

    /* 网络是否连接 */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // Stricter than isNetAvailable: a network that is available but not yet connected gives
        // false here.
        return info != null && info.isAvailable() && info.isConnected();
    }

    /* WAP or NET link type */
    public static int getApnType(Context context) {
        // NET is the default, and WAP is chosen only when isWapConnection finds a 10. address; the
        // context argument is not used.
        int apntype = INTERNET_LINK_NET;
        if (isWapConnection())
            apntype = INTERNET_LINK_WAP;
        return apntype;
    }

    /** set the default apn **/
    public static boolean setDefaultApn(Context context, int apnId) {
        boolean res = false;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The apn_id column of the preferapn entry is what selects the preferred carrier row.
        values.put("apn_id", apnId);
        try {
            resolver.update(tApnPURI, values, null, null);
            // The follow-up query only checks that the provider answers: res becomes true for any
            // non-null cursor, even an empty one, and the row's name and apn values are never
            // read. Any exception from the update or query is swallowed, leaving false.
            Cursor c = resolver.query(tApnPURI, new String[] { "name", "apn" }, "_id" + "=" + apnId, null, null);
            if (c != null) {
                res = true;
                c.close();
            }
        } catch (Exception e) {
        }
        return res;
    }

    public static String getIpAddress() {
        Enumeration<NetworkInterface> netInterfaces = null;
        try {
            // On SocketException netInterfaces stays null, and the null check below then returns
            // null.
            netInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        String result = null;
        // Only the first interface and its first address are read; the result is that address's
        // toString form, which begins with a slash. With no interfaces, or no address on the first,
        // the result stays null.
        if (netInterfaces != null && netInterfaces.hasMoreElements()) {
            NetworkInterface ni = netInterfaces.nextElement();
            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            if (addresses.hasMoreElements())
                result = addresses.nextElement().toString();
        }
        return result;
    }

    public static void netTowap(Context context) {
        String userColumn = "user";
        String idColumn = "_id";
        try {
            ContentResolver cResolver = context.getContentResolver();
            // Rows are walked in provider order, and only the first row whose user begins with
            // "ctwap" is made preferred. If no row matches, nothing changes. Any exception is
            // printed and swallowed.
            Cursor c = cResolver.query(tApnURI, new String[] { idColumn, userColumn }, null, null, null);
            while (c.moveToNext()) {
                String uservalue = c.getString(c.getColumnIndex(userColumn));
                if (uservalue != null && uservalue.startsWith("ctwap")) {
                    int apnId = c.getInt(c.getColumnIndex(idColumn));
                    setDefaultApn(context, apnId);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wapTonet(Context context) {
        String userColumn = "user";
        String idColumn = "_id";
        try {
            ContentResolver cResolver = context.getContentResolver();
            // Mirrors netTowap but selects the first row whose user begins with "ctnet".
            Cursor c = cResolver.query(tApnURI, new String[] { idColumn, userColumn }, null, null, null);
            while (c.moveToNext()) {
                String uservalue = c.getString(c.getColumnIndex(userColumn));
                if (uservalue != null && uservalue.startsWith("ctnet")) {
                    int apnId = c.getInt(c.getColumnIndex(idColumn));
                    setDefaultApn(context, apnId);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isWapConnection() {
        Enumeration<NetworkInterface> netInterfaces = null;
        try {
            // On SocketException netInterfaces stays null, the loop is skipped and the result is
            // false.
            netInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        boolean flag = false;
        while (netInterfaces != null && netInterfaces.hasMoreElements()) {
            NetworkInterface ni = netInterfaces.nextElement();
            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            if (!addresses.hasMoreElements())
                continue;
            InetAddress ip = addresses.nextElement();
            String tmpIpString = ip.toString();

            // A match means some interface holds an address starting with 10., which is taken to
            // mean a WAP link. The loop stops at the first match, and only the first address of
            // each interface is checked; an interface without an address is passed over.
            if (tmpIpString != null && tmpIpString.indexOf("/10.") != -1) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Plain holder of APN column values with package-private fields. Each setter overwrites every
     * field it touches with one fixed profile.
     */
    public static class NetApn {
        String _id;
        String name;
        String mcc;
        String mnc;
        String apn;
        String proxy;
        String port;
        String mmsproxy;
        String mmsport;
        String mmsc;
        String numeric;
        String user;
        String password;
        String auth;
        String type;
        String pp_digit;
        String databearer;
        String current;

        /**
         * Fills the "ctnet" profile with _id "2" and empty proxy and port values.
         */
        public void setCtNetApn() {
            this._id = "2";
            this.name = "ctnet";
            this.mcc = "460";
            this.mcc = " 03";
            this.apn = " mdev";
            this.numeric = "46003";
            this.user = "ctnet@mycdma.cn";
            this.password = "vnet.mobi";
            this.auth = "2";
            this.proxy = "";
            this.port = "";
            this.mmsproxy = "";
            this.mmsproxy = "";
            this.mmsc = "";
            this.type = "default, suplmdev";
            this.pp_digit = "#777";
            this.databearer = "Packet data bearer";
            this.current = "1";
        }

        /**
         * Fills the "ctwap" profile with _id "1". It differs from setCtNetApn in name, user,
         * proxy, port and type, and shares the other values.
         */
        public void setCtWapApn() {
            this._id = "1";
            this.name = "ctwap";
            this.mcc = "460";
            this.mcc = " 03";
            this.apn = " mdev";
            this.numeric = "46003";
            this.user = "ctwap@mycdma.cn";
            this.password = "vnet.mobi";
            this.auth = "2";
            this.proxy = "10.0.0.200";
            this.port = "80";
            this.mmsproxy = "";
            this.mmsproxy = "";
            this.mmsc = "";
            this.type = "*mdev";
            this.pp_digit = "#777";
            this.databearer = "Packet data bearer";
            this.current = "1";
        }
    }
}
