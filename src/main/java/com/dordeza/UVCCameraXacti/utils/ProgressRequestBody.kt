/*
 * Wraps an OkHttp RequestBody to report upload progress. writeTo wraps the target sink in a
 * CountingSink, buffers it, lets the wrapped body write into it, and then flushes. Every chunk
 * passed down adds to a running total, and the listener receives that total along with
 * contentLength(), which is -1 when the length is unknown.
 */
package com.dordeza.UVCCameraXacti.utils

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.Sink

open class ProgressRequestBody(
    private val originalBody: RequestBody,
    private val progressListener: (bytesRead: Long, contentLength: Long) -> Unit) : RequestBody() {

    /**
     * Replaced on each writeTo call.
     */
    private var countingSink: CountingSink? = null

    override fun contentType(): MediaType? {
        return originalBody.contentType()
    }

    override fun contentLength(): Long {
        return originalBody.contentLength()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // A new counter is made for every writeTo call, so a repeated write restarts at 0.
        val bufferedSink = CountingSink(sink).also { countingSink = it }.buffer()
        originalBody.writeTo(bufferedSink)
        // Without this flush, bytes still held in the buffer would never reach CountingSink and
        // would be neither sent nor counted.
        bufferedSink.flush()
    }

    protected inner class CountingSink (delegate: Sink?) : ForwardingSink(delegate!!) {
        private var bytesWritten = 0L

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)

            // Counted only after the delegate write returns, so a write that throws is not
            // counted.
            bytesWritten += byteCount
            progressListener(bytesWritten, contentLength())
        }

    }
}
