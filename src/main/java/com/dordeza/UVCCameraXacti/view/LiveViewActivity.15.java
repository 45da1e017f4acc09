/*
 * Runs the live camera view screen: it queues and closes dialogs, exposes camera settings as
 * lazily read text suppliers, formats firmware versions and MD5 hashes, and forwards GPS fixes to
 * the WebRtc singleton. It also cleans up leftover recording files, decides when a recording
 * should be split, and toggles WebRTC, live/VOD and RTMP controls. A restart hands the
 * live-support channel name to RestartActivity, and that activity starts only once Realm
 * transactions have been cancelled. After a reconnection or a return from the background,
 * recording restarts automatically and a polling thread clears the stored recording-stop
 * information once recording is running again.
 */
package com.dordeza.UVCCameraXacti.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LifecycleObserver;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.AppConfig;
import com.dordeza.UVCCameraXacti.data.CameraInformation;
import com.dordeza.UVCCameraXacti.data.CameraInformationData;
import com.dordeza.UVCCameraXacti.data.CameraSettingData;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.NetworkUtils;
import com.dordeza.UVCCameraXacti.utils.ThermalStatusHelper;
import com.dordeza.UVCCameraXacti.utils.WebRtcPushNotificationInfo;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * 映像の表示画面
 */
public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver,
        AuthLoginStateHelper.OnTimerCompleteListener {
    /**
     * Read by restartApp, which calls dispNotify only while this flag is set.
     */
    boolean isOnPause;
    Context appContext;

    //************ Recording fields ************

    private Calendar mComparison;
    /**
     * Holds recording-stop information: "countTime_key" is read back as restartTime on
     * reconnection, and the whole file is cleared once recording has resumed.
     */
    SharedPreferences mPrefRecordingStop;

    //************ Dialog fields ************
    private ConfirmDialog mRecordingStopReasonDialog;

    //************ WebRTC fields ************
    private boolean isWebRtcAvailable;
    /**
     * Checked only after isWebRtcAvailable in webRtcMenuVisibility, so WebRTC controls take
     * precedence over live/VOD controls.
     */
    private boolean isLiveAndVodAvailable;
    private boolean isDetached;

    /**
     * Static, so its value is shared by every instance; in the hidden-menu branch it decides
     * whether the aws group stays visible.
     */
    static boolean isLiveAndVodAvailableLived;
    private boolean isRequest;
    private boolean isStopped;

    //************ SmaphoCamera fields ************
    boolean isSmaphoCameraMode;

    //************ Wired/Wireless fields ************
    private boolean isWiredMode;
    /**
     * Read each time a supplier from getSettingsMap is called rather than when the map is built,
     * so it must be non-null by then, and a later reassignment is picked up.
     */
    private CameraSettingData cachedCameraSetting;

    //************ VR/Video fields ************
    private boolean isRestartedRecording;
    /**
     * searchAndDeleteFile appends one directory per call and then scans every stored entry, so
     * directories from earlier calls are scanned again.
     */
    private List<String> listDirectory;
    /**
     * Joined with a folder name by plain string concatenation, so any separator has to be part of
     * one of the two strings.
     */
    String DCIM_PATH;

    //************ Timer fields ************
    private long recordDuration;

    //************ Recording State fields ************
    boolean isRecording;
    /**
     * Cleared by the polling thread in restartRecordingOnCameraReConnected once isRecording turns
     * true.
     */
    boolean isDisconnectOnRecording;
    private long restartTime;
    private boolean isHomeOrBackOnRecording;

    //************ Pending dialog fields ************
    private final List<Runnable> mPendingShowDialogList = new ArrayList<>();

    //************ Views ************
    LiveViewActivityBinding binding;

    //************ Button display fields ************
    private boolean isBtnDsp;
    /**
     * Reset to zero together with isBtnDsp in initVisibleTimer.
     */
    private long btnClrCnt;

    //************ Location fields ************
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Kept so stopLocationUpdates can remove exactly the callback that was registered.
     */
    private LocationCallback locationCallback;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread regardless of the
     * caller's thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    //************ WebRTC fields ************
    private static String mLiveSupportChannelName;

    //************ Location state fields ************
    private static boolean isGpsLocationStarted;

    /**
     * Dismisses the dialog and nulls the reference, so a second call does nothing.
     */
    private void closeRecordingStopReasonDialog() {
        if (mRecordingStopReasonDialog != null) {
            mRecordingStopReasonDialog.dismiss();
            mRecordingStopReasonDialog = null;
        }
    }

    private void closeAllDialog() {
        closeRecordingStopReasonDialog();
        closeSmaphoCameraNotSelectable();
        // Dropping queued dialogs here keeps them from appearing after everything has been closed.
        mPendingShowDialogList.clear();
    }

    private void showPendingDialog() {
        if (!mPendingShowDialogList.isEmpty()) {
            for (Runnable runnable : mPendingShowDialogList) {
                if (runnable != null) {
                    // Posting instead of running directly delays each dialog until the current
                    // main-thread message has finished, and null entries are skipped.
                    mMainHandler.post(runnable);
                }
            }

            // Cleared after posting so each queued dialog is shown only once.
            mPendingShowDialogList.clear();
        }
    }

    /**
     * getting the camera setting information to draw
     */
    private Map<String, Supplier<String>> getSettingsMap() {
        // LinkedHashMap keeps insertion order, so settings come out in the order they are put
        // here, and each supplier yields null when its value is unset.
        Map<String, Supplier<String>> settingsMap = new LinkedHashMap<>();

        settingsMap.put("RESOLUTION", () -> this.cachedCameraSetting.getResolution() != null ? this.cachedCameraSetting.getResolution().getString() : null);
        settingsMap.put("FRAMERATE", () -> this.cachedCameraSetting.getFrameRate() != null ? this.cachedCameraSetting.getFrameRate().getString() : null);
        settingsMap.put("MIRROR", () -> this.cachedCameraSetting.getVideoMirroring() != null ? this.cachedCameraSetting.getVideoMirroring().getString() : null);
        settingsMap.put("XSTABILIZER", () -> this.cachedCameraSetting.getStabilizer() != null ? this.cachedCameraSetting.getStabilizer().getString() : null);
        settingsMap.put("WHITEBALANCE", () -> this.cachedCameraSetting.getWhiteBalance() != null ? this.cachedCameraSetting.getWhiteBalance().getString() : null);
        // ISO is rendered with toString while the other entries use getString.
        settingsMap.put("ISO", () -> this.cachedCameraSetting.getIso() != null ? this.cachedCameraSetting.getIso().toString() : null);
        settingsMap.put("HDR", () -> this.cachedCameraSetting.getDynamicMode() != null ? this.cachedCameraSetting.getDynamicMode().getString() : null);
        settingsMap.put("ZOOM", () -> this.cachedCameraSetting.getDigitalZoom() != null ? this.cachedCameraSetting.getDigitalZoom().getString() : null);
        settingsMap.put("EXPOSURECOMPOSITION", () -> this.cachedCameraSetting.getBrightness() != null ? this.cachedCameraSetting.getBrightness().getString() : null);

        return settingsMap;
    }

    private Map<String, Supplier<String>> getSmaphoSettingsMap() {
        // Same keys in the same order as getSettingsMap, but every value is the fixed text "None",
        // so the two maps line up key for key.
        Map<String, Supplier<String>> settingsMap = new LinkedHashMap<>();

        settingsMap.put("RESOLUTION", () ->"None");
        settingsMap.put("FRAMERATE", () -> "None");
        settingsMap.put("MIRROR", () -> "None");
        settingsMap.put("XSTABILIZER", ()-> "None");
        settingsMap.put("WHITEBALANCE", () -> "None");
        settingsMap.put("ISO", () -> "None");
        settingsMap.put("HDR", () -> "None");
        settingsMap.put("ZOOM", () -> "None");
        settingsMap.put("EXPOSURECOMPOSITION", () -> "None");

        return settingsMap;
    }

    /**
     * Analysis and generate the first part of fwVer string
     */
    private String getFwVerFromUsbDiscriptor(String strFwVerBcd) {
        String strFwVerFrn = "";
        // The dot is regex-escaped because split takes a pattern. Input with fewer than two parts
        // returns the empty string, and a non-numeric part makes Integer.valueOf throw
        // NumberFormatException to the caller.
        String[] vers = strFwVerBcd.split("\\.");

        int offset1 = 10;
        if (vers != null && vers.length >= 2) {
            int upper = Integer.valueOf(vers[0]);
            int lower = Integer.valueOf(vers[1]);
            // separate by '.' > 0~9
            int firstFwVer = upper / offset1;
            // The tens digit of the first part becomes the major number and the ones digit the
            // minor, e.g. 25 gives 2 and 5.
            int offSet2 = upper % offset1;

            if (lower == 0x00) { // ex) "10.0" > 'v1.0'
                strFwVerFrn = String.format("v%d.%d",
                        firstFwVer,
                        offSet2);
            } else { // minor version
                // A nonzero second part becomes a letter counted from 'a': "12.3" gives major 1,
                // minor 2 and 'a'+2 = 'c', i.e. "v1.2c", while "12.1" gives "v1.2a".
                char secondFwVer = (char) ((lower - 0x01) + 'a');
                strFwVerFrn = String.format("v%d.%d%c",
                        firstFwVer,
                        offSet2,
                        secondFwVer);
            }
        }
        return strFwVerFrn;
    }

    /**
     * Get UUID(Universally Unique Identifier) from AppConfig
     */
    private String getUUID() {
        // A new AppConfig is built on every call, and the UUID is read from it.
        AppConfig manager = new AppConfig(getApplicationContext());
        return manager.getUuid();
    }

    /**
     * 文字列をMD5でハッシュ化し、16進文字列で返す
     */
    private String createMd5Hash(String str) {
        // Stays empty if MD5 is unavailable, so callers get "" instead of an exception.
        String result = "";
        try {
            MessageDigest digest = null;


            digest = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII input.
            digest.update(str.getBytes());
            byte[] hash = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xFF treats the byte as unsigned, and the padding keeps two digits
                // per byte: byte 0x0A gives "a" and then "0a", so the 16-byte digest always yields
                // 32 hex characters.
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                sb.append(h);
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("LiveViewActivity", e);
        }
        return result;
    }

    public boolean checkCameraAudioEnable() {
        boolean ret = false;
        // Only the camera at index 0 is consulted.
        CameraInformationData camera = CameraInformation.Companion.getInstance().getCameraInfo(0);
        if (camera != null) {
            final String CamModal = camera.getModel();
            // Audio is enabled unless the model contains either of the two listed substrings;
            // getModel must return non-null here.
            if (!(CamModal.contains("WE500") || CamModal.contains("smapho"))) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            // With no camera information, audio is enabled unless smartphone-camera mode is set.
            ret = (isSmaphoCameraMode) ? false : true;
        }
        return ret;
    }

    private void startLocationUpdates() {
        startLocationUpdates(false);
    }

    private void startLocationUpdates(boolean isLowPowerMode) {
        // The static flag makes repeated calls no-ops until stopLocationUpdates runs, across all
        // instances in the process.
        if (isGpsLocationStarted)
            return;

        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Missing fine or coarse permission ends here below API 31; from 31 on, coarse
            // permission alone is enough to continue.
            if (Build.VERSION.SDK_INT < 31)
                return;
            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
        }

        LocationRequest req = LocationRequest.create();

        // Wired mode asks for high accuracy every 15 s (fastest 5 s), while wireless uses balanced
        // power every 60 s. Low-power mode swaps either priority for PRIORITY_NO_POWER, which only
        // receives fixes requested by other clients.
        if (isWiredMode) {
            int accuracy = LocationRequest.PRIORITY_HIGH_ACCURACY;
            if (isLowPowerMode) {
                accuracy = LocationRequest.PRIORITY_NO_POWER;
            }

            req.setPriority(accuracy).setFastestInterval(5000).setInterval(15000);
        } else {
            int accuracy = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            if (isLowPowerMode) {
                accuracy = LocationRequest.PRIORITY_NO_POWER;
            }

            req.setPriority(accuracy).setInterval(60000);

        }
        // Each result sends only the newest fix and re-marks the GPS state as on in WebRtc.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    WebRtc.Companion.getInstance().setMGpsSettingsState(true);
                    WebRtc.Companion.getInstance().sendGpsLocation(latitude,longitude);
                }
            }
        };

        // Results are delivered on the main looper, so the callback runs on the UI thread.
        fusedLocationClient.requestLocationUpdates(req, locationCallback, Looper.getMainLooper());
        WebRtc.Companion.getInstance().setMGpsSettingsState(true);
        WebRtc.Companion.getInstance().startSendGpsLocation();
        // Set only after registration, so an early permission return leaves a later call free to
        // try again.
        isGpsLocationStarted = true;

    }

    private void stopLocationUpdates() {
        if (!isGpsLocationStarted)
            return;

        // Removal uses the stored callback; the WebRtc state is reset even if no callback was ever
        // set.
        if (locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);

        WebRtc.Companion.getInstance().setMGpsSettingsState(false);
        WebRtc.Companion.getInstance().stopSendGpsLocation();
        isGpsLocationStarted = false;
    }

    /**
     * <pre>
     * read a text file from assets and return string.
     * return the text read so far if an exception occurred while reading,
     * empty if the file could not be opened
     * close streams regardless any exceptions(catch)/no exception(try)
     * </pre>
     *
     * @param fileName : filePath to read
     * @return : result string
     */
    private String getStringFromTxtFile(String fileName) {
        InputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder builder = null;
        try {
            // open file from assets
            inputStream = this.getAssets().open(fileName);
            reader = new BufferedReader(
                    new InputStreamReader(inputStream));

            // get all data from file
            builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline is appended after every line, so any non-empty result ends with "\n"
                // even when the file's last line has none.
                builder.append(line).append("\n");
            }
        } catch (Exception e) {
            LogUtil.e("LiveViewActivity", e);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();

                if (reader != null)
                    reader.close();

            } catch (Exception e) {
                LogUtil.e("LiveViewActivity", e);
            }
        }
        // The builder is created only after the file and reader open, so a failure to open returns
        // ""; a failure mid-read returns the lines read so far.
        return builder != null ? builder.toString() : "";
    }

    /**
     * check the free space (MB) of path
     */
    private long checkFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        long availableBytes = stat.getAvailableBytes();
        final long oneMByte = 1024 * 1024;
        // Integer division truncates: 1.5 MB available reports 1.
        return availableBytes / oneMByte;
    }


    /**
     * infディレクトリにあるinfファイルを、対応する拡張子extensionのファイルがある場合残し、無い場合は削除する
     */
    private void checkInfoFile(String infpath, String movpath, String extension) {
        String[] infstrlist;
        String[] movstrlist;
        List<String> movlist = new ArrayList<String>();
        movlist.add(infpath);
        movlist.add(movpath);

        // check inf
        File infdirfile = new File(movlist.get(0));
        // The inf directory listing is null when that path is not a readable directory, and then
        // nothing is done.
        infstrlist = infdirfile.list();
        movstrlist = new File(movlist.get(1)).list();
        if (infstrlist == null)
            return;

        for (int i = 0; infstrlist.length > i; i++) {
            String retstr = null;
            int pos;

            File filelist = new File(infdirfile.getPath() + "/" + infstrlist[i]);
            final String fileName = filelist.getName();
            boolean isMatch = fileName.endsWith(".inf");
            if (!isMatch)
                continue;

            // The text before the last dot is the base name used to look for a matching movie,
            // e.g. "A001.inf" gives "A001".
            pos = infstrlist[i].lastIndexOf(".");
            if (pos != -1)
                retstr = infstrlist[i].substring(0, pos);

            if (retstr == null)
                continue;

            // The .inf file is deleted only when the last movie entry is reached without a match.
            // With ["A001.MP4"] and extension ".MP4" the loop breaks and "A001.inf" stays; with
            // ["B002.MP4"] it is deleted; an empty movie directory deletes nothing.
            for (int n = 0; movstrlist.length > n; n++) {
                boolean endsWith = movstrlist[n].endsWith(extension);
                if (!endsWith) {
                    if (movstrlist.length <= n + 1)
                        filelist.delete();
                    continue;
                }

                boolean contains = movstrlist[n].contains(retstr);
                if (!contains) {
                    if (movstrlist.length <= n + 1)
                        filelist.delete();
                    continue;
                }
                break;
            }
        }
    }

    /**
     * rootpath内で、ファイル名にfileNameを含むファイルを削除する
     */
    private void deleteTrashFiles(String rootpath, String fileName) {
        File dir = new File(rootpath);
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Matching is by substring, so base name "A001" also matches "A0010.MP4" and
                // "xA001.inf"; directories are never removed.
                boolean isMatch = file.isFile() && file.getName().contains(fileName);
                if (isMatch)
                    return true;

                return false;
            }
        });

        for (int i = 0; files.length > i; i++)
            files[i].delete();
    }

    /**
     * Search files with the extension and delete the files with the same name
     * in DCIM_PATH + VR and in UVCCameraHelper.ROOT_PATH + VR.
     */
    private void searchAndDeleteFile(String VR, String extension) {
        String MOVIE_PATH = DCIM_PATH + VR;
        // The folder is appended on every call, so the list keeps earlier paths too.
        listDirectory.add(MOVIE_PATH);

        String[] strlist;
        String retstr = null;

        for (int i = 0; listDirectory.size() > i; i++) {
            int pos;

            File fp = new File(listDirectory.get(i));
            strlist = fp.list();
            // An unreadable directory ends the whole method, so the remaining directories are not
            // scanned.
            if (strlist == null)
                return;

            for (int m = 0; strlist.length > m; m++) {
                File filelist = new File(fp.getPath() + "/" + strlist[m]);
                final String fileName = filelist.getName();
                boolean isMatch = fileName.endsWith(extension);
                if (!isMatch)
                    continue;

                pos = strlist[m].lastIndexOf(".");
                if (pos != -1)
                    retstr = strlist[m].substring(0, pos);

                if (retstr == null)
                    continue;

                // Every file containing the base name is deleted in both trees, the matched file
                // included, along with any companion files sharing the name.
                deleteTrashFiles(MOVIE_PATH, retstr);
                deleteTrashFiles(UVCCameraHelper.ROOT_PATH + VR, retstr);
            }
        }
    }

    /**
     * 撮影時間設定
     */
    private void setNextSplitTime() {
        // Set split time
        mComparison.add(Calendar.MINUTE, ((int) recordDuration) / 60000);
        // Zeroing seconds and milliseconds puts each split boundary on a whole minute.
        mComparison.set(Calendar.SECOND, 0);
        mComparison.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 設定した時間を過ぎたらtrueを返し、再設定する
     *
     */
    final boolean checkSplitTime() {
        // Get Time and Repeat recording
        Calendar actual = Calendar.getInstance();
        // The next boundary is counted from the previous boundary rather than from now, so split
        // times stay on a fixed cadence.
        if (actual.after(mComparison)) {
            setNextSplitTime();

            return true;
        }
        return false;
    }

    /**
     * 同名の一時ファイル(.tmp)を作成する
     */
    final void createTmpFile(String filepath)
    {
        String tmpfilepath;
        File file;
        // Only the last extension is replaced: "/dir/A001.MP4" becomes "/dir/A001.tmp". A path
        // with no dot creates nothing, and an existing .tmp file is left as it is.
        int pos = filepath.lastIndexOf( "." );
        if( pos != -1 )
        {
            tmpfilepath = filepath.substring( 0, pos ) + ".tmp";
            file = new File(tmpfilepath);
            try {
                file.createNewFile();
            }catch( Exception ex )
            {
                LogUtil.e( "LiveViewActivity", "Error creating tmp file with same name.", ex );
            }
        }
    }

    /**
     * アプリ再起動指定されているかどうか
     *
     * @return true: 再起動指定済
     */
    private Boolean isRestartAppCalled() {
        return WebRtcPushNotificationInfo.INSTANCE.getIsRestart(getIntent());
    }

    /**
     * アプリ再起動
     */
    private void restartApp() {
        // The order matters: the smartphone camera is stopped, the intent is filled, receivers and
        // the thermal listener are unregistered, and only after Realm transactions are cancelled
        // does RestartActivity start and this activity finish.
        LogUtil.i("LiveViewActivity", "---restartApp--- " + "isStopped:" + isStopped + ", isDetached:" + isDetached + ", isRequest:" + isRequest);

        if (isOnPause) {
            dispNotify();
        }

        // スマホカメラの処理を停止する
        stopSmaphoCamera();

        Context context = getApplicationContext();
        Intent intent = RestartActivity.createIntent(context);

        // Push通知情報を引き継ぐ
        WebRtcPushNotificationInfo.INSTANCE.putLiveSupportChannelNameToIntent(getIntent(), intent);

        // Intentにチャンネル名が入っていない場合は変数から入れる
        if (mLiveSupportChannelName != null && WebRtcPushNotificationInfo.INSTANCE.getLiveSupportChannelNameStr(intent) == null) {
            // Falls back to the static channel name when the current intent carried none.
            intent.putExtra("live_support_channel_name", mLiveSupportChannelName);
        }

        unregisterMonitorHeadsetReceiver();
        unregisterBatteryReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ThermalStatusHelper.unregisterThermalStatusListener();

        // すべてのREALMトランザクション（REALM書き込み）が停止した後にRestartActivityに引き継ぐようにする
        RealmTransactionMonitor.cancelActiveTransactions(() -> {
            context.startActivity(intent);
            finish();
            // Returning null satisfies the callback's return type; no value is used.
            return null;
        });
    }


    /***********************************************************************************
     * WebRTCの表示
     ***********************************************************************************/

    private void webRtcMenuVisibility(WebRtcMenuStatus status) {
        // The action buttons show only when the menu is Folded and the network is active, while
        // the open control is hidden exactly when Folded.
        int allButtonVisibility = (status == WebRtcMenuStatus.Folded && NetworkUtils.INSTANCE.isNetworkActive()) ? View.VISIBLE : View.INVISIBLE;
        int openCtrlVisibility = status == WebRtcMenuStatus.Folded ? View.INVISIBLE : View.VISIBLE;

        // The branches pick one feature in priority order: WebRTC first, then live/VOD, then RTMP
        // if permitted and not in simple mode.
        if ((checkWebRtcAvailable() || checkLiveAndVodAvailable()) && status != WebRtcMenuStatus.Invisible) {
            if (isWebRtcAvailable) {
                binding.awsGroup.setVisibility(View.INVISIBLE);
                binding.webrtcCtlBtn.setVisibility(View.VISIBLE);
                if (!XacApplication.isSimpleMode)
                    binding.webrtcMenuBtnStyle2.setVisibility(openCtrlVisibility);
                binding.micBtn.setVisibility(allButtonVisibility);
                binding.speakerBtn.setVisibility(allButtonVisibility);
                binding.videoBtn.setVisibility(allButtonVisibility);
            } else if (isLiveAndVodAvailable) {
                binding.webrtcCtlBtn.setVisibility(View.VISIBLE);
                if (!XacApplication.isSimpleMode)
                    binding.webrtcMenuBtnStyle2.setVisibility(View.INVISIBLE);
                binding.awsMicBtn.setVisibility(View.INVISIBLE);
                binding.liveState.setVisibility(View.VISIBLE);
            } else if (Rtmp.Companion.getInstance().isRtmpPermisson() && !XacApplication.isSimpleMode) {
                binding.rtmpCtlBtn.setVisibility(View.VISIBLE);
            }

            // Brought to front so the WebRTC controls are not covered by other views.
            binding.webRtcGroup.bringToFront();
        } else {
            if (!XacApplication.isSimpleMode)
                binding.webRtcGroup.setVisibility(View.INVISIBLE);

            // When the static live flag is set, the aws group stays visible even though the menu
            // is otherwise hidden.
            if (!isLiveAndVodAvailableLived) {
                binding.awsGroup.setVisibility(View.INVISIBLE);
                binding.liveState.setVisibility(View.INVISIBLE);
                binding.awsMicBtn.setVisibility(View.INVISIBLE);
            }else{
                binding.awsGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * タッチ時間初期化
     */
    private void initVisibleTimer() {
        btnClrCnt = 0;
        // Marks the buttons as shown and restarts the count at zero.
        isBtnDsp = true;
    }

    /**
     * 撮影中に接続が切れた場合、再接続後に撮影を自動再開させる
     */
    private void restartRecordingOnCameraReConnected() {
        LogUtil.i("LiveViewActivity", "restartRecordingOnCameraReConnected!");
        // The 1 s delay runs the restart on the main thread after reconnection has settled.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTabs();

                // Defaults to 0 when no stop time was stored.
                restartTime = mPrefRecordingStop.getLong("countTime_key", 0L);
                binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);

                if(binding.ibuttonLock.getVisibility() == View.VISIBLE){
                    binding.ibuttonMovieOff.setVisibility(View.VISIBLE);
                }

                // A one-element array lets the inner runnable change the flag it shares with its
                // own reposting logic.
                boolean[] isKill = new boolean[1];
                isKill[0] = false;

                // 録画開始を待って録画停止情報をクリアする
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A private looper on a new thread polls every 500 ms until isRecording
                        // turns true, then clears the stop preferences and isDisconnectOnRecording
                        // once.
                        Looper.prepare();
                        Handler handler = new Handler(Looper.myLooper());
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                synchronized (this) {
                                    if (isRecording && !isKill[0]) {
                                        SharedPreferences.Editor mEditor = mPrefRecordingStop.edit();

                                        mEditor.clear();
                                        mEditor.apply();

                                        isDisconnectOnRecording = false;
                                        isKill[0] = true;
                                    } else {
                                        if (!isKill[0])
                                            handler.postDelayed(this, 500);
                                        else
                                            Looper.myLooper().quit();
                                    }
                                }
                            }

                        };
                        handler.post(runnable);
                        Looper.loop();
                    }

                });
                thread.start();

                // 録画を自動再開させる
                movieRecording();
            }
        }, 1000);
    }

    /**
     * バックグラウンドからの復帰後の自動録画再開
     */
    private void restartFromBackground() {
        // The flag is set before movieRecording is called so that the recording started here is
        // marked as a restart.
        isRestartedRecording = true;

        movieRecording();

        hideButton();
        setInvisiById(R.id.ibutton_movie_off);
        // Cleared after the restart so the next return from the background does not restart
        // recording again.
        isHomeOrBackOnRecording = false;
    }


    //***************************************************************************
    //**
    //** Inner-Class
    //**
    //***************************************************************************

    private enum WebRtcMenuStatus {
        /**
         * Folded shows the action buttons (when the network is active) and hides the open control;
         * Unfolded shows the open control but hides the action buttons; Invisible hides the WebRTC
         * group outside simple mode.
         */
        Folded, Unfolded, Invisible
    }
}
