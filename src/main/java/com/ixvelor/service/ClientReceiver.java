/*
 * Turns broadcasts into calls on a ClientProcessor. Connectivity changes become
 * networkStateChanged and then networkChanged, and the login and logout actions become login() and
 * exit(). The processor is given once at construction, so a null processor makes every broadcast a
 * no-op. Other actions are ignored.
 */
package com.ixvelor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 为Service提供注册广播接收者。
 * 主要有2功能：
 * <br>1、感知用户的网络连接状态
 * <br>2、接收用户的登录、登出通知。
 */
public class ClientReceiver extends BroadcastReceiver {
    ClientProcessor  processor;
    public ClientReceiver(ClientProcessor proc) {
        processor = proc;
    }

    
    @Override
    public void onReceive(Context context, Intent data) {
        if (data == null || processor == null) {
            return;
        }
        String action = data.getAction();
        if(action == null)
        	return;
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        	// Without the NetworkInfo extra, a connectivity broadcast reports nothing.
        	NetworkInfo networkInfo = data.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        	if( networkInfo != null ){
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                // A missing state counts as offline. Intermediate states such as CONNECTING match
                // neither branch, so nothing is reported.
                if (state == null || state == NetworkInfo.DetailedState.DISCONNECTED || state == NetworkInfo.DetailedState.DISCONNECTING ) {   // 网络掉线
                   if( processor != null ){
                       processor.networkStateChanged(false);
                   } 
                 } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ) { // 网络连接上

                    // Availability is reported before the type, so networkChanged is always
                    // preceded by networkStateChanged(true).
                    if( processor != null )
                        processor.networkStateChanged(true);
                     
                    // Any connected type other than Wi-Fi, such as Ethernet, is passed as
                    // TYPE_MOBILE, so the processor only ever sees these two values.
                    if( networkInfo.getType() == ConnectivityManager.TYPE_WIFI ){ // wifi状态

                        if( processor != null )
                            processor.networkChanged(ConnectivityManager.TYPE_WIFI);
                     }else{ // 网络类型切换        
                        if( processor != null )
                            processor.networkChanged(ConnectivityManager.TYPE_MOBILE);
                     }
                 }
             }
        	
        	
        	
        }else if(action .equals(ClientIntentFilter.ACTION_LOGINNED)){
        	if( processor != null )
                processor.login();
        }else if(action .equals(ClientIntentFilter.ACTION_LOGOUT)){
        	 if( processor != null )
                 processor.exit();
        }
        
    }
    
    
}
