/*
 * Acts as the launch screen: it starts OpenCV, migrates settings and aligns the stored connection
 * choice. It may check privacy-mask data, then gathers runtime permissions before sending the user
 * on. Control runs from onCreate through checkAndRequestPermissions and
 * onRequestPermissionsResult, with notifyPermissionDialog explaining anything still denied, into
 * handleRealmRebuildAndNavigation, which may rebuild the Realm database first. startMainActivity
 * shows the first-launch dialogs only while their "appsettings" keys are absent, and
 * moveToMainActivity picks the login or live-view screen. mMissPermissions and the application's
 * permission-display flag are the state shared across these steps.
 */
package com.dordeza.UVCCameraXacti.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity;
import com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskTargetRepository;
import com.dordeza.UVCCameraXacti.utils.ApplicationVersion;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.OpenCVLoaderManager;
import com.dordeza.UVCCameraXacti.utils.RealmDBRebuildManager;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.WebRtcPushNotificationInfo;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SplashActivity extends AppCompatActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = "SplashActivity";

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; a result with any
     * other code skips the removal loop but still reaches the final empty check.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Chosen below API 29, and also for API 29–30 where neither the API 31 nor the API 33 set
     * applies.
     */
    private static final String[] REQUIRED_PERMISSION_LIST_V2 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    /**
     * Chosen on API 31–32; adds BLUETOOTH_CONNECT to the storage-era set.
     */
    private static final String[] REQUIRED_PERMISSION_LIST_V2_FROM_API31 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    /**
     * Chosen on API 33 and above; drops the external-storage permissions and adds
     * POST_NOTIFICATIONS.
     */
    private static final String[] REQUIRED_PERMISSION_LIST_V2_FROM_API33 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    private static final String[] REQUIRED_PERMISSION_LIST_V2_FROM_API33_MDM = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
    };


    private static final String[] REQUIRED_PERMISSION_LIST_V2EXT = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    private static final String[] REQUIRED_PERMISSION_LIST_V1 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    private static final String[] REQUIRED_PERMISSION_LIST_V1_FROM_API31 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    private static final String[] REQUIRED_PERMISSION_LIST_V1_FROM_API33 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    /**
     * Only indexes 0 and 1 are compared in checkAndRequestPermissions; when the only missing
     * permissions are these location ones, no system prompt is made and notifyPermissionDialog is
     * shown instead.
     */
    private static final String[] IGNORED_PERMISSION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };



    /**
     * Permissions not yet granted: rebuilt from scratch by checkAndRequestPermissions, trimmed by
     * onRequestPermissionsResult and read by notifyPermissionDialog. Empty means navigation may
     * continue.
     */
    private List<String> mMissPermissions = new ArrayList<>();
    /**
     * Application object whose permission-display flag is set once the user acts on a permission
     * dialog, and is read by onPause and checkAndRequestPermissions.
     */
    XacApplication xac;

    @Override
    protected void onPause() {
        super.onPause();
        // Once the flag is set, for example after opening the system settings page, any pause
        // finishes this activity; onCreate clears the flag again on the next launch.
        if(xac.getIsDispPermission()){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG,"onCreate start");
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        xac = (XacApplication) getApplication();
        // Cleared so the first missing-permission prompt shows the explanation dialog and onPause
        // does not finish the activity early.
        xac.setIsDispPermission(false);

        setContentView(R.layout.activity_splash_transparent);

        // Back just closes the splash without navigating anywhere.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SplashActivity.this.finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(SplashActivity.this,backPressedCallback);

        SettingManager settingManger = new SettingManager(getApplicationContext());
        OpenCVLoaderManager opencvLoader = OpenCVLoaderManager.INSTANCE;
        PrivacyMaskTargetRepository repository = PrivacyMaskTargetRepository.INSTANCE;
        ApplicationVersion applicationVersion = ApplicationVersion.INSTANCE;

        // OpenCV is started before the privacy-mask repository is used; getIsInitialized later
        // decides whether updateSelectedItem runs.
        opencvLoader.initOpenCV();

        applicationVersion.settingsMigration(getApplicationContext());

        // Only when a connection setting already exists, the boolean "ConnectionMode" (default
        // true) is treated as authoritative and "connectsetting" is rewritten to match. For
        // example, ConnectionMode false with a stored Wired ordinal becomes the Wireless ordinal;
        // nothing is written when they already agree.
        if(getSharedPreferences("appsettings", MODE_PRIVATE).contains("connectsetting")){
            boolean updateFlag = getSharedPreferences("appsettings", MODE_PRIVATE).getBoolean("ConnectionMode",true);
            int number = getSharedPreferences("appsettings", MODE_PRIVATE).getInt("connectsetting",SettingManager.ConnectSettings.Wired.ordinal());

            if (updateFlag) {
                if(number != SettingManager.ConnectSettings.Wired.ordinal()) {
                    SharedPreferences.Editor editor = getSharedPreferences("appsettings",MODE_PRIVATE).edit();
                    editor.putInt("connectsetting", SettingManager.ConnectSettings.Wired.ordinal());
                    editor.apply();
                }
            }
            else {
                if(number != SettingManager.ConnectSettings.Wireless.ordinal()) {
                    SharedPreferences.Editor editor = getSharedPreferences("appsettings",MODE_PRIVATE).edit();
                    editor.putInt("connectsetting", SettingManager.ConnectSettings.Wireless.ordinal());
                    editor.apply();
                }
            }
        }

        // The data check runs once per install: both callbacks set the flag, so later launches
        // take the else branch. When saved data changed, the app restarts through restartApp
        // instead of continuing to permissions.
        if (!settingManger.isPrivacyMaskDataCheck()) {
            repository.checkDataTooBig(new PrivacyMaskTargetRepository.CheckDataCallback() {
                @Override
                public void onSaveDataChange() {
                    settingManger.setPrivacyMaskDataCheck(true);
                    restartApp();
                }

                @Override
                public void onCheckOK() {
                    settingManger.setPrivacyMaskDataCheck(true);
                    if (opencvLoader.getIsInitialized()) {
                        repository.updateSelectedItem();
                    }
                    // Permission dialogs and navigation use fragments and views, so they run on
                    // the UI thread whatever thread delivered this callback.
                    runOnUiThread(() -> {
                        if (SplashActivity.this.isVersionM()) {
                            checkAndRequestPermissions();
                        } else {
                            handleRealmRebuildAndNavigation();
                        }
                    });
                }
            });
        }
        else {
            // Same continuation as onCheckOK, run directly because no asynchronous check is
            // pending.
            if (opencvLoader.getIsInitialized()) {
                repository.updateSelectedItem();
            }
            if (this.isVersionM()) {
                this.checkAndRequestPermissions();
            } else {
                handleRealmRebuildAndNavigation();
            }
        }

        LogUtil.i(TAG,"onCreate end");
    }


    @Override
    protected void onStart() {
        LogUtil.i(TAG,"onStart");
        super.onStart();

    }

    @Override
    protected void onResume() {
        LogUtil.i(TAG,"onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG,"onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG,"onDestroy");
        super.onDestroy();
    }

    /**
     * Returns true unconditionally, so callers always take the permission-check path and the V2
     * family of lists.
     */
    private boolean isVersionM() {
        return true;
    }

    /**
     * True on API 29 (Q) and above.
     */
    private boolean isVersionQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Builds the missing list from the API-specific set, then picks one outcome. With nothing
     * missing it navigates; with only location missing it shows the settings dialog without a
     * system prompt. Otherwise it issues the system request, preceded on the first attempt by a
     * one-button explanation.
     */
    private void checkAndRequestPermissions() {
        mMissPermissions.clear();

        String RequiredPermissionList[];

        if(isVersionM()==false){
            RequiredPermissionList = REQUIRED_PERMISSION_LIST_V1;
        }
        else if (isVersionQ()==false) {
            RequiredPermissionList = REQUIRED_PERMISSION_LIST_V2;
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                RequiredPermissionList = REQUIRED_PERMISSION_LIST_V2_FROM_API33;
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                RequiredPermissionList = REQUIRED_PERMISSION_LIST_V2_FROM_API31;
            else
                RequiredPermissionList = REQUIRED_PERMISSION_LIST_V2;
        }

        // Counts how many missing entries are location permissions; both are in every list chosen
        // here, so it ranges from 0 to 2.
        int num_ignorePermissions = 0;
        for (String permission : RequiredPermissionList) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if ((permission == IGNORED_PERMISSION[0]) || (permission == IGNORED_PERMISSION[1]))
                    num_ignorePermissions++;
                mMissPermissions.add(permission);
            }
        }

        if (mMissPermissions.isEmpty()) {
            handleRealmRebuildAndNavigation();
        } else
        if(mMissPermissions.size() <= num_ignorePermissions){
            notifyPermissionDialog();
        } else {
            // Flag still false means this is the first attempt in this launch, so the request
            // waits until the explanation dialog returns OK.
            if(!xac.getIsDispPermission()) {

                ConfirmDialog confirmDialog = ConfirmDialog.Companion.create(
                        getString(R.string.permission_description_items),
                        "OK",
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION);

                confirmDialog.setCancelable(false);

                confirmDialog.setClickListener((confirmStatus) -> {
                    if(confirmStatus == ConfirmDialog.ConfirmStatus.OK){
                        ActivityCompat.requestPermissions(this,
                                mMissPermissions.toArray(new String[mMissPermissions.size()]),
                                REQUEST_CODE);
                    }
                });
                confirmDialog.show(getSupportFragmentManager(), "confirmPermissionDialog");
            } else {
                // Flag already set, so the system request is made directly with no explanation
                // dialog.
                ActivityCompat.requestPermissions(this,
                        mMissPermissions.toArray(new String[mMissPermissions.size()]),
                        REQUEST_CODE);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Walks the results and removes each resolved entry from mMissPermissions; the arrays
        // themselves are never changed. On API 31 and above, a denied FINE location counts as
        // resolved when COARSE is granted. So a user who grants only approximate location still
        // clears both entries.
        if (requestCode == REQUEST_CODE) {
            // The length of grantResults list is the Same as response list
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mMissPermissions.remove(permissions[i]);
                    } else if((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            && (Objects.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION))) {
                        mMissPermissions.remove(permissions[i]);
                    }
                }else {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mMissPermissions.remove(permissions[i]);
                    }
                }
            }
        }
        // Any remaining denial goes to notifyPermissionDialog rather than a new system prompt.
        if(mMissPermissions.isEmpty()){
            handleRealmRebuildAndNavigation();
        }
        else{
            notifyPermissionDialog();
        }
    }

    private void startMainActivity() {
        // A zero-delay post runs the check on a later pass of the calling thread's message loop,
        // after the current callback or dialog click has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both keys present means the first-launch dialogs are done; otherwise the
                // firmware agreement is shown, followed by the connection choice if
                // "connectsetting" is still missing.
                if(getSharedPreferences("appsettings", MODE_PRIVATE).contains("autoFwUpdateShowLicense") &&
                        getSharedPreferences("appsettings", MODE_PRIVATE).contains("connectsetting")){
                    moveToMainActivity();
                }
                else{
                    firstLaunchFwUpdateAgreement();
                }
            }
        }, 0);
    }

    /**
     * Removes backup and database files before rebuilding from inf files, under a non-cancelable
     * progress dialog, then continues to startMainActivity.
     */
    private void rebuildRealmWithStartMainActivity() {
        RealmDBRebuildManager.deleteAllBackupFiles();
        RealmDBRebuildManager.deleteRealmDatabaseFiles();

        SpotsDialog spotsDialog = new SpotsDialog(this, getString(R.string.ItemList_dialog_item_db_restoration_msg));
        spotsDialog.setCancelable(false);

        long startTime = System.currentTimeMillis();
        spotsDialog.show();
        // The title view is adjusted only after show(); the null check covers a layout without
        // that id.
        TextView SpotsDialogTitle = (TextView) spotsDialog.findViewById(R.id.dmax_spots_title);
        if (SpotsDialogTitle != null) {
            SpotsDialogTitle.setPadding(75,25,75,75);
            SpotsDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        RealmDBRebuildManager.rebuildDatabaseFromInfFiles(() -> {
            long endTime = System.currentTimeMillis();
            // The logged time covers only the rebuild itself, not the one-second delay that
            // follows.
            long elapsedTime = endTime - startTime;
            LogUtil.i(TAG, "Realm Database rebuild completed in " + elapsedTime + " ms.");

            // Posted to the main looper so dismissal and navigation run on the UI thread; the 1000
            // ms delay keeps the progress dialog up for a second after the rebuild completes.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (spotsDialog.isShowing()) {
                    spotsDialog.dismiss();
                }
                startMainActivity();
            }, 1000);
        });

    }

    private void moveToMainActivity() {
        // The login screen is used only when the auth state is AFTER_NEXT_SPECIFIED_TIME and
        // required login is enabled; every other case goes to LiveViewActivity.
        SettingManager settingManger = new SettingManager(XacApplication.context);

        // ログイン認証画面が有効の場合、その先の遷移先によっては挿入しない
        Class targetClass =
            AuthLoginStateHelper.getCurrentState() == AuthLoginStateHelper.AuthLoginState.AFTER_NEXT_SPECIFIED_TIME && settingManger.isRequiredLoginEnabled()
                ? LoginActivity.class
                : LiveViewActivity.class;

        Intent intent = new Intent(SplashActivity.this, targetClass);
        WebRtcPushNotificationInfo webRtcPushNotificationInfo = WebRtcPushNotificationInfo.INSTANCE;
        Intent fromIntent = getIntent();
        // Copies the live-support channel name and restart info from the launching intent, so data
        // from a push-notification launch reaches the next screen.
        webRtcPushNotificationInfo.putLiveSupportChannelNameToIntent(fromIntent, intent);
        webRtcPushNotificationInfo.putIsRestartInfoToIntent(fromIntent, intent);
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking
        // another; finishing afterwards keeps back navigation from returning to the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();

    }

    private void firstLaunchFwUpdateAgreement() {
        final ConfirmDialog confirmDialog;
        // The message joins several string resources and two links. Either button marks the
        // agreement as shown; only OK also turns on automatic firmware update.
        confirmDialog = ConfirmDialog.Companion.create(
                getString(R.string.settings_autofwup_first_note)+"\n"
                        +getString(R.string.settings_fwup_updating_note)+"\n"
                        +getString(R.string.settings_fwup_wifi_note)+"\n\n"
                        +getString(R.string.settings_fwup_tap_note_first)+"\n"
                        +"https://www.vendor.example/apps/firmware/index_for_mobile.html"+"\n\n"
                        +getString(R.string.settings_fwup_note_second)+"\n"
                        +"https://www.vendor.example/apps/firmware/releasenote.html",
                "OK",
                "Cancel");
        confirmDialog.setCancelable(false);

        confirmDialog.setClickListener((confirmStatus) -> {
            SharedPreferences.Editor editor = getSharedPreferences("appsettings", MODE_PRIVATE).edit();
            editor.putBoolean("autoFwUpdateShowLicense", true); //Keeps this agreement from being shown again
            editor.apply();
            if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {
                SettingManager settingManger = new SettingManager(this);
                settingManger.setAutoFwUpdate(true);
            }

            // The connection choice is asked only when no setting exists yet, so an existing user
            // who clears the agreement key skips it.
            if(!getSharedPreferences("appsettings", MODE_PRIVATE).contains("connectsetting")){
                firstConnection();
            }
            else {
                moveToMainActivity();
            }

        });
        confirmDialog.show(getSupportFragmentManager(),
                "firstLaunchFwUpdateAgreementFragment");
    }

    /**
     * OPTION_FIRST stores Wired with ConnectionMode true; any other status stores Wireless with
     * ConnectionMode false plus the "InitialString" marker. Both keys are written together so the
     * check in onCreate later finds them consistent.
     */
    private void firstConnection() {
        final ConfirmDialog confirmDialog;
        confirmDialog = ConfirmDialog.Companion.create(
                getString(R.string.liveview_dialog_title_wait_mode_change_msg),
                getString(R.string.liveview_dialog_title_wait_msg_select_wired),
                getString(R.string.liveview_dialog_title_wait_msg_select_wireless),
                null,
                null,
                ConfirmDialog.DialogType.TWO_OPTIONS_VERTICAL,
                -1L,
                "",
                getString(R.string.liveview_dialog_title_initial));
        confirmDialog.setCancelable(false);

        confirmDialog.setClickListener((confirmStatus) -> {
            SharedPreferences.Editor editor = getSharedPreferences("appsettings", MODE_PRIVATE).edit();
            if(confirmStatus == ConfirmDialog.ConfirmStatus.OPTION_FIRST){
                editor.putInt("connectsetting", SettingManager.ConnectSettings.Wired.ordinal());
                editor.putBoolean("ConnectionMode",true);
            }
            else {
                editor.putInt("connectsetting", SettingManager.ConnectSettings.Wireless.ordinal());
                editor.putBoolean("ConnectionMode",false);
                editor.putString("InitialString","1st");
            }
            editor.apply();
            moveToMainActivity();
        });
        confirmDialog.show(getSupportFragmentManager(),"confirmFirstConnection");
    }

    /**
     * Pairs each permission name (string) with the resource id of its description (value). The two
     * location permissions share one resource and the two storage permissions share another, which
     * is why notifyPermissionDialog merges them.
     */
    public enum PermissionArray
    {
        PCAMERA(R.string.permission_access_camera, Manifest.permission.CAMERA),
        PMICROPHONE(R.string.permission_access_microphone, Manifest.permission.RECORD_AUDIO),
        PFINELOCATION(R.string.permission_access_location, Manifest.permission.ACCESS_FINE_LOCATION),
        PCOARSELOCATION(R.string.permission_access_location, Manifest.permission.ACCESS_COARSE_LOCATION),
        PBLUETOOTH(R.string.permission_access_devices, Manifest.permission.BLUETOOTH_CONNECT),
        PWRITESTORAGE(R.string.permission_access_medias, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        PREADSTORAGE(R.string.permission_access_medias, Manifest.permission.READ_EXTERNAL_STORAGE),
        PNOTIFICATIONS(R.string.permission_access_notifications, Manifest.permission.POST_NOTIFICATIONS);

        private final int value;
        private final String string;

        private PermissionArray(int val, String str) {
            this.value = val;
            this.string = str;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return string;
        }

        /**
         * Linear search by resource id, returning the first match, so a shared id such as the
         * location one yields PFINELOCATION; returns null when no constant has that id.
         */
        public static PermissionArray fromInt(int i) {
            for (PermissionArray type : PermissionArray.values()) {
                if (type.getValue() == i) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Builds one indented line per missing category, listing location, storage and notifications
     * at most once each. count is the number of distinct categories listed; a missing permission
     * with no matching constant, such as CHANGE_WIFI_STATE, adds no line.
     */
    private void notifyPermissionDialog(){
        Boolean isPermissionLocation = false;
        Boolean isPermissionNotifications = false;
        Boolean isPermissionMedia = false;
        Integer count = 0;
        StringBuilder stracces = new StringBuilder("");

        for (int i=0; i<mMissPermissions.size(); i++) {
            if (mMissPermissions.get(i) == PermissionArray.PCAMERA.getString()) {
                stracces.append("\t" + getString(R.string.permission_access_camera) + "\n");
                count++;
            } else if (mMissPermissions.get(i) == PermissionArray.PMICROPHONE.getString()) {
                stracces.append("\t" + getString(R.string.permission_access_microphone) + "\n");
                count++;
            } else if ((mMissPermissions.get(i) == PermissionArray.PFINELOCATION.getString()) || (mMissPermissions.get(i) == PermissionArray.PCOARSELOCATION.getString())) {
                if (isPermissionLocation == false) {
                    stracces.append("\t" + getString(R.string.permission_access_location) + "\n");
                    isPermissionLocation = true;
                    count++;
                }
            } else if (mMissPermissions.get(i) == PermissionArray.PBLUETOOTH.getString()) {
                stracces.append("\t" + getString(R.string.permission_access_devices) + "\n");
                count++;
            } else if ((mMissPermissions.get(i) == PermissionArray.PWRITESTORAGE.getString()) || (mMissPermissions.get(i) == PermissionArray.PREADSTORAGE.getString())) {
                if (isPermissionMedia == false) {
                    stracces.append("\t" + getString(R.string.permission_access_medias) + "\n");
                    isPermissionMedia = true;
                    count++;
                }
            } else if (mMissPermissions.get(i) == PermissionArray.PNOTIFICATIONS.getString()) {
                if (isPermissionNotifications == false) {
                    stracces.append("\t" + getString(R.string.permission_access_notifications) + "\n");
                    isPermissionNotifications = true;
                    count++;
                }
            }
        }

        // Strict case: count is not 1 or 2, neither location nor notifications is missing, or
        // camera or microphone is missing, so only the settings button is offered. Otherwise the
        // user may also close and continue.
        // Example: missing [CAMERA] gives count 1 with no location or notifications, so strict.
        // Missing [FINE, COARSE] gives count 1 with location, so closable.
        if ((count.intValue() != 1 && count.intValue() != 2) || (!(isPermissionLocation || isPermissionNotifications))
                || mMissPermissions.contains(Manifest.permission.CAMERA) || mMissPermissions.contains(Manifest.permission.RECORD_AUDIO)) {
            StringBuilder sbuf = new StringBuilder(getString(R.string.permission_invalid_settings) + "\n\n");
            sbuf.append(stracces.toString());

            ConfirmDialog confirmDialog;
            confirmDialog = ConfirmDialog.Companion.create(
                    sbuf.toString(),
                    getString(R.string.permission_dialog_open_settings),
                    null,
                    null,
                    null,
                    ConfirmDialog.DialogType.ONE_OPTION);

            confirmDialog.setCancelable(false);

            confirmDialog.setClickListener((confirmStatus) -> {
                if(confirmStatus == ConfirmDialog.ConfirmStatus.OK){
                    // Set before leaving so onPause finishes this activity while the system
                    // settings page is open.
                    xac.setIsDispPermission(true);
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(settingsIntent);
                }

            });

            confirmDialog.show(getSupportFragmentManager(),"confirmPermissionDialog");

        }
        else {
            StringBuilder sbuff = new StringBuilder();
            // The heading matches which of location or notifications is missing; the else covers
            // location alone, because this branch needs at least one of the two.
            if (isPermissionLocation && isPermissionNotifications) {
                sbuff.append(getString(R.string.permission_invalid_location_notifications_setting) + "\n\n");
            } else if (isPermissionNotifications) {
                sbuff.append(getString(R.string.permission_invalid_notifications_setting) + "\n\n");
            } else {
                sbuff.append(getString(R.string.permission_invalid_location_setting) + "\n\n");
            }
            sbuff.append(stracces.toString());

            ConfirmDialog confirmDialog;
            confirmDialog = ConfirmDialog.Companion.create(
                    sbuff.toString(),
                    getString(R.string.permission_dialog_open_settings),
                    getString(R.string.permission_dialog_close),
                    null,
                    null,
                    ConfirmDialog.DialogType.TWO_OPTIONS);

            confirmDialog.setCancelable(false);

            confirmDialog.setClickListener((confirmStatus) -> {
                if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {
                    xac.setIsDispPermission(true);
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(settingsIntent);
                    // The splash closes right after the settings page opens, so returning to the
                    // app starts again from onCreate.
                    finish();
                } else if (confirmStatus == ConfirmDialog.ConfirmStatus.Cancel) {
                    // Close continues navigation without the listed permissions; setting the flag
                    // makes any later request in this launch skip the explanation dialog.
                    xac.setIsDispPermission(true);
                    handleRealmRebuildAndNavigation();
                }
            });

            confirmDialog.show(getSupportFragmentManager(), "confirmPermissionDialog");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void restartApp() {
        Context mContext = getApplicationContext();
        // RestartActivity is launched from the application context before this activity finishes,
        // so the restart does not depend on this activity staying alive.
        mContext.startActivity(RestartActivity.createIntent(mContext));
        finish();
    }

    /**
     * Both branches end in startMainActivity; the rebuild branch first shows the progress dialog
     * and adds the one-second delay.
     */
    private void handleRealmRebuildAndNavigation() {
        if (RealmDBRebuildManager.isNeedRealmRebuild()) {
            rebuildRealmWithStartMainActivity();
        } else {
            startMainActivity();
        }
    }
}
