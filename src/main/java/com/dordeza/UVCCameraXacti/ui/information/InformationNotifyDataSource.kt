/*
 * Fetches the information feed for the device locale as one raw string, over a blocking OkHttp
 * call with basic authentication. A missing connection, a non-2xx status and an IOException all
 * come back as Result.Error, not as a thrown exception. Because execute() blocks, the caller must
 * not be on the main thread.
 */
package com.dordeza.UVCCameraXacti.ui.information

import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.utils.NetworkUtils
import com.dordeza.UVCCameraXacti.utils.OkHttpWrapper
import okhttp3.Credentials
import okhttp3.Request
import java.io.IOException
import java.util.Locale

class InformationNotifyDataSource {
    private val TAG = InformationNotifyDataSource::class.java.simpleName

    fun getInformationFromNetwork(): Result<String> {
        // Return early so no request is built when there is no connection.
        if (!NetworkUtils.isInternetConnection(XacApplication.context))
            return Result.Error(IOException("network error"))

        val client = OkHttpWrapper.getInstance()
        val language: Locale = Locale.getDefault()
        // English is the fallback for any locale without its own feed
        var url = "${System.getProperty("uvccameraxacti.notices.base", "https://info.example")}/apps/cloud/users/info-en.json"
        // Locale equality compares language, country and variant. A ja or ja_JP locale gets the
        // Japanese feed. Locale.KOREA is ko_KR, so a plain ko locale gets English.
        if (language == Locale.JAPANESE || language == Locale.JAPAN)
            url = "${System.getProperty("uvccameraxacti.notices.base", "https://info.example")}/apps/cloud/users/info-jp.json"
        else if (language == Locale.KOREA)
            url = "${System.getProperty("uvccameraxacti.notices.base", "https://info.example")}/apps/cloud/users/info-ko.json"

        val credential = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD")
        val request = Request.Builder()
            .url(url)
            .header("Authorization", credential)
            .build()

        return try {
            val response = client.newCall(request).execute()
            // string() reads the whole body, even when the status is not 2xx, and that text is
            // then dropped.
            val data = response.body!!.string()
            response.close()
            // isSuccessful still works after close(), since it only checks the stored 200..299
            // status.
            if (response.isSuccessful)
               Result.Success(data)
            else
                Result.Error(IOException("get data response fail"))
        } catch (e: IOException) {
            // The cause is printed here and left out of the returned error.
            e.printStackTrace()
            Result.Error(IOException("get data error"))
        }
    }
}
