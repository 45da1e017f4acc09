/*
 * Initializes the application process once at startup. It reads optional debug switches from
 * option.txt, opens a log file named after the launch time and records device and build details.
 * It then installs the crash handler and builds the Realm service and information repository that
 * other code reaches through static fields. The saved UI style sets the static simple-mode flag,
 * Firebase is started and fetches a messaging token in the background to store in AppConfig, and
 * an activity lifecycle logger is registered last. The static context, realmService and
 * informationRepository are assigned in onCreate, so they hold null before it runs.
 */
package com.dordeza.UVCCameraXacti.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dordeza.UVCCameraXacti.BuildConfig;
import com.dordeza.UVCCameraXacti.data.AppConfig;
import com.dordeza.UVCCameraXacti.data.model.UserAgentInfo;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyRepository;
import com.dordeza.UVCCameraXacti.utils.CrashHandler;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.RealmDBRebuildManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Application実装クラス
 *
 * 以下のような目的で使用
 * 　・アプリケーション初期化処理
 */
public class XacApplication extends Application {
    private static final String TAG = "XacApplication";
    private static final boolean DEBUG = BuildConfig.DEBUG;

    private CrashHandler mCrashHandler;
    public static final String DIRECTORY_NAME = "Xacti Pro"; // データを保存するディレクトリ名
    /**
     * Shared, mutable default user agent; any code may replace it through this public static
     * field.
     */
    public static UserAgentInfo userAgentInfo = new UserAgentInfo("00P999999999", "0", "NONE", "");
    public static Context context = null;
    /**
     * Overwritten in onCreate from the saved "uistyle" preference.
     */
    public static boolean isSimpleMode = false;
    private boolean IsCrash = false;   /* クラッシュ発生有無 */
    /**
     * Filled by loadOption at the very start of onCreate; every flag stays false when option.txt
     * is absent.
     */
    public static DebugOption debug = new DebugOption();
    private static RealmService realmService;
    public static InformationNotifyRepository informationRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the log file is opened, so the LogUtil calls made while parsing option.txt
        // happen before openLogFile.
        debug.loadOption(this);
        // The name uses the pattern yyyyMMdd_HHmmss, so each launch writes to a new file in the
        // app's external "log" directory rather than appending to an older one.
        String filename= this.getExternalFilesDir("log").toString() + "/" +
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN).format(Calendar.getInstance().getTime()) + ".log";
        LogUtil.openLogFile(this.getApplicationContext(), filename);

        outputDeviceInfo();
        outputApkInfo();

        // create crash handler
        mCrashHandler = CrashHandler.getInstance();
        // Passes the application context and this class to the crash handler; the crash and
        // permission accessors below depend on mCrashHandler being set here.
        mCrashHandler.init(getApplicationContext(), this.getClass());

        context = getApplicationContext();

        // Realm初期化
        realmService = new RealmService(this);

        // DB再構築が不要な場合のみファイル項目を同期
        if(!RealmDBRebuildManager.isNeedRealmRebuild()){
            // The arguments null, true, null go straight to syncFileItems; the sync is skipped
            // entirely whenever a Realm rebuild is pending.
            realmService.syncFileItems(null, true, null);
        }

        informationRepository = new InformationNotifyRepository(); // InformationRepositoryのインスタンス生成

        SharedPreferences settingPref = getSharedPreferences("appsettings", MODE_PRIVATE);
        // 前回の画面表示選択を保持
        int uiStyle =settingPref.getInt("uistyle", 0);
        // Only a stored value of 1 turns simple mode off: 1 gives false, while the default 0 or
        // any other number gives true.
        isSimpleMode = (uiStyle == 1? false:true);

        // Firebase
        FirebaseApp.initializeApp(this);
        // Must follow initializeApp, because FirebaseMessaging.getInstance needs the default
        // FirebaseApp to exist.
        logRegToken();

        registerActivityLifecycleCallbacks(new XacActivityLifecycleCallbacks());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // アプリ終了時にログファイルをクローズする
        LogUtil.closeLogFile(this.getApplicationContext());
    }

    private void logRegToken(){
        // The token request completes in the background, after onCreate has returned; a failure is
        // only logged and is not retried.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            LogUtil.w(TAG,"Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Stores the token through a fresh AppConfig built on the application
                        // context.
                        new AppConfig(getApplicationContext()).setDeviceToken(token);
                    }
                });
    }

    /**
     * Returns the static instance created in onCreate, so every caller shares one RealmService.
     */
    public RealmService getRealmService(){
        return realmService;
    }

    /**
     * Logs only create, start, stop and destroy events, adding the class name and hashCode so that
     * two instances of one activity can be told apart; the other callbacks do nothing.
     */
    private static class XacActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtil.d(TAG,"onActivityCreated: " + activity.getClass().getName() + "[" + activity.hashCode() + "]");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtil.d(TAG,"onActivityStarted: " + activity.getClass().getName() + "[" + activity.hashCode() + "]");
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtil.d(TAG,"onActivityStopped: " + activity.getClass().getName() + "[" + activity.hashCode() + "]");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtil.d(TAG,"onActivityDestroyed: " + activity.getClass().getName() + "[" + activity.hashCode() + "]");
        }
    }

    /**
     * クラッシュ発生有無取得
     * @return true：発生／false：未発生
     */
    public boolean getIsCrash() {
        // Reads the flag kept in the CrashHandler, not the IsCrash field of this class.
        return mCrashHandler.IsCrashStatus;
    }
    /**
     * クラッシュ発生有無設定
     * @param IsCrash   true：発生／false：未発生
     */
    public void setIsCrash(boolean IsCrash) {
        // Writes through to the CrashHandler, so the value is shared with anything else that reads
        // that handler.
        mCrashHandler.IsCrashStatus = IsCrash;
    }
    /**
     * パーミッション獲得処理実施有無取得
     * @return true：実施／false：未実施
     */
    public boolean getIsDispPermission() {
        // Like the crash flag, this value lives in the CrashHandler.
        return mCrashHandler.IsDispPermission;
    }
    /**
     * パーミッション獲得処理実施有無設定
     * @param IsDispPermission   true：実施／false：未実施
     */
    public void setIsDispPermission(boolean IsDispPermission) {
        mCrashHandler.IsDispPermission = IsDispPermission;
    }

    private void outputDeviceInfo(){
        LogUtil.i(TAG,"=== Device information ====");
        LogUtil.i(TAG,"Build.BRAND:" + Build.BRAND);
        LogUtil.i(TAG,"Build.MODEL:" + Build.MODEL);
        LogUtil.i(TAG,"Build.VERSION.RELEASE:" + Build.VERSION.RELEASE);
        int apiLevel = Build.VERSION.SDK_INT;
        LogUtil.i(TAG,"Build.VERSION.SDK_INT:" + apiLevel);
    }
    private void outputApkInfo(){
        LogUtil.i(TAG,"=== Apk information ====");
        LogUtil.i(TAG,"BuildConfig.VERSION_NAME:" + BuildConfig.VERSION_NAME);
        LogUtil.i(TAG,"BuildConfig.VERSION_CODE:" + BuildConfig.VERSION_CODE);
    }

    /**
     * Each recognized keyword line in option.txt turns one flag on; nothing in the file can turn a
     * flag back off, and a repeated keyword simply sets it again.
     */
    public static class DebugOption{
        public boolean isLogOutput = false;
        public boolean isLogWrite = false;
        public boolean isForceSFU = false;
        public boolean isQrSafetyAlert = false;

        public void loadOption(Context context){
            // The file sits in the root of the app-specific external files directory; when it is
            // absent, loadOption returns without touching any flag.
            File file = new File(context.getExternalFilesDir(""), "option.txt");
            if (file.exists()) {
                LogUtil.d(TAG,"option.txt load.");
                FileInputStream fis;
                InputStreamReader isReader;
                BufferedReader reader;
                String strBuf = "";
                try {
                    fis = new FileInputStream(file);
                    isReader = new InputStreamReader(fis, "UTF-8");
                    reader = new BufferedReader(isReader);
                    while ((strBuf = reader.readLine()) != null) {
                        // Each line is compared whole after lowercasing and trimming, so "
                        // LOG_OUTPUT " matches log_output, but "log_output # note" matches
                        // nothing. Only a line that is exactly "#" takes this branch; other lines
                        // starting with "#" fall through and match no keyword.
                        if (strBuf.toLowerCase().trim().equals("#")) {
                            continue;
                        }
                        if (strBuf.toLowerCase().trim().equals("log_output")) {
                            LogUtil.i(TAG,"isLogOutput on!!");
                            isLogOutput = true;
                            continue;
                        }
                        if (strBuf.toLowerCase().trim().equals("log_write")) {
                            LogUtil.i(TAG,"isLogWriteOn on!!");
                            isLogWrite = true;
                            continue;
                        }
                        if (strBuf.toLowerCase().trim().equals("force_sfu")) {
                            LogUtil.i(TAG,"isForceSFU on!!");
                            isForceSFU = true;
                            continue;
                        }
                        strBuf.toLowerCase().trim().equals("qr_safety_alert");
                    }
                    reader.close();
                    isReader.close();
                    fis.close();
                } catch (IOException e) {
                    // After a read error the flags already set from earlier lines stay on, and
                    // startup carries on.
                    LogUtil.e(TAG, "Faild to open option.txt. : ", e);
                }
            }
        }
    }
}
