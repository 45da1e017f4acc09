/*
 * Shows a policy text read from a bundled asset file and, while the screen is open, keeps
 * automatic uploading of pending files going. On each resume, if the "AutoUpload" preference is
 * set, it builds one upload service tied to a view model. The upload results that view model
 * reports decide whether a file is retried or removed from the shared pending list. That list is
 * then stored in preferences as JSON. Both the back action and the toolbar text detach realm
 * listeners, drop the service and return to the about menu.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivityPolicyBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.LogUtil
import androidx.lifecycle.ViewModelProvider
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import org.json.JSONArray

class PolicyActivity : AppCompatActivity() {
    companion object {
        const val DEBUG = false
        const val TAG = "PolicyActivity"
    }
    private lateinit var mBinding: ActivityPolicyBinding
    private var mPrefAppsettings: SharedPreferences? = null
    private var mPrefEditor: SharedPreferences.Editor? = null
    private var itemCtrlViewModel: ItemCtrlViewModel? = null
    private var autoUploadService: AutoUploadService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityPolicyBinding.inflate(layoutInflater)
        setContentView(mBinding.getRoot())
        val policyText = findViewById<TextView>(R.id.policy_txt)
        policyText.setText(getStringFromTxtFile("Policy.txt"))
        mPrefAppsettings = getSharedPreferences("appsettings", MODE_PRIVATE)
        mPrefEditor = mPrefAppsettings?.edit()
        setTabListeners()
        this.onBackPressedDispatcher.addCallback(this) {
            LogUtil.i("TermsActivity", "onBackPressed")
            moveToAboutMenuActivity()
        }
    }

    /**
     * Reads the asset line by line and appends "\n" after every line, including the last, so a
     * two-line file "a","b" becomes "a\nb\n".
     */
    private fun getStringFromTxtFile(filename: String): String? {
        var `is`: InputStream? = null
        var br: BufferedReader? = null
        var sb: StringBuilder? = null
        try {
            `is` = assets.open(filename)
            br = BufferedReader(InputStreamReader(`is`))
            sb = StringBuilder()
            var str: String? = null
            // The also block stores the line just read in str before the null test, so the loop
            // ends at end of stream.
            while (br.readLine().also { str = it } != null) {
                sb.append(str).append("\n")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Errors while closing are only printed, so this method never throws from its cleanup.
            try {
                `is`?.close()
                br?.close()
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        return sb.toString()
    }

    override fun onResume() {
        super.onResume()
        executeAutoUpload()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearAutoUploadObjects()
        // save list of files to sharedPref
        if (mPrefAppsettings?.getBoolean("allAutoUploadSetting", false) == true) {
            saveAutoUploadList(UploadObjects.autoUploadFilesList)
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
        return getSharedPreferences("appsettings", MODE_PRIVATE).getBoolean("AutoUpload", false)
    }

    private fun initAutoUploadService() {
        // onResume runs on every return to the screen, so this guard keeps later resumes from
        // creating a second service and a second result observer.
        if ( autoUploadService == null ) {
            itemCtrlViewModel = ViewModelProvider(this, ItemCtrlViewModelFactory()).get(ItemCtrlViewModel::class.java)
            autoUploadService = AutoUploadService(this, itemCtrlViewModel!!)
            autoUploadService!!.setToken()
            autoUploadService!!.observeRealm()
            // Results arrive on the main thread through LiveData, and only while this activity is
            // at least started.
            itemCtrlViewModel!!.uploadResult.observe(this) { it ->
                if ( it == null ) return@observe
                // Bad-request, unauthorized and "Canceled" results are not retried; any other
                // result that has an error retries that file by name.
                if ( it.error?.exception is BadRequestException || it.error?.exception is UnauthorizedException) {
                    // do not retry
                } else if ( it.error?.exception?.message == "Canceled" ) {
                    // do not retry
                } else {
                    // retry
                    it.error?.let { it1 -> autoUploadService!!.retryOneFileUpload(it1.fileName) }
                }
                // A success is handled separately from the error branches: its name leaves the
                // shared list and the shortened list is saved at once.
                if (it.success != null) {
                    val name = it.success.name
                    UploadObjects.autoUploadFilesList.remove(name)
                    saveAutoUploadList(UploadObjects.autoUploadFilesList)
                }
            }
        }
    }

    private fun moveToAboutMenuActivity() {
        clearAutoUploadObjects()
        intent = Intent(this, AboutMenuActivity::class.java)
        // REORDER_TO_FRONT brings an existing AboutMenuActivity forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        finish()
    }

    private fun clearAutoUploadObjects() {
        // Listeners are detached only if this screen created a service.
        if (autoUploadService != null) {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }
    /**
     * Writes the list as a JSON array string, for example ["a.mp4","b.jpg"], under
     * "autoUploadFilesList"; commit writes synchronously, and nothing is written if no editor
     * exists.
     */
    private fun saveAutoUploadList(filesList: ArrayList<String>) {
        val jsonArray = JSONArray()
        for (i in 0 until filesList.size) jsonArray.put(filesList[i])
        if (mPrefEditor != null) {
            mPrefEditor!!.putString("autoUploadFilesList", jsonArray.toString())
            mPrefEditor!!.commit()
        }
    }
}
