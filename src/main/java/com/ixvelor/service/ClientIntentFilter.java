/*
 * Matches exactly the three actions ClientReceiver handles: the app's own login and logout
 * broadcasts and the system connectivity-change action.
 */
package com.ixvelor.service;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ClientIntentFilter extends IntentFilter {
    public static final String ACTION_LOGINNED = "su_traffic_loginned_action";    // 登录通知
    public static final String ACTION_LOGOUT = "su_traffic_logout_action";    // 登出通知
    public ClientIntentFilter() {
        super();
        addAction(ACTION_LOGINNED);
        addAction(ACTION_LOGOUT);
        addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

}
