package com.ixvelor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ixvelor.helper.FileHelper;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.webservice.WebServiceFlow;
import com.ixvelor.webservice.parser.JsonParerFlow;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.util.Constant;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class FlowSubmittingService extends Service implements ClientProcessor {
    public static final String TAG = "FlowSubmittingService";
    public static String PATH = "path";
    public static String FILENAME_STATISTIC = "filenameStatistic";
    public static String FILENAME_USER_ACTION = "filenameUserAction";
    private static String LOG = "log";// the folder of logs
    private static String USER = "user"; // the folder of user actions
    private static String RESPONCE = "responce";
    private static String COLLECT = "collect";
    private static String UPLOAD = "upload";
    private static final String PATH_SYMBOL = "/";
    private static final int TYPE_STATISTIC_LOG = 1;
    private static final int TYPE_USER_LOG = 2;
    public static final String LOG_PACK_SUFFIX = ".zip";
    private String STATIISTICS = "statistics"; // the folder of statistic
    static SharedPreferences sharedPreferences;
    long loginTime=0;
    
    long clientStartTime;
    
    long clientStartMobileBytes;
    
    long clientStartWifiBytes;

    long latestClientMobileBytes;

    long latestClientWifiBytes;
    
    long clientFinishTime;
    
    long clientFinishMobileBytes;
    
    long clientFinishWifiBytes;
    
    long clientTempMobileBytes = 0;
    long clientTempWifiBytes = 0;

    ClientReceiver clientReceiver;
    String statisticUrl;
    Timer submmitTimer;
    Timer collectTimer;
    private boolean isWifi;
    private int count = 0;
    
    int cid;
    String[] statisticFiles;
    
    static long startMOData = 0;
    static long startMTData = 0;
    
    static int limitNum = 20;
    
    String[] userLogFiles;
    String actionUrl;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        clientReceiver = new ClientReceiver(this);
        statisticUrl = "http://logs.example/i/log/statistics/tytraffic/" + FileHelper.getCollctionIMSI(this);
        actionUrl = "http://logs.example/i/log/collection/tytraffic/" + FileHelper.getCollctionIMSI(this);
        sharedPreferences = getSharedPreferences(RESPONCE, Context.MODE_PRIVATE);
        Log.d(TAG, "onCreate....");
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart....");
        registerReceiver(clientReceiver, new ClientIntentFilter());
        startStatisticFlow();
        super.onStart(intent, startId);
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(clientReceiver);
        if(collectTimer!=null && submmitTimer!=null){
            collectTimer.cancel();
            submmitTimer.cancel();
        }
        Log.d(TAG, "onDestroy....");
    }

    void uploadFlow(String userno, String cityId, String clientType, String imsi){
    	
    	long endMOData = TrafficStats.getUidTxBytes(cid);
    	long endMTData = TrafficStats.getUidRxBytes(cid);
    	
    	long MOData = endMOData - startMOData;
    	long MTData = endMTData - startMTData;
    	
    	Log.d("TYTRAFFIC", "MOData === " + MOData);
    	Log.d("TYTRAFFIC", "MTData === " + MTData);
    	
    	if (MOData != 0 && MTData != 0) {
    		if (imsi != null) {
    			String methodName = "submitData";
    			List<Parameters> params = new ArrayList<Parameters>();
    			params.add(new Parameters("UserNo", userno));
    			params.add(new Parameters("MOData", Long.valueOf(MOData)));
    			params.add(new Parameters("MTData", Long.valueOf(MTData)));
    			params.add(new Parameters("CityId", cityId));
    			params.add(new Parameters("ClientType", clientType));
    			params.add(new Parameters("IMSI", imsi));
    			WebServiceFlow webService = new WebServiceFlow(params, methodName, this);
    			try {
    				webService.parserTagsToList(new JsonParerFlow());
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
    }

    public static String getFileHeader() {
        StringBuffer header = new StringBuffer();
        header.append("##").append("imei=").append(FileHelper.getIMEI(MyApplication.getInstance())).append(",")
                .append("imsi=").append(FileHelper.getIMSI(MyApplication.getInstance())).append(",").append("brand=")
                .append(Build.BRAND).append(",").append("model=").append(Build.MODEL).append(",").append("manufactory=")
                .append(Build.MANUFACTURER).append("##").append("\n");
        return header.toString();
    }
    
    private void addStatisticFile() {
        // check data is ok
        if (clientStartTime == 0 || clientFinishTime == 0 || clientFinishMobileBytes < 0 || clientFinishWifiBytes < 0) {
            return;
        }
        String log = MyApplication.getInstance().getSharedPreferences(PATH, Context.MODE_PRIVATE).getString(FILENAME_STATISTIC, null);
        String imsi = FileHelper.getIMSI(this);
        if (imsi == null || imsi.length() == 0) {
            return;
        }
        String statisticLog = new StringBuilder(FileHelper.getRootDir(this)).append(PATH_SYMBOL).append(LOG)
                .append(PATH_SYMBOL).append(STATIISTICS).append(PATH_SYMBOL).append(imsi).toString();
        FileHelper.createDirs(statisticLog);
        String path = new StringBuilder(statisticLog).append(PATH_SYMBOL).append(log).toString();
        StringBuffer data = new StringBuffer();
        if (!FileHelper.isExist(path) || FileHelper.getFileSize(path) >= 10240L) {
            final long curTime = System.currentTimeMillis();
            log = new StringBuilder(imsi).append("_").append(curTime).append(".log").toString();
            path = new StringBuilder(statisticLog).append(PATH_SYMBOL).append(log).toString();
            data.append(getFileHeader());
        }
        if (clientFinishMobileBytes != 0 || clientFinishWifiBytes != 0) {
            data.append(loginTime).append(",")   
            .append(clientStartTime).append(",")
                    .append(clientFinishTime).append(",").append(clientFinishMobileBytes).append(",")
                    .append(clientFinishWifiBytes).append("\n");
            
            Log.d("TYTRAFFIC", "Statistic path === " + path);
            Log.d("TYTRAFFIC", "Statistic data === " + data.toString());
            
            
            if (FileHelper.appendUTF8(path, data.toString())) {
                getSharedPreferences(PATH, Context.MODE_PRIVATE).edit().putString(FILENAME_STATISTIC, log).commit();
            }
        }
    }

    public static void addActionFile(String tag, String startTime, String time,String action,
    		String category, String code, String other) {
        long curtime = System.currentTimeMillis();
        String log = MyApplication.getInstance().getSharedPreferences(PATH, Context.MODE_PRIVATE).getString(FILENAME_USER_ACTION, null);
        String imsi = FileHelper.getIMSI(MyApplication.getInstance());
        if (imsi == null || imsi.length() == 0) {
            return;
        }
        String userLog = new StringBuilder(FileHelper.getRootDir(MyApplication.getInstance())).append(PATH_SYMBOL)
                .append(LOG).append(PATH_SYMBOL).append(USER).append(PATH_SYMBOL).append(imsi).toString();
        FileHelper.createDirs(userLog);
        String path = new StringBuilder(userLog).append(PATH_SYMBOL).append(log).toString();
        StringBuffer data = new StringBuffer();
        if (log == null || !FileHelper.isExist(path) || FileHelper.getFileSize(path) >= 10240L) {
            log = new StringBuilder(imsi).append("_").append(curtime).append(".log").toString();
            path = new StringBuilder(userLog).append(PATH_SYMBOL).append(log).toString();
            data.append(getFileHeader());
        }
        data.append(tag).append(",").append(startTime).append(",").append(time).append(",")
        	.append(action).append(",").append(",")
        	.append(category).append(",")
        	.append(code).append(",").append(other).append("\n");

        Log.d("TYTRAFFIC", "UserAction path === " + path);
        Log.d("TYTRAFFIC", "UserAction data === " + data.toString());
        
        if (FileHelper.appendUTF8(path, data.toString())) {
            MyApplication.getInstance().getSharedPreferences(PATH, Context.MODE_PRIVATE).edit().putString(FILENAME_USER_ACTION, log)
                    .commit();
        }
    }
    
    public void uploadData(String serverUrl, String[] file, int type) {
        DataOutputStream dos = null;
        HttpURLConnection connection = null;
        String randomTag = UUID.randomUUID().toString();

        String BOUNDARY = "---------------------------" + randomTag;
        String LINE_END = "\r\n";
        int maxBufferSize = 512 * 1024;
        try {
            URL url = new URL(serverUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Encoding", "zip");
            connection.setRequestProperty("Charsert", "UTF-8");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            dos = new DataOutputStream(connection.getOutputStream());
            for (String f : file) {
                if (f != null && f.length() != 0) {
                    dos.writeBytes("--" + BOUNDARY + LINE_END);
                    FileInputStream fin = new FileInputStream(f);
                    dos.write(new StringBuilder(
                            "Content-Disposition: form-data; name=\"uploadLogs\"; filename=\"").append(
                            f.substring(f.lastIndexOf(PATH_SYMBOL) + 1)).append("\"").append(LINE_END).append(
                            "Content-Type: application/zip").append(LINE_END).append(LINE_END).toString().getBytes());
                    int bytesAvailable = fin.available();
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);

                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = fin.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        dos.write(buffer, 0, bytesRead);
                        bytesAvailable = fin.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fin.read(buffer, 0, bufferSize);
                    }
                    fin.close();
                    dos.writeBytes(LINE_END);
                }
            }
            dos.writeBytes("--" + BOUNDARY + "--" + LINE_END);

            int statusCode = connection.getResponseCode();
            Log.d("TYTRAFFIC", "response code:" + statusCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dos.flush();
                dos.close();
                connection.disconnect();
            } catch (Exception e) {
            }
        }
    }


    public String getFlowLogDir() {
        String dir = new StringBuilder(FileHelper.getRootDir(this)).append(PATH_SYMBOL).append(LOG)
                .append(PATH_SYMBOL).append(STATIISTICS).toString();
        FileHelper.createDirs(dir);
        return dir;
    }

    public String getUserLogDir() {
        String dir = new StringBuilder(FileHelper.getRootDir(this)).append(PATH_SYMBOL).append(LOG).append(PATH_SYMBOL)
                .append(USER).toString();
        FileHelper.createDirs(dir);
        return dir;
    }

    public static Object getZipFile(String dir) {
        String[] logs = FileHelper.getFiles(dir);
        Object zipFile = null;
        if (logs == null || logs.length == 0) {
            return zipFile;
        }
        for (String log : logs) {
            String path = new StringBuilder(dir).append(PATH_SYMBOL).append(log).toString();
            
            String[] tempLogs = FileHelper.getLogFiles(path);
            
            if (tempLogs != null && tempLogs.length > 0) {
                String zp;
                if(tempLogs.length <= limitNum){
                	zp = new StringBuilder(log).append(LOG_PACK_SUFFIX).toString();
                	if (FileHelper.zipFiles(path, zp, tempLogs)) {
                		logs = new String[1];
                		logs[0] = new StringBuilder(path).append(PATH_SYMBOL).append(zp).toString();
                		zipFile = logs;
                	} else {
                		return null;
                	}
                }else{
                	// split into packs of 20 logs each
                	int num= (tempLogs.length + limitNum - 1)/limitNum;
                	List<String> arrayList = Arrays.asList(tempLogs);
                	logs = new String[num];
                	for(int i=1;i<=num;i++){
                		List<String> temp;
                		if(i!=num) {
                			temp = arrayList.subList((i*limitNum)-limitNum, i*limitNum);
                			zp = new StringBuilder(log).append("_").append(i).append(LOG_PACK_SUFFIX).toString();
                			if (FileHelper.zipFiles(path, zp, temp)) {
                				logs[i-1] = new StringBuilder(path).append(PATH_SYMBOL).append(zp).toString();
                			} else {
                				return null;
                			}
                		} else {
                			temp = arrayList.subList((i*limitNum)-limitNum, tempLogs.length);
                			zp = new StringBuilder(log).append("_").append(i).append(LOG_PACK_SUFFIX).toString();
                			if (FileHelper.zipFiles(path, zp, temp)) {
                				logs[i-1] = new StringBuilder(path).append(PATH_SYMBOL).append(zp).toString();
                			} else {
                				return null;
                			}
                		}
                	}
                	zipFile = logs;
                }
            }
        }
        return zipFile;
    }


    @Override
    public void networkStateChanged(boolean availableState) {
    	
    }
    
    public boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
    
    private long getStatistic(int uid) {
        return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
    }
    
    private void staticsticFlow(){    	
    	finishStatisticFlow();
    	if (clientStartTime == 0 || clientFinishTime == 0 
    			|| clientFinishMobileBytes < 0 || clientFinishWifiBytes < 0) {
    		return;
    	}
    	if (clientFinishMobileBytes == 0 && clientFinishWifiBytes == 0) {
    		return;
    	}
    	addStatisticFile();
        startStatisticFlow();
    }
    
    @Override
    public void login() {
    	Log.d("TYTRAFFIC", "The client is logined...");
        loginTime = System.currentTimeMillis();
    	
    	long collect = sharedPreferences.getLong(COLLECT, 0)*1000;
        if(collect ==0) {
        	collect = 60000L;
        }
        long submmit = sharedPreferences.getLong(UPLOAD, 0)*1000;
        if(submmit == 0) {
        	submmit = 120000L;
        }
    	
    	collectTimer = new Timer();
    	submmitTimer = new Timer();
    	
    	collectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				staticsticFlow();
			}
		}, 0 , collect);
    	
    	submmitTimer.schedule(new TimerTask() {
 
			@Override
			public void run() {
				uploadData();
			}
		}, 0 , submmit);
    	
    	cid = this.getApplicationInfo().uid;
    	startMOData = TrafficStats.getUidTxBytes(clientUid);
    	startMTData = TrafficStats.getUidRxBytes(clientUid);
    }
    
    @Override
    public void exit() {
    	Log.d("TYTRAFFIC", "The client is closed...");
    	staticsticFlow();
    	uploadData();
    	uploadFlow(FileHelper.getPhoneNumber(this),Constant.getCityId(),"1",FileHelper.getIMSI(this));
    	if(collectTimer!=null && submmitTimer!=null){
    		collectTimer.cancel();
    		submmitTimer.cancel();
    	}
    }
    
    private void uploadData(){
    	String statisticLogDir = getFlowLogDir();
        String userLogDir = getUserLogDir();
        statisticFiles = (String[]) getZipFile(statisticLogDir);
        	if (statisticFiles != null) {
            Log.d("TYTRAFFIC", "Statistic uploading File === " + statisticFiles);
            uploadData(statisticUrl, statisticFiles, TYPE_STATISTIC_LOG);
        }
        userLogFiles = (String[]) getZipFile(userLogDir);
        if (userLogFiles != null) {
            Log.d("TYTRAFFIC", "UserAction uploading File === " + userLogFiles);
            uploadData(actionUrl, userLogFiles, TYPE_USER_LOG);
        }
    }
    
    private int clientUid;
    private void startStatisticFlow() {
        clientUid = this.getApplicationInfo().uid;
        if (clientUid == 0) {
        	return;
        }
        clientStartTime  = System.currentTimeMillis();
        boolean isWifi = isWifi();
        long startBytes = getStatistic(clientUid);
        if (isWifi) {
        	clientStartWifiBytes = startBytes;
            clientFinishWifiBytes = 0;
        } else {
        	clientStartMobileBytes = startBytes;
            clientFinishMobileBytes = 0;
        }
        latestClientMobileBytes = 0;
        latestClientWifiBytes = 0;
        clientTempMobileBytes = 0;
        clientTempWifiBytes = 0;
    }
    
    @Override
    public void networkChanged(int type) {
    	if (clientUid == 0) {
    		return;
    	}
    	int netType = type;
        if (netType == ConnectivityManager.TYPE_WIFI) {
        	if (isWifi == true) {
        		return;
        	}
            isWifi = true;
        } else {
            isWifi = false;
        }
        ++count;
        if (count == 1) {
            startStatisticFlow();
        } else if (netType == ConnectivityManager.TYPE_WIFI) {
            latestClientMobileBytes = getStatistic(clientUid);
            if (latestClientWifiBytes == 0) {
            	clientTempMobileBytes = latestClientMobileBytes - clientStartMobileBytes;
            } else {
            	clientTempMobileBytes = latestClientMobileBytes - latestClientWifiBytes + clientTempMobileBytes;
            }
        } else {
            latestClientWifiBytes = getStatistic(clientUid);
            if (latestClientMobileBytes == 0) {
            	clientTempWifiBytes = latestClientWifiBytes - clientStartWifiBytes;
            } else {
            	clientTempWifiBytes = latestClientWifiBytes - latestClientMobileBytes + clientTempWifiBytes;
            }
        }
    }
    
    private void finishStatisticFlow() {
    	clientUid = this.getApplicationInfo().uid;
        if (clientUid == 0) {
        	return;
        }
    	clientFinishTime  = System.currentTimeMillis();
        boolean isWifi = isWifi();
        long finishBytes = getStatistic(clientUid);
        if (isWifi) {
            if (latestClientMobileBytes == 0) {
            	clientFinishWifiBytes = finishBytes - clientStartWifiBytes;
            } else {
            	clientFinishWifiBytes = finishBytes - latestClientMobileBytes + clientTempWifiBytes;
            }
            clientFinishMobileBytes = clientTempMobileBytes;
        } else {
            if (latestClientWifiBytes == 0) {
            	clientFinishMobileBytes = finishBytes - clientStartMobileBytes;
            } else {
            	clientFinishMobileBytes = finishBytes - latestClientWifiBytes + clientTempMobileBytes;
            }
            clientFinishWifiBytes = clientTempWifiBytes;
        }
        System.out.println("3G/Wifi === " + clientFinishMobileBytes + "/" + clientFinishWifiBytes);
    }
    
}
