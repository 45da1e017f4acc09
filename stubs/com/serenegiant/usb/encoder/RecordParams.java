/*
 * Stand-in for com.serenegiant.usb.encoder.RecordParams of the customised UVCCamera library (not
 * served): the recording settings the app hands to UVCCameraHelper.startPusher.
 */
package com.serenegiant.usb.encoder;

public class RecordParams {
    private String recordPath;
    private int recordDuration;
    private boolean autoSave;
    private boolean keyFlag;
    private boolean modifyHeader;
    private int bitRateMode;
    private boolean voiceClose;
    private int recordWidth;
    private int recordHeight;
    private int recordRate;
    private volatile boolean movRecRunning;
    private volatile boolean awsRunning;

    public String getRecordPath() { return recordPath; }
    public void setRecordPath(String recordPath) { this.recordPath = recordPath; }
    public void setRecordDuration(int recordDuration) { this.recordDuration = recordDuration; }
    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }
    public void setKeyFlag(boolean keyFlag) { this.keyFlag = keyFlag; }
    public void setModifyHeader(boolean modifyHeader) { this.modifyHeader = modifyHeader; }
    public void setBitRateMode(int bitRateMode) { this.bitRateMode = bitRateMode; }
    public boolean isVoiceClose() { return voiceClose; }
    public void setVoiceClose(boolean voiceClose) { this.voiceClose = voiceClose; }
    public int getRecordWidth() { return recordWidth; }
    public void setRecordWidth(int recordWidth) { this.recordWidth = recordWidth; }
    public int getRecordHeight() { return recordHeight; }
    public void setRecordHeight(int recordHeight) { this.recordHeight = recordHeight; }
    public void setRecordRate(int recordRate) { this.recordRate = recordRate; }
    public void setMovRecRunning(boolean movRecRunning) { this.movRecRunning = movRecRunning; }
    public void setAwsRunning(boolean awsRunning) { this.awsRunning = awsRunning; }
}
