/*
 * A bounded queue of compressed frames between the RTSP receive thread and a decode thread. push
 * never blocks the receiver: when the queue is full the frame is dropped. pop waits a short time,
 * so a decode thread can check whether it should stop.
 */
package com.dalralix.rtsp.codec

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

class FrameQueue(capacity: Int) {

    /**
     * One NAL unit (video) or sample (audio): data[offset, offset + length), with its
     * presentation time in microseconds.
     */
    data class Frame(
        val data: ByteArray,
        val offset: Int,
        val length: Int,
        val timestamp: Long
    )

    private val queue = ArrayBlockingQueue<Frame>(capacity)

    /**
     * Returns false when the queue is full and the frame was dropped.
     */
    fun push(frame: Frame): Boolean = queue.offer(frame)

    /**
     * Waits up to 100 ms for a frame and returns null when none came.
     */
    @Throws(InterruptedException::class)
    fun pop(): Frame? = queue.poll(100, TimeUnit.MILLISECONDS)

    fun clear() {
        queue.clear()
    }
}
