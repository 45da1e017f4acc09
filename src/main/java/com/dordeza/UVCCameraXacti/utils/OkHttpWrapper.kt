/*
 * Lazily builds one shared OkHttpClient with long timeouts and a user-agent interceptor. Every
 * helper goes through getInstance, so cancellation acts on that same client's dispatcher, either
 * by request tag or for all calls.
 */
package com.dordeza.UVCCameraXacti.utils

import okhttp3.Call
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class OkHttpWrapper {
    companion object {
        private const val TAG: String = "OkHttpUtils"

        @Volatile private var instance: OkHttpClient? = null

        fun getInstance(): OkHttpClient {
            // The second null check inside the lock stops two threads from each building a client.
            instance ?: synchronized(this) {
                instance ?: OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.HOURS)
                    .addInterceptor(UserAgentInterceptor())
                    .build().also { instance = it }
            }

            return instance!!
        }

        /**
         * tagを指定してキャンセルする
         * @param tag : タグ
         */
        fun cancelCallWithTag(tag: String) {
            val con = getInstance()
            // Both waiting and in-flight calls are scanned, so a tagged call is cancelled
            // whichever state it is in. The request tag object is compared to the string with
            // equals.
            for (call in con.dispatcher.queuedCalls()) {
                if (call.request().tag() == tag) {
                    LogUtil.d(TAG, "cancelCallWithTag queuedCalls tag:$tag")
                    call.cancel()
                }
            }
            for (call in con.dispatcher.runningCalls()) {
                if (call.request().tag() == tag) {
                    LogUtil.d(TAG, "cancelCallWithTag runningCalls tag:$tag")
                    call.cancel()
                }
            }
        }

        /**
         * 全てキャンセルする
         */
        fun cancelAll() {
            // Cancels every queued and running call on the shared client.
            getInstance().dispatcher.cancelAll()
        }
    }
}
