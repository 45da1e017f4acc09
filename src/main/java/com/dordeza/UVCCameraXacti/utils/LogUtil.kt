/*
 * Mirrors Android logcat messages into a log file. When file logging is enabled, openLogFile
 * recreates the file, trims the directory, opens a buffered UTF-8 writer and starts a background
 * thread. The logging methods write to logcat and, once a writer exists, append timestamped lines
 * to a shared buffer under mLogBufferLock. The thread drains that buffer to disk every 100 ms.
 * closeLogFile stops the thread and does a final drain, so openLogFile must run first or no lines
 * are kept.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.util.Log
import com.dordeza.UVCCameraXacti.application.XacApplication
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import kotlin.text.Charsets

object LogUtil {
    private const val TAG = "LogUtil"

    /**
     * Either this flag or XacApplication.debug.isLogWrite turns on file output in openLogFile.
     */
    private var mEnableWriteLog = false             // ログを出力するか
    private var mWriteThread: FileOutputThread? = null
    private var mBufferedWrite: BufferedWriter? = null
    private var mFileOutputStream: FileOutputStream? = null
    /**
     * Filled by appendLog and emptied by writeToFile, always while holding mLogBufferLock.
     */
    private val mLogBuffer = StringBuffer("")
    private val mLogBufferLock = Object()
    private var mLogFile: File? = null
    /**
     * SimpleDateFormat is not thread-safe, and its only use is inside the lock in appendLog, so
     * calls to format never overlap.
     */
    private val mSdf = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.JAPAN)

    /**
     * ログファイルを開きファイルの出力ストリームを取得
     * 同時にログ出力の為の(ファイル書き込み用の)スレッドを作成
     */
    @JvmStatic
    fun openLogFile(context: Context?, path : String?) {
        if (context == null || path == null) return

        if (mEnableWriteLog || XacApplication.debug.isLogWrite) {
            // ログ出力開始
            Log.d(TAG, "openLogFile")
            val file = File(path)
            // Deleting first makes each session start with an empty file. A failed delete is only
            // logged, and the later outputStream call still truncates the file.
            if (file.exists()) {
                if (!file.delete()) Log.e(TAG, "File delete error. file=${file.absolutePath}")
            }
            // The trim runs after the delete, so the previous file of the same name is not counted
            // toward the size limit.
            try {
                // ログファイルの部屋を空ける
                clearOldLogFiles(file.parent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                if (!file.createNewFile()) Log.e(TAG, "File create error. file=${file.absolutePath}")
                runCatching { mBufferedWrite?.close() }
                mFileOutputStream = file.outputStream()
                mBufferedWrite = BufferedWriter(OutputStreamWriter(mFileOutputStream, Charsets.UTF_8))
                // newThread ignores its Runnable and always returns a FileOutputThread subclass,
                // which is why the cast holds. The priority is applied inside run, on the new
                // thread itself.
                mWriteThread = PriorityThreadFactory(context, "LogWriteThread", android.os.Process.THREAD_PRIORITY_BACKGROUND).newThread(null) as FileOutputThread
                mWriteThread!!.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This is set even if opening the stream failed.
            mLogFile = file
        }
    }

    /**
     * ログ出力の為のスレッドを終了させ、
     * 残っているログを書き込む。
     */
    @JvmStatic
    fun closeLogFile(context: Context?) {
        // stopThread only clears the flag, so the thread finishes its current cycle of up to 100
        // ms and then exits. The drain below writes whatever is still buffered.
        mWriteThread?.stopThread()
        try {
            mWriteThread?.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        mWriteThread = null

        if (context != null) writeToFile(context)
        try {
            mBufferedWrite?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        mBufferedWrite = null
        mFileOutputStream = null
    }

    /**
     * 貯まったログを書き込み
     */
    @JvmStatic
    private fun writeToFile(context: Context) {
        val str: String
        // Taking a snapshot and clearing it under the lock means no entry is written twice or lost
        // when this thread and closeLogFile drain at the same time. Disk I/O happens outside the
        // lock, so loggers are not blocked by it.
        synchronized(mLogBufferLock) {
            str = mLogBuffer.toString()
            mLogBuffer.delete(0, mLogBuffer.length)
        }
        if (str.isNotEmpty()) {
            try {
                mBufferedWrite?.write(str)
                mBufferedWrite?.flush()
                mFileOutputStream?.flush()
                // sync forces the data onto storage, so lines already drained survive a process
                // crash.
                mFileOutputStream?.fd?.sync()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * v and d are gated by isLogOutput, while i, w and e always reach logcat.
     */
    @JvmStatic
    fun v(tag : String, msg : String) {
        if (XacApplication.debug.isLogOutput) {
            Log.v(tag, msg)
            appendLog(" V/", tag, msg)
        }
    }

    @JvmStatic
    fun d(tag : String, msg : String) {
        if (XacApplication.debug.isLogOutput) {
            Log.d(tag, msg)
            appendLog(" D/", tag, msg)
        }
    }

    @JvmStatic
    fun i(tag : String, msg : String) {
        Log.i(tag, msg)
        appendLog(" I/", tag, msg)
    }

    @JvmStatic
    fun w(tag : String, e : Throwable) {
        w(tag, "", e)
    }

    @JvmStatic
    fun w(tag : String, msg : String) {
        Log.w(tag, msg)
        appendLog(" W/", tag, msg)
    }

    @JvmStatic
    fun w(tag : String, msg : String, e : Throwable) {
            Log.w(tag, msg, e)
            appendLog(" W/", tag, msg, e)
    }

    @JvmStatic
    fun e(tag : String, e : Throwable) {
        e(tag, "", e)
    }

    @JvmStatic
    fun e(tag : String, msg : String) {
        Log.e(tag, msg)
        appendLog(" E/", tag, msg)
    }

    @JvmStatic
    fun e(tag : String, msg : String, e : Throwable) {
        Log.e(tag, msg, e)
        appendLog(" E/", tag, msg, e)
    }

    /**
     * ログバッファに追加
     */
    @Suppress("NAME_SHADOWING")
    private fun appendLog(type: String, tag : String, msg : String, e : Throwable? = null) {
        // With no open writer, entries are dropped rather than buffered, so nothing piles up
        // before openLogFile or after closeLogFile.
        if (mBufferedWrite == null) return
        synchronized(mLogBufferLock) {
            // Produces lines such as "<MM-dd HH:mm:ss.SSS> 1234-5678 D/Tag: message", built from
            // pid-tid, the type prefix, the tag and the message.
            mLogBuffer.append(mSdf.format(Calendar.getInstance().time)).append(" ")
                .append(android.os.Process.myPid()).append("-").append(android.os.Process.myTid())
                .append(type)
                .append(tag).append(": ")
                .append(msg)
                .append("\n")
            if (e != null) {
                // Each stack frame of the throwable is appended after the message line.
                for (e in e.stackTrace) {
                    mLogBuffer.append("        $e").append("\n")
                }
            }
        }
    }

    private class PriorityThreadFactory(private val context: Context, private val name: String, private val mPriority : Int) : ThreadFactory {
        /**
         * Appends -0, -1 and so on. A new factory is made on every open, so the thread is named
         * LogWriteThread-0.
         */
        private val mNumber = AtomicInteger()
        override fun newThread(r: Runnable?): Thread {
            return object : FileOutputThread(context, name + "-" + mNumber.getAndIncrement()) {
                override fun run() {
                    android.os.Process.setThreadPriority(mPriority)
                    super.run()
                }
            }
        }
    }

    private open class FileOutputThread(context: Context, name: String) : Thread(name) {
        var isActive = true
        /**
         * A weak reference keeps the thread from holding the Context alive. If the Context is
         * collected, drains are skipped but the loop keeps running.
         */
        val mWeakRef: WeakReference<Context> = WeakReference(context)

        override fun run() {
            // 定期的に出力するようにもしておく。
            while (isActive) {
                // 弱参照からContextを取得し、取得できればwriteToFileに渡す。
                val context = mWeakRef.get()
                if (context != null) writeToFile(context)
                try {
                    // This period bounds how long buffered text waits before reaching the file.
                    sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        fun stopThread() {
            isActive = false
        }
    }

    /**
     * ログファイルのOutputStreamを取得
     */
    @JvmStatic
    fun getFileOutputStream(): FileOutputStream? {
        if (mLogFile != null) {
            try {

                // Opens in append mode so the caller's writes go after the existing log. The
                // caller owns the stream and must close it.
                return FileOutputStream(mLogFile, true)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * 再帰的に全てのファイルとそのファイルサイズのリストを取得
     * @param directoryPath ディレクトリのパス
     * @return ファイルのパスとサイズのペアのリスト
     */
    private fun getAllFilesWithSizes(directoryPath: String?): List<Pair<String, Long>> {
        if (directoryPath == null) return emptyList()
        val directory = File(directoryPath)

        if (!directory.exists() || !directory.isDirectory) return emptyList()

        val result = mutableListOf<Pair<String, Long>>()

        // Recurses into subdirectories and records each file's path and size.
        fun traverse(fileOrDirectory: File) {
            if (fileOrDirectory.isFile) {
                result.add(fileOrDirectory.path to fileOrDirectory.length())
            } else if (fileOrDirectory.isDirectory) {
                fileOrDirectory.listFiles()?.forEach { traverse(it) }
            }
        }

        traverse(directory)
        return result.toList()
    }

    /**
     * Deletes files in name order until the total is at most 100,000,000 bytes. Example: 130 MB
     * across a (20 MB), b (20 MB) and c (90 MB) leads to deleting a (110 MB left) and b (90 MB
     * left), then stops.
     */
    private fun clearOldLogFiles(directoryPath: String?) {
        if (directoryPath == null) return
        val result = getAllFilesWithSizes(directoryPath)
        var totalBytes = result.sumOf{ it.second }
        val maxSize = 100_000_000
        // Sorting is lexicographic by file name.
        val files = result.sortedBy { File(it.first).name }
        for (file in files) {
            if (totalBytes <= maxSize) break

            val f = File(file.first)
            if (f.exists()) {
                f.delete()
            }
            totalBytes -= file.second
        }
    }
}
