/*
 * Receives each encoded frame from the UVC camera handler and drives both local recording and
 * WebRTC streaming from it. While a movie recording runs, it first checks the stop conditions and
 * can trigger an emergency stop. For type 1 frames it then either counts start-up frames until
 * recording is declared stable, or appends the frame to the file and starts a new segment when
 * checkSplitTime agrees. Separately, when AWS streaming runs, it hands each frame to mMediaSource
 * through a one-slot handshake on isEncDataReady. onRecordResult closes out a recording and posts
 * the user message to the main thread.
 */
package com.dordeza.UVCCameraXacti.view;

import android.os.Handler;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.dordeza.UVCCameraXacti.utils.DateUtils;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;

import java.io.File;
import java.util.concurrent.TimeUnit;

class LiveViewActivity$32$1 implements AbstractUVCCameraHandler.OnEncodeResultListener {
    final LiveViewActivity$32 parent;

    LiveViewActivity$32$1(final LiveViewActivity$32 parent) {
        this.parent = parent;
    }

    @Override
    public void onEncodeResult(byte[] data, final int offset, final int length, final long startTime, final int type) {
        if (LiveViewActivity.isMovRecRunning) {
            final boolean batteryLow = this.parent.activity.isBatteryLow();
            final boolean memoryNotEnough = this.parent.activity.isMemoryNotEnough();
            final boolean maxRecordingTime = this.parent.activity.isMaxRecordingTime();
            // An emergency stop fires at most once per recording, because isEmergencyStop stays
            // true until onRecordResult clears it, and hasElapsed(5000L) must also agree. When
            // several conditions hold, the later assignment wins: battery low plus time limit
            // records RECTIME_LIMIT.
            if ((batteryLow || memoryNotEnough || maxRecordingTime) && !this.parent.activity.isEmergencyStop && this.parent.activity.hasElapsed(5000L)) {
                if (batteryLow) {
                    this.parent.activity.isBatteryLevelLow = true;
                    this.parent.activity.mStopReason = "LOW_BATTERY";
                }
                if (memoryNotEnough) {
                    this.parent.activity.isFreeSpaceNotEnough = true;
                    this.parent.activity.mStopReason = "LOW_CAPACITY";
                }
                if (maxRecordingTime) {
                    LogUtil.i("LiveViewActivity", "The recording time limit has been reached.");
                    this.parent.activity.mStopReason = "RECTIME_LIMIT";
                }
                this.parent.activity.isEmergencyStop = true;
                // Returns without writing this frame. The reason flags stay set for the
                // end-of-recording message.
                this.parent.activity.stopRecording();
                return;
            }
            // The flags are cleared only when no emergency stop is pending, so the later stop
            // message still sees the reason that caused it.
            if (!this.parent.activity.isEmergencyStop) {
                this.parent.activity.isBatteryLevelLow = false;
                this.parent.activity.isFreeSpaceNotEnough = false;
            }
            // Only type 1 frames are counted, written or streamed. Other types have no effect
            // beyond the checks above.
            if (type == 1) {
                if (this.parent.activity.isMovStart) {
                    // startTime follows every start-up frame, so durations are measured from the
                    // last frame before recording is declared stable.
                    this.parent.activity.startTime = startTime;
                    this.parent.activity.unstableTime += 1L;
                    // skip the first unstable frames before treating the recording as started
                    if (this.parent.activity.unstableTime > 8L) {
                        // The progress dialog is closed once enough frames have arrived.
                        // progDiagDisTimer is cancelled too, so it no longer acts on the dialog.
                        if (this.parent.activity.isProgress) {
                            this.parent.activity.progressDialog.dismiss();
                            this.parent.activity.isProgress = false;
                        }
                        if (this.parent.activity.progDiagDisTimer != null) {
                            this.parent.activity.progDiagDisTimer.cancel();
                        }
                        this.parent.activity.isMovStart = false;
                        this.parent.activity.isRecording = true;
                        RemoteControlHelper.Companion.getInstance().setRecordStatus(RemoteControlHelper.RecordStatus.PROCESSING);
                        this.parent.activity.stopRecordingElapsedTimer();
                        this.parent.activity.startRecordingElapsedTimer();
                    }
                } else {
                    // The frame is written before the split check, so the frame that triggers a
                    // split still goes into the outgoing file.
                    FileUtils.putFileStream(data, offset, length);
                    // For example, a segment that started at 1,000,000 with a frame at 1,600,000
                    // gives mDuration 600,000, in the encoder's time units.
                    this.parent.activity.mDuration = startTime - this.parent.activity.startTime;
                    // No split happens while the recording time limit condition holds.
                    if (!maxRecordingTime) {
                        if (this.parent.activity.checkSplitTime()) {
                            this.parent.activity.mDuration = startTime - this.parent.activity.startTime;
                            // The info name for the closing segment swaps the extension, so
                            // .../A.mp4 gives .../A.inf. It is written with reason NORMAL_END
                            // before the paths move on.
                            final int lastIndex = this.parent.activity.videoInfoPath.lastIndexOf(".");
                            if (lastIndex != -1) {
                                this.parent.activity.mStopReason = "NORMAL_END";
                                this.parent.activity.createInfoFile(this.parent.activity.videoInfoPath.substring(0, lastIndex) + ".inf", 0);
                            }
                            // Removes the .tmp marker of the closing segment. createTmpFile below
                            // makes the marker for the next segment.
                            new File(this.parent.activity.videoInfoPath.substring(0, lastIndex) + ".tmp").delete();
                            // The new segment name is the UTC timestamp plus .mp4. It is used
                            // under ROOT_PATH for the encoder output and under DCIM_PATH for the
                            // info and marker files.
                            final String string = DateUtils.INSTANCE.getUtcTimestamp() + ".mp4";
                            this.parent.activity.mRectime = this.parent.activity.getTimeForInfoFile();
                            this.parent.activity.videoPath = UVCCameraHelper.ROOT_PATH + "Xacti Pro/Videos/" + string;
                            this.parent.activity.videoInfoPath = this.parent.activity.DCIM_PATH + "Xacti Pro/Videos/" + string;
                            this.parent.activity.createTmpFile(this.parent.activity.videoInfoPath);
                            // changePath redirects the encoder output. isRecordPathChanging marks
                            // the switch, and mMovIndex counts the segments.
                            this.parent.activity.mCameraHelper.changePath(this.parent.activity.videoPath);
                            this.parent.activity.isRecordPathChanging = true;
                            this.parent.activity.mMovIndex++;
                            // Resetting startTime makes the next segment's mDuration count from
                            // this frame.
                            this.parent.activity.startTime = startTime;
                        }
                    }
                    // isEncLived is raised here only once the streaming branch below has marked
                    // the live-and-VOD link.
                    if (length > 0 && LiveViewActivity.isLiveAndVodAvailableLived) {
                        LiveViewActivity.isEncLived = true;
                    }
                }
            }
        }
        // This branch runs whether or not a movie is recording.
        if (LiveViewActivity.isAwsRunning) {
            // The first frame after AWS starts sets the WebRTC status to Connected and sets
            // isLiveAndVodAvailableLived, which later frames read.
            if (this.parent.webRtc.getStatus() != WebRtc.Status.Connected) {
                this.parent.webRtc.setMStatus(WebRtc.Status.Connected);
                LiveViewActivity.isLiveAndVodAvailableLived = true;
            }
            if (length > 0 && type == 1) {
                // A copy is taken so the key frame bit can be cleared without altering the
                // caller's buffer, and so the consumer gets its own array.
                final byte[] frame = new byte[length];
                System.arraycopy(data, offset, frame, 0, length);
                // wait until the previous frame has been consumed
                while (this.parent.activity.mMediaSource != null && this.parent.activity.mMediaSource.isEncDataReady()) {
                    try {
                        // The poll interval is a fifth of a frame period with integer division:
                        // previewRate 30 gives 1000 / 30 = 33, then 33 / 5 = 6 ms.
                        Thread.sleep(TimeUnit.SECONDS.toMillis(1L) / this.parent.activity.previewRate / 5L);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                // The source can be cleared during the wait; the frame is then dropped.
                if (this.parent.activity.mMediaSource == null) return;
                // the top bit of the first byte flags a key frame
                final byte b = frame[0];
                final boolean keyFrame = (b & 0x80) != 0x0;
                // Masking with 0x7F clears the flag before the frame is handed on, so 0xE5 becomes
                // 0x65.
                frame[0] = (byte)(b & 0x7F);
                this.parent.activity.mMediaSource.setKeyFrame(keyFrame);
                this.parent.activity.mMediaSource.setLiveData(frame);
                // The ready flag is set last, after the key flag and the data. The wait loop above
                // holds the next frame until the consumer clears it.
                this.parent.activity.mMediaSource.setIsEncDataReady(true);
                LiveViewActivity.isEncLived = true;
            }
        }
    }

    @Override
    public void onRecordResult(final String videoPath) {
        LogUtil.i("LiveViewActivity", "onRecordResult() 1");
        // A result that arrives when no recording is active is ignored, so a repeated report for
        // the same stop does nothing.
        if (!this.parent.activity.isRecording) {
            return;
        }
        // User feedback runs on the main looper, while the rest of the clean-up continues on the
        // calling thread.
        new Handler(this.parent.activity.getMainLooper()).post(new LiveViewActivity$32$1$1(this, videoPath));
        this.parent.activity.isRecording = false;
        final int lastIndex = this.parent.activity.videoInfoPath.lastIndexOf(".");
        if (lastIndex != -1) {
            this.parent.activity.createInfoFile(this.parent.activity.videoInfoPath.substring(0, lastIndex) + ".inf", 0);
            // The last file is uploaded only if the recording was not zero-timed and an upload
            // service exists.
            if (!this.parent.activity.isZeroTimedRecorded && this.parent.activity.autoUploadService != null) {
                this.parent.activity.lastVideoFileUpload();
            }
        }
        new File(this.parent.activity.videoInfoPath.substring(0, lastIndex) + ".tmp").delete();
        this.parent.activity.mTotalDuration = 0L;
        // Clearing isEmergencyStop re-arms the automatic stop checks for the next recording.
        this.parent.activity.isEmergencyStop = false;
    }
}
