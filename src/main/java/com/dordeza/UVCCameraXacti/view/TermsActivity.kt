/*
 * Shows terms text loaded from a bundled asset file and, while the screen is visible, keeps the
 * automatic upload pipeline running. onCreate loads the text, opens the "appsettings" preferences
 * and wires the toolbar text and the back press to one exit path. That path clears the upload
 * listeners, brings AboutMenuActivity to the front and finishes this activity. Each onResume
 * checks the "AutoUpload" flag and builds the upload service once. Upload results either retry the
 * failed file or remove the uploaded name from the shared UploadObjects.autoUploadFilesList, which
 * is saved as a JSON array string.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.data.model.UploadItem
import com.dordeza.UVCCameraXacti.data.model.UploadItemError
import com.dordeza.UVCCameraXacti.databinding.ActivityTermsBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList
import org.json.JSONArray

class TermsActivity : AppCompatActivity() {

    private lateinit var mBinding: ActivityTermsBinding
    private var mPrefAppsettings: SharedPreferences? = null
    /**
     * Created once in onCreate and reused by every saveAutoUploadList call, so it must exist
     * before any upload result arrives.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null
    private var itemCtrlViewModel: ItemCtrlViewModel? = null
    /**
     * Stays null until initAutoUploadService runs and is reset by clearAutoUploadObjects, so it
     * also records whether the service has been started.
     */
    private var autoUploadService: AutoUploadService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        mBinding = ActivityTermsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

         val termText = findViewById<TextView>(R.id.terms_txt)
        termText.text = getStringFromTxtFile("Terms.txt")

        mPrefAppsettings = getSharedPreferences("appsettings", MODE_PRIVATE)
        mPrefEditor = mPrefAppsettings?.edit()

        setTabListeners()

        // The back press uses the same exit path as the toolbar text, so the listeners are removed
        // before leaving.
        onBackPressedDispatcher.addCallback(this){
            LogUtil.i(TAG, "onBackPressed")
            moveToAboutMenuActivity()
        }
    }

    // Reads a text file from the assets folder, line by line
    private fun getStringFromTxtFile(filename: String): String {
        var inputStream: InputStream? = null
        var reader: BufferedReader? = null
        var sb: StringBuilder? = null

        // If assets.open throws, sb is never assigned, and the nullable toString call below
        // returns the text "null" instead of throwing.
        try {
            inputStream = assets.open(filename)
            reader = BufferedReader(InputStreamReader(inputStream))
            sb = StringBuilder()
            var line: String? = reader.readLine()
            while (line != null) {
                sb.append(line)
                // Every line gets a trailing newline, so the lines "a" and "b" become "a\nb\n".
                sb.append("\n")
                line = reader.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                reader?.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return sb.toString()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, but the service is built only the first time because
        // initAutoUploadService checks for null.
        executeAutoUpload()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearAutoUploadObjects()
        mPrefAppsettings?.let {
            // The list is saved on destroy only when "allAutoUploadSetting" is set, which is a
            // different key from the "AutoUpload" flag read on resume.
            if (it.getBoolean("allAutoUploadSetting", false)) {
                saveAutoUploadList(UploadObjects.autoUploadFilesList)
            }
        }
    }

    private fun setTabListeners() {
        mBinding.toolbarNavText.setOnClickListener {
            moveToAboutMenuActivity()
        }
    }

    private fun executeAutoUpload() {
        if (isAutoUpload()) {
            initAutoUploadService()
        }
    }

    private fun isAutoUpload(): Boolean {
        return (getSharedPreferences("appsettings", MODE_PRIVATE)).getBoolean("AutoUpload", false)
    }

    private fun initAutoUploadService() {
        if (autoUploadService == null) {
            val factory = ItemCtrlViewModelFactory()
            // The ViewModel is scoped to this activity, so repeated calls get the same instance.
            itemCtrlViewModel = ViewModelProvider(this, factory)[ItemCtrlViewModel::class.java]
            autoUploadService = AutoUploadService(this, itemCtrlViewModel!!)
            // The token is set before observeRealm starts watching, and results are observed only
            // after both calls.
            autoUploadService!!.setToken()
            autoUploadService!!.observeRealm()
            // The observer is tied to this activity's lifecycle, so it stops when the activity is
            // destroyed.
            itemCtrlViewModel!!.uploadResult.observe(this) { result ->
                if (result == null) {
                    return@observe
                }
                val exception = result.error?.exception
                // Retry failed uploads unless the error is final or the upload was canceled
                if (exception !is BadRequestException && exception !is UnauthorizedException) {
                    // Only an exact message match of "Canceled" skips the retry.
                    if (result.error?.exception?.message != "Canceled") {
                        val error: UploadItemError? = result.error
                        if (error != null) {
                            autoUploadService!!.retryOneFileUpload(error.fileName)
                        }
                    }
                }
                val success: UploadItem? = result.success
                // A success removes its name from the shared pending list, and the list is saved
                // at once so the stored copy matches memory.
                if (success != null) {
                    UploadObjects.autoUploadFilesList.remove(success.name)
                    saveAutoUploadList(UploadObjects.autoUploadFilesList)
                }
            }
        }
    }

    private fun moveToAboutMenuActivity(){
        clearAutoUploadObjects()
        intent = Intent(this, AboutMenuActivity::class.java)
        // REORDER_TO_FRONT brings an existing AboutMenuActivity forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        finish()
    }

    private fun clearAutoUploadObjects() {
        // Listener removal happens only if this activity started the service.
        if (autoUploadService != null) {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }

    private fun saveAutoUploadList(objectsList: ArrayList<String>) {
        val jsonArray = JSONArray()
        // A list holding "a" and "b" is stored as the string ["a","b"].
        for (i in objectsList.indices) {
            jsonArray.put(objectsList[i])
        }
        mPrefEditor?.putString("autoUploadFilesList", jsonArray.toString())
        // commit writes synchronously, so the list is on disk before onDestroy returns.
        mPrefEditor?.commit()
    }

    companion object {
        const val DEBUG = false
        const val TAG = "TermsActivity"
    }
}
