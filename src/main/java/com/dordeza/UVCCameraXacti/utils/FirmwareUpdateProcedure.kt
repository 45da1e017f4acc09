/*
 * Runs one camera firmware update per start(): it reads the camera's model and firmware version,
 * looks up the model and the newest firmware on a web server, downloads and verifies the image,
 * then hands it to a wired (USB mass storage) or wireless upload path. Progress and status go to
 * an IFirmwareUpdateProcedure listener, with download mapped to 0–50 and wireless upload starting
 * at 51. USB attach, detach and permission callbacks, a 30-second MSC monitor timer and the
 * pipeline coroutine all read and write shared flags on the singleton and its companion, such as
 * isRunning, isCanceled and the device-detected flags. Most terminal paths end in processFinish,
 * which reports the outcome and calls resetResource to clear those flags and the listener, so a
 * listener must be registered again before each start.
 */
package com.dordeza.UVCCameraXacti.utils

import android.app.PendingIntent
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.CountDownTimer
import android.util.Base64

import com.jiangdg.usbcamera.UVCCameraHelper
import kotlin.jvm.internal.Ref
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.model.FirmwareUpdateResult
import com.dordeza.UVCCameraXacti.data.model.PermissionRequestResult
import com.dordeza.UVCCameraXacti.data.model.WebAccessResult

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * カメラのファームウェア更新手順 (Web情報取得、ダウンロード、カメラへのアップロード) を管理する
 */
class FirmwareUpdateProcedure {
    /**
     * Taken from the helper singleton in init; the wired path uses it to send the mode-change
     * command before waiting for the mass storage device.
     */
    var cameraHelper: UVCCameraHelper
    /**
     * Application context set in init; used for the download file path, the USB system service,
     * the event receiver and the settings lookup.
     */
    var appContext: Context

    companion object {
        private const val TAG: String = "FirmwareUpdateProcedure"
        val DEBUG: Boolean = false

        /**
         * Set only by cancel() and polled once per chunk in doDownloadFirmware; being in the
         * companion it is shared by every instance, and resetResource clears it.
         */
        private var isCancelRequested: Boolean = false
        /**
         * Guards start() against a second run; set true in start() and cleared only by
         * resetResource, and the wired MSC wait loop also stops when it turns false.
         */
        private var isRunning: Boolean = false

        // USBデバイス関連------------------------------------------------------------------------------------
        private const val ACTION_USB_PERMISSION: String = "com.android.example.USB_PERMISSION"

        // Web通信関連------------------------------------------------------------------------------------
        /**
         * ダウンロード可能なファイルのベースURL
         */
        internal val DOWNLOAD_BASE_URL = System.getProperty("uvccameraxacti.firmware.base", "https://downloads.example/")
        private const val DOWNLOAD_FILE_NAME = "firmware.bin"
        /**
         * Cleared at each start() and again by resetResource.
         */
        internal var isFwUploadComplete: Boolean = false
        private const val FIRMWARE_INFO_FILENAME = "firmware_info2.txt"
        private const val FIRMWARE_INFO_OLD_FILENAME = "firmware_info.txt"
        /**
         * Written at the top of start() and read in getLatestWebFirmwareInformation to choose
         * which firmware info file to request.
         */
        var isCheckTwoStageUpdate: Boolean = false // 2段階更新処理必要性の確認結果
        /**
         * Used for both the connect and read timeouts in createDownloadService; the DEV value
         * applies only when DEBUG is true.
         */
        private const val WEB_ACCESS_TIMEOUT = 360000L // 60000L * 6
        private const val WEB_ACCESS_TIMEOUT_DEV = 30000L
        /**
         * Defaults to true and is overwritten from the app settings in getCameraModelInfo;
         * doUpdateCameraFirmware branches on it, so getCameraModelInfo must run before the upload
         * step.
         */
        internal var isWired: Boolean = true


        // Firmware Upload関連------------------------------------------------------------------
        internal const val COMPLETE_TIMEOUT_TIME = 20000L

        /**
         * Starts the wireless upload progress just above the 50 that the download phase ends at.
         */
        private const val INITIAL_PROGRESS = 51.0f // 初期のプログレスバーの値
        private const val INTERVAL = 100L // プログレス更新の間隔 (ミリ秒)

        // 2段階アップデート
        private const val UPLOAD_DURATION = 30000L // 1段階目のアップデートプロセス時間 (30秒)
        private const val WAIT_DURATION = 60000L // 2段階目の起動待ち時間 (60秒)


        private const val FINAL_PROGRESS_UPLOAD = 67.0f // 1段階目の最終プログレス値
        private const val FINAL_PROGRESS_WAIT = 100.0f // 2段階目の最終プログレス値


        // コンストラクタ------------------------------------------------------------------
        @Volatile private var instance: FirmwareUpdateProcedure? = null

        fun getInstance(): FirmwareUpdateProcedure {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        // インスタンス初期化処理
                        instance = FirmwareUpdateProcedure()
                    }
                }
            }
            return instance!!
        }
        // コンストラクタここまで------------------------------------------------------------------
    }


    // リスナ設定処理

    interface Listener

    /**
     * Cleared to null by resetResource at the end of every processFinish, so callbacks after that
     * point are dropped.
     */
    var listener: IFirmwareUpdateProcedure? = null
    // interface を登録する
    fun setEventListener(listener: IFirmwareUpdateProcedure?) {
        // A null argument is ignored, so this call cannot detach a listener; only resetResource
        // clears it.
        if (listener != null) {
            this.listener = listener
        }
    }
    // リスナ設定処理ここまで



    init {
        // Both fields come from process-wide singletons, so each getInstance() result works on the
        // same helper and application context.
        this.cameraHelper = UVCCameraHelper.getInstance()
        this.appContext = XacApplication.context
    }

    /**
     * Set by doDownloadFirmware when a cancel request is seen; while true, processFinish reports
     * Reason.Canceled in place of the actual failure reason.
     */
    var isCanceled: Boolean = false

    // variables for USB---------------------------------------------------------------------
    var isCountdownRunning = false

    /**
     * strUsername and strPassword are joined with a colon and Base64-encoded into the Basic
     * Authorization header that start() passes to every web request.
     */
    internal val strUsername = "YOUR_USERNAME"
    internal val strPassword = "YOUR_PASSWORD"
    /**
     * Compared with UsbDevice.vendorId; only devices with this vendor ID change the detection
     * flags or are chosen in getMSCPermission.
     */
    private val xacVid = 10603

    /**
     * Set when the USB permission callback reports a denial; the permission polling loop in
     * getMSCPermission returns a Failure as soon as it sees it.
     */
    private var isUsbPermissionCancel: Boolean = false

    /**
     * The three detection flags are written by the USB receiver callbacks and other code; start()
     * needs the UVC or Wi-Fi flag already true, and the MSC flag ends the wired wait loop.
     */
    var isMSCDeviceDetect: Boolean = false
    var isUVCDeviceDetect: Boolean = false
    var isWifiDeviceDetect: Boolean = false
    /**
     * Holds the web version for comparison in start(); reset to 0.0 by resetResource.
     */
    private var latestWebFirmwareVersion: Double = 0.0

    /**
     * Runs 30 s with 1 s ticks; started once by the wired MSC wait loop, and ticks only log.
     */
    private var moveToMSCModeMonitorTimer: CountDownTimer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            if (DEBUG) LogUtil.d(
                TAG,
                "moveToMSCModeMonitorTimer onTick() isMscDeviceDetect : ${isMSCDeviceDetect}"
            )
        }

        // Firing means the mass storage device did not appear within 30 s; processFinish then
        // resets isRunning, which makes the wait loop in doUpdateCameraFirmwareWired exit and
        // report Failure.
        override fun onFinish() {
            // 時間内に MSC モードへ移行しない場合、異常と判定
            if(DEBUG) LogUtil.d(TAG, "moveToMSCModeMonitorTimer onFinish()")
            // Cleared so a later wait loop would start the timer again.
            isCountdownRunning = false
            processFinish(Reason.DeviceConnectionError)
        }
    }




    // ファームアップのメイン処理
    fun start() {

        // Computed before the isRunning guard, so a call that returns early still refreshes this
        // shared flag.
        isCheckTwoStageUpdate = checkTwoStageUpdate()

        // ダウンロードしたファイル
        var saveFile: File? = null

        if(DEBUG) LogUtil.d(TAG, "start() isRunning = ${isRunning}")

        // A second call while a run is active returns without doing anything; isRunning goes back
        // to false only through resetResource.
        if (isRunning) {
            return
        } else {
            isRunning = true
            isFwUploadComplete = false
        }

        // For example, user "a" and password "b" become "Basic YTpi"; NO_WRAP keeps Base64 from
        // appending a line break that would corrupt the header.
        val strUsernameAndPassword = "$strUsername:$strPassword"
        val basicAuthString = strUsernameAndPassword.toByteArray()
        val authHeader =
            "Basic " + Base64.encodeToString(basicAuthString, Base64.NO_WRAP)

        // Blocks the calling thread until checkSupportedCommands finishes on the IO dispatcher,
        // because the detection flags checked next depend on it.
        runBlocking {
            val job = CoroutineScope(Dispatchers.IO).launch {
                checkSupportedCommands(this@FirmwareUpdateProcedure)
            }
            job.join()
        }

        // The run needs either a UVC camera or a Wi-Fi device detected; with neither, it ends at
        // once as a connection error.
        if( !isUVCDeviceDetect && !isWifiDeviceDetect) {
            processFinish(Reason.DeviceConnectionError)
            return
        }


        // The receiver stays registered for the whole pipeline and is unregistered in the
        // completion handler below, whichever way the coroutine ends.
        val usbEventHandler = UsbEventHandler(appContext)
        usbEventHandler.setUsbEventListener(object : UsbEventHandler.UsbEventListener {
            override fun onUsbAttached(usbDevice: UsbDevice?) {
                usbDevice?.let {
                    if (DEBUG) LogUtil.i(
                        TAG,
                        "Detect USB_DEVICE_ATTACHED device manufactureName = ${usbDevice}?manufactureName, productName = ${usbDevice}.productName"
                    )

                    // Devices from other vendors are ignored; a device class of per-interface or
                    // mass storage counts as the MSC device, while miscellaneous or class 20
                    // counts as the UVC camera.
                    if (it.vendorId == xacVid) {
                        // MSC デバイス
                        if (it.deviceClass == UsbConstants.USB_CLASS_PER_INTERFACE || it.deviceClass == UsbConstants.USB_CLASS_MASS_STORAGE) {
                            isMSCDeviceDetect = true
                        }
                        // UVC デバイス
                        if (it.deviceClass == UsbConstants.USB_CLASS_MISC || it.deviceClass == 20) {
                            isUVCDeviceDetect = true
                        }
                    }
                }
            }

            override fun onUsbDetached(usbDevice: UsbDevice?) {
                usbDevice?.let {
                    // A detach of any matching device clears both flags, whichever mode it was in.
                    if(it.vendorId == xacVid) {
                        isMSCDeviceDetect = false
                        isUVCDeviceDetect = false
                    }
                }
            }

            // Only a denial acts here: it stops the permission polling in getMSCPermission and
            // ends the run as a connection error.
            override fun onUSBPermission(isPermission: Boolean) {
                if (!isPermission) {
                    isUsbPermissionCancel = true
                    processFinish(Reason.DeviceConnectionError)
                }
            }
        })
        usbEventHandler.registerReceiver()



        // The pipeline runs on the IO dispatcher, so start() returns right after launching it;
        // each step either continues or ends through processFinish and return@launch.
        CoroutineScope(Dispatchers.IO).launch {
            // status event Start
            statusChangeEventSend(Status.Start)
            // Clears any cancel mark left from before this run.
            isCanceled = false

            // Get Camera firmware version
            val cameraFwVersionInfo = getCameraModelInfo()
            val cameraFwVersion = cameraFwVersionInfo.fwVersion
            val cameraPid = cameraFwVersionInfo.pId

            // Checked before the web requests so an unplugged camera fails as a device error, not
            // a web error.
            if (!checkDeviceConnection()) {
                processFinish(Reason.DeviceConnectionError)
                return@launch
            }


            // カメラPIDからモデル情報を取得
            val cameraModel = getCameraModelInformationFromWeb(authHeader = authHeader, cameraPid)
            // A blank pId counts as a failed lookup, because its type is needed for the next
            // request.
            if (cameraModel == null || cameraModel.pId.isBlank()) {
                processFinish(Reason.WebConnection)
                return@launch
            }

            // Ends with only a Canceled status event; processFinish is not called on this path.
            if (isCanceled) {
                statusChangeEventSend(Status.Canceled)
                return@launch
            }


            // モデルの type で Web から最新ファームウェア情報を取得
            val latestWebFirmwareInfoArgs = getLatestWebFirmwareInformation(authHeader, cameraModel.type)

            val webFirmwareInfo = when (latestWebFirmwareInfoArgs) {

                is WebAccessResult.Success -> {
                    // The Success payload is cast straight to WebFirmwareInfo; the two failure
                    // branches end the run as a web error.
                    latestWebFirmwareInfoArgs.data as WebFirmwareInfo
                }

                is WebAccessResult.Failure -> {
                    processFinish(Reason.WebConnection)
                    return@launch
                }

                is WebAccessResult.Exception -> {
                    processFinish(Reason.WebConnection)
                    return@launch
                }
            }
            // Stored and sent to the listener before the comparison, so the UI receives it even
            // when no update follows.
            latestWebFirmwareVersion = webFirmwareInfo.fwVersion

            listener?.onLatestVersionReceived(latestWebFirmwareVersion)

            // デバイス接続確認
            if (!checkDeviceConnection()) {
                processFinish(Reason.DeviceConnectionError)
                return@launch
            }

            // カメラ本体のバージョンが最新の場合は更新しない
            if (!(latestWebFirmwareVersion > cameraFwVersion)) {
                processFinish(Reason.Succeeded)
                return@launch
            }

            // Resolves to a fixed name in the app's private files directory, so each run
            // overwrites the previous download.
            val fwFileDir = appContext.getFileStreamPath(DOWNLOAD_FILE_NAME).path
            val fwFile = File(fwFileDir)

            // Status event send
            statusChangeEventSend(Status.Download)


            // Blocks until the file is fully written and checked, since the upload step reads it
            // next.
            val downloadFirmwareInfoArgs = startDownloadFirmware(authHeader, webFirmwareInfo, fwFile)
            when (downloadFirmwareInfoArgs) {
                is WebAccessResult.Success -> {
                    // saveFile is set only on success, so the completion handler deletes only a
                    // file that finished downloading.
                    saveFile = downloadFirmwareInfoArgs.data as File
                }

                is WebAccessResult.Failure -> {
                    processFinish(Reason.WebConnection)
                    return@launch
                }

                is WebAccessResult.Exception -> {
                    processFinish(Reason.WebConnection)
                    return@launch
                }
            }

            // A cancel during download returns here without processFinish; the completion handler
            // still unregisters the receiver and deletes the file.
            if(isCanceled) {
                return@launch
            }

            // Status event send
            statusChangeEventSend(Status.Update)

            // Runs the wireless or wired upload depending on isWired.
            val cameraUpdateFwArgs = doUpdateCameraFirmware(saveFile = saveFile)

            // Only a Failure whose error string equals "DeviceConnectionError" (the enum name from
            // toString) is reported as a device error; any other Failure or Exception becomes
            // FirmwareUploadError.
            if (cameraUpdateFwArgs is FirmwareUpdateResult.Failure || cameraUpdateFwArgs is FirmwareUpdateResult.Exception) {
                if ((cameraUpdateFwArgs as? FirmwareUpdateResult.Failure)?.error == Reason.DeviceConnectionError.toString()) {
                    processFinish(Reason.DeviceConnectionError)
                } else {
                    processFinish(Reason.FirmwareUploadError)
                }
                return@launch
            }

            // Reached only when the upload returned Success.
            processFinish(Reason.Succeeded)

        }.invokeOnCompletion {
            // 後処理: USBイベント受信の解除、ダウンロードファイルの削除
            usbEventHandler.unregisterReceiver()
            if(DEBUG) LogUtil.d(TAG, "FirmwareUpdateProcedure resource cleared")
            // Runs after any completion of the launched job, including the early returns above.
            saveFile?.let { file ->
                if (file.exists()) {
                    val res = file.delete()
                    if (DEBUG) LogUtil.d(TAG, "DOWNLOAD_FILE deleted. res = $res")
                }
            }
        }

    }

    // キャンセル処理
    fun cancel() {
        // Only sets the request flag; doDownloadFirmware's read loop checks it between chunks.
        isCancelRequested = true
    }

    // ファームアップ実行中ステータス呼び出し
    fun isRunning(): Boolean {
        // Reads the companion flag, so it reflects the shared run state, not anything tied to this
        // instance.
        return isRunning
    }


    /**
     * Carries the opened connection, with its interface already claimed, and the bulk IN and OUT
     * endpoints that the wired upload writes through.
     */
    data class DeviceInfo(
        var device: UsbDevice,
        var deviceConnection: UsbDeviceConnection,
        var usbInterface: UsbInterface,
        var inputEndpoint: UsbEndpoint,
        var outputEndpoint: UsbEndpoint

    )

    /**
     * Unwraps the lookup result: Success data is cast to CameraModel, and a Failure or Exception
     * becomes null.
     */
    private suspend fun getCameraModelInformationFromWeb(
        authHeader: String,
        pId: Int
    ): CameraModel? {
        val modelFwInfoArgs = Ref.ObjectRef<WebAccessResult<Any>>().also { downloadCameraModelInfo(it, authHeader, pId) }.element
        return when (modelFwInfoArgs) {
            is WebAccessResult.Success -> {
                modelFwInfoArgs.data as CameraModel?
            }
            is WebAccessResult.Failure, is WebAccessResult.Exception -> {
                null
            }
        }
    }

    // Get Camera's Model information and Firmware version
    data class CameraModelInfo(
        var fwVersion: Double,
        var pId: Int
    )

    // Model_DataBase から取得するモデル情報
    data class CameraModel(
        var pId: String,
        var name: String,
        var type: String
    )

    /**
     * size is compared with the HTTP content length, hash with the lowercase SHA-1 hex of the
     * downloaded bytes, and fwVersion with the camera's parsed version.
     */
    data class WebFirmwareInfo(
        var fwVersion: Double,
        var url: String,
        var hash: String,
        var size: Long
    )

    /**
     * Thrown with "SizeError" or "HashError" from doDownloadFirmware.
     */
    class DownloadDataException(reason: String) : Exception(reason)






    // USB通信に関するメソッド------------------------------------------------------------------
    /**
     * アプリファームアップにおいて行う本体情報取得メソッド
     */
    private fun getCameraModelInfo(): CameraModelInfo {

        /**
         * Always reads the entry at index 0.
         */
        val cameraInformation = CameraInformation.getInstance()
        val cameraInfo = cameraInformation.getCameraInfo(0)

        /**
         * Read from the app settings, not from the USB bus, and kept in isWired for the upload
         * branch.
         */
        isWired = isAppWireMode() // 現時点の有線接続確認

        // 無線: モデル名から ProductID を決定
        if (!isWired) {
            // In wireless mode the product ID comes from the first listed model name contained in
            // the camera's model string; no match gives 0.
            val modelPidPair = listOf(
                Pair("CX-WL100", 14683),
                Pair("CX-WE500", 14665)
            ).firstOrNull { cameraInfo?.model?.contains(it.first) == true }
            val productId = modelPidPair?.second ?: 0

            // The display version is turned into a number by dropping "v" and every non-digit,
            // then dividing by 10: "v1.3" gives "13", so 1.3; a missing camera gives "v0.0", so
            // 0.0.
            val cameraFwVersion = cameraInfo?.let { CameraVersion.toDisplay(it.version, it.model) } ?: "v0.0"

            // FW version 取得
            val webCameraFwVersion = cameraFwVersion
                .replace("v","")
                .filter { it.isDigit() }
                .toDouble() / 10

            return CameraModelInfo(
                fwVersion = webCameraFwVersion,
                pId = productId
            )
        }

        // 有線
        val deviceList = UVCCameraHelper.getInstance().getUsbDeviceList()
        /**
         * Takes the first device in the helper's USB list and its productId; a null list or device
         * gives product ID 0.
         */
        val usbDevice: UsbDevice? = deviceList?.get(0)

        // 有線モードでの ProductID 取得
        val productId = usbDevice?.productId ?: 0

        /**
         * Parsed the same way as the wireless branch, but from the raw version string without
         * display conversion.
         */
        val cameraFwVersion = cameraInfo?.version ?: "v0.0"

        // FW version 取得
        val webCameraFwVersion = cameraFwVersion
            .replace("v","")
            .filter { it.isDigit() }
            .toDouble() / 10

        return CameraModelInfo(
            fwVersion = webCameraFwVersion,
            pId = productId
        )
    }










    // Web通信に関するメソッド------------------------------------------------------------------
    /**
     * Webからカメラ本体のモデル情報をダウンロード
     * @param authHeader: 認証ヘッダ
     * @param pId: 本体の Product ID
     */
    private fun downloadCameraModelInfo(
        authHeader: String,
        pId: Int
    ): WebAccessResult<Any> {
        // runBlocking makes the suspend lookup synchronous for callers that are not coroutines;
        // the result is then cast to non-null.
        var response: WebAccessResult<Any>? = null


        if (DEBUG) LogUtil.d(TAG, "PIDからモデル情報を取得")

        runBlocking {
            // コルーチンを起動し、suspend関数を呼び出し
            response = getCameraModelInformation(authHeader, pId)
        }

        return response as WebAccessResult<Any>
    }


    // 最新の Firmware ファイルをダウンロード処理
    private fun startDownloadFirmware(
        authHeader: String,
        firmwareInfo: WebFirmwareInfo,
        saveFile: File
    ): WebAccessResult<Any> {

        // Holds this failure unless the download helper puts a result in the Ref.
        var downloadFirmwareResponse: WebAccessResult<Any> =
            WebAccessResult.Failure("Body null")

        // A new Retrofit client with the long timeouts is built for each download.
        val retrofitService =
            createDownloadService(RetrofitInterface::class.java, baseUrl = DOWNLOAD_BASE_URL)
        // 後続の doUpdateCameraFirmware がファイルを使用するため、同期的にダウンロードを完了させる
        runBlocking {
            // The Ref is passed to the download helper, which stores its result in it; the element
            // is read after runBlocking returns.
            downloadFirmwareResponse = Ref.ObjectRef<WebAccessResult<Any>>().also {
                FirmwareUpdateProcedureDownloadFirmware(this, retrofitService, authHeader, firmwareInfo, it, this@FirmwareUpdateProcedure, saveFile)
            }.element
        }

        return downloadFirmwareResponse
    }


    /**
     * ダウンロードしたデータをファイルへ保存し、サイズとハッシュ(SHA-1)を検証する
     */
    @Throws(DownloadDataException::class, IOException::class, NoSuchAlgorithmException::class)
    internal fun doDownloadFirmware(
        body: ResponseBody,
        saveFile: File,
        firmwareInfo: WebFirmwareInfo
    ): WebAccessResult<Any> {
        // The length is checked before any byte is written; a mismatch, including an unknown
        // length reported as -1, throws SizeError.
        val contentLength = body.contentLength()
        if (contentLength != firmwareInfo.size) {
            throw DownloadDataException("SizeError")
        }
        // The digest is fed the same chunks that are written to the file, so the file is read only
        // once.
        val messageDigest = MessageDigest.getInstance("SHA-1")

        body.byteStream().use { inputStream ->
            FileOutputStream(saveFile).use { outputStream ->
                val buffer = ByteArray(4096)
                var bytesRead: Int
                var totalBytesRead = 0L
                // Reads up to 4096 bytes per pass until read returns -1 at end of stream.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    totalBytesRead += bytesRead
                    outputStream.write(buffer, 0, bytesRead)
                    messageDigest.update(buffer, 0, bytesRead)
                    // ダウンロードは全体の 0〜50%
                    val progress = totalBytesRead.toDouble() * 100 / contentLength / 2
                    // Download is mapped to the first half of the bar: 512 of 1024 bytes gives 512
                    // * 100 / 1024 / 2 = 25.0.
                    listener?.onUpdateProgress(progress)
                    // A cancel request marks the run canceled and stops reading, leaving a partial
                    // file.
                    if (isCancelRequested) {
                        isCanceled = true
                        break
                    }
                }
                // Flushed before the cancel check, so even a partial file is written out before
                // the streams close.
                outputStream.flush()
                if (isCanceled) {
                    return WebAccessResult.Failure("Donwload Cancel")
                }
            }
        }

        // Checked after both streams are closed; a mismatch throws HashError after the file has
        // already been written.
        if (!checkMatchFirmwareHash(firmwareInfo.hash, messageDigest.digest())) {
            throw DownloadDataException("HashError")
        }
        // Reports exactly 50 so the bar reaches the download's end even when the last chunk's
        // value rounded lower.
        listener?.onUpdateProgress(50.0)
        return WebAccessResult.Success(saveFile)
    }



    /**
     * @param serviceType インターフェースクラス
     * @param baseUrl ベースとなるURL
     *
     * @return T: Retrofitクライアント
     */
    internal fun <T> createDownloadService(serviceType: Class<T>, baseUrl: String): T {

        // DEBUG selects the short development timeout; otherwise the long one is used.
        val timeout: Long

        timeout = if (DEBUG) WEB_ACCESS_TIMEOUT_DEV else WEB_ACCESS_TIMEOUT

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .build()


        // Gson converts response bodies for the interface methods; the returned T is Retrofit's
        // generated implementation of serviceType.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()
            .create(serviceType)
    }


    // Model_DataBase からカメラのモデル情報を取得
    internal suspend fun getCameraModelInformation(
        authHeader: String,
        pId: Int
    ): WebAccessResult<Any> {
        // Kept as the result if the request leaves the Ref element null, so a silent lookup
        // returns Success(0), whose data is not a CameraModel.
        var response: WebAccessResult<Any> = WebAccessResult.Success(0)
        val cameraModel = CameraModel("", "", "")
        val retrofitService = createDownloadService(RetrofitInterface::class.java, baseUrl = DOWNLOAD_BASE_URL)

        // DEBUG reads the development copy of the model database file.
        val url = if (DEBUG) "apps/firmware/dev/Model_DataBase.txt" else "apps/firmware/Model_DataBase.txt"
        val modelDataCall = retrofitService.downloadFileByUrl(authHeader, url)
        if (DEBUG) LogUtil.d(TAG, "getModelInfo url : " + url)

        runBlocking {
            // CameraModelInfoRequest is invoked with the URL, an empty CameraModel to fill, the
            // Ref and the call; the Ref element replaces the default only when non-null.
            response = Ref.ObjectRef<WebAccessResult<Any>>().also { CameraModelInfoRequest(url, cameraModel, it, modelDataCall, pId)() }.element ?: response
        }
        return response
    }


    // 最新Webファームウェア情報を取得
    // 取得先: apps/firmware/XXXX/display_version.txt, apps/firmware/XXXX/firmware_info(2).txt
    internal suspend fun getLatestWebFirmwareInformation(
        authHeader: String,
        productId: String
    ): WebAccessResult<Any> {
        var webFwInfoResponse: WebAccessResult<Any>? = null

        val retrofitService: RetrofitInterface
        retrofitService = createDownloadService(RetrofitInterface::class.java, baseUrl = DOWNLOAD_BASE_URL)

        // DEBUG 時は開発用ファイルを参照
        val fwversionDataCall = if (DEBUG) retrofitService.getFirmwareVersionDev(
            authHeader,
            productId
        ) else retrofitService.getFirmwareVersion(authHeader, productId)
        // Built to match the version call chosen above, in the development or release folder.
        val versionUrl = if (DEBUG) "apps/firmware/dev/" + productId + "/display_version.txt" else "apps/firmware/$productId/display_version.txt"


        // The older info file is used for two-stage updates or any camera matched by
        // checkOnlyFirstUpdateURL; otherwise the newer info file is requested.
        val fwinfoDataCall = if (DEBUG) {
            if (isCheckTwoStageUpdate || checkOnlyFirstUpdateURL()) {
                retrofitService.getFirmwareInfoDev(authHeader, productId)
            } else {
                retrofitService.getFirmwareInfoDev2(authHeader, productId)
            }
        } else {
            if (isCheckTwoStageUpdate || checkOnlyFirstUpdateURL()) {
                retrofitService.getFirmwareInfo(authHeader, productId)
            } else {
                retrofitService.getFirmwareInfo2(authHeader, productId)
            }
        }

        val fwInfoFileName: String
        // For example, a camera whose model contains the checked name and whose version is above
        // v1.3 makes both checks false, so firmware_info2.txt is used; any other model gives
        // firmware_info.txt.
        fwInfoFileName = if (isCheckTwoStageUpdate || checkOnlyFirstUpdateURL()) {

            FIRMWARE_INFO_OLD_FILENAME
        } else {
            FIRMWARE_INFO_FILENAME
        }
        val urlPath = if (DEBUG) "apps/firmware/dev/" + productId + "/" + fwInfoFileName else "apps/firmware/$productId/$fwInfoFileName"


        // Both calls and their URLs go to the fetch helper, which stores the combined result in
        // the Ref.
        runBlocking {
            webFwInfoResponse = Ref.ObjectRef<WebAccessResult<Any>>().also { fetchLatestWebFirmwareInformation(versionUrl, urlPath, it, fwversionDataCall, fwinfoDataCall) }.element
        }
        return webFwInfoResponse as WebAccessResult<Any>
    }


    // Web のハッシュ値とダウンロードデータのハッシュ値を比較
    private fun checkMatchFirmwareHash(webHash: String, downloadData: ByteArray): Boolean {
        // Each digest byte becomes two lowercase hex digits (a byte of -1 gives "ff"), so SHA-1's
        // 20 bytes give 40 characters, compared case-sensitively with the web value.
        val hashString = StringBuilder()
        for (b in downloadData) {
            hashString.append(String.format("%02x", b))
        }
        return hashString.toString() == webHash
    }

    // CX-WL100 の v1.3 以下は2段階アップデートが必要
    private fun checkTwoStageUpdate(): Boolean {
        // True only when the camera's model contains the checked name and its display version
        // compares at or below "v1.3"; no camera info gives false.
        val cameraInfo = CameraInformation.getInstance().getCameraInfo(0)
        var isTwoStage = false
        if (cameraInfo != null) {
            val displayVersion = CameraVersion.toDisplay(cameraInfo.version, cameraInfo.model)
            if (displayVersion != null &&
                cameraInfo.model.trimEnd().contains("CX-WL100") &&
                CameraVersion.compareFwVersion(displayVersion, "v1.3") <= 0
            ) {
                isTwoStage = true
            }
        }
        return isTwoStage
    }

    // CX-WL100 以外、または v1.3 以下は旧ファームウェア情報ファイルを参照
    private fun checkOnlyFirstUpdateURL(): Boolean {
        // True for any model not containing the checked name, or for that model at or below
        // "v1.3"; it chooses the older firmware info file and Retrofit call.
        val cameraInfo = CameraInformation.getInstance().getCameraInfo(0)
        var isOnlyFirst = false
        if (cameraInfo != null) {
            val displayVersion = CameraVersion.toDisplay(cameraInfo.version, cameraInfo.model)
            if (displayVersion != null &&
                (!cameraInfo.model.trimEnd().contains("CX-WL100") || CameraVersion.compareFwVersion(displayVersion, "v1.3") <= 0)
            ) {
                isOnlyFirst = true
            }
        }
        return isOnlyFirst
    }

    // WL100 の v2.8g 以降で無線接続中の場合は Wi-Fi 経由で更新
    private fun isWifiUpdate(): Boolean {
        // True only when the model contains the name, the version is at least "v2.8g", a Wi-Fi
        // device was detected and the app is not in wired mode.
        val cameraInfo = CameraInformation.getInstance().getCameraInfo(0)
        var isWifi = false
        if (cameraInfo != null) {
            val displayVersion = CameraVersion.toDisplay(cameraInfo.version, cameraInfo.model)
            if (displayVersion != null &&
                cameraInfo.model.trimEnd().contains("WL100") &&
                CameraVersion.compareFwVersion(displayVersion, "v2.8g") >= 0 &&
                isWifiDeviceDetect &&
                !isWired
            ) {
                isWifi = true
            }
        }
        return isWifi
    }


    /**
     * 接続方式 (有線/無線) に応じたファーム更新処理へ分岐
     */
    private suspend fun doUpdateCameraFirmware(saveFile: File?): FirmwareUpdateResult<Any?> {

        // A null file returns a Failure without calling processFinish; start() then reports it as
        // FirmwareUploadError.
        saveFile?.let {

            // A downloaded file that no longer exists is reported as a download error before any
            // upload starts.
            if (!saveFile.exists()) {
                processFinish(Reason.DownloadError)
                return FirmwareUpdateResult.Failure("Download error")
            }

            // Follows isWired as set by getCameraModelInfo earlier in the run.
            val firmwareUpdateResult: FirmwareUpdateResult<Any?> = if (!isWired) {
                doUpdateCameraFirmwareWireless(saveFile)
            } else {
                doUpdateCameraFirmwareWired(saveFile)
            }
            return firmwareUpdateResult

        } ?: return FirmwareUpdateResult.Failure("Download error")
    }

    // 無線アップロードの進捗を通知
    internal fun updateProgress(progress: Float) {
        // Converts to Double for the listener; the wireless upload path reports its progress
        // through this method.
        listener?.onUpdateProgress(progress.toDouble())
    }

    /**
    * カメラ無線接続時のアップロード
     */
    private suspend fun doUpdateCameraFirmwareWireless(saveFile: File): FirmwareUpdateResult<Any?> {
        // The whole image is loaded into memory before upload.
        val firmwareData = saveFile.readBytes() // ファイルを ByteArray に読み込み
        // The Ref lets the upload helper advance the shared progress value, starting from 51.
        val progress = Ref.FloatRef().apply { element = INITIAL_PROGRESS }
        val resultResponseStrBody = Ref.ObjectRef<String>()

        // アップロード完了またはエラー発生まで実行
        CoroutineScope(Dispatchers.IO).launch {
            // join keeps this function suspended until the upload helper has finished and filled
            // the result Ref.
            uploadFirmwareWireless(firmwareData, progress, resultResponseStrBody)
        }.join()



        // 結果に応じた処理 (FirmwareUpdateResult.Success or FirmwareUpdateResult.Failure)
        val firmwareUpdateResult = if (resultResponseStrBody.element == "success") {
            // Only the exact body "success" counts as success; an empty Ref or any other text
            // gives Failure.
            FirmwareUpdateResult.Success("")
        } else {
            FirmwareUpdateResult.Failure("Upload failed, showing failure screen.")
        }
        return firmwareUpdateResult


    }









    /**
     * カメラ有線接続時のアップロード
     */
    private suspend fun doUpdateCameraFirmwareWired(saveFile: File): FirmwareUpdateResult<Any?> {

        // Stays null if no branch sets it, in which case Success(0) is returned at the end.
        var resultResponseStrBody: FirmwareUpdateResult<Any?>? = null

        // Fails with the enum name as the error so start() reports it as a device error, not an
        // upload error.
        val checkedDeviceConnection = checkDeviceConnection()
        if (!checkedDeviceConnection) {
            processFinish(Reason.DeviceConnectionError)
            return FirmwareUpdateResult.Failure(Reason.DeviceConnectionError.toString())
        }

        // カメラを MSC モードへ移行させる
        cameraHelper.setModelValue(0x40000040, 1)


        // A separate scope with its own Job, so the upload coroutine is not a child of the
        // caller's coroutine.
        val updateScope = CoroutineScope(Job() + Dispatchers.IO)
        try {
            updateScope.async<Unit> {
                if (DEBUG) LogUtil.i(TAG, "Start isMscDeviceDetect detect loop")
                // Polls once per second until the mass storage device appears or isRunning drops;
                // the timer's onFinish drops isRunning after 30 s, ending this loop.
                while(!isMSCDeviceDetect && isRunning) {
                    if(!isCountdownRunning) {
                        if (DEBUG) LogUtil.d(TAG, "isCountdownRunning start")
                        // Started only once per wait, because isCountdownRunning stays true until
                        // the loop ends.
                        moveToMSCModeMonitorTimer.start()
                        isCountdownRunning = true
                    }
                    // 1秒間待つ
                    delay(1000)
                }
                // The timer is stopped here either way, so a late onFinish does not end the run
                // after the device was found.
                isCountdownRunning = false
                moveToMSCModeMonitorTimer.cancel()
                // Still no device means the loop ended through the timer or a reset, so a plain
                // Failure is returned.
                if (!isMSCDeviceDetect) {
                    resultResponseStrBody = FirmwareUpdateResult.Failure("")
                    return@async
                }

                if (DEBUG) LogUtil.i(TAG, "while sequence loopout")

                // MSC デバイスの取得
                val mscCommunicationResult = getMSCPermission()

                when (mscCommunicationResult) {
                    is PermissionRequestResult.Failure, is PermissionRequestResult.Exception -> {
                        // MSCデバイスの取得に失敗
                        processFinish(Reason.DeviceConnectionError)
                        resultResponseStrBody = FirmwareUpdateResult.Failure("")
                        return@async  // 処理を終了してコルーチンを抜ける
                    }
                    is PermissionRequestResult.Success -> {
                        // The Success payload is always a DeviceInfo built in getMSCPermission.
                        val deviceInfo = mscCommunicationResult.data as DeviceInfo
                        val usbCommunication = WiredCameraFirmwareUpdate.getInstance()

                        // リスナーのインスタンスを生成して設定
                        val wiredResult = Ref.ObjectRef<FirmwareUpdateResult<Any>>()
                        // The callback writes the upload result into wiredResult.
                        val wiredFirmwareUpdateListener = WiredFirmwareUpdateCallback(this@FirmwareUpdateProcedure, wiredResult)

                        // Sets the callback before uploadFirmware so the result can be recorded.
                        usbCommunication.setEventListener(wiredFirmwareUpdateListener)
                        usbCommunication.uploadFirmware(
                            deviceInfo.deviceConnection,
                            deviceInfo.inputEndpoint,
                            deviceInfo.outputEndpoint,
                            saveFile
                        )
                        // Read right after uploadFirmware returns, so it holds only what the
                        // callback stored by then; null falls through to Success(0).
                        resultResponseStrBody = wiredResult.element
                    }
                    else -> {
                    }
                }
            }.await() // 起動したコルーチンが完了するのを待つ
        } catch (e: Exception) {
            // Any exception from the wait, permission or upload step ends the run as a connection
            // error and is returned as an Exception result.
            if(DEBUG) LogUtil.d(TAG, "throw firmupProc Exception ${e.message}")
            processFinish(Reason.DeviceConnectionError)
            resultResponseStrBody = FirmwareUpdateResult.Exception(e)
        }

        // Null means no branch set a result, which is treated as success.
        return resultResponseStrBody ?: FirmwareUpdateResult.Success(0)

    }


    // カメラの接続確認
    private fun checkDeviceConnection(): Boolean {
        // Starts true and keeps that value unless the connection check writes false.
        var result = true
        runBlocking {
            val job = CoroutineScope(Dispatchers.IO).launch {
                // Runs the connection check on the IO dispatcher and blocks the caller until it
                // finishes.
                result = Ref.BooleanRef().apply { element = result }.also { checkDeviceConnectionCoroutine(it) }.element
            }
            job.join()
        }
        return result
    }


    /**
     * MSCデバイスの使用許可を取得し、バルク転送用の入出力エンドポイントを確保する
     * return: 成功時は DeviceInfo を持つ PermissionRequestResult.Success
     */
    private suspend fun getMSCPermission(): PermissionRequestResult<Any> {
        // Finds the device by vendor ID, polls until USB permission is granted or denied, then
        // picks bulk IN and OUT endpoints and claims their interface.
        if(DEBUG) LogUtil.i(TAG, "getMSCPermission() start")
        var device: UsbDevice? = null
        val usbManager: UsbManager
        var mConnection: UsbDeviceConnection? = null
        var usbInterface: UsbInterface? = null
        var mInputEndpoint: UsbEndpoint? = null
        var mOutputEndpoint: UsbEndpoint? = null


        // The system USB service lists attached devices, checks and requests permission, and opens
        // the connection.
        usbManager = appContext.getSystemService(Context.USB_SERVICE) as UsbManager

        try {
            val deviceIterator = usbManager.deviceList.values.iterator()

            // 権限要求を発行済みかどうか
            var mPermissionIntentState: Boolean = false

            while (deviceIterator.hasNext()) {
                device = deviceIterator.next()
                // 自社 VID のデバイスを選択
                while (deviceIterator.hasNext()) {
                    val usbDevice = deviceIterator.next()
                    for (i in 0 until usbDevice.interfaceCount) {
                        // A device is chosen only when its vendorId equals xacVid.
                        if (usbDevice.vendorId == xacVid) {
                            device = usbDevice
                            break
                        }
                    }
                }

                // デバイス接続許可チェック
                while (!usbManager.hasPermission(device)) {
                    // A denial from the permission callback ends the polling with a Failure.
                    if (isUsbPermissionCancel) { // プログレスバーキャンセル時
                        return PermissionRequestResult.Failure("Permission not accepted")
                    }

                    // 権限要求は一度だけ発行する
                    if (!mPermissionIntentState) {
                        // API 31 以降は PendingIntent に FLAG_MUTABLE を指定
                        val flags: Int = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0

                        // The permission request is issued on the main thread, and the helper's
                        // return value marks it as sent so it is not repeated each second.
                        withContext(Dispatchers.Main) {
                            mPermissionIntentState = Ref.BooleanRef().also { requestMscPermission(this@FirmwareUpdateProcedure, flags, it, usbManager, Ref.ObjectRef<UsbDevice?>().apply { element = device }) }.element
                        }
                    }
                    // The wait between permission checks runs on the IO dispatcher.
                    withContext(Dispatchers.IO) {
                        sleepOneSecond()
                    }

                }
                // 許可を得られた場合、ステータスを戻す
                mPermissionIntentState = false

                if (DEBUG) LogUtil.d(TAG, "got permission to use device")

                // バルク転送用の入出力エンドポイントを探す
                for (i in 0 until device!!.interfaceCount) {
                    // Interfaces are scanned in order and the first one offering both a bulk IN
                    // and a bulk OUT endpoint is kept.
                    usbInterface = device!!.getInterface(i)
                    if (DEBUG) LogUtil.d(TAG, usbInterface.toString())

                    // An interface with fewer than two endpoints cannot hold both directions, so
                    // it is skipped.
                    if (usbInterface.endpointCount < 2) continue
                    for (j in 0 until usbInterface.endpointCount) {
                        val endPoint = usbInterface.getEndpoint(j)
                        // Only bulk endpoints are used; interrupt and isochronous ones are
                        // ignored.
                        if (endPoint.type != UsbConstants.USB_ENDPOINT_XFER_BULK) continue
                        if (endPoint.direction == UsbConstants.USB_DIR_IN) {
                            mInputEndpoint = endPoint
                        } else if (endPoint.direction == UsbConstants.USB_DIR_OUT) {
                            mOutputEndpoint = endPoint
                        }
                    }
                    // Stops at the first interface that provides both endpoints, so usbInterface
                    // still refers to it when claimed below.
                    if (mInputEndpoint != null && mOutputEndpoint != null) break
                }
                // Without both directions the upload cannot run, so it fails before opening the
                // device.
                if (mInputEndpoint == null || mOutputEndpoint == null) {
                    return PermissionRequestResult.Failure("Can't catch device endpoint")
                }
                mConnection = usbManager.openDevice(device)
                // force = true detaches any kernel driver bound to the interface; if the claim
                // still fails, the connection is closed before returning.
                if (!mConnection.claimInterface(usbInterface, true)) {
                    if (DEBUG) LogUtil.d(TAG, "mConnection.claimInterface failure")
                    mConnection.close()
                    return PermissionRequestResult.Failure("Connection Error")
                }
                if (DEBUG) LogUtil.d(TAG, "mConnection.claimInterface succeeded")
            }

        } catch (e: InterruptedException) {
            // The thread is interrupted
            if (DEBUG) LogUtil.e(TAG, "mscCommunication InterruptedException : ${e.message}")
            // Interruption, null references and I/O errors each become a Failure carrying the
            // DeviceConnectionError name.
            return PermissionRequestResult.Failure(Reason.DeviceConnectionError.toString())

        } catch (e: NullPointerException) {
            if (DEBUG) LogUtil.e(TAG, "mscCommunication NullPointerException : ${e.message}")
            return PermissionRequestResult.Failure(Reason.DeviceConnectionError.toString())

        } catch (e: IOException) {
            if (DEBUG) LogUtil.e(TAG, "mscCommunication IOException: : ${e.message}")
            return PermissionRequestResult.Failure(Reason.DeviceConnectionError.toString())
        }

        // Success requires all five values to be set; otherwise the Failure uses the
        // DeviceConnectionError name.
        return if (device != null &&
            mConnection != null &&
            usbInterface != null &&
            mInputEndpoint != null &&
            mOutputEndpoint != null
        ) {
            PermissionRequestResult.Success(
                DeviceInfo(
                    device = device!!,
                    deviceConnection = mConnection,
                    usbInterface = usbInterface,
                    inputEndpoint = mInputEndpoint,
                    outputEndpoint = mOutputEndpoint
                )
            )
        } else {
            PermissionRequestResult.Failure(Reason.DeviceConnectionError.toString())
        }
    }





    /**
     * アプリ設定が有線モードかどうか
     */
    private fun isAppWireMode(): Boolean {
        val appCtx = appContext
        // Reads the setting through a new SettingManager on each call.
        return SettingManager(appCtx).isWiredMode()
    }


    /**
     * Reports the outcome to the listener, then always resets the shared state; status is sent on
     * the calling thread here, while statusChangeEventSend posts to the main thread.
     */
    internal fun processFinish(finishValue: Reason) {

        when (finishValue) {
            FirmwareUpdateProcedure.Reason.Succeeded -> {
                if (DEBUG) LogUtil.d(TAG, "ProcessFinish with Succeeded")
                // Success sends onFwupSucceeded, followed by the Finish status.
                listener?.onFwupSucceeded()
                listener?.onStatusChanged(Status.Finish)
            }
            else -> {
                if (DEBUG) LogUtil.d(TAG, "ProcessFinish with Error ${finishValue}")
                // キャンセル時は理由を Canceled として通知
                if (isCanceled) {
                    listener?.onFwupFailed(Reason.Canceled)
                } else {
                    listener?.onFwupFailed(finishValue)
                }
                // Every non-success outcome ends with the Canceled status, not Finish.
                listener?.onStatusChanged(Status.Canceled)
            }
        }
        // Runs after the callbacks, so the listener is still set while they fire.
        resetResource()
    }



    // ステータス変更をメインスレッドで通知
    internal fun statusChangeEventSend(status: Status) {
        // Posts the callback to the main thread and returns without waiting, so it may run after
        // later work on the IO thread.
        CoroutineScope(Dispatchers.Main).launch {
            listener?.onStatusChanged(status)
        }
    }

    /**
     * Start, Download and Update are sent as the pipeline moves on; Finish follows success and
     * Canceled follows any failure or cancel.
     */
    enum class Status {
        Start,
        Download,
        Update,
        Canceled,
        Finish
    }


    /**
     * processFinish passes one of these to the listener; toString gives the constant name, which
     * start() compares against upload failure strings.
     */
    enum class Reason {
        Succeeded,
        Canceled,
        WebConnection,
        DownloadError,
        FirmwareUploadError,
        DeviceConnectionError
    }


    /**
     * Returns every shared flag to its initial value and drops the listener, so the next start()
     * begins clean.
     */
    private fun resetResource() {
        listener = null
        isCanceled = false
        isFwUploadComplete = false
        isUsbPermissionCancel = false
        isMSCDeviceDetect = false
        isUVCDeviceDetect = false
        isWifiDeviceDetect = false
        latestWebFirmwareVersion = 0.0
        isWired = true
        isCancelRequested = false
        isCountdownRunning = false
        // Cleared last so start() cannot be entered again before the other fields are reset.
        isRunning = false
    }

}
