// Stand-in for the Amazon Chime SDK logger (com.amazonaws.services.chime.sdk.meetings.utils.logger): logs to android.util.Log.
package com.amazonaws.services.chime.sdk.meetings.utils.logger

import android.util.Log

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, OFF }

/**
 * Declares only info and error of the SDK logger's level methods.
 */
interface Logger {
    fun info(tag: String, msg: String)
    fun error(tag: String, msg: String)
}

class ConsoleLogger(private val level: LogLevel = LogLevel.WARN) : Logger {
    override fun info(tag: String, msg: String) {
        if (level <= LogLevel.INFO) Log.i(tag, msg)
    }

    override fun error(tag: String, msg: String) {
        if (level <= LogLevel.ERROR) Log.e(tag, msg)
    }
}
