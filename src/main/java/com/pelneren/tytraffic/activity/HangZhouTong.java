/*
 * Runs the launch screen. When external storage is mounted, it announces the login, starts the
 * user status service, picks a start city code from the launching intent and hands the network
 * work to a background thread; otherwise it shows a dialog whose only action exits. The thread
 * compares server update times with stored ones, sets the current city and posts GET_MONITOR, so
 * the handler opens mainActivity once and then either loads cameras or finishes. It then fetches
 * login and city data, rebuilds the all_content_city table from the city list, stores login
 * details in the client preferences and broadcasts login info when it changes. Meanwhile, on the
 * UI thread, a launch whose IMSI differs from the stored one sends a registration request through
 * an AsyncTask. Fields such as dataList, loginDataList and settting carry results from one step to
 * the next, so their call order matters.
 */
package com.pelneren.tytraffic.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import com.ixvelor.entity.Result;
import com.ixvelor.entity.User;
import com.ixvelor.helper.DataBaseHelper;
import com.ixvelor.helper.FileHelper;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.service.ClientIntentFilter;
import com.ixvelor.service.FlowSubmittingService;
import com.ixvelor.service.RecorderUserStatueService;
import com.ixvelor.webservice.WebService4DataUpdateTime;
import com.ixvelor.webservice.WebService4User;
import com.ixvelor.webservice.WebServiceCity;
import com.ixvelor.webservice.WebServiceLogin;
import com.ixvelor.webservice.parser.JsonParerCity;
import com.ixvelor.webservice.parser.JsonParerDataUpdateTime;
import com.ixvelor.webservice.parser.JsonParerLogin;
import com.ixvelor.webservice.parser.JsonParser4User;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.monitor.Monitor;
import com.pelneren.tytraffic.util.AdPictureGetFromNet;
import com.pelneren.tytraffic.util.City;
import com.pelneren.tytraffic.util.CityManager;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.CopySoClass;
import com.pelneren.tytraffic.util.Login;
import com.pelneren.tytraffic.util.UpdataTime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HangZhouTong extends BaseActivity {

    public static final String LOGIN_DATA = "client";
    public static final String LOGIN_TIME = "loginTime";
    public static final String CLIENT_DOWN_URL = "clientDownUrl";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String IMSI = "IMSI";
    public static final String LOGIN_INFO = "loginInfo";
    public static final String IS_INFO_CHECK = "isInfoCheck";
    public static final String MTDATA = "MTData";
    public static final String MODATA = "MOData";
    public static final String NEMO_TAG = "nemotest in HanzhouTong========";
    public static final String GET_LOGIN_DATA = "get_login_data";
    public static final String GET_CITY_SERVICE = "get_city_service";
    public static final String SERVICE_AD_PICTURE = "getImageInfo";
    public static final String SERVICE_RECENT_UPDATE_TIME = "getRecentUpdateTime";
    public static final int GET_MONITOR = 1;
    public static final int LOADING_REFRESH = 2;
    TextView loadingText;
    UpdataTime m_updataTime;
    /**
     * These default to true, so when the server's update times can't be fetched,
     * flashUpdateTimeTable() leaves them unchanged and all data is treated as changed.
     */
    boolean m_isAreaUpdate = true;
    boolean m_isBussUpdate = true;
    boolean m_isAllVideoUpdate = true;
    long startTime, endTime;
    boolean isInfoPass;
    String methodName;
    List<Parameters> params;
    /**
     * Assigned in saveData() and read by isSameInfo(), so isSameInfo() must only run after
     * saveData() has set it.
     */
    SharedPreferences settting;
    /**
     * Launch timestamp in milliseconds, taken in onCreate and later written by saveData() under
     * LOGIN_TIME.
     */
    long loginTime = 0;
    /**
     * Filled by getCityList() and read by insertData(), so the city fetch has to run before
     * createTable().
     */
    List<City> dataList = null;
    /**
     * Filled by getLoginData() and read by saveData().
     */
    List<Login> loginDataList = null;
    User mRegisteInfo;
    AlertDialog sdInvalidDialog;
    static boolean isRecord = false;
    /**
     * Guards GET_MONITOR so mainActivity is started at most once, even if the message is delivered
     * again.
     */
    boolean isEntryeMain;
    String tablename;
    String cityCode;
    /**
     * Public and static, so the value outlives this activity; onCreate sets it from the launching
     * intent's "source" extra.
     */
    public static String firstCode;
    String loginInfo;
    /**
     * A Message whose what field is never set also carries 0, so the handler treats it the same
     * way as this code.
     */
    public final int START_MAINACTIVITY = 0;
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity (the
     * main thread) and runs these cases there even when the worker thread sends the message.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_MONITOR:
                    if (!isEntryeMain) {
                        Intent intent = new Intent(HangZhouTong.this, mainActivity.class);
                        startActivity(intent);
                        isEntryeMain = true;
                        // The all-video flag is set by flashUpdateTimeTable() before this message
                        // is sent. If the server's video time matches the stored one, camera
                        // loading is skipped and marked as done, and the splash finishes here;
                        // otherwise the camera task posts START_MAINACTIVITY when it ends.
                        if (m_isAllVideoUpdate) {
                            new Monitor(HangZhouTong.this).getAllMonitorAsy();
                        } else {
                            Constant.cityCamLoadState = true;
                            finish();
                        }
                    }
                    break;
                // Drops any further queued copies first, then marks camera loading done and closes
                // the splash.
                case START_MAINACTIVITY:
                    handler.removeMessages(START_MAINACTIVITY);
                    Constant.cityCamLoadState = true;
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, Back included, so the user can't leave the splash by
        // key presses while it loads.
        return true;
    }

    /**
     * Builds the request from mRegisteInfo, which getPhoneInfo() must already have filled; the
     * username and pwd arguments are not read. Returns the Result parsed by JsonParser4User.
     */
    private Result Registe(String username, String pwd) {
        String methodname = "Registe";
        Result result = null;
        List<Parameters> params = new ArrayList<Parameters>();
        params.add(new Parameters("Mobile", mRegisteInfo.getMobile()));
        params.add(new Parameters("Pwd", mRegisteInfo.getPwd()));

        WebService4User webservice = new WebService4User(params, methodname, this);
        Log.i("TYTRAFFIC", "webService------------" + webservice);
        if (webservice != null) {
            result = webservice.parserTagsToObject(new JsonParser4User());
        }

        return result;
    }

    /**
     * Fills mRegisteInfo with the subscriber IMSI as the mobile value and a fixed password of "0".
     */
    private void getPhoneInfo() {
        mRegisteInfo = new User();

        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telManager.getSubscriberId();
        mRegisteInfo.setMobile(telManager.getSubscriberId());
        mRegisteInfo.setPwd("0");
    }

    /**
     * Compares the current IMSI with the one saved under "imsi" in the default preferences. On a
     * mismatch, including a first run where nothing is saved, the new IMSI is saved at once,
     * before any registration is tried, so the next launch with the same IMSI returns false
     * whatever the registration outcome.
     */
    private boolean isNeedRegiste() {
        getPhoneInfo();

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);

        String imsiRegisted = settings.getString("imsi", "");

        if (imsiRegisted.equals(mRegisteInfo.getMobile())) {
            Log.i("TYTRAFFIC", "this imsi " + mRegisteInfo.getMobile() + " has registed");
            return false;
        } else {
            SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            mEditor.putString("imsi", mRegisteInfo.getMobile());
            mEditor.commit();
            Log.i("TYTRAFFIC", "this imsi " + mRegisteInfo.getMobile() + " is not registed");
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcom_pelneren);
        startTime = System.currentTimeMillis();
        Log.i("lastTest", "enter HangZhouTOng onCreate");

        // Without mounted external storage, nothing below runs.
        if (!isSDCardAvailable()) {
            showSDInvalidDialog();
        } else {
            loginTime = System.currentTimeMillis();
            Intent startIntent = new Intent(ClientIntentFilter.ACTION_LOGINNED);
            startIntent.putExtra("login", true);
            sendBroadcast(startIntent);
            startService(new Intent(this, RecorderUserStatueService.class));


            Intent i = getIntent();
            firstCode = i.getStringExtra("source");
            Log.i("TYTRAFFIC", " === HangZhouTong cityId === " + firstCode);

            // A missing or empty source extra falls back to the same code as the explicit default,
            // so firstCode is never null or empty after this.
            if (firstCode == null || firstCode.equals("") || firstCode.equals("330100")) {
                firstCode = "330100";
            }

            long endLoginTime = System.currentTimeMillis();
            FlowSubmittingService.addActionFile(String.valueOf(loginTime), String.valueOf(loginTime), String.valueOf(endLoginTime), "OPEN", "MODULE", "C", "");
            // Loads update times, city and login data off the UI thread, then opens the main screen
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    startTime = System.currentTimeMillis();
                    endTime = System.currentTimeMillis();
                    Log.i("nemofish", "time " + (endTime - startTime));
                    // Must run before GET_MONITOR is sent, because the handler reads the
                    // m_isAllVideoUpdate flag that this call sets.
                    flashUpdateTimeTable();

                    String startCityId = Constant.getstartCityCode(firstCode);
                    SharedPreferences nowCityPreferences = getSharedPreferences("now_city", MODE_PRIVATE);
                    // The start city id is written and read straight back; if getstartCityCode()
                    // returns null, putString removes the key and the read falls back to the
                    // default id.
                    nowCityPreferences.edit().putString("cityID", startCityId).commit();
                    String cityid = nowCityPreferences.getString("cityID", "C0571");
                    City city = CityManager.getCityById(cityid, HangZhouTong.this);
                    // An id that isn't found falls back to CityManager's default city, so Constant
                    // still receives a city here.
                    if (city == null) {
                        Log.i("TYTRAFFIC", "----------------cityisnull");
                        city = CityManager.getDefaultCity();
                    }
                    Constant.setContentCity(city);
                    Message message = new Message();
                    message.what = GET_MONITOR;
                    // The main screen opens at this point, while the login and city requests below
                    // keep running on this thread.
                    handler.sendMessage(message);

                    getLoginData(GET_LOGIN_DATA);

                    // Must come before createTable(), because insertData() reads the dataList this
                    // call fills.
                    getCityList(GET_CITY_SERVICE);

                    HangZhouTong.this.createTable();
                    // Re-reads the current city from the freshly rebuilt table and keeps the
                    // earlier city if its id is no longer there.
                    City stored = CityManager.getCityById(Constant.getCityId(), HangZhouTong.this);
                    if (stored != null) {
                        Constant.setContentCity(stored);
                    }
                    // Depends on the loginDataList fetched by getLoginData() above.
                    saveData();

                    new AdPictureGetFromNet(HangZhouTong.this).getAdPictureByAsy();
                    new CopySoClass().startCopyFile();
                }
            };
            mThread.start();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Runs on the UI thread alongside the worker thread; the registration call itself goes
            // to LoginTask, so no network request happens here.
            if (isNeedRegiste()) {
                new LoginTask().execute(mRegisteInfo.getMobile(), mRegisteInfo.getPwd());
            }

            endTime = System.currentTimeMillis();
            Log.i("nemotest in HanzhouTong========time dif1:", "" + (endTime - startTime));
            endTime = startTime;
        }
    }

    /**
     * Drops and recreates all_content_city with seven text columns on each call, discarding rows
     * from earlier launches; when dataList is null or empty, the new table stays empty.
     */
    public void createTable() {
        tablename = "all_content_city";
        DataBaseHelper helper = DataBaseHelper.getInstance();
        Map<String, String> nameTypeMap = new HashMap<String, String>();
        boolean isTableExist = helper.checkTableExist(tablename);
        if (isTableExist) {
            helper.DeleteTable(tablename);
        }
        nameTypeMap.put("cityId", "text");
        nameTypeMap.put("username", "text");
        nameTypeMap.put("pwd", "text");
        nameTypeMap.put("webUrl", "text");
        nameTypeMap.put("vauUrl", "text");
        nameTypeMap.put("key", "text");
        nameTypeMap.put("className", "text");
        helper.createTable(tablename, nameTypeMap);
        nameTypeMap.clear();
        insertData(helper);
    }


    /**
     * Compares the server's area, business and all-video update times with those stored in the
     * all_update_time preferences. On a first run, for example, each stored value is the default "
     * ", which differs from the server's, so all three flags become true, the four keys are
     * rewritten and the cache folder is deleted. If the request fails, the flags keep their
     * previous values and nothing is stored.
     */
    public void flashUpdateTimeTable() {
        UpdataTime updataTimeFromNet = getDataUpdataTimeFromNet();
        if (updataTimeFromNet != null) {
            String mPrefsName = "all_update_time";
            SharedPreferences mPrefs = getSharedPreferences(mPrefsName, MODE_PRIVATE);

            mPrefs.getString("cityId", "");
            Log.i("nemofish", "city id in Constant : " + Constant.getCityId());
            String updateTime = mPrefs.getString("areaUpdateTime", " ");
            Log.i("updateTime", "updateTime area:" + updateTime);

            // A missing area time marks a first run, so the current city id is reset to the fixed
            // default.
            if (updateTime.equals(" ")) {
                Constant.contentCity.setCityId("C0571");
            }
            m_isAreaUpdate = !updateTime
                    .equals(updataTimeFromNet.getAreaUpdateTime());
            updateTime = mPrefs.getString("bussUpdateTime", " ");
            m_isBussUpdate = !updateTime.equals(updataTimeFromNet
                    .getBussUpdateTime());

            updateTime = mPrefs.getString("allVideoUpdateTime", " ");
            m_isAllVideoUpdate = !updateTime.equals(updataTimeFromNet
                    .getAllVideoUpdateTime());
            // A change in any one of the three times rewrites all three stored times and the city
            // id together.
            if (m_isAllVideoUpdate || m_isBussUpdate || m_isAreaUpdate) {
                mPrefs.edit().putString("cityId", "C0571").commit();
                mPrefs.edit().putString("areaUpdateTime", updataTimeFromNet.getAreaUpdateTime()).commit();
                mPrefs.edit().putString("bussUpdateTime", updataTimeFromNet.getBussUpdateTime()).commit();
                mPrefs.edit().putString("allVideoUpdateTime", updataTimeFromNet.getAllVideoUpdateTime()).commit();
            }

            // Only area or business changes clear the cached files; a change limited to video
            // keeps them.
            if (m_isAreaUpdate || m_isBussUpdate) {
                FileHelper.deleteFolder(FileHelper.getRootDir(this) + File.separator
                        + "cache");
            }
        }
    }

    /**
     * Queries the update-time web service and returns the first entry of the parsed list, or null
     * when the list is null or empty or the request throws IOException.
     */
    public UpdataTime getDataUpdataTimeFromNet() {
        UpdataTime updateTime = null;
        try {
            ArrayList<Parameters> params = new ArrayList<Parameters>();
            WebService4DataUpdateTime webserviceUpdateTime = new WebService4DataUpdateTime(
                    params, SERVICE_RECENT_UPDATE_TIME, HangZhouTong.this);
            List<UpdataTime> updateTimeList = webserviceUpdateTime
                    .parserTagsToListFromService(new JsonParerDataUpdateTime());
            if (updateTimeList != null && updateTimeList.size() > 0) {
                Log.i("nemotest in HanzhouTong========", "updatatime :" + String.valueOf(updateTimeList.get(0)));
                updateTime = updateTimeList.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return updateTime;
    }

    /**
     * Inserts one row per City in dataList and does nothing when dataList is null or empty.
     */
    public void insertData(DataBaseHelper helper) {
        if (dataList != null && dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                City city = dataList.get(i);
                String cityId = city.getCityId();
                String username = city.getUserName();
                String pwd = city.getPwd();
                String webUrl = city.getWebUrl();
                String vauUrl = city.getVauUrl();
                String key = city.getKey();
                String className = city.getClassName();

                Log.i("TYTRAFFIC", "===========++++" + cityId + "," + username + "," + webUrl + "," + vauUrl + "," + className);

                Map<String, String> map = new HashMap<String, String>();
                map.put("cityId", cityId);
                map.put("username", username);
                map.put("pwd", pwd);
                map.put("webUrl", webUrl);
                // The vauUrl column is written as an empty string, not with the city's own value.
                map.put("vauUrl", "");
                map.put("key", key);
                map.put("className", className);
                helper.insert(map, "all_content_city");
            }
        }
    }

    /**
     * Resets dataList, then replaces it with the service list when operation is GET_CITY_SERVICE,
     * or with the parserTagsToList() result otherwise. If an IOException is thrown, dataList stays
     * the empty list left by the reset, and that list is returned.
     */
    private List<City> getCityList(String operation) {
        methodName = "getAllWebUser";
        params = null;
        if (dataList != null && dataList.size() != 0) {
            Log.i("message~", "------" + dataList.size() + "datalist~clear");
            dataList.clear();
        } else {
            Log.i("message~", "newdatelist");
            dataList = new ArrayList<City>();
        }
        try {
            WebServiceCity webService = new WebServiceCity(params, methodName, this);
            if (operation != null && operation.equals(GET_CITY_SERVICE)) {
                Log.i("TYTRAFFIC", "getCitys from service");
                dataList = webService.parserTagsToListFromService(new JsonParerCity());
            } else {
                dataList = webService.parserTagsToList(new JsonParerCity());
                Log.i("TYTRAFFIC", "getCitys from cache at first");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("TYTRAFFIC", "------------------HangZhouTong onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sends the device's phone number, IMSI, IMEI and model, the current city id and a fixed
     * password to the login service. The parsed result replaces loginDataList; any exception is
     * caught and leaves loginDataList as a new empty list.
     */
    private List<Login> getLoginData(String operation) {
        String methodName = "LoginSubmitSSO";
        List<Parameters> params = new ArrayList<Parameters>();

        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();
        // A null or empty IMSI is sent as "0".
        imsi = (imsi == null || imsi.length() == 0) ? "0" : imsi;
        String imeiSIM = mTelephonyMgr.getDeviceId();
        String phoneNumber = mTelephonyMgr.getLine1Number();
        System.out.println(" === PhoneNumber === " + phoneNumber);
        params.add(new Parameters("Mobile", phoneNumber));
        params.add(new Parameters("Pwd", "000000"));
        params.add(new Parameters("CityId", Constant.getCityId()));
        params.add(new Parameters("IMSI", imsi));
        params.add(new Parameters("IMEI", imeiSIM));
        params.add(new Parameters("Model", android.os.Build.MODEL));
        Log.i("TYTRAFFIC", "-------setData-------cityID:" + Constant.getCityId() + "imsi:" + imsi + "imei:" + imeiSIM + "phoneNumber:" + phoneNumber + "model:" + android.os.Build.MODEL);

        loginDataList = new ArrayList<Login>();
        try {
            WebServiceLogin webService = new WebServiceLogin(params, methodName,
                    this);
            if (operation != null && operation.equals(GET_LOGIN_DATA)) {
                loginDataList = webService
                        .parserTagsToListFromService(new JsonParerLogin());
            } else {
                loginDataList = webService.parserTagsToList(new JsonParerLogin());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginDataList;
    }

    /**
     * Writes the launch time, then writes phone number, download URL and IMSI for each login entry
     * under the same keys, so when there are several entries the last one's values remain.
     */
    private void saveData() {
        settting = getSharedPreferences(LOGIN_DATA, MODE_PRIVATE);
        settting.edit().putString(LOGIN_TIME, String.valueOf(loginTime)).commit();
        if (loginDataList != null && loginDataList.size() != 0) {
            for (int i = 0; i < loginDataList.size(); i++) {
                String userEntry = null;
                // find() accepts a 1 followed by ten digits anywhere in the name: "8613800000000"
                // contains "13800000000" and is kept whole, while "abc" is replaced by eleven
                // zeros.
                Pattern p = Pattern.compile("1[0-9]{10}");
                Matcher m = p.matcher(loginDataList.get(i).getUserName());
                boolean isMobileVaild = m.find();
                if (isMobileVaild) {
                    userEntry = loginDataList.get(i).getUserName();
                } else {
                    userEntry = "00000000000";
                }

                settting.edit().putString(PHONE_NUMBER, userEntry).commit();
                settting.edit().putString(CLIENT_DOWN_URL, loginDataList.get(i).getDownloadUrl()).commit();
                settting.edit().putString(IMSI, loginDataList.get(i).getIMSI()).commit();
                loginInfo = loginDataList.get(i).getInfo();
                Log.d("TYTRAFFIC", "Hangzhoutong loginInfo === " + loginInfo);
                // Only info that is non-empty and differs from the stored value is saved and
                // broadcast.
                if (!isSameInfo(loginInfo)) {
                    settting.edit().putString(LOGIN_INFO, loginInfo).commit();
                    Intent intent = new Intent();
                    intent.setAction("cn.abel.action.broadcast");
                    intent.putExtra(LOGIN_INFO, loginInfo);
                    sendBroadcast(intent);
                }
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.roll_menu, menu);
        return true;
    }


    /**
     * Null or empty new info counts as the same, so it is never stored; a missing stored value or
     * any difference counts as new.
     */
    public boolean isSameInfo(String loginInfo) {
        if (loginInfo == null || loginInfo.length() == 0) {
            return true;
        }
        String loginInfoSettting = settting.getString(LOGIN_INFO, "");
        Log.d("TYTRAFFIC", "old loginInfo === === " + loginInfoSettting);
        if (loginInfoSettting == null || loginInfoSettting.length() == 0 || !loginInfo.equals(loginInfoSettting)) {
            return false;
        }

        return true;
    }

    /**
     * Runs Registe() off the UI thread; the outcome is only logged.
     */
    class LoginTask extends AsyncTask<String, Integer, Result> {

        @Override
        protected Result doInBackground(String... strings) {
            String username = strings[0];
            String password = strings[1];
            return Registe(username, password);
        }

        @Override
        protected void onPostExecute(Result result) {
            if (result == null) {
                Log.i("TYTRAFFIC", "regist result is null");
            } else {
                if (result.getResultDesc().equals("success")) {
                    Log.i("TYTRAFFIC", "Regist ok");
                }
            }
        }
    }

    /**
     * The OK button and a Back key release both call exit() and dismiss the dialog. An exception
     * from show() is swallowed, which leaves the screen without a dialog.
     */
    protected void showSDInvalidDialog() {
        sdInvalidDialog = new AlertDialog.Builder(this).create();
        sdInvalidDialog.setTitle(R.string.title_tip);
        sdInvalidDialog.setMessage(getText(R.string.tip_mem_invalid));
        sdInvalidDialog.setButton(getText(R.string.button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exit();
                        sdInvalidDialog.dismiss();
                    }
                });

        sdInvalidDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Acting only on ACTION_UP keeps the key-down and key-up pair from calling exit()
                // twice.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && sdInvalidDialog.isShowing()) {
                    exit();
                    sdInvalidDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        try {
            sdInvalidDialog.show();
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Returns true only when the external storage state is MEDIA_MOUNTED, so a read-only mount
     * counts as unavailable.
     */
    public boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }
}
