/*
 * Wraps three meeting API calls (start, join and leave) that go through ApiRequest with the
 * caller's token, and turns each JSON reply into a Result. Every method builds a fresh ApiRequest,
 * so the class holds no state besides its log tag. A null reply becomes Result.Error wrapping an
 * IOException. So does any Throwable, including one thrown for a missing JSON key. Callers
 * therefore never see an exception.
 */
package com.dordeza.UVCCameraXacti.awschime

import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.io.IOException
import org.json.JSONObject

/**
 * データの取得を行うクラス
 */
class MultiMeetingDataSource {
    private val TAG = "MultiMeetingDataSource"

    /**
     * Reads the top-level meeting fields plus the nested MediaPlacement object. getString and
     * getJSONObject throw when a key is absent, so a reply missing any of the thirteen values
     * lands in the catch rather than yielding a partial MultiMeetingInfo.
     */
    fun meetingInfo(token: String) : Result<MultiMeetingInfo> {
        try {
            val json = ApiRequest(token).startMultiMeeting();
            LogUtil.d(TAG, json.toString())

            if (json == null) {
                LogUtil.d(TAG, "error")
                return Result.Error(IOException("Error logging in"))
            }

            val mediaPlacement : JSONObject = json.getJSONObject("MediaPlacement")
            LogUtil.d(TAG, mediaPlacement.toString())

            val info = MultiMeetingInfo(
                json.getString("MeetingId"),
                json.getString("ExternalMeetingId"),
                json.getString("MediaRegion"),
                mediaPlacement.getString("AudioHostUrl"),
                mediaPlacement.getString("AudioFallbackUrl"),
                mediaPlacement.getString("SignalingUrl"),
                mediaPlacement.getString("TurnControlUrl"),
                mediaPlacement.getString("ScreenDataUrl"),
                mediaPlacement.getString("ScreenViewingUrl"),
                mediaPlacement.getString("ScreenSharingUrl"),
                mediaPlacement.getString("EventIngestionUrl"),
                json.getString("MeetingArn"),
                json.getString("DefaultTopicName")
            )
            return Result.Success(info)
        } catch (e: Throwable) {
            LogUtil.d(TAG, "error {${e.message}}");
            return Result.Error(IOException("Error logging in", e))
        }
    }

    /**
     * Returns the attendee identity, the JoinToken and the three Capabilities strings as one
     * MultiMeetingJoinInfo. As in meetingInfo, any missing key sends control to the catch.
     */
    fun joinMeeting(token: String, meetingId: String) : Result<MultiMeetingJoinInfo> {
        try {
            val json = ApiRequest(token).joinMultiMeeting(meetingId);
            // JoinToken は認証情報のためログに出さない
            LogUtil.d(TAG, json?.let { JSONObject(it.toString()).apply { remove("JoinToken") } }.toString())

            // The logged copy is rebuilt from the reply's text, so removing JoinToken from it
            // leaves json unchanged for the reads below.
            if (json == null) {
                LogUtil.d(TAG, "error")
                return Result.Error(IOException("Error logging in"))
            }

            val capabilities = json.getJSONObject("Capabilities")
            LogUtil.d(TAG, capabilities.toString())

            val info = MultiMeetingJoinInfo(
                json.getString("ExternalUserId"),
                json.getString("AttendeeId"),
                json.getString("JoinToken"),
                capabilities.getString("Audio"),
                capabilities.getString("Video"),
                capabilities.getString("Content"),
            )
            return Result.Success(info)
        } catch (e: Throwable) {
            LogUtil.d(TAG, "error");
            return Result.Error(IOException("Error logging in", e))
        }
    }

    /**
     * Succeeds with the reply's message string. A reply without a message key is reported as an
     * error through the catch.
     */
    fun leaveMeeting(token: String, attendeeId: String) : Result<String> {
        try {
            val json = ApiRequest(token).leaveMultiMeeting(attendeeId);
            if (json == null) {
                LogUtil.d(TAG, "leaveMeeting json null")
                return Result.Error(IOException("Error logging in"))
            }

            val message = json.getString("message")
            return Result.Success(message)
        } catch (e: Throwable) {
            LogUtil.d(TAG, "error ${e.message}");
            return Result.Error(IOException("Error logging in", e))
        }
    }
}
