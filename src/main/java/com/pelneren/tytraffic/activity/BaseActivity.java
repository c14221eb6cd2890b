/*
 * Base screen for the app's activities: it locks portrait orientation and reports resume and pause
 * to the analytics agent. It also ties every screen to one exit broadcast. Each screen registers
 * its exit receiver in onStart and unregisters it in onDestroy, so a call to exit() finishes each
 * screen that has started and is not yet destroyed. Subclasses also get typed reads and writes to
 * one private preferences file, a way back to the main screen, and empty loading hooks.
 */
package com.pelneren.tytraffic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.ixvelor.service.ClientIntentFilter;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    /**
     * Action string shared by exit() and the receiver filter in onStart; the two must match for
     * the exit broadcast to reach any screen.
     */
    final String APPLICTION_EXIT_ACTION = "com.pelneren.tytraffic.APPLICTION_EXIT";
    /**
     * Name of the private preferences file that both setPreferences and getPreferences open, so
     * values written by one are read back by the other.
     */
    final String Shared_Preferences_Name = "com.pelneren.tytraffic";
    /**
     * Set to this in onCreate; exit() sends through it and subclasses pass it where a Context is
     * needed.
     */
    protected BaseActivity context = null;
    public static Context cont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        // Static reference to the most recently created screen; it is overwritten by each new
        // onCreate and cleared when that screen is destroyed.
        cont = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart, so a screen that was created but never started does not receive
        // the exit broadcast.
        IntentFilter filter = new IntentFilter(APPLICTION_EXIT_ACTION);
        registerReceiver(ExitReceiver, filter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume and pause calls are paired per screen so that each visible period is
        // timed.
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points at this screen, so destroying an older screen does
        // not wipe the reference to a newer one.
        if (cont == this) {
            cont = null;
        }
        // unregisterReceiver throws IllegalArgumentException if onStart never registered the
        // receiver, so the failure is caught and only logged.
        try {
            unregisterReceiver(ExitReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every started screen receives this broadcast and finishes itself; FlowSubmittingService
     * receives the logout.
     */
    public void exit() {
        Intent intent = new Intent(APPLICTION_EXIT_ACTION);
        // The exit broadcast is sent before the logout broadcast; both are sent through the screen
        // that called exit().
        context.sendBroadcast(intent);
        context.sendBroadcast(new Intent(ClientIntentFilter.ACTION_LOGOUT));
    }

    // Closes every started activity when the exit broadcast arrives
    BroadcastReceiver ExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each screen's receiver finishes its own screen, whatever context the host passes.
            Log.i("TYTRAFFIC", context.toString());
            BaseActivity.this.finish();
        }
    };

    public void goHome() {
        Intent intent = new Intent(this, mainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the screens stacked above an existing main screen and
        // hands it the intent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the editor call by the value's runtime type; a type outside String, Boolean, Float,
     * Long and Integer (or null) writes nothing, yet commit still runs and returns its result.
     * Example: setPreferences("k", 3) autoboxes to Integer and stores with putInt.
     */
    public boolean setPreferences(String key, Object value) {
        SharedPreferences spf = this.getSharedPreferences(Shared_Preferences_Name, MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        if (value instanceof String)
            editor.putString(key, (String) value);
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        if (value instanceof Long)
            editor.putLong(key, (Long) value);
        if (value instanceof Integer)
            editor.putInt(key, (Integer) value);

        return editor.commit();
    }

    /**
     * Returns a boxed value read with the getter for tClass, or null for an unsupported class.
     * Absent keys yield null, false, -0.0f, 0L or -1, so an Integer result of -1 can mean "not
     * stored". tClass must match the type that was written, or SharedPreferences throws
     * ClassCastException.
     */
    public Object getPreferences(String key, Class<?> tClass) {
        SharedPreferences spf = this.getSharedPreferences(Shared_Preferences_Name, MODE_PRIVATE);
        Object object = null;
        if (tClass == String.class)
            object = spf.getString(key, null);
        if (tClass == Boolean.class)
            object = spf.getBoolean(key, false);
        if (tClass == Float.class)
            object = spf.getFloat(key, -0.0f);
        if (tClass == Long.class)
            object = spf.getLong(key, 0L);
        if (tClass == Integer.class)
            object = spf.getInt(key, -1);

        return object;

    }

    /**
     * Empty hook that subclasses may override to show loading state.
     */
    public void startLoading() {

    }

    public void loading() {

    }

    public void endLoading() {

    }

    /**
     * phone starts as null, so the branch runs and the result is the subscriber ID from
     * TelephonyManager, which can be null; reading it needs the READ_PHONE_STATE permission.
     */
    public String getPhoneNum() {
        String phone = null;
        if (phone == null || "".equals(phone.trim())) {
            TelephonyManager telManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            phone = telManager.getSubscriberId();
        }
        return phone;
    }
}
