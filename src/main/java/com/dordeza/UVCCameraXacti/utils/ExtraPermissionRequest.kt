/*
 * Derives an ExtraPermissions flag from either an organization JSON object or a two-factor auth
 * result. The flag is true only when both live support and smart control are allowed. The file
 * also builds Retrofit services with Gson conversion and 30-second connect and read timeouts.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.data.model.TwoFactorAuthInfoResult
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ExtraPermissionRequest {

    companion object {
        val strUsername = "example_user"
        val strPassword = ""
        val TAG = "ExtraPermissionRequeest"

        fun requestExtraPermisssion(
            id: Int,
            organization: JSONObject
        ): ExtraPermissions {
            // getBoolean throws JSONException if either key is missing or is not a boolean.
            return ExtraPermissions(organization.getBoolean("is_allow_live_support") && organization.getBoolean("is_allow_smart_control"))
        }
        fun requestExtraPermisssion(id: Int,
                                    twoFactor: TwoFactorAuthInfoResult
        ): ExtraPermissions {
            return ExtraPermissions(twoFactor.is_allow_live_support && twoFactor.is_allow_smart_control)
        }

        // Retrofit service creator
        fun <T : Any> createService(serviceClass: Class<T>, baseUrl: String): T {
            // Each call builds a new OkHttpClient, so clients are not shared between services.
            val httpClient =
                OkHttpClient.Builder()
                    .connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .build()
            // Retrofit rejects a baseUrl whose path does not end in a slash.
            val retrofit =
                Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build()
            return retrofit.create(serviceClass)
        }
    }



}
