/*
 * Decides whether a stored login is still inside its validity window, which ends at midnight Japan
 * time on the seventh day after the login timestamp held by SettingManager. currentState
 * recomputes that answer on every read and treats a missing, unparsable or failing login date as
 * expired. checkAndStartTimer schedules a single java.util.Timer to fire a listener callback when
 * the window closes, or calls the listener at once if it already has. cancelTimer clears that
 * shared timer, and each new check cancels the previous one first.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.application.XacApplication
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

object AuthLoginStateHelper {
    private const val DAYS_AFTER_LOGIN = 7

    /**
     * Created once, from XacApplication.context, when this object is first accessed.
     */
    private val settingManager: SettingManager = SettingManager(
        XacApplication.context
    )

    @JvmStatic
    val currentState: AuthLoginState
        get() = getCurrentState(DAYS_AFTER_LOGIN)

    // ログイン日時からdaysAfterLogin日後の指定時刻が過ぎたかを判定
    private fun getCurrentState(
        daysAfterLogin: Int,
        hour: Int = 0,
        minute: Int = 0,
        timeZone: TimeZone = TimeZone.getTimeZone("Asia/Tokyo")
    ): AuthLoginState {
        // Any exception from reading or evaluating the date yields AFTER_NEXT_SPECIFIED_TIME, so
        // failures lean towards treating the login as expired.
        return try {
            val loginDateString = settingManager.loginDate

            if (loginDateString.isNullOrEmpty()) {
                // ログイン日時が保存されていない場合
                AuthLoginState.AFTER_NEXT_SPECIFIED_TIME
            } else {
                val isWithinNextSpecifiedTime = isWithinSpecifiedTime(
                    loginDateString, daysAfterLogin, hour, minute, timeZone
                )
                if (isWithinNextSpecifiedTime) {
                    AuthLoginState.WITHIN_NEXT_SPECIFIED_TIME
                } else {
                    AuthLoginState.AFTER_NEXT_SPECIFIED_TIME
                }
            }

        } catch (e: Exception) {
            AuthLoginState.AFTER_NEXT_SPECIFIED_TIME
        }
    }

    enum class AuthLoginState {
        // ログインが次の指定時刻以内
        WITHIN_NEXT_SPECIFIED_TIME,

        // ログインが次の指定時刻以降
        AFTER_NEXT_SPECIFIED_TIME
    }

    /**
     * Holds at most one pending timer; both checkAndStartTimer and the timer task clear it through
     * cancelTimer.
     */
    private var timer: Timer? = null

    interface OnTimerCompleteListener {
        fun onAuthLoginCheckDone()
    }

    // 次の指定時間が来るまで待機し、来たらコールバックを呼ぶ
    @JvmStatic
    fun checkAndStartTimer(listener: OnTimerCompleteListener) {
        cancelTimer()

        // ログイン日時の取得
        val lastLoginDateString: String? = settingManager.loginDate
        // With no stored login, the listener is never called and no timer is left pending.
        if (lastLoginDateString.isNullOrEmpty()) return

        // 次の指定時刻をミリ秒で取得
        val nextSpecifiedTimeMillis = getNextSpecifiedTime(lastLoginDateString)

        // 現在時刻と比較して次の指定時刻まで待機
        val currentTimeMillis = System.currentTimeMillis()
        // An unparsable date makes the deadline 0, so this branch runs and the listener is called
        // immediately on the caller's thread.
        if (currentTimeMillis >= nextSpecifiedTimeMillis) {
            // すでに指定時刻を過ぎている場合
            listener.onAuthLoginCheckDone()
        } else {
            // 次の指定時刻まで待機して実行
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // Here the callback runs on the Timer's own background thread, not on the
                    // thread that started it.
                    listener.onAuthLoginCheckDone()
                    cancelTimer()  // タイマー完了後にキャンセル
                }
            }, nextSpecifiedTimeMillis - currentTimeMillis)
        }
    }

    // タイマーのキャンセル
    @JvmStatic
    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * 現在時刻がログイン日時からX日後の指定時間よりも小さいかを判定します。
     *
     * @param loginDateString ログイン日時の文字列
     * @param daysAfterLogin ログイン日時から指定時間までの日数
     * @param hour 指定時刻の時
     * @param minute 指定時刻の分
     * @param timeZone タイムゾーン
     * @return 現在時刻がログイン日時からX日後の指定時間よりも前の場合は true、そうでない場合は false
     */
    private fun isWithinSpecifiedTime(
        loginDateString: String,
        daysAfterLogin: Int,
        hour: Int, minute: Int,
        timeZone: TimeZone
    ): Boolean {
        return try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            dateFormat.timeZone = timeZone

            // After parsing, only the epoch milliseconds matter; the zone just fixes how the
            // stored wall-clock string is read.
            dateFormat.parse(loginDateString)?.let {
                val loginTime = it.time // ログイン日時

                // ログイン日時からdaysAfterLogin日後、hour時minute分の時刻を計算
                val specifiedTime =
                    getNextSpecifiedTime(loginTime, daysAfterLogin, hour, minute, timeZone)
                // Epoch milliseconds are the same in every zone, so this is simply the current
                // time.
                val currentTime = Calendar.getInstance(timeZone).timeInMillis // 現在の時刻を取得

                return currentTime < specifiedTime // 現在時刻が指定時間より前ならtrueを返す
            }

            //ログイン日時の変換に失敗した場合は指定時間以降とみなす
            false
        } catch (e: ParseException) {
            //エラーの場合は指定時間以降とみなす
            false
        }
    }

    /**
     * ログイン日時からX日後の指定時刻をミリ秒で取得します。
     *
     * @param loginTime ログイン日時（ミリ秒）
     * @param daysAfterLogin ログイン日時から指定時間までの日数
     * @param hour 指定時刻の時
     * @param minute 指定時刻の分
     * @param timeZone タイムゾーン
     * @return 指定時間のミリ秒
     */
    private fun getNextSpecifiedTime(
        loginTime: Long, daysAfterLogin: Int,
        hour: Int, minute: Int, timeZone: TimeZone
    ): Long {
        val calendar = Calendar.getInstance(timeZone)
        calendar.timeInMillis = loginTime

        // ログイン日時にdaysAfterLogin日後、hour時minute分に設定してミリ秒を返す
        calendar.timeInMillis = loginTime
        // Example: a login at 15:30 on some day D moves to 15:30 on D+7, and hour and minute 0
        // then reset it to 00:00 on D+7, about 6 days 8.5 hours after login. Adding to DAY_OF_YEAR
        // rolls into the next month or year as needed.
        calendar.add(Calendar.DAY_OF_YEAR, daysAfterLogin)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.timeInMillis
    }

    /**
     * ログイン日時をもとに、次の指定時刻をミリ秒で取得
     */
    private fun getNextSpecifiedTime(loginDateString: String): Long {
        return try {
            // Uses the same pattern and zone as isWithinSpecifiedTime, so the timer and
            // currentState agree on the deadline.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("Asia/Tokyo") // 日本時間（JST）に設定
            }

            dateFormat.parse(loginDateString)?.let {
                val loginTime = it.time
                val settingTimeZone = TimeZone.getTimeZone("Asia/Tokyo") // 日本時間（JST）に設定
                getNextSpecifiedTime(
                    loginTime, DAYS_AFTER_LOGIN,
                    0, 0, settingTimeZone
                )
            } ?: 0L // パース失敗時は0Lを返す

        } catch (e: ParseException) {
            // エラーの場合は0Lを返す
            0L
        }
    }
}
