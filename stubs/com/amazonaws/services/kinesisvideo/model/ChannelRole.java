// Stand-in for com.amazonaws.services.kinesisvideo.model.ChannelRole (AWS SDK for Android, not served).
package com.amazonaws.services.kinesisvideo.model;

public enum ChannelRole { MASTER, VIEWER }
