/*
 * OkHttp interceptor that adds a User-Agent header to every request and passes it on down the
 * chain. The header combines the app name and version, the OS release, the device model, fields
 * from XacApplication.userAgentInfo and the model and version of camera 0 from CameraInformation.
 * The app name and version are read once when the companion object is first used, but the camera
 * data is read again on each request.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.pm.PackageManager
import android.os.Build
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraInformation
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Reports "NONE" when there is no camera at index 0; otherwise it reports the stored
        // cameraConnection value.
        val camModel = if (information.getCameraInfo(0) == null) "NONE" else XacApplication.userAgentInfo.cameraConnection
        // Spaces and "CX-" are removed from the model and "v" from the version, so "CX-WE 100"
        // with "v1.2" becomes "WE100/1.2"; when no camera exists, "WE000/0.0" is used.
        val request = original.newBuilder()
            .addHeader("User-Agent", "${appName}/${appVersion} okhttp/4.9.1 OS=${Build.VERSION.RELEASE} SN=${XacApplication.userAgentInfo.cameraSerialNumber} OID=${XacApplication.userAgentInfo.organizationID} ${information.getCameraInfo(0)?.model?.replace(" ", "")?.replace("CX-", "") ?: "WE000"}/${information.getCameraInfo(0)?.version?.replace("v","") ?: "0.0"}/${camModel}/${XacApplication.userAgentInfo.internetConnection}/${Build.MODEL}")
            .build()
        // DEBUG is a constant false, so the request is never logged.
        if (DEBUG) LogUtil.i(TAG, request.toString())
        return chain.proceed(request)
    }

    companion object {
        private const val TAG = "UserAgentInterceptor"
        private const val DEBUG = false
        /**
         * XacApplication.context must be set before this class is first used, because these values
         * are read when the companion object initializes.
         */
        private val appName = XacApplication.context.getString(R.string.app_name_inf)
        private val appVersion = getAppVersion()
        private fun getAppVersion(): String {
            val packageName = XacApplication.context.packageName
            val pm = XacApplication.context.packageManager
            val pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            return pkgInfo.versionName
        }

        val information = CameraInformation.getInstance()
    }
}
