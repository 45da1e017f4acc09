/*
 * Wraps an OkHttp request body so every byte written through it is counted and reported to a
 * listener, with a completion flag pushed to ItemCtrlActivity. Each writeTo call makes a fresh
 * counting sink, buffers it, and flushes after the wrapped body writes.
 */
package com.dordeza.UVCCameraXacti.ui.items

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

// custom RequestBody to monitor upload progress
class CountingRequestBody(
    protected var delegate: RequestBody,
    protected var listener: Listener
) : RequestBody() {

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    /**
     * An IOException from the wrapped body is printed and turned into -1.
     */
    override fun contentLength(): Long {
        return try {
            delegate.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
            -1 // Return a default value indicating failure
        }
    }

    override fun writeTo(sink: BufferedSink) {
        countingSink = CountingSink(sink)
        val bufferedSink = countingSink!!.buffer()
        delegate.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    protected var countingSink : CountingSink? = null

    protected inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
        private var bytesWritten = 0L
        /**
         * Read once, when writeTo creates the sink; a -1 total makes the completion check below
         * true from the first write.
         */
        private val totalBytes = contentLength() // Total content length

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            // Writes of 400 and then 600 bytes against a 1000-byte total report false, then true.
            bytesWritten += byteCount

            // Update the upload progress status in ItemCtrlActivity
            ItemCtrlActivity.isUploadTransactionComplete = bytesWritten >= totalBytes // Update upload progress status

            // Update the listener with the current bytes written and total bytes
            listener.onRequestProgress(bytesWritten, contentLength())
        }
    }

    interface Listener {
        fun onRequestProgress(bytesWritten: Long, contentLength: Long)
    }
}
