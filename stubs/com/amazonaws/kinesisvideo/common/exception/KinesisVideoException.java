// Stand-in for com.amazonaws.kinesisvideo.common.exception.KinesisVideoException (Kinesis Video producer SDK, native).
package com.amazonaws.kinesisvideo.common.exception;

public class KinesisVideoException extends Exception {
    public KinesisVideoException(String message) {
        super(message);
    }
}
