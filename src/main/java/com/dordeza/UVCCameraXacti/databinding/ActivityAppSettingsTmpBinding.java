/*
 * Gives typed, non-null references to every view of the activity_app_settings_tmp layout, so
 * callers can reach each one without doing their own id lookups. A caller can inflate the layout
 * through either inflate method, or pass a tree that is already inflated to bind. Both paths end
 * in bind, which finds each view by id in a fixed order and then passes all of them to the private
 * constructor. Three entries are not single views but nested bindings built from included
 * subtrees: bottomBar, qrSafetyAlertMenu and xbpMenu. If any required view is absent, bind stops
 * at the first missing one and throws, so a returned object always has every field filled. All
 * fields are final and are set once, at construction.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

/**
 * Implements ViewBinding, whose one method, getRoot, here returns the top ConstraintLayout. The
 * constructor is private, so instances come only from bind, directly or through inflate. Nothing
 * can re-point the fields later, so to work with a newly inflated tree a caller must inflate or
 * bind again and use the new object.
 */
public final class ActivityAppSettingsTmpBinding implements ViewBinding {
    /**
     * Top of the bound tree and the value getRoot returns. Unlike the view fields it is private.
     * bind fills it with the same object it also passes as container, so both fields always refer
     * to one ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView announcementSettingsStyleTvTitle;

    @NonNull
    public final TextView autoFwUpdateTitle;

    @NonNull
    public final TextView autoFwUpdateWifiTitle;

    @NonNull
    public final TextView barcodeMemoryTimeTvTitle;

    /**
     * Holds a nested binding, not a view. bind finds the bottom_bar subtree, checks only that it
     * exists, and hands it to BottomBarBinding.bind. Views inside that subtree are therefore
     * reached through this object rather than through fields of this class.
     */
    @NonNull
    public final BottomBarBinding bottomBar;

    /**
     * First of a Content, Right and Title trio of TextViews. The same three-part pattern recurs
     * for connectsetting, controlStyle, gpssetting, micsetting, prefix, qrNum,
     * recordingStopNotification, safeMode, screenrotation, sleepMode, smartphoneCamera,
     * stoprecordtime, timezone and uistyle. Each member of a trio has its own id and its own
     * lookup in bind, so all three must exist or binding fails. The binding itself does not link
     * the three in any way.
     */
    @NonNull
    public final TextView connectCameraTvContent;

    @NonNull
    public final TextView connectCameraTvRight;

    @NonNull
    public final TextView connectCameraTvTitle;

    @NonNull
    public final TextView connectSupportTvTitle;

    @NonNull
    public final TextView connectsettingTvContent;

    @NonNull
    public final TextView connectsettingTvRight;

    @NonNull
    public final TextView connectsettingTvTitle;

    /**
     * Same object as rootView. bind fills it by casting the root itself rather than by an id
     * lookup, so it can never be reported missing. If the root is not a ConstraintLayout, that
     * cast throws ClassCastException before any later lookup runs.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView controlStyleTvContent;

    @NonNull
    public final TextView controlStyleTvRight;

    @NonNull
    public final TextView controlStyleTvTitle;

    /**
     * Declared as plain View, so without a cast only the View API is available here, such as
     * visibility, background and layout parameters. divider2 is typed the same way. bind accepts
     * any view class under these ids.
     */
    @NonNull
    public final View divider1;

    @NonNull
    public final View divider2;

    @NonNull
    public final TextView gpssettingTvContent;

    @NonNull
    public final TextView gpssettingTvRight;

    @NonNull
    public final TextView gpssettingTvTitle;

    @NonNull
    public final RelativeLayout layoutAnnouncementSettingsStyle;

    @NonNull
    public final LinearLayout layoutAppSettings;

    @NonNull
    public final LinearLayout layoutAppSettingsList;

    @NonNull
    public final TextView layoutAutoDeleteTvTitle;

    /**
     * A LinearLayout group reference. Like the other layout and rlayout fields, it points at a
     * container in the tree. Setting its visibility to GONE or INVISIBLE also stops its children
     * from being drawn, whatever their own visibility is.
     */
    @NonNull
    public final LinearLayout layoutAutoFwUpdatLiner;

    @NonNull
    public final TextView layoutAutoRecTvTitle;

    @NonNull
    public final TextView layoutAutoUploadTvTitle;

    @NonNull
    public final TextView layoutBarcodeResultNotifyTvTitle;

    @NonNull
    public final LinearLayout layoutBarcodeSettingsList;

    @NonNull
    public final TextView layoutCameraFwUpTitle;

    @NonNull
    public final LinearLayout layoutCameraSettings;

    @NonNull
    public final LinearLayout layoutConnectLiner;

    @NonNull
    public final LinearLayout layoutConnectSettings;

    @NonNull
    public final RelativeLayout layoutControlStyle;

    @NonNull
    public final LinearLayout layoutFwUpSettings;

    @NonNull
    public final RelativeLayout layoutNotificationSettingsStyle;

    @NonNull
    public final TextView layoutOneTouchUploadTvTitle;

    @NonNull
    public final LinearLayout layoutOverlay;

    @NonNull
    public final LinearLayout layoutOverlayList;

    @NonNull
    public final TextView layoutOverlayShowTvTitle;

    @NonNull
    public final LinearLayout layoutRecordSettings;

    @NonNull
    public final LinearLayout layoutRecordSettingsList;

    /**
     * Row containers such as this RelativeLayout are separate views from the TextViews named after
     * them. bind finds the row and each TextView independently, by id searched from the root, not
     * by walking from a row down to its children.
     */
    @NonNull
    public final RelativeLayout layoutSleepMode;

    @NonNull
    public final RelativeLayout layoutSmartphoneCameraMask;

    @NonNull
    public final TextView micsettingTvContent;

    @NonNull
    public final TextView micsettingTvRight;

    @NonNull
    public final TextView micsettingTvTitle;

    @NonNull
    public final TextView notificationSettingsStyleTvTitle;

    /**
     * The overlay rows use Content, Title and TvRight suffixes for color, format, point and
     * string. These are twelve distinct TextViews with twelve ids, and each is checked on its own
     * in bind.
     */
    @NonNull
    public final TextView overlayColorContent;

    @NonNull
    public final TextView overlayColorTitle;

    @NonNull
    public final TextView overlayColorTvRight;

    @NonNull
    public final TextView overlayFormatContent;

    @NonNull
    public final TextView overlayFormatTitle;

    @NonNull
    public final TextView overlayFormatTvRight;

    @NonNull
    public final TextView overlayPointContent;

    @NonNull
    public final TextView overlayPointTitle;

    @NonNull
    public final TextView overlayPointTvRight;

    @NonNull
    public final TextView overlayStringContent;

    @NonNull
    public final TextView overlayStringTitle;

    @NonNull
    public final TextView overlayStringTvRight;

    @NonNull
    public final TextView prefixTvContent;

    @NonNull
    public final TextView prefixTvRight;

    @NonNull
    public final TextView prefixTvTitle;

    @NonNull
    public final TextView qrNumTvContent;

    @NonNull
    public final TextView qrNumTvRight;

    @NonNull
    public final TextView qrNumTvTitle;

    /**
     * Another nested binding. bind finds the qr_safety_alert_menu subtree and passes it to
     * LayoutQrSafetyAlertSettingBinding.bind, so the views under that include are reached through
     * this object.
     */
    @NonNull
    public final LayoutQrSafetyAlertSettingBinding qrSafetyAlertMenu;

    @NonNull
    public final TextView recordingStopNotificationTvContent;

    @NonNull
    public final TextView recordingStopNotificationTvRight;

    @NonNull
    public final TextView recordingStopNotificationTvTitle;

    /**
     * Connected to swAutoDelete and layoutAutoDeleteTvTitle by name only. The binding ties none of
     * them together, and each is an independent reference found by its own id.
     */
    @NonNull
    public final RelativeLayout rlayoutAutoDelete;

    @NonNull
    public final RelativeLayout rlayoutAutoFwUpdate;

    @NonNull
    public final RelativeLayout rlayoutAutoFwUpdateWifi;

    @NonNull
    public final RelativeLayout rlayoutAutoRec;

    @NonNull
    public final RelativeLayout rlayoutAutoUpload;

    @NonNull
    public final RelativeLayout rlayoutBarcodeMemoryTime;

    @NonNull
    public final RelativeLayout rlayoutBarcodeResultNotify;

    /**
     * Typed LinearLayout, although the neighbouring rlayout fields are RelativeLayout. bind looks
     * it up with the same type, so changing the view class in the layout means changing both this
     * declaration and its lookup in bind.
     */
    @NonNull
    public final LinearLayout rlayoutBarcodeSettings;

    @NonNull
    public final RelativeLayout rlayoutConnectCamera;

    @NonNull
    public final RelativeLayout rlayoutConnectSupport;

    @NonNull
    public final RelativeLayout rlayoutConnectsetting;

    @NonNull
    public final RelativeLayout rlayoutGpssetting;

    @NonNull
    public final RelativeLayout rlayoutMicsetting;

    @NonNull
    public final RelativeLayout rlayoutOneTouchUpload;

    @NonNull
    public final RelativeLayout rlayoutOverlayColor;

    @NonNull
    public final RelativeLayout rlayoutOverlayFormat;

    @NonNull
    public final RelativeLayout rlayoutOverlayPoint;

    @NonNull
    public final RelativeLayout rlayoutOverlayShow;

    @NonNull
    public final RelativeLayout rlayoutOverlayString;

    @NonNull
    public final RelativeLayout rlayoutPrefixSetting;

    @NonNull
    public final RelativeLayout rlayoutRecordingStopNotification;

    @NonNull
    public final RelativeLayout rlayoutSafeMode;

    @NonNull
    public final RelativeLayout rlayoutScreenrotation;

    @NonNull
    public final RelativeLayout rlayoutStoprecordtime;

    @NonNull
    public final RelativeLayout rlayoutTimezoneSetting;

    @NonNull
    public final RelativeLayout rlayoutUistyle;

    @NonNull
    public final RelativeLayout rlayoutWebSocketUrlSetting;

    @NonNull
    public final TextView safeModeTvContent;

    @NonNull
    public final TextView safeModeTvRight;

    @NonNull
    public final TextView safeModeTvTitle;

    @NonNull
    public final TextView screenrotationTvContent;

    @NonNull
    public final TextView screenrotationTvRight;

    @NonNull
    public final TextView screenrotationTvTitle;

    @NonNull
    public final TextView sleepModeTvContent;

    @NonNull
    public final TextView sleepModeTvRight;

    @NonNull
    public final TextView sleepModeTvTitle;

    @NonNull
    public final TextView smartphoneCameraTvContent;

    @NonNull
    public final TextView smartphoneCameraTvRight;

    @NonNull
    public final TextView smartphoneCameraTvTitle;

    @NonNull
    public final TextView stoprecordtimeTvContent;

    @NonNull
    public final TextView stoprecordtimeTvRight;

    @NonNull
    public final TextView stoprecordtimeTvTitle;

    /**
     * SwitchCompat fields carry a checked state through isChecked and setChecked, and take an
     * OnCheckedChangeListener inherited from CompoundButton. This class neither reads nor writes
     * that state, so each switch starts with whatever the layout gives it until other code sets
     * it.
     */
    @NonNull
    public final SwitchCompat swAnnouncementSettings;

    @NonNull
    public final SwitchCompat swAutoDelete;

    @NonNull
    public final SwitchCompat swAutoFwUpdate;

    @NonNull
    public final SwitchCompat swAutoFwUpdateWifi;

    @NonNull
    public final SwitchCompat swAutoRec;

    @NonNull
    public final SwitchCompat swAutoUpload;

    /**
     * A TextView, not a SwitchCompat, so this field exposes no checked state; only text, click and
     * other TextView features apply. swRestartApplication is typed the same way.
     */
    @NonNull
    public final TextView swCheckUpdate;

    @NonNull
    public final SwitchCompat swConnectSupport;

    @NonNull
    public final SwitchCompat swNotificationSettings;

    @NonNull
    public final SwitchCompat swOneTouchUpload;

    @NonNull
    public final SwitchCompat swOverlayShow;

    @NonNull
    public final SwitchCompat swQrMode;

    @NonNull
    public final SwitchCompat swQrResult;

    @NonNull
    public final TextView swRestartApplication;

    @NonNull
    public final TextView timezoneTvContent;

    @NonNull
    public final TextView timezoneTvRight;

    @NonNull
    public final TextView timezoneTvTitle;

    /**
     * The androidx.appcompat Toolbar, not android.widget.Toolbar. This is the type that
     * AppCompatActivity.setSupportActionBar accepts. The lookup in bind fails with
     * ClassCastException if the layout holds the framework class under this id.
     */
    @NonNull
    public final Toolbar toolbarAppSettings;

    /**
     * Typed LinearLayout, so it has no setText. Any text in it belongs to its children, which this
     * binding does not reference.
     */
    @NonNull
    public final LinearLayout toolbarNavText;

    @NonNull
    public final TextView twDeleteAllUserData;

    @NonNull
    public final TextView twInitAllAppPrefs;

    @NonNull
    public final TextView uistyleTvContent;

    @NonNull
    public final TextView uistyleTvRight;

    @NonNull
    public final TextView uistyleTvTitle;

    /**
     * Nested binding for the included xbp_menu subtree, built by LayoutXbpSettingBinding.bind. It
     * is the last view that bind looks up.
     */
    @NonNull
    public final LayoutXbpSettingBinding xbpMenu;

    /**
     * Called only by bind, after bind has already checked every argument for null; the constructor
     * itself performs no checks and only stores values. Each parameter matches the field of the
     * same name and type, and the three included layouts arrive as their binding objects rather
     * than raw views.
     */
    private ActivityAppSettingsTmpBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView announcementSettingsStyleTvTitle, @NonNull TextView autoFwUpdateTitle,
            @NonNull TextView autoFwUpdateWifiTitle, @NonNull TextView barcodeMemoryTimeTvTitle,
            @NonNull BottomBarBinding bottomBar, @NonNull TextView connectCameraTvContent,
            @NonNull TextView connectCameraTvRight, @NonNull TextView connectCameraTvTitle,
            @NonNull TextView connectSupportTvTitle, @NonNull TextView connectsettingTvContent,
            @NonNull TextView connectsettingTvRight, @NonNull TextView connectsettingTvTitle,
            @NonNull ConstraintLayout container, @NonNull TextView controlStyleTvContent,
            @NonNull TextView controlStyleTvRight, @NonNull TextView controlStyleTvTitle,
            @NonNull View divider1, @NonNull View divider2, @NonNull TextView gpssettingTvContent,
            @NonNull TextView gpssettingTvRight, @NonNull TextView gpssettingTvTitle,
            @NonNull RelativeLayout layoutAnnouncementSettingsStyle, @NonNull LinearLayout layoutAppSettings,
            @NonNull LinearLayout layoutAppSettingsList, @NonNull TextView layoutAutoDeleteTvTitle,
            @NonNull LinearLayout layoutAutoFwUpdatLiner, @NonNull TextView layoutAutoRecTvTitle,
            @NonNull TextView layoutAutoUploadTvTitle, @NonNull TextView layoutBarcodeResultNotifyTvTitle,
            @NonNull LinearLayout layoutBarcodeSettingsList, @NonNull TextView layoutCameraFwUpTitle,
            @NonNull LinearLayout layoutCameraSettings, @NonNull LinearLayout layoutConnectLiner,
            @NonNull LinearLayout layoutConnectSettings, @NonNull RelativeLayout layoutControlStyle,
            @NonNull LinearLayout layoutFwUpSettings,
            @NonNull RelativeLayout layoutNotificationSettingsStyle,
            @NonNull TextView layoutOneTouchUploadTvTitle, @NonNull LinearLayout layoutOverlay,
            @NonNull LinearLayout layoutOverlayList, @NonNull TextView layoutOverlayShowTvTitle,
            @NonNull LinearLayout layoutRecordSettings, @NonNull LinearLayout layoutRecordSettingsList,
            @NonNull RelativeLayout layoutSleepMode, @NonNull RelativeLayout layoutSmartphoneCameraMask,
            @NonNull TextView micsettingTvContent, @NonNull TextView micsettingTvRight,
            @NonNull TextView micsettingTvTitle, @NonNull TextView notificationSettingsStyleTvTitle,
            @NonNull TextView overlayColorContent, @NonNull TextView overlayColorTitle,
            @NonNull TextView overlayColorTvRight, @NonNull TextView overlayFormatContent,
            @NonNull TextView overlayFormatTitle, @NonNull TextView overlayFormatTvRight,
            @NonNull TextView overlayPointContent, @NonNull TextView overlayPointTitle,
            @NonNull TextView overlayPointTvRight, @NonNull TextView overlayStringContent,
            @NonNull TextView overlayStringTitle, @NonNull TextView overlayStringTvRight,
            @NonNull TextView prefixTvContent, @NonNull TextView prefixTvRight,
            @NonNull TextView prefixTvTitle, @NonNull TextView qrNumTvContent,
            @NonNull TextView qrNumTvRight, @NonNull TextView qrNumTvTitle,
            @NonNull LayoutQrSafetyAlertSettingBinding qrSafetyAlertMenu,
            @NonNull TextView recordingStopNotificationTvContent,
            @NonNull TextView recordingStopNotificationTvRight,
            @NonNull TextView recordingStopNotificationTvTitle,
            @NonNull RelativeLayout rlayoutAutoDelete, @NonNull RelativeLayout rlayoutAutoFwUpdate,
            @NonNull RelativeLayout rlayoutAutoFwUpdateWifi, @NonNull RelativeLayout rlayoutAutoRec,
            @NonNull RelativeLayout rlayoutAutoUpload, @NonNull RelativeLayout rlayoutBarcodeMemoryTime,
            @NonNull RelativeLayout rlayoutBarcodeResultNotify,
            @NonNull LinearLayout rlayoutBarcodeSettings, @NonNull RelativeLayout rlayoutConnectCamera,
            @NonNull RelativeLayout rlayoutConnectSupport, @NonNull RelativeLayout rlayoutConnectsetting,
            @NonNull RelativeLayout rlayoutGpssetting, @NonNull RelativeLayout rlayoutMicsetting,
            @NonNull RelativeLayout rlayoutOneTouchUpload, @NonNull RelativeLayout rlayoutOverlayColor,
            @NonNull RelativeLayout rlayoutOverlayFormat, @NonNull RelativeLayout rlayoutOverlayPoint,
            @NonNull RelativeLayout rlayoutOverlayShow, @NonNull RelativeLayout rlayoutOverlayString,
            @NonNull RelativeLayout rlayoutPrefixSetting,
            @NonNull RelativeLayout rlayoutRecordingStopNotification,
            @NonNull RelativeLayout rlayoutSafeMode, @NonNull RelativeLayout rlayoutScreenrotation,
            @NonNull RelativeLayout rlayoutStoprecordtime, @NonNull RelativeLayout rlayoutTimezoneSetting,
            @NonNull RelativeLayout rlayoutUistyle,
            @NonNull RelativeLayout rlayoutWebSocketUrlSetting, @NonNull TextView safeModeTvContent,
            @NonNull TextView safeModeTvRight, @NonNull TextView safeModeTvTitle,
            @NonNull TextView screenrotationTvContent, @NonNull TextView screenrotationTvRight,
            @NonNull TextView screenrotationTvTitle, @NonNull TextView sleepModeTvContent,
            @NonNull TextView sleepModeTvRight, @NonNull TextView sleepModeTvTitle,
            @NonNull TextView smartphoneCameraTvContent, @NonNull TextView smartphoneCameraTvRight,
            @NonNull TextView smartphoneCameraTvTitle, @NonNull TextView stoprecordtimeTvContent,
            @NonNull TextView stoprecordtimeTvRight, @NonNull TextView stoprecordtimeTvTitle,
            @NonNull SwitchCompat swAnnouncementSettings, @NonNull SwitchCompat swAutoDelete,
            @NonNull SwitchCompat swAutoFwUpdate, @NonNull SwitchCompat swAutoFwUpdateWifi,
            @NonNull SwitchCompat swAutoRec, @NonNull SwitchCompat swAutoUpload,
            @NonNull TextView swCheckUpdate, @NonNull SwitchCompat swConnectSupport,
            @NonNull SwitchCompat swNotificationSettings, @NonNull SwitchCompat swOneTouchUpload,
            @NonNull SwitchCompat swOverlayShow, @NonNull SwitchCompat swQrMode,
            @NonNull SwitchCompat swQrResult, @NonNull TextView swRestartApplication,
            @NonNull TextView timezoneTvContent, @NonNull TextView timezoneTvRight,
            @NonNull TextView timezoneTvTitle, @NonNull Toolbar toolbarAppSettings,
            @NonNull LinearLayout toolbarNavText, @NonNull TextView twDeleteAllUserData,
            @NonNull TextView twInitAllAppPrefs, @NonNull TextView uistyleTvContent,
            @NonNull TextView uistyleTvRight, @NonNull TextView uistyleTvTitle,
            @NonNull LayoutXbpSettingBinding xbpMenu) {
        // The only private field. Outside code reaches it through getRoot.
        this.rootView = rootView;
        this.announcementSettingsStyleTvTitle = announcementSettingsStyleTvTitle;
        this.autoFwUpdateTitle = autoFwUpdateTitle;
        this.autoFwUpdateWifiTitle = autoFwUpdateWifiTitle;
        this.barcodeMemoryTimeTvTitle = barcodeMemoryTimeTvTitle;
        // Stores the nested binding that bind built from the bottom_bar subtree, not the raw
        // included view.
        this.bottomBar = bottomBar;
        this.connectCameraTvContent = connectCameraTvContent;
        this.connectCameraTvRight = connectCameraTvRight;
        this.connectCameraTvTitle = connectCameraTvTitle;
        this.connectSupportTvTitle = connectSupportTvTitle;
        this.connectsettingTvContent = connectsettingTvContent;
        this.connectsettingTvRight = connectsettingTvRight;
        this.connectsettingTvTitle = connectsettingTvTitle;
        // In every instance bind creates, this receives the same object as rootView, so container
        // and getRoot() are interchangeable.
        this.container = container;
        this.controlStyleTvContent = controlStyleTvContent;
        this.controlStyleTvRight = controlStyleTvRight;
        this.controlStyleTvTitle = controlStyleTvTitle;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.gpssettingTvContent = gpssettingTvContent;
        this.gpssettingTvRight = gpssettingTvRight;
        this.gpssettingTvTitle = gpssettingTvTitle;
        this.layoutAnnouncementSettingsStyle = layoutAnnouncementSettingsStyle;
        this.layoutAppSettings = layoutAppSettings;
        this.layoutAppSettingsList = layoutAppSettingsList;
        this.layoutAutoDeleteTvTitle = layoutAutoDeleteTvTitle;
        this.layoutAutoFwUpdatLiner = layoutAutoFwUpdatLiner;
        this.layoutAutoRecTvTitle = layoutAutoRecTvTitle;
        this.layoutAutoUploadTvTitle = layoutAutoUploadTvTitle;
        this.layoutBarcodeResultNotifyTvTitle = layoutBarcodeResultNotifyTvTitle;
        this.layoutBarcodeSettingsList = layoutBarcodeSettingsList;
        this.layoutCameraFwUpTitle = layoutCameraFwUpTitle;
        this.layoutCameraSettings = layoutCameraSettings;
        this.layoutConnectLiner = layoutConnectLiner;
        this.layoutConnectSettings = layoutConnectSettings;
        this.layoutControlStyle = layoutControlStyle;
        this.layoutFwUpSettings = layoutFwUpSettings;
        this.layoutNotificationSettingsStyle = layoutNotificationSettingsStyle;
        this.layoutOneTouchUploadTvTitle = layoutOneTouchUploadTvTitle;
        this.layoutOverlay = layoutOverlay;
        this.layoutOverlayList = layoutOverlayList;
        this.layoutOverlayShowTvTitle = layoutOverlayShowTvTitle;
        this.layoutRecordSettings = layoutRecordSettings;
        this.layoutRecordSettingsList = layoutRecordSettingsList;
        this.layoutSleepMode = layoutSleepMode;
        this.layoutSmartphoneCameraMask = layoutSmartphoneCameraMask;
        this.micsettingTvContent = micsettingTvContent;
        this.micsettingTvRight = micsettingTvRight;
        this.micsettingTvTitle = micsettingTvTitle;
        this.notificationSettingsStyleTvTitle = notificationSettingsStyleTvTitle;
        this.overlayColorContent = overlayColorContent;
        this.overlayColorTitle = overlayColorTitle;
        this.overlayColorTvRight = overlayColorTvRight;
        this.overlayFormatContent = overlayFormatContent;
        this.overlayFormatTitle = overlayFormatTitle;
        this.overlayFormatTvRight = overlayFormatTvRight;
        this.overlayPointContent = overlayPointContent;
        this.overlayPointTitle = overlayPointTitle;
        this.overlayPointTvRight = overlayPointTvRight;
        this.overlayStringContent = overlayStringContent;
        this.overlayStringTitle = overlayStringTitle;
        this.overlayStringTvRight = overlayStringTvRight;
        this.prefixTvContent = prefixTvContent;
        this.prefixTvRight = prefixTvRight;
        this.prefixTvTitle = prefixTvTitle;
        this.qrNumTvContent = qrNumTvContent;
        this.qrNumTvRight = qrNumTvRight;
        this.qrNumTvTitle = qrNumTvTitle;
        // Like bottomBar, this stores a binding object rather than the included view, so code
        // reaches that subtree's views through it.
        this.qrSafetyAlertMenu = qrSafetyAlertMenu;
        this.recordingStopNotificationTvContent = recordingStopNotificationTvContent;
        this.recordingStopNotificationTvRight = recordingStopNotificationTvRight;
        this.recordingStopNotificationTvTitle = recordingStopNotificationTvTitle;
        this.rlayoutAutoDelete = rlayoutAutoDelete;
        this.rlayoutAutoFwUpdate = rlayoutAutoFwUpdate;
        this.rlayoutAutoFwUpdateWifi = rlayoutAutoFwUpdateWifi;
        this.rlayoutAutoRec = rlayoutAutoRec;
        this.rlayoutAutoUpload = rlayoutAutoUpload;
        this.rlayoutBarcodeMemoryTime = rlayoutBarcodeMemoryTime;
        this.rlayoutBarcodeResultNotify = rlayoutBarcodeResultNotify;
        this.rlayoutBarcodeSettings = rlayoutBarcodeSettings;
        this.rlayoutConnectCamera = rlayoutConnectCamera;
        this.rlayoutConnectSupport = rlayoutConnectSupport;
        this.rlayoutConnectsetting = rlayoutConnectsetting;
        this.rlayoutGpssetting = rlayoutGpssetting;
        this.rlayoutMicsetting = rlayoutMicsetting;
        this.rlayoutOneTouchUpload = rlayoutOneTouchUpload;
        this.rlayoutOverlayColor = rlayoutOverlayColor;
        this.rlayoutOverlayFormat = rlayoutOverlayFormat;
        this.rlayoutOverlayPoint = rlayoutOverlayPoint;
        this.rlayoutOverlayShow = rlayoutOverlayShow;
        this.rlayoutOverlayString = rlayoutOverlayString;
        this.rlayoutPrefixSetting = rlayoutPrefixSetting;
        this.rlayoutRecordingStopNotification = rlayoutRecordingStopNotification;
        this.rlayoutSafeMode = rlayoutSafeMode;
        this.rlayoutScreenrotation = rlayoutScreenrotation;
        this.rlayoutStoprecordtime = rlayoutStoprecordtime;
        this.rlayoutTimezoneSetting = rlayoutTimezoneSetting;
        this.rlayoutUistyle = rlayoutUistyle;
        this.rlayoutWebSocketUrlSetting = rlayoutWebSocketUrlSetting;
        this.safeModeTvContent = safeModeTvContent;
        this.safeModeTvRight = safeModeTvRight;
        this.safeModeTvTitle = safeModeTvTitle;
        this.screenrotationTvContent = screenrotationTvContent;
        this.screenrotationTvRight = screenrotationTvRight;
        this.screenrotationTvTitle = screenrotationTvTitle;
        this.sleepModeTvContent = sleepModeTvContent;
        this.sleepModeTvRight = sleepModeTvRight;
        this.sleepModeTvTitle = sleepModeTvTitle;
        this.smartphoneCameraTvContent = smartphoneCameraTvContent;
        this.smartphoneCameraTvRight = smartphoneCameraTvRight;
        this.smartphoneCameraTvTitle = smartphoneCameraTvTitle;
        this.stoprecordtimeTvContent = stoprecordtimeTvContent;
        this.stoprecordtimeTvRight = stoprecordtimeTvRight;
        this.stoprecordtimeTvTitle = stoprecordtimeTvTitle;
        this.swAnnouncementSettings = swAnnouncementSettings;
        this.swAutoDelete = swAutoDelete;
        this.swAutoFwUpdate = swAutoFwUpdate;
        this.swAutoFwUpdateWifi = swAutoFwUpdateWifi;
        this.swAutoRec = swAutoRec;
        this.swAutoUpload = swAutoUpload;
        this.swCheckUpdate = swCheckUpdate;
        this.swConnectSupport = swConnectSupport;
        this.swNotificationSettings = swNotificationSettings;
        this.swOneTouchUpload = swOneTouchUpload;
        this.swOverlayShow = swOverlayShow;
        this.swQrMode = swQrMode;
        this.swQrResult = swQrResult;
        this.swRestartApplication = swRestartApplication;
        this.timezoneTvContent = timezoneTvContent;
        this.timezoneTvRight = timezoneTvRight;
        this.timezoneTvTitle = timezoneTvTitle;
        this.toolbarAppSettings = toolbarAppSettings;
        this.toolbarNavText = toolbarNavText;
        this.twDeleteAllUserData = twDeleteAllUserData;
        this.twInitAllAppPrefs = twInitAllAppPrefs;
        this.uistyleTvContent = uistyleTvContent;
        this.uistyleTvRight = uistyleTvRight;
        this.uistyleTvTitle = uistyleTvTitle;
        // Every field is assigned exactly once, here, and the class has no other writes, so a
        // binding always describes the single tree it was built from.
        this.xbpMenu = xbpMenu;
    }

    /**
     * Returns the ConstraintLayout stored at construction. The covariant return type lets callers
     * use ConstraintLayout methods without a cast. Repeated calls return the same object.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for the three-argument form with no parent and no attaching. The result is
     * detached, and the caller decides where getRoot goes. Because no parent is given, the root's
     * layout_ attributes are not turned into layout parameters.
     */
    @NonNull
    public static ActivityAppSettingsTmpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and binds it in one step. parent may be null only when attachToParent is
     * false. getRoot returns the freshly inflated root whether or not it was attached.
     */
    @NonNull
    public static ActivityAppSettingsTmpBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater turn the root's layout_ attributes into layout
        // parameters suited to that parent. Passing false for attaching keeps the inflater from
        // adding the view itself; attaching is done by hand just below.
        View root = inflater.inflate(R.layout.activity_app_settings_tmp, parent, false);
        // Attaching happens before bind runs. If bind then throws for a missing view, the inflated
        // tree has already been added to parent. When this flag is true, parent must be non-null,
        // because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Every way of creating a binding ends in bind, so the inflate methods give the same
        // missing-view guarantee as calling bind directly.
        return bind(root);
    }

    /**
     * Builds a binding for a tree that is already inflated. Views are looked up one at a time, in
     * the fixed order below, into locals of the declared types. The first absent view ends the
     * labeled block and the method throws; getting through every lookup builds the object.
     * rootView must itself be a ConstraintLayout and must contain every id listed. Each of the
     * three included subtrees is handed to its own binding's bind as soon as it is found.
     */
    @NonNull
    public static ActivityAppSettingsTmpBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first view that is missing.
        int id;
        // A labeled block lets every failed lookup jump to the shared error code after it using
        // break. The block's last statement is a return, so the code after the block runs only
        // after a break.
        missingId: {
            // id is overwritten before each lookup, so when a lookup fails, id still holds the id
            // that was just searched. Example: if announcement_settings_style_tv_title is found
            // but auto_fw_update_title is not, the second check breaks with id set to
            // auto_fw_update_title's resource. The error message then names that view, and no
            // later view is searched.
            id = R.id.announcement_settings_style_tv_title;
            // findChildViewById is generic, so its result is cast to TextView on assignment. A
            // view that exists under this id but is not a TextView raises ClassCastException here,
            // instead of being reported as missing.
            TextView announcementSettingsStyleTvTitle = ViewBindings.findChildViewById(rootView, id);
            // A null result means no view with this id was found under rootView. At this point
            // only locals exist, so breaking out leaves no partly built binding behind.
            if (announcementSettingsStyleTvTitle == null) {
                break missingId;
            }

            id = R.id.auto_fw_update_title;
            TextView autoFwUpdateTitle = ViewBindings.findChildViewById(rootView, id);
            if (autoFwUpdateTitle == null) {
                break missingId;
            }

            id = R.id.auto_fw_update_wifi_title;
            TextView autoFwUpdateWifiTitle = ViewBindings.findChildViewById(rootView, id);
            if (autoFwUpdateWifiTitle == null) {
                break missingId;
            }

            id = R.id.barcode_memory_time_tv_title;
            TextView barcodeMemoryTimeTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (barcodeMemoryTimeTvTitle == null) {
                break missingId;
            }

            // The included bottom_bar subtree is fetched as a plain View, because at this step
            // only its presence is checked. Its own binding then resolves the views inside it.
            id = R.id.bottom_bar;
            View bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }
            // Runs as soon as bottom_bar is found, before the remaining lookups. A failure inside
            // BottomBarBinding.bind therefore surfaces before any later missing view of this
            // layout could be reported. Nothing in this method catches what it throws.
            BottomBarBinding bindingBottomBar = BottomBarBinding.bind(bottomBar);

            id = R.id.connect_camera_tv_content;
            TextView connectCameraTvContent = ViewBindings.findChildViewById(rootView, id);
            if (connectCameraTvContent == null) {
                break missingId;
            }

            id = R.id.connect_camera_tv_right;
            TextView connectCameraTvRight = ViewBindings.findChildViewById(rootView, id);
            if (connectCameraTvRight == null) {
                break missingId;
            }

            id = R.id.connect_camera_tv_title;
            TextView connectCameraTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (connectCameraTvTitle == null) {
                break missingId;
            }

            id = R.id.connect_support_tv_title;
            TextView connectSupportTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (connectSupportTvTitle == null) {
                break missingId;
            }

            id = R.id.connectsetting_tv_content;
            TextView connectsettingTvContent = ViewBindings.findChildViewById(rootView, id);
            if (connectsettingTvContent == null) {
                break missingId;
            }

            id = R.id.connectsetting_tv_right;
            TextView connectsettingTvRight = ViewBindings.findChildViewById(rootView, id);
            if (connectsettingTvRight == null) {
                break missingId;
            }

            id = R.id.connectsetting_tv_title;
            TextView connectsettingTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (connectsettingTvTitle == null) {
                break missingId;
            }

            // Not an id lookup but a cast of the root itself, so no null check follows. A root of
            // any other class fails here with ClassCastException, not with the missing-view
            // message.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.control_style_tv_content;
            TextView controlStyleTvContent = ViewBindings.findChildViewById(rootView, id);
            if (controlStyleTvContent == null) {
                break missingId;
            }

            id = R.id.control_style_tv_right;
            TextView controlStyleTvRight = ViewBindings.findChildViewById(rootView, id);
            if (controlStyleTvRight == null) {
                break missingId;
            }

            id = R.id.control_style_tv_title;
            TextView controlStyleTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (controlStyleTvTitle == null) {
                break missingId;
            }

            // Looked up as View, so any view class under this id passes; only whether it is
            // present is checked.
            id = R.id.divider1;
            View divider1 = ViewBindings.findChildViewById(rootView, id);
            if (divider1 == null) {
                break missingId;
            }

            id = R.id.divider2;
            View divider2 = ViewBindings.findChildViewById(rootView, id);
            if (divider2 == null) {
                break missingId;
            }

            id = R.id.gpssetting_tv_content;
            TextView gpssettingTvContent = ViewBindings.findChildViewById(rootView, id);
            if (gpssettingTvContent == null) {
                break missingId;
            }

            id = R.id.gpssetting_tv_right;
            TextView gpssettingTvRight = ViewBindings.findChildViewById(rootView, id);
            if (gpssettingTvRight == null) {
                break missingId;
            }

            id = R.id.gpssetting_tv_title;
            TextView gpssettingTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (gpssettingTvTitle == null) {
                break missingId;
            }

            id = R.id.layout_announcement_settings_style;
            RelativeLayout layoutAnnouncementSettingsStyle = ViewBindings.findChildViewById(rootView, id);
            if (layoutAnnouncementSettingsStyle == null) {
                break missingId;
            }

            id = R.id.layout_app_settings;
            LinearLayout layoutAppSettings = ViewBindings.findChildViewById(rootView, id);
            if (layoutAppSettings == null) {
                break missingId;
            }

            id = R.id.layout_app_settings_list;
            LinearLayout layoutAppSettingsList = ViewBindings.findChildViewById(rootView, id);
            if (layoutAppSettingsList == null) {
                break missingId;
            }

            id = R.id.layout_auto_delete_tv_title;
            TextView layoutAutoDeleteTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutAutoDeleteTvTitle == null) {
                break missingId;
            }

            // Lookups follow the declaration order of this class, not the visual order of the
            // layout. When several views are missing, the error names only whichever comes first
            // in this sequence, and fixing it can reveal the next one.
            id = R.id.layout_auto_fw_updat_liner;
            LinearLayout layoutAutoFwUpdatLiner = ViewBindings.findChildViewById(rootView, id);
            if (layoutAutoFwUpdatLiner == null) {
                break missingId;
            }

            id = R.id.layout_auto_rec_tv_title;
            TextView layoutAutoRecTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutAutoRecTvTitle == null) {
                break missingId;
            }

            id = R.id.layout_auto_upload_tv_title;
            TextView layoutAutoUploadTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutAutoUploadTvTitle == null) {
                break missingId;
            }

            id = R.id.layout_barcode_result_notify_tv_title;
            TextView layoutBarcodeResultNotifyTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutBarcodeResultNotifyTvTitle == null) {
                break missingId;
            }

            id = R.id.layout_barcode_settings_list;
            LinearLayout layoutBarcodeSettingsList = ViewBindings.findChildViewById(rootView, id);
            if (layoutBarcodeSettingsList == null) {
                break missingId;
            }

            id = R.id.layout_camera_fw_up_title;
            TextView layoutCameraFwUpTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutCameraFwUpTitle == null) {
                break missingId;
            }

            id = R.id.layout_camera_settings;
            LinearLayout layoutCameraSettings = ViewBindings.findChildViewById(rootView, id);
            if (layoutCameraSettings == null) {
                break missingId;
            }

            id = R.id.layout_connect_liner;
            LinearLayout layoutConnectLiner = ViewBindings.findChildViewById(rootView, id);
            if (layoutConnectLiner == null) {
                break missingId;
            }

            id = R.id.layout_connect_settings;
            LinearLayout layoutConnectSettings = ViewBindings.findChildViewById(rootView, id);
            if (layoutConnectSettings == null) {
                break missingId;
            }

            id = R.id.layout_control_style;
            RelativeLayout layoutControlStyle = ViewBindings.findChildViewById(rootView, id);
            if (layoutControlStyle == null) {
                break missingId;
            }

            id = R.id.layout_fw_up_settings;
            LinearLayout layoutFwUpSettings = ViewBindings.findChildViewById(rootView, id);
            if (layoutFwUpSettings == null) {
                break missingId;
            }

            id = R.id.layout_notification_settings_style;
            RelativeLayout layoutNotificationSettingsStyle = ViewBindings.findChildViewById(rootView, id);
            if (layoutNotificationSettingsStyle == null) {
                break missingId;
            }

            id = R.id.layout_one_touch_upload_tv_title;
            TextView layoutOneTouchUploadTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutOneTouchUploadTvTitle == null) {
                break missingId;
            }

            id = R.id.layout_overlay;
            LinearLayout layoutOverlay = ViewBindings.findChildViewById(rootView, id);
            if (layoutOverlay == null) {
                break missingId;
            }

            id = R.id.layout_overlay_list;
            LinearLayout layoutOverlayList = ViewBindings.findChildViewById(rootView, id);
            if (layoutOverlayList == null) {
                break missingId;
            }

            id = R.id.layout_overlay_show_tv_title;
            TextView layoutOverlayShowTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutOverlayShowTvTitle == null) {
                break missingId;
            }

            id = R.id.layout_record_settings;
            LinearLayout layoutRecordSettings = ViewBindings.findChildViewById(rootView, id);
            if (layoutRecordSettings == null) {
                break missingId;
            }

            id = R.id.layout_record_settings_list;
            LinearLayout layoutRecordSettingsList = ViewBindings.findChildViewById(rootView, id);
            if (layoutRecordSettingsList == null) {
                break missingId;
            }

            id = R.id.layout_sleep_mode;
            RelativeLayout layoutSleepMode = ViewBindings.findChildViewById(rootView, id);
            if (layoutSleepMode == null) {
                break missingId;
            }

            // Like every lookup here, this searches the whole subtree under rootView. An id that
            // is also used inside an included subtree could match a view there instead of the
            // intended one.
            id = R.id.layout_smartphone_camera_mask;
            RelativeLayout layoutSmartphoneCameraMask = ViewBindings.findChildViewById(rootView, id);
            if (layoutSmartphoneCameraMask == null) {
                break missingId;
            }

            id = R.id.micsetting_tv_content;
            TextView micsettingTvContent = ViewBindings.findChildViewById(rootView, id);
            if (micsettingTvContent == null) {
                break missingId;
            }

            id = R.id.micsetting_tv_right;
            TextView micsettingTvRight = ViewBindings.findChildViewById(rootView, id);
            if (micsettingTvRight == null) {
                break missingId;
            }

            id = R.id.micsetting_tv_title;
            TextView micsettingTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (micsettingTvTitle == null) {
                break missingId;
            }

            id = R.id.notification_settings_style_tv_title;
            TextView notificationSettingsStyleTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (notificationSettingsStyleTvTitle == null) {
                break missingId;
            }

            id = R.id.overlay_color_content;
            TextView overlayColorContent = ViewBindings.findChildViewById(rootView, id);
            if (overlayColorContent == null) {
                break missingId;
            }

            id = R.id.overlay_color_title;
            TextView overlayColorTitle = ViewBindings.findChildViewById(rootView, id);
            if (overlayColorTitle == null) {
                break missingId;
            }

            id = R.id.overlay_color_tv_right;
            TextView overlayColorTvRight = ViewBindings.findChildViewById(rootView, id);
            if (overlayColorTvRight == null) {
                break missingId;
            }

            id = R.id.overlay_format_content;
            TextView overlayFormatContent = ViewBindings.findChildViewById(rootView, id);
            if (overlayFormatContent == null) {
                break missingId;
            }

            id = R.id.overlay_format_title;
            TextView overlayFormatTitle = ViewBindings.findChildViewById(rootView, id);
            if (overlayFormatTitle == null) {
                break missingId;
            }

            id = R.id.overlay_format_tv_right;
            TextView overlayFormatTvRight = ViewBindings.findChildViewById(rootView, id);
            if (overlayFormatTvRight == null) {
                break missingId;
            }

            id = R.id.overlay_point_content;
            TextView overlayPointContent = ViewBindings.findChildViewById(rootView, id);
            if (overlayPointContent == null) {
                break missingId;
            }

            id = R.id.overlay_point_title;
            TextView overlayPointTitle = ViewBindings.findChildViewById(rootView, id);
            if (overlayPointTitle == null) {
                break missingId;
            }

            id = R.id.overlay_point_tv_right;
            TextView overlayPointTvRight = ViewBindings.findChildViewById(rootView, id);
            if (overlayPointTvRight == null) {
                break missingId;
            }

            id = R.id.overlay_string_content;
            TextView overlayStringContent = ViewBindings.findChildViewById(rootView, id);
            if (overlayStringContent == null) {
                break missingId;
            }

            id = R.id.overlay_string_title;
            TextView overlayStringTitle = ViewBindings.findChildViewById(rootView, id);
            if (overlayStringTitle == null) {
                break missingId;
            }

            id = R.id.overlay_string_tv_right;
            TextView overlayStringTvRight = ViewBindings.findChildViewById(rootView, id);
            if (overlayStringTvRight == null) {
                break missingId;
            }

            id = R.id.prefix_tv_content;
            TextView prefixTvContent = ViewBindings.findChildViewById(rootView, id);
            if (prefixTvContent == null) {
                break missingId;
            }

            id = R.id.prefix_tv_right;
            TextView prefixTvRight = ViewBindings.findChildViewById(rootView, id);
            if (prefixTvRight == null) {
                break missingId;
            }

            id = R.id.prefix_tv_title;
            TextView prefixTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (prefixTvTitle == null) {
                break missingId;
            }

            id = R.id.qr_num_tv_content;
            TextView qrNumTvContent = ViewBindings.findChildViewById(rootView, id);
            if (qrNumTvContent == null) {
                break missingId;
            }

            id = R.id.qr_num_tv_right;
            TextView qrNumTvRight = ViewBindings.findChildViewById(rootView, id);
            if (qrNumTvRight == null) {
                break missingId;
            }

            id = R.id.qr_num_tv_title;
            TextView qrNumTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (qrNumTvTitle == null) {
                break missingId;
            }

            // Presence check for the second included subtree. Its inner views are then resolved by
            // LayoutQrSafetyAlertSettingBinding.bind, not by lookups in this method.
            id = R.id.qr_safety_alert_menu;
            View qrSafetyAlertMenu = ViewBindings.findChildViewById(rootView, id);
            if (qrSafetyAlertMenu == null) {
                break missingId;
            }
            // Runs before the recording_stop_notification and later lookups, so an error from this
            // nested bind is raised before any later missing view is seen.
            LayoutQrSafetyAlertSettingBinding bindingQrSafetyAlertMenu = LayoutQrSafetyAlertSettingBinding.bind(qrSafetyAlertMenu);

            id = R.id.recording_stop_notification_tv_content;
            TextView recordingStopNotificationTvContent = ViewBindings.findChildViewById(rootView, id);
            if (recordingStopNotificationTvContent == null) {
                break missingId;
            }

            id = R.id.recording_stop_notification_tv_right;
            TextView recordingStopNotificationTvRight = ViewBindings.findChildViewById(rootView, id);
            if (recordingStopNotificationTvRight == null) {
                break missingId;
            }

            id = R.id.recording_stop_notification_tv_title;
            TextView recordingStopNotificationTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (recordingStopNotificationTvTitle == null) {
                break missingId;
            }

            id = R.id.rlayout_auto_delete;
            RelativeLayout rlayoutAutoDelete = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutAutoDelete == null) {
                break missingId;
            }

            id = R.id.rlayout_auto_fw_update;
            RelativeLayout rlayoutAutoFwUpdate = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutAutoFwUpdate == null) {
                break missingId;
            }

            id = R.id.rlayout_auto_fw_update_wifi;
            RelativeLayout rlayoutAutoFwUpdateWifi = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutAutoFwUpdateWifi == null) {
                break missingId;
            }

            id = R.id.rlayout_auto_rec;
            RelativeLayout rlayoutAutoRec = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutAutoRec == null) {
                break missingId;
            }

            id = R.id.rlayout_auto_upload;
            RelativeLayout rlayoutAutoUpload = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutAutoUpload == null) {
                break missingId;
            }

            id = R.id.rlayout_barcode_memory_time;
            RelativeLayout rlayoutBarcodeMemoryTime = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutBarcodeMemoryTime == null) {
                break missingId;
            }

            id = R.id.rlayout_barcode_result_notify;
            RelativeLayout rlayoutBarcodeResultNotify = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutBarcodeResultNotify == null) {
                break missingId;
            }

            // Cast to LinearLayout to match the field. A RelativeLayout under this id fails with
            // ClassCastException, even though the rlayout lookups around it expect RelativeLayout.
            id = R.id.rlayout_barcode_settings;
            LinearLayout rlayoutBarcodeSettings = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutBarcodeSettings == null) {
                break missingId;
            }

            id = R.id.rlayout_connect_camera;
            RelativeLayout rlayoutConnectCamera = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutConnectCamera == null) {
                break missingId;
            }

            id = R.id.rlayout_connect_support;
            RelativeLayout rlayoutConnectSupport = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutConnectSupport == null) {
                break missingId;
            }

            id = R.id.rlayout_connectsetting;
            RelativeLayout rlayoutConnectsetting = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutConnectsetting == null) {
                break missingId;
            }

            id = R.id.rlayout_gpssetting;
            RelativeLayout rlayoutGpssetting = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutGpssetting == null) {
                break missingId;
            }

            id = R.id.rlayout_micsetting;
            RelativeLayout rlayoutMicsetting = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutMicsetting == null) {
                break missingId;
            }

            id = R.id.rlayout_one_touch_upload;
            RelativeLayout rlayoutOneTouchUpload = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutOneTouchUpload == null) {
                break missingId;
            }

            id = R.id.rlayout_overlay_color;
            RelativeLayout rlayoutOverlayColor = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutOverlayColor == null) {
                break missingId;
            }

            id = R.id.rlayout_overlay_format;
            RelativeLayout rlayoutOverlayFormat = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutOverlayFormat == null) {
                break missingId;
            }

            id = R.id.rlayout_overlay_point;
            RelativeLayout rlayoutOverlayPoint = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutOverlayPoint == null) {
                break missingId;
            }

            id = R.id.rlayout_overlay_show;
            RelativeLayout rlayoutOverlayShow = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutOverlayShow == null) {
                break missingId;
            }

            id = R.id.rlayout_overlay_string;
            RelativeLayout rlayoutOverlayString = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutOverlayString == null) {
                break missingId;
            }

            id = R.id.rlayout_prefix_setting;
            RelativeLayout rlayoutPrefixSetting = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutPrefixSetting == null) {
                break missingId;
            }

            id = R.id.rlayout_recording_stop_notification;
            RelativeLayout rlayoutRecordingStopNotification = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutRecordingStopNotification == null) {
                break missingId;
            }

            id = R.id.rlayout_safe_mode;
            RelativeLayout rlayoutSafeMode = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutSafeMode == null) {
                break missingId;
            }

            id = R.id.rlayout_screenrotation;
            RelativeLayout rlayoutScreenrotation = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutScreenrotation == null) {
                break missingId;
            }

            id = R.id.rlayout_stoprecordtime;
            RelativeLayout rlayoutStoprecordtime = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutStoprecordtime == null) {
                break missingId;
            }

            id = R.id.rlayout_timezone_setting;
            RelativeLayout rlayoutTimezoneSetting = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutTimezoneSetting == null) {
                break missingId;
            }

            id = R.id.rlayout_uistyle;
            RelativeLayout rlayoutUistyle = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutUistyle == null) {
                break missingId;
            }

            id = R.id.rlayout_web_socket_url_setting;
            RelativeLayout rlayoutWebSocketUrlSetting = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutWebSocketUrlSetting == null) {
                break missingId;
            }

            id = R.id.safe_mode_tv_content;
            TextView safeModeTvContent = ViewBindings.findChildViewById(rootView, id);
            if (safeModeTvContent == null) {
                break missingId;
            }

            id = R.id.safe_mode_tv_right;
            TextView safeModeTvRight = ViewBindings.findChildViewById(rootView, id);
            if (safeModeTvRight == null) {
                break missingId;
            }

            id = R.id.safe_mode_tv_title;
            TextView safeModeTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (safeModeTvTitle == null) {
                break missingId;
            }

            id = R.id.screenrotation_tv_content;
            TextView screenrotationTvContent = ViewBindings.findChildViewById(rootView, id);
            if (screenrotationTvContent == null) {
                break missingId;
            }

            id = R.id.screenrotation_tv_right;
            TextView screenrotationTvRight = ViewBindings.findChildViewById(rootView, id);
            if (screenrotationTvRight == null) {
                break missingId;
            }

            id = R.id.screenrotation_tv_title;
            TextView screenrotationTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (screenrotationTvTitle == null) {
                break missingId;
            }

            id = R.id.sleep_mode_tv_content;
            TextView sleepModeTvContent = ViewBindings.findChildViewById(rootView, id);
            if (sleepModeTvContent == null) {
                break missingId;
            }

            id = R.id.sleep_mode_tv_right;
            TextView sleepModeTvRight = ViewBindings.findChildViewById(rootView, id);
            if (sleepModeTvRight == null) {
                break missingId;
            }

            id = R.id.sleep_mode_tv_title;
            TextView sleepModeTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (sleepModeTvTitle == null) {
                break missingId;
            }

            id = R.id.smartphone_camera_tv_content;
            TextView smartphoneCameraTvContent = ViewBindings.findChildViewById(rootView, id);
            if (smartphoneCameraTvContent == null) {
                break missingId;
            }

            id = R.id.smartphone_camera_tv_right;
            TextView smartphoneCameraTvRight = ViewBindings.findChildViewById(rootView, id);
            if (smartphoneCameraTvRight == null) {
                break missingId;
            }

            id = R.id.smartphone_camera_tv_title;
            TextView smartphoneCameraTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (smartphoneCameraTvTitle == null) {
                break missingId;
            }

            id = R.id.stoprecordtime_tv_content;
            TextView stoprecordtimeTvContent = ViewBindings.findChildViewById(rootView, id);
            if (stoprecordtimeTvContent == null) {
                break missingId;
            }

            id = R.id.stoprecordtime_tv_right;
            TextView stoprecordtimeTvRight = ViewBindings.findChildViewById(rootView, id);
            if (stoprecordtimeTvRight == null) {
                break missingId;
            }

            id = R.id.stoprecordtime_tv_title;
            TextView stoprecordtimeTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (stoprecordtimeTvTitle == null) {
                break missingId;
            }

            // Looked up as SwitchCompat from androidx.appcompat. A plain android.widget.Switch
            // under this id is not a SwitchCompat and fails the cast.
            id = R.id.sw_announcement_settings;
            SwitchCompat swAnnouncementSettings = ViewBindings.findChildViewById(rootView, id);
            if (swAnnouncementSettings == null) {
                break missingId;
            }

            id = R.id.sw_auto_delete;
            SwitchCompat swAutoDelete = ViewBindings.findChildViewById(rootView, id);
            if (swAutoDelete == null) {
                break missingId;
            }

            id = R.id.sw_auto_fw_update;
            SwitchCompat swAutoFwUpdate = ViewBindings.findChildViewById(rootView, id);
            if (swAutoFwUpdate == null) {
                break missingId;
            }

            id = R.id.sw_auto_fw_update_wifi;
            SwitchCompat swAutoFwUpdateWifi = ViewBindings.findChildViewById(rootView, id);
            if (swAutoFwUpdateWifi == null) {
                break missingId;
            }

            id = R.id.sw_auto_rec;
            SwitchCompat swAutoRec = ViewBindings.findChildViewById(rootView, id);
            if (swAutoRec == null) {
                break missingId;
            }

            id = R.id.sw_auto_upload;
            SwitchCompat swAutoUpload = ViewBindings.findChildViewById(rootView, id);
            if (swAutoUpload == null) {
                break missingId;
            }

            // Cast to TextView, so any TextView subclass under this id passes, SwitchCompat
            // included, but through this binding only the TextView API is exposed.
            id = R.id.sw_check_update;
            TextView swCheckUpdate = ViewBindings.findChildViewById(rootView, id);
            if (swCheckUpdate == null) {
                break missingId;
            }

            id = R.id.sw_connect_support;
            SwitchCompat swConnectSupport = ViewBindings.findChildViewById(rootView, id);
            if (swConnectSupport == null) {
                break missingId;
            }

            id = R.id.sw_notification_settings;
            SwitchCompat swNotificationSettings = ViewBindings.findChildViewById(rootView, id);
            if (swNotificationSettings == null) {
                break missingId;
            }

            id = R.id.sw_one_touch_upload;
            SwitchCompat swOneTouchUpload = ViewBindings.findChildViewById(rootView, id);
            if (swOneTouchUpload == null) {
                break missingId;
            }

            id = R.id.sw_overlay_show;
            SwitchCompat swOverlayShow = ViewBindings.findChildViewById(rootView, id);
            if (swOverlayShow == null) {
                break missingId;
            }

            id = R.id.sw_qr_mode;
            SwitchCompat swQrMode = ViewBindings.findChildViewById(rootView, id);
            if (swQrMode == null) {
                break missingId;
            }

            id = R.id.sw_qr_result;
            SwitchCompat swQrResult = ViewBindings.findChildViewById(rootView, id);
            if (swQrResult == null) {
                break missingId;
            }

            // Also looked up as TextView despite its prefix, so the same rule applies: any
            // TextView subclass is accepted, and no checked state is exposed.
            id = R.id.sw_restart_application;
            TextView swRestartApplication = ViewBindings.findChildViewById(rootView, id);
            if (swRestartApplication == null) {
                break missingId;
            }

            id = R.id.timezone_tv_content;
            TextView timezoneTvContent = ViewBindings.findChildViewById(rootView, id);
            if (timezoneTvContent == null) {
                break missingId;
            }

            id = R.id.timezone_tv_right;
            TextView timezoneTvRight = ViewBindings.findChildViewById(rootView, id);
            if (timezoneTvRight == null) {
                break missingId;
            }

            id = R.id.timezone_tv_title;
            TextView timezoneTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (timezoneTvTitle == null) {
                break missingId;
            }

            // Requires the androidx.appcompat Toolbar class. An android.widget.Toolbar under this
            // id fails the cast.
            id = R.id.toolbar_app_settings;
            Toolbar toolbarAppSettings = ViewBindings.findChildViewById(rootView, id);
            if (toolbarAppSettings == null) {
                break missingId;
            }

            id = R.id.toolbar_nav_text;
            LinearLayout toolbarNavText = ViewBindings.findChildViewById(rootView, id);
            if (toolbarNavText == null) {
                break missingId;
            }

            id = R.id.tw_delete_all_user_data;
            TextView twDeleteAllUserData = ViewBindings.findChildViewById(rootView, id);
            if (twDeleteAllUserData == null) {
                break missingId;
            }

            id = R.id.tw_init_all_app_prefs;
            TextView twInitAllAppPrefs = ViewBindings.findChildViewById(rootView, id);
            if (twInitAllAppPrefs == null) {
                break missingId;
            }

            id = R.id.uistyle_tv_content;
            TextView uistyleTvContent = ViewBindings.findChildViewById(rootView, id);
            if (uistyleTvContent == null) {
                break missingId;
            }

            id = R.id.uistyle_tv_right;
            TextView uistyleTvRight = ViewBindings.findChildViewById(rootView, id);
            if (uistyleTvRight == null) {
                break missingId;
            }

            id = R.id.uistyle_tv_title;
            TextView uistyleTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (uistyleTvTitle == null) {
                break missingId;
            }

            // The final lookup. Once xbp_menu is found, every required view has been found, and no
            // further break can happen.
            id = R.id.xbp_menu;
            View xbpMenu = ViewBindings.findChildViewById(rootView, id);
            if (xbpMenu == null) {
                break missingId;
            }
            // The last nested binding is built only after every plain view is found, so an
            // exception from here is the only way this method can still fail.
            LayoutXbpSettingBinding bindingXbpMenu = LayoutXbpSettingBinding.bind(xbpMenu);

            // Reached only when every lookup succeeded. Arguments are positional and many
            // neighbours share a type, so their order must match the constructor's parameter list
            // exactly; swapping two TextView arguments still compiles but wires the wrong views.
            // bottomBar, qrSafetyAlertMenu and xbpMenu receive the nested bindings, not the raw
            // included views. rootView is cast again for the private root field, giving the same
            // object as container.
            return new ActivityAppSettingsTmpBinding((ConstraintLayout) rootView,
                    announcementSettingsStyleTvTitle, autoFwUpdateTitle, autoFwUpdateWifiTitle,
                    barcodeMemoryTimeTvTitle, bindingBottomBar, connectCameraTvContent,
                    connectCameraTvRight, connectCameraTvTitle, connectSupportTvTitle,
                    connectsettingTvContent, connectsettingTvRight, connectsettingTvTitle, container,
                    controlStyleTvContent, controlStyleTvRight, controlStyleTvTitle, divider1, divider2,
                    gpssettingTvContent, gpssettingTvRight, gpssettingTvTitle,
                    layoutAnnouncementSettingsStyle, layoutAppSettings, layoutAppSettingsList,
                    layoutAutoDeleteTvTitle, layoutAutoFwUpdatLiner, layoutAutoRecTvTitle,
                    layoutAutoUploadTvTitle, layoutBarcodeResultNotifyTvTitle, layoutBarcodeSettingsList,
                    layoutCameraFwUpTitle, layoutCameraSettings, layoutConnectLiner,
                    layoutConnectSettings, layoutControlStyle, layoutFwUpSettings,
                    layoutNotificationSettingsStyle, layoutOneTouchUploadTvTitle, layoutOverlay,
                    layoutOverlayList, layoutOverlayShowTvTitle, layoutRecordSettings,
                    layoutRecordSettingsList, layoutSleepMode, layoutSmartphoneCameraMask,
                    micsettingTvContent, micsettingTvRight, micsettingTvTitle,
                    notificationSettingsStyleTvTitle, overlayColorContent, overlayColorTitle,
                    overlayColorTvRight, overlayFormatContent, overlayFormatTitle, overlayFormatTvRight,
                    overlayPointContent, overlayPointTitle, overlayPointTvRight, overlayStringContent,
                    overlayStringTitle, overlayStringTvRight, prefixTvContent, prefixTvRight,
                    prefixTvTitle, qrNumTvContent, qrNumTvRight, qrNumTvTitle, bindingQrSafetyAlertMenu,
                    recordingStopNotificationTvContent, recordingStopNotificationTvRight,
                    recordingStopNotificationTvTitle, rlayoutAutoDelete, rlayoutAutoFwUpdate,
                    rlayoutAutoFwUpdateWifi, rlayoutAutoRec, rlayoutAutoUpload,
                    rlayoutBarcodeMemoryTime, rlayoutBarcodeResultNotify, rlayoutBarcodeSettings,
                    rlayoutConnectCamera, rlayoutConnectSupport, rlayoutConnectsetting, rlayoutGpssetting,
                    rlayoutMicsetting, rlayoutOneTouchUpload, rlayoutOverlayColor, rlayoutOverlayFormat,
                    rlayoutOverlayPoint, rlayoutOverlayShow, rlayoutOverlayString, rlayoutPrefixSetting,
                    rlayoutRecordingStopNotification, rlayoutSafeMode, rlayoutScreenrotation,
                    rlayoutStoprecordtime, rlayoutTimezoneSetting, rlayoutUistyle,
                    rlayoutWebSocketUrlSetting, safeModeTvContent, safeModeTvRight, safeModeTvTitle,
                    screenrotationTvContent, screenrotationTvRight, screenrotationTvTitle,
                    sleepModeTvContent, sleepModeTvRight, sleepModeTvTitle, smartphoneCameraTvContent,
                    smartphoneCameraTvRight, smartphoneCameraTvTitle, stoprecordtimeTvContent,
                    stoprecordtimeTvRight, stoprecordtimeTvTitle, swAnnouncementSettings, swAutoDelete,
                    swAutoFwUpdate, swAutoFwUpdateWifi, swAutoRec, swAutoUpload, swCheckUpdate,
                    swConnectSupport, swNotificationSettings, swOneTouchUpload, swOverlayShow, swQrMode,
                    swQrResult, swRestartApplication, timezoneTvContent, timezoneTvRight, timezoneTvTitle,
                    toolbarAppSettings, toolbarNavText, twDeleteAllUserData, twInitAllAppPrefs,
                    uistyleTvContent, uistyleTvRight, uistyleTvTitle, bindingXbpMenu);
        }
        // Reached only through break, with id holding the lookup that failed. getResourceName
        // turns the numeric id into its full package:type/entry name, so the message identifies
        // the view by name rather than by number.
        String missingId = rootView.getResources().getResourceName(id);
        // A binding is never returned partly filled. A missing view always ends in this exception,
        // so callers of bind and both inflate methods get either a complete object or a throw.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
