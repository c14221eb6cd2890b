package com.ixvelor.service;

public interface ClientProcessor {
    void networkStateChanged(boolean avaiable);   // 用户的网络连接状态发生变化
    /**
     * Callers receive ConnectivityManager constants: TYPE_WIFI is 1, TYPE_MOBILE is 0.
     */
    void networkChanged(int type);    // 网络出现了切换， type等于1表示wifi, 0表示其他类型
    void login();     // 登录成功后进行相关的处理
    void exit();        //  退出时进行相关的处理
}
