/*
 * Keeps the QR codes decoded from camera frames and serves two uses. In verify mode, index 0 of
 * the result list is a base code, and each later code is compared with it. An OK or NG result goes
 * to an overlay, and an annotated JPEG plus a CSV log line can be saved. The base can be kept in
 * SharedPreferences and reloaded within five minutes. In safety-alert mode, each decoded value is
 * matched to an alert type, and the alert strings are spoken by TextToSpeech. Per-type counts,
 * optional voice confirmation and Handler timers limit repeats. Call setContext, onCreate and init
 * first; setQrSafetyAlertFromMenu sets the preview size and settings the alert path reads.
 */
package com.dordeza.UVCCameraXacti.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.view.VerifyResultOverlay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One shared instance holds all state. Safety-alert stages run on several threads: a worker thread
 * from onDetectQrBase, the main Handler, the TextToSpeech progress callback and the
 * VoiceRecognition callback. isQrSafetyAlertStopSearch marks one sequence as in progress across
 * those threads.
 */
public class QrCodeUtils {
    private final String TAG = QrCodeUtils.class.getSimpleName();
    private final Boolean DEBUG = false;
    /**
     * Created eagerly; getInstance always returns this object, so every caller shares the result
     * list and alert state.
     */
    private static QrCodeUtils instance = new QrCodeUtils();
    private Context context = null;
    /**
     * In base-matching mode, element 0 is the base (master) result and later elements are the
     * newest detections. Writers hold detectResultsLock.
     */
    private List<DetectResult> detectResults = new ArrayList<>();
    private Object detectResultsLock = new Object();
    /**
     * Set from the isResultsShrink argument of onDetectQrBase. It decides whether
     * saveQrBasePreviousData stores element 0 or clears the stored base.
     */
    private boolean isqrBaseImageMatchingMode;
    private SoundPool soundPool;
    /**
     * Sound id returned by soundPool.load in onCreate; played once per mismatch found during
     * verification.
     */
    private int cuteBeep;
    /**
     * Raw NV21 frame that qrWriteImage reads; callers assign it just before each qrWriteImage
     * call.
     */
    private byte[] barcodeImageBytes;
    /**
     * Set by setContext to the app's external DCIM directory with a trailing separator; every path
     * built here begins with it.
     */
    private String DCIM_PATH = null;
    /**
     * Preference file and keys for the saved base: NOW is the save time in ms, VALUE and DATE come
     * from the base DetectResult, and MUST_USE gates whether a load is allowed.
     */
    private final String QRSTRING_PREFERENCE_ROOT = "qrbase_prefs";
    private final String QRSTRING_PREFERENCE_NOW = "qrbase_prefs_now";
    private final String QRSTRING_PREFERENCE_MUST_USE = "qrbase_prefs_must_use";
    private final String QRSTRING_PREFERENCE_VALUE = "qrbase_prefs_value";
    private final String QRSTRING_PREFERENCE_DATE = "qrbase_prefs_date";

    /**
     * QRセーフティアラート
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one player exists; startPlaySoundEffects releases the old one before creating
     * another.
     */
    private MediaPlayer mMediaPlayer;
    private TextToSpeech tts;
    private VoiceRecognition voiceRecognition;
    public OnSafetyAlertListener mOnSafetyAlertListener;
    /**
     * Last language given to TextToSpeech; setQrSafetyAlertFromMenu compares against it to skip a
     * redundant setLanguage.
     */
    public Locale mLocale;
    /**
     * Per-type quiet-period state after a spoken confirmation; replaced with a fresh all-enabled
     * instance in setQrSafetyAlertFromMenu.
     */
    private VoiceConfirmOK mVoiceConfirmOK = new VoiceConfirmOK();
    private AlertCount mAlertCount = new AlertCount();
    // QrSafetySetting
    private boolean isQrSafetyAlertMode = false;
    /**
     * Busy flag for one alert sequence. Set true when a sequence starts; every stage branch that
     * ends the sequence sets it back to false, and stop sets it true to block new ones.
     */
    private boolean isQrSafetyAlertStopSearch = false;
    /**
     * Default settings; setQrSafetyAlertFromMenu overwrites all of them from SettingManager.
     */
    private SettingManager.SafetyAlertPriority numQrSafetyAlertPriority = SettingManager.SafetyAlertPriority.All;
    private int mQrSafetyAlertCount = SettingManager.SafetyAlertCount.Three.getNum();
    /**
     * Setting seconds converted to milliseconds. The same delay is used both for resetting alert
     * counts and for the post-confirmation quiet period.
     */
    private long mQrSafetyAlertClearTimeMills = SettingManager.SafetyAlertCountClearTime.TwentySec.getSecTime() * 1000L;
    private boolean isQrSafetyAlertScreenDisplay = false;
    /**
     * Starts equal to DEBUG (false), so voice confirmation is off until settings are loaded.
     */
    private Boolean isQrSafetyAlertSpeechVoiceConfirmation = DEBUG;
    private long mVoiceConfirmMills = SettingManager.SafetyAlertVoiceConfirmationTime.TenSec.getSecTime() * 1000L;
    /**
     * Time voice recognition was started after an alert; the confirmation window
     * mVoiceConfirmMills is measured from it.
     */
    private long mVoiceConfirmStartTimeMills = 0;
    /**
     * AlertType ordinals chosen for the current sequence. Filled by checkAlertType and reused by
     * startAlertSound, completeAlertSound and checkConfirmOk, so it must not change mid-sequence.
     */
    private final List<Integer> mVoiceIds = new ArrayList<>();

    public static QrCodeUtils getInstance() {
        return instance;
    }

    /**
     * checkFlag holds one bit per AlertType ordinal. A set bit means the type may alert; a cleared
     * bit means it is in its quiet period after confirmation. All 19 types fit in the 32 bits, and
     * all start set.
     */
    class VoiceConfirmOK {
        /**
         * Pending re-enable timer per type, indexed by ordinal, so it can be cancelled by
         * clearConfirmOkRunnable.
         */
        private final ConfirmOkRunnable[] runnableList = new ConfirmOkRunnable[AlertType.values().length];
        private int checkFlag = 0xffffffff;
    }

    /**
     * Timer body that ends a type's quiet period after confirmation.
     */
    class ConfirmOkRunnable implements Runnable {
        int voiceId;

        public ConfirmOkRunnable(int voiceId) {
            this.voiceId = voiceId;
        }

        @Override
        public void run() {
            // Setting the bit lets checkAlertType select this type again.
            mVoiceConfirmOK.checkFlag |= (1 << voiceId);
            // The callback has already fired; removing it and nulling the slot keeps
            // clearConfirmOkRunnable from acting on a stale entry.
            if (mVoiceConfirmOK.runnableList[voiceId] != null) {
                mMainHandler.removeCallbacks(mVoiceConfirmOK.runnableList[voiceId]);
                mVoiceConfirmOK.runnableList[voiceId] = null;
            }
            LogUtil.d(TAG, "ConfirmOkRunnable end: voiceId=" + voiceId + ", mVoiceConfirmOK.checkFlag=0x" + Integer.toHexString(mVoiceConfirmOK.checkFlag));
        }
    }

    /**
     * counts[i] is how many completed alerts type i has had since its last reset; checkAlertType
     * skips a type once this reaches mQrSafetyAlertCount. A cleared clearFlag bit means a reset
     * timer is pending.
     */
    private class AlertCount {
        int[] counts = new int[AlertType.values().length];
        AlertCountClearRunnable[] clearRunnableList = new AlertCountClearRunnable[AlertType.values().length];
        int clearFlag = 0xffffffff;
    }

    /**
     * Timer body that zeroes one type's alert count after the clear time, so the type can be
     * spoken again.
     */
    class AlertCountClearRunnable implements Runnable {
        int index;

        public AlertCountClearRunnable(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            mAlertCount.clearFlag |= (1 << index);
            mAlertCount.counts[index] = 0;
            if (mAlertCount.clearRunnableList[index] != null) {
                mMainHandler.removeCallbacks(mAlertCount.clearRunnableList[index]);
                mAlertCount.clearRunnableList[index] = null;
            }
            LogUtil.d(TAG, "AlertCountClearRunnable end: index=" + index + ", mAlertCount.clearFlag=0x" + Integer.toHexString(mAlertCount.clearFlag));
        }
    }

    /**
     * Converts an NV21 frame to a Bitmap by wrapping it in YuvImage, compressing to JPEG at
     * quality 100 and decoding that JPEG. img must hold a full width×height NV21 frame
     * (width*height*3/2 bytes, e.g. 640×480 needs 460800). Any exception is logged and null is
     * returned.
     */
    private Bitmap getBitmap(byte[] img, int width, int height) {
        // Copies img through a direct buffer into c, an array of the same length and content.
        ByteBuffer b = ByteBuffer.allocateDirect(img.length).put(img);
        b.position(0);
        int limit = b.limit();
        byte[] c = new byte[limit];
        b.get(c, 0, c.length);

        try {
            YuvImage yuvImage = new YuvImage(c, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
            byte[] imageBytes = out.toByteArray();
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            out.close();
            return bitmap;
        } catch (Exception e) {
            LogUtil.e("VisionProcessorBase", "Error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Appends one CSV line to a text file under DCIM_PATH/Xacti Pro/Barcode. The line records the
     * capture name, serial, position, image names and an OK/NG mark.
     */
    private void qrWriteLog(Boolean isOK, String file_name, String mSerial, String mLatitude, String mLongitude) {
        File file = new File(DCIM_PATH + "Xacti Pro/Barcode/");
        LogUtil.d(TAG, file.getAbsolutePath());
        if(!file.exists()){
            LogUtil.d(TAG, file.getAbsolutePath());
            // mkdir creates only the last directory, so the parent directories must already exist.
            file.mkdir();
        }

        // The log file name drops the six characters before "_qr". For "ABCDEFGHIJ_qr01_ok",
        // q_index is 10 and the log file is "ABCD.txt", so captures sharing that prefix append to
        // one file. With five or fewer characters, the whole name plus ".txt" is used.
        int q_index = file_name.indexOf("_qr");
        String file_name_log;
        if(q_index>6) {
            file_name_log = file_name.substring(0, q_index-6) + ".txt";
        } else {
            file_name_log = file_name + ".txt";
        }

        String dest_path = DCIM_PATH + "Xacti Pro/Barcode";
        File dest_file = new File(dest_path+"/"+file_name_log);
        FileOutputStream os = null;
        try{
            // true opens the file in append mode, so each call adds a line and never truncates.
            os = new FileOutputStream(dest_file, true);
            String file_name_base = "";
            String OnG;
            String file_name_value;
            // OK lines leave both image columns empty. NG lines name this capture's JPEG and the
            // base image, using the "<date>_qr01_bs.jpg" name that qrBaseImageButtonWriteBaseImage
            // writes.
            if(isOK){
                OnG = "○";
                file_name_value = "";
            } else {
                OnG = "×";
                file_name_value = file_name + ".jpg";
                if (detectResults.size()>=1){
                    file_name_base = detectResults.get(0).getDate() + "_qr01_bs";
                    file_name_base += ".jpg";
                }
            }

            // Keeps only the part before "_qr" for the first column. file_name must contain "_qr";
            // otherwise indexOf gives -1 and substring throws. qrVerifyImageButton always passes
            // such names.
            file_name = file_name.substring(0, file_name.indexOf("_qr"));
            // Column order: name, serial, latitude, longitude, base image, capture image, ○/×
            // mark.
            String data = file_name+", "+mSerial + ", " + mLatitude + ", " + mLongitude + ", " + file_name_base + ", " + file_name_value + ", " + OnG + "\n";      //出力文字列作成
            LogUtil.d(TAG, data);
            // Encoded as UTF-8 because the ○ and × marks are multibyte characters.
            os.write(data.getBytes("UTF-8"),0,data.getBytes("UTF-8").length);     //ファイル出力
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e);
        } catch (IOException e) {
            LogUtil.e(TAG, e);
        }finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e);
                }
            }
        }
    }

    /**
     * Renders barcodeImageBytes to a bitmap, draws the result mark, and writes "<file_name>.jpg"
     * under UVCCameraHelper.ROOT_PATH/Xacti Pro/Barcode. The returned string is built from
     * DCIM_PATH and has no ".jpg". It is returned even when the frame cannot be decoded and
     * nothing is written.
     */
    private String qrWriteImage(String str_result, String file_name, int previewWidth, int previewHeight) {
        String file_name_bs = file_name + ".jpg";
        File dest_dir = new File(UVCCameraHelper.ROOT_PATH + "Xacti Pro/Barcode/");
        String dest_name = DCIM_PATH + "Xacti Pro/Barcode/";
        if(!dest_dir.exists()){
            LogUtil.d(TAG, dest_dir.getAbsolutePath());
            dest_dir.mkdir();
        }

        Bitmap src_bmp = getBitmap(barcodeImageBytes, previewWidth, previewHeight);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        if(src_bmp != null) {
            // A mutable ARGB_8888 copy is needed because Canvas can only draw onto a mutable
            // bitmap.
            Bitmap dest_bmp = src_bmp.copy(Bitmap.Config.ARGB_8888, true);
            Canvas cas = new Canvas(dest_bmp);
            cas.drawBitmap(dest_bmp, 0, 0, null);
            drawText(str_result, cas);
            // OK images ("○") are compressed at quality 50; NG ("×") and the unmarked base image
            // ("") at 98.
            if (str_result.equals("○"))
                dest_bmp.compress(Bitmap.CompressFormat.JPEG, 50, bs);
            else
                dest_bmp.compress(Bitmap.CompressFormat.JPEG, 98, bs);

            String dest_path = UVCCameraHelper.ROOT_PATH + "Xacti Pro/Barcode";
            File dest_file = new File(dest_path + "/" + file_name_bs);
            FileOutputStream os = null;
            try {
                // false overwrites any existing file of the same name.
                os = new FileOutputStream(dest_file, false);
                os.write(bs.toByteArray(), 0, bs.size());
            } catch (FileNotFoundException e) {
                LogUtil.e(TAG, e);
            } catch (IOException e) {
                LogUtil.e(TAG, e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, e);
                    }
                }
            }
        }

        return dest_name + file_name;
    }

    /**
     * Saves the current frame, unmarked, as the base image "<date of element 0>_qr01_bs.jpg"; it
     * returns null when saving is off. With an empty result list the name is "", giving ".jpg".
     */
    public String qrBaseImageButtonWriteBaseImage(boolean isQrDataSave, int previewWidth, int previewHeight, byte[] mBarcodeImageBytes) {
        String base_str = "";
        if(!isQrDataSave)
            return null;
        if (detectResults.size() >= 1){
            base_str = detectResults.get(0).getDate() + "_qr01_bs";
        }
        File dest_dir = new File(DCIM_PATH + "Xacti Pro/Barcode/");
        if (!dest_dir.exists()) {
            dest_dir.mkdir();
        }

        // qrWriteImage reads the frame from this field, so it must be stored first.
        barcodeImageBytes = mBarcodeImageBytes;
        return qrWriteImage("", base_str, previewWidth, previewHeight);
    }

    /**
     * Verifies that every detection matches the base at element 0. With numQrDetect > 0, the
     * number of matches after the base must also equal numQrDetect. The overlay gets OK or NG;
     * when isQrDataSave is set, the marked image and a log line are written and the image path is
     * returned, otherwise null.
     */
    public String qrVerifyImageButton(int numQrDetect, boolean isQrDataSave, VerifyResultOverlay verifyResultOverlay, int previewWidth, int previewHeight, byte[] mBarcodeImageBytes, String mSerial, String mLatitude, String mLongitude) {
        synchronized (detectResultsLock) {
            if (detectResults.size() < 1) {
                return null;
            }
            boolean verify = true;

            String masterStr = detectResults.get(0).getValue();
            if (detectResults.size() == 1) {
                // A base alone gives nothing to compare, so no result is shown.
                return null;
            }
            // Element 0 is compared with itself and always matches. The beep plays once for each
            // mismatching entry.
            for (DetectResult detectResult : detectResults) {
                if (detectResult.getValue().equals(masterStr) == false) {
                    soundPool.play(cuteBeep, 1.0f, 1.0f, 0, 0, 1.0f);
                    verify = false;
                }
            }


            // verify is still true only if every entry matched, so the count equals size-1. With
            // numQrDetect=2, [A,A,A] gives 2 and passes, while [A,A] gives 1 and fails.
            if(verify && numQrDetect > 0) {
                int typeZeroNumOfMaster = 0;
                for (int i=1; i<detectResults.size(); i++) {
                    if(detectResults.get(i).getValue().equals(masterStr))
                        typeZeroNumOfMaster++;
                }
                if(typeZeroNumOfMaster!=numQrDetect) {
                    verify = false;
                    soundPool.play(cuteBeep, 1.0f, 1.0f, 0, 0, 1.0f);
                    LogUtil.d(TAG, "numQrDetect=" + numQrDetect);
                    LogUtil.d(TAG, "typeZeroNumOfMaster=" + typeZeroNumOfMaster);
                }
            }

            String resultStr;
            // The overlay result is set whether or not data is saved.
            if (verify)
                verifyResultOverlay.setResult(VerifyResultOverlay.RESULT.OK);
            else
                verifyResultOverlay.setResult(VerifyResultOverlay.RESULT.NG);

            if (isQrDataSave) {
                String file_name;
                if (verify) {
                    resultStr = "○";
                    // The "_qr" in these names is what qrWriteLog uses to derive the log file name
                    // and first column.
                    file_name = DateUtils.INSTANCE.getUtcTimestamp() + "_qr01_ok";
                } else {
                    resultStr = "×";
                    file_name = DateUtils.INSTANCE.getUtcTimestamp() + "_qr01_ng";
                }
                barcodeImageBytes = mBarcodeImageBytes;
                String img_name = qrWriteImage(resultStr, file_name, previewWidth, previewHeight);
                qrWriteLog(verify, file_name, mSerial, mLatitude, mLongitude);
                return img_name;
            }
        }

        return null;
    }

    public void detectResultsClear() {
        synchronized (detectResultsLock){
            detectResults.clear();
        }
    }

    public int getDetectResultsSize() {
        return detectResults.size();
    }

    public boolean getDetectResultMode() {
        return isqrBaseImageMatchingMode;
    }

    /**
     * Drops the base when exactly two entries exist, so the latest detection becomes the new base;
     * returns 0 then, -1 when the size is not two.
     */
    public int changeDetectResultBase() {
        synchronized (detectResultsLock) {
            if (detectResults.size() != 2)
                return -1;
            detectResults.remove(0);
            if (detectResults.size() != 1)
                return -2;
            return 0;
        }
    }

    /**
     * True only if MUST_USE is set and the stored save time is strictly between 0 and 300000 ms (5
     * minutes) ago. Saved 120000 ms ago gives true. A stored time of 0 gives a huge difference and
     * false, and a clock earlier than the stored time gives a negative difference and false.
     */
    public boolean isQrBasePreviousData() {
        if (context == null)
            return false;

        SharedPreferences sharedPref = context.getSharedPreferences(QRSTRING_PREFERENCE_ROOT, Context.MODE_PRIVATE);
        if(sharedPref.getBoolean(QRSTRING_PREFERENCE_MUST_USE, false) == false)
            return false;

        long recTime = sharedPref.getLong(QRSTRING_PREFERENCE_NOW, 0);
        long now = System.currentTimeMillis();
        if ((now - recTime) < 5*60*1000 && (now - recTime) > 0) {
            LogUtil.d(TAG, "isQrPrev: True rectime:"+recTime+" diff:"+(now-recTime));
            return true;
        } else {
            LogUtil.d(TAG, "isQrPrev: False rectime:"+recTime+" diff:"+(now-recTime));
            return false;
        }
    }

    /**
     * In base-matching mode, stores element 0's value and date with the current time; otherwise
     * clears the stored base. The list must be non-empty in matching mode, since get(0) is called.
     * MUST_USE is always reset here, so the stored base loads only after
     * saveMustUseQrBasePreviousData.
     */
    public void saveQrBasePreviousData() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                QRSTRING_PREFERENCE_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if(isqrBaseImageMatchingMode) {
            DetectResult detectResult = detectResults.get(0);
            editor.putLong(QRSTRING_PREFERENCE_NOW, System.currentTimeMillis());
            editor.putString(QRSTRING_PREFERENCE_VALUE, detectResult.getValue());
            editor.putString(QRSTRING_PREFERENCE_DATE, detectResult.getDate());
            editor.putBoolean(QRSTRING_PREFERENCE_MUST_USE, false);
        } else {
            editor.putLong(QRSTRING_PREFERENCE_NOW, 0);
            editor.putString(QRSTRING_PREFERENCE_VALUE, "");
            editor.putString(QRSTRING_PREFERENCE_DATE, "");
            editor.putBoolean(QRSTRING_PREFERENCE_MUST_USE, false);
        }
        editor.apply();
    }

    /**
     * Arms the stored base for one later load; loadQrBasePreviousData clears this flag again.
     */
    public void saveMustUseQrBasePreviousData() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                QRSTRING_PREFERENCE_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(QRSTRING_PREFERENCE_MUST_USE, true);
        editor.apply();
    }

    /**
     * Restores the stored base as element 0 only when it is armed, under five minutes old, and the
     * list is empty. It switches to base-matching mode and disarms MUST_USE, so one arming allows
     * one load.
     */
    public  boolean loadQrBasePreviousData() {
        if (isQrBasePreviousData() == false)
            return false;
        SharedPreferences sharedPref = context.getSharedPreferences(
                QRSTRING_PREFERENCE_ROOT, Context.MODE_PRIVATE);
        synchronized (detectResultsLock) {
            if (detectResults.size() != 0) {
                LogUtil.i(TAG, "Load: detectResult size>0");
                return false;
            }

            // The restored entry has an empty rect and 0L, since only its value and date were
            // stored.
            DetectResult detectResult = new DetectResult(new Rect(0,0,0,0),
                    sharedPref.getString(QRSTRING_PREFERENCE_VALUE, ""),
                    sharedPref.getString(QRSTRING_PREFERENCE_DATE, ""),
                    0L);
            detectResults.add(detectResult);
            isqrBaseImageMatchingMode = true;
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(QRSTRING_PREFERENCE_MUST_USE, false);
        editor.apply();
        LogUtil.i(TAG, "Load: success");
        return true;
    }

    /**
     * Draws text centred on the canvas at 2/3 of its height, or twice that for "×". On a 1080-high
     * canvas that is 720 px for "○" and 1440 px for "×". A half-transparent white stroke outlines
     * a half-transparent red (×) or green fill. An empty string draws nothing.
     */
    private void drawText(String text, Canvas canvas) {
        int fontsize = canvas.getHeight() * 2 / 3;
        if(text.equals(""))
            return;
        if(text.equals("×"))
            fontsize *= 2;

        // 枠
        // init paint
        final Paint paintRect = new Paint();
        paintRect.setStrokeWidth(10);
        paintRect.setStyle(Paint.Style.STROKE);
        paintRect.setColor(Color.argb(125, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));

        //FILL
        final Paint paintFill = new Paint();
        paintFill.setStrokeWidth(0);
        paintFill.setStyle(Paint.Style.FILL);
        if(text.equals("×"))
            paintFill.setColor(Color.argb(125, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED)));
        else
            paintFill.setColor(Color.argb(125, Color.red(Color.GREEN), Color.green(Color.GREEN), Color.blue(Color.GREEN)));

        // drawText
        paintRect.setTextSize(fontsize);
        paintFill.setTextSize(fontsize);
        // Horizontal centring subtracts half the measured text width from the canvas middle.
        int x = (int) (canvas.getWidth() / 2 - paintFill.measureText(text) / 2);
        // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the glyphs sit centred vertically.
        int y = (int) (canvas.getHeight() / 2 - ((paintFill.descent() + paintFill.ascent()) / 2));
        canvas.drawText(text, x, y, paintRect);
        canvas.drawText(text, x, y, paintFill);
    }

    /**
     * Preview size from setQrSafetyAlertFromMenu; detectShrink and getCenterDetectResult use it
     * and see zero until that call.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Keeps detections whose rect lies strictly inside the central two-thirds of the preview,
     * using integer division. For 1920×1080 that is left>320, right<1600, top>180 and bottom<900.
     * With Center priority, the kept list is reduced to the entry nearest the preview centre; an
     * empty list stays empty.
     */
    public List<DetectResult> detectShrink(List<DetectResult> resultsFull) {
        List<DetectResult> resultsShrink = new ArrayList<>();
        for(DetectResult result: resultsFull) {
            // 画面端から1/6のエリア外は許容する
            if (result.getRect().left > previewWidth * 1 / 6 &&
                    result.getRect().right < previewWidth * 5 / 6 &&
                    result.getRect().top > previewHeight * 1 / 6 &&
                    result.getRect().bottom < previewHeight * 5 / 6) {
                resultsShrink.add(result);
            }
        }

        if (numQrSafetyAlertPriority == SettingManager.SafetyAlertPriority.Center) {
            DetectResult centerDetectResult = getCenterDetectResult(resultsShrink);
            if (centerDetectResult != null) {
                resultsShrink = new ArrayList<>();
                resultsShrink.add(centerDetectResult);
            }
        }
        return resultsShrink;
    }

    public  void resetQrSafetyAlert(){
        isQrSafetyAlertMode = false;
    }


    /**
     * Stores the context and listener and creates the TextToSpeech engine. Japanese is set once
     * the engine reports success, and only if the language is available. When speech finishes,
     * onDone advances to COMPLETE_ALERT_SOUND; on error, onError releases the busy flag so
     * detection can start a new sequence.
     */
    public void init(Context context, OnSafetyAlertListener onSafetyAlertListener) {
        this.context = context;

        mOnSafetyAlertListener = onSafetyAlertListener;
        isQrSafetyAlertStopSearch = false;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i == TextToSpeech.SUCCESS) {

                    Locale locale = Locale.JAPAN;
                    if (tts != null && tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                        tts.setLanguage(locale);
                        mLocale = locale;
                    }
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                LogUtil.w(TAG, "Speak start " + s);
            }

            @Override
            public void onDone(String s) {
                onAlertStageChange(AlertStage.COMPLETE_ALERT_SOUND, null);
                LogUtil.i(TAG, "Speak done " + s);
            }

            @Override
            public void onError(String s) {
                LogUtil.e(TAG, "Speak Error! " + s);
                isQrSafetyAlertStopSearch = false;
            }
        });
    }

    /**
     * Must run before any file method, since DCIM_PATH is built only here from the app-specific
     * external DCIM directory.
     */
    public void setContext(Context context) {
        this.context = context;
        DCIM_PATH = context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
    }

    /**
     * Needs context to be set. The pool plays one stream at a time with alarm usage and loads the
     * NG beep used during verification.
     */
    public void onCreate() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(1)
                .build();

        cuteBeep = soundPool.load(context, R.raw.cutesad1, 1);
    }

    /**
     * Records the matching-mode flag at once, then handles the results on a new thread. In alert
     * mode, a sequence starts only when none is running and results exist; the busy flag is set
     * before dispatch so concurrent frames are ignored. Otherwise the list is replaced, or, when
     * isResultsShrink is set, the existing base at element 0 is kept and the new results are
     * appended. With no base yet, nothing is stored.
     */
    public void onDetectQrBase(List<DetectResult> resultsFull, boolean isResultsShrink) {
        isqrBaseImageMatchingMode = isResultsShrink; // 同じQRかどうかの差、同期のみ

        new Thread(() -> {
            if (isQrSafetyAlertMode) {
                synchronized (QrCodeUtils.this) {
                    if (!isQrSafetyAlertStopSearch && !resultsFull.isEmpty()) {
                        isQrSafetyAlertStopSearch = true;
                        onAlertStageChange(AlertStage.CHECK_ALERT_TYPE, resultsFull);
                    }
                }
            } else{
                if(!isResultsShrink) {
                    synchronized (detectResultsLock) {
                        detectResults.clear();
                        for (int i = 0; i < resultsFull.size(); i++) {
                            detectResults.add(resultsFull.get(i));
                        }
                    }
                } else { // 2カメ1読み用。1つのQRを共有して、異なるQRを読んでいるかを判断する
                    synchronized (detectResultsLock) {
                        if (detectResults.size() <= 0) {
                            return;
                        }
                        DetectResult first = detectResults.get(0);
                        detectResults.clear();
                        detectResults.add(first);
                        for (int i = 0; i < resultsFull.size(); i++) {
                            detectResults.add(resultsFull.get(i));
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Applies the alert settings and preview size. It stops any speech and recognition in
     * progress, releases the busy flag and makes sure TTS is Japanese. It then creates a
     * recognizer whose callback feeds CHECK_CONFIRM_OK and starts fresh quiet-period and count
     * state. init must have run first, because tts is used here.
     */
    public void setQrSafetyAlertFromMenu(Boolean choice, int cameraWidth, int cameraHeight) {
        isQrSafetyAlertMode = choice;
        previewWidth = cameraWidth;
        previewHeight = cameraHeight;
        SettingManager settingManager = new SettingManager(context);
        SettingManager.QRSafetyAlertSetting setting = settingManager.getQRSafetyAlertSetting();
        mQrSafetyAlertCount = setting.getAlertCount().getNum();
        numQrSafetyAlertPriority = setting.getPriority();
        mQrSafetyAlertClearTimeMills = setting.getAlertCountClearTime().getSecTime() * 1000L;
        isQrSafetyAlertScreenDisplay = setting.isScreenDisplay();
        isQrSafetyAlertSpeechVoiceConfirmation = setting.isVoiceConfirmation();
        mVoiceConfirmMills = setting.getVoiceCheckTime().getSecTime() * 1000L;

        if (tts != null)
            tts.stop();
        if (voiceRecognition != null)
            voiceRecognition.stop();

        isQrSafetyAlertStopSearch = false;
        if (DEBUG)
            LogUtil.w(TAG, "Speak worn, reached QrSafe");

        Locale locale = Locale.JAPAN;
        if (!(locale.equals(mLocale))) {
            if (tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE)
                tts.setLanguage(locale);
            mLocale = locale;
        }

        voiceRecognition = new VoiceRecognition(context, action -> onAlertStageChange(AlertStage.CHECK_CONFIRM_OK, action));
        clearConfirmOkRunnable();
        clearAlertCountClearRunnable();
        mVoiceConfirmOK = new VoiceConfirmOK();
        mAlertCount = new AlertCount();
    }

    /**
     * Releases the speech engine; init must run again before alerts can speak.
     */
    public void close() {
        LogUtil.i(TAG, "close");
        if (tts != null) {
            tts.shutdown();
        }
        tts = null;
    }

    /**
     * Ends alert activity and sets the busy flag, so no new sequence starts until
     * setQrSafetyAlertFromMenu clears it. Pending timers are cancelled, but counts and cleared
     * bits stay as they are until that call replaces them.
     */
    public void stop() {
        LogUtil.i(TAG, "stop");
        if (voiceRecognition != null) {
            voiceRecognition.stop();
            voiceRecognition = null;
        }
        if (tts != null) {
            tts.stop();
        }

        isQrSafetyAlertStopSearch = true;
        stopMediaPlayer();
        clearConfirmOkRunnable();
        clearAlertCountClearRunnable();
    }

    /**
     * Starts a type's quiet period. The mask clears one bit; for voiceId 3 it is 0xffffffff^0x8 =
     * 0xfffffff7. A ConfirmOkRunnable sets the bit again after mQrSafetyAlertClearTimeMills.
     */
    private void startConfirmOkTimerSequence(int voiceId) {
        mVoiceConfirmOK.checkFlag &= (0xffffffff ^ (1 << voiceId));  // 該当ビットを落とす
        LogUtil.d(TAG, "startConfirmOkTimerSequence: voiceId=" + voiceId + ", mVoiceConfirmOK.checkFlag=0x" + Integer.toHexString(mVoiceConfirmOK.checkFlag));
        mVoiceConfirmOK.runnableList[voiceId] = new ConfirmOkRunnable(voiceId);
        mMainHandler.postDelayed(mVoiceConfirmOK.runnableList[voiceId], mQrSafetyAlertClearTimeMills);
    }

    private void clearConfirmOkRunnable() {
        for (int i=0; i<mVoiceConfirmOK.runnableList.length; i++) {
            if (mVoiceConfirmOK.runnableList[i] != null) {
                mMainHandler.removeCallbacks(mVoiceConfirmOK.runnableList[i]);
                mVoiceConfirmOK.runnableList[i] = null;
            }
        }
    }

    /**
     * Plays the confirmation sound, releasing any earlier player first so only one exists.
     */
    private void startPlaySoundEffects() {
        stopMediaPlayer();
        mMediaPlayer = MediaPlayer.create(context, R.raw.qr_safety_alert_sound);
        mMediaPlayer.start();
    }

    private void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Looks up the alert text by AlertType ordinal in a string array, so the array must follow
     * enum order and hold at least 19 entries. A null context gives "".
     */
    private String getAlertString(Context context, int voiceId) {
        String returnString = "";
        if (context != null) {
            String[] alertStrings = context.getResources().getStringArray(R.array.strings_qr_safety_alert_array);
            returnString = alertStrings[voiceId];
        }
        return returnString;
    }

    // -----------------------------------------------------------------
    // QR Safety Alert stuff

    enum AlertType {
        /**
         * A decoded QR value must equal one of these names exactly. The constant's ordinal is its
         * bit in checkFlag and clearFlag and its index in counts and the runnable arrays, so
         * reordering changes all of those.
         */
        ALERT_TYPE_a001("a001"),
        ALERT_TYPE_a002("a002"),
        ALERT_TYPE_a003("a003"),
        ALERT_TYPE_a004("a004"),
        ALERT_TYPE_a005("a005"),
        ALERT_TYPE_a006("a006"),
        ALERT_TYPE_b001("b001"),
        ALERT_TYPE_b002("b002"),
        ALERT_TYPE_b003("b003"),
        ALERT_TYPE_b004("b004"),
        ALERT_TYPE_b005("b005"),
        ALERT_TYPE_b006("b006"),
        ALERT_TYPE_b007("b007"),
        ALERT_TYPE_c001("c001"),
        ALERT_TYPE_c002("c002"),
        ALERT_TYPE_c003("c003"),
        ALERT_TYPE_d001("d001"),
        ALERT_TYPE_d002("d002"),
        ALERT_TYPE_e001("e001")
        ;

        private final String name;

        AlertType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    enum AlertStage {
        CHECK_ALERT_TYPE,
        VALIDATE_ALERT_COUNT,
        START_ALERT_SOUND,
        COMPLETE_ALERT_SOUND,
        CHECK_CONFIRM_OK,
    }


    public interface OnSafetyAlertListener {

        /**
         * アラート表示のコールバック
         *
         * @param text Alert画面表示すべき文字列
         * @return 処理が成功したことを表す。 true:成功 false:失敗
         */
        boolean onDisplayAlert(String text);

        /**
         * アラート消去のコールバック
         *
         * @return 処理が成功したことを表す。 true:成功 false:失敗
         */
        boolean onDisplayClear();
    }

    /**
     * 検出された各ＱＲコードの文字列に対するアラート処理のステージを制御する。
     * 音声で返される場合は返された時点の状態が変数に維持されている必要がある
     * 特に、音声確認で"cancel","error"など無視すべき語句が帰る場合は状態維持が必要
     *
     * @param nextStage 次の状態
     * @param obj       次の状態へ遷移する際に利用した検出データを格納
     */
    private void onAlertStageChange(AlertStage nextStage, Object obj) {

        // Runs the stage synchronously on the caller's thread; only START_ALERT_SOUND is posted to
        // the main Handler, from checkAlertType.
        switch (nextStage) {
            case CHECK_ALERT_TYPE:
                checkAlertType(obj);
                break;
            case START_ALERT_SOUND:
                startAlertSound();
                break;
            case COMPLETE_ALERT_SOUND:
                completeAlertSound();
                break;
            case CHECK_CONFIRM_OK:
                checkConfirmOk(obj);
                break;
            default:
                LogUtil.w(TAG, "Alert Stage over error! stage=" + nextStage.ordinal());
                break;
        }
    }

    /**
     * 一番初めのステージ、QR情報から、鳴らすアラート音を選択し、次ステージへ
     */
    private void checkAlertType(Object obj) {
        // Selects the alert types to speak. It first builds a bitmask of types present in the
        // results that are not in a quiet period, then keeps those whose count is below the limit.
        // If "a001" (ordinal 0) is quiet and "b001" (ordinal 6) has count 2 with a limit of 3, the
        // mask is 0x40 and mVoiceIds=[6]. Any path that speaks nothing releases the busy flag.
        if (DEBUG)
            LogUtil.i(TAG, "Stage: CHECK_ALERT_TYPE");

        mVoiceIds.clear();

        if (obj instanceof List<?>) {
            List<?> genericList = (List<?>) obj;
            // Only the first element is type-checked before the unchecked cast.
            if (genericList.isEmpty() || !(genericList.get(0) instanceof DetectResult)) {
                isQrSafetyAlertStopSearch = false;
                return;
            }

            @SuppressWarnings("unchecked")
            List<DetectResult> detectResults = (List<DetectResult>) genericList;
            if (DEBUG)
                LogUtil.d(TAG, "First Detect=" + detectResults.size());
            int checkFlag = 0;
            for (DetectResult detectResult : detectResults) {
                String alertType = detectResult.getValue();
                for (AlertType type : AlertType.values()) {
                    if (type.getName().equals(alertType)) {
                        // 確認OK後の待機中でないタイプのみ対象
                        int calc = (1 << type.ordinal());
                        if ((mVoiceConfirmOK.checkFlag & calc) != 0) {
                            checkFlag |= calc;
                            // One value matches at most one type. Repeated values set the same
                            // bit, so each type is spoken once per sequence.
                            break;
                        }
                    }
                }
            }
            if (checkFlag == 0) {
                isQrSafetyAlertStopSearch = false;
                return;
            }

            int voiceCalc;
            // Walking AlertType.values() means types are spoken in enum order, not in detection
            // order.
            for (AlertType type : AlertType.values()) {
                voiceCalc = 1 << type.ordinal();
                if ((voiceCalc & checkFlag) != 0) {
                    if (mAlertCount.counts[type.ordinal()] < mQrSafetyAlertCount)
                        mVoiceIds.add(type.ordinal());
                }
            }
            if (DEBUG)
                LogUtil.d(TAG, "checkFlag=" + Integer.toHexString(checkFlag) + "  mVoiceIds.sise=" + mVoiceIds.size());
            if (!mVoiceIds.isEmpty())   // 鳴らすべきQRがある
                mMainHandler.post(() -> onAlertStageChange(AlertStage.START_ALERT_SOUND, mVoiceIds));
            else
                isQrSafetyAlertStopSearch = false;
        } else {
            isQrSafetyAlertStopSearch = false;
        }
    }

    /**
     * 音声アラート開始
     */
    private void startAlertSound() {
        // Joins the alert strings with newlines and speaks them in one utterance whose id lists
        // the types, e.g. [0,6] gives "tts:0/6". Pending count resets for these types are
        // cancelled so counts are not zeroed mid-sequence. If TTS is missing or already speaking,
        // the busy flag is released and nothing is said.
        LogUtil.i(TAG, "Stage: START_ALERT_SOUND");
        if (!mVoiceIds.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder params = new StringBuilder("tts:");
            int id;
            for (int i = 0; i < mVoiceIds.size(); i++) {
                id = mVoiceIds.get(i);
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                    params.append("/");
                }
                stringBuilder.append(getAlertString(context, id));
                params.append(id);
                if (mAlertCount.clearRunnableList[id] != null) {
                    mMainHandler.removeCallbacks(mAlertCount.clearRunnableList[id]);
                    mAlertCount.clearRunnableList[id] = null;
                    mAlertCount.clearFlag |= (1 << id);
                }
            }

            if (tts == null)
                LogUtil.e(TAG, "Speak TTS is null");
            else if (tts.isSpeaking())
                LogUtil.e(TAG, "Speak Miss!! I am Speaking");
            else {
                // 音声アラートを鳴らす前に画面表示
                if (isQrSafetyAlertScreenDisplay)
                    mOnSafetyAlertListener.onDisplayAlert(stringBuilder.toString());
                // QUEUE_FLUSH replaces anything queued; the utterance id triggers onDone, which
                // advances to COMPLETE_ALERT_SOUND.
                tts.speak(stringBuilder.toString(), TextToSpeech.QUEUE_FLUSH, null, params.toString());
                LogUtil.i(TAG, "Speak command " + params.toString());
                // Returning keeps the busy flag set until the speech callback arrives.
                return;
            }
        }
        isQrSafetyAlertStopSearch = false;
    }

    /**
     * 音声アラート完了時
     */
    private void completeAlertSound() {
        // Increments each spoken type's count and restarts its reset timer. With a limit of 3, a
        // type alerting in three sequences before its timer fires is skipped until the count
        // resets. With voice confirmation on, recognition starts and the sequence stays busy;
        // otherwise it ends here.
        LogUtil.i(TAG, "Stage: COMPLETE_ALERT_SOUND");
        for (int i = 0; i < mVoiceIds.size(); i++) {
            int id = mVoiceIds.get(i);
            mAlertCount.counts[id]++;
            startAlertCountClearTimerSequence(id);
        }
        if (isQrSafetyAlertScreenDisplay)
            mOnSafetyAlertListener.onDisplayClear();
        if (isQrSafetyAlertSpeechVoiceConfirmation) {
            if (voiceRecognition != null) {
                mVoiceConfirmStartTimeMills = System.currentTimeMillis();
                voiceRecognition.start();
                return;
            }
            LogUtil.e(TAG, "Speak Err, Can't find voiceRecognition");
        }
        isQrSafetyAlertStopSearch = false;
    }

    /**
     * 音声確認のOkがあるかを判断する
     */
    private void checkConfirmOk(Object obj) {
        // NOT_APPLICABLE and ERROR restart recognition while still inside mVoiceConfirmMills of
        // its start, and otherwise end the sequence. With a 10000 ms window, a result at 4000 ms
        // restarts it and one at 12000 ms ends it. RUNNING changes nothing. Any other action
        // counts as confirmation.
        LogUtil.i(TAG, "Stage: CHECK_CONFIRM_OK");
        if ((obj instanceof VoiceRecognition.Action)) {
            VoiceRecognition.Action action = (VoiceRecognition.Action) obj;
            long nowMills = System.currentTimeMillis();
            if (action == VoiceRecognition.Action.ACTION_NOT_APPLICABLE) {
                if ((nowMills - mVoiceConfirmStartTimeMills) < mVoiceConfirmMills) {
                    if (voiceRecognition != null) voiceRecognition.start();
                    else isQrSafetyAlertStopSearch = false;
                } else {
                    isQrSafetyAlertStopSearch = false;
                }
            } else if (action == VoiceRecognition.Action.ACTION_ERROR) {
                if ((nowMills - mVoiceConfirmStartTimeMills) < mVoiceConfirmMills) {
                    if (voiceRecognition != null) voiceRecognition.start();
                    else isQrSafetyAlertStopSearch = false;
                } else {
                    isQrSafetyAlertStopSearch = false;
                }
            } else if (action == VoiceRecognition.Action.ACTION_RUNNING) {
                // 既に動いてるので静観
            } else {
                // On confirmation, the display is cleared whatever the screen-display setting.
                // Each type's count is zeroed and its reset timer cancelled, and the type enters
                // its quiet period.
                mOnSafetyAlertListener.onDisplayClear();
                startPlaySoundEffects();
                for (int i = 0; i < mVoiceIds.size(); i++) {
                    int index = mVoiceIds.get(i);
                    if (mAlertCount.clearRunnableList[index] != null) {
                        mMainHandler.removeCallbacks(mAlertCount.clearRunnableList[index]);
                        mAlertCount.clearRunnableList[index] = null;
                        mAlertCount.clearFlag |= (1 << index);
                    }
                    mAlertCount.counts[index] = 0;
                    startConfirmOkTimerSequence(index);
                }
                isQrSafetyAlertStopSearch = false;
            }
        } else {
            LogUtil.w(TAG, "Argument obj is invalid.");
            isQrSafetyAlertStopSearch = false;
        }
    }

    /**
     * アラートカウンターのクリア時間をシーケンス開始
     */
    private void startAlertCountClearTimerSequence(int index) {
        // Marks one type's count reset as pending and schedules AlertCountClearRunnable after
        // mQrSafetyAlertClearTimeMills. Any earlier timer for this slot was already removed in
        // startAlertSound.
        mAlertCount.clearFlag &= (0xffffffff ^ (1 << index));  // 該当ビットを落とす
        LogUtil.d(TAG, "startAlertCountClearTimerSequence: index=" + index + ", mAlertCount.clearFlag=0x" + Integer.toHexString(mAlertCount.clearFlag));
        mAlertCount.clearRunnableList[index] = new AlertCountClearRunnable(index);
        mMainHandler.postDelayed(mAlertCount.clearRunnableList[index], mQrSafetyAlertClearTimeMills);
    }

    /**
     * Cancels pending count resets only; counts and clearFlag bits are left unchanged.
     */
    private void clearAlertCountClearRunnable() {
        for (int i = 0; i < mAlertCount.clearRunnableList.length; i++) {
            if (mAlertCount.clearRunnableList[i] != null) {
                mMainHandler.removeCallbacks(mAlertCount.clearRunnableList[i]);
                mAlertCount.clearRunnableList[i] = null;
            }
        }
    }
    // -----------------------------------------------------------------

    /**
     * 検出したＱＲコードのうち、中心座標がプレビュー中心に最も近いものを返す
     *
     * @return DetectResult 最も近いと判断したものを
     */
    private DetectResult getCenterDetectResult(List<DetectResult> detectResults) {
        // Picks the rect whose centre is closest in straight-line distance to the preview centre;
        // null for an empty list, and the first wins a tie because of the strict <. For a
        // 1920×1080 preview, a rect centred at (1000,570) is dx=40, dy=30 away, distance 50.
        double distance;
        double distanceMax = Double.MAX_VALUE;
        DetectResult result = null;
        for (DetectResult detectResult : detectResults) {
            double x = detectResult.getRect().exactCenterX() - (previewWidth / 2.0F);
            double y = detectResult.getRect().exactCenterY() - (previewHeight / 2.0F);
            distance = Math.sqrt(x * x + y * y);
            if (distance < distanceMax) {
                distanceMax = distance;
                result = detectResult;
            }
        }
        return result;
    }
}
