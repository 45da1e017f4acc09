/*
 * Decides when a live camera screen starts, stops and retries a WebRTC session, and pushes camera
 * frames to Kinesis Video Streams. A push-notification channel name arrives through
 * setLiveSupportChannelName. webRtcPushNotificationRespond answers it, and it connects only when
 * the preview is running for the same serial. Reconnects go through setReconnectTimer, which keeps
 * one pending task on reconnectHandler, guarded by isReconTimer. Streaming runs kvsConnect, which
 * builds the client and media source, then encodeStart, which fills the shared static RecordParams
 * and passes them to frameProc; kvsDisconnect undoes this.
 */
package com.dordeza.UVCCameraXacti.view;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.kinesisvideo.client.KinesisVideoClient;
import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource;
import com.amazonaws.mobileconnectors.kinesisvideo.client.KinesisVideoAndroidClientFactory;
import com.amazonaws.mobileconnectors.kinesisvideo.mediasource.file.ImageFileMediaSource;
import com.amazonaws.mobileconnectors.kinesisvideo.mediasource.file.ImageFileMediaSourceConfiguration;
import com.amazonaws.regions.Regions;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.CameraModel;
import com.dordeza.UVCCameraXacti.data.camera.Default;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModel;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.networkStrength.CellularStrengthStatus;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.networkStrength.WifiStrengthStatus;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.CameraConnectionIdentity;
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.WebRtcPushNotificationInfo;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.io.File;
import java.util.Objects;

import kotlin.Pair;

public class LiveViewActivity extends AppCompatActivity implements
		CameraDialog.CameraDialogParent, CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener,
		GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {

	UVCCameraHelper mCameraHelper;
	Context appContext;
	LiveViewActivityBinding binding;
	private CameraListViewModel cameraListViewModel;
	private String mSerial;
	private GestureLayer mGestureLayer;
	private CameraConnectionIdentity mCameraConnectionIdetity;
	private SettingManager mSettingManager;
	private CameraConfigManager mCameraConfigManager;
	private KinesisVideoClient mKinesisVideoClient;
	MediaSource mMediaSource;
	/**
	 * Static, so these survive across activity instances. encodeStart returns early while
	 * isAwsRunning is set and kvsDisconnect clears it. isMovRecRunning decides whether encodeStart
	 * builds new RecordParams and whether encodeStop calls stopPusher.
	 */
	static boolean isAwsRunning = false,isMovRecRunning = false;
	/**
	 * Shared by encodeStart and kvsDisconnect. kvsDisconnect dereferences it, so encodeStart must
	 * have run with a camera helper at least once before.
	 */
	private static RecordParams params= null;

	/**
	 * Baseline that checkResOrFpsIsChanged and executeRestartByResFpsChanged compare against
	 * CameraConfigManager. The restart path copies the new values in first, so the same change
	 * does not trigger twice.
	 */
	public static int previousResolution = SettingManager.CameraResolution.FULL_HD.getValue();
	public static int previousFrameRate = SettingManager.CameraFrameRate.FPS30.getValue();
	/**
	 * Set from an incoming intent and cleared once a push is handled or rejected; null means no
	 * push is pending.
	 */
	private static String mLiveSupportChannelName = null;
	static boolean isLiveAndVodAvailableLived = false;

	//アプリケーション状態
	private boolean isConnected = false;
	private boolean isPreview = false;
	//webrtc mStatus
	private WebRtc.Status mWebRtcStatus;
	boolean isWebRtcConnect = false;
	private long reconnectWebTrcTime;
	/**
	 * True while a reconnect task counts as pending. setReconnectTimer posts only when it is
	 * false, and clearReconnectTimer resets it as it removes the task.
	 */
	boolean isReconTimer;
	private boolean isReconActive;
	private final Handler reconHandler;

	private boolean isChgRes = false;

	//UVC関連
	boolean isOnPause = false;
	private int previewWidth;
	private int previewHeight;
	int previewRate;
	private long cntChgRes = 0;
	private boolean isLiveAndVodAvailable;
	long btnCtrl = 0;
	long btnCtrlCnt = 0;

	boolean isSmaphoCameraMode = false;

	/**
	 * All four must hold: the auto-connect setting, isWebRtcAppSettingAvailable, a token stored in
	 * encrypted preferences (a null read counts as logged out), and a connected camera.
	 */
	final Boolean isStartAutoWebRtcConnect() {
		EncryptedSharedManager encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
		boolean isLogin = encryptedSharedManager.getString("token", null) != null;

		return mSettingManager.isAutoConnectMode() && isWebRtcAppSettingAvailable && isLogin && isConnected;
	}

	private boolean isWebRtcAppSettingAvailable = false;

	/**
	 * A push is handled in stages. With no stored channel name, nothing happens. If the preview is
	 * stopped or the serial parsed from the channel differs from mSerial, it only refreshes the
	 * camera list; when not previewing, it does so only if paused. Otherwise it clears the name,
	 * shows a toast for a missing login or disabled one-touch setting, and connects.
	 */
	private void webRtcPushNotificationRespond() {
		if (mLiveSupportChannelName == null) {
			return;
		}

		String parsedSerial = WebRtcPushNotificationInfo.INSTANCE.getSerialStr(mLiveSupportChannelName);
		String token = WebRtcPushNotificationInfo.INSTANCE.getToken();
		String errmsg = null;

		//不一致の対応
		if (!isPreview) {
			//アプリが稼働していないので、カメラ一覧を取得
			if (isOnPause)
				cameraListViewModel.cameras(token);
			// The channel name is left set here, so a later call can still answer this push.
			return;
		} else if (!parsedSerial.equals(mSerial)) {
			//アプリ稼働中だが、別カメラからのPushNotificationなので応答しない
			cameraListViewModel.cameras(token);
			return;
		}

		//ログインしているか
		if (token.equals("")) {
			errmsg = getString(R.string.liveview_dialog_push_no_login);

		} else if (!isWebRtcAppSettingAvailable) {
			errmsg = getString(R.string.liveview_dialog_push_no_onetouch);
		}

		// Cleared before the error check, so a rejected push is not retried on the next call.
		mLiveSupportChannelName = null;

		if (errmsg != null) {
			Toast.makeText(appContext, errmsg, Toast.LENGTH_SHORT).show();
			return;
		}

		// While paused, no dialog is shown and the connection starts at once; otherwise the user
		// must confirm in the dialog.
		if (isOnPause) {
			StartWebRtcConnect();
		} else if(Objects.equals("L30", "MDM")) {
			StartWebRtcConnect();
		} else {
			//ダイアログ表示
			ConfirmDialog dialog = ConfirmDialog.Companion.create(
					getString(R.string.liveview_dialog_push_connecting),
					getString(R.string.liveview_dialog_yes),
					getString(R.string.liveview_dialog_no)
			);
			dialog.setClickListener(status -> {
				if (status == ConfirmDialog.ConfirmStatus.OK) {
					StartWebRtcConnect();
				}
			});
			dialog.show(getSupportFragmentManager(), "confirmResponseDialog");
		}
	}

	/**
	 * Builds a three-line toast. The first line depends on whether a preview is running, the
	 * second joins connect and the serial with no separator, and the third is a fixed closing
	 * line.
	 */
	private void showToastPushNotificationCameraInfo(String connect, String str_Serial) {
		String startedModel = connect + str_Serial;
		String str = isPreview ?
				getString(R.string.settings_app_remote_live_notify_note_respond_other_device) + "\n"
                        + startedModel + "\n"
                        + getString(R.string.settings_app_remote_live_notify_note_respond_connect_2)
                :
						getString(R.string.settings_app_remote_live_notify_note_respond_connect_1) + "\n"
                                + startedModel + "\n"
                                + getString(R.string.settings_app_remote_live_notify_note_respond_connect_2);

		Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
	}

	private WebRtc.Status GetWebRtcStatus() {
		return WebRtc.Companion.getInstance().getStatus();
	}

	/**
	 * Starts WebRTC by simulating a tap on the control button, so that button's click handler does
	 * the real work. It acts only when the status is neither Connected nor Connecting and the
	 * preview is live on a connected camera. performClick returns true only when a click listener
	 * is attached, which gates the status text.
	 */
	final void StartWebRtcConnect() {
		//接続中のチェック
		LogUtil.i("LiveViewActivity", "StartWebRtcConnect() call start");
		WebRtc.Status webStatus = GetWebRtcStatus();
		LogUtil.v("LiveViewActivity", "\twebStatus : " + webStatus + ", isPreview : " + isPreview + ", isConnected : " + isConnected);

		//webrtc未接続かつプレビュー中なので、webrtc接続
		if (webStatus != WebRtc.Status.Connected && webStatus != WebRtc.Status.Connecting &&
				isPreview && isConnected) {
			if (binding.webrtcCtlBtn.performClick()) {
				setDisplayWebrtcControl("WebRtc start connecting");
			}
		}
	}

	/**
	 * Only a Connected or Connecting session is torn down; other statuses are left alone.
	 */
	private void StopWebRtcConnect() {
		LogUtil.i("LiveViewActivity", "StopWebRtcConnect start");

		WebRtc webRtc = WebRtc.Companion.getInstance();
		WebRtc.Status webStatus = webRtc.getStatus();
		if (webStatus == WebRtc.Status.Connected || webStatus == WebRtc.Status.Connecting)
			webRtcDisconnectCommunication(webRtc);

	}

	/**
	 * If the last known status is Connecting on a connected camera, it shows a spinner for 5 s and
	 * tears down the session, possibly re-authenticating and restarting the elapsed timer. It then
	 * polls for the disconnect before reconnecting. Otherwise, on a connected camera, it posts
	 * StartWebRtcConnect with no delay.
	 */
	final void StartWebRtcReconnect() {
		LogUtil.i("LiveViewActivity", "start StartWebRtcReconnect webStatus = " + mWebRtcStatus + ", isConnected = " + isConnected);

		if ((mWebRtcStatus == WebRtc.Status.Connecting) && isConnected) {
			//プログレスを表示
			runOnUiThread(() -> binding.progressWebRtc.setVisibility(View.VISIBLE));

			//5秒後にプログレスを消す
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again when the task fires, because the spinner may already be hidden
					// by then.
					if (binding.progressWebRtc.getVisibility() == View.VISIBLE) {
						runOnUiThread(() -> binding.progressWebRtc.setVisibility(View.INVISIBLE));
					}
				}
			}, 5000);
			StopWebRtcConnect();
			// When isMaxRecordingTime holds, the session re-authenticates and the elapsed counter
			// restarts from zero before the reconnect.
			if (isMaxRecordingTime()) {
				stopWebRtcElapsedTimer();
				webRtcAuth();
				reconnectWebTrcTime = 0;
				startWebRtcElapsedTimer();
			}

			//切断を500ms毎に最大10回待ってから再接続する
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				// Counts reposts. While isWebRtcConnect stays true it waits 500 ms up to 10 more
				// times (about 5 s), and reconnects once the flag turns false. If the flag is
				// still true when i reaches 10, or the camera drops while it is true, nothing is
				// posted and no reconnect follows.
				int i;

				@Override
				public void run() {
					if (isWebRtcConnect && i++ < 10 && isConnected) {
						new Handler(Looper.getMainLooper()).postDelayed(this, 500);
					} else if (!isWebRtcConnect) {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								// With this set, a later setReconnectTimer call skips posting
								// until clearReconnectTimer runs.
								isReconTimer = true;
								//WebTRCでコネクション取れなかった時のためにReconnect再実行
								StartWebRtcConnect();
							}
						}, 0);
					}
				}
			}, 500);
		} else if (isConnected && (mWebRtcStatus != WebRtc.Status.Connecting || mWebRtcStatus != WebRtc.Status.Connected)) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					isReconTimer = true;
					StartWebRtcConnect();
				}
			}, 0);
		}
	}

	/**
	 * Arms one delayed task on reconnectHandler. A second call while isReconTimer is set does
	 * nothing, unless time is 420000 ms; that value goes through resetReconnectTimer and replaces
	 * the pending task. When the task fires and auto-connect applies, it reconnects. For a 420000
	 * or 5000 ms delay with isWebRtcConnect true, it calls itself again; isReconTimer is still
	 * true then, so 5000 re-arms nothing and 420000 re-arms at 420000.
	 */
	final void setReconnectTimer(long time) {
		LogUtil.i("LiveViewActivity", "start setReconnectTimer time = " + time + ", isReconTimer = " + isReconTimer + ", isReconActive = " + isReconActive);
		isReconActive = true;

		if (!isReconTimer) {
			isReconTimer = true;
			reconHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//再接続は、自動接続の場合のみ
					Boolean isAutoWebRtc = isStartAutoWebRtcConnect();
					Boolean isAutoLiveAndVod = isStartAutoLiveAndVodConnect();

					LogUtil.i("LiveViewActivity", "setReconnectTimer delay : " + time + ", isAutoWebRtc : " + isAutoWebRtc + ", isAutoLiveAndVod : " + isAutoLiveAndVod);

					if (isAutoWebRtc || isAutoLiveAndVod) {
						StartWebRtcReconnect();
						if ((time == 420000L || time == 5000L) && isWebRtcConnect) {
							setReconnectTimer(time);
						}
					}
				}
			}, time);
		} else if (time == 420000L) {
			resetReconnectTimer(time);
		}
	}

	/**
	 * Re-arms with 420000 ms whatever time is passed in, and only when a timer is already flagged.
	 */
	private void resetReconnectTimer(long time) {
		LogUtil.i("LiveViewActivity", "start resetReconnectTimer time = " + time);
		if (isReconTimer) {
			clearReconnectTimer();
			setReconnectTimer(420000L);
		}
	}

	private void clearReconnectTimer() {
		LogUtil.i("LiveViewActivity", "start clearReconnectTimer");
		// A null token removes every pending callback and message on reconnectHandler, not only
		// the reconnect task.
		reconHandler.removeCallbacksAndMessages(null);
		isReconTimer = false;
	}

	private void setDisplayNetwork(CellularStrengthStatus cellularStrengthStatus, WifiStrengthStatus wifiStrengthStatus) {
		if(Objects.equals("V2_L30", "V2_MDM")) {
			LogUtil.i("LiveViewActivity", "setDisplayNetwork cellStrength:" + cellularStrengthStatus + ", wifiStrength:" + wifiStrengthStatus);
			// Null, NoSignal and Failed all hide the icon; any other level shows its image.
			if (wifiStrengthStatus == null || wifiStrengthStatus == WifiStrengthStatus.NoSignal || wifiStrengthStatus == WifiStrengthStatus.Failed) {
				runOnUiThread(() -> binding.smartWifi.setVisibility(View.INVISIBLE));
			} else {
				runOnUiThread(() -> {
					binding.smartWifi.setImageResource(wifiStrengthStatus.wifiStrengthImageResourceId());
					binding.smartWifi.setVisibility(View.VISIBLE);
				});
			}

			if (cellularStrengthStatus == null || cellularStrengthStatus == CellularStrengthStatus.NoSignal || cellularStrengthStatus == CellularStrengthStatus.Failed) {
				runOnUiThread(() -> binding.smartCellular.setVisibility(View.INVISIBLE));
			} else {
				runOnUiThread(() -> {
					binding.smartCellular.setImageResource(cellularStrengthStatus.cellularStrengthImageResourceId());
					binding.smartCellular.setVisibility(View.VISIBLE);
				});
			}
		}
	}

	/**
	 * Maps the transport constant to a label, with -1 meaning no network; any other value logs an
	 * empty status. The text is only logged, never shown.
	 */
	private void setDisplayNetStatus(String sub, int borad) {
		String status = "";

		if (borad == NetworkCapabilities.TRANSPORT_CELLULAR) {
			status = "Cellular -" + sub;
		} else if (borad == NetworkCapabilities.TRANSPORT_WIFI) {
			status = "Wi-Fi -" + sub;
		} else if (borad == NetworkCapabilities.TRANSPORT_ETHERNET) {
			status = "Ethernet -" + sub;
		} else if (borad == -1) {
			status = "Network unavailable";
		}

		LogUtil.i("LiveViewActivity", "setDisplayNetStatus : " + status);
	}

	/**
	 * A null argument keeps the current text but still shows an invisible view. A GONE view stays
	 * hidden, because only INVISIBLE is checked.
	 */
	private void updateNetworkInfoView(String _tx) {
		TextView _v = findViewById(R.id.network_info);

		if (_tx != null)
			_v.setText(_tx);

		if (_v.getVisibility() == View.INVISIBLE)
			_v.setVisibility(View.VISIBLE);
	}

	/**
	 * Same rules as updateNetworkInfoView, applied to the WebRTC info view.
	 */
	private void updateWebrtcInfoView(String _tx) {
		TextView _v = findViewById(R.id.webrtc_info);

		if (_tx != null)
			_v.setText(_tx);

		if (_v.getVisibility() == View.INVISIBLE)
			_v.setVisibility(View.VISIBLE);
	}

	/**
	 * A null result keeps any earlier pending channel name instead of clearing it.
	 */
	private void setLiveSupportChannelName(Intent _intent) {

		String tmpName = WebRtcPushNotificationInfo.INSTANCE.getLiveSupportChannelNameStr(_intent);
		if (tmpName == null) {
			return;
		}

		mLiveSupportChannelName = tmpName;

	}

	/**
	 * Does nothing unless the configured resolution or frame rate differs from the baseline. It
	 * then drops the preview state, applies previewRate to the camera helper, flags isChgRes with
	 * a zero counter and hides controls. Last it brings the camera-on button, and outside simple
	 * mode the style-2 off button, to the front. The baseline is not updated here.
	 */
	private void updateWiredModelParams() {
		if (checkResOrFpsIsChanged()) {
			btnCtrl = 1;
			btnCtrlCnt = 2;
		} else {
			return;
		}

		isPreview = false;
		mGestureLayer.setPreviewState(false);
		mCameraHelper.updateFramerate(previewRate);
		isChgRes = true;
		LogUtil.i("LiveViewActivity", "Resolution:onItemClick isChgRes = " + isChgRes);
		cntChgRes = 0;
		hideButtonsAndTabs();
		hideAlertDialog();

		if (!XacApplication.isSimpleMode) {
			binding.ibuttonCameraOffStyle2.bringToFront();
		}
		binding.ibuttonCameraOn.bringToFront();
	}

	/**
	 * Also restarts when the settings screen flagged a change, and clears that flag first.
	 * Example: baseline FPS 30, configured 60. The baseline becomes 60 and restartApp runs, so a
	 * second call finds no change.
	 */
	private void executeRestartByResFpsChanged() {
		int fps = mCameraConfigManager.getFrameRate();
		int res = mCameraConfigManager.getResolution();

		boolean isPhotoQualityChanged = CameraSettingMenuActivity.Companion.getResolutionOrFpsModified();

		if (previousResolution != res || previousFrameRate != fps || isPhotoQualityChanged) {
			// reset photo quality changing status
			if (isPhotoQualityChanged) {
				CameraSettingMenuActivity.Companion.setResolutionOrFpsModified(false);
			}

			LogUtil.i("LiveViewActivity", "executeRestartByResFpsChanged: RES=" + previousResolution + " FPS=" + previousFrameRate);
			previousResolution = res;
			previousFrameRate = fps;
			restartApp();
		}
	}

	/**
	 * True when either value differs from the baseline.
	 */
	private boolean checkResOrFpsIsChanged() {
		int fps = mCameraConfigManager.getFrameRate();
		int res = mCameraConfigManager.getResolution();
		if (!(fps != previousFrameRate || res != previousResolution)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Spaces are stripped from the device name before it is compared and stored, so "A B" and "AB"
	 * match. Reconnecting the last camera adopts its stored settings as the new baseline. A
	 * different camera gets its model defaults written to the config and the baseline is left
	 * alone, so checkResOrFpsIsChanged sees the difference.
	 */
	private void makeConsistencyConnectDevice(String _devicename, String _serial) {
		Pair<String, String> lastCamera = mCameraConnectionIdetity.getleastConnectedCamera();
		_devicename = _devicename.replace(" ", "");
		if (_devicename.equals(lastCamera.getFirst())) {
			LogUtil.i("LiveViewActivity", "makeConsistencyConnectDevice: RES=" + previousResolution + " FPS=" + previousFrameRate);
			previousResolution = mCameraConfigManager.getResolution();
			previousFrameRate = mCameraConfigManager.getFrameRate();
		} else {
			Default dc = CameraModel.Companion.getModelDefaultResFps(_devicename, _serial);
			mCameraConfigManager.setFrameRate(dc.getFramerate());
			mCameraConfigManager.setResolution(dc.getResolution());
		}

		mCameraConnectionIdetity.updateConnectedCamera(_devicename, _serial);
	}


	/**
	 * Builds session credentials from the KVS info held by the WebRtc singleton, creates a client
	 * for a fixed region, registers a media source for the stream and starts encoding. Both info
	 * objects must already be filled, and KinesisVideoException is rethrown unchecked.
	 */
	private void kvsConnect(Context context, WebRtc.VideoFormat mF){
		WebRtc webRtc = WebRtc.Companion.getInstance();
		WebRtc.AwsCertificationInfo mAwsCertificationInfo = webRtc.getMAwsCertificationInfo();
		WebRtc.KvsCredentialInfo mKvsCredentialInfo = webRtc.getMKvsCredentialInfo();

		String accessKey = mKvsCredentialInfo.getAccessKeyId();
		String secretKey = mKvsCredentialInfo.getSecretKey();
		String sessionToken = mKvsCredentialInfo.getSessionToken();

		BasicSessionCredentials basicSessionCredentials =
				new BasicSessionCredentials(accessKey, secretKey, sessionToken);

		StaticCredentialsProvider sCredentialsProvider = new StaticCredentialsProvider(basicSessionCredentials);

		String streamName = mAwsCertificationInfo.getStreamName();
		mAwsCertificationInfo.getStreamArn();

		try {
			mKinesisVideoClient = KinesisVideoAndroidClientFactory.createKinesisVideoClient(
					context,
					Regions.AP_NORTHEAST_1,
					sCredentialsProvider
			);
			mMediaSource = createImageFileMediaSource(context, streamName);
			mKinesisVideoClient.registerMediaSource(mMediaSource);
			encodeStart(context);
		} catch (final KinesisVideoException e) {
			throw new RuntimeException("unable to start streaming", e);
		}
	}

	/**
	 * A second call while isAwsRunning is set returns at once. RecordParams are rebuilt only when
	 * no movie recording runs. Otherwise the existing params are reused and only the key-frame,
	 * header, AWS and bit-rate settings change.
	 */
	private void encodeStart(Context context){
		if(isAwsRunning){
			//送信中なら何もしない
			return;
		}
		if (mCameraHelper == null) {
			mCameraHelper = UVCCameraHelper.getInstance();
		}

		isAwsRunning = true;

		if (mCameraHelper != null) {
			if (!isMovRecRunning) {
				params = new RecordParams();
				params.setRecordDuration(0);    //0:NoDivide 0以外:自動分割

				params.setAutoSave(false);

				// Smartphone camera mode records at a fixed 1920x1080; otherwise the UVC preview
				// size is used.
				if(isSmaphoCameraMode){
					params.setRecordWidth(1920);
					params.setRecordHeight(1080);
				}
				else{
					params.setRecordWidth(previewWidth);
					params.setRecordHeight(previewHeight);
				}

				params.setRecordRate(previewRate);

				params.setAutoSave(false);
				//RecMovie() and Live Common Setting
				params.setVoiceClose(true);

				//Make Path
				String app_dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
				String filePath = app_dir + "Xacti Pro" + "/encode.tmp";
				params.setRecordPath(filePath);
			}

			params.setKeyFlag(true);
			params.setModifyHeader(true);
			params.setAwsRunning(isAwsRunning);

			// CBR is requested only when live and VOD are available; otherwise -1 is passed.
			if(isLiveAndVodAvailable)
				params.setBitRateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
			else
				params.setBitRateMode(-1);


			try {
				// mMediaSource comes from createImageFileMediaSource, which returns null when
				// isLiveAndVodAvailable is false.
				mMediaSource.start();
			} catch (final KinesisVideoException e) {
				throw new RuntimeException("unable to start streaming", e);
			}

			isAwsRunning = true;
			params.setAwsRunning(isAwsRunning);
			frameProc(params,2);
		}
	}

	/**
	 * Clears isAwsRunning first, so the shared params report streaming as stopped. It then stops
	 * and releases the media source and the client, each only if present, and ends the WebRTC
	 * session. Nulling both fields lets a later kvsConnect build them again.
	 */
	private void kvsDisconnect(WebRtc webRtc){
		try {
			isAwsRunning = false;
			params.setAwsRunning(isAwsRunning);

			if( mMediaSource != null ) {
				mMediaSource.stop();
				mMediaSource = null;
				encodeStop();
			}

			if( mKinesisVideoClient != null ){
				mKinesisVideoClient.stopAllMediaSources();
				KinesisVideoAndroidClientFactory.freeKinesisVideoClient();
				mKinesisVideoClient = null;
			}

			webRtcDisconnectCommunication(webRtc);
		} catch (final KinesisVideoException e) {
			throw new RuntimeException("unable to stop streaming", e);
		}
	}

	/**
	 * stopPusher is skipped while a movie recording runs, but the WebRtc status is still set to
	 * Disconnected.
	 */
	private void encodeStop(){
		if(mCameraHelper==null) {
			return;
		}

		if (!isMovRecRunning) {
			mCameraHelper.stopPusher();
		}

		isLiveAndVodAvailableLived = false;
		WebRtc.Companion.getInstance().setMStatus(WebRtc.Status.Disconnected);
	}

	/**
	 * Returns null unless isLiveAndVodAvailable. Otherwise the source reads asset files
	 * frame-001.h264 through frame-370.h264 from sample_frames at previewRate frames per second.
	 */
	private MediaSource createImageFileMediaSource(Context context, String streamName) {
		MediaSource mediaSource = null;

		if(isLiveAndVodAvailable) {
			// Create a configuration for the image media source. This includes the path to the unencoded frames,
			// frame rate, and file naming scheme
			ImageFileMediaSourceConfiguration configuration = new ImageFileMediaSourceConfiguration.Builder()
					.fps(previewRate)
					.dir("sample_frames")
					.assetManager(context.getAssets())
					.filenameFormat("frame-%03d.h264")
					.startFileIndex(1)
					.endFileIndex(370)
					.build();

			mediaSource = new ImageFileMediaSource(streamName);
			mediaSource.configure(configuration);
		}

		return mediaSource;
	}
}
