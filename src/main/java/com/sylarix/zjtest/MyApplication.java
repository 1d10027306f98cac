/*
 * Sets up process-wide state when the app starts: a private "setting" preferences file, a writable
 * database with a DAO master and session over it, and listeners that track whether the app went to
 * the background. Activity lifecycle callbacks record the last step seen in stateOfLifeCycle and
 * clear wasInBackground. A screen-off broadcast, or a memory trim that follows Stop, sets the flag
 * and stamps backTime. Other classes reach these through getInstance and the static fields.
 */
package com.sylarix.zjtest;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sylarix.zjtest.xincheng.db.DaoMaster;
import com.sylarix.zjtest.xincheng.db.DaoSession;
import com.sylarix.zjtest.xincheng.utils.DateUtil;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private final String TAG = "MyApplication";
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private static MyApplication instance;
    SharedPreferences sharedPreferences;
    /**
     * Time text of the latest move to the background, written by the screen-off receiver and by
     * onTrimMemory; it keeps its initial text until the first such move.
     */
    public static String backTime = "000";
    public static JSONArray jsonArray;
    public static JSONObject jsonObject;
    /**
     * Name of the last lifecycle callback seen from any activity; onTrimMemory reads it to tell
     * whether the app was just stopped.
     */
    public static String stateOfLifeCycle = "";
    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    private Logger mLogger = Logger.getLogger(TAG);
    private ApplicationInfo info;
    private static final int REQUEST_CAMERA = 333;
    private static final int REQUEST_WRITE = 334;
    private static final int REQUEST_READ = 335;
    private static final int REQUEST_READ_PHONE_STATE = 336;
    /**
     * True once the app is judged to be in the background. The first setter wins, and an activity
     * create or destroy clears it so that the next move records a new backTime.
     */
    public static boolean wasInBackground = false;
    /**
     * Most recently created MainActivity, kept from onActivityCreated.
     */
    MainActivity mainActivity;

    /**
     * Registered only for ACTION_SCREEN_OFF. backTime is recorded only while the flag is false, so
     * repeated screen-offs keep the first time.
     */
    class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mLogger.info("Action" + intent.getAction());
            if (!wasInBackground)
            {
                wasInBackground = true;
                backTime = DateUtil.getTimeString();
            }
        }
    }

    /**
     * Returns null until onCreate has run to its end, since instance is assigned last there.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        NBSAppInstrumentation.applicationCreateBeginIns();
        super.onCreate();
        sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Opens the database named "xincheng", creating it if needed, and wraps it in a master and
        // a single session. This runs on the main thread before any activity starts, and the
        // getters below hand out these same objects for the life of the process.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "xincheng", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        registerActivityLifecycleCallbacks(this);
        // Registered for the life of the process; this class has no matching unregister.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        instance = this;

        NBSAppInstrumentation.applicationCreateEndIns();
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults, such as a font scale of 1, and applies
        // it to the shared Resources before returning them. As a result, system display settings
        // such as a larger font do not reach this app's resources.
        Resources resource = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        return resource;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        mLogger.info("onActivityCreated " + activity.getLocalClassName());
        // A newly created activity means the app is in the foreground again, so the next
        // screen-off or trim can record a fresh backTime.
        wasInBackground = false;
        stateOfLifeCycle = "Create";
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        stateOfLifeCycle = "Start";
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        stateOfLifeCycle = "Resume";
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        stateOfLifeCycle = "Pause";
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        stateOfLifeCycle = "Stop";
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared on destroy as well, so the next screen-off or trim after it records a new
        // backTime.
        wasInBackground = false;
        stateOfLifeCycle = "Destroy";
    }

    /**
     * A trim counts as going to the background only when the last callback seen was Stop and the
     * app is not in the background yet. Any other trim leaves the flag and backTime unchanged.
     */
    @Override
    public void onTrimMemory(int level) {
        if (stateOfLifeCycle.equals("Stop") && !wasInBackground)
        {
            wasInBackground = true;
            backTime = DateUtil.getTimeString();
            mLogger.info("应用到了后台！！");
            mLogger.info(backTime);
        }
        super.onTrimMemory(level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The instrumentation begin and end calls bracket the base context attach, in the same way
        // that onCreate brackets its own set-up.
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        super.attachBaseContext(base);
        NBSAppInstrumentation.attachBaseContextEndIns();
    }
}
