/*
 * Catches exceptions that no thread handles: remembers that a crash happened (IsCrashStatus, read
 * through XacApplication.getIsCrash), writes it to the log and hands it on to the handler that was
 * installed before. Also carries the flag of whether the permission requests were shown
 * (IsDispPermission), which XacApplication exposes.
 */
package com.dordeza.UVCCameraXacti.utils;

import android.content.Context;
import android.util.Log;

/**
 * summary 未捕捉例外ハンドラ
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler mInstance;

    /** summary クラッシュ発生有無 */
    public boolean IsCrashStatus = false;
    /** summary パーミッション獲得処理実施有無 */
    public boolean IsDispPermission = false;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private Class<?> mAppClass;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    /**
     * summary 既定の未捕捉例外ハンドラとして登録
     * @param context アプリケーションコンテキスト
     * @param appClass 登録したアプリケーションのクラス(ログに記す)
     */
    public void init(Context context, Class<?> appClass) {
        mContext = context;
        mAppClass = appClass;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        IsCrashStatus = true;
        LogUtil.e(TAG, "Uncaught exception in " + thread.getName() + " (" + mAppClass.getSimpleName() + "): "
                + Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
